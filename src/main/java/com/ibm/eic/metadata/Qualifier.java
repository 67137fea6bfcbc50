/*
 * Plain name, type and value holder for one qualifier; definitions key their qualifier maps by the
 * name, so set the name before adding it.
 */
package com.ibm.eic.metadata;

public class Qualifier {
	private String name;
	private String type;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name_) {
		name = name_;
	}

	public String getType() {
		return type;
	}

	public void setType(String type_) {
		type = type_;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value_) {
		value = value_;
	}
}
