package com.ibm.eic.query;

import java.util.ListResourceBundle;

/**
 * Resource bundle holding the texts of the defined query messages.
 */
public final class QueryMessageBundle extends ListResourceBundle
{    
    /**
     * Keys must equal the message ids in QueryMessage. Values are MessageFormat patterns.
     */
    private final String [][] contents =
    {        
        {"Query.GenericFailed",                 "Generic failure: {0}"},
    };

    /* (non-Javadoc)
     * @see java.util.ListResourceBundle#getContents()
     */
    @Override
    protected Object[][] getContents()
    {
        return contents;        
    }
}
