/*
 * Builds a ResourceCollection from an EICDataProvider in fixed phases: it normalizes the criteria,
 * expands each relationship criterion into concrete relationship definitions through
 * USMiMetadataService, collects the computer-system and operating-system context, then each
 * requested resource type, then each relationship definition, and finally rewrites the
 * relationship criteria into filters. Resource and relationship instances are enumerated from the
 * provider, deduplicated and converted to rcfdata objects. Each GUID is taken from a Guid value or
 * derived from a hash of the instance path. Relationships are collected after resources because an
 * instance is kept only when both of its endpoints are found among the collected resources.
 * Progress goes into a ResourceCollectionStatus, and a private tracker folds the outcomes of every
 * definition that one relationship criterion expands to into that criterion's status.
 */
package com.ibm.eic.service;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.metadata.RelationshipDefinition;
import com.ibm.eic.metadata.USMiMetadataService;
import com.ibm.eic.model.EICDataProvider;
import com.ibm.eic.model.EICInstance;
import com.ibm.eic.model.EICInstanceEnumerator;
import com.ibm.eic.model.EICInstancePath;
import com.ibm.eic.model.EICKeyBinding;
import com.ibm.eic.model.EICProperty;
import com.ibm.eic.model.EICQualifier;
import com.ibm.eic.rcfdata.Property;
import com.ibm.eic.rcfdata.RelationshipFilter;
import com.ibm.eic.rcfdata.RelationshipInstance;
import com.ibm.eic.rcfdata.RelationshipListCriteria;
import com.ibm.eic.rcfdata.RelationshipListStatus;
import com.ibm.eic.rcfdata.ResourceCollection;
import com.ibm.eic.rcfdata.ResourceCollectionContext;
import com.ibm.eic.rcfdata.ResourceCollectionContextCriteria;
import com.ibm.eic.rcfdata.ResourceCollectionCriteria;
import com.ibm.eic.rcfdata.ResourceCollectionStatus;
import com.ibm.eic.rcfdata.ResourceFilter;
import com.ibm.eic.rcfdata.ResourceInstance;
import com.ibm.eic.rcfdata.ResourceList;
import com.ibm.eic.rcfdata.ResourceListCriteria;
import com.ibm.eic.rcfdata.ResourceListStatus;
import com.ibm.eic.rcfdata.ResourceReference;
import com.ibm.eic.utils.Log;
import com.ibm.eic.utils.LogFactory;
import com.ibm.eic.utils.PropertyUtilities;
import com.ibm.eic.utils.Utilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Retrieves resource data from an {@link EICDataProvider} instance.
 */
public class ResourceCollectionManager 
{
	private static USMiMetadataService metaDataSvc = null;
	public static final String TARGET_TYPE_KEY = "TargetType";
	public static final String RELATED_GUID_KEY = "RelatedGUID";
	public static final String LOCAL_TARGET_GUID_KEY = "LocalTargetGuid";
	public static final String DEFER_DELETE_CACHE_LINES = "DeferDeleteCache";
	public static final String UNIQUE_COLLECTION_KEY = "CollectionKey";
	public static final String SYS_PROPID_DEFER_DELETE_CACHE_LINES = "com.ibm.director.discovery.delte.cachelines.defer";
	
	private static Log log = LogFactory.getLog(ResourceCollectionManager.class);

	/**
	 * Retrieves a Resource Collection from an EICDataProvider, using the
	 * criteria passed in for collection.
	 * 
	 * @param criteria
	 *            The criteria describing what to collect
	 * @param provider
	 *            The EICDataProvider implementation for retrieving resources
	 * @return A ResourceCollection object representing the data retrieved
	 * @throws ResourceCollectionException
	 */
	public static ResourceCollection retrieveResourceCollection(ResourceCollectionCriteria criteria, 
																														  EICDataProvider provider) throws ResourceCollectionException
	{		
		// The last-retrieve date is read before criteria is replaced by the manager's result and
		// is set back on the replacement afterwards, so the caller's value survives normalization.
		Date lastRetrievedDate = criteria.getLastRetrieveDate();
		ResourceCollectionCriteriaManager criteriaMgr = new ResourceCollectionCriteriaManager();
		criteria = criteriaMgr.getResourceCollectionCriteria( criteria, false );    
		criteria.setLastRetrieveDate(lastRetrievedDate);
		
		ResourceCollection collection = new ResourceCollection();
		ResourceCollectionContext context = new ResourceCollectionContext();
		ResourceCollectionStatus status = new ResourceCollectionStatus();		

		//The "System" ResourceListCriteria needs to be added explicitly to the
		//RCC if the managed system does not support the "ComputerSystem" resource type
		boolean addSystemToResCriteria = true; 
		for (ResourceListCriteria resourceType : criteria.getResourceLCs()) 			
		{
			if(USMiMetadataService.isResourceType("ComputerSystem", resourceType.getResourceType()))
			{
				addSystemToResCriteria = false;
				break;
			}
		}
		// When System is added here, the pairwise expansion further down skips the
		// System-to-System pair.
		if(addSystemToResCriteria)
		{
			criteria.addResourceLC(new ResourceListCriteria("System"));
			if (log.isInfoEnabled()) log.info("Manually added the \"System\" ResourceListCriteria");
		}
				
		if (log.isInfoEnabled())
			log.info("Collection criteria: \n" + criteria);
		
		// numberOfTypesToCollect starts as the number of resource types, including an added
		// System, and later grows by the number of distinct relationship definitions; it is the
		// denominator of the overall percent complete.
		List<ResourceListCriteria> rscCritLists = criteria.getResourceLCs();
		List<RelationshipListCriteria> relCritLists = criteria.getRelationshipLCs();
		int numberOfTypesToCollect = rscCritLists.size();
		int currTypeStatus = 0;
		// Status lists are built in the same order as their criteria lists, so index i of a status
		// list belongs to criterion i; the expansion and collection loops below rely on this
		// alignment.
		List<ResourceListStatus> resourceStatusInstance = new ArrayList<ResourceListStatus>(rscCritLists.size());
    List<RelationshipListStatus> relationshipStatusInstance = new ArrayList<RelationshipListStatus>(relCritLists.size());
    for(ResourceListCriteria resourceLC : rscCritLists)
    {
    	resourceStatusInstance.add(new ResourceListStatus(resourceLC.getResourceType()));
    }
    for(RelationshipListCriteria relationshipCriteria : relCritLists)
    {
    	 relationshipStatusInstance.add(new RelationshipListStatus( relationshipCriteria.getRelationshipType(),
	    			relationshipCriteria.getSourceType(), relationshipCriteria.getTargetType()));
    	currTypeStatus++;
    }
    
    // LinkedHashMap keeps definitions in first-seen order, which fixes both the order of the
    // rewritten relationship criteria and the order in which relationships are collected. Each
    // definition maps to every criterion's tracker that expanded to it, so one retrieval can
    // report to several criteria.
    Map<RelationshipDefinition, List<RelationshipListStatusTracker>> statusTrackersMap = new LinkedHashMap<RelationshipDefinition, List<RelationshipListStatusTracker>>();
    int i = 0;
    for(RelationshipListCriteria relationshipCriteria : relCritLists)
    {
    	  boolean isTracking = false;
    	  RelationshipListStatusTracker statusTracker = new RelationshipListStatusTracker(relationshipStatusInstance.get(i));
    	  
    	  // Empty strings are folded to null so the branch tests below only need null checks; a
    	  // missing end means any requested type.
    	  String relationshipType = (relationshipCriteria.getRelationshipType() != null && relationshipCriteria.getRelationshipType().length() != 0) ? relationshipCriteria.getRelationshipType() : null;
		  String sourceType = (relationshipCriteria.getSourceType() != null && relationshipCriteria.getSourceType().length() != 0) ? relationshipCriteria.getSourceType() : null;
		  String targetType = (relationshipCriteria.getTargetType() != null && relationshipCriteria.getTargetType().length() != 0) ? relationshipCriteria.getTargetType() : null;
    	  
    	  
    	  
    	  // The expansion depends on which ends are given. The default all profile tracks one
    	  // definition built directly from the fields, which may be null. Both ends given asks the
    	  // metadata service once. Otherwise each missing end is filled with every resource type
    	  // in the criteria. Example: source null, target Disk, with criteria types System and
    	  // Disk, looks up (System, Disk) and (Disk, Disk) and tracks any definitions either
    	  // returns.
    	  if (isDefaultAllProfile(criteria))
	      {
	        List<RelationshipDefinition> rd = new ArrayList<RelationshipDefinition>(1);
	        rd.add(new RelationshipDefinition(sourceType, targetType, relationshipType));
	        updateStatusTrackerMap(rd, statusTrackersMap, statusTracker);
	        isTracking = true;      
	     }
    	 else if( sourceType !=null && targetType!=null )
    	 {
		      //SourceType and targetType are both non-null. Relationship type may be null or be specified
		      List<RelationshipDefinition> temprels = USMiMetadataService.getRelationshipDefinitions(relationshipType, sourceType, targetType);
		      if(null!=temprels && temprels.size()>0)
		      {
		    	    updateStatusTrackerMap(temprels, statusTrackersMap, statusTracker);
		    	    isTracking = true;		        
		      }
    	 }
    	 else
    	 {
    		 String[] validResType = getResourceTypesInCriteria(criteria);
    	     if(sourceType == null && targetType == null)
    	     {
    	    	 for(int j=0; j<validResType.length; j++)
    	    	 {
    	    		 for(int k=0; k<validResType.length; k++)
    	    		 {	    			
    	    			 // The only pair skipped is System to System, and only when System was
    	    			 // added automatically above; when the caller requested System, that pair
    	    			 // is looked up like any other.
    	    			 if(!addSystemToResCriteria || !validResType[j].equals(validResType[k]) || !validResType[j].equals("System"))
    	    			 {
    	    				  List<RelationshipDefinition> temprels = USMiMetadataService.getRelationshipDefinitions(relationshipType, validResType[j], validResType[k]);
    	    			      if(null!=temprels && temprels.size()>0)
    	    			      {
    	    			    	  updateStatusTrackerMap(temprels, statusTrackersMap, statusTracker);
    	    			    	  isTracking = true;	    			          
    	    			      }
    	    			 }
       			
    	    		 }    			
    	    	 }
    	     }
    	     else if(sourceType == null)
    	     {
    	    	for(int j=0; j<validResType.length; j++)
  	    	    {
    	           List<RelationshipDefinition> temprels = USMiMetadataService.getRelationshipDefinitions(relationshipType, validResType[j], targetType);
    	    	   if(null!=temprels && temprels.size()>0)
  	    	       {
    	    		   updateStatusTrackerMap(temprels, statusTrackersMap, statusTracker);
    	    		   isTracking = true;    	    		   
  	    	       }
  	    		}    		
    	     }
    	     else
    	     {
    		    for(int j=0; j<validResType.length; j++)
   	    	    {
   	    	       List<RelationshipDefinition> temprels = USMiMetadataService.getRelationshipDefinitions(relationshipType, sourceType, validResType[j]);
   		    	   if(null!=temprels && temprels.size()>0)
   	    	       {
   		    		   updateStatusTrackerMap(temprels, statusTrackersMap, statusTracker);
   		    		   isTracking = true;   		    	            
   	    	       }
   	    		}    		 
    	     } 
    	 }
    	  
    	  // A criterion that matched no definition is finished at once with status 4 and 100
    	  // percent, so it never waits on a tracker that no definition will report to.
    	  if(!isTracking)
    	  {
    		  relationshipStatusInstance.get(i).setStatus(4);
    		  relationshipStatusInstance.get(i).setPercentComplete(100);
    	  }
    	  i++;    	 
    }
    
    // Each distinct definition is one unit of progress, however many criteria share it. Example: 3
    // resource types and 2 distinct definitions give a denominator of 5.
    numberOfTypesToCollect+= statusTrackersMap.keySet().size();
    
    // The caller's relationship criteria are replaced by one criterion per distinct definition, in
    // map order; addRelationshipList and postProcessing read this rewritten list.
    List<RelationshipListCriteria> relationshipList = new ArrayList<RelationshipListCriteria>(statusTrackersMap.keySet().size());
    
    for(RelationshipDefinition reldef : statusTrackersMap.keySet())
    {
    	RelationshipListCriteria rlc = new RelationshipListCriteria(reldef.getRelationshipType(),
							reldef.getSourceType().getResourceType(), reldef.getTargetType().getResourceType());
	    relationshipList.add(rlc);
    }
    
    List<RelationshipListCriteria> relCriteriaArray = new ArrayList<RelationshipListCriteria>(relationshipList.size());
	for(RelationshipListCriteria rlc : relationshipList)
	{
		relCriteriaArray.add(rlc);
	}
	criteria.setRelationshipLCs(relCriteriaArray);

    
    status.setRlss(resourceStatusInstance);
    status.setRsls(relationshipStatusInstance);
    // Overall status 2 is held while collection runs; it becomes 3 on a context failure, or 5 or 6
    // at the end.
    status.setOverallStatus(2);
		currTypeStatus = 0;
	    try
		  {
	        collection.setRcCriteria(criteria);
			    // Both lookups pass allowNull, so a missing type yields null instead of an
			    // exception and the standalone-OS rule below decides.
			    ResourceInstance csInst = retrieveResource("ComputerSystem", provider, true);
			    ResourceInstance osInst = retrieveResource("OperatingSystem", provider, true);
			    Property osProp = null;
			    if (osInst != null) osProp = osInst.getProperty("standAloneOS");
			    // Collection needs a computer system unless the operating system instance has
			    // standAloneOS equal to "true"; otherwise it fails before any resource list is
			    // collected. The exception is thrown inside the try, so the catch below also
			    // records its text as the context failure details before rethrowing.
			    if (csInst == null && (osProp == null || ((osProp != null) && !osProp.getValue().equals("true")))) 
			    {
			        status.setOverallPercentComplete(100);
			        status.setOverallStatus(3);
			        ResourceCollectionException ex = new ResourceCollectionException("No computer system was found and the OS is not allowed to be standalone.", status);
			        throw ex;
			    }
			    // The found context instances are also what getResourceInstanceByGuid searches
			    // first when relationship endpoints are matched.
			    if (csInst != null) context.addResourceInstance(csInst);
			    if (osInst != null) context.addResourceInstance(osInst);
			    collection.setRcContext(context);
		  }
		  catch (ResourceCollectionException e)
		  {
			    status.setOverallPercentComplete(100);
			    status.setOverallStatus(3);
			    status.setContextFailedDetails(e.toString());
			    throw e;
		  }
		
		boolean allSucceeded = true;
		

		// currTypeStatus indexes the status of the resource criterion being processed. It advances
		// only through the post-increment on the last status update of each path, so a failing
		// type's status lands in its own slot. Overall percent after n types is 100*n/total in
		// integer arithmetic, e.g. 2 of 5 gives 40.
		if (null!=rscCritLists && rscCritLists.size() > 0)
        {
            resourceStatusInstance.get(currTypeStatus).setStatus(2);
		    for (ResourceListCriteria rlc : rscCritLists)
		    {
			     try
			    {
				      resourceStatusInstance.get(currTypeStatus).setStatus(2);				      
				      addResourceList(collection, rlc.getResourceType(), provider, context);				      
				      resourceStatusInstance.get(currTypeStatus).setPercentComplete(100);
                      resourceStatusInstance.get(currTypeStatus++).setStatus(5);
				      status.setOverallPercentComplete(100*currTypeStatus/numberOfTypesToCollect);
			    }
			    catch (ResourceCollectionException e)
			    {
				      // An empty type is not a failure: retrieveResources reports it with a
				      // message starting "No Resources", and the type is finished like a
				      // successful one.
				      if (e.getMessage().startsWith("No Resources"))
				      {
					        resourceStatusInstance.get(currTypeStatus).setPercentComplete(100);
                            resourceStatusInstance.get(currTypeStatus++).setStatus(5);
					        status.setOverallPercentComplete(100*currTypeStatus/numberOfTypesToCollect);
					        log.info(e.toString());
				      }
				      else
				      {
				    	    // A wrapped cause gives status 4, otherwise status 3; either way the
				    	    // type ends at 100 percent with the exception text, and the overall
				    	    // result can no longer be 5.
				    	    if (e.getCause() != null) {
				    	    	resourceStatusInstance.get(currTypeStatus).setStatus(4);
				    	    } else {
				    	    	resourceStatusInstance.get(currTypeStatus).setStatus(3);
				    	    }
					          allSucceeded = false;
					          resourceStatusInstance.get(currTypeStatus).setStatusString(e.toString());
					          resourceStatusInstance.get(currTypeStatus++).setPercentComplete(100);					          
					          status.setOverallPercentComplete(100*currTypeStatus/numberOfTypesToCollect);
					          log.warn("Error in retrieveResourceCollection", e);
				      }
			    }
		  }
       
        }
		
    // Relationships are collected only after all resources, because addRelationshipList keeps a
    // non-deleted instance only when both endpoints are found in the context or in the resource
    // lists. Every tracker sharing a definition is marked in progress first.
    for (RelationshipDefinition reldef : statusTrackersMap.keySet()) {
    	  List<RelationshipListStatusTracker> stList = statusTrackersMap.get(reldef);
	      for (RelationshipListStatusTracker tracker : stList)
	      {
		        tracker.setInProgress();
	      }
        addRelationshipList(collection, criteria, reldef, provider, stList);      
        // Each definition advances overall progress by one unit, whatever its outcome.
        currTypeStatus++;
        status.setOverallPercentComplete(100*currTypeStatus/numberOfTypesToCollect);
    }

    // Status 3 or 6 on any relationship criterion makes the overall status 6, and the scan stops
    // once allSucceeded is false. Status 4, as set for criteria with no definition, does not count
    // against success here.
    for(int x=0; x < relationshipStatusInstance.size() && allSucceeded; x++)
    {
    	if(relationshipStatusInstance.get(x).getStatus().intValue()==3 || relationshipStatusInstance.get(x).getStatus().intValue()==6)
    	{
    		allSucceeded= false;
    	}
    }
    	
	  status.setOverallPercentComplete(100);
	  status.setOverallStatus(allSucceeded?5:6);
    collection.setRcStatus(status);
    
    List<ResourceInstance> insts = collection.getRcContext().getRis();
    // The rework happens only when exactly two context instances exist, that is, when both the
    // computer system and the operating system were found; with one instance the context criteria
    // stay as they were.
    if(insts.size() == 2) {
    	// rework the context criteria into resource filters on the GUIDs of the context instances
    	ResourceCollectionContextCriteria ctxtCrit = new ResourceCollectionContextCriteria();
    	for(ResourceInstance inst : insts) {
    		ResourceListCriteria resourceList = new ResourceListCriteria();
    		ResourceFilter resourceFilter = new ResourceFilter(null, inst.getResourceType(),
					null, "Guid = \'" + inst.getResourceId() + "\'");
    		resourceList.addResourceFilter(resourceFilter);
    		ctxtCrit.addResourceLC(resourceList);
    	}
    	collection.getRcCriteria().setResourceCCCs(ctxtCrit);
    }
    // postProcessing changes the relationship criteria in place and returns the same collection.
    collection = postProcessing(collection);
    	
	  return collection;
	}
	
	/**
	 * Retrieves every instance of one type and adds each to the collection under the instance's
	 * own resource type, which may be more specific than the requested one. An empty type surfaces
	 * as the "No Resources" exception from retrieveResources, which the catch passes on unchanged
	 * to the caller.
	 */
	private static void addResourceList(ResourceCollection collection,
			String resourceType, EICDataProvider provider, ResourceCollectionContext context)
			throws ResourceCollectionException
	{
			try
			{
				ResourceInstance[] instances = retrieveResources(resourceType, provider);
				if(instances!=null)
				{
					if(metaDataSvc != null && (USMiMetadataService.isResourceType(resourceType, "System") || USMiMetadataService.isResourceType("System", resourceType)))
					{
						List<ResourceInstance> contextInsts = context.getRis();
						if(contextInsts.size() == 0 || contextInsts.size() > 2) {
							log.info("System context has 0 or more than 2 resources.");
							for(ResourceInstance instance : instances)
							{
								collection.addResourceInstance(instance.getResourceType(), instance);
							}
						}
						Map<Integer, ResourceInstance> newInsts = new LinkedHashMap<Integer, ResourceInstance>();
						for (int i=0; i<instances.length; i++)
						{
							if(contextInsts.size() ==2 && (!instances[i].getResourceId().equals(contextInsts.get(0).getResourceId()) &&
									!instances[i].getResourceId().equals(contextInsts.get(1).getResourceId()))) {
								newInsts.put(new Integer(i), instances[i]);
							} else if (contextInsts.size() ==1 && (!instances[i].getResourceId().equals(contextInsts.get(0).getResourceId())) ) {
								newInsts.put(new Integer(i), instances[i]);
							}					
						}
						int count = 0;
						ResourceInstance[] insts = new ResourceInstance[newInsts.size()];
						for (Integer key : newInsts.keySet()) {
							insts[count++] = newInsts.get(key);
						}
						for(ResourceInstance instance : instances)
						{
							collection.addResourceInstance(instance.getResourceType(), instance );
						}
					}
					else
					{
						for(ResourceInstance instance : instances)
						{
							collection.addResourceInstance(instance.getResourceType(), instance );
						}
					}
				}

			}
			catch (ResourceCollectionException e)
			{
				throw e;
			}
	}
	
	/**
	 * Because an empty relationship list passes the first loop, criteria with no relationship
	 * criteria but a ManagedElement resource list also count. The ManagedElement test is an exact
	 * string match, not a metadata subtype check.
	 */
	public static boolean isDefaultAllProfile(ResourceCollectionCriteria criteria)
	{
		// The criteria is the "all" profile when no relationship list criteria
		// names a source, target or relationship type and "ManagedElement" is requested
		List<ResourceListCriteria> rscCritLists = criteria.getResourceLCs();
		List<RelationshipListCriteria> relCritLists = criteria.getRelationshipLCs();
		for(RelationshipListCriteria relationshipListCriteria : relCritLists)
		{
	     if  (
				 (relationshipListCriteria.getSourceType()!= null &&
				    !relationshipListCriteria.getSourceType().equals("")) ||
				 (relationshipListCriteria.getTargetType() != null &&
				    !relationshipListCriteria.getTargetType().equals("")) ||
				 (relationshipListCriteria.getRelationshipType() != null &&
				    !relationshipListCriteria.getRelationshipType().equals(""))
			  )
		     return false;	
		}
		
		for (ResourceListCriteria resourceLC : rscCritLists) 
		{
			if(resourceLC.getResourceType().equals("ManagedElement"))
			{
				return true;
			}
		}		
		return false;		
	}
	/**
	 * Retrieves the instances of one relationship definition, filters them against the criteria,
	 * reports the outcome to every tracker sharing the definition, and adds the remaining
	 * instances to the collection. A ResourceCollectionException from retrieval becomes tracker
	 * statuses and a log entry instead of being rethrown.
	 */
	private static void addRelationshipList(ResourceCollection collection,
			ResourceCollectionCriteria criteria, RelationshipDefinition relationshipDef, 
			EICDataProvider provider, List<RelationshipListStatusTracker> statusTrackerList)
	{
		RelationshipInstance[] instances = null;
		String sourceType = relationshipDef.getSourceType().getResourceType();
		String targetType = relationshipDef.getTargetType().getResourceType();
		String relationshipType = relationshipDef.getRelationshipType();
		
		boolean relationshipCriteriaGiven = false;
		// rlc is the criteria list as rewritten in retrieveResourceCollection, one entry per
		// distinct definition, so it has at least one entry whenever this method runs. Only the
		// first entry decides whether criteria count as given: both its source and target must be
		// non-empty.
		RelationshipListCriteria[] rlc = new RelationshipListCriteria[criteria.getRelationshipLCs().size()]; 
		criteria.getRelationshipLCs().toArray(rlc);
		ArrayList<RelationshipDefinition> validRelDefsFromCriteria = new ArrayList<RelationshipDefinition>();
		
		if ((rlc[0].getSourceType()!=null && rlc[0].getSourceType().length()!=0)
				&& (rlc[0].getTargetType() != null && rlc[0].getTargetType().length()!=0))
		{
			relationshipCriteriaGiven = true;
			// validRelDefsFromCriteria gathers the criteria entries compatible with this
			// definition: both ends must pass isResourceType against the definition's ends, and
			// the relationship type must be empty or equal ignoring case.
			for(int i=0; i<rlc.length; i++)
			{				
				if((USMiMetadataService.isResourceType(rlc[i].getSourceType(),sourceType)) &&
				(USMiMetadataService.isResourceType(rlc[i].getTargetType(),targetType)) &&
				(rlc[i].getRelationshipType().length() == 0 || rlc[i].getRelationshipType().equalsIgnoreCase(relationshipType)))
				{	
					validRelDefsFromCriteria.add(new RelationshipDefinition(rlc[i].getSourceType(), rlc[i].getTargetType(), rlc[i].getRelationshipType()));	
				}
			}
		}		
		
    	// In the default all profile every returned instance is kept unfiltered; the status
    	// handling is the same as in the filtered branch.
    	if(isDefaultAllProfile(criteria))
    	{
    		try
    		{
					  instances = retrieveRelationships(relationshipType, sourceType, targetType, provider);
					  reportStatusToStatusTrackerList(statusTrackerList, 5);
    		}
    		catch (ResourceCollectionException e)
    		{
    			// "No Relationships" is the message retrieveRelationships uses for an empty
    			// result, so an empty definition still completes its trackers with status 5.
    			if (e.getMessage().startsWith("No Relationships"))
    			{
    				  reportStatusToStatusTrackerList(statusTrackerList, 5);
    				  log.info(e.toString());
    			}
    			else
    			{
    		      if (e.getCause() != null) {
    		    	  reportStatusToStatusTrackerList(statusTrackerList, 4);
    		      } else {
    		    	reportStatusToStatusTrackerList(statusTrackerList, 3);
  	    	    }
    				reportErrorToStatusTrackerList(statusTrackerList,e.toString());
    		    log.warn("Error in retrieveResourceCollection", e);
    		  }
    	    }
    }
    else
    {    	
		// Keyed by relationship id, so an instance that matches several criteria entries is kept
		// once. Ids come from the source GUID, type and target GUID, so instances with equal
		// triples also collapse to one.
		Map<String, RelationshipInstance> newInsts = new LinkedHashMap<String, RelationshipInstance>();
		RelationshipInstance[] insts = null;
	    try
	    {
			  insts = retrieveRelationships(relationshipType, sourceType, targetType, provider);
			  for(int j=0; j<insts.length; j++)
			  {
				  boolean markedForDelete = false;
				  // Instances flagged deleteMe skip the criteria match and take the type-based
				  // check below, so a deleted relationship between requested types is kept even
				  // when no criteria entry matches it.
				  if(insts[j].getProperty("deleteMe") != null && insts[j].getProperty("deleteMe").getValue().equals("true"))
					  markedForDelete = true;
				  String returnedSrcType = insts[j].getSourceReference().getResourceType();
				  String returnedTgtType = insts[j].getTargetReference().getResourceType();
				  String returnedRelType = insts[j].getRelationshipType();
				  boolean filterout = true;
				  
				  if(relationshipCriteriaGiven && !markedForDelete)
				  {
					  for(int k=0; k< validRelDefsFromCriteria.size(); k++)
					  {
					  	RelationshipDefinition rd = validRelDefsFromCriteria.get(k);					  	
						if(USMiMetadataService.isResourceType(returnedSrcType,rd.getSourceType().getResourceType()) 
								&& USMiMetadataService.isResourceType(returnedTgtType,rd.getTargetType().getResourceType())				
								&& (rd.getRelationshipType().length() == 0 
							|| rd.getRelationshipType().equalsIgnoreCase(returnedRelType)))
						{					
							filterout = false; 
							newInsts.put(insts[j].getRelationshipId(), insts[j]);
						}								
					  }				  
					  if(filterout)
					  {
						  log.info("Filtering out relationship. The returned relationship of " + returnedSrcType + returnedRelType + returnedTgtType +
							" is not in the relationship list criteria");
					  }
				  }
				  else
				  {
					  // An instance is kept here when its source type and its target type each
					  // pass isResourceType against some requested resource type; the loops stop
					  // at the first such pair. The joined string exists only for the log, e.g.
					  // types System and Disk give "System, Disk".
					  String[] validResType = getResourceTypesInCriteria(criteria);
					  String validResTypeString = "";
					  for(int k=0; k < validResType.length; k++)
					  {
						  validResTypeString = validResTypeString.concat(validResType[k] + ((k+1) != validResType.length ? ", " : ""));
					  }
					    
					  for(int k=0; k < validResType.length && filterout; k++)
					  {
						if(USMiMetadataService.isResourceType(returnedSrcType,validResType[k]) )
						{		
							for(int l=0; l < validResType.length && filterout; l++)
							{
								if(USMiMetadataService.isResourceType(returnedTgtType,validResType[l]))
								{
								filterout = false;
								newInsts.put(insts[j].getRelationshipId(), insts[j]);
								}
							}    			 
						} 
					  }  				  
					  if(filterout)
						  log.info("Filtering out relationship. Requested relationship is \"" + relationshipType + "\" with valid resource types: " 
							+ validResTypeString + ". Returned relationship is " + returnedSrcType + returnedRelType + returnedTgtType);

				  }
			  }
		
			  // Trackers are completed with 5 only after filtering; if retrieval throws, filtering
			  // is skipped and the catch sets the status instead.
			  reportStatusToStatusTrackerList(statusTrackerList, 5);
	    }
	    catch (ResourceCollectionException e)
	    {
			  if (e.getMessage().startsWith("No Relationships"))
			  {
				  reportStatusToStatusTrackerList(statusTrackerList, 5);
				  log.info(e.toString());
			  }
			  else
			  {
			      if (e.getCause() != null) {
			    	  reportStatusToStatusTrackerList(statusTrackerList, 4);
			      } else {
			    	  reportStatusToStatusTrackerList(statusTrackerList, 3);
			      }
			      reportErrorToStatusTrackerList(statusTrackerList,e.toString());
			      log.warn("Error in retrieveResourceCollection", e);
			  }
	    }

		// When retrieval failed, newInsts is empty and instances becomes an empty array, so
		// nothing is added below.
		int count = 0;
		instances = new RelationshipInstance[newInsts.size()];
		for(String key : newInsts.keySet()) {
			instances[count++] = newInsts.get(key);
		}
    }
    
		String[] validType = getResourceTypesInCriteria(criteria);											   
		if (instances != null)
		{
			for (int i=0; i<instances.length; i++)
			{
				boolean addToCollection = false;
				
			     if(instances[i].getProperty("deleteMe") != null && instances[i].getProperty("deleteMe").getValue().equals("true"))
			     {
			    	 //Relationships marked for delete are always added
			    	 addToCollection = true;
			     }
			     else
			     {
					  // Other instances are added only when both endpoints are found by GUID among
					  // the collected resources. A found endpoint also passes its resource name to
					  // the reference, replacing the name taken from the DisplayName key binding
					  // in convertAssociation.
					  ResourceInstance sourceInst = getResourceInstanceByGuid(collection, instances[i].getSourceReference().getResourceId());
					  if (sourceInst != null) instances[i].getSourceReference().setResourceName(sourceInst.getResourceName());
					  ResourceInstance targetInst = getResourceInstanceByGuid(collection, instances[i].getTargetReference().getResourceId());
					  if (targetInst != null)
						instances[i].getTargetReference().setResourceName(targetInst.getResourceName());
					  if (sourceInst != null && targetInst != null)
					  {		  
						  addToCollection = true;
					  } 
					  else if (log.isWarnEnabled())
					  {
						  // This diagnostic runs only when warn logging is on. It checks whether a
						  // missing endpoint's type was requested in the criteria, and the scan
						  // ends once either end matches. A miss of an unrequested type is logged
						  // as info, a miss of a requested type as a warning.
						  String srcType = instances[i].getSourceReference().getResourceType();
						  String tgtType = instances[i].getTargetReference().getResourceType();
						  boolean srcValid = false;
						  boolean tgtValid = false;
						  int j=0;
						  while(j<validType.length && !srcValid && !tgtValid)  				 
						  {					
							 if(sourceInst == null && !srcValid && USMiMetadataService.isResourceType(srcType,validType[j]))
							 {		
							     srcValid = true;
							 }
							 if(targetInst == null && !tgtValid && USMiMetadataService.isResourceType(tgtType,validType[j]))
							 {
								 tgtValid = true;
							 }
							 j++;		
						  }
						  
				
						  if(srcValid || tgtValid)
						  {
					          // The source or the target type was requested but did not result in a collected resource
							  String stype = instances[i].getSourceReference().getResourceType();
							  String ttype = instances[i].getTargetReference().getResourceType();
							  String reltype = instances[i].getRelationshipType();
							  String msg = "A resource in the relationship \"" + stype + 
							  			" " + reltype + " " + ttype + "\" was not found during " +
							  			"the resource collection phase.\n\t";
							  if (sourceInst == null)
							  {
								  msg += "The source was not found" + (srcValid?" BUT WAS VALID! ":". ");
							  }
							  if (targetInst == null)
							  {
								  msg += "The target was not found" + (tgtValid?" BUT WAS VALID! ":". ");
							  }
							  msg += "The source guid is: " + instances[i].getSourceReference().getResourceId() + ". " +
							  		"The target guid is: " + instances[i].getTargetReference().getResourceId() + ".";
							  if (!srcValid && !tgtValid) 
							     log.info("Note: This is NOT an error -- " + msg);
							  else
							     log.warn(msg);
						  }
					  }
			     }
				
			     if(addToCollection) 
			     {
			    	 // With criteria given, the instance is filed under the first entry whose ends
			    	 // pass isResourceType against the instance's own ends and whose type is empty
			    	 // or equal ignoring case; an empty source or target in an entry matches any
			    	 // type.
			    	 if(relationshipCriteriaGiven)
					  {
					  	  String instSrcType = instances[i].getSourceReference().getResourceType();
				    	  String instTgtType = instances[i].getTargetReference().getResourceType();
				    	  String instRelType = instances[i].getRelationshipType();
				    	  
				    	  boolean match = false;
				    	  for(int j=0; j< rlc.length && !match; j++)
				    	  {
				    	  	String rlcSrcType = rlc[j].getSourceType();
				    	  	String rlcTgtType = rlc[j].getTargetType();
				    	  	String rlcRelType = rlc[j].getRelationshipType();				    	  	
				    	  	if((USMiMetadataService.isResourceType(instSrcType, rlcSrcType) || rlcSrcType.length() ==0) 
				    	  	&& (USMiMetadataService.isResourceType(instTgtType, rlcTgtType) || rlcTgtType.length() ==0)
				    	  	&& (rlcRelType.length() == 0 || rlcRelType.equalsIgnoreCase(instRelType)))
				    	  	{				    	  	
				    	  		collection.addRelationshipInstance(instRelType, instSrcType, instTgtType, instances[i]);
				    	  		match = true;
				    	  	}
				    	  }					  	  
				    	  // With no matching entry the instance is still added, under this
				    	  // definition's relationship type, or under an empty type when the type
				    	  // and both ends are null, and a fatal log records the mismatch.
				    	  if(!match)
					  	  {	
					  	  	String tempType = relationshipType;
					  	  	if(tempType == null && targetType == null && sourceType == null)
					  	  	tempType = "";
					  	  			
					  	  	collection.addRelationshipInstance(tempType, instSrcType, instTgtType, instances[i]);
					  	    log.fatal("Unable to find appropriate relationship list for relationship instance: " + instSrcType + instRelType + 
							instTgtType + ".  Instance has been added to relationship: " + instSrcType + tempType + instTgtType); 
					  	  }
					  
					  }
					  else
					  {
					  	// Without criteria given, every kept instance goes into the relationship
					  	// list keyed by empty type and ends.
					  	collection.addRelationshipInstance("", "", "", instances[i]);
					  }	  
			     }
			}
		}		
	}
	
	/**
	 * Links one criterion's tracker to each definition it expanded to. The tracker's count grows
	 * once per distinct definition, even when the same definition is passed again for that
	 * criterion, so it equals the number of completions it will receive. Example: definitions A, B
	 * and A again leave numberToTrack at 2.
	 */
	private static void updateStatusTrackerMap(List<RelationshipDefinition> reldefs,
			Map<RelationshipDefinition, List<RelationshipListStatusTracker>> statusTrackersMap,
			RelationshipListStatusTracker statusTracker)
	{
		    for (RelationshipDefinition rld : reldefs)
		    {
		    	  if (!statusTrackersMap.containsKey(rld))
			      {
	                statusTracker.increaseNumberToTrack();
	                List<RelationshipListStatusTracker> stList = new ArrayList<RelationshipListStatusTracker>();
	                stList.add(statusTracker);
	                statusTrackersMap.put(rld, stList);
			      }
			      else
			      {
			    	    List<RelationshipListStatusTracker> stList = statusTrackersMap.get(rld);
			    	  
			    	    if(!stList.contains(statusTracker))
				        {
                          statusTracker.increaseNumberToTrack();
                          stList.add(statusTracker);
				        }
			      }
		    }	
	}

	/**
	 * Every tracker sharing a definition receives the same completion code.
	 */
	private static void reportStatusToStatusTrackerList(List<RelationshipListStatusTracker> list,
			int statuscode)
	{
		for (RelationshipListStatusTracker st : list)
		{
			st.reportComplete(statuscode);
		}
	}
	
	/**
	 * The error text is written only to trackers whose criterion expanded to a single definition;
	 * a criterion spread over several definitions does not get its status string from these
	 * errors.
	 */
	private static void reportErrorToStatusTrackerList(List<RelationshipListStatusTracker> list,
			String message)
	{
		for (RelationshipListStatusTracker st : list)
		{
			if (st.getNumberToTrack() == 1)
				st.reportError(message);
		}
	}
	

	
	/**
	 * @return the resource types of the resource list criteria in the given criteria
	 */
	private static String[] getResourceTypesInCriteria(ResourceCollectionCriteria criteria)
	{
		// The order follows the resource criteria list. An empty list gives an empty array, and
		// the expansion and filter loops that use it then do nothing.
		List<ResourceListCriteria> rlcs = criteria.getResourceLCs();
		String[] validResType = new String[rlcs.size()];
		int i=0;
		for(ResourceListCriteria rlc : rlcs)
		{
			validResType[i] = rlc.getResourceType();
			i++;
		}
		return validResType;
	}

	/**
	 * Returns one instance of a type for the context. Instances are deduplicated by the string
	 * form of their key bindings. A class name of HardwareManagementConsole, or failing that
	 * Server, ignoring case, is preferred; otherwise the first enumerated instance is used. Among
	 * several instances of the preferred class, the choice follows HashMap iteration order, which
	 * is unspecified.
	 */
	private static ResourceInstance retrieveResource(String resourceType, EICDataProvider provider, boolean allowNull)
			throws ResourceCollectionException
	{
			EICInstance[] instances = enumerateInstances(resourceType, provider, false);
			if (instances == null || instances.length == 0)
			{
				// With allowNull an empty type returns null; otherwise the "No Resources"
				// exception is logged and thrown.
				if (allowNull) return null;
				ResourceCollectionException ex = new ResourceCollectionException("No Resources of Type " + resourceType);
				log.warn("Error in retrieveResource", ex);
				throw ex;
			}
			Map<String, EICInstance> uniqInstances = new HashMap<String, EICInstance>();
			for (EICInstance instance : instances)
			{
				String key = instance.getKeyBindings().toString();
				if (!uniqInstances.keySet().contains(key))
				{
					uniqInstances.put(key, instance);
				}
			}
			String[] CSTypes = {"HardwareManagementConsole", "Server"};
			for (int i = 0; i < CSTypes.length; i++) {
				for (String key: uniqInstances.keySet()) {
					if (uniqInstances.get(key).getClassName().equalsIgnoreCase(CSTypes[i]))
					{
						return convertInstance(uniqInstances.get(key));
					}
				}
			}
			return convertInstance(instances[0]);
	}

	/**
	 * Enumerates a type including its subclasses, because exactMatch is false, and converts each
	 * distinct instance. The caller tests the "No Resources" prefix of the empty-type exception to
	 * treat the type as empty. The order of the result follows HashMap iteration and is
	 * unspecified.
	 */
	private static ResourceInstance[] retrieveResources(String resourceType, EICDataProvider provider)
			throws ResourceCollectionException
	{
			EICInstance[] instances = enumerateInstances(resourceType, provider, false);
			if (instances == null || instances.length == 0)
			{
				ResourceCollectionException ex = new ResourceCollectionException("No Resources of type " + resourceType + " found during this collection.");
				throw ex;
			}
			// Create a map of (key bindings, instance) and filter out any duplicates
			// before converting the instances to ResourceInstance
			Map<String, EICInstance> uniqInstances = new HashMap<String, EICInstance>();
			for (EICInstance instance : instances)
			{
				String key = instance.getKeyBindings().toString();
				if (!uniqInstances.keySet().contains(key))
				{
					uniqInstances.put(key, instance);
				}
			}
			ResourceInstance[] resources = new ResourceInstance[uniqInstances.keySet().size()];
			int i =0;
			for(String key : uniqInstances.keySet())
			{
				resources[i] = convertInstance(uniqInstances.get(key));
				i++;
			}
			
			return resources;
	}

	/**
	 * Builds the association class name from the source type, the capitalized relationship type
	 * and the target type, and enumerates it with an exact match. If any of the three is given, a
	 * missing end becomes ManagedElement; if none is given, the class is just Relationship.
	 * Example: ("contains", null, "Disk") enumerates ManagedElementContainsDisk, while ("",
	 * "System", "Disk") keeps the empty type and throws the null-or-empty exception.
	 */
	private static RelationshipInstance[] retrieveRelationships(String relationshipType, String sourceType, String targetType,
			EICDataProvider provider)
			throws ResourceCollectionException
	{
			if (
				(sourceType != null && !sourceType.equals("")) ||
				(targetType != null && !(targetType.equals("")))||
				(relationshipType != null && !(relationshipType.equals("")))
			   )
			{
				if (sourceType == null || sourceType.equals("")) 
					sourceType = "ManagedElement";
				if (targetType == null || targetType.equals("")) 
					targetType = "ManagedElement";
			}
			else
			{
				targetType = "";
				sourceType = "";
				relationshipType = "Relationship";
			}

			if (relationshipType == null || relationshipType.equals(""))
			{ 
				ResourceCollectionException ex = new ResourceCollectionException("Relationship Type is null or empty.");
				throw ex;
			}
			
			String cvtRelType = relationshipType.substring(0,1).toUpperCase() + relationshipType.substring(1);
			EICInstance[] instances = enumerateInstances(sourceType + cvtRelType + targetType, provider, true);

			// An empty result throws with a message starting "No Relationships", which callers
			// treat as an empty but successful definition. Associations lacking a source or a
			// target convert to null and are dropped.
			if (instances == null || instances.length == 0)
			{
				ResourceCollectionException ex = new ResourceCollectionException("No Relationships of type " + sourceType + cvtRelType + targetType + " found during this collection.");
				throw ex;
			}
			ArrayList<RelationshipInstance> rels = new ArrayList<RelationshipInstance>();

			for (int i = 0; i < instances.length; i++)
			{
				RelationshipInstance rel = convertAssociation(instances[i], relationshipType);
				if (rel != null)
					rels.add(rel);
			}
			RelationshipInstance[] relationships = new RelationshipInstance[rels.size()];
			return rels.toArray(relationships);
	}

	/**
	 * Converts an {@link EICInstance} object to a {@link ResourceInstance}
	 * object.
	 * 
	 * @param instance
	 *            The {@link EICInstance} to convert
	 * @return The converted {@link ResourceInstance}
	 */
	private static ResourceInstance convertInstance(EICInstance instance)
	{
			String rscName = null;
			String rscType = instance.getClassName();
			String guid = null;
			// The fallback GUID comes from Utilities.createGuid applied to the decimal hash code
			// of the instance path string; a non-null Guid property replaces it.
			String instPath = instance.getInstancePath().toString();
			guid = Utilities.createGuid(Integer.toString(instPath.hashCode()));
      		
			// Name stays null when there is no Name value. A non-null ObjectType replaces the
			// class name as the resource type, and that type is also stamped on every property
			// created below.
			EICProperty rscNameProp = instance.getProperty("Name");
			if (rscNameProp != null && rscNameProp.getValue() !=null)
				rscName = (String) rscNameProp.getValue();
			
			EICProperty rscTypeProp = instance.getProperty("ObjectType");
			if (rscTypeProp != null && rscTypeProp.getValue() !=null)
				rscType = (String) rscTypeProp.getValue();
			
			EICProperty guidProp = instance.getProperty("Guid");
			if (guidProp != null && guidProp.getValue() !=null)
				guid = (String) guidProp.getValue();
						
			ResourceInstance resource = new ResourceInstance(rscName, guid, rscType);
			// Properties with an Internal qualifier are dropped, as are null-valued ones unless a
			// Deleted qualifier reads true. SourceTokens is turned from one string into a
			// one-element string array. An Updateable qualifier of false becomes an
			// UPDATEABLE=false qualifier. A property that fails to convert is logged and skipped
			// without failing the instance.
			for (EICProperty property : instance.getProperties())
			{
			    EICQualifier deleted = property.getQualifier("Deleted");
				EICQualifier updateable = property.getQualifier("Updateable");
				try
				{
					if (property.getQualifier("Internal") == null &&
						(property.getValue() != null ||
						(deleted != null && deleted.getValue() != null && deleted.getValue().toString().equalsIgnoreCase("true")))
					   )
					{
					    if (property.getName().equals("SourceTokens"))
					    {
					    	String sourceTokens = (String) property.getValue();
					    	String[] sourceTokensArray = new String[1];
					    	sourceTokensArray[0] = sourceTokens;
			                resource.addProperty(Property.createProperty("SourceTokens", rscType, sourceTokensArray, PropertyUtilities.STRINGARRAY, true));
					    }
					    else
					    {
			                Property prop = Property.createProperty(property.getName(), rscType, property.getValue(), property.getType(), true);
				    	    if (updateable != null && updateable.getValue() != null
				    			    && updateable.getValue().equalsIgnoreCase("false"))
				    	    {
				    		    prop.addQualifierMap("UPDATEABLE", "false");
				    	    }
	                        resource.addProperty(prop);
					    }
					}
				}
				catch (ResourceCollectionException e)
				{
					log.error("Error in processing: " + instance.getClassName() + " . " + property.getName(), e);
				}
			}
			try
			{
				
			    // The GUID, real or derived, is also added as a GUID property after the copied
			    // ones; a failure there is only logged.
			    if (null!=guid)
			    {                
				   resource.addProperty(Property.createProperty("GUID", rscType, guid, PropertyUtilities.STRING, true));
			    }
			}
			catch (ResourceCollectionException e1)
			{
				log.error("Error when adding GUID property");
			}
			return resource;
	}

	/**
	 * Turns an association into a RelationshipInstance whose references come from the Source and
	 * Target instance paths. Each end's GUID is its Guid key binding or, failing that, createGuid
	 * of the path's hash code, as in convertInstance, and its name is the DisplayName key binding
	 * if one exists. After a warning, it returns null when either end is missing.
	 */
	private static RelationshipInstance convertAssociation(EICInstance instance, String relationshipType) throws ResourceCollectionException 
	{
		EICInstancePath source = (EICInstancePath) instance.getProperty("Source").getValue();
		EICInstancePath target = (EICInstancePath) instance.getProperty("Target").getValue();
		if (source == null)
			log.warn("Source is null for association " + instance.getClassName());
		if (target == null)
			log.warn("Target is null for association " + instance.getClassName());
		if (target != null && source != null)
		{
			String sourceClass = source.getClassName();
			String targetClass = target.getClassName();
			String sourceLabel = null;
			String sourceGUID = null;
		
			EICKeyBinding sourceLabelObject = source.getKeyBinding("DisplayName");
			if (sourceLabelObject != null)
			    sourceLabel = (String) sourceLabelObject.getValue();

			EICKeyBinding sourceGUIDObject = source.getKeyBinding("Guid");
			if (sourceGUIDObject != null)
			{
				sourceGUID = (String) sourceGUIDObject.getValue();
			}
			else
			{
      		String instPath = source.toString();
      		sourceGUID = Utilities.createGuid(Integer.toString(instPath.hashCode()));
			}
			
			String targetLabel = null;
			String targetGUID = null;
			EICKeyBinding targetLabelObject = target.getKeyBinding("DisplayName");
			if (targetLabelObject != null)
			    targetLabel = (String) targetLabelObject.getValue();

			EICKeyBinding targetGUIDObject = target.getKeyBinding("Guid");
			if (targetGUIDObject != null)
			{
				targetGUID = (String) targetGUIDObject.getValue();
			}
			else
			{
      		String instPath = target.toString();
      		targetGUID = Utilities.createGuid(Integer.toString(instPath.hashCode()));
			}
     
      		// The id depends only on the two end GUIDs and the type, e.g. GUIDs g1 and g2 with
      		// type contains give createGuid("g1_contains_g2"), so repeated associations get equal
      		// ids.
      		String relId = Utilities.createGuid(sourceGUID + "_" + relationshipType + "_"+ targetGUID);
			RelationshipInstance relationship = new RelationshipInstance(relId, relationshipType);
			relationship.setSourceReference(new ResourceReference(sourceLabel, sourceGUID, sourceClass));
			relationship.setTargetReference(new ResourceReference(targetLabel, targetGUID, targetClass));
			for (EICProperty property : instance.getProperties())
			{
				// A deleteMe value of "true" marks the relationship as nonexistent and adds a
				// deleteMe property plus a SourceTokens string built by generateRelationshipString
				// from both ends' SourceTokens key bindings. RelationshipType, Source and Target
				// are not copied because the type and the references already hold them. Every
				// other property, including a deleteMe not equal to "true", is copied as is.
				if (property.getName().equals("deleteMe") && property.getValue().equals("true"))
				{
				      Property p = new Property("deleteMe", null, PropertyUtilities.STRING, false);
                      p.setValue("true");
                      relationship.addProperty(p);
                      String stokens = generateRelationshipString((String)source.getKeyBinding("SourceTokens").getValue(), sourceClass, 
                    		  												   relationshipType, targetClass, (String)target.getKeyBinding("SourceTokens").getValue());
                      relationship.addProperty(new Property("SourceTokens", null, PropertyUtilities.STRING, stokens, false));
                      relationship.setExistence(false);
				}
				else if(!(property.getName().equals("RelationshipType")||property.getName().equals("Source")||property.getName().equals("Target")))
				{
                    Property p = new Property(property.getName(), null, property.getType(), false);
                    p.setValueObject(property.getValue());
				    relationship.addProperty(p);
				}
			}
			return relationship;
		}
		return null;
	}

	/**
	 * Puts a backspace character before each of five parts, after filling an empty source or
	 * target token with ManagedElement and an empty relationship type with Relationship; the two
	 * type arguments are used as given. Example: ("", "System", null, "Disk", "t") gives
	 * \bManagedElement\bSystem\bRelationship\bDisk\bt.
	 */
	public static String generateRelationshipString(String source, String srcType, String relType, String tgtType, String target)
	{
		if (source == null || source.equals(""))
		{
			source = "ManagedElement";
		}
		if (relType == null || relType.equals(""))
		{
			relType = "Relationship";
		}
		if (target == null || target.equals(""))
		{
			target = "ManagedElement";
		}
		return "\b" + source + "\b" + srcType + "\b" + relType + "\b" + tgtType + "\b" + target;
	}

	/**
	 * Enumerates a class name on an EICDataProvider, skipping duplicate
	 * instances.
	 * 
	 * @param className The class to enumerate
	 * @param provider The {@link EICDataProvider provider} to enumerate the
	 *            class for
	 * @param exactMatch return instances of the class that match exactly (versus supporting subclasses). 
	 * @return the enumerated instances, never null
	 */
	private static EICInstance[] enumerateInstances(String className, EICDataProvider provider, boolean exactMatch)
	{
			EICInstance instance = null;
			List<EICInstance> instList = new ArrayList<EICInstance>();
			EICInstanceEnumerator enumerator = null;
			// Only className and exactMatch vary between the callers here; the other arguments are
			// the same on every call.
			enumerator = provider.enumerateInstances(className, true, true, false, null, exactMatch);
			if (null != enumerator)
			{
				while ((instance = enumerator.getNextObject()) != null)
				{
					boolean duplicate = false;
					// A duplicate has an equal class name and equal key bindings. The check scans
					// the kept list, so the cost grows with the square of the count, and the first
					// of each duplicate set is kept in enumeration order.
					for (EICInstance inst : instList)
					{
						if (inst.getClassName().equals(instance.getClassName())
								&& inst.getKeyBindings().equals(instance.getKeyBindings()))
						{
							duplicate = true;
							break;
						}
					}
					if (!duplicate) instList.add(instance);
				}
				// The enumerator is closed once drained; a null enumerator gives an empty array.
				enumerator.close();
			}
			
			return instList.toArray(new EICInstance[instList.size()]);
	}
	
	/**
	 * Looks up a collected resource by id ignoring case, searching the context instances first and
	 * then every resource list. It returns null when nothing matches, including for a null guid,
	 * since equalsIgnoreCase(null) is false.
	 */
	private static ResourceInstance getResourceInstanceByGuid( ResourceCollection collection, String guid )
	{
		ResourceCollectionContext context = collection.getRcContext();
		if(context != null) {
			List<ResourceInstance> ctxtInsts = context.getRis();
			for( ResourceInstance ctxtInst : ctxtInsts ) {
				if( ctxtInst.getResourceId() != null && ctxtInst.getResourceId().equalsIgnoreCase( guid ) ) {
					return ctxtInst;
				}			
			}
		}
		
		Map<String, ResourceList> resourceList = collection.getResourceLists();
		for( String key : resourceList.keySet() ) {
			for( ResourceInstance resourceInstance : resourceList.get( key ).getInstances() ) {
				if( resourceInstance.getResourceId().equalsIgnoreCase( guid ) ) {
					return resourceInstance;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Folds the outcomes of all definitions that one relationship criterion expanded to into that
	 * criterion's RelationshipListStatus. numberToTrack is set during expansion and numberComplete
	 * grows with each report, so the final status is written only when every linked definition has
	 * reported.
	 */
	private static class RelationshipListStatusTracker
	{
		private int numberToTrack = 0;
		private int numberComplete = 0;
		/**
		 * Outcome flags: code 5 sets oneSuccessful, codes 3 and 4 set oneFailed, code 6 sets both,
		 * and any other code only counts toward completion.
		 */
		boolean oneSuccessful = false;
		boolean oneFailed = false;
		boolean inProgress = false;
		
		RelationshipListStatus status;
		public RelationshipListStatusTracker(RelationshipListStatus status)
		{
			  this.status = status;
		}
		public void increaseNumberToTrack()
		{
			numberToTrack++;
		}
		
		public int getNumberToTrack()
		{
			return numberToTrack;
		}
		
		/**
		 * Called for each definition before its retrieval; only the first call sets status 2, so
		 * later definitions do not reset the criterion.
		 */
		public void setInProgress()
		{
			if(!inProgress)
			{
				status.setStatus(2);
				inProgress = true;
			}
		}
		
		public void reportComplete(int statuscode)
		{			
			numberComplete++;
			if (statuscode == 5)
				oneSuccessful = true;
			else if (statuscode == 6)
			{
				oneSuccessful = true;
				oneFailed = true;
			}
			else if (statuscode == 3)
			{
				oneFailed = true;
			}
			else if (statuscode == 4)
			{
				oneFailed = true;	
			}
			
			// Integer percent: with 3 definitions the reports give 33, 66, then 100. numberToTrack
			// is at least 1 here, because a tracker only gets reports for definitions added
			// through updateStatusTrackerMap.
			status.setPercentComplete(100*numberComplete/numberToTrack);
			
			// The final status is 5 when nothing failed, including when no code set a flag; 6 when
			// there were both successes and failures; and 3 when there were only failures.
			// Example: codes 5, 5, 3 end with status 6.
			if(numberToTrack == numberComplete)
			{
				if((!oneSuccessful && !oneFailed) || (oneSuccessful && !oneFailed))
				{
				    status.setStatus(5);
				}
				else if(oneSuccessful && oneFailed)
				{
				    status.setStatus(6);
				}
				else if(!oneSuccessful && oneFailed)
				{
					status.setStatus(3);
				}
			}
			
		}
		
		public void reportError(String message)
		{
			status.setStatusString(message);
		}
		
		/**
		 * True once every linked definition has reported.
		 */
		public boolean isComplete()
		{
			return (numberComplete == numberToTrack);
		}
	}
   
  /**
   * Rewrites each relationship criterion whose source or target type has more specific types among
   * the resource criteria into a relationship filter that lists those types, and blanks the
   * criterion's own type fields. Example: ManagedElement to Disk, with resource lists System and
   * Disk that both pass isResourceType against ManagedElement, gets a source filter on System and
   * Disk and a target filter on Disk alone, because Disk is requested itself. The same collection
   * object is returned.
   */
  public static ResourceCollection postProcessing(ResourceCollection collection) {
    
    ResourceCollectionCriteria criteria = collection.getRcCriteria(); 
    List<String> uniqueResources = new ArrayList<String>();
    
    // Step 1: determine unique resources
    for( RelationshipListCriteria relLC : criteria.getRelationshipLCs() ) {
      String srcType = relLC.getSourceType();
      String tgtType = relLC.getTargetType();
    
      // Types are gathered from both ends in first-seen order without duplicates.
      if( !uniqueResources.contains( srcType ) ) uniqueResources.add( srcType );
      if( !uniqueResources.contains( tgtType ) ) uniqueResources.add( tgtType );
    }

    // Step 2: for each unique resource type, collect the resource types in the
    // criteria that are subtypes of it. A unique resource type which is itself in
    // the criteria has no children.
    Map<String, List<String>> resChildMap = new HashMap<String, List<String>>(); 
    for( int i=0; i < uniqueResources.size(); i++) {
      String uniqueRes = uniqueResources.get(i);
      
      for( ResourceListCriteria resLC : criteria.getResourceLCs() ) {
        String resType = resLC.getResourceType();
        
        // If this resourceList is not a subclass of the uniqueResource, skip it
        if( !USMiMetadataService.isResourceType( resType, uniqueRes ) ) continue;
        
        // If the resource list matches the unique resource, then there are no children
        // associated with it
        if( resType.equals( uniqueRes ) ) {
          // Removing the entry discards children already found earlier in the list, and break
          // stops the scan, so an exact match leaves the type without children wherever it stands
          // in the resource list.
          resChildMap.remove( uniqueRes );
          break;
        }
        
        List<String> childList = resChildMap.get( uniqueRes );
        if( childList == null ) {
          childList = new ArrayList<String>();
          resChildMap.put( uniqueRes, childList );
        }
        if( !childList.contains( resType ) ) {
          childList.add( resType );
        }       
      }
    }
    
    // Step 3: turn each relationship with child classes into a relationship filter
    // with resource filters based on the previously discovered child classes.
    for( RelationshipListCriteria relLC : criteria.getRelationshipLCs() ) {
      
      String srcType = relLC.getSourceType();
      String tgtType = relLC.getTargetType();
      
      List<String> srcChildList = resChildMap.get( srcType );
      List<String> tgtChildList = resChildMap.get( tgtType );      
      
      // Only criteria with children at one end or both change. The original relationship type
      // moves into the new filter before the three fields are blanked, and an end without children
      // is filtered on its own type.
      if( srcChildList != null || tgtChildList != null ) {
        RelationshipFilter relF = new RelationshipFilter( relLC.getRelationshipType() );
        relLC.addRelationshipFilter( relF );
        
        relLC.setRelationshipType( "" );
        relLC.setSourceType( "" );
        relLC.setTargetType( "" );
        
        configureResourceFilterOnRel( relF, srcType, srcChildList, true );
        configureResourceFilterOnRel( relF, tgtType, tgtChildList, false );        
      }
      
    }
    
    return collection;
  }
  
  /**
   * Builds one ResourceFilter that lists the child types in order, or only the parent type when
   * there are none, installs it as the source or the target filter, and sets
   * enforce-directionality on the relationship filter on every call.
   */
  private static void configureResourceFilterOnRel( RelationshipFilter relF, String parentType, List<String> children, boolean isSourceFilter) {
    
    ResourceFilter resF;
    
    if( children == null || children.size() == 0 ) {
      resF = new ResourceFilter( parentType );
    } else {
      resF = new ResourceFilter( children.get( 0 ) );
      for( int i=1; i < children.size(); i++ ) {
        resF.addResourceType( children.get(i) );
      }
    }    
    
    if( isSourceFilter ) {
      relF.setSourceFilter( resF );
    } else {
      relF.setTargetFilter( resF );
    }
    
    relF.setEnforceDirectionality( true );
  }
}
