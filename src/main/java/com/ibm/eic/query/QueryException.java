package com.ibm.eic.query;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 * Base exception class for all query based exceptions.
 */
public class QueryException extends Exception implements Serializable
{
    /**
     * Class version identifier.
     * Used in serialization:
     * <ul>
     * <li>java.io.Serializable</li>
    * </ul>
    */
    static final long serialVersionUID = 4098728427319647235L;
    
    /**
     * The message associated with this exception.
     */
    protected QueryMessage message = null;
    
    /**
     * Constructor that accepts a default text message.
     * @param message The default text message.
     */
    public QueryException(String message)
    {
        // Plain-text constructors record GENERIC_FAILED as the defined message.
        super(message);
        this.message = QueryMessage.GENERIC_FAILED;
    }
    
    /**
     * Constructor that accepts a defined message.
     * @param message The defined message.
     */
    public QueryException(QueryMessage message)
    {
        super(message.getMessageText());
        this.message = message;
    }
    
    /**
     * Constructor that accepts a defined message and message parameters.
     * @param message The defined message.
     * @param parms The message parameters or fill-ins.
     */
    public QueryException(QueryMessage message, Object[] parms)
    {
        super(message.getMessageText(parms));
        this.message = message;
    }
    
    /**
     * Constructor that accepts a defined message and another exception to nest.
     * @param message The defined message.
     * @param exception The exception to nest.
     */
    public QueryException(QueryMessage message, Throwable exception)
    {
        super(message.getMessageText(), exception);
        this.message = message;
    }
    
    /**
     * Constructor that accepts a defined message, message parameters, and
     * another exception to nest.
     * @param message The defined message.
     * @param parms The message parameters or fill-ins.
     * @param exception The exception to nest.
     */
    public QueryException(QueryMessage message, Object[] parms,
            Throwable exception)
    {
        super(message.getMessageText(parms), exception);
        this.message = message;
    }
    
    /**
     * Constructor that accepts another exception to nest,
     * and uses the QueryMessage.GENERIC_FAILED defined message.
     * @param exception The exception to nest.
     */
    public QueryException(Throwable exception)
    {
        // exception must not be null. Its getMessage() may be null, leaving this message null.
        super(exception.getMessage(), exception);
        this.message = QueryMessage.GENERIC_FAILED;
    }
    
    /**
     * Constructor that accepts a default text message
     * and another exception to nest.
     * @param message The default text message.
     * @param exception The exception to nest.
     */
    public QueryException(String message, Throwable exception)
    {
        super(message, exception);
        this.message = QueryMessage.GENERIC_FAILED;
    }
    
    /**
     * Accessor method for the defined message.
     * @return The defined message.
     */
    public QueryMessage getDefinedMessage()
    {
        return message;
    }

    /**
     * Mutator method for the defined message.
     * @param message The defined message.
     */
    public void setDefinedMessage(QueryMessage message)
    {
        this.message = message;
    }
    
    /**
     * Examines current exception and all nested exceptions for containing
     * the specified substring in its message text(s).
     * @param msgText  Substring to search in exception messages for.
     * @return Returns "true" if this exception (or nested exception) contains
     * the substring passed in. False otherwise.
     */
    public boolean containsMessageText(String msgText)
    {
        if (msgText == null)
        {
            return false;
        }

        // getMessage() can be null, as when built from a cause without a message.
        if ((getMessage() != null)
            && (getMessage().indexOf(msgText) >= 0))
        {
            return true;
        }

        // Follows QueryException causes recursively. The first cause of another type ends the
        // search, and its message is the last one checked.
        if ((getCause() != null) && (getCause() instanceof QueryException))
        {
            return ((QueryException) getCause()).containsMessageText(msgText);
        }

        return (getCause() != null) && (getCause().getMessage() != null)
            && (getCause().getMessage().indexOf(msgText) >= 0);
    }

    /**
     * Examines current exception and all nested exceptions for containing
     * the specified exception class name.
     * @param exceptionClassName Fully qualified class name of exception to
     * search for.
     * @return <code>true</code> if this exception contains the 
     * specified exception type in itself or in a nested exception.
     */
    public boolean containsExceptionType(String exceptionClassName)
    {
        if (exceptionClassName == null)
        {
            return false;
        }

        // Compares the full class name ignoring case. A subclass does not match its superclass's
        // name.
        if (getClass().getName().equalsIgnoreCase(exceptionClassName))
        {
            return true;
        }

        if ((getCause() != null) && (getCause() instanceof QueryException))
        {
            return ((QueryException) getCause())
                .containsExceptionType(exceptionClassName);
        }

        return (getCause() != null)
            && (getCause().getClass().getName()
                    .equalsIgnoreCase(exceptionClassName));
    }


    /* (non-Javadoc)
     * @see java.lang.Throwable
     * #printStackTrace()
     */
    @Override
    public void printStackTrace()
    {
        // With a cause, only the cause's trace is printed, leaving out this exception's own
        // message and frames. The two overloads below do the same.
        if (getCause() == null)
        {
            super.printStackTrace();
        }
        else
        {
            getCause().printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Throwable
     * #printStackTrace(java.io.PrintStream)
     */
    @Override
    public void printStackTrace(PrintStream s)
    {
        if (getCause() == null)
        {
            super.printStackTrace(s);
        }
        else
        {
            getCause().printStackTrace(s);
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Throwable
     * #printStackTrace(java.io.PrintWriter)
     */
    @Override
    public void printStackTrace(PrintWriter s)
    {
        if (getCause() == null)
        {
            super.printStackTrace(s);
        }
        else
        {
            getCause().printStackTrace(s);
        }
    }

    /**
     * Returns the class name of obj, not its value, and "null" for null.
     */
    public static String parmStr(Object obj)
    {
        return (obj == null) ? "null" : obj.getClass().getName();
    }
    
}
