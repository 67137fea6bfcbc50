package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.utils.Copyable;
import com.ibm.eic.utils.Utilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This class implements the search criteria object for retrieving relationship
 * lists. It provides the "query" and related data needed to search for
 * relationship lists that matches the define "query string". This search
 * should only be done in the context of the source type and target type
 * provided.
 * 
 */
public class RelationshipListCriteria implements Copyable {

	/* string used for logging traces */
	public static String TAG = "RelationshipListCriteria";
	
	/* attribute names used for serialization purposes */
	public static String ATTR_TYPE 				= "relationshipType";
	public static String ATTR_DATE				= "lastRetrieveDate";
	public static String ATTR_SRC_TYPE			= "sourceType";
	public static String ATTR_TGT_TYPE			= "targetType";
	public static String ATTR_QRY_TYPE			= "queryType";
	public static String ATTR_QRY_STR			= "queryString";
	public static String ATTR_EXC_NON_DSP		= "excludeNonDisplayable";
	public static String ATTR_MAX_SIZE			= "maxSize";
	
	/* the relationship type requested */
	private String relationshipType;
	
	/* the anchor type for this relationship */
	private String sourceType;
	
	/* the target type for this relationship */
	private String targetType;
	
	/* the query type performed to collect the data */
	private String queryType;
	
	/* the query string to be used to collect the relationship details */
	private String queryString;

	/* the max size of the collection contained in the relationship list*/
	private Integer maxSize;
	
	/* flag indicating whether filtering of non-displayable attributes must be done */
	private Boolean excludeNonDisplayable;

	/* the date the relationship list was retrieved */
	private Date lastRetrieveDate;
	
	/* collection of relationship filters */
	private List<RelationshipFilter> rfs; 
	
	private static final long serialVersionUID = -2732851353420227605L;

	/**
	 * Constructor requiring the relationship type as an input.
	 * @param relationshipType_ - the requested relationship type
	 */
	public RelationshipListCriteria(String relationshipType_, String sourceType_, String targetType_){
		// Query type, query string, maxSize, excludeNonDisplayable, lastRetrieveDate and the
		// filter list all stay null until set.
		this.relationshipType = relationshipType_;
		this.sourceType = sourceType_;
		this.targetType = targetType_;
	}
	
	/**
	 * Constructor requiring the relationship type as an input.
	 * @param relationshipType_ - the requested relationship type
	 */
	public RelationshipListCriteria(String relationshipType_, String sourceType_, String targetType_, String queryType_, String queryString_){
		// Same as the three-argument form plus the query; maxSize, excludeNonDisplayable,
		// lastRetrieveDate and the filter list stay null.
		this.relationshipType = relationshipType_;
		this.sourceType = sourceType_;
		this.targetType = targetType_;
		this.queryType = queryType_;
		this.queryString = queryString_;
	}

	/**
	 * Override the toString() method to compute the string representation of the object
	 */
	@Override
	public String toString() {
		// The top level uses no indent, so its filters are prefixed by a single tab.
		return toString("");
	}
	
	/**
	 * Internal method for computing the string representation of the object
	 * 
	 * @param indent_ - the indentation to be used for formating the string to be returned
	 * @return the string representation of the object
	 */
	protected String toString(String indent_){
		// Unset fields print as "null" because StringBuffer.append writes that for a null
		// reference; the date prints through Date.toString.
		StringBuffer toString = new StringBuffer("Type: ").append(relationshipType);
		toString.append("  SourceType: ").append(sourceType);
		toString.append("  TargetType: ").append(targetType);
		toString.append("  QueryType: ").append(queryType);
		toString.append("  QueryString: ").append(queryString);
		toString.append(" LastRetrievedDate: ").append(lastRetrieveDate).append("  ExcludeNonDisplayable: ");
		toString.append(excludeNonDisplayable).append(" MaxSize: ");
		toString.append(maxSize);
		
		// Each filter goes on its own line after the caller's indent plus a tab and renders itself
		// one tab deeper, so nested output lines up under its parent.
		if( null != rfs ){
			Iterator<RelationshipFilter> eCursor = rfs.iterator();
			
			while( eCursor.hasNext()) {
				RelationshipFilter filter = eCursor.next();
				toString.append("\n").append(indent_).append("\tRelationshipFilter:  ").append(filter.toString(indent_+"\t"));
			}
		}
		
		return toString.toString();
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
		// Strings, Integer and Boolean cannot change after creation, so sharing them does not tie
		// the copies together; lastRetrieveDate is one Date object shared by both, so changing it
		// in place affects both.
		RelationshipListCriteria rc = (RelationshipListCriteria) super.clone();
		
		/* string values */
        rc.sourceType = this.sourceType;
        rc.targetType = this.targetType;
        rc.relationshipType = this.relationshipType;
        rc.queryType = this.queryType;
        rc.queryString = this.queryString;
        
        /* size limit */
        rc.maxSize = this.maxSize;

        /* date and flag values */
        rc.lastRetrieveDate = this.lastRetrieveDate;
        rc.excludeNonDisplayable = this.excludeNonDisplayable;

        /* now copy the collection contained with this object */
        if( null != this.rfs ) {
        	// Each filter is cloned, so the copy's filter list and its elements are separate from
        	// the original's.
        	rc.rfs = new ArrayList<RelationshipFilter>(this.rfs.size());
        	for( RelationshipFilter filter : this.rfs ) {
        		rc.rfs.add((RelationshipFilter) filter.clone());
        	}
        }
        
		return rc;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || !(obj instanceof RelationshipListCriteria))
			return false;
		
		RelationshipListCriteria rls = (RelationshipListCriteria) obj;
		
		// Every field here compares case-sensitively, unlike RelationshipList, which ignores case
		// for its types; null matches only null.
		if( (relationshipType == null && rls.relationshipType != null) ||
			(relationshipType != null && !relationshipType.equals(rls.relationshipType)))
				return false;
		
		if( (queryString == null && rls.queryString != null) ||
			(queryString != null && !queryString.equals(rls.queryString)))
				return false;
		
		if( (queryType == null && rls.queryType != null) ||
			(queryType != null && !queryType.equals(rls.queryType)))
				return false;
		
		if( (sourceType == null && rls.sourceType != null) ||
			(sourceType != null && !sourceType.equals(rls.sourceType)))
				return false;
		
		if( (targetType == null && rls.targetType != null) ||
			(targetType != null && !targetType.equals(rls.targetType)))
				return false;
		
		if( (excludeNonDisplayable == null && rls.excludeNonDisplayable != null) ||
			(excludeNonDisplayable != null && !excludeNonDisplayable.equals(rls.excludeNonDisplayable)))
				return false;
		
		// Dates are equal only when they hold the same millisecond value.
		if( (lastRetrieveDate == null && rls.lastRetrieveDate != null) || 
			(lastRetrieveDate != null && !lastRetrieveDate.equals(rls.lastRetrieveDate)))
				return false;
		
		if( (maxSize == null && rls.maxSize != null) || 
			(maxSize != null && !maxSize.equals(rls.maxSize)))
				return false;
		
		// Filter lists must hold equal filters in the same order.
		if( (rfs == null && rls.rfs != null) || 
			(rfs != null && !rfs.equals(rls.rfs)))
				return false;
		
		return true;
	}
	
	@Override
	public boolean equivalent(Object obj) throws ResourceCollectionException {
		// Matches equals for every scalar field; only the filter list is compared differently
		// below.
		if (obj == null || !(obj instanceof RelationshipListCriteria))
			return false;
		
		RelationshipListCriteria rls = (RelationshipListCriteria) obj;
		
		if( (relationshipType == null && rls.relationshipType != null) ||
			(relationshipType != null && !relationshipType.equals(rls.relationshipType)))
				return false;
		
		if( (queryString == null && rls.queryString != null) ||
			(queryString != null && !queryString.equals(rls.queryString)))
				return false;
		
		if( (queryType == null && rls.queryType != null) ||
			(queryType != null && !queryType.equals(rls.queryType)))
				return false;
		
		if( (sourceType == null && rls.sourceType != null) ||
			(sourceType != null && !sourceType.equals(rls.sourceType)))
				return false;
		
		if( (targetType == null && rls.targetType != null) ||
			(targetType != null && !targetType.equals(rls.targetType)))
				return false;
		
		if( (excludeNonDisplayable == null && rls.excludeNonDisplayable != null) ||
			(excludeNonDisplayable != null && !excludeNonDisplayable.equals(rls.excludeNonDisplayable)))
				return false;
		
		if( (lastRetrieveDate == null && rls.lastRetrieveDate != null) || 
			(lastRetrieveDate != null && !lastRetrieveDate.equals(rls.lastRetrieveDate)))
				return false;
		
		if( (maxSize == null && rls.maxSize != null) || 
			(maxSize != null && !maxSize.equals(rls.maxSize)))
				return false;
		
		// A null filter list matches only another null list, so an empty list and a null list are
		// not equivalent.
		if( (rfs == null && rls.rfs != null) || 
			(rls.rfs == null && rfs != null))
				return false;
		    
		if( null != rfs && null != rls.rfs ) {
			
			// After the size check, each filter here must be found in the other list by
			// Utilities.contains, so filters are not compared position by position.
			if( rfs.size() != rls.rfs.size() )
				return false;
			
			for( RelationshipFilter filter : rfs ) {
				if( !Utilities.contains(rls.rfs, filter))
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
	 * @return the queryType
	 */
	public String getQueryType() {
		return queryType;
	}

	/**
	 * @param queryType the queryType to set
	 */
	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}

	/**
	 * @return the queryString
	 */
	public String getQueryString() {
		return queryString;
	}

	/**
	 * @param queryString the queryString to set
	 */
	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}
	
	/**
	 * @return the maxSize
	 */
	public Integer getMaxSize() {
		return maxSize;
	}

	/**
	 * @param maxSize the maxSize to set
	 */
	public void setMaxSize(Integer maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * @return the excludeNonDisplayable
	 */
	public Boolean getExcludeNonDisplayable() {
		return excludeNonDisplayable;
	}

	/**
	 * @param excludeNonDisplayable the excludeNonDisplayable to set
	 */
	public void setExcludeNonDisplayable(Boolean excludeNonDisplayable) {
		this.excludeNonDisplayable = excludeNonDisplayable;
	}

	/**
	 * @return the lastRetrieveDate
	 */
	public Date getLastRetrieveDate() {
		return lastRetrieveDate;
	}

	/**
	 * @param lastRetrieveDate the lastRetrieveDate to set
	 */
	public void setLastRetrieveDate(Date lastRetrieveDate) {
		this.lastRetrieveDate = lastRetrieveDate;
	}

	/**
	 * @return the collection of relationship filters
	 */
	public List<RelationshipFilter> getRfs() {
		// Returns the live list, so a caller adding to it changes this criteria.
		return rfs;
	}

	/**
	 * @param rfs the collection of relationship filters to set
	 */
	public void setRfs(List<RelationshipFilter> rfs) {
		// Stores the caller's list itself, not a copy.
		this.rfs = rfs;
	}

	/**
	 * @param relationshipFilter the relationship filter to add
	 */
	public void addRelationshipFilter(RelationshipFilter relationshipFilter) {
		// Created lazily; filters are appended in call order and duplicates are kept.
		if( null == this.rfs ) {
			this.rfs = new ArrayList<RelationshipFilter>();
		}
		this.rfs.add(relationshipFilter);
	}
	
}
