/*
 * Models one resource as a name, id and type plus an optional existence flag, a list of
 * ManageabilityReference objects and two insertion-ordered maps of Property and RelatedData
 * values. The three collections start as null and are created lazily by the add methods, so
 * getters can return null until something is added. clone copies the collections under this
 * object's monitor, cloning each element, and deepCopy wraps it to turn CloneNotSupportedException
 * into ResourceCollectionException. equals compares the strings ignoring case and the collections
 * with their own equals, while equivalent compares the collections element by element through
 * equivalent and Utilities.contains.
 */
package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.utils.Copyable;
import com.ibm.eic.utils.Utilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResourceInstance implements Copyable {
	static final long serialVersionUID = 9109546088393041291L;
	/**
	 * TAG and the ATTR_ strings are public, non-final statics, so an assignment anywhere in the
	 * program changes them for every user.
	 */
	public static String TAG = "ResourceInstance";
	public static String ATTR_NAME = "resourceName";
	public static String ATTR_ID = "resourceId";
	public static String ATTR_TYPE = "resourceType";
	public static String ATTR_EXIST = "existence";

	private String resourceName;
	private java.lang.String resourceId;
	private java.lang.String resourceType;
	/**
	 * Null means the existence was never set; isExistence reads null as false, while getExistence
	 * returns it as is.
	 */
	private Boolean existence;
	private List<ManageabilityReference> mrs;
	/**
	 * Keyed by Property.getName() when filled through addProperty.
	 */
	private Map<String, Property> properties;
	/**
	 * Keyed by RelatedData.getRelatedDataType() when filled through addRelatedData, so there is
	 * one entry per related data type.
	 */
	private Map<String, RelatedData> relatedDatas;

	public ResourceInstance(String name, String id, String type) {
		resourceName = name;
		resourceId = id;
		resourceType = type;
		// A null or blank id is replaced by a generated one; for example an id of "  " trims to
		// length 0 and becomes String.valueOf(Utilities.getNextUniqueID()). setResourceId applies
		// no such rule.
		if (resourceId == null || resourceId.trim().length() == 0)
			resourceId = String.valueOf(Utilities.getNextUniqueID());
	}

	public ResourceInstance(String name, String id, String type,
			boolean existence_) {
		// With the three-argument constructor existence stays null; only this one sets it.
		this(name, id, type);
		existence = existence_;
	}

	/**
	 * @see com.ibm.eic.utils.Copyable#deepCopy()
	 */
	public Object deepCopy() throws ResourceCollectionException {
		try {
			// Delegates to clone, so a deep copy is exactly what clone produces.
			return this.clone();
		} catch (CloneNotSupportedException e) {
			throw new ResourceCollectionException(
					ResourceCollectionMessage.CLONE_NOT_SUPPORTED, e);
		}
	}

	/**
	 * @see Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies every field by reference, so the collection fields must be replaced
		// below or the copy would share the same list and maps with this object.
		ResourceInstance resource = (ResourceInstance) super.clone();

		if (null != existence)
			resource.existence = new Boolean(existence.booleanValue());
		// Strings are immutable, so sharing them is enough; these lines restate values super.clone
		// already copied.
		resource.resourceId = resourceId;
		resource.resourceName = resourceName;
		resource.resourceType = resourceType;

		// Holding this instance's monitor while iterating only excludes other code that
		// synchronizes on the same instance; the setters and add methods here do not.
		synchronized (this) {

			if (null != mrs) {
				resource.mrs = new ArrayList<ManageabilityReference>();

				for (ManageabilityReference mr : mrs)
					resource.mrs.add((ManageabilityReference) mr.clone());
			}

			if (null != properties) {
				resource.properties = new LinkedHashMap<String, Property>(
						properties.size());

				// Filling a new LinkedHashMap in the source's key order keeps the copy's iteration
				// order the same.
				for (String key : properties.keySet())
					resource.properties.put(key, (Property) properties.get(key)
							.clone());
			}

			if (null != relatedDatas) {
				resource.relatedDatas = new LinkedHashMap<String, RelatedData>(
						relatedDatas.size());

				for (String key : relatedDatas.keySet())
					resource.relatedDatas.put(key,
							(RelatedData) relatedDatas.get(key).clone());
			}
		}

		return resource;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		// instanceof already yields false for null, so the null test does not change the result.
		if ((obj == null) || (!(obj instanceof ResourceInstance)))
			return false;

		ResourceInstance rscInst = (ResourceInstance) obj;

		// Each string must be null on both sides or equal ignoring case; for example types "Disk"
		// and "DISK" match.
		if (((resourceType == null) && (rscInst.resourceType != null))
				|| ((resourceType != null) && !resourceType
						.equalsIgnoreCase(rscInst.resourceType)))
			return false;

		if (((resourceName == null) && (rscInst.resourceName != null))
				|| ((resourceName != null) && !resourceName
						.equalsIgnoreCase(rscInst.resourceName)))
			return false;

		if (((resourceId == null) && (rscInst.resourceId != null))
				|| ((resourceId != null) && !resourceId
						.equalsIgnoreCase(rscInst.resourceId)))
			return false;

		if (((existence == null) && (rscInst.existence != null))
				|| ((existence != null) && !existence.equals(rscInst.existence)))
			return false;

		// Collections use their own equals, so the mrs list must hold equal references in the same
		// order.
		if (((properties == null) && (rscInst.properties != null))
				|| ((properties != null) && !properties.equals(rscInst.properties)))
			return false;

		if (((mrs == null) && (rscInst.mrs != null))
				|| ((mrs != null) && !mrs.equals(rscInst.mrs)))
			return false;

		if (((relatedDatas == null) && (rscInst.relatedDatas != null))
				|| ((relatedDatas != null) && !relatedDatas
						.equals(rscInst.relatedDatas)))
			return false;

		return true;
	}

	/**
	 * The type, name and id ignoring case, as equals compares them.
	 */
	public int hashCode() {
		int result = 1;
		// Upper-casing before hashing makes strings that differ only in case hash alike. With all
		// three strings null the result is 31*(31*(31*1+0)+0)+0 = 29791.
		result = 31 * result + ((resourceType == null) ? 0 : resourceType.toUpperCase().hashCode());
		result = 31 * result + ((resourceName == null) ? 0 : resourceName.toUpperCase().hashCode());
		result = 31 * result + ((resourceId == null) ? 0 : resourceId.toUpperCase().hashCode());
		return result;
	}

	/**
	 * @see Copyable#equivalent(Object)
	 */
	public boolean equivalent(Object obj) throws ResourceCollectionException {

		if (obj == null || !(obj instanceof ResourceInstance))
			return false;

		ResourceInstance rscInst = (ResourceInstance) obj;

		if (((resourceType == null) && (rscInst.resourceType != null))
				|| ((resourceType != null) && !resourceType
						.equalsIgnoreCase(rscInst.resourceType)))
			return false;

		if (((resourceName == null) && (rscInst.resourceName != null))
				|| ((resourceName != null) && !resourceName
						.equalsIgnoreCase(rscInst.resourceName)))
			return false;

		if (((resourceId == null) && (rscInst.resourceId != null))
				|| ((resourceId != null) && !resourceId
						.equalsIgnoreCase(rscInst.resourceId)))
			return false;

		if (((existence == null) && (rscInst.existence != null))
				|| ((existence != null) && !existence.equals(rscInst.existence)))
			return false;

		// Unlike equals, the collections are compared below through equivalent and
		// Utilities.contains rather than their equals methods.
		if (((properties == null) && (rscInst.properties != null))
				|| ((rscInst.properties == null) && (properties != null)))
			return false;

		if ((null != properties) && (null != rscInst.properties)) {

			Set<String> propNames = properties.keySet();
			Set<String> otherPropNames = rscInst.properties.keySet();

			// The maps must have equal sizes and every own key must be equivalent in the other
			// map; a key whose own value is null is skipped.
			if (propNames.size() != otherPropNames.size())
				return false;

			for (String propName : propNames) {

				Property prop = properties.get(propName);
				Property otherProp = rscInst.properties.get(propName);

				// otherProp is null when the other map lacks this name, and the decision is then
				// left to Property.equivalent.
				if ((null != prop) && !prop.equivalent(otherProp))
					return false;
			}
		}

		if (((null == mrs) && (null != rscInst.mrs))
				|| ((null == rscInst.mrs) && (null != mrs)))
			return false;

		if ((null != mrs) && (null != rscInst.mrs)) {

			if (mrs.size() != rscInst.mrs.size())
				return false;

			// Order is ignored here: each reference only has to satisfy Utilities.contains against
			// the other list.
			for (ManageabilityReference ref : mrs)
				if (!Utilities.contains(rscInst.mrs, ref))
					return false;
		}

		if (((null == relatedDatas) && (null != rscInst.relatedDatas))
				|| ((null == rscInst.relatedDatas) && (null != relatedDatas)))
			return false;

		if ((null != relatedDatas) && (null != rscInst.relatedDatas)) {

			Set<String> this_rds = relatedDatas.keySet();
			Set<String> other_rds = rscInst.relatedDatas.keySet();

			if (this_rds.size() != other_rds.size())
				return false;

			for (String rd : this_rds) {

				RelatedData this_rd = relatedDatas.get(rd);
				RelatedData other_rd = rscInst.relatedDatas.get(rd);

				if ((null != this_rd) && !this_rd.equivalent(other_rd))
					return false;
			}
		}

		return true;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	/**
	 * Gets the resourceId
	 * 
	 * @return Returns a String
	 */
	public java.lang.String getResourceId() {
		return resourceId;
	}

	/**
	 * Sets the resourceId
	 * 
	 * @param resourceId
	 *            The resourceId to set
	 */
	public void setResourceId(java.lang.String resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * Gets the resourceType
	 * 
	 * @return Returns a String
	 */
	public java.lang.String getResourceType() {
		return resourceType;
	}

	/**
	 * Sets the resourceType
	 * 
	 * @param resourceType
	 *            The resourceType to set
	 */
	public void setResourceType(java.lang.String resourceType) {
		this.resourceType = resourceType;
	}

	/**
	 * Gets the existence
	 * 
	 * @return Returns a boolean, false if the existence is not set
	 */
	public boolean isExistence() {
		// An unset existence reads as false, so callers that must tell unset from false need
		// getExistence.
		if (existence == null) {
			return false;
		} else {
			return existence.booleanValue();
		}
	}

	public Boolean getExistence() {
		return existence;
	}

	/**
	 * Sets the existence
	 * 
	 * @param existence
	 *            The existence to set
	 */
	public void setExistence(boolean existence) {
		// Autoboxes the argument, so once set, existence cannot return to null through this
		// setter.
		this.existence = existence;
	}

	/**
	 * Gets the mrs
	 * 
	 * @return Returns a list of ManageabilityReference
	 */
	public List<ManageabilityReference> getMrs() {
		// Returns the live list, not a copy; changes made through it alter this instance.
		return mrs;
	}

	/**
	 * Sets the mrs
	 * 
	 * @param mrs
	 *            The mrlist to set
	 */
	public void setMrs(List<ManageabilityReference> mrs) {
		this.mrs = mrs;
	}

	/**
	 * Adds mrs
	 * 
	 * @param mrs_
	 *            The mrs to add
	 */
	public void addMrs(List<ManageabilityReference> mrs_) {
		// When no list exists yet, the caller's list itself is stored, so later addMr calls add to
		// that same list.
		if (null == mrs) {
			mrs = mrs_;
		} else {
			mrs.addAll(mrs_);
		}
	}

	/**
	 * Adds an mr
	 * 
	 * @param mr_
	 *            The mr to add
	 */
	public void addMr(ManageabilityReference mr_) {
		if (null == mrs) {
			mrs = new ArrayList<ManageabilityReference>();
		}

		mrs.add(mr_);
	}

	/**
	 * Gets the properties
	 * 
	 * @return Returns a Map of properties by name
	 */
	public Map<String, Property> getProperties() {
		return properties;
	}

	/**
	 * Gets a property
	 * 
	 * @return Returns a Property
	 */
	public Property getProperty(String name_) {
		if (null != properties) {
			return properties.get(name_);
		}

		return null;
	}

	/**
	 * Sets the properties
	 * 
	 * @param properties
	 *            The properties to set
	 */
	public void setProperties(Map<String, Property> properties) {
		this.properties = properties;
	}

	/**
	 * Adds a property
	 * 
	 * @param property_
	 *            The property to add
	 */
	public void addProperty(Property property_) {
		if (null == properties) {
			properties = new LinkedHashMap<String, Property>();
		}

		// A property whose name is already present replaces the old one and keeps the old entry's
		// position in the LinkedHashMap order.
		properties.put(property_.getName(), property_);
	}

	/**
	 * Gets the related datas
	 * 
	 * @return Returns a Map
	 */
	public Map<String, RelatedData> getRelatedDatas() {
		return relatedDatas;
	}

	/**
	 * Sets the related datas
	 * 
	 * @param relatedDatas
	 *            The related datas to set
	 */
	public void setRelatedDatas(Map<String, RelatedData> relatedDatas) {
		this.relatedDatas = relatedDatas;
	}

	/**
	 * Adds related datas
	 * 
	 * @param relatedDatas_
	 *            The related datas to add
	 */
	public void addRelatedDatas(Map<String, RelatedData> relatedDatas_) {
		if (null == relatedDatas) {
			// Like addMrs, this adopts the caller's map itself when none exists; otherwise putAll
			// overwrites entries with matching types.
			relatedDatas = relatedDatas_;
		} else {
			relatedDatas.putAll(relatedDatas_);
		}
	}

	/**
	 * Adds a relatedData
	 * 
	 * @param relatedData_
	 *            The related data to add
	 */
	public void addRelatedData(RelatedData relatedData_) {
		if (null == relatedDatas) {
			relatedDatas = new LinkedHashMap<String, RelatedData>();
		}

		// A second RelatedData of the same type replaces the first.
		relatedDatas.put(relatedData_.getRelatedDataType(), relatedData_);
	}
}
