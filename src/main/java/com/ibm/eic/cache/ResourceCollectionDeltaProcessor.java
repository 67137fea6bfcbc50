package com.ibm.eic.cache;

import static com.ibm.eic.cache.ResourceCollectionDeltaResult.ALREADY_DELTA;
import static com.ibm.eic.cache.ResourceCollectionDeltaResult.COLLECTION_DIFFERS;
import static com.ibm.eic.cache.ResourceCollectionDeltaResult.CONTEXT_DIFFERS;
import static com.ibm.eic.cache.ResourceCollectionDeltaResult.CRITERIA_DIFFERENT;
import static com.ibm.eic.cache.ResourceCollectionDeltaResult.IDENTICAL;
import static com.ibm.eic.cache.ResourceCollectionDeltaResult.OLDCOLL_NOTFULL;
import static com.ibm.eic.cache.ResourceCollectionDeltaResult.TARGET_DIFFERENT;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.rcfdata.RelationshipInstance;
import com.ibm.eic.rcfdata.RelationshipList;
import com.ibm.eic.rcfdata.ResourceCollection;
import com.ibm.eic.rcfdata.ResourceCollectionCriteria;
import com.ibm.eic.rcfdata.ResourceInstance;
import com.ibm.eic.rcfdata.ResourceList;
import com.ibm.eic.rcfproc.ResourceCollectionParser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is used to process deltas for a ResourceCollection.  In order to determine the deltas, this class
 * takes in a previously cached ResourceCollection, and a newly retrieved ResourceCollection.  The deltas that exists
 * between those two ResourceCollections is computed.  In order for the delta "processing" to be successful (in other
 * words, a "delta" computed), the "oldColl" (the previously cached ResourceCollection) cannot have a delta retrieve 
 * date.  Furthermore, the "newColl" (newly retrieved ResourceCollection) must not have a delta retrieve date either.
 * If either of these conditions is not met, the processing is considered to be "unsuccessful", and the full
 * "newColl" ResourceCollection is returned.
 * <BR>
 * When successful, this class will process the deltas, and return a ResourceCollection with an RC Context and all
 * deltas.
 */
public class ResourceCollectionDeltaProcessor {
	
	/**
	 * Separates relationship type, source type and target type in a relationship list key. The
	 * split below uses a limit of 3, so the first two parts must not contain this divider or the
	 * key would split in the wrong place.
	 */
	private static final String RELTYPES_DIVIDER = ";";
	
	/**
	 * Result state for one comparison. processDeltas builds a new processor per call, so these
	 * fields are never shared between calls.
	 */
	private ResourceCollection collection = null;
	private boolean fullCollection;
	private int deltaResult;
	
	/**
	 * Private so that instances come only from the static processDeltas.
	 */
	private ResourceCollectionDeltaProcessor() {}
	
	/**
	 * Returns a <CODE>ResourceCollectionDeltaResult</CODE> object, which contains the results of the processing of
	 * deltas.
	 * 
	 * @param oldData The serialized ResourceCollection contained in the ResourceCollection Providers cache
	 * @param newData The serialized, newly retrieved FULL ResourceCollection from the underlying service
	 * @return <CODE>ResourceCollectionDeltaResult</CODE> object, which contains the results of the processing of
	 * deltas.
	 * @throws ResourceCollectionException thrown if a ResourceCollection object cannot be deserialized in the 
	 * method
	 */
	public static ResourceCollectionDeltaResult processDeltas(byte[] oldData, byte[] newData)
		throws ResourceCollectionException {
		// Both arrays are parsed before any comparison, so a parse failure of either one ends the
		// call with ResourceCollectionException and no result.
		ResourceCollection oldColl = ResourceCollectionParser.parseResourceCollection(oldData);
		ResourceCollection newColl = ResourceCollectionParser.parseResourceCollection(newData);
		return processDeltas(oldColl,newColl);
	}
	
	
	
	/**
	 * Returns a <CODE>ResourceCollectionDeltaResult</CODE> object, which contains the results of the processing of
	 * deltas.
	 * 
	 * @param oldColl The ResourceCollection contained in the ResourceCollection Providers cache
	 * @param newColl The newly retrieved FULL ResourceCollection from the underlying service
	 * @return <CODE>ResourceCollectionDeltaResult</CODE> object, which contains the results of the processing of
	 * deltas.
	 * @throws ResourceCollectionException thrown if the deltas cannot be determined
	 */
	public static ResourceCollectionDeltaResult processDeltas(ResourceCollection oldColl, ResourceCollection newColl)
		throws ResourceCollectionException {
		// A fresh processor per call keeps result fields from carrying over from an earlier
		// comparison.
		ResourceCollectionDeltaProcessor processor = new ResourceCollectionDeltaProcessor();
		processor.processDeltasInternal(oldColl,newColl);
		return processor.getResourceCollectionDeltaResult();
	}
	
	/**
	 * returns the ResourceCollectionDeltaResult(internal) after processDeltas has been run
	 * 
	 * @return ResourceCollectionDeltaResult the delta result that has been processed from the newColl ResourceCollection
	 */
	protected ResourceCollectionDeltaResult getResourceCollectionDeltaResult(){
		// Wraps the collection object, so the byte form is only serialized if a caller asks for
		// it.
		return new ResourceCollectionDeltaResult(this.collection,fullCollection,deltaResult);
	}
	
	/**
	 * method to process the deltas on the oldColl ResourceCollection and the newColl ResourceCollection.
	 * 
	 * @param oldColl the previously cached ResourceCollection
	 * @param newColl the new Collection from the underlying resource
	 * @throws ResourceCollectionException
	 */
	protected void processDeltasInternal(ResourceCollection oldColl, ResourceCollection newColl)
		throws ResourceCollectionException {
		
		// The checks below run in order and the first match decides the result: an old delta beats
		// a new delta, which beats a target change, which beats a criteria change.
		ResourceCollectionCriteria oldCriteria = oldColl.getRcCriteria();
		ResourceCollectionCriteria newCriteria = newColl.getRcCriteria();
		
		//If oldColl is a deltaCollection, we do not know what/how it's missing resources, so 
		// we can not determine the deltas of the newColl
		if (oldCriteria.getLastRetrieveDate() != null && oldCriteria.getLastRetrieveDate().getTime() != 0) {
			// A last retrieve date that is non-null and not 0 ms marks a delta; a null or 0 date
			// marks a full collection. A delta cache cannot be compared, so the full new
			// collection is passed through.
			this.collection = newColl;
			this.fullCollection = true;
			this.deltaResult = OLDCOLL_NOTFULL;
		} else if (newCriteria.getLastRetrieveDate() != null && newCriteria.getLastRetrieveDate().getTime() != 0) {
			// newColl is already a delta collection.
			this.collection = newColl;
			// The new collection is itself a delta, so it is passed through unchanged and flagged
			// as not full.
			this.fullCollection = false;
			this.deltaResult = ALREADY_DELTA;
		} else if ((newColl.getTargetId() == null && oldColl.getTargetId() != null) || //null target check
				(newColl.getTargetId() != null && !newColl.getTargetId().equalsIgnoreCase(oldColl.getTargetId()))){
			// Target ids compare without case. Both null counts as the same target, and a null on
			// either side only counts as the same when the other is null too.
			this.collection = newColl;
			this.fullCollection = true;
			this.deltaResult = TARGET_DIFFERENT; //the target of the collection has changed
			
		} else if (!oldCriteria.equivalent(newCriteria)) { //Criteria check
			// Criteria that are not equivalent give no basis for a delta, so the full new
			// collection is returned.
			this.collection = newColl;
			this.fullCollection = true;
			this.deltaResult = CRITERIA_DIFFERENT;
		} else {
			// Now we finally go off into the delta processing.
			this.collection = new ResourceCollection(newColl.getTimestamp(),
					newColl.getTargetName(), newColl.getTargetId());
			// Starts as IDENTICAL. determineDeltas may set CONTEXT_DIFFERS and later
			// COLLECTION_DIFFERS, and the last one set wins. A context change plus changed
			// instances therefore reads COLLECTION_DIFFERS.
			this.fullCollection = false;
			this.deltaResult = IDENTICAL;
			
			// The result so far holds only timestamp and target. determineDeltas adds the
			// criteria, context, status and the changed lists.
			this.determineDeltas(oldColl, newColl);
		}
	
	}

	/**
	 * This method will process the delta's between the old <code>ResourceCollection</code> object and the new
	 * <code>ResourceCollection</code> object, and add those deltas into the <code>ResourceCollectionDeltaResult</code>
	 * object that will be returned to the caller.
	 *  
	 * @param oldColl The ResourceCollection contained in the ResourceCollection Providers cache
	 * @param newColl The newly retrieved FULL ResourceCollection from the underlying service
	 * @throws ResourceCollectionException
	 */
	protected void determineDeltas(ResourceCollection oldColl, ResourceCollection newColl)
		throws ResourceCollectionException {

		// set up the criteria.  NOTE  THAT WE ARE USING THE NEW COLLECTION CRITERIA - NOT OLD!!!
		this.collection.setRcCriteria(newColl.getRcCriteria().deepCopy());
		
		// set the last retrieve date for the delta's to the timestamp of our cached collection
		// at this point, the delta result (collection) will have the appropriate criteria to retrieve
		// the deltas for the oldColl (oldRcCollection from cached)
		this.collection.getRcCriteria().setLastRetrieveDate(oldColl.getTimestamp());

		// set the context and status...
		this.collection.setRcContext(newColl.getRcContext());
		this.collection.setRcStatus(newColl.getRcStatus());
		
		// check for context differences
		if (!newColl.getRcContext().equivalent(oldColl.getRcContext())) {
			// Set before the lists are compared, so any changed resource or relationship below
			// replaces it with COLLECTION_DIFFERS.
			this.deltaResult = CONTEXT_DIFFERS;
		}
		
		// calculate the set of Resource list types
		Set<String> rscListTypes = new HashSet<String>();
		// Keys from both collections are joined so that a list present on only one side is still
		// visited.
		Set<String> oldResourceLists = oldColl.getResourceLists().keySet();
		Set<String> newResourceLists = newColl.getResourceLists().keySet();
		List<RelationshipList> oldRelationshipLists = oldColl.getRelationshipLists();
		List<RelationshipList> newRelationshipLists = newColl.getRelationshipLists();
		rscListTypes.addAll(oldResourceLists);
		rscListTypes.addAll(newResourceLists);
		
		
		//calculate the set of relationship list identifiers
		Set<String> relListTypes = new HashSet<String>();
		// A null relationship list collection adds no keys.
		if (null != oldRelationshipLists) {
			for (RelationshipList rsList : oldRelationshipLists) {
				// now we will calculate the RelationshipList "identifier".  This will consist of the
				// relationship type, the source resource type, and the target resource type.
				String type = rsList.getRelationshipType();
				// Key example: type "runsOn", source "Server", target "Host" gives
				// "runsOn;Server;Host". The same key from both collections collapses to one entry
				// in the set.
				type = type.concat(RELTYPES_DIVIDER);
				type = type.concat(rsList.getSourceType());
				type = type.concat(RELTYPES_DIVIDER);
				type = type.concat(rsList.getTargetType());
				relListTypes.add(type);
			}
		}
		
		if (null != newRelationshipLists) {
			for (RelationshipList rsList : newRelationshipLists) {
				// now we will calculate the RelationshipList "identifier".  This will consist of the
				// relationship type, the source resource type, and the target resource type.
				String type = rsList.getRelationshipType();
				type = type.concat(RELTYPES_DIVIDER);
				type = type.concat(rsList.getSourceType());
				type = type.concat(RELTYPES_DIVIDER);
				type = type.concat(rsList.getTargetType());
				relListTypes.add(type);
			}
		}

		//Process the Resource Lists, traversing them if the delta needs to be determined.
		for (String rscListType : rscListTypes) {
			// Only lists that end up with instances are added, so an unchanged list is absent from
			// the delta.
			ResourceList rsltRscList = null;
			ResourceList oldRscList = oldColl.getResourceLists().get(rscListType);
			ResourceList newRscList = newColl.getResourceLists().get(rscListType);
			// A list only in the new collection is taken over whole, with its instances as
			// retrieved.
			if (oldRscList == null) {// the list only exists in the new collection
				// the whole new list is taken over as the delta
				rsltRscList =  newRscList;
				// Set even if that new list has no instances. Such a list is then not added, but
				// the result still reads COLLECTION_DIFFERS.
				this.deltaResult = COLLECTION_DIFFERS;
			} else if (newRscList == null) { // the new collection is missing the list - full deletion of the list
				// Copies the old resource list and changes them all to deletions
				rsltRscList = new ResourceList(oldRscList.getResourceType());
				// The whole list was removed. Comparing the old list against an empty one turns
				// each old instance into a deletion entry.
				this.deltaResult = COLLECTION_DIFFERS;
				
				// comparing against an empty list marks every old resource as deleted
				this.determineDeltas(rsltRscList, oldRscList, new ResourceList(oldRscList.getResourceType()));
			} else {
				
				// we don't know at this point if the resource list is a true delta
				rsltRscList = new ResourceList(newRscList.getResourceType());
				// determine the delta's amongst the two lists
				this.determineDeltas(rsltRscList, oldRscList, newRscList);
			}
			
			// ONLY if the new resource list had changes should it be added in...
			if(null != rsltRscList.getInstances() && rsltRscList.getInstances().size() > 0)
				this.collection.addResourceList(rsltRscList);
		}

		
		/*
		 * Now the same is done with the relationship lists:
		 * determine if there are new/changed/deleted relationship lists.
		 */
		for( String rllType: relListTypes){
			RelationshipList rsltRelList =  null;
			
			//split out the identifiers
			String[] relTypes = rllType.split(RELTYPES_DIVIDER, 3);
			// The split with limit 3 returns the three parts of the key built above, in the same
			// order.
			RelationshipList oldRelList = oldColl.getRelationshipList(relTypes[0], relTypes[1], relTypes[2]);
			RelationshipList newRelList = newColl.getRelationshipList(relTypes[0], relTypes[1], relTypes[2]);
			
			// Same rules as for resource lists: a new-only list is taken whole, and a missing new
			// list becomes all deletions.
			if (oldRelList == null) {
				rsltRelList =  newRelList;
				this.deltaResult = COLLECTION_DIFFERS;
			} else {
				if (newRelList == null) { // the new collection is missing the list - full deletion of the list
					// Copies the old relationship list and changes them all to deletions
					rsltRelList = new RelationshipList(oldRelList.getRelationshipType(), oldRelList.getSourceType(), 
							oldRelList.getTargetType());
					
					// comparing against an empty list marks every old relationship as deleted
					this.determineDeltas(rsltRelList, oldRelList, new RelationshipList(oldRelList.getRelationshipType(), oldRelList.getSourceType(), 
							oldRelList.getTargetType()));
				}
				else {  // the new list exists, so determine the deltas amongst the two lists
					rsltRelList = new RelationshipList(newRelList.getRelationshipType(), newRelList.getSourceType(), 
							newRelList.getTargetType());
					this.determineDeltas(rsltRelList, oldRelList, newRelList);
				}
			}
			
			//ONLY add the relationship list if it has relationship instances in it!
			if(null != rsltRelList.getRelationshipInsts() && rsltRelList.getRelationshipInsts().size() > 0)
				this.collection.addRelationshipList(rsltRelList);
		}
	}
	
	/**
	 * Processes the old and new resource list parameters to create a delta list and add it to the rsltRscList.
	 * The delta list is based off of the resources that are in the old and new lists, and not the last
	 * retrieve dates on the lists themselves.
	 * @param rsltRscList resource list that will hold the delta result
	 * @param oldRscList old resource list that this method is processing
	 * @param newRscList new resource list that is going to be processed for deltas
	 * @throws ResourceCollectionException
	 */
	protected void determineDeltas(ResourceList rsltRscList, ResourceList oldRscList, ResourceList newRscList) 
		throws ResourceCollectionException {
		
		// Ids from both lists are gathered so each instance is compared once. A null instance list
		// adds no ids.
		List<ResourceInstance> oldRscInsts = oldRscList.getInstances();
		List<ResourceInstance> newRscInsts = newRscList.getInstances();
		// calculate the set of resource instance identifiers
		Set<String> rscInstIds = new HashSet<String>();
		if (null != oldRscInsts) {
			for (ResourceInstance instance : oldRscInsts) 
				rscInstIds.add(instance.getResourceId());
		}
		
		if (null != newRscInsts) {
			for (ResourceInstance instance : newRscInsts) 
				rscInstIds.add(instance.getResourceId());
		}
		
		//now we know which resources are in either list...
		for (String resourceID : rscInstIds) {
			ResourceInstance rsltRscInst = null;
			ResourceInstance oldRscInst = oldRscList.getResourceInstance(resourceID);
			ResourceInstance newRscInst = newRscList.getResourceInstance(resourceID);
			// Added instances are taken from the new list as they are.
			if (oldRscInst == null) { // newly added
				rsltRscInst = newRscInst;
			} else if (newRscInst == null) { // deleted, so make a copy of old with the flag set to false
				// A deletion entry carries only name, id, type and the false flag. Other data of
				// the old instance are not carried over.
				rsltRscInst = new ResourceInstance(oldRscInst.getResourceName(), oldRscInst.getResourceId(), 
						oldRscInst.getResourceType(), false);
			} else { // both instances exist, so keep the new one only if it changed
				// Unchanged instances are left out, so a result list with no instances means no
				// change for that type.
				if (!newRscInst.equivalent(oldRscInst)) {
					rsltRscInst = newRscInst;
				}
			}
			
			if (rsltRscInst != null) { 
				rsltRscList.addInstance(rsltRscInst);
				// Any kept instance moves the result to COLLECTION_DIFFERS.
				this.deltaResult = COLLECTION_DIFFERS;
			}
		}
		
	}
	
	/**
	 * Processes the old and new relationship list parameters to create a delta list and add it to the rsltRelList.
	 * The delta list is based off of the relationships that are in the old and new lists, and not the last
	 * retrieve dates on the lists themselves.
	 * @param rsltRelList relationship list that will hold the delta result
	 * @param oldRelList old relationship list that this method is processing
	 * @param newRelList new relationship list that is going to be processed for deltas
	 * @throws ResourceCollectionException
	 */
	protected void determineDeltas(RelationshipList rsltRelList, RelationshipList oldRelList, RelationshipList newRelList) 
		throws ResourceCollectionException {
		
		// Ids from both lists are gathered so each relationship is compared once. A null instance
		// list adds no ids.
		List<RelationshipInstance> oldRelInsts = oldRelList.getRelationshipInsts();
		List<RelationshipInstance> newRelInsts = newRelList.getRelationshipInsts();
		// calculate the set of relationship instance identifiers
		Set<String> relInstIds = new HashSet<String>();
		if (null != oldRelInsts) {
			for (RelationshipInstance instance : oldRelInsts) 
				relInstIds.add(instance.getRelationshipId());
		}
		
		if (null != newRelInsts) {
			for (RelationshipInstance instance : newRelInsts) 
				relInstIds.add(instance.getRelationshipId());
		}
		
		//now we know which relationships are in either list...
		for (String id : relInstIds) {
			RelationshipInstance rsltRelInst = null;
			RelationshipInstance oldRelInst = oldRelList.getRelationshipInstance(id);
			RelationshipInstance newRelInst = newRelList.getRelationshipInstance(id);
			if (oldRelInst == null) { // newly added
				rsltRelInst = newRelInst;
			} else if (newRelInst == null) { // deleted, so make a copy of old with the flag set to false
				// A deleted relationship keeps its id, type and both end references so it can
				// still be matched to its link. Other fields are dropped.
				rsltRelInst = new RelationshipInstance(oldRelInst.getRelationshipId(), oldRelInst.getRelationshipType(), false);
				rsltRelInst.setSourceReference(oldRelInst.getSourceReference());
				rsltRelInst.setTargetReference(oldRelInst.getTargetReference());
			}
			else { // both instances exist, so keep the new one only if it changed
				if (!newRelInst.equivalent(oldRelInst)) { 
					rsltRelInst = newRelInst;
				}
			}
			if (rsltRelInst != null) { 
				rsltRelList.addRelationshipInst(rsltRelInst);
				// Any kept relationship moves the result to COLLECTION_DIFFERS.
				this.deltaResult = COLLECTION_DIFFERS;
			}
		}
		
	}
}
