/*
 * Renders each java.util.logging record as text: timestamp, thread ID in brackets, level, logger
 * name in parentheses and the formatted message, ending in a newline, followed by the stack trace
 * of any attached throwable.
 */
package com.ibm.eic.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.LogRecord;

public class Formatter extends java.util.logging.Formatter
{
        static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n(C) Copyright IBM Corp.  All Rights Reserved. US Government Users restricted Rights - Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
        
        /**
         * Pattern gives year.month.day_hour.minute.second.millisecond_timezone, with underscores
         * separating date, time and zone.
         */
        private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss.SSS_z");
        
        public String format(LogRecord record)
        {
                StringBuffer result = new StringBuffer();
                result.append (dateFormatter.format(new Date(record.getMillis())));
                result.append (" [");
                result.append (record.getThreadID());
                result.append ("] ");
                result.append (record.getLevel());
                result.append (" (");
                result.append (record.getLoggerName());
                result.append (") : ");
                // formatMessage, inherited from java.util.logging.Formatter, localizes the message
                // through the record's resource bundle and fills in its parameters.
                result.append (formatMessage(record));
                result.append ('\n');
                Throwable t = record.getThrown();
                if (t != null)
                {
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        // Printing into a StringWriter captures the full trace text, including
                        // causes, so it can be appended to the entry.
                        t.printStackTrace(pw);
                        result.append (sw.toString());
                        result.append ('\n');
                }
                return result.toString();
        }
}
