/*
 * Identifies an instance by location, namespace, class name and a map of key bindings keyed by
 * binding name. The constructor fills in defaults and normalises the namespace, while the setters
 * store values exactly as given. toString renders the path through createStringPath in the form
 * //location/namespace:Class.key="value".
 */
package com.ibm.eic.model;

import java.util.HashMap;
import java.util.Map;

public class EICInstancePath {

	public final static String NAMESPACE_DEFAULT = Constants.NAMESPACE_ROOT_CIMV2;
	public final static String NAMESPACE_PROPERTY_IDENTIFIER = "namespace";

	public final static String LOCATION_ALL     = "*";
	public final static String LOCATION_DEFAULT = null;

	public final static String CLASS_NAME_PROPERTY_IDENTIFIER = "className";

	private Map<String, EICKeyBinding> keyBindings;

	private String location;
	private String namespace;
	private String className;

	public EICInstancePath( String location, 
			                String namespace, 
			                String className,
			                EICKeyBinding[] keyBindings ) throws EICIllegalArgumentException {

		// A null location stays null, because LOCATION_DEFAULT is null, and createStringPath then
		// omits the //location prefix.
		this.location  = ( location  ==  null ) ? LOCATION_DEFAULT  :                       location;
		// A null namespace becomes root/cimv2; any other is normalised, so \\root\cimv2 becomes
		// root/cimv2.
		this.namespace = ( namespace ==  null ) ? NAMESPACE_DEFAULT  : normalizeNamespace(namespace);
		this.className = className;

		if( keyBindings  == null  ) { 
			this.keyBindings = new HashMap<String,EICKeyBinding>( 0 );
		} else {
			this.keyBindings = new HashMap<String,EICKeyBinding>( keyBindings.length );
			for( int i = 0; i < keyBindings.length; i++ ){
				// An unnamed binding throws, and the partly filled map is lost with the object;
				// among duplicate names the later binding wins.
				if( keyBindings[i].getName() == null ){
					throw new EICIllegalArgumentException( EICInstancePath.class.getName(), "KEYBINDING_UNNAMED" );
				}
				this.keyBindings.put(keyBindings[i].getName(), keyBindings[i]);
			}
		}

	}

	public String getLocation() {
		return this.location;
	}

	public void setLocation( String location ) {
		this.location = location;
	}

	public String getNamespace(){
		return this.namespace;
	}

	public void setNamespace( String namespace ){
		this.namespace = namespace;
	}

	public String getClassName() {
		return this.className;
	}

	public void setClassName( String className ){
		this.className = className;
	}
	
	/**
	 * Turns every backslash into a slash, then strips all leading slashes: \\root\cimv2 becomes
	 * //root/cimv2, then root/cimv2. An input made only of separators ends as an empty string, the
	 * length check stopping the loop.
	 */
	public static final String normalizeNamespace( String namespace ){
		
		if( namespace == null  ){
			return null;
		}
		
		String result = null;
		
		result = namespace.replace( Constants.NAMESPACE_SEPARATOR_REVERSE_CHAR, Constants.NAMESPACE_SEPARATOR_CHAR );
		while( result.length() > 0 && result.startsWith( Constants.NAMESPACE_SEPARATOR ) ){
			result = result.substring(1);
		}
		
		return result;
		
	}

	public Map<String,EICKeyBinding> getKeyBindings() {

		return keyBindings;
	}

	public EICKeyBinding getKeyBinding( String key ) {
		
		// Returns null when the map is absent or empty, or when the key is not bound.
		if( null != this.keyBindings  && this.keyBindings.size() >= 1 ){

			return this.keyBindings.get(key);
		}
		return null;
	}
	
	public void addKeyBinding( EICKeyBinding binding) {
		if ( null == this.keyBindings ) {
			this.keyBindings = new HashMap<String,EICKeyBinding>(1);
		}
		this.keyBindings.put( binding.getName(), binding );
	}
	
	public void addKeyBinding( String name, Object value) {
		if ( null == this.keyBindings ) {
			this.keyBindings = new HashMap<String,EICKeyBinding>(1);
		}
		this.keyBindings.put( name, new EICKeyBinding( name, value ) );
	}

	public final String toString() {
		return createStringPath( 0 );
	}

	/**
	 * Bit 1 of flags lowercases location and namespace only; class name and binding values keep
	 * their case. With location Host, namespace root/cimv2, class C, binding Name=a and flags 1,
	 * the result is //host/root/cimv2:C.Name="a".
	 */
	String createStringPath( int flags ) {

		StringBuffer buffer = new StringBuffer();
		boolean hasLocation = ( location != null && location.length() > 0 );

		if( hasLocation ){
			buffer.append( '/' );
			buffer.append( '/' );
			buffer.append( ( flags & 1 ) != 0 ? location.toLowerCase() : location );
		}

		if( namespace != null && namespace.length() > 0 ){
			// Adds a slash only when the namespace lacks a leading one, so //host and root/cimv2
			// join as //host/root/cimv2.
			if( hasLocation && namespace.charAt(0) != '/' ){
				buffer.append('/');
			}
			buffer.append( ( flags & 1 ) != 0 ? namespace.toLowerCase() : namespace );
		}

		// The colon is written even without location or namespace, and a null class name is
		// appended as the text null.
		buffer.append( ':' ).append( this.className );


		EICKeyBinding binding = null;
		// Bindings come out in HashMap order, so equal paths may list their keys differently; the
		// constructor guarantees the map is non-null here.
		for( String key: this.keyBindings.keySet() ){
			binding = this.keyBindings.get(key);
			// appendCodePoint(34) writes the opening double quote, matching the closing one
			// appended after the value.
			buffer.append('.').append( binding.getName() ).append('=').appendCodePoint(34).append( binding.getValue() ).append('"');
		}


		return buffer.toString();
	}
}
