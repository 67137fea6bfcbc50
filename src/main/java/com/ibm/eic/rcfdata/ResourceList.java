/*
 * Holds a resource type and an ordered list of ResourceInstance objects, with clone, equals and
 * equivalent built on the matching ResourceInstance methods. The list is null until it is set or
 * created by an add method, and getResourceInstance looks up a member by id.
 */
package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.utils.Copyable;
import com.ibm.eic.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class ResourceList implements Copyable {
	public static String TAG = "ResourceList";
	public static String ATTR_TYPE = "resourceType";

	private String resourceType;
	/**
	 * Null until setInstances or an add method supplies a list; getInstances returns this live
	 * list.
	 */
	private List<ResourceInstance> instances;
	
	private static final long serialVersionUID = 6039811536018806343L;

	public ResourceList(String type) {
		resourceType = type;
	}

	/**
	 * @see Copyable#deepCopy()
	 */
	public Object deepCopy() throws ResourceCollectionException {
		try {
			return this.clone();
		} catch (CloneNotSupportedException e) {
			throw new ResourceCollectionException(
					ResourceCollectionMessage.CLONE_NOT_SUPPORTED, e);
		}
	}

	/**
	 * @see Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException {

		ResourceList copy = (ResourceList) super.clone();

		copy.resourceType = resourceType;

		// The list is rebuilt under this object's monitor with ResourceInstance.clone on each
		// entry, so the copy shares no ResourceInstance objects with this list.
		synchronized (this) {

			if (null != instances) {

				copy.instances = new ArrayList<ResourceInstance>(
						instances.size());

				for (ResourceInstance instance : instances)
					copy.instances.add((ResourceInstance) instance
							.clone());
			}
		}

		return copy;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if ((obj == null) || (!(obj instanceof ResourceList)))
			return false;

		ResourceList rscList = (ResourceList) obj;

		if (((resourceType == null) && (rscList.resourceType != null))
				|| ((resourceType != null) && !resourceType
						.equalsIgnoreCase(rscList.resourceType)))
			return false;

		// List.equals is order-sensitive and uses ResourceInstance.equals, so the same instances
		// in another order are not equal here, whereas equivalent ignores order.
		if ((instances == null) && (rscList.instances != null)
				|| ((instances != null) && !instances.equals(rscList.instances)))
			return false;

		return true;
	}

	/**
	 * @see Copyable#equivalent(Object)
	 */
	public boolean equivalent(Object obj) throws ResourceCollectionException {

		if (obj == null || !(obj instanceof ResourceList))
			return false;

		ResourceList rscList = (ResourceList) obj;

		if (((resourceType == null) && (rscList.resourceType != null))
				|| ((resourceType != null) && !resourceType
						.equalsIgnoreCase(rscList.resourceType)))
			return false;

		if (((instances == null) && (rscList.instances != null))
				|| ((rscList.instances == null) && (instances != null)))
			return false;

		if ((null != instances) && (null != rscList.instances)) {

			// The lists must have the same size, and each own instance must pass
			// Utilities.contains against the other list; order plays no part.
			if (instances.size() != rscList.instances.size())
				return false;

			for (ResourceInstance inst : instances)
				if (!Utilities.contains(rscList.instances, inst))
					return false;
		}

		return true;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	/**
	 * Gets the instances
	 * 
	 * @return Returns a list
	 */
	public List<ResourceInstance> getInstances() {
		return instances;
	}

	/**
	 * Sets the instances
	 * 
	 * @param instances
	 *            The instances to set
	 */
	public void setInstances(List<ResourceInstance> instances) {
		this.instances = instances;
	}

	/**
	 * Adds the instances
	 * 
	 * @param instances_
	 *            The instances to add
	 */
	public void addInstances(List<ResourceInstance> instances_) {
		if (null == instances) {
			// Unlike ResourceInstance.addMrs, this always adds into a list owned by this object,
			// copying the given references rather than adopting the caller's list.
			instances = new ArrayList<ResourceInstance>();
		}

		instances.addAll(instances_);
	}

	/**
	 * Adds an instance
	 * 
	 * @param instances_
	 *            The instance to add
	 */
	public void addInstance(ResourceInstance instances_) {
		if (null == instances) {
			instances = new ArrayList<ResourceInstance>();
		}

		instances.add(instances_);
	}

	/**
	 * Gets the instance with the given resourceID
	 * 
	 * @param resourceID
	 *            the resourceID
	 * 
	 * @return Instance with the given resourceID, if any
	 */
	public ResourceInstance getResourceInstance(String resourceID) {

		if (null != instances) {

			for (ResourceInstance instance : instances)
				if (instance.getResourceId().equals(resourceID)) {
					return instance;
				}
		}

		return null;
	}
}
