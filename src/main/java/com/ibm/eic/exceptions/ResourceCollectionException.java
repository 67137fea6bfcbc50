package com.ibm.eic.exceptions;

import com.ibm.eic.rcfdata.ResourceCollectionStatus;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 * A <code>ResourceCollectionException</code> is the base exception for any errors that occur in Resource Collection
 * objects.
 */
public class ResourceCollectionException extends Exception implements Serializable {

	static final long serialVersionUID = 4098728427319647235L;

	/**
	 * GENERIC_FAILED unless a constructor takes a message. Status is only set by the (String,
	 * status) constructor or by setStatus.
	 */
	protected ResourceCollectionMessage message = null;
	protected ResourceCollectionStatus status = null;
	public static String TAG = "ResourceCollectionException";
	public static String ATTR_MESSAGE = "message";

	/** Creates an exception with a generic failure message.
	 * @param message text of the exception
	 */
	public ResourceCollectionException(String message) {
		super(message);
		this.message = ResourceCollectionMessage.GENERIC_FAILED;
	}

	/** Creates an exception with a generic failure message.
	 * @param message text of the exception
	 * @param status status of the Resource Collection
	 */
	public ResourceCollectionException(String message, ResourceCollectionStatus status) {
		super(message);
		this.status = status;
		this.message = ResourceCollectionMessage.GENERIC_FAILED;
	}

	/** Creates an exception with a failure message from a Resource Collection message.
	 * @param message Resource Collection message from message bundle
	 */
	public ResourceCollectionException(ResourceCollectionMessage message) {
		// Text comes from the bundle. If the lookup fails, the message id itself becomes the text,
		// so this constructor does not fail on a missing bundle.
		super(message.getMessageText());
		this.message = message;
	}

	/** Creates an exception with a failure message with parms.
	 * @param message Resource Collection message from message bundle
	 * @param parms Parameters to insert into message
	 */
	public ResourceCollectionException(ResourceCollectionMessage message, Object[] parms) {
		super(message.getMessageText(parms));
		this.message = message;
	}

	/** Creates an exception with a specific failure message with the meaning of the exception passed into constructor in Resource Collection message form.
	 * @param message Resource Collection message from message bundle
	 * @param exception Exception raise by another process
	 */
	public ResourceCollectionException(ResourceCollectionMessage message, Throwable exception) {
		super(message.getMessageText(), exception);
		this.message = message;
	}

	/** Creates an exception with a specific failure message with the meaning of the exception passed into constructor in Resource Collection message form with parms to plug in.
	 * @param message Resource Collection message from message bundle
	 * @param parms Parameters to insert into message
	 * @param exception Exception raise by another process
	 */
	public ResourceCollectionException(ResourceCollectionMessage message, Object[] parms, Throwable exception) {
		super(message.getMessageText(parms), exception);
		this.message = message;
	}

	/** Creates an exception with the message of the exception passed into constructor and a generic failure message.
	 * @param exception Exception raise by another process
	 */
	public ResourceCollectionException(Throwable exception) {
		// The cause must be non-null, since its message is read here.
		super(exception.getMessage(), exception);
		message = ResourceCollectionMessage.GENERIC_FAILED;
	}

	/** Creates an exception with the given text, the exception passed into constructor and a generic failure message.
	 * @param message text of the exception
	 * @param exception Exception raise by another process
	 */
	public ResourceCollectionException(String message, Throwable exception) {
		super(message, exception);
		this.message = ResourceCollectionMessage.GENERIC_FAILED;
	}

	public ResourceCollectionMessage getDefinedMessage() {
		return message;
	}

	public void setDefinedMessage(ResourceCollectionMessage message) {
		this.message = message;
	}

	/**
	 * Checks this message, then walks down through causes that are ResourceCollectionExceptions. A
	 * cause of any other type is only checked one level deep. Null text gives false.
	 */
	public boolean containsMessageText(String msgText) {
		if (msgText == null) {
			return false;
		} else if ((getMessage() != null) && (getMessage().indexOf(msgText) >= 0)) {
			return true;
		} else if (getCause() != null && getCause() instanceof ResourceCollectionException) {
			return ((ResourceCollectionException) getCause()).containsMessageText(msgText);
		} else {
			return ((getCause() != null) && (getCause().getMessage() != null) && (getCause().getMessage().indexOf(msgText) >= 0));
		}
	}

	public ResourceCollectionStatus getStatus() {
		return status;
	}

	public void setStatus(ResourceCollectionStatus status) {
		this.status = status;
	}

	/**
	 * Names compare without case against Class.getName(), so the fully qualified name is needed,
	 * e.g. "java.io.IOException". The chain is walked the same way as in containsMessageText.
	 */
	public boolean containsExceptionType(String exceptionClassName) {
		if (exceptionClassName == null) {
			return false;
		} else {
			if (this.getClass().getName().equalsIgnoreCase(exceptionClassName)) {
				return true;
			} else if (getCause() != null && getCause() instanceof ResourceCollectionException) {
				return ((ResourceCollectionException) getCause()).containsExceptionType(exceptionClassName);
			} else {
				return ((getCause() != null) && (getCause().getClass().getName().equalsIgnoreCase(exceptionClassName)));
			}
		}
	}

	@Override
	public void printStackTrace() { // print the first cause so it can be seen plainly
		// With a cause present, only the cause's trace is printed and this exception's own frames
		// are not.
		if (this.getCause() == null) {
			super.printStackTrace();
			return;
		} else {
			this.getCause().printStackTrace();
			return;
		}
	}

	@Override
	public void printStackTrace(PrintStream s) { // print the first cause so it can be seen plainly
		if (this.getCause() == null) {
			super.printStackTrace(s);
			return;
		} else {
			this.getCause().printStackTrace(s);
			return;
		}
	}

	@Override
	public void printStackTrace(PrintWriter s) { // print the first cause so it can be seen plainly
		if (this.getCause() == null) {
			super.printStackTrace(s);
			return;
		} else {
			this.getCause().printStackTrace(s);
			return;
		}
	}

	/**
	 * Gives a class name to use as a message parameter, or "null" for null.
	 */
	public static String parmStr(Object obj) {
		return (obj == null ? "null" : obj.getClass().getName());
	}
}
