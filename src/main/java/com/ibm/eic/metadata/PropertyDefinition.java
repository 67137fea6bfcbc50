/*
 * Describes one property: its name, an integer type code converted to and from text by
 * PropertyUtilities, qualifiers keyed by name in insertion order, and an ordered list of enum
 * values whose positions serve as their integer codes.
 */
package com.ibm.eic.metadata;

import com.ibm.eic.utils.PropertyUtilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyDefinition {
	private String name;
	private int type;
	private Map<String, Qualifier> qualifiers = new LinkedHashMap<String, Qualifier>();
	private List<String> enumValues = new ArrayList<String>();

	/**
	 * Names used as keys in the qualifier map and looked up through getQualifier.
	 */
	public static String QUALIFIER_NAME_HIDDEN = "Hidden";
	public static String QUALIFIER_NAME_MAXLEN = "MaxLen";
	public static String QUALIFIER_NAME_ENUM = "Enum";
	public static String QUALIFIER_NAME_REQUIRED = "Required";
	public static String QUALIFIER_NAME_SENSITIVE = "Sensitive";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTypeInt() {
		return type;
	}

	public void setTypeInt(int type) {
		this.type = type;
	}

	public String getTypeString() {
		return PropertyUtilities.getTypeString(type);
	}

	public void setTypeString(String type) {
		this.type = PropertyUtilities.getTypeInt(type);
	}

	public Map<String, Qualifier> getQualifiers() {
		return qualifiers;
	}

	/**
	 * Returns null when the map is null or empty, or when no qualifier has exactly this name.
	 */
	public Qualifier getQualifier(String name) {
		if (null != qualifiers && qualifiers.size() > 0) {
			return qualifiers.get(name);
		}

		return null;
	}

	public void setQualifiers(Map<String, Qualifier> qualifiers) {
		this.qualifiers = qualifiers;
	}

	public void addQualifiers(Map<String, Qualifier> qualifiers) {
		this.qualifiers.putAll(qualifiers);
	}

	public void addQualifier(Qualifier qualifier_) {
		// Keyed by the qualifier's name, so a second qualifier with the same name replaces the
		// first.
		qualifiers.put(qualifier_.getName(), qualifier_);
	}

	public List<String> getEnumValues() {
		return enumValues;
	}

	/**
	 * An index outside the list throws IndexOutOfBoundsException.
	 */
	public String getEnumString(int index) {
		return enumValues.get(index);
	}

	/**
	 * Linear, case-insensitive scan that returns the first match; with values [Low, High], "high"
	 * gives 1 and "Medium" gives -1.
	 */
	public int getEnumInt(String e) {
		for (int i = 0; i < enumValues.size(); i++) {
			if (enumValues.get(i).equalsIgnoreCase(e)) {
				return i;
			}
		}
		return -1;
	}

	public boolean isEnum() {
		return null != enumValues && enumValues.size() > 0;
	}

	public void setEnumValues(List<String> enumValues) {
		this.enumValues = enumValues;
	}

	public void addEnumValues(String enumValue_) {
		this.enumValues.add(enumValue_);
	}
}
