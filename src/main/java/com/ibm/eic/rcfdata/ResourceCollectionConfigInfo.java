package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.utils.Copyable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * ResourceCollectionConfigInfo represents the name-value pair
 *
 */
public class ResourceCollectionConfigInfo implements Copyable {
	
	private static final long serialVersionUID = 1453605383098608784L;
	public static String TAG = ResourceCollectionConfigInfo.class.getSimpleName();
	
	//Map Properties
	protected Map<String, Property> properties = Collections.synchronizedMap( new LinkedHashMap<String, Property>() ); //Make order consistent between changes 

	/**
	 * Default public constructor
	 */
	public ResourceCollectionConfigInfo(){
	  //There is no implementation here
	}
  
	/**
	 * Adds the property to this ResourceCollectionConfigInfo's property collection.
	 * @param property the property to add
	 * 
	 */
	public void addProperty( Property property ){
		// Names are stored upper-cased in the default locale, so a later property whose name
		// differs only in case replaces the earlier one. A null property or name throws
		// NullPointerException.
		this.properties.put( property.getName().toUpperCase(), property );
	}
	
	/**
	 * Gets the property from this ResourceCollectionConfigInfo's property collection.
	 * @param name the name of the property to be retrieved from this ResourceCollectionConfigInfo's property collection
	 * @return Property resourceProperty
	 * 
	 */
	public Property getProperty( String name ){
		// A null name throws NullPointerException.
		return this.properties.get( name.toUpperCase() );//Properties are case insensitive
	}
	
	/**
	 * Gets the properties from this ResourceCollectionConfigInfo's property collection.
	 * @return Property[] array of all properties in this ResourceCollectionConfigInfo's property collection
	 * 
	 */
	public Property[] getProperties() {
		int count = 0;
		Property[] propertyList = new Property[this.properties.size()];
		// Array order follows the insertion order of the LinkedHashMap.
		for( String key : this.properties.keySet() ){
			propertyList[count++] = this.properties.get( key );
		}
		return propertyList;
	}

	/**
	 * Compares this ResourceCollectionConfigInfo with another object, and returns true if the objects are the same 
	 * @param obj the object to compare with
	 * 
	 * 
	 */
	public boolean equals( Object obj ){
		if ( this == obj )
			return true;
		if ( !( obj instanceof ResourceCollectionConfigInfo ) )
			return false;
		ResourceCollectionConfigInfo configInfo = ( ResourceCollectionConfigInfo ) obj;
		if ( ( properties == null && configInfo.properties != null ) || ( properties != null && !properties.equals( configInfo.properties ) ) )
			return false;
		return true;
	}
	
  
	/**
	 * @return a joined hash code version of all property values.
	 * The order of the properties does not affect the hash code, as it does not affect equals.
	 */
	public int hashCode() {
		int result = 1;
		
		// Values are summed and null values are skipped. With hashes h1 and h2 the result is
		// 1 + h1 + h2 in either order, and an empty map gives 1.
		for(String key : properties.keySet()){
			if(properties.get(key)!= null){
				result = result + properties.get(key).hashCode();
			}
		}
		
		return result;
	}
  
	/**
	 * @return a text representation of the properties
	 */
	public String toString(){
	  return this.toString( "" );
	}
	
	/**
	 * @return a text representation of the properties
	 */
	protected String toString( String indent ){
		
		// An empty collection yields an empty string. Entries are concatenated with no separator.
		String toString = "";
		// get resources properties
		Property[] props = this.getProperties();
		for (int i=0; i < props.length; i++ ) 
			toString += "Property: " + props[i].toString();
		return toString;
	}
	
	/**
	 * by Copyable
	 */
	@Override
	public Object deepCopy() throws ResourceCollectionException {
		try{
			return clone();
		}catch( Throwable e ){
			// Any Throwable from clone is wrapped, with the class name as a message argument.
			throw new ResourceCollectionException( ResourceCollectionMessage.CLONE_NOT_SUPPORTED, new Object[]{ getClass().getName() }, e );
		}
	}
  
	/**
	 * by Copyable
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		ResourceCollectionConfigInfo scope = (ResourceCollectionConfigInfo) super.clone();
		// The copy gets a map of its own, holding a clone of each property.
		scope.properties = Collections.synchronizedMap( new LinkedHashMap<String, Property>() );
		Property[] props = getProperties();
		if (null != props){
			for ( int i=0; i < props.length; i++ ) 
				scope.addProperty((Property)props[i].clone());
		}
		return scope;
	}
  
	/**
	 * @see com.ibm.eic.utils.Copyable#equivalent(java.lang.Object)
	 */
	@Override
	public boolean equivalent(Object obj) throws ResourceCollectionException {
		if ( !( obj instanceof ResourceCollectionConfigInfo ) )
			return false;
		
		ResourceCollectionConfigInfo configInfo = ( ResourceCollectionConfigInfo ) obj;
		if ( (properties == null && configInfo.properties != null) || (configInfo.properties == null && properties != null) )
			return false;
	    
		if ( properties != null && configInfo.properties != null ){
			// The sizes must match and each key of this object must hold an equivalent property in
			// the other. A key missing there passes null to Property.equivalent, and an exception
			// from it counts as not equivalent.
			if (properties.size() != configInfo.properties.size())
				return false;
			for (String key : properties.keySet()){
				boolean same = false;
				try {
					if (properties.get(key).equivalent(configInfo.properties.get(key))){
						same = true;
					}
				} catch (ResourceCollectionException e) {
					//we will consider same = false anyway
				}
				
				if (!same)
					return false;
			}
		}
		return true;
	}
}
