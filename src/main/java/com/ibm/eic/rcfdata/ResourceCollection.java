package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.utils.Copyable;
import com.ibm.eic.utils.Utilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * <br>
 *         Resource Collection represents the Resource Collection Object or the Resource Collection Result Object.<br>		
 * 		   A Resource Type represents a category of resources or devices.<br>
 * 		   A device instance represents an occurrence of a resource or device type.
 *         <br><br>
 */
public class ResourceCollection implements Copyable, Serializable {
	private static final long serialVersionUID = 1495162707842515923L;
	public static String TAG = ResourceCollection.class.getSimpleName();
	
	// Attribute keywords
	public static String ATTR_TIME = "timestamp";
	public static String ATTR_NAME = "targetName";
	public static String ATTR_ID = "targetId";
	
	private Date timestamp;				
	private String targetName;			
	private String targetId;		
	private ResourceCollectionCriteria rcCriteria;
	private ResourceCollectionContext rcContext;  
	private ResourceCollectionStatus rcStatus;
	
	/**
	 * Resource type - Resource list instance
	 */
	private Map<String, ResourceList> resourceLists;
	
	/**
	 * Relationship list  
	 */
	private List<RelationshipList> relationshipLists;
	
	/**
	 * Default public constructor
	 */
	public ResourceCollection(){
	  
	}
	
	/**
	 * setTimestamp is used, but rcStatus is still null here, so no status dates are filled in. A
	 * status set later through setRcStatus is not back-filled.
	 */
	public ResourceCollection(Date time_, String name_, String id_) {
		this.targetName = name_;
		this.targetId = id_;
		setTimestamp(time_);
	}
	
	/**
	 * Creates a deep copy of this object.
	 * @return Deep Copied instance 
	 */
	public Object deepCopy() throws ResourceCollectionException {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new ResourceCollectionException(ResourceCollectionMessage.CLONE_NOT_SUPPORTED, e);
		}
	}
	
	/**
	 * Clones the ResourceCollection object.
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone() copies every field by reference. Each mutable field below is then replaced
		// by its own copy, and fields left null stay null.
		ResourceCollection rcc = (ResourceCollection) super.clone();
		// The copy takes its own copy of the timestamp without touching any status.
		if(null != this.timestamp)
			rcc.timestamp = new Date(timestamp.getTime());	
		rcc.targetName = this.targetName;
		rcc.targetId = this.targetId;
		if(null != this.rcStatus ) 
			rcc.rcStatus = (ResourceCollectionStatus)this.rcStatus.clone(); 
		if(null != this.rcCriteria)
			rcc.rcCriteria = this.rcCriteria.clone();
		if(null != this.rcContext)
			rcc.rcContext = (ResourceCollectionContext)this.rcContext.clone(); 
		if(null != this.resourceLists) {
			// Keeps the source map's iteration order. The source may itself be a HashMap created
			// by addResourceInstance(String, ...).
			rcc.resourceLists = new LinkedHashMap<String, ResourceList>(resourceLists.size());
			// Each list is cloned, so a null value under a key throws NullPointerException.
			for(String key: resourceLists.keySet())
				rcc.resourceLists.put(key, (ResourceList)resourceLists.get(key).clone());
		}
		if(null != this.relationshipLists) {
			rcc.relationshipLists = new ArrayList<RelationshipList>(relationshipLists.size());
			for(RelationshipList relationship: relationshipLists)
				rcc.relationshipLists.add(relationship.clone());
		}	
		return rcc;
	}
	
	/**
	 * Compares this object with the passed one for equality.
	 * @return Returns true if this object equals passed one, false otherwise.
	 */
	public boolean equals(Object obj) {
		if (obj == this)
			return true;    // quick check
		if (obj == null || !(obj instanceof ResourceCollection))
		    return false;
		ResourceCollection rlc = (ResourceCollection)obj;
		if((targetId == null && rlc.targetId != null) ||
		    (targetId != null && !targetId.equals(rlc.targetId)))
		        return false;
		if ((targetName == null && rlc.targetName != null) ||
		    (targetName != null && !targetName.equals(rlc.targetName)))
		        return false;
		if ((timestamp == null && rlc.timestamp != null) ||
		    (timestamp != null && !timestamp.equals(rlc.timestamp)))
		        return false;
		if	((rcStatus == null && rlc.rcStatus != null) ||
				(rcStatus != null && !rcStatus.equals(rlc.rcStatus)))
				return false;
		if	((rcCriteria == null && rlc.rcCriteria != null) ||
				(rcCriteria != null && !rcCriteria.equals(rlc.rcCriteria)))
				return false;
		if	((rcContext == null && rlc.rcContext != null) ||
				(rcContext != null && !rcContext.equals(rlc.rcContext)))
				return false;
		if ((resourceLists == null && rlc.resourceLists != null) ||
		    (resourceLists != null && !resourceLists.equals(rlc.resourceLists)))
		        return false;
		if ((relationshipLists == null && rlc.relationshipLists != null) ||
		    (relationshipLists != null && !relationshipLists.equals(rlc.relationshipLists)))
		        return false;

		return true;     
	}
	
	/**
	 * The target id, as equals compares it.
	 */
	public int hashCode() {
		return (targetId == null) ? 0 : targetId.hashCode();
	}

	/**
	 * Compares this object with the passed one for equivalency.
	 * @return Returns true if this object is semantically equivalent to other one, false otherwise.
	 */
	public boolean equivalent(Object obj) throws ResourceCollectionException {
		if (obj == null || !(obj instanceof ResourceCollection))
		    return false;
		ResourceCollection rlc = (ResourceCollection)obj;
		if((targetId == null && rlc.targetId != null) ||
		    (targetId != null && !targetId.equals(rlc.targetId)))
		        return false;
		if ((targetName == null && rlc.targetName != null) ||
		    (targetName != null && !targetName.equals(rlc.targetName)))
		        return false;
		if ((timestamp == null && rlc.timestamp != null) ||
		    (timestamp != null && !timestamp.equals(rlc.timestamp)))
		        return false;
		if	((rcStatus == null && rlc.rcStatus != null) ||
				(rcStatus != null && !rcStatus.equivalent(rlc.rcStatus)))
				return false;
		if	((rcCriteria == null && rlc.rcCriteria != null) ||
				(rcCriteria != null && !rcCriteria.equivalent(rlc.rcCriteria)))
				return false;
		if	((rcContext == null && rlc.rcContext != null) ||
				(rcContext != null && !rcContext.equivalent(rlc.rcContext)))
				return false;
		if ((resourceLists == null && rlc.resourceLists != null) ||
		    (rlc.resourceLists == null && resourceLists != null))
			return false;
		else if (resourceLists != null && rlc.resourceLists != null ) {
				// Resource lists are matched by type key, so iteration order does not matter here.
				Set<String> this_rfc = resourceLists.keySet();
				Set<String> other_rfc = rlc.resourceLists.keySet();
				if(this_rfc.size() != other_rfc.size()) return false;
				for (String rd : this_rfc ) {
					ResourceList this_rd = resourceLists.get(rd);
					ResourceList other_rd = rlc.resourceLists.get(rd);
					// A type stored with a null list here is skipped. A type missing from the
					// other map passes null to ResourceList.equivalent.
					if (this_rd != null && !this_rd.equivalent(other_rd))
						return false;
				}
		}
		if ((relationshipLists == null && rlc.relationshipLists != null) ||
		    (rlc.relationshipLists == null && relationshipLists != null) )
		        return false;
		else if (relationshipLists != null && rlc.relationshipLists != null) {
			if(relationshipLists.size() != rlc.relationshipLists.size())
				return false;
			// Only entries of this list are looked up in the other one. The size check is the only
			// guard in the other direction, so counts of repeated entries are not compared.
			for(RelationshipList list: relationshipLists) {
				if(!Utilities.contains(rlc.relationshipLists, list))
					return false;
			}
		}
		return true;
	}
	
	/**
	 * @return the timestamp
	 */
	public Date getTimestamp() {
		return timestamp;
	}


	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(Date timestamp) {
		// Status dates are filled only when a status exists and its own last-collected date is
		// unset. That also overwrites the dates of every resource and relationship list status.
		// Once the date is set, later timestamps leave all of them unchanged.
		this.timestamp = timestamp;
		if(null != rcStatus && null == rcStatus.getLastCollectedDate()) {
		  rcStatus.setLastCollectedDate(timestamp);
		  
          for(ResourceListStatus rls: rcStatus.getRlss())
        	  rls.setLastCollectedDate(timestamp);
          
          for(RelationshipListStatus rsls: rcStatus.getRsls())
        	  rsls.setLastCollectedDate(timestamp);
		}
	}

	/**
	 * @return the targetName
	 */
	public String getTargetName() {
		return targetName;
	}


	/**
	 * @param targetName the targetName to set
	 */
	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}


	/**
	 * @return the targetId
	 */
	public String getTargetId() {
		return targetId;
	}


	/**
	 * @param targetId the targetId to set
	 */
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}


	/**
	 * @return the rcCriteria
	 */
	public ResourceCollectionCriteria getRcCriteria() {
		return rcCriteria;
	}


	/**
	 * @param rcCriteria the rcCriteria to set
	 */
	public void setRcCriteria(ResourceCollectionCriteria rcCriteria) {
		this.rcCriteria = rcCriteria;
	}


	/**
	 * @return the rcContext
	 */
	public ResourceCollectionContext getRcContext() {
		return rcContext;
	}


	/**
	 * @param rcContext the rcContext to set
	 */
	public void setRcContext(ResourceCollectionContext rcContext) {
		this.rcContext = rcContext;
	}


	/**
	 * @return the rcStatus
	 */
	public ResourceCollectionStatus getRcStatus() {
		return rcStatus;
	}


	/**
	 * @param rcStatus the rcStatus to set
	 */
	public void setRcStatus(ResourceCollectionStatus rcStatus) {
		this.rcStatus = rcStatus;
	}


	/**
	 * @return the resourceLists
	 */
	public Map<String, ResourceList> getResourceLists() {
		return resourceLists;
	}


	/**
	 * @param resourceLists the resourceLists to set
	 */
	public void setResourceLists(Map<String, ResourceList> resourceLists) {
		this.resourceLists = resourceLists;
	}

	/**
	 * @param resourceList_ the resourceList to add
	 */
	public void addResourceList(ResourceList resourceList_) {
		if(null == this.resourceLists)
			this.resourceLists = new LinkedHashMap<String, ResourceList>();
		// Keyed by resource type, so a list of the same type replaces the stored one. A null
		// argument throws NullPointerException.
		this.resourceLists.put(resourceList_.getResourceType(), resourceList_);
	}


	/**
	 * @return the relationshipLists
	 */
	public List<RelationshipList> getRelationshipLists() {
		return relationshipLists;
	}


	/**
	 * @param relationshipLists the relationshipLists to set
	 */
	public void setRelationshipLists(List<RelationshipList> relationshipLists) {
		this.relationshipLists = relationshipLists;
	}


	/**
	 * @param relationshipList the relationshipList to add
	 */
	public void addRelationshipList(RelationshipList relationshipList) {
		if(null == this.relationshipLists) 
			this.relationshipLists = new ArrayList<RelationshipList>();
		// Null and repeated lists are added as given.
		this.relationshipLists.add(relationshipList);
	}
	
	/**
	 * Adds the instance to the given resource list and stores that list under its resource type,
	 * replacing any list already stored for that type.
	 * @param resourceList_ the resource list to add the instance to
	 * @param resourceInstance_ the instance to add
	 */
	public void addResourceInstance( ResourceList resourceList_, ResourceInstance resourceInstance_) {
		if(null != resourceList_ && null != resourceInstance_) {
			if(null == this.resourceLists)
				this.resourceLists = new LinkedHashMap<String, ResourceList>();
			resourceList_.addInstance(resourceInstance_);
			this.resourceLists.put(resourceList_.getResourceType(), resourceList_);
		}
	}
	
	/**
     * @param resourceType_ and resourceInstance_
     */
    public void addResourceInstance( String resourceType_, ResourceInstance resourceInstance_ ) {
        if ( null != resourceType_ && null != resourceInstance_ ) {
            if ( null == resourceLists )
                resourceLists = new HashMap<String, ResourceList>( 1 );
            // Type keys are matched case-sensitively. An existing list is extended rather than
            // replaced.
            if ( resourceLists.containsKey( resourceType_ ) )
                resourceLists.get( resourceType_ ).addInstance( resourceInstance_ );
            else {
                ResourceList rl = new ResourceList( resourceType_ );
                rl.addInstance( resourceInstance_ );
                resourceLists.put( resourceType_, rl );
            }
        }
    }

    /**
     * @param resourceType_ and resourceInstances_
     */
    public void addResourceInstances( String resourceType_, ResourceInstance[] resourceInstances_ ) {
        if ( null != resourceType_ && null != resourceInstances_ ) {
            if ( null == resourceLists )
                resourceLists = new HashMap<String, ResourceList>( 1 );
            if ( resourceLists.containsKey( resourceType_ ) )
                resourceLists.get( resourceType_ ).addInstances( Arrays.asList( resourceInstances_ ));
            else {
                ResourceList rl = new ResourceList( resourceType_ );
                rl.addInstances( Arrays.asList( resourceInstances_ ));
                resourceLists.put( resourceType_, rl );
            }
        }
    }
	

	/**
	 * Adds the instance to the relationship list matching the relationship, source and target types
	 * (ignoring case), or to a new list if none matches.
	 * @param relationshipType_, sourceType_, targetType_ and relationshipInstance_
	 */
	public void addRelationshipInstance(String relationshipType_, String sourceType_, String targetType_, 
			RelationshipInstance relationshipInstance_) { 
		// Source and target types may be null, and a null type matches only a list whose type is
		// also null.
		if(null != relationshipType_ && null != relationshipInstance_ ) {
			if(null != this.relationshipLists) {
				for(RelationshipList list: relationshipLists) {
					// Types are compared ignoring case, and the first matching list takes the
					// instance. A new list keeps the caller's spelling.
					if(list.getRelationshipType().equalsIgnoreCase(relationshipType_) &&
						((list.getSourceType() == null && sourceType_ == null) || (list.getSourceType() != null && list.getSourceType().equalsIgnoreCase(sourceType_))) &&
						((list.getTargetType() == null && targetType_ == null) || (list.getTargetType() != null && list.getTargetType().equalsIgnoreCase(targetType_)))) {
						list.addRelationshipInst(relationshipInstance_);
						return;
					}
				}
			}
			else
				this.relationshipLists = new ArrayList<RelationshipList>();
			RelationshipList rl = new RelationshipList(relationshipType_, sourceType_, targetType_);
			rl.addRelationshipInst(relationshipInstance_);
			this.relationshipLists.add(rl);
		}
	}
	
	/*
	 * Get the associated relationship list 
	 */
	public RelationshipList getRelationshipList(String relationship, String source, String target){
		if (null == this.relationshipLists)
			return null;
		for (RelationshipList rlsList: this.relationshipLists){
			// Matching here is case-sensitive, unlike addRelationshipInstance, so a list found
			// there may not be found here.
			// A null type matches only a null argument.
			if (Objects.equals(rlsList.getRelationshipType(), relationship) && Objects.equals(rlsList.getSourceType(), source)
			&& Objects.equals(rlsList.getTargetType(), target))
				return rlsList;
		}
		return null;
	}
	
	public void removeResourceList(String rlName) {
		// An unknown name, or a collection with no resource lists, is ignored.
		if (null != this.resourceLists)
			this.resourceLists.remove(rlName);
	}
	
	
	/**
	 * This method is to help the user to assign the same property to all resources and relationships
	 * @param key
	 * @param value
	 * @param type
	 * @throws ResourceCollectionException
	 */
	public void setDuplicatedProperty( String key , Object value , int type) throws ResourceCollectionException{
	   // The same Property object is handed to every resource and relationship instance.
	   Property newProp = new Property ( key, value, type );
	   
       // get all resources
       Map<String,ResourceList> resources = this.getResourceLists();
       if ( null != resources ) {
     	  for ( ResourceList rl : resources.values() ){
     		//For every resource list instance - set property
     		List<ResourceInstance> ris = rl.getInstances();
     		for ( ResourceInstance ri : ris )
     			ri.addProperty(newProp);
     	  }
       }

       // get all relationships
       List<RelationshipList> relationships = this.getRelationshipLists();
       if ( null != relationships ) {
     	  for ( RelationshipList rll : relationships){
     		 //For every relationship list instance - set property
     		List<RelationshipInstance> rlis = rll.getRelationshipInsts();
     		for ( RelationshipInstance rli : rlis )
     			rli.addProperty(newProp);
     	  }
       }	
	}
}
