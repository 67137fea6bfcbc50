package com.ibm.eic.cache;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.rcfdata.ResourceCollection;
import com.ibm.eic.rcfproc.ResourceCollectionParser;
import com.ibm.eic.rcfproc.ResourceCollectionSerializer;

import java.io.Serializable;

/**
 * This class is meant to be returned by the <CODE>ResourceCollectionDeltaProcessor</CODE>, which determines what
 * the difference is between the old <CODE>ResourceCollection</CODE> object and the newly retrieved 
 * <CODE>ResourceCollection</CODE> object.  What this class contains is information about those deltas, and also
 * information about the comparison of identical criteria information.
 */
public class ResourceCollectionDeltaResult implements Serializable {
	
	/**
	 * A fixed id keeps serialized results readable as long as the fields stay compatible.
	 */
	static final long serialVersionUID = -304447726935248273L;
	
	/**
	 * Codes set by ResourceCollectionDeltaProcessor. Codes 0 to 2 come from a full comparison.
	 * Codes 3 to 6 mean the new collection was passed through as retrieved, without computing a
	 * delta.
	 */
	public static final int IDENTICAL = 0;
	public static final int CONTEXT_DIFFERS = 1;
	public static final int COLLECTION_DIFFERS = 2;
	public static final int CRITERIA_DIFFERENT = 3;
	public static final int TARGET_DIFFERENT = 4;
	public static final int ALREADY_DELTA = 5;
	public static final int OLDCOLL_NOTFULL = 6;
	
	/**
	 * Each constructor sets exactly one of collection and collectionData. The other is filled on
	 * first access and then kept.
	 */
	private ResourceCollection collection = null;
	private byte[] collectionData = null;
	private boolean fullCollection;
	private int deltaResult;
	
	/**
	 * Constructor for ResourceCollectionDeltaResult which allows to store the ResourceCollection that was "processed"
	 * to find deltas for; whether or not the collection contains all resources / relationships; and an int representing
	 * the Delta Processing Results of the two collections.
	 * 
	 * @param collection The object that contains the processed ResourceCollection (could be delta or full)
	 * @param fullCollection boolean indicating that the resulting processed ResourceCollection is a full cache, which
	 * 			contains all Resources/Relationships (true) or not (false)
	 * @param deltaResult integer representing the appropriate result from comparing the oldRcCollection to the newRcCollection
	 * 
	 */
	public ResourceCollectionDeltaResult(ResourceCollection collection, boolean fullCollection,
			int deltaResult) {
		super();
		this.collection = collection;
		this.fullCollection = fullCollection;
		this.deltaResult = deltaResult;
	}

	/**
	 * Constructor for ResourceCollectionDeltaResult which allows to store the ResourceCollection that was "processed"
	 * to find deltas for; whether or not the collection contains all resources / relationships; and an int representing
	 * the Delta Processing Results of the two collections.
	 * 
	 * @param collection The serialized ResourceCollection (could be delta or full)
	 * @param fullCollection boolean indicating that the resulting processed ResourceCollection is a full cache, which
	 * 			contains all Resources/Relationships (true) or not (false)
	 * @param deltaResult integer representing the appropriate result from comparing the oldRcCollection to the newRcCollection
	 * 
	 */
	public ResourceCollectionDeltaResult(byte[] collection, boolean fullCollection,
			int deltaResult) {
		super();
		this.collectionData = collection;
		this.fullCollection = fullCollection;
		this.deltaResult = deltaResult;
	}
	
	
	/**
	 * method that returns the collection represented in an object form; this may result in having to deserialize
	 * the collection
	 * 
	 * @return ResourceCollection object
	 * @throws ResourceCollectionException thrown if there is an issue deserializing the underlying byte[]
	 */
	public ResourceCollection getCollection() throws ResourceCollectionException {
		// Parsed once and kept, so later calls return the same object.
		if (this.collection == null) {
			this.collection = ResourceCollectionParser.parseResourceCollection(this.collectionData);
		}
		return this.collection;
	}
	
	/**
	 * method that returns the collection represented in byte[] form; this may result in having to serialize
	 * the collection pojo
	 * 
	 * @return byte[] of the serialized ResourceCollectionObject
	 * @throws ResourceCollectionException thrown if there is an issue serializing the underlying collection
	 */
	public byte[] getCollectionData() throws ResourceCollectionException {
		if (this.collectionData == null) {
			// Serialized once and kept. Changes made to the collection object after this call are
			// not reflected in the returned bytes.
			this.collectionData = ResourceCollectionSerializer.serialize(this.collection);
		}
		return this.collectionData;
	}
	
	/**
	 * method to determine if the resulting ResourceCollection is either a delta (or related to a delta - such that
	 * it is in deltamode) or not.
	 * <BR>
	 * 
	 * @return boolean indicating if the resulting ResourceCollection is a full cache (true), or a deltaCollection (false)
	 */
	public boolean fullCollection() throws ResourceCollectionException {
		// Only true when the collection holds all resources and relationships. Delta results and
		// passed-through deltas give false.
		return fullCollection;
	}
	
	/**
	 * method to return the integer result representing the comparison between the oldRcCollection and the newRcCollection
	 * <BR>
	 * 
	 * @return integer indicating the results of comparing the oldRcCollection to the newRcCollection
	 */
	public int getDeltaProcessingResult() throws ResourceCollectionException {
		return deltaResult;
	}
}
