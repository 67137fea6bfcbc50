/*
 * Unit tests for shared helpers: GUID creation and validation, one-line log record formatting
 * through Formatter, message lookup through two exception types and their message enums, and date
 * conversion in Property and PropertyUtilities. Each test checks exact output, so any change to
 * formats, bundle texts or the test time zone breaks them.
 */
package com.ibm.eic.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.query.QueryException;
import com.ibm.eic.query.QueryMessage;
import com.ibm.eic.rcfdata.Property;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

public class UtilitiesTest
{
    @Test
    public void createsStableValidGuids()
    {
        String guid = Utilities.createGuid("value");
        // GUIDs must depend only on the input string: equal input gives an equal GUID, and other
        // input gives another one.
        assertEquals(guid, Utilities.createGuid("value"));
        assertFalse(guid.equals(Utilities.createGuid("other")));
        assertTrue(Utilities.isGuidValid(guid));
        assertTrue(Utilities.isGuidValid(guid.toLowerCase()));
        // Dropping the first character makes the text too short, and appending G restores the
        // length with a non-hexadecimal digit, so both must fail.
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
        // The pattern fixes the layout: timestamp, a non-space token, thread ID in brackets,
        // level, logger name in parentheses, then the message with {0} filled in; (?s) lets the
        // final .* run over the stack trace lines.
        assertTrue(text, text.matches("(?s)\\d{4}\\.\\d\\d\\.\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d\\.\\d{3}_\\S+ \\[7\\] WARNING "
                        + "\\(eic\\.test\\) : disk sda is full\njava\\.lang\\.IllegalStateException: boom\n\tat .*"));
    }

    @Test
    public void takesMessageTextsFromTheBundles()
    {
        assertEquals("Object of class A could not be casted to class type of B.",
                        new ResourceCollectionException(ResourceCollectionMessage.CLASS_CAST_FAILED, new Object[] {"A", "B"})
                                        .getMessage());
        // getMessageText yields the raw pattern with its placeholder, while getMessage above fills
        // the arguments in.
        assertEquals("Clone not supported on Class {0}.", ResourceCollectionMessage.CLONE_NOT_SUPPORTED.getMessageText());
        assertEquals("ResourceCollection.PropertyValueTypeWrong",
                        new ResourceCollectionException(ResourceCollectionMessage.WRONG_PROP_TYPE, new Object[] {"x"}).getMessage());
        assertEquals("Generic failure: x", new QueryException(QueryMessage.GENERIC_FAILED, new Object[] {"x"}).getMessage());
    }

    @Test
    public void writesAndReadsDatesWithTheOffsetInForceOnThem() throws ResourceCollectionException
    {
        // pom.xml runs the tests in a zone with daylight saving time.
        Date winter = new Date(1768478400000L);
        Date summer = new Date(1784116800000L);
        // The two instants fall under different offsets, so formatting must use the offset in
        // force at each instant, not one fixed offset.
        assertEquals("2026-01-15T13:00:00+01:00", Property.parseDate(winter));
        assertEquals("2026-07-15T14:00:00+02:00", Property.parseDate(summer));
        assertEquals(summer, Property.parseDate("2026-07-15T12:00:00Z"));
        assertEquals(winter, PropertyUtilities.parseDate("2026-01-15T12:00:00Z"));
        assertEquals("2026-07-15T14:00:00+02:00", PropertyUtilities.parseDate(summer));

        // An element that cannot be parsed becomes null instead of failing the whole array.
        Object dates = PropertyUtilities.getValueObject("{ 2026-01-15, bad }", PropertyUtilities.DATEARRAY);
        assertEquals("{ 2026-01-15, null }", PropertyUtilities.getValueString(dates, PropertyUtilities.DATEARRAY));
    }
}
