package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.utils.Copyable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A RelatedData holds a typed set of named properties.
 */
public class RelatedData 
    implements Copyable
{
    public static String TAG = "RelatedData";
    public static String ATTR_TYPE = "relatedDataType";     

    private String relatedDataType;
    private Map<String, Property> properties;
    private static final long serialVersionUID = -4250854235784666612L;
    
    /**
     * ctor
     */
	public RelatedData(String type_) 
	{
		// properties stays null until addProperty or setProperties is called.
		relatedDataType = type_;
	}
	
	/**
	 * Returns a copy of this object made by {@link #clone()}.
	 * @return a copy of this RelatedData
	 * @exception ResourceCollectionException - if cloning is not supported.
	 */
    public Object deepCopy() throws ResourceCollectionException
    {
        try
        {
            return this.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new ResourceCollectionException(ResourceCollectionMessage.CLONE_NOT_SUPPORTED, e);
        }
    }
    
    /**
	 * Returns a clone of this object; the contained properties are cloned as well.
	 * @return  a new instance of the same value as this object.
	 * @exception CloneNotSupportedException  if clone not supported.
	 * @see #deepCopy() #deepCopy()
	 */
    public Object clone()
        throws CloneNotSupportedException
    {
    	RelatedData relatedData = (RelatedData)super.clone();
        relatedData.relatedDataType = relatedDataType;
        if (null != properties)
        {
        	// The copy gets its own map in the same key order, with each value replaced by its
        	// clone.
        	relatedData.properties = new LinkedHashMap<String, Property>(properties.size());
            for (String key : properties.keySet())
            {
                relatedData.properties.put(key, (Property)properties.get(key).clone());
            }
        }
        return relatedData;
    }
    
    /**
	 * Compares the specified object with this one for equality.  The type
	 * (ignoring case) and the properties are compared.
	 * @param obj - the object to test against
	 * @return true if the objects are equal.
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
    	if (this == obj)
    		return true;
    	
    	try 
        {
            return equivalent(obj);
        } 
        catch(ResourceCollectionException e) 
        {
            return false;
        }
    }
    
    /**
     * The type ignoring case, as equals compares it.
     */
    public int hashCode() {
        return (relatedDataType == null) ? 0 : relatedDataType.toUpperCase().hashCode();
    }

    public boolean equivalent(Object obj)
    	throws ResourceCollectionException 
    {
    	if (obj == null || obj instanceof RelatedData == false)
    	    return false;

    	RelatedData rd = (RelatedData)obj;
    	
    	// The type is compared ignoring case, so "Disk" and "disk" match. A null type matches only
    	// a null type.
    	if ((relatedDataType == null && rd.relatedDataType != null) ||
    			(relatedDataType != null && !relatedDataType.equalsIgnoreCase(rd.relatedDataType)) )
    		return false;
    	
    	// Map.equals ignores key order. A null map and an empty map are not equivalent.
    	if ((properties == null && rd.properties != null) ||
    			(properties != null && !properties.equals(rd.properties)) )
    		return false;  	
    	
    	
    	return true;		
	}
    
    /**
     * Returns the type of this RelatedData
     * @return the type of this RelatedData
     */
    public String getRelatedDataType()
    {
        return relatedDataType;
    }
    
    /**
     * Updates the type of this RelatedData
     * @param relatedDataType the type of this RelatedData
     */
    public void setRelatedDataType(String relatedDataType)
    {
        this.relatedDataType = relatedDataType;
    }
    
    /**
     * Returns the defined properties for this RelatedData as a <code>Map</code>
     * of <code>Property</code> objects.
     * @return the defined properties for this RelatedData as a <code>Map</code>
     * of <code>Property</code> objects.
     */
    public Map<String, Property> getProperties()
    {
        // Returns the live map, which may be null. Changes made by the caller show up here.
        return properties;
    }
    
    /**
     * Updates the properties defined for this RelatedData
     * @param properties a <code>Map<String, Property></code> constituting the properties
     * of this RelatedData
     */
    public void setProperties(Map<String, Property> properties)
    {
        // Stores the given map itself, so later addProperty calls modify the caller's map.
        this.properties = properties;
    }
    
    /**
     * Adds the given property to the map of properties, keyed by its name
     * @param property_ the <code>Property</code> to add to this <code>RelatedData</code> 
     */
    public void addProperty(Property property_)
    {
        if (null == properties)
        {
            properties = new LinkedHashMap<String, Property>();
        }
        // Keyed by getName(), so a second property with the same name replaces the first. A null
        // property throws NullPointerException here.
        properties.put(property_.getName(), property_);
    }
}
