package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.utils.Copyable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The ResourceCollectionTarget represents a target for resource collection,
 * with a name, an id and named properties.
 */
public class ResourceCollectionTarget implements Copyable{

	static final long serialVersionUID = -5815560078508763169L;
	public static String TAG = "ResourceCollectionTarget";
	public static String ATTR_NAME = "targetName";
	public static String ATTR_ID = "targetId";
	
	/**
	 * Both stay null only when set that way; the no-argument constructor uses empty strings.
	 */
	protected String targetName = null;
	protected String targetId = null;
	// keyed by the upper-cased property name
	protected Map<String, Property> properties = null;


	public ResourceCollectionTarget(String targetName, String targetId)
			throws ResourceCollectionException {
		super();
		this.targetName = targetName;
		this.targetId = targetId;
	}


	/**
	 * 
	 * Constructor with no parameters
	 * 
	 * @throws ResourceCollectionException
	 */

	public ResourceCollectionTarget() throws ResourceCollectionException {
		super();
		this.targetName = "";
		this.targetId = "";		
	}	


	/**
	 * getTargetName
	 * 
	 * Get the target name for the resource collection
	 */
	public String getTargetName() {
		return targetName;
	}


	/**
	 * getTargetId
	 * 
	 * Get the target id for the resource collection
	 */
	public String getTargetId() {
		return targetId;
	}


	/**
	 * setTargetName
	 * 
	 * Set the target name
	 * 
	 * @param targetName
	 */
	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}


	/**
	 * setTargetId
	 * 
	 * Set the target id
	 * 
	 * @param targetId
	 */
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}
	
	/**
	 * getProperty - get a named property
	 * 
	 * @param name - name of the property to get
	 */
	public Property getProperty(String name) {
		if (null != this.properties) {
			return this.properties.get(name.toUpperCase());
		}
		return null;
	}
	
	/**
	 * getPropertyNames - get a a list of the property names
	 * 
	 * @param none
	 * @return array of property names 
	 */
	public String[] getPropertyNames() {
		if (null == this.properties) {
			return null;
		}
		int count = 0;
		String[] propertyList = new String[this.properties.size()];
		for (String key : this.properties.keySet()) {
			propertyList[count++] = properties.get(key).getName();
		}
		return propertyList;
	}
	
	/**
	 * getProperties - get all of the properties
	 * 
	 * @param none
	 * @return array of properties
	 */
	public Property[] getProperties() {
		int count = 0;
		if (null != this.properties) {
			Property[] propertyList = new Property[this.properties.size()];
			for (String key : this.properties.keySet()) {
				propertyList[count++] = properties.get(key);
			}
			return propertyList;
		}
		return null;
	}
	
	/**
	 * setProperty - set a single property
	 * 
	 * @param property to be set
	 */
	public void setProperty(Property property)
			throws ResourceCollectionException {
          		
		if (null == this.properties) {
			this.properties = new LinkedHashMap<String, Property>();
		}		
		// A name differing only in case replaces the earlier property. Because the map is a
		// LinkedHashMap, the replacement keeps the first one's position. Setting "Host" and then
		// "HOST" leaves one entry where "Host" was.
		this.properties.put(property.getName().toUpperCase(), property);		
		
	}
	
	/**
	 * setProperties - set all of the properties
	 * 
	 * @param properties to be set
	 */
	public void setProperties(Property[] properties)
			throws ResourceCollectionException {
		// A null array does nothing. Existing properties not named in the array are kept.
		for (int i = 0; (properties != null) && (i < properties.length); i++) {
			this.setProperty(properties[i]);
		}
	}

    /**
	 * removeProperty - remove a single property using its name
	 * 
	 * @param name - name of the property to remove
	 */
	 
    public void removeProperty (String name) throws ResourceCollectionException { 
		if (null != this.properties) {
			this.properties.remove(name.toUpperCase());
		}
    }
    
	/**
	 * removeAllProperties - remove all of the properties
	 */
	public void removeAllProperties()
		throws ResourceCollectionException 
	{
		if (null != this.properties) {
			this.properties.clear();
		}
	}
	
	/**
	 * Depends only on targetId, ignoring case as equals does; a null id hashes to 0.
	 */
	public int hashCode() {
		return (null == this.targetId) ? 0 : this.targetId.toUpperCase().hashCode();
	}

	
	public String toString() {
		return toString("");
	}

	
	/**
	 * Each property goes on its own line, indented one tab deeper than the given indent.
	 */
	protected String toString(String indent) {		
		String toString =  "Name: " + targetName +
						   "  Id: " + targetId;
		Property[] properties = getProperties();
		for (int i = 0; (properties != null) && (i < properties.length); i++) {
			toString += "\n" + indent + "\tProperty:  " + properties[i].toString(indent + "\t");
		}
		return toString;
	}	

	public Object deepCopy() throws ResourceCollectionException {
    	try {
    		return clone();
    	} catch (Throwable e) {
    		throw new ResourceCollectionException(
    				ResourceCollectionMessage.CLONE_NOT_SUPPORTED,
    				new Object[] { this.getClass().getName() }, e);
    	}
    }
    
	public Object clone() throws CloneNotSupportedException {
		ResourceCollectionTarget target = (ResourceCollectionTarget)super.clone();
		target.targetName = this.targetName;
		target.targetId = this.targetId;
		if (null != this.properties) {
			// The new map keeps the same upper-cased keys in the same order, and holds a clone of
			// each property.
			target.properties = new LinkedHashMap<String, Property>();
			for (String key : this.properties.keySet()) {
				target.properties.put(key, (Property)this.properties.get(key).clone());
			}
		}
		return target;
	}
	
    public boolean equals(Object obj) {
		if (obj == this) return true;
		if (obj == null || (!(obj instanceof ResourceCollectionTarget))) {
			return false;
		}
		ResourceCollectionTarget target = (ResourceCollectionTarget)obj;	
		// Names and ids compare ignoring case. The properties must match through Map.equals, which
		// ignores order.
		if ((this.targetName == null && target.targetName != null) ||
				((this.targetName != null) && (! this.targetName.equalsIgnoreCase(target.targetName)))) {
			return false;
		} else if ((this.targetId == null && target.targetId != null) ||
				((this.targetId != null) && (! this.targetId.equalsIgnoreCase(target.targetId)))) {
			return false;	
		} else if ((this.properties == null && target.properties != null) ||
				((this.properties != null) && (!this.properties.equals(target.properties)))) {
			return false;	
	    }    
	    return true;
	}
    
   /**
    * Same as equals for name and id. Properties must have the same count, and each one must be
    * equivalent to the other target's property under the same upper-cased key.
    */
   public boolean equivalent(Object obj) throws ResourceCollectionException {
		
		if ((obj == null) || (! (obj instanceof ResourceCollectionTarget))) {
			return false;
		}		
		ResourceCollectionTarget target = (ResourceCollectionTarget)obj;		
		if ((this.targetName == null && target.targetName != null) ||
			((this.targetName != null) && (! this.targetName.equalsIgnoreCase(target.targetName)))) {
			return false;
		} else if ((this.targetId == null && target.targetId != null) ||
			((this.targetId != null) && (! this.targetId.equalsIgnoreCase(target.targetId)))) {
			return false;	
		} else if (((this.properties == null) && (target.properties != null)) ||
			   ((target.properties == null) && (this.properties != null))) {
			return false;
		} else if ((this.properties != null) && (target.properties != null)) {
			if (this.properties.size() != target.properties.size()) {
				return false;
			}
	    	for (String key : properties.keySet()) {
	    		if (!properties.get(key).equivalent(target.properties.get(key))) {
					return false;
	    		}
	    	}							
		}	    
	    return true;
	}

}
