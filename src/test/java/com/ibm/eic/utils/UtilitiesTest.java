package com.ibm.eic.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.query.QueryException;
import com.ibm.eic.query.QueryMessage;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

public class UtilitiesTest
{
    @Test
    public void createsStableValidGuids()
    {
        String guid = Utilities.createGuid("value");
        assertEquals(guid, Utilities.createGuid("value"));
        assertFalse(guid.equals(Utilities.createGuid("other")));
        assertTrue(Utilities.isGuidValid(guid));
        assertTrue(Utilities.isGuidValid(guid.toLowerCase()));
        assertFalse(Utilities.isGuidValid(guid.substring(1)));
        assertFalse(Utilities.isGuidValid(guid.substring(1) + "G"));
        assertEquals('3', guid.charAt(12));
    }

    @Test
    public void formatsARecordOnOneLineWithItsStackTrace()
    {
        LogRecord record = new LogRecord(Level.WARNING, "disk {0} is full");
        record.setParameters(new Object[] {"sda"});
        record.setLoggerName("eic.test");
        record.setThreadID(7);
        record.setThrown(new IllegalStateException("boom"));
        String text = new Formatter().format(record);
        assertTrue(text, text.matches("(?s)\\d{4}\\.\\d\\d\\.\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d\\.\\d{3}_\\S+ \\[7\\] WARNING "
                        + "\\(eic\\.test\\) : disk sda is full\njava\\.lang\\.IllegalStateException: boom\n\tat .*"));
    }

    @Test
    public void takesMessageTextsFromTheBundles()
    {
        assertEquals("Object of class A could not be casted to class type of B.",
                        new ResourceCollectionException(ResourceCollectionMessage.CLASS_CAST_FAILED, new Object[] {"A", "B"})
                                        .getMessage());
        assertEquals("Clone not supported on Class {0}.", ResourceCollectionMessage.CLONE_NOT_SUPPORTED.getMessageText());
        assertEquals("ResourceCollection.PropertyValueTypeWrong",
                        new ResourceCollectionException(ResourceCollectionMessage.WRONG_PROP_TYPE, new Object[] {"x"}).getMessage());
        assertEquals("Generic failure: x", new QueryException(QueryMessage.GENERIC_FAILED, new Object[] {"x"}).getMessage());
    }
}
