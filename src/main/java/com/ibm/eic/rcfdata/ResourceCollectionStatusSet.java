package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.utils.Copyable;
import com.ibm.eic.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The ResourceCollectionStatusSet represents a set of ResourceCollectionStatus
 * objects collected by resource collection.
 */
public class ResourceCollectionStatusSet implements Copyable {

	/**
	 * The String representation for this class
	 */
	
	public static String TAG = "ResourceCollectionStatusSet";
	public static String ATTR_NAME = "name";

	private String name;
	private List<ResourceCollectionStatus> rcs;
	private static final long serialVersionUID = -7050305568987405510L;
	
	public ResourceCollectionStatusSet() {
		super();
	}	
	
	public ResourceCollectionStatusSet(String name_) {
		super();
		this.name = name_;
	}	
	
    /**
     *  copies this object
     */
	
	public Object deepCopy() throws ResourceCollectionException {
    	try {
    		return clone();
    	} catch (CloneNotSupportedException e) {
    		throw new ResourceCollectionException(
    				ResourceCollectionMessage.CLONE_NOT_SUPPORTED, e);
    	}
    }
    
    /**
     *  copies this object; the list is new, its elements are shared
     */
	
	public Object clone() throws CloneNotSupportedException {
		ResourceCollectionStatusSet rcss = (ResourceCollectionStatusSet) super.clone();
		rcss.name = this.name;
		// Holds this object's monitor while copying, so code that locks the same monitor cannot
		// change the list during the copy.
		synchronized (this) {
			if (null != this.rcs) {
				rcss.rcs = new ArrayList<ResourceCollectionStatus> (this.rcs.size());
				for (ResourceCollectionStatus rc : this.rcs) {
					rcss.rcs.add(rc);
				}
			}
		}	
		return rcss;
    }
    
    /**
     * @param obj
     * @return true if this object is equal to the other
     */
    
    public boolean equals(Object obj) {
		if (obj == this) return true;
		if (obj == null || (!(obj instanceof ResourceCollectionStatusSet))) {
			return false;
		}
		ResourceCollectionStatusSet rscRef = (ResourceCollectionStatusSet)obj;
		if ((this.name == null && rscRef.name != null) || 
				((this.name != null) && (!this.name.equalsIgnoreCase(rscRef.name)))) {
				return false;
		} else if ((this.rcs == null && rscRef.rcs != null) || 
				((this.rcs != null) && (!this.rcs.equals(rscRef.rcs)))) {
			return false;		
		}	    
		
		return true;
	}	
	
    /**
    * @param obj (Object) 
    * @returns true if this object is functionally equivalent to the other.
    * 
    * @throws com.ibm.eic.exceptions.ResourceCollectionException
    */
   
   public boolean equivalent(Object obj) throws ResourceCollectionException { 
		
		if ((obj == null) || (! (obj instanceof ResourceCollectionStatusSet))) {
			return false;
		}		
		ResourceCollectionStatusSet rscRef = (ResourceCollectionStatusSet)obj;		
		if ((this.name == null && rscRef.name != null) || 
			((this.name != null) && (!this.name.equalsIgnoreCase(rscRef.name)))) {
			return false;
		} else if (((this.rcs == null) && (rscRef.rcs != null)) ||
			   ((this.rcs != null) && (rscRef.rcs == null))) {
			return false;
		} else if ((this.rcs != null) && (rscRef.rcs != null)) {
			if (this.rcs.size() != rscRef.rcs.size()) {
				return false;
			}
			for (ResourceCollectionStatus rcsElement : this.rcs) {
				if (!Utilities.contains(rscRef.rcs, rcsElement)) {
					return false;
				}
			}			
		}			    
		return true;
    }
   
    /* getters/setters */
    
	/**
	 * Return the name associated with this resource collection status set
	 */	
	public String getName() {
		return name;
	}

	/**
	 * Set the name associated with this resource collection status set
	 */		
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Return a list of resource collection status objects in this set
	 */
	public List<ResourceCollectionStatus> getRcs() {
		return rcs;
	}

	/**
	 * Set a list of resource collection status objects in this set
	 */	
	public void setRcs(List<ResourceCollectionStatus> rcs) {
		this.rcs = rcs;
	}
	
	/**
	 * Add a resource collection status object to the list
	 */		
	public void addRcs (ResourceCollectionStatus rcs_) {
		if (null == this.rcs) {
			this.rcs = new ArrayList<ResourceCollectionStatus>();
		}
		this.rcs.add(rcs_);
	}
}
