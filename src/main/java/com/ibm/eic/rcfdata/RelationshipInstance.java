package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.utils.Copyable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class defines a relationship instance between a source and a target
 * resource.
 * 
 * 
 */
public class RelationshipInstance implements Copyable {

	/* string used for logging traces */
	public static String TAG = "RelationshipInstance";
	
	/* attribute names used for serialization purposes */
	public static String ATTR_ID = "relationshipId";
	public static String ATTR_TYPE = "relationshipType";
	public static String ATTR_EXIST = "existence";

	private static final long serialVersionUID = -5913264398936025246L;

	private String relationshipId;
	private String relationshipType;
	private Boolean existence;
	private ResourceReference sourceReference;
	private ResourceReference targetReference;
	private Map<String, Property> properties;
	
	/**
	 * Contructor initializing relationship ID and relationship type.
	 * 
	 * @param id
	 *            - The id of the relationship
	 * @param type
	 *            - The type of the relationship
	 */
	public RelationshipInstance(String id, String type) {
		// Existence stays null with this constructor, so isExistence reports false while
		// getExistence returns null, and equals treats this unset state as different from an
		// explicit false.
		this.relationshipId = id;
		this.relationshipType = type;
	}
	
	/**
	 * Contructor initializing relationship ID and relationship type.
	 * 
	 * @param id
	 *            - The id of the relationship
	 * @param type
	 *            - The type of the relationship
	 * @param existence_
	 *            - Flag indicating whether the relationship exists.
	 */
	public RelationshipInstance(String id, String type, boolean existence_) {
		this(id,type);
		// The boolean is autoboxed, so after this constructor existence is never null.
		this.existence = existence_;
	}


	@Override
	public Object deepCopy() throws ResourceCollectionException {
		// Delegates to clone and turns CloneNotSupportedException into a
		// ResourceCollectionException carrying CLONE_NOT_SUPPORTED.
		try {
			return this.clone();
		} catch (CloneNotSupportedException e) {
			throw new ResourceCollectionException(
					ResourceCollectionMessage.CLONE_NOT_SUPPORTED, e);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone already copies every field by reference; only the map and the two references
		// handled in the synchronized block below become separate objects.
		RelationshipInstance relationship = (RelationshipInstance) super.clone();
		
		/* boolean values */
		relationship.existence = this.existence;
		
		/* string values */
		relationship.relationshipId = this.relationshipId;
		relationship.relationshipType = this.relationshipType;
        
		/* now copy the collection contained with this object */
		/* make sure no one else does it while I am still cloning */
		synchronized (this) {
			// The lock is this instance's monitor, so it only excludes code that also synchronizes
			// on this instance; the setters here do not.
			if (null != this.properties) {
				// A new map with the same names in the same insertion order, holding a clone of
				// each Property.
				relationship.properties = new LinkedHashMap<String, Property>(this.properties.size());
				for( String propName : this.properties.keySet()) {
					relationship.properties.put(propName, (Property) this.properties.get(propName).clone());
				}
			}
			// Source and target references are cloned so the copy can change them independently; a
			// null reference stays null.
			if( null != this.sourceReference)
				relationship.sourceReference = this.sourceReference.clone();
			if( null != this.targetReference)
				relationship.targetReference = this.targetReference.clone();
		}

		return relationship;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || !(obj instanceof RelationshipInstance))
			return false;
		RelationshipInstance rscInst = (RelationshipInstance) obj;

		// Id and type compare ignoring case, so "Owns" and "owns" match; null matches only null.
		if (relationshipId == null && rscInst.relationshipId != null
				|| (relationshipId != null && !relationshipId
						.equalsIgnoreCase(rscInst.relationshipId)))
			return false;

		if (relationshipType == null && rscInst.relationshipType != null
				|| (relationshipType != null && !relationshipType
						.equalsIgnoreCase(rscInst.relationshipType)))
			return false;

		// An unset (null) existence is not equal to an explicit false.
		if (existence == null && rscInst.existence != null
				|| (existence != null && !existence.equals(rscInst.existence)))
			return false;

		// Map equality needs the same names mapped to equal Property values; insertion order is
		// not compared.
		if ((properties == null && rscInst.properties != null)
				|| (properties != null && !properties.equals(rscInst.properties)))
			return false;

		if ((sourceReference == null && rscInst.sourceReference != null)
				|| (null != sourceReference && !sourceReference.equals(rscInst.sourceReference)))
			return false;

		if ((targetReference == null && rscInst.targetReference != null)
				|| (null != targetReference && !targetReference.equals(rscInst.targetReference)))
			return false;


		return true;
	}

	@Override
	public boolean equivalent(Object obj) throws ResourceCollectionException {
		// Looser than equals: properties are matched by name and compared with Property.equivalent
		// instead of equals.
		if (obj == null || !(obj instanceof RelationshipInstance))
			return false;
		RelationshipInstance rscInst = (RelationshipInstance) obj;

		if (relationshipId == null && rscInst.relationshipId != null
				|| (relationshipId != null && !relationshipId
						.equalsIgnoreCase(rscInst.relationshipId)))
			return false;

		if (relationshipType == null && rscInst.relationshipType != null
				|| (relationshipType != null && !relationshipType
						.equalsIgnoreCase(rscInst.relationshipType)))
			return false;

		if (existence == null && rscInst.existence != null
				|| (existence != null && !existence.equals(rscInst.existence)))
			return false;

		if ((properties == null && rscInst.properties != null)
				|| (rscInst.properties == null && properties != null)) {
			return false;
		} else if (properties != null && rscInst.properties != null) {
			Set<String> propNames = properties.keySet();
			Set<String> otherPropNames = rscInst.properties.keySet();

			// With equal sizes, every name here must map to an equivalent Property in the other
			// map.
			if (propNames.size() != otherPropNames.size()) {
				return false;
			}

			for (String propName : propNames) {
				Property prop = properties.get(propName);
				Property otherProp = rscInst.properties.get(propName);

				// A name mapped to null on this side is not compared at all.
				if (prop != null)
					if (!prop.equivalent(otherProp))
						return false;
			}
		}

		// An unset reference matches only an unset one, as in equals.
		if (sourceReference == null ? rscInst.sourceReference != null : !sourceReference.equivalent(rscInst.sourceReference))
				return false;

		if (targetReference == null ? rscInst.targetReference != null : !targetReference.equivalent(rscInst.targetReference))
				return false;

		return true;
	}
	/**
	 * @return the relationshipId
	 */
	public String getRelationshipId() {
		return relationshipId;
	}

	/**
	 * @param relationshipId
	 *            the relationshipId to set
	 */
	public void setRelationshipId(String relationshipId) {
		this.relationshipId = relationshipId;
	}
	
	

	/**
	 * @return the relationshipType
	 */
	public String getRelationshipType() {
		return relationshipType;
	}

	/**
	 * @param relationshipType the relationshipType to set
	 */
	public void setRelationshipType(String relationshipType) {
		this.relationshipType = relationshipType;
	}

	/**
	 * @return the existence flag, false when not set
	 */
	public boolean isExistence() {
		if (existence == null)
			return false;
		else
			return existence.booleanValue();
	}

	/**
	 * @return the existence
	 */
	public Boolean getExistence() {
		return existence;
	}

	/**
	 * @param existence
	 *            the existence to set
	 */
	public void setExistence(boolean existence) {
		this.existence = existence;
	}

	/**
	 * @return the properties
	 */
	public Map<String, Property> getProperties() {
		return properties;
	}

	/**
	 * Returns null both when no property map exists yet and when the name is absent.
	 */
	public Property getProperty(String name_) {
		if( null != properties )
			return properties.get(name_);

		return null;
	}

	/**
	 * @param properties
	 *            the properties to set
	 */
	public void setProperties(Map<String, Property> properties) {
		// Keeps the caller's map itself, so later changes to it show through this instance; null
		// removes all properties.
		this.properties = properties;
	}
	
	public void addProperty(Property property_) {
		// Created lazily as a LinkedHashMap so properties keep the order they were added.
		if( null == properties) {
			this.properties = new LinkedHashMap<String, Property>(); 
		}
		// Keyed by the property's own name: adding a second property with the same name replaces
		// the first but keeps the first one's position.
		this.properties.put(property_.getName(), property_);
	}

	/**
	 * @return the sourceReference
	 */
	public ResourceReference getSourceReference() {
		return sourceReference;
	}

	/**
	 * @param sourceReference the sourceReference to set
	 */
	public void setSourceReference(ResourceReference sourceReference) {
		this.sourceReference = sourceReference;
	}

	/**
	 * @return the targetReference
	 */
	public ResourceReference getTargetReference() {
		return targetReference;
	}

	/**
	 * @param targetReference the targetReference to set
	 */
	public void setTargetReference(ResourceReference targetReference) {
		this.targetReference = targetReference;
	}

    

}
