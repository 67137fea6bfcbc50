package com.ibm.eic.query;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Defined query messages.
 */
public class QueryMessage implements Serializable
{
    /**
     * Class version identifier.
     * Used in serialization:
     * <ul>
     * <li>java.io.Serializable</li>
     * </ul>
     */
    static final long serialVersionUID = 344031248326770421L;
    
    /**
     * The message id.
     */
    private String messageId;
    
    /**
     * Generic failed message.
     */
    public static final QueryMessage GENERIC_FAILED =
        new QueryMessage("Query.GenericFailed");
    
    /**
     * Constructor that accepts a messageId.
     * @param messageId the messageId.
     */
    private QueryMessage(String messageId)
    {
        // Private, so the only instances are the constants declared here.
        this.messageId = messageId;
    }
    
    /**
     * Accessor for the messageId.
     * @return The messageId
     */
    public String getMessageId()
    {
        return messageId;
    }
        
    /**
     * Retrieve a message text.
     * @return The message text, or the message id if it cannot be found.
     */
    public String getMessageText()
    {
        try
        {
            // The bundle is looked up on every call. Any failure, including a missing bundle or
            // key, returns the message id.
            ResourceBundle bundle = ResourceBundle
                .getBundle(QueryMessageBundle.class.getName());
            
            return bundle.getString(messageId);
        }
        catch(Throwable e)
        {
            return messageId;
        }
    }
    
    /**
     * Retrieve a message text.
     * 
     * @param parms Array of message parameters. This is a
     * variable number of objects. Note that the parameter
     * can be specified as an array of Objects since array is
     * an Object type as well.
     * @return The formatted message text, or the message id if it cannot be found.
     */
    public String getMessageText(Object[] parms)
    {
        try
        {
            ResourceBundle bundle = ResourceBundle
                            .getBundle(QueryMessageBundle.class.getName());

            // parms fill the {n} slots: GENERIC_FAILED with {"x"} gives "Generic failure: x".
            // getMessageText() without parms leaves {0} unfilled.
            return MessageFormat.format(bundle.getString(messageId), parms);
        }
        catch (Throwable e)
        {
            return messageId;
        }
    }
}
