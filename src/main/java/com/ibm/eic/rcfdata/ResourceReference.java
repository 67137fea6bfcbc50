package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.utils.Copyable;
import com.ibm.eic.utils.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents the result of some actions of the collection criteria and contains
 * the resource name, id, type and a list of associated ManageabilityReferences
 */
public class ResourceReference implements Copyable {
    public static String TAG = "ResourceReference";
    
    public static String ATTR_NAME = "resourceName";
    public static String ATTR_ID = "resourceId";
    public static String ATTR_TYPE = "resourceType";
    public static String ATTR_OID = "internalId";
    public static String ATTR_PROPERTY = "resourceProperty";

    private String resourceId;
    private String resourceName;
    private String resourceType;
    /**
     * This stays null until set or added to. Both equals and equivalent treat a null list as
     * different from an empty one.
     */
    private List<ManageabilityReference> mrs;
    private Long internalId = null;
    /**
     * This starts as the immutable empty set. Adding to the set from getResourceProperties throws
     * UnsupportedOperationException until setResourceProperties supplies a modifiable set.
     */
    private Set<String> resourceProperties = Collections.emptySet();

    /**
     * Constructs a ResourceReference with given attributes.
     * 
     * @param name
     *            Resource name
     * @param id
     *            Resource id
     * @param type
     *            Resource type
     * 
     */
    public ResourceReference(String name, String id, String type) {
        resourceName = name;
        resourceId = id;
        resourceType = type;
    }

    /**
     * Determine if two ResourceReference objects are equal. All attributes of
     * the object must be equal.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (null == obj || !(obj instanceof ResourceReference))
            return false;

        ResourceReference rscRef = (ResourceReference) obj;

        if (null == this.resourceType && null != rscRef.resourceType
                || null != this.resourceType
                && !this.resourceType.equalsIgnoreCase(rscRef.resourceType))
            return false;

        if (null == this.resourceName && null != rscRef.resourceName
                || null != this.resourceName
                && !this.resourceName.equalsIgnoreCase(rscRef.resourceName))
            return false;

        if (null == this.resourceId && null != rscRef.resourceId
                || null != this.resourceId
                && !this.resourceId.equalsIgnoreCase(rscRef.resourceId))
            return false;

        // Lists compare by List.equals, so the same references in a different order are not equal
        // here. equivalent checks only size and membership.
        if (null == this.mrs && null != rscRef.mrs
                || null != this.mrs && !this.mrs.equals(rscRef.mrs))
            return false;

        if (null == this.resourceProperties
                && null != rscRef.resourceProperties
                || null != this.resourceProperties
                && !this.resourceProperties.equals(rscRef.resourceProperties))
            return false;

        return true;
    }

    /**
     * The type, name and id ignoring case, as equals compares them.
     */
    public int hashCode() {
        int result = 1;
        result = 31 * result + ((resourceType == null) ? 0 : resourceType.toUpperCase().hashCode());
        result = 31 * result + ((resourceName == null) ? 0 : resourceName.toUpperCase().hashCode());
        result = 31 * result + ((resourceId == null) ? 0 : resourceId.toUpperCase().hashCode());
        return result;
    }

    /**
     * The field rules are the same as in equals, except for the reference lists. They need only
     * the same size, and each entry of this list must be found in the other by Utilities.contains.
     * Position is not compared.
     */
    public boolean equivalent(Object obj) throws ResourceCollectionException {

        if (null == obj || !(obj instanceof ResourceReference)) {
            return false;
        }

        ResourceReference rscRef = (ResourceReference) obj;

        if (null == this.resourceType && null != rscRef.resourceType
                || null != this.resourceType
                && !this.resourceType.equalsIgnoreCase(rscRef.resourceType))
            return false;

        if (null == this.resourceName && null != rscRef.resourceName
                || null != this.resourceName
                && !this.resourceName.equalsIgnoreCase(rscRef.resourceName))
            return false;

        if (null == this.resourceId && null != rscRef.resourceId
                || null != this.resourceId
                && !this.resourceId.equalsIgnoreCase(rscRef.resourceId))
            return false;

        // Only the null state of the lists is checked here. Their contents are compared after the
        // properties.
        if (null == this.mrs && null != rscRef.mrs || null == rscRef.mrs
                 && null != this.mrs)
            return false;

        if (null == this.resourceProperties
                && null != rscRef.resourceProperties
                || null != this.resourceProperties
                && !this.resourceProperties.equals(rscRef.resourceProperties))
            return false;

        if (null != this.mrs && null != rscRef.mrs) {

            if (this.mrs.size() != rscRef.mrs.size())
                return false;

            Iterator<ManageabilityReference> i = this.mrs.iterator();

            while (i.hasNext()) {
                ManageabilityReference ref = i.next();
                boolean value = Utilities.contains(rscRef.mrs, ref);

                if (!value)
                    return false;
            }
        }

        return true;
    }

    /**
     * Create a copy of this instance.
     * @return A copy of this instance.
     * @throws ResourceCollectionException
     */
    public ResourceReference deepCopy() throws ResourceCollectionException
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new ResourceCollectionException(ResourceCollectionMessage.CLONE_NOT_SUPPORTED, e);
		}
	}

	public ResourceReference clone() throws CloneNotSupportedException
	{
    	// super.clone already copies internalId and the strings. The list and set are rebuilt
    	// below so that adding to or removing from the copy leaves this instance unchanged. The
    	// ManageabilityReference entries themselves are shared, not copied.
    	ResourceReference copy = (ResourceReference) super.clone();
    	copy.resourceId = this.resourceId;
    	copy.resourceName = this.resourceName;
    	copy.resourceType = this.resourceType;
    	
    	// Copying under this instance's lock excludes only code that also locks it. The setters
    	// and add methods here do not lock it.
    	synchronized (this) {
			if (null != this.mrs) {
				copy.mrs = new ArrayList<ManageabilityReference>(this.mrs.size());
				for (ManageabilityReference mr : this.mrs) {
					copy.mrs.add(mr);
				}
			}
			
			if (null != this.resourceProperties)
			{
				// The copy is always a modifiable LinkedHashSet, even when the source is the empty
				// default, and it keeps the source's iteration order.
				copy.resourceProperties = new LinkedHashSet<String>();
				for(String property : this.resourceProperties)
				{
					copy.resourceProperties.add(property);
				}
			}
		}
    	
        return copy;
	}

    /**
     * @return Returns the resourceName.
     */
    public String getResourceName() {
        return resourceName;
    }

    /**
     * @param resourceName
     *            The resourceName to set.
     */
    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * @return Returns the resourceId.
     */
    public String getResourceId() {
        return resourceId;
    }

    /**
     * @param resourceId
     *            The resourceId to set.
     */
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * @return Returns the resourceType.
     */
    public String getResourceType() {
        return resourceType;
    }

    /**
     * @param resourceType
     *            The resourceType to set.
     */
    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * @return Returns the mrs.
     */
    public List<ManageabilityReference> getMrs() {
        return mrs;
    }

    /**
     * @param mrs
     *            The mrs to set.
     */
    public void setMrs(List<ManageabilityReference> mrs) {
        this.mrs = mrs;
    }

    /**
     * add the mrs list to existing list
     * 
     * @param mrs_
     *            the mrs list
     */
    public void addMrs(List<ManageabilityReference> mrs_) {
        // When no list exists yet, the caller's list itself is adopted, so later additions through
        // addMr also change the caller's list. A null argument is stored as is here, but throws
        // NullPointerException in addAll once a list exists.
        if (null == mrs)
            mrs = mrs_;
        else
            mrs.addAll(mrs_);
    }

    /**
     * add a Mr to the mr list
     * 
     * @param mr_
     */
    public void addMr(ManageabilityReference mr_) {
        // The list is created lazily, so getMrs returns null until the first add or set.
        if (null == mrs)
            mrs = new ArrayList<ManageabilityReference>();

        mrs.add(mr_);
    }

    /**
     * Returns the internal id
     * 
     * @return Long id. Can be null if it was never set
     */
    public Long getInternalId() {
        return internalId;
    }

    /**
     * Sets the internal id
     * 
     * @param id
     */
    public void setInternalId(Long id) {
        internalId = id;
    }

    public Set<String> getResourceProperties() {
        return this.resourceProperties;
    }

    public void setResourceProperties(Set<String> properties) {
        this.resourceProperties = properties;
    }

    private static final long serialVersionUID = 2662535903142343275L;
}
