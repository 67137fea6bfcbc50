package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.utils.Copyable;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Constitutes the base filtering entity for relationship operations.
 */
public class RelationshipFilter
    implements Copyable
{
    public static String TAG = "RelationshipFilter";
    public static String ATTR_TYPE = "relationshipType";
    public static String ATTR_RELID = "relationshipID";
    public static String ATTR_RELOID = "internalId";
    public static String ATTR_QUERY_TYPE = "queryType";
    public static String ATTR_QUERY_STRING = "queryString";
    public static String ATTR_EXISTS = "exists";
    public static String ATTR_LIGHTWEIGHT = "lightweight";
    public static String ATTR_ENFORCE_DIRECTIONALITY = "enforceDirectionality";  
    /**
     * The scoping role may be null, SOURCE_SCOPING_ROLE or TARGET_SCOPING_ROLE, but the setter
     * does not check this.
     */
    public static final String ATTR_SCOPING_ROLE = "scopingRole";

    public static final String SOURCE_SCOPING_ROLE = "source" ;
    public static final String TARGET_SCOPING_ROLE = "target" ;

    private String relationshipType;
    private String relationshipID;
    private String queryType;
    private String queryString;
    private String scopingRole;  // may be null, SOURCE_SCOPING_ROLE or TARGET_SCOPING_ROLE
    
    /**
     * Defaults are exists true, enforceDirectionality false and lightweight false. equivalent
     * compares all three, so changing any flag makes a filter differ from a default one.
     */
    private boolean enforceDirectionality = false;
    private boolean exists = true;   
    
    private boolean lightweight = false;

    private ResourceFilter sourceFilter;
    private ResourceFilter targetFilter;
    /**
     * Sets created here are LinkedHashSets, so toString lists entries in insertion order, while
     * Set.equals in equivalent ignores order.
     */
    private Set<String> relationshipTypes;
    private Set<String> relationshipIds;
    private Set<Long> internalIDs;

    private static final long serialVersionUID = 5751379216794823058L;
    
    /**
     * Constructs a <code>RelationshipFilter</code> with the given type.
     * @param type_ the type identifying the type of relationships to be filtered
     */
    public RelationshipFilter(String type_)
    {
        relationshipType = type_;
    }
    
    /**
     * Constructs a <code>RelationshipFilter</code> with the given type.
     * The query type and the query string constitute the specific criteria used for selecting or filtering.
     * @param type_ the type identifying the type of relationships to be filtered
     * @param qType the kind of query to be used in filtering
     * @param qString the query used for filtering
     */
    public RelationshipFilter( String type_, String qType, String qString )
    {
        relationshipType = type_;
        queryType = qType;
        queryString = qString;
    }

    /**
     * Returns a string representation of this filter.
     */
    public String toString()
    {
        return toString( "" );
    }
    
    protected String toString( String indent )
    {
        // Ids and types are joined with commas and no leading separator: {"a","b"} prints as
        // "a,b". The single relationshipType, the relationshipID and the query fields are not
        // printed.
        StringBuffer relIdStr = new StringBuffer();
        if ( relationshipIds != null )
        {
            for ( String relId : relationshipIds )
            {
            	relIdStr.append( relIdStr.length() > 0 ? "," : "" ).append( relId );
            }
        }
        StringBuffer relTypeStr = new StringBuffer();
        if ( relationshipTypes != null )
        {
            for ( String relType : relationshipTypes )
            {
            	relTypeStr.append( relTypeStr.length() > 0 ? "," : "" ).append( relType );
            }
        }
    	StringBuffer toString =
    		new StringBuffer("Id:").append(relIdStr)
    		.append(" Type: ").append(relTypeStr).append(" Exists: ").append(exists).append(" EnforceDirectionality: ").append(enforceDirectionality);
    	if ( sourceFilter != null )
    	{
    		// Nested filters go on new lines, one tab deeper per level, so the output shows the
    		// nesting.
    		toString.append("\n").append(indent).append("\tSource ResourceFilter:  ").append(sourceFilter.toString( indent + "\t" ));
    	}
    	if ( targetFilter != null )
    	{
    		toString.append("\n").append(indent).append("\tTarget ResourceFilter:  ").append(targetFilter.toString( indent + "\t"));
    	}
		return toString.toString();
    }
    
	/**
	 * Returns a copy of this object made by {@link #clone()}.
	 * @return a copy of this RelationshipFilter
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
	 * Returns a clone of this object; the source and target filters are cloned as well.
	 * @return  a new instance of the same value as this object.
	 * @exception CloneNotSupportedException  if clone not supported.
	 * @see #deepCopy() #deepCopy()
	 */
    public Object clone()
        throws CloneNotSupportedException
    {
        // super.clone copies every field as it is. The source and target filters are replaced by
        // clones and the sets by copies below.
        RelationshipFilter rf = (RelationshipFilter)super.clone();
        rf.relationshipType = relationshipType;
        rf.relationshipID = relationshipID;
        rf.enforceDirectionality = enforceDirectionality;
        rf.exists = exists;
        rf.queryString = queryString;
        rf.queryType = queryType;
        rf.scopingRole = scopingRole;
        // A null filter stays null in the copy.
        rf.sourceFilter = sourceFilter == null ? null : sourceFilter.clone();
        rf.targetFilter = targetFilter == null ? null : targetFilter.clone();
        rf.relationshipTypes = relationshipTypes == null ? null : new LinkedHashSet<String>(relationshipTypes);
        rf.relationshipIds = relationshipIds == null ? null : new LinkedHashSet<String>(relationshipIds);
        rf.internalIDs = internalIDs == null ? null : new LinkedHashSet<Long>(internalIDs);
        return rf;     
    }
    
    /**
	 * Compares the specified object with this one for equality.
	 * @param obj - the object to test against
	 * @return true if the objects are equal.
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
    	if (this == obj)
    		return true;
    	
    	// This equivalent declares no checked exception, so equals calls it directly without a try
    	// block.
    	return equivalent(obj);
    }    
    
    /**
     * The relationship type, as equals compares it.
     */
    public int hashCode() {
        return (relationshipType == null) ? 0 : relationshipType.hashCode();
    }

    /**
     * Every field takes part except the source and target filters, which are not compared.
     * Strings compare case-sensitively, and two nulls match.
     */
    public boolean equivalent(Object obj)
    {
    	if (obj == null || obj instanceof RelationshipFilter == false)
    	    return false;

    	RelationshipFilter rls = (RelationshipFilter)obj;
    	
        if ((relationshipID == null && rls.relationshipID != null) ||
                (relationshipID != null && !relationshipID.equals(rls.relationshipID)) )
            return false;    	  	

        if ((relationshipType == null && rls.relationshipType != null) ||
                (relationshipType != null && !relationshipType.equals(rls.relationshipType)) )
            return false;    	  
        
    	if ((queryType == null && rls.queryType != null) ||
    			(queryType != null && !queryType.equals(rls.queryType)) )
    		return false;  

    	if ((queryString == null && rls.queryString != null) ||
    			(queryString != null && !queryString.equals(rls.queryString)) )
    		return false;   	  
    	
    	if ((scopingRole == null && rls.scopingRole != null) ||
    			(scopingRole != null && !scopingRole.equals(rls.scopingRole)) )
    		return false;  
    	
    	if ( enforceDirectionality != rls.enforceDirectionality )
    		return false;
    	
    	if ( exists!= rls.exists )
    		return false;

        if (lightweight != rls.lightweight)
            return false;

        // Set.equals ignores order. A null set and an empty set are not equal.
        if ((relationshipTypes == null && rls.relationshipTypes != null) ||
                (relationshipTypes != null && !relationshipTypes.equals(rls.relationshipTypes)) )
            return false;    	  	

        if ((relationshipIds == null && rls.relationshipIds != null) ||
                (relationshipIds != null && !relationshipIds.equals(rls.relationshipIds)) )
            return false;    	  	

        if ((internalIDs == null && rls.internalIDs != null) ||
                (internalIDs != null && !internalIDs.equals(rls.internalIDs)) )
            return false;    	  	

    	return true;		

    }

    /**
     * Returns the type of relationship being exposed 
     * @return the type of relationship being exposed
     */
    public String getRelationshipType()
    {
        return relationshipType;
    }
    
    /**
     * Updates the type of relationship being exposed
     * @param relationshipType the type of relationship being exposed
     */
    public void setRelationshipType(String relationshipType)
    {
        this.relationshipType = relationshipType;
    }
    
    /**
     * Returns the instance identifier for this specific resource collection relationship within its type.
     * @return the instance identifier
     */
    public String getRelationshipID()
    {
        return relationshipID;
    }
    
    /**
     * Updates the identifier for this specific resource collection relationship's instance
     * @param relationshipID the identifier for this specific resource collection relationship's instance
     */
    public void setRelationshipID( String relationshipID )
    {
        this.relationshipID = relationshipID;
    }
    
    /**
     * Returns the query type used to identify the kind of query to use in defining this relationship filter
     * @return the query type
     */
    public String getQueryType()
    {
        return queryType;
    }
    
    /**
     * Updates the query type used to identify the kind of query to use in defining this relationship filter
     * @param queryType the kind of query to use
     */
    public void setQueryType(String queryType)
    {
        this.queryType = queryType;
    }

    /**
     * Returns the query string used to further qualify this relationship filter
     * @return the query string
     */
    public String getQueryString()
    {
        return queryString;
    }
    
    /**
     * Updates the query string used to further qualify this relationship filter
     * @param queryString the query string
     */
    public void setQueryString(String queryString)
    {
        this.queryString = queryString;
    }
    	
	/**
	 * Returns the scoping role being exposed.  May be null, 
	 * <code>SOURCE_SCOPING_ROLE</code> or <code>TARGET_SCOPING_ROLE</code>
	 * @return the scoping role being exposed
	 */
	public String getScopingRole()
    {
        return scopingRole;
    }

    /**
     * Updates the scoping role being exposed.  May be null, 
	 * <code>SOURCE_SCOPING_ROLE</code> or <code>TARGET_SCOPING_ROLE</code>
     * @param scopingRole the scoping role to be exposed
     */
    public void setScopingRole(String scopingRole)
    {
        this.scopingRole = scopingRole;
    }

    /**
     * Whether or not to enforce directionality when evaluating a relationship
     * @return true if directionality is to be enforced
     */
    public boolean isEnforceDirectionality()
    {
        return enforceDirectionality;
    }
    
    /**
     * Updates whether or not to enforce directionality when evaluating a relationship
     * @param enforceDirectionality true if directionality is to be enforced
     */
    public void setEnforceDirectionality(boolean enforceDirectionality)
    {
        this.enforceDirectionality = enforceDirectionality;
    }
    
    /**
     * Whether the relationship must exist or not in order to return resource collections.
     * @return true if the relationship must exist
     */
    public boolean isExists()
    {
        return exists;
    }
    
    /**
     * Updates whether the relationship must exist or not in order to return resource collections
     * @param exists true if the relationship must exist
     */
    public void setExists( boolean exists )
    {
        this.exists = exists;
    }
    
    /**
     * Retrieves the filter to apply to the source resource collection
     * @return the filter to apply to the source resource collection
     */
    public ResourceFilter getSourceFilter()
    {
        return sourceFilter;
    }
    
    /**
     * Updates the filter to apply to the source resource collection
     * @param sourceFilter the filter to apply to the source resource collection
     */
    public void setSourceFilter(ResourceFilter sourceFilter)
    {
        this.sourceFilter = sourceFilter;
    }
    
    /**
     * Retrieves the filter to apply to the target resource collection
     * @return the filter to apply to the target resource collection
     */
    public ResourceFilter getTargetFilter()
    {
        return targetFilter;
    }
    
    /**
     * Updates the filter to apply to the target resource collection
     * @param targetFilter the filter to apply to the target resource collection
     */
    public void setTargetFilter(ResourceFilter targetFilter)
    {
        this.targetFilter = targetFilter;
    }

    /**
     * Retrieves the set of relationship types
     * @return the set of relationship types
     */
    public Set<String> getRelationshipTypes()
    {
        // Returns the live set, which may be null.
        return relationshipTypes;
    }

    public void setRelationshipTypes(Set<String> relationshipTypes)
    {
        // Stores the given set itself, so later addRelationshipType calls modify the caller's set.
        this.relationshipTypes = relationshipTypes;
    }

    public void addRelationshipType(String relationshipType)
    {
        // Creates the set on first use. Adding a type already present changes nothing.
        if (null == relationshipTypes)
        {
            relationshipTypes = new LinkedHashSet<String>();
        }
        relationshipTypes.add(relationshipType);
    }

    public Set<String> getRelationshipIds()
    {
        return relationshipIds;
    }

    public void setRelationshipIds(Set<String> relationshipIds)
    {
        this.relationshipIds = relationshipIds;
    }

    /**
     * Adds to any existing set rather than replacing it, and duplicate ids are dropped. A null
     * array throws NullPointerException.
     */
    public void setRelationshipIds(String[] relationshipIds)
    {
    	if ( null == this.relationshipIds)
    	{
    		this.relationshipIds = new LinkedHashSet<String>();
    	}
    	for (String id : relationshipIds)
    	{
    		this.relationshipIds.add(id);
    	}
    }

    /**
     * Whether a lightweight relationship is requested.
     * 
     * @return true if a lightweight relationship is requested
     */
    public boolean isLightweight()
    {
        return lightweight;
    }

    /**
     * Updates whether a lightweight relationship is requested.
     * 
     * @param lightweight true to request a lightweight relationship
     */
    public void setLightweight(boolean lightweight)
    {
        this.lightweight = lightweight;
    }
    
    /**
     * Retrieves the set of internal IDs
     * @return the set of internal IDs
     */
    public Set<Long> getInternalIDs()
    {
        return internalIDs;
    }

    public void setInternalIDs(Set<Long> internalIDs)
    {
        // Stores the given set itself, with no copy.
        this.internalIDs = internalIDs;
    }
    
    public void setInternalIDs(Long[] internalIDs)
    {
    	// Unlike setRelationshipIds(String[]), this replaces any existing set. A null array throws
    	// NullPointerException after the old set has already been replaced by an empty one.
    	this.internalIDs = new LinkedHashSet<Long>();
        for (Long internalID : internalIDs)
        {
        	this.internalIDs.add(internalID);
        }
    }
}
