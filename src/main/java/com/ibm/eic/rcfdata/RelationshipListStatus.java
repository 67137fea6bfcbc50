package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.utils.Copyable;

import java.util.Date;

/**
 * This class defines the status of a relationship list retrieval request.
 * 
 * 
 */
public class RelationshipListStatus implements Copyable {

	/* string used for logging traces */
	public static String TAG = "RelationshipListStatus";
	
	/* attribute names used for serialization purposes */
	public static String ATTR_TYPE 				= "relationshipType";
	public static String ATTR_SOURCE			= "source";
	public static String ATTR_TARGET			= "target";
	public static String ATTR_STATUS			= "status";
	public static String ATTR_COMPLETE			= "complete";
	public static String ATTR_DETAILS			= "statusDetails";
	public static String ATTR_DATE				= "lastCollectedDate";
	
	/* the relationship type handled by this status */
	private String relationshipType;
	
	/* the source of the relationship */
	private String source;
	
	/* the target of the relationship */
	private String target;
	
	/* the status of the retrieval request */
	private Integer status;
	
	/* the completion percentage */
	private Integer percentComplete;
	
	/* the status details */
	private String statusString;
	
	/* the date of the last collection */
	private Date lastCollectedDate;
	
	private static final long serialVersionUID = -5416762489834896613L;
	
	/**
	 * Constructor for the status object.  Relationship type,
	 * source and target must be passed in these arguments.
	 * 
	 * @param type_ - the relationship type
	 * @param source_ - the source referenced by the relationship
	 * @param target_ - the target referenced by the relationship
	 */
	public RelationshipListStatus(String type_, String source_, String target_){
		// With this constructor status, percentComplete, statusString and lastCollectedDate stay
		// null.
		this.relationshipType = type_;
		this.source = source_;
		this.target = target_;
	}
	
	/**
	 * Constructor for the status object.  Relationship type,
	 * source and target must be passed in these arguments.
	 * 
	 * @param type_ - the relationship type
	 * @param source_ - the source referenced by the relationship
	 * @param target_ - the target referenced by the relationship
	 * @param status_  - the status of the request to be defined
	 * @param percent_ - the completion 
	 * @param completeDate_ - the complete date for the request
	 */
	public RelationshipListStatus(String type_, String source_, String target_, int status_, int percent_, Date completeDate_){
		this.relationshipType = type_;
		this.source = source_;
		this.target = target_;
		// The int arguments are boxed, so status and percentComplete are never null after this
		// constructor; the percentage is stored as given, with no range check.
		this.status = status_;
		this.percentComplete = percent_;
		this.lastCollectedDate = completeDate_;
	}
	
	/**
	 * Constructor for the status object.  Relationship type,
	 * source and target must be passed in these arguments.
	 * 
	 * @param type_ - the relationship type
	 * @param source_ - the source referenced by the relationship
	 * @param target_ - the target referenced by the relationship
	 * @param status_  - the status of the request to be defined
	 * @param percent_ - the completion 
	 * @param details_ - the status details
	 * @param completeDate_ - the complete date for the request
	 */
	public RelationshipListStatus(String type_, String source_, String target_, int status_, int percent_, String details_, Date completeDate_){
		// Chains to the six-argument form first, then sets the details string, which otherwise
		// stays null.
		this(type_, source_, target_, status_, percent_, completeDate_);
		this.statusString = details_;
	}
	
	@Override
	public Object deepCopy() throws ResourceCollectionException {
		try {
			return this.clone();
		} catch (CloneNotSupportedException e) {
			throw new ResourceCollectionException(ResourceCollectionMessage.CLONE_NOT_SUPPORTED,e);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Every field is a string, a boxed number or a Date, so super.clone has already copied
		// them all; the copy shares the same Date object, so changing it in place affects both.
		RelationshipListStatus rsls = (RelationshipListStatus) super.clone();
		
		/* date and completion values */
		rsls.lastCollectedDate = this.lastCollectedDate;
		rsls.percentComplete = this.percentComplete;
		
		/* string and status values */
        rsls.relationshipType = this.relationshipType;
        rsls.source = this.source;
        rsls.target = this.target;
        rsls.status = this.status;
        rsls.statusString = this.statusString;
        
		return rsls;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		
		// Equality is defined by equivalent. Because equals cannot throw a checked exception, a
		// ResourceCollectionException is reported as not equal.
		try {
			return this.equivalent(obj);
		} catch (ResourceCollectionException e) {
			return false;
		}
	}
	
	/**
	 * The relationship type, as equals compares it.
	 */
	public int hashCode() {
		return (relationshipType == null) ? 0 : relationshipType.hashCode();
	}

	@Override
	public boolean equivalent(Object obj) throws ResourceCollectionException {
		if (obj == null || !(obj instanceof RelationshipListStatus))
			return false;
		
		RelationshipListStatus rls = (RelationshipListStatus) obj;
		
		// Every field compares exactly and case-sensitively; null matches only null, so an unset
		// status or percentage differs from any value.
		if( (relationshipType == null && rls.relationshipType != null) ||
			(relationshipType != null && !relationshipType.equals(rls.relationshipType)))
				return false;
		
		if( (source == null && rls.source != null) ||
			(source != null && !source.equals(rls.source)))
				return false;
		
		if( (target == null && rls.target != null) ||
			(target != null && !target.equals(rls.target)))
				return false;
		
		if( (status == null && rls.status != null) ||
			(status != null && !status.equals(rls.status)))
				return false;
		
		if( (percentComplete == null && rls.percentComplete != null) || 
			(percentComplete != null && !percentComplete.equals(rls.percentComplete)))
				return false;
		
		if( (statusString == null && rls.statusString != null) || 
			(statusString != null && !statusString.equals(rls.statusString)))
				return false;
		
		// Dates match only when they hold the same millisecond value.
		if( (lastCollectedDate == null && rls.lastCollectedDate != null) || 
			(lastCollectedDate != null && !lastCollectedDate.equals(rls.lastCollectedDate)))
				return false;
		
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
	 * @return the source
	 */
	public String getSource() {
		return source;
	}

	/**
	 * @param source the source to set
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * @return the target
	 */
	public String getTarget() {
		return target;
	}

	/**
	 * @param target the target to set
	 */
	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * @return the status
	 */
	public Integer getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(Integer status) {
		// Accepts null, which makes this status unequal to one that is otherwise the same but has
		// a status value set.
		this.status = status;
	}

	/**
	 * @return the percentComplete
	 */
	public Integer getPercentComplete() {
		return percentComplete;
	}

	/**
	 * @param percentComplete the percentComplete to set
	 */
	public void setPercentComplete(Integer percentComplete) {
		this.percentComplete = percentComplete;
	}

	/**
	 * @return the statusString
	 */
	public String getStatusString() {
		return statusString;
	}

	/**
	 * @param statusString the statusString to set
	 */
	public void setStatusString(String statusString) {
		this.statusString = statusString;
	}

	/**
	 * @return the lastCollectedDate
	 */
	public Date getLastCollectedDate() {
		return lastCollectedDate;
	}

	/**
	 * @param lastCollectedDate the lastCollectedDate to set
	 */
	public void setLastCollectedDate(Date lastCollectedDate) {
		this.lastCollectedDate = lastCollectedDate;
	}
}
