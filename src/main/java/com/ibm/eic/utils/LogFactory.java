/*
 * Creates Log instances named after a class or an arbitrary string, constructing a new Log on
 * every call.
 */
package com.ibm.eic.utils;

public class LogFactory
{
        static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n(C) Copyright IBM Corp.  All Rights Reserved. US Government Users restricted Rights - Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
        
        public static Log getLog(Class<?> clazz)
        {
                // Uses the fully qualified class name, such as com.ibm.eic.utils.Formatter.
                return new Log(clazz.getName());
        }
        
        public static Log getLog(String name)
        {
                return new Log(name);
        }
}
