/*
 * Holds one property value by name, with an integer type code and an optional map of qualifiers
 * keyed by qualifier name.
 */
package com.ibm.eic.model;

import java.util.HashMap;
import java.util.Map;

public class EICProperty{

	private String name;
	private Object value;
	private int type;
	private Map<String,EICQualifier> qualifiers;

	public EICProperty() {
		
	}
	
	public EICProperty( String name, Object value ) {
		
		this.name = name;
		this.value  = value;
	}
	
	/**
	 * The two-argument constructor leaves type at 0.
	 */
	public EICProperty( String name, Object value, int type ) {
		
		this( name, value );
		this.type  = type;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Object getValue() {
		return value;
	}
	public void setValue(Object value) {
		this.value = value;
	}
	public Map<String, EICQualifier> getQualifiers() {
		return qualifiers;
	}

	/**
	 * Returns null when no qualifier map exists, when it is empty, or when the name is absent.
	 */
	public EICQualifier getQualifier( String name  ){
		
		if( null != qualifiers && qualifiers.size() > 0 ){
			return qualifiers.get(name);
		}
		return null;
	}
	
	public void setQualifiers(Map<String, EICQualifier> qualifiers) {
		this.qualifiers = qualifiers;
	}
	
	/**
	 * Creates the map on first use; a qualifier whose name is already present replaces the old
	 * one, and a null argument throws NullPointerException.
	 */
	public void addQualifiers(EICQualifier qualifiers) {
		
		if( null == this.qualifiers ){
			this.qualifiers = new HashMap<String,EICQualifier>( );
		}
		
		this.qualifiers.put(qualifiers.getName(), qualifiers);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
