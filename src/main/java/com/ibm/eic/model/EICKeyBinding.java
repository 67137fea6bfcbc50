/*
 * Holds a named key value with an integer type code. Two bindings are equal when this name is
 * non-null and matches the other's, the type codes match, and the values are equal by equals.
 */
package com.ibm.eic.model;

public class EICKeyBinding {

	private int type;
	private Object value;
	private String name;
	
	/**
	 * Leaves name and value null and type 0.
	 */
	public EICKeyBinding() {
		
	}
	
	public EICKeyBinding( String name, Object value ) {
		
		this.name = name;
		this.value  = value;
	}

	public EICKeyBinding( String name, Object value, int type ) {
		
		this( name, value );
		this.type = type;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * If the comparison throws a runtime exception, both bindings' name, type and value are
	 * printed to standard output before the exception is rethrown.
	 */
	public boolean equals(Object obj) {
		try {
			if ( !( obj instanceof EICKeyBinding ) )
				return false;

			EICKeyBinding objBinding = (EICKeyBinding)obj;

			boolean ret = ( null != name && name.equals( objBinding.name ) &&
					type == objBinding.type &&
					( value.equals( objBinding.value ) ) );

			return ret;
		}
		catch (RuntimeException runtimeException){
			EICKeyBinding objBinding = (EICKeyBinding)obj;
			System.out.println(name+"|"+objBinding.name+"|"+type +"|"+ objBinding.type+"|"+ value+"|"+ objBinding.value );
			throw runtimeException;
		}
	}

	/**
	 * Renders name=value, for example Name=a; the type code is not included.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append(this.name).append( "=" ).append( this.value );
		return result.toString();
	}
}
