package com.ibm.eic.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BitMaskTest
{
    @Test
    public void splitsALongIntoMasksAndJoinsThemBack()
    {
        // Two bits a mask gives 32 masks, far more than bits per mask.
        assertEquals(Long.valueOf(1000L), BitMask.getLong(BitMask.getBitMaskArray(1000L, 2), 2));
        assertEquals(Long.valueOf(123456789L), BitMask.getLong(BitMask.getBitMaskArray(123456789L, 10), 10));
    }
}
