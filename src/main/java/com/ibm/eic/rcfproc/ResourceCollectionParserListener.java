package com.ibm.eic.rcfproc;

import org.xml.sax.Attributes;

/**
 * This lets the caller decide, for each failure, whether parsing skips the offending resource list
 * or stops.
 */
public interface ResourceCollectionParserListener {
    /**
     * Handle occuring failure during parsing
     * 
     * @param message to be displayed
     * 
     * @param exception occured S.A.X. exception
     * @param attribs indicates XML entity causing failure
     * 
     * @return boolean, true if resource list should be ignored and parsing continued
     *   otherwise parsing will be aborted
     */
    boolean handleFailure(String message, Exception exception, Attributes attribs);
}
