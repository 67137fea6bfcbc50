package com.ibm.eic.model;

/**
 * Thrown when an argument of a model object is invalid. The message carries the class that
 * refused the argument and the reason, e.g. "com.ibm.eic.model.EICInstancePath: KEYBINDING_UNNAMED".
 */
public class EICIllegalArgumentException extends Exception {

	private static final long serialVersionUID = 1L;

	public EICIllegalArgumentException( String className, String reason ) {
		super( className + ": " + reason );
	}
}
