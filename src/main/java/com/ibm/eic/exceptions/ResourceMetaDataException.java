/*
 * Stores a cause and message in its own fields without passing them to Exception, so the inherited
 * getMessage and getCause return null; callers read getException and getErrorMsg, either of which
 * may be null.
 */
package com.ibm.eic.exceptions;

public class ResourceMetaDataException extends Exception{
	private static final long serialVersionUID = 1L;

	private Throwable exception;
	
	private String errorMsg; 
	
	public ResourceMetaDataException(Throwable e_, String errorMsg_){
		exception = e_;
		errorMsg = errorMsg_;
	}
	
	public ResourceMetaDataException(Throwable e_){
		exception = e_;
	}
	
	public ResourceMetaDataException(String msg_){
		errorMsg = msg_;
	}

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	
	
}
