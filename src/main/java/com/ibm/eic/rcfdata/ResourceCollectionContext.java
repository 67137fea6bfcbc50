package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.utils.Copyable;
import com.ibm.eic.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The objects of ResourceCollectionContext represent all item of ResourceCollectionContext objects in the domain model.
 * This class declares the api for all those objects to manipulate if they need to.
 *
 */
public class ResourceCollectionContext implements Copyable {
	public static String TAG = ResourceCollectionContext.class.getSimpleName();
	
	private List<ResourceInstance> ris = null;
	private static final long serialVersionUID = -2000825082447227563L;

	
	/**
	 * Creates a deep copy of this object.
	 * @return deep Copied instance 
	 */
	public Object deepCopy() throws ResourceCollectionException {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new ResourceCollectionException(ResourceCollectionMessage.CLONE_NOT_SUPPORTED, e);
		}
	}
	
	/**
	 * Clones the ResourceCollectionContext object.
	 * @return clone of this object
	 */
	public Object clone() throws CloneNotSupportedException {
		// The clone gets its own list of cloned instances, so adding to either object's list does
		// not affect the other. A null list stays null, and a null element throws
		// NullPointerException.
		ResourceCollectionContext rcc = (ResourceCollectionContext) super.clone();
		if(null != this.ris) {
			rcc.ris = new ArrayList<ResourceInstance>(ris.size());
			for(ResourceInstance instance: ris)
				rcc.ris.add((ResourceInstance)instance.clone());
		}	
		return rcc;
	}
	
	/**
	 * Compares this object with the passed one for equality.
	 * @return boolean Returns true if this object equals passed one, false otherwise.
	 */
	public boolean equals(Object obj) {
		if (obj == this)
			return true;    // quick check
		if (obj == null || !(obj instanceof ResourceCollectionContext))
		    return false;
		ResourceCollectionContext rcc = (ResourceCollectionContext)obj;
		// List equality requires equal instances in the same order, whereas equivalent ignores
		// order.
		if ((ris == null && rcc.ris != null) ||
		    (ris != null && !ris.equals(rcc.ris)))
		        return false;

		return true;     
	}
	
	/**
	 * Compares this object with the passed one for equivalency.
	 * @return boolean Returns true if this object is semantically equivalent to other one, false otherwise.
	 */
	public boolean equivalent(Object obj) throws ResourceCollectionException {
		if (obj == null || !(obj instanceof ResourceCollectionContext))
		    return false;
		ResourceCollectionContext rcc = (ResourceCollectionContext)obj;
		if ((ris == null && rcc.ris != null) ||
		    (rcc.ris == null && ris != null))
		        return false;
		else if (ris != null && rcc.ris != null) {
			if(ris.size() != rcc.ris.size())
				return false;
			// Only this list's entries are looked up in the other one. With equal sizes, counts of
			// repeated entries are not compared.
			for(ResourceInstance instance:ris) {
				if(!Utilities.contains(rcc.ris, instance))
					return false;
			}	
		}
		return true;
	}


	/**
	 * @return the ris
	 */
	public List<ResourceInstance> getRis() {
		return ris;
	}


	/**
	 * @param ris the ris to set
	 */
	public void setRis(List<ResourceInstance> ris) {
		// The caller's list is stored as is, so later changes to it show here.
		this.ris = ris;
	}
	
	/**
	 * @param ris_ the ris to add
	 */
	public void addRis(List<ResourceInstance> ris_) {
		if(null == this.ris )
			this.ris = new ArrayList<ResourceInstance>();
		// A null ris_ throws NullPointerException.
		this.ris.addAll(ris_);
	}
	
	/**
	 * @param resourceInstance_ the resource instance to add
	 */
	public void addResourceInstance(ResourceInstance resourceInstance_) {
		if(null == this.ris )
			this.ris = new ArrayList<ResourceInstance>();
		this.ris.add(resourceInstance_);
	}
}
