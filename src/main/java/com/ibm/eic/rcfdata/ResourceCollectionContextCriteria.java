package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.utils.Copyable;
import com.ibm.eic.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The objects of ResourceCollectionContextCriteria represent all item of ResourceCollectionContextCriteria objects in the domain model.
 * This class declares the api for all those objects to manipulate if they need to.
 *
 */
public class ResourceCollectionContextCriteria implements Copyable {
	public static String TAG = ResourceCollectionContextCriteria.class.getSimpleName();

	private List<ResourceListCriteria> resourceLCs;
	
	private static final long serialVersionUID = -4801441627709250243L;

	/**
	 * Covariant return type, so callers get a ResourceCollectionContextCriteria without a cast.
	 */
	@Override
	public ResourceCollectionContextCriteria deepCopy() throws ResourceCollectionException {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new ResourceCollectionException(ResourceCollectionMessage.CLONE_NOT_SUPPORTED, e);
		}
	}
	
	@Override
	public ResourceCollectionContextCriteria clone() throws CloneNotSupportedException {
		// The clone gets its own list of cloned criteria. A null list stays null, and a null
		// element throws NullPointerException.
		ResourceCollectionContextCriteria rf = (ResourceCollectionContextCriteria) super.clone();
		if(null != this.resourceLCs) {
			rf.resourceLCs = new ArrayList<ResourceListCriteria>(resourceLCs.size());
			for(ResourceListCriteria criteria:resourceLCs)
				rf.resourceLCs.add((ResourceListCriteria)criteria.clone());
		}	
		return rf;
	}
	
	

	/**
	 * Compares this object with the passed one for equality.
	 * @return boolean Returns true if this object equals passed one, false otherwise.
	 */
	public boolean equals(Object obj) {
		if (obj == this)
			return true;    // quick check
		if (obj == null || !(obj instanceof ResourceCollectionContextCriteria))
		    return false;
		ResourceCollectionContextCriteria rccc = (ResourceCollectionContextCriteria)obj;
		// Order-sensitive list equality, whereas equivalent accepts the same criteria in any
		// order.
		if ((resourceLCs == null && rccc.resourceLCs != null) ||
		    (resourceLCs != null && !resourceLCs.equals(rccc.resourceLCs)))
		        return false;

		return true;     
	}

	/**
	 * Compares this object with the passed one for equivalency.
	 * @return boolean Returns true if this object is semantically equivalent to other one, false otherwise.
	 */
	public boolean equivalent(Object obj) throws ResourceCollectionException {
		if (obj == null || !(obj instanceof ResourceCollectionContextCriteria))
		    return false;
		ResourceCollectionContextCriteria rccc = (ResourceCollectionContextCriteria)obj;
		if ((resourceLCs == null && rccc.resourceLCs != null) ||
		    (rccc.resourceLCs == null && resourceLCs != null))
			return false;
		if (resourceLCs != null && rccc.resourceLCs != null) {
			if(resourceLCs.size() != rccc.resourceLCs.size())
				return false;
			// Only this list's criteria are looked up in the other one, and the size check is the
			// only guard in the other direction.
			for(ResourceListCriteria criteria:resourceLCs){
				if(!Utilities.contains(rccc.resourceLCs, criteria))
					return false;
			}
		}
		return true;
	}
	

	/**
	 * @return the resourceLCs
	 */
	public List<ResourceListCriteria> getResourceLCs() {
		return resourceLCs;
	}


	/**
	 * @param resourceLCs the resourceLCs to set
	 */
	public void setResourceLCs(List<ResourceListCriteria> resourceLCs) {
		this.resourceLCs = resourceLCs;
	}


	/**
	 * @param resourceLC the resourceLC to add
	 */
	public void addResourceLC(ResourceListCriteria resourceLC) {
		if(null == this.resourceLCs)
			this.resourceLCs = new ArrayList<ResourceListCriteria>();
		this.resourceLCs.add(resourceLC);
	}
	
	public String toString() {
		return toString( "" );
	}
	
	protected String toString( String indent ) {
		// A null or empty list returns only the placeholder; otherwise the criteria are listed
		// without it.
		StringBuffer toString = new StringBuffer( "< Context Criteria Empty >" );
		if ( null == this.resourceLCs || this.resourceLCs.isEmpty() )
			return toString.toString();
		toString.setLength( 0 );
		for ( ResourceListCriteria criteria : this.resourceLCs ){
			// Each criterion goes on its own line, and its nested output is indented one tab
			// deeper. For example, an indent of one tab gives lines starting with two tabs.
			toString.append( "\n" + indent + "\tResourceListCriteria:  " + criteria.toString(indent + "\t") );
		}
		return toString.toString();
	}
}
