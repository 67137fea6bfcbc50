/*
 * Wraps a java.util.logging Logger looked up by name. Each method forwards the message, and a
 * Throwable where one is given, at a fixed level. The is-enabled checks ask that same logger, so
 * callers can skip building messages that would be dropped.
 */
package com.ibm.eic.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named log on java.util.logging. fatal and error log at SEVERE, warn at WARNING, info at INFO
 * and debug at FINE.
 */
public class Log
{
        private Logger logger;

        public Log(String name)
        {
                // Logger.getLogger returns the same shared logger for a given name, so Log objects
                // created with one name share its level and handlers.
                logger = Logger.getLogger(name);
        }

        public void debug(String msg)
        {
                logger.log(Level.FINE, msg);
        }

        public void info(String msg)
        {
                logger.log(Level.INFO, msg);
        }

        public void warn(String msg)
        {
                logger.log(Level.WARNING, msg);
        }

        public void warn(String msg, Throwable t)
        {
                logger.log(Level.WARNING, msg, t);
        }

        public void error(String msg)
        {
                logger.log(Level.SEVERE, msg);
        }

        public void error(String msg, Throwable t)
        {
                logger.log(Level.SEVERE, msg, t);
        }

        public void fatal(String msg)
        {
                logger.log(Level.SEVERE, msg);
        }

        public boolean isInfoEnabled()
        {
                return logger.isLoggable(Level.INFO);
        }

        public boolean isWarnEnabled()
        {
                return logger.isLoggable(Level.WARNING);
        }

        public boolean isErrorEnabled()
        {
                return logger.isLoggable(Level.SEVERE);
        }
}
