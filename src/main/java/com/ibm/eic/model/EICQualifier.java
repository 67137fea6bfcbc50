package com.ibm.eic.model;

/**
 * A named String value qualifying an instance or a property, such as "Deleted" or "Internal".
 */
public class EICQualifier {

	private String name;
	private String value;

	public EICQualifier( String name, String value ) {

		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
