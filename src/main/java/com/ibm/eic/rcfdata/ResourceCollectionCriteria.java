package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.utils.Copyable;
import com.ibm.eic.utils.Utilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Description: ResourceCollectionCriteria defines the kind of data to be gathered.
 * Keep track of when the data was last retrieved.
 *
 */
public class ResourceCollectionCriteria implements Copyable
{
	public static String TAG = "ResourceCollectionCriteria";

	// Attribute names used for this class's objects
	public static String ATTR_NAME = "criteriaName";
	public static String ATTR_ID = "criteriaId";
	public static String ATTR_AGE = "refreshAge";
	public static String ATTR_DATE = "lastRetrievedDate";
	public static String ATTR_MAXDEPTH = "maximumDepth";
	public static String ATTR_BUILDDEPTH = "buildDepth";
	public static String ATTR_FOLDERTHRESHOLD = "folderThreshold";
	public static String ATTR_EXC_NON_DSP = "excludeNonDisplayable";
    
    // $criteriaName attribute
	//    Specifies name of resource collection criteria. 
	private String criteriaName;
	
	// $criteriaId attribute
	//    Specifies ID for the resource collection criteria.  
	//    Used as a unique ID for the resource collection criteria.
	private String criteriaId;
		
    // 	$refreshAge attribute
    private Long refreshAge;
    
    // $lastRetrievedDate attribute
    private Date lastRetrieveDate;
    
    // $maximumDepth
    //	Specifies the maximum depth of the collection to return. 
	private Integer maximumDepth;
	
	private Integer folderThreshold;
	
	private String schemaVersion = null;
	
	private Boolean excludeNonDisplayable = null;
    
    // ${ResourceListCriteria}
    //	Specifies the sub-content of the resource collection.  
    private List<ResourceListCriteria> resourceLCs;
    
    //  ${RelationshipListCriteria}
    private List<RelationshipListCriteria> relationshipLCs;
    
    // 	${ResourceCollectionContextCriteria}
    //	Specifies the context in which the applications that consume the collection will run. 
  	private ResourceCollectionContextCriteria resourceCCCs;
    
  	// Depth requested for the build and the depth currently reached.
    private Integer buildDepth = null;
    /**
     * Traversal starts at level 1. clone and both comparisons include this field, so it affects
     * equality.
     */
    private Integer currentDepth = 1;

    private static final long serialVersionUID = -6844258649536345456L;

    /**
     * Constructs ResourceCollectionCriteria
     */
    public ResourceCollectionCriteria()
    {
    }

    /**
     * Constructor that takes a criteria name and Id.
     * @param name String containing criteria name
     * @param id String containing criteria id
     */
    public ResourceCollectionCriteria(String name, String id)
    {
        this.criteriaName = name;
        this.criteriaId = id;
    }
    
    /**
     * Constructor
     * @param name String containing criteria name
     * @param id String containing criteria Id
     * @param retrieveDate containing criteria retrieve date
     */
    public ResourceCollectionCriteria(String name, String id, Date retrieveDate)
    {
        // This reuses the name/id constructor so both fields are always set before the date.
        this(name, id);
        this.lastRetrieveDate = retrieveDate;
    }
    
    /**
     * Constructor
     * @param name String containing criteria name
     * @param id String containing criteria Id
     * @param age containing Long containing criteria age
     * @param retrieveDate containing criteria retrieveDate
     */
    public ResourceCollectionCriteria(String name, String id, Long age, Date retrieveDate)
    {
        // The chain sets name, id and date first. refreshAge is set last, since no earlier
        // constructor touches it.
        this(name, id, retrieveDate);
        this.refreshAge = age;
    }

    /**
     * This method performs a deep copy of the ResourceCollectionCriteria object.
     */
    @Override
	public ResourceCollectionCriteria deepCopy() throws ResourceCollectionException
	{
    	// Any CloneNotSupportedException from clone() is rethrown wrapped as a
    	// ResourceCollectionException with CLONE_NOT_SUPPORTED, so callers of deepCopy handle only
    	// the Copyable exception type.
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
     * This method clones the ResourceCollectionCriteria.
     * @return ResourceCollectionCriteria containing the cloned resource collection criteria 
     * @throws CloneNotSupportedException 
     */
    @Override
    public ResourceCollectionCriteria clone() throws CloneNotSupportedException
    {
    	// super.clone() first copies every field by reference. So schemaVersion and
    	// excludeNonDisplayable, immutable String and Boolean, are carried over without any
    	// further step below.
    	ResourceCollectionCriteria rcc = (ResourceCollectionCriteria) super.clone();
    	
    	// Strings are immutable, so sharing the same references with the copy is enough.
    	rcc.criteriaId = criteriaId;
    	rcc.criteriaName = criteriaName;
    	
    	// Boxed numbers are immutable and equals compares them by value. The fresh boxes change
    	// only object identity, not the result of equals on the copy.
    	if (null != this.folderThreshold)
    		rcc.folderThreshold = new Integer(this.folderThreshold.intValue());
    	
    	// Date is mutable. A separate instance keeps a later setTime on one object from changing
    	// the other's last retrieve date.
    	if (null != this.lastRetrieveDate)
    		rcc.lastRetrieveDate = new Date(this.lastRetrieveDate.getTime());
    	
    	if (null != this.maximumDepth)
    		rcc.maximumDepth = new Integer(this.maximumDepth.intValue());
    	
    	if (null != this.buildDepth)
    		rcc.buildDepth = new Integer(this.buildDepth.intValue());
    	
    	if (null != this.currentDepth)
    		rcc.currentDepth = new Integer(this.currentDepth.intValue());

        if (null != this.refreshAge)
    		rcc.refreshAge = new Long(this.refreshAge.longValue());
    	
    	// The copy holds the result of the context criteria's own clone() in place of the shared
    	// reference taken by super.clone().
    	if (null != this.resourceCCCs)
    		rcc.resourceCCCs = this.resourceCCCs.clone();
    	
    	// A null list stays null in the copy and an empty list becomes a new empty list. This
    	// keeps equals and equivalent, which tell null from empty, true between the original and
    	// its copy. Every element must be non-null, or element.clone() throws
    	// NullPointerException.
    	if (null != this.resourceLCs)
    	{
    		// A new list sized to the source, so adding to or removing from the copy's list never
    		// changes the original's list.
    		rcc.resourceLCs = new ArrayList<ResourceListCriteria>(this.resourceLCs.size());
    		for (ResourceListCriteria element : this.resourceLCs)
    			rcc.resourceLCs.add((ResourceListCriteria) element.clone());
    	}
    	
    	if (null != this.relationshipLCs)
    	{
    		rcc.relationshipLCs = new ArrayList<RelationshipListCriteria>(this.relationshipLCs.size());
    		for (RelationshipListCriteria element : this.relationshipLCs)
    			rcc.relationshipLCs.add((RelationshipListCriteria) element.clone());
    	}
    	
    	return rcc;
    }

    /**
     * Performs an equality check on two ResourceCollectionCriteria objects
     * (schema version and excludeNonDisplayable are not compared).
     * @param obj containing the object to compare
     * @return boolean indicating that the objects are the same
     */
    @Override
    public boolean equals(Object obj)
    {
        // Every field pair must be both null or equal. The lists go through List.equals, so their
        // order matters. currentDepth is compared too, so two criteria that differ only in build
        // progress are not equal.
        if (this == obj) return true;
        if (obj == null || !(obj instanceof ResourceCollectionCriteria)) return false;
        ResourceCollectionCriteria rlc = (ResourceCollectionCriteria) obj;
        
        if ((criteriaId == null && rlc.criteriaId != null)
                || (criteriaId != null && !criteriaId.equals(rlc.criteriaId)))
            return false;

        if ((criteriaName == null && rlc.criteriaName != null)
                || (criteriaName != null && !criteriaName.equals(rlc.criteriaName)))
            return false;
        
        if ((folderThreshold == null && rlc.folderThreshold != null)
                || (folderThreshold != null && !folderThreshold.equals(rlc.folderThreshold)))
            return false;
        
        if ((lastRetrieveDate == null && rlc.lastRetrieveDate != null)
                || (lastRetrieveDate != null && !lastRetrieveDate.equals(rlc.lastRetrieveDate)))
            return false;

        if ((refreshAge == null && rlc.refreshAge != null)
                || (refreshAge != null && !refreshAge.equals(rlc.refreshAge)))
            return false;
        
        if ((maximumDepth == null && rlc.maximumDepth != null)
                || (maximumDepth != null && !maximumDepth.equals(rlc.maximumDepth)))
            return false;
        
        if ((buildDepth == null && rlc.buildDepth != null)
                || (buildDepth != null && !buildDepth.equals(rlc.buildDepth)))
            return false;

        if ((currentDepth == null && rlc.currentDepth != null)
                || (currentDepth != null && !currentDepth.equals(rlc.currentDepth)))
            return false;

        if ((resourceCCCs == null && rlc.resourceCCCs != null)
                || (resourceCCCs != null && !resourceCCCs.equals(rlc.resourceCCCs)))
            return false;
        
        if ((relationshipLCs == null && rlc.relationshipLCs != null)
                || (relationshipLCs != null && !relationshipLCs.equals(rlc.relationshipLCs)))
            return false;
        
        if ((resourceLCs == null && rlc.resourceLCs != null)
                || (resourceLCs != null && !resourceLCs.equals(rlc.resourceLCs)))
            return false;
        
        return true;
    }
    
    /**
     * Performs an equivalence check on two ResourceCollectionCriteria objects.
     * The list criteria are compared by size and containment, regardless of order.
     * @param obj containing the object to compare
     * @return boolean representing that the two object are equivalent
     * @throws ResourceCollectionException 
     */
    @Override
    public boolean equivalent(Object obj) throws ResourceCollectionException
    {
        // This runs the same field checks as equals, with no same-instance shortcut, except for
        // three fields. The context criteria use equivalent. The two lists ignore order.
        if (obj == null || !(obj instanceof ResourceCollectionCriteria)) return false;
        ResourceCollectionCriteria rlc = (ResourceCollectionCriteria) obj;
        
        if ((criteriaId == null && rlc.criteriaId != null)
                || (criteriaId != null && !criteriaId.equals(rlc.criteriaId)))
            return false;

        if ((criteriaName == null && rlc.criteriaName != null)
                || (criteriaName != null && !criteriaName.equals(rlc.criteriaName)))
            return false;
        
        if ((folderThreshold == null && rlc.folderThreshold != null)
                || (folderThreshold != null && !folderThreshold.equals(rlc.folderThreshold)))
            return false;
        
        if ((lastRetrieveDate == null && rlc.lastRetrieveDate != null)
                || (lastRetrieveDate != null && !lastRetrieveDate.equals(rlc.lastRetrieveDate)))
            return false;

        if ((refreshAge == null && rlc.refreshAge != null)
                || (refreshAge != null && !refreshAge.equals(rlc.refreshAge)))
            return false;
        
        if ((maximumDepth == null && rlc.maximumDepth != null)
                || (maximumDepth != null && !maximumDepth.equals(rlc.maximumDepth)))
            return false;
        
        if ((buildDepth == null && rlc.buildDepth != null)
                || (buildDepth != null && !buildDepth.equals(rlc.buildDepth)))
            return false;

        if ((currentDepth == null && rlc.currentDepth != null)
                || (currentDepth != null && !currentDepth.equals(rlc.currentDepth)))
            return false;

        if ((resourceCCCs == null && rlc.resourceCCCs != null)
                || (resourceCCCs != null && !resourceCCCs.equivalent(rlc.resourceCCCs)))
            return false;
        
        // A null list and an empty list are not equivalent. Both null passes.
        if ((relationshipLCs == null && rlc.relationshipLCs != null)
         || (rlc.relationshipLCs == null && relationshipLCs != null))
            return false;
        if ((relationshipLCs != null) && (rlc.relationshipLCs != null))
        {
        	// Containment is checked both ways, so [A, A] against [A, B] fails on B.
        	if (relationshipLCs.size() != rlc.relationshipLCs.size())
                return false;
        	
        	for (RelationshipListCriteria element: relationshipLCs)
        	{
     		   if (!Utilities.contains(rlc.relationshipLCs, element))
     			   return false;
        	}
        	for (RelationshipListCriteria element: rlc.relationshipLCs)
        	{
     		   if (!Utilities.contains(relationshipLCs, element))
     			   return false;
        	}
        }
       
        // Same null, size and two-way containment rules as for the relationship lists above.
        if ((resourceLCs == null && rlc.resourceLCs != null)
         || (rlc.resourceLCs == null && resourceLCs != null))
            return false;
        if ((resourceLCs != null) && (rlc.resourceLCs != null))
        {
        	if (resourceLCs.size() != rlc.resourceLCs.size())
                return false;
        	
        	for (ResourceListCriteria element: resourceLCs)
        	{
     		   if (!Utilities.contains(rlc.resourceLCs, element))
     			   return false;
        	}
        	for (ResourceListCriteria element: rlc.resourceLCs)
        	{
     		   if (!Utilities.contains(resourceLCs, element))
     			   return false;
        	}
        }

        return true;
    }
    
    /**
     * Gets the criteria name.
     * @return String containing the criteria name.
     */
    public String getCriteriaName()
    {
        return criteriaName;
    }
    
    /**
     * Sets the criteria name.
     * @param criteriaName String containing the criteria name.
     */
    public void setCriteriaName(String criteriaName)
    {
        this.criteriaName = criteriaName;
    }
    
    /**
     * Gets the criteria id.
     * @return String containing the criteria id.
     */
    public String getCriteriaId()
    {
        return criteriaId;
    }
    
    /**
     * Sets the criteria id.
     * @param criteriaId String containing the criteria id.
     */
    public void setCriteriaId(String criteriaId)
    {
        this.criteriaId = criteriaId;
    }
    
    /**
     * Gets the resource collection refreshAge attribute.
     * @return Long containing the refresh age.
     */
    public Long getRefreshAge()
    {
    	return this.refreshAge;
    }
    
    /**
     * Sets the resource collection refreshAge attribute.
     * @param refreshAge Long containing the refresh age.
     */
    public void setRefreshAge(Long refreshAge)
    {
    	this.refreshAge = refreshAge;
    }
    
    /**
     * Gets the last retrieve date attribute.
     * @return Date containing the last data retrieved
     */
    public Date getLastRetrieveDate()
    {
        return lastRetrieveDate;
    }
    
    /**
     * Sets the last retrieve date attribute.
     * @param lastRetrieveDate Date containing the last data retrieved
     */
    public void setLastRetrieveDate(Date lastRetrieveDate)
    {
        this.lastRetrieveDate = lastRetrieveDate;
    }

    /**
     * Gets the maximum depth of the folder traversal.
     * @return Integer containing the maximum depth.
     */
    public Integer getMaximumDepth()
	{
		return this.maximumDepth;
	}

    /**
     * Sets the maximum depth of the folder traversal.
     * @param maximumDepth Integer containing the new depth limit.
     */
    public void setMaximumDepth(Integer maximumDepth)
	{
		this.maximumDepth = maximumDepth;
	}

    /**
     * Gets the threshold for the number of files to retrieve in a folder.
     * @return Integer containing the folder threshold.
     */
    public Integer getFolderThreshold()
	{
		return this.folderThreshold;
	}

    /**
     * Sets the threshold for the number of files to retrieve in a folder.
     * @param folderThreshold Integer containing the folder threshold.
     */
	public void setFolderThreshold(Integer folderThreshold)
	{
		this.folderThreshold = folderThreshold;
	}

	/**
	 * Gets the relationship list criteria.
	 * This defines the relationship from a resource to other resources.
	 * @return List containing RelationshipListCriteria.
	 */
	public List<RelationshipListCriteria> getRelationshipLCs()
	{
		// This returns the internal list itself, so changes made through it change this criteria
		// and what equals sees.
		return this.relationshipLCs;
	}

	/**
	 * Sets the relationship list criteria.
	 * This defines the relationship from a resource to other resources.
	 * @param relationshipLCs List containing RelationshipListCriteria
	 */
	public void setRelationshipLCs(List<RelationshipListCriteria> relationshipLCs)
	{
		// The caller's list is stored as is, without a copy. Later additions through
		// addRelationshipLC go into that same list.
		this.relationshipLCs = relationshipLCs;
	}
	
	/** Add a RelationshipListCriteria to the collection.
	 * @param relationshipLC RelationshipListCriteria to add
	 */
	public void addRelationshipLC(RelationshipListCriteria relationshipLC)
	{
		// The list is created only on first add. Before that the getter returns null, not an empty
		// list.
		if (null == this.relationshipLCs)
			this.relationshipLCs = new ArrayList<RelationshipListCriteria>();
		
		this.relationshipLCs.add(relationshipLC);
	}

    /**
     * Gets the resource collection context criteria.
     * @return ResourceCollectionContextCriteria
     */
	public ResourceCollectionContextCriteria getResourceCCCs()
	{
		return resourceCCCs;
	}

    /**
     * Sets the resource collection context criteria.
     * @param resourceCCCs
     */
	public void setResourceCCCs(ResourceCollectionContextCriteria resourceCCCs)
	{
		this.resourceCCCs = resourceCCCs;
	}
	
	/**
	 * Get the schema version.
	 * @return schema version
	 */
	public String getSchemaVersion()
	{
		return this.schemaVersion;
	}
	
	/**
	 * Set the schema version.
	 * @param schemaVersion
	 */
	public void setSchemaVersion(String schemaVersion)
	{
		this.schemaVersion = schemaVersion;
	}
	
	/**
	 * Dump the object to a string.
	 */
	@Override
	public String toString()
	{
		return this.toString("");
	}
	
	/**
	 * Each nested criteria goes on its own line, one tab deeper than indent, and its own toString
	 * gets the deeper indent too. Null scalar fields print as "null" because StringBuffer.append
	 * writes that for a null reference.
	 */
	protected String toString(String indent)
	{
		StringBuffer toString = new StringBuffer("Name: ").append(criteriaName);
		toString.append("  Id: ").append(criteriaId);
		toString.append(" RefreshAge: ").append(refreshAge);
		toString.append(" LastRetrievedDate: ").append(lastRetrieveDate);
		toString.append(" MaxDepth: ").append(maximumDepth);
		toString.append(" BuildDepth: ").append(buildDepth);
		toString.append(" CurrentDepth: ").append(currentDepth);
		toString.append(" FolderThreshold: ").append(folderThreshold);

		if (null != this.resourceLCs)
		{
			for (ResourceListCriteria resourceLC : this.resourceLCs)
			{
				// resourceLC must be non-null, or this throws NullPointerException.
				toString.append("\n").append(indent).append("\tResourceListCriteria:  ").append(resourceLC.toString(indent + "\t"));
			}
		}
		
		if (null != this.relationshipLCs)
		{
			for (RelationshipListCriteria relationshipLC : this.relationshipLCs)
			{
				toString.append("\n").append(indent).append("\tRelationshipListCriteria:  ").append(relationshipLC.toString(indent + "\t"));
			}
		}
		
		if (null != this.resourceCCCs)
		{
			toString.append("\n").append(indent).append("\tResourceCollectionContextCriteria:\n").append(this.resourceCCCs.toString(indent + "\t"));
		}
		
		return toString.toString();
	}

	/**
	 * Gets the depth parameter specified before the build phase starts.
	 * @return Integer indicating the number of levels to traverse.
	 */
	public Integer getBuildDepth()
	{
		// This starts as null, meaning no build depth was requested. currentDepth starts at 1.
		return buildDepth;
	}

    /**
     * Sets the depth parameter before the build phase.
     * @param buildDepth Integer indicating the number of levels to traverse
     */
	public void setBuildDepth(Integer buildDepth)
	{
		this.buildDepth = buildDepth;
	}

    /**
     * Gets the current depth level.
     * This is used to indicate the level traversed in the build.
     * @return Integer indicating the current level traversed.
     */
	public Integer getCurrentDepth()
	{
		return currentDepth;
	}

    /**
     * Sets the current depth level.
     * @param currentDepth Integer indicating the current level traversed.
     */
	public void setCurrentDepth(Integer currentDepth)
	{
		this.currentDepth = currentDepth;
	}
	
	/**
	 * Get folder/file type criteria.
	 * @return List of type ResourceListCriteria.
	 */
	public List<ResourceListCriteria> getResourceLCs()
	{
		// This returns the internal list. Changes made through it are seen by equals, clone and
		// toString.
		return this.resourceLCs;
	}
	
	/**
	 * Set folder/file type criteria.
	 * @param resourceCriteria List of ResourceListCriteria
	 */
	public void setResourceLCs(List<ResourceListCriteria> resourceCriteria)
	{
		// The caller's list is stored without a copy. addResourceLC then appends to that same
		// list.
		this.resourceLCs = resourceCriteria;
	}
	
	/** Add a ResourceListCriteria to the collection.
	 * @param resourceLC ResourceListCriteria to add
	 */
	public void addResourceLC(ResourceListCriteria resourceLC)
	{
		// The list is created only on first add. Before that the getter returns null.
		if (null == this.resourceLCs)
			this.resourceLCs = new ArrayList<ResourceListCriteria>();
		
		this.resourceLCs.add(resourceLC);
	}

	/**
	 * @return the excludeNonDisplayable
	 */
	public Boolean getExcludeNonDisplayable()
	{
		return this.excludeNonDisplayable;
	}

	/**
	 * @param excludeNonDisplayable the excludeNonDisplayable to set
	 */
	public void setExcludeNonDisplayable(Boolean excludeNonDisplayable)
	{
		this.excludeNonDisplayable = excludeNonDisplayable;
	}
}
