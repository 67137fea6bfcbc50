/*
 * Holds one relationship type with its source and target types, plus a list of
 * RelationshipInstance objects that stays null until an instance is added or a list is set. clone
 * gives a copy whose list and instances are separate, so changing the copy leaves the original
 * alone. equals compares the three types ignoring case and then the lists in order. equivalent
 * compares the same types, then list sizes, and then uses Utilities.contains to look for each
 * instance in the other list.
 */
package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.utils.Copyable;
import com.ibm.eic.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * This class defines a list of Relationship instances.
 * 
 * 
 */
public class RelationshipList implements Copyable {

	/* string used for logging traces */
	public static String TAG = "RelationshipList";
	
	/* attribute names used for serialization purposes */
	public static String ATTR_TYPE = "relationshipType";
	public static String ATTR_SRC_TYPE = "sourceType";
	public static String ATTR_TGT_TYPE = "targetType";

	private String relationshipType;
	private String sourceType;
	private String targetType;
	/**
	 * Null until addRelationshipInst or setRelationshipInsts runs. The setter stores the caller's
	 * list object, so later changes the caller makes to it show up here.
	 */
	private List<RelationshipInstance> relationshipInsts;

	private static final long serialVersionUID = 1587898370936340441L;

	public RelationshipList(String type, String source, String target) {
		this.relationshipType = type;
		this.sourceType = source;
		this.targetType = target;
	}

	@Override
	public Object deepCopy() throws ResourceCollectionException {
		try {
			return this.clone();
		} catch (CloneNotSupportedException e) {
			throw new ResourceCollectionException(
					ResourceCollectionMessage.CLONE_NOT_SUPPORTED, e);
		}
	}

	@Override
	public RelationshipList clone() throws CloneNotSupportedException {
		RelationshipList rl = (RelationshipList) super.clone();

		/* String values */
		rl.relationshipType = this.relationshipType;
		rl.sourceType = this.sourceType;
		rl.targetType = this.targetType;


		/* now copy the collection contained with this object */
		if (null != this.relationshipInsts) {
			// super.clone copies only the list reference, so without this step the clone and the
			// original would share one list. Each element is copied with
			// RelationshipInstance.clone, which also copies its properties and its source and
			// target references.
			rl.relationshipInsts = new ArrayList<RelationshipInstance>(this.relationshipInsts.size());
			for (RelationshipInstance instance : this.relationshipInsts) {
				rl.relationshipInsts.add((RelationshipInstance) instance.clone());
			}
		}

		return rl;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || !(obj instanceof RelationshipList))
			return false;
		RelationshipList relationshipList = (RelationshipList) obj;

		// Type strings are compared ignoring case, so "Owns" matches "owns". Two null values also
		// match.
		if ((sourceType == null && relationshipList.sourceType != null)
				|| (sourceType != null && !sourceType
						.equalsIgnoreCase(relationshipList.sourceType)))
			return false;

		if ((relationshipType == null && relationshipList.relationshipType != null)
				|| (relationshipType != null && !relationshipType
						.equalsIgnoreCase(relationshipList.relationshipType)))
			return false;

		if ((targetType == null && relationshipList.targetType != null)
				|| (targetType != null && !targetType
						.equalsIgnoreCase(relationshipList.targetType)))
			return false;

		// Uses List.equals, which compares elements pairwise in order with
		// RelationshipInstance.equals. A null list never equals an empty list.
		if (relationshipInsts == null && relationshipList.relationshipInsts != null
				|| (relationshipInsts != null && !relationshipInsts
						.equals(relationshipList.relationshipInsts)))
			return false;

		return true;
	}

	@Override
	public boolean equivalent(Object obj) throws ResourceCollectionException {
		if (obj == null || !(obj instanceof RelationshipList))
			return false;
		RelationshipList relationshipList = (RelationshipList) obj;

		if ((sourceType == null && relationshipList.sourceType != null)
				|| (sourceType != null && !sourceType
						.equalsIgnoreCase(relationshipList.sourceType)))
			return false;

		if ((relationshipType == null && relationshipList.relationshipType != null)
				|| (relationshipType != null && !relationshipType
						.equalsIgnoreCase(relationshipList.relationshipType)))
			return false;

		if ((targetType == null && relationshipList.targetType != null)
				|| (targetType != null && !targetType
						.equalsIgnoreCase(relationshipList.targetType)))
			return false;

		// Fails when exactly one side has a list. When both are null, the check falls through and
		// the lists count as matching.
		if ((relationshipInsts == null && relationshipList.relationshipInsts != null)
				|| (relationshipList.relationshipInsts == null && relationshipInsts != null)) {
			return false;
		} else if (relationshipInsts != null
				&& relationshipList.relationshipInsts != null) {

			// The size check runs first, so the lookups below only run when both lists have the
			// same number of entries.
			if (relationshipInsts.size() != relationshipList.relationshipInsts
					.size())
				return false;

			// Order is not compared here; each instance of this list only has to be found in the
			// other list.
			for (RelationshipInstance instance : relationshipInsts) {
				if (!Utilities.contains(relationshipList.relationshipInsts,
						instance))
					return false;
			}
		}

		return true;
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
	 * @return the sourceType
	 */
	public String getSourceType() {
		return sourceType;
	}

	/**
	 * @param sourceType the sourceType to set
	 */
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	/**
	 * @return the targetType
	 */
	public String getTargetType() {
		return targetType;
	}

	/**
	 * @param targetType the targetType to set
	 */
	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}

	/**
	 * @return the relationshipInsts
	 */
	public List<RelationshipInstance> getRelationshipInsts() {
		return relationshipInsts;
	}

	/**
	 * @param relationshipInsts the relationshipInsts to set
	 */
	public void setRelationshipInsts(List<RelationshipInstance> relationshipInsts) {
		this.relationshipInsts = relationshipInsts;
	}

	/**
	 * @param relationshipInst the relationshipInst to add
	 */
	public void addRelationshipInst(RelationshipInstance relationshipInst) {
		// The list is created on first add. Nulls and duplicate instances are appended as they
		// are, with no check.
		if( null == this.relationshipInsts ) {
			this.relationshipInsts = new ArrayList<RelationshipInstance>();
		}
		this.relationshipInsts.add(relationshipInst);
	}
	
	public RelationshipInstance getRelationshipInstance(String instanceID) {
		if (null != relationshipInsts) {
			for (RelationshipInstance instance : relationshipInsts) {
				// Compares the ID with exact, case-sensitive String.equals, unlike the
				// case-insensitive check in RelationshipInstance.equals. Each instance scanned
				// must have a non-null ID. The first match in list order is returned.
				if ( instance.getRelationshipId().equals(instanceID))
					return instance;
			}
		}
		// Also returned when the list was never created.
		return null;
	}

}
