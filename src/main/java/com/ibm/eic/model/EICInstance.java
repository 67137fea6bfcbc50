/*
 * Represents one instance as an EICInstancePath plus properties and qualifiers. Each property and
 * qualifier is kept in a map keyed by its own name, so a later item with the same name replaces
 * the earlier one. addProperty and addQualifier create the maps lazily, so both stay null until
 * something is added. The list getters build fresh lists from the maps and return null, not an
 * empty list, when nothing is stored. That lets the copy constructor pass them straight back into
 * the main constructor.
 */
package com.ibm.eic.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EICInstance {

	private EICInstancePath path;
	private Map<String,EICProperty> properties;
	private Map<String,EICQualifier> qualifier;
	

	public EICInstance( EICInstancePath p, List<EICProperty> props, List<EICQualifier> qualifiers ) {
		
		
		if( null != props ){
			
			for( EICProperty prop:props ){
			
				addProperty( prop );
			}
		}
		
		if( null != qualifiers ){
			
			for( EICQualifier qualifier:qualifiers ){
				
				addQualifier(qualifier);
			}
		}
		
		this.path = p;
	}
	
	/**
	 * Shares the property and qualifier objects of i; only the maps holding them are new, and p
	 * replaces i's path.
	 */
	public EICInstance( EICInstancePath p, EICInstance i ){
		this( p, i.getProperties(), i.getQualifiers() );
	}
	
	public EICInstance ( String location, 
						 String namespace, 
						 String className,
						 EICKeyBinding[] keyBindings,
						 List<EICProperty> props,
						 List<EICQualifier> qualifiers ) throws EICIllegalArgumentException{
		
		this( new EICInstancePath(location,namespace,className,keyBindings), 
			  props,
			  qualifiers );
	}
	
	public String getClassName( ){
		
		return path.getClassName();
	}
	
	public EICInstancePath getInstancePath() {
		return path;
	}

	public void setInstancePath(EICInstancePath path) {
		this.path = path;
	}
	
	public EICProperty getProperty( String name ){
	
		if( null != this.properties && this.properties.size() > 0 ){
		
			return this.properties.get(name);
		}
		
		return null;
	}
	
	public List<EICProperty> getProperties() {
		
		List<EICProperty> properties;
		
		if( null != this.properties && this.properties.size() > 0 ){
			
			properties = new ArrayList<EICProperty>( this.properties.size() );
			
			// Order follows the HashMap, so callers must not rely on the order in which properties
			// were added.
			for( String key:this.properties.keySet() ){
			
				properties.add( this.properties.get(key) );
			}
			
			return properties;
		}
		
		return null;
		
	}
	
	public void setProperties(Map<String, EICProperty> instances) {
		this.properties = instances;
	}

	public void addProperty( EICProperty prop ){
		
		if( null == this.properties ){
			
			this.properties = new HashMap<String, EICProperty>(1);
		}
		
		// Keyed by prop.getName(); a null prop throws NullPointerException here.
		this.properties.put(prop.getName(), prop);
	}
	
	public int getPropertyCount( ){
		
		// Counts distinct names, since a duplicate name overwrote its earlier entry on insert.
		return null == properties ? 0 : properties.size();
	}
	
	public Map<String,EICKeyBinding> getKeyBindings() {
		
		return path.getKeyBindings();
	}

	/**
	 * Returns the live map rather than a copy, and null until a qualifier is added or set.
	 */
	public Map<String, EICQualifier> getQualifier() {
		return qualifier;
	}
	
	public List<EICQualifier> getQualifiers( ) {
		
		List<EICQualifier> qualifs;
		
		if( null != this.qualifier && this.qualifier.size() > 0 ){
			
			qualifs = new ArrayList<EICQualifier>( this.qualifier.size() );
			
			for( String key:this.qualifier.keySet() ){
			
				qualifs.add( this.qualifier.get(key) );
			}
			
			return qualifs;
		}
		
		return null;
		
	}

	public void setQualifier(Map<String, EICQualifier> qualifier) {
		this.qualifier = qualifier;
	}

	public void addQualifier(EICQualifier qualDecl) {
		
		if ( null == this.qualifier )
			this.qualifier = new HashMap<String, EICQualifier>(0);
		
		this.qualifier.put( qualDecl.getName(), qualDecl );
	}
	
}
