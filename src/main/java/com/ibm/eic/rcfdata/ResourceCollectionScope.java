package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.utils.Copyable;

/**
 * Groups the criteria, target and configuration info of a resource collection.
 */
public class ResourceCollectionScope implements Copyable
{
	static final long serialVersionUID = -3115603229901408639L;

	public static String TAG = "ResourceCollectionScope";
	
	private ResourceCollectionCriteria criteria = null;
	private ResourceCollectionTarget target = null;
	private ResourceCollectionConfigInfo configInfo = null;
	
	public ResourceCollectionScope()
			throws ResourceCollectionException
	{
		super();
	}

	
	/**
	 * Constructor which sets the resource collection criteria used to specify
	 * the contents of the resource collection.
	 *
	 * @param criteria ResourceCollectionCriteria defining the contents of the
	 * 	resource collection
	 * @throws ResourceCollectionException
	 */
	public ResourceCollectionScope(ResourceCollectionCriteria criteria)
			throws ResourceCollectionException
	{
		super();
		this.criteria = criteria;
	}
	
	/**
	 * This method returns the ResourceCollectionCriteria associated with the
	 * ResourceCollectionScope.  It returns null if one has not been set
	 * 
	 * @return ResourceCollectionCriteria object for the ResourceCollectionScope
	 */
	public ResourceCollectionCriteria getResourceCollectionCriteria()
	{
		return this.criteria;
	}
	
	/**
	 * This method returns the ResourceCollectionTarget associated with the
	 * ResourceCollectionScope.  It returns null if one has not been set
	 * 
	 * @return ResourceCollectionTarget for the ResourceCollectionScope
	 */
	public ResourceCollectionTarget getResourceCollectionTarget()
	{
		return this.target;
	}
	
	/**
	 * This method returns the ResourceCollectionConfigInfo associated with the
	 * ResourceCollectionScope.  It returns null if one has not been set
	 * 
	 * @return ResourceCollectionConfigInfo for the ResourceCollectionScope
	 */
	public ResourceCollectionConfigInfo getResourceCollectionConfigInfo()
	{
		return configInfo;
	}

	public void setResourceCollectionCriteria(ResourceCollectionCriteria rcc)
	{
		this.criteria = rcc;
	}

	public void setResourceCollectionTarget(ResourceCollectionTarget rct)
	{
		this.target = rct;
	}

	public void setResourceCollectionConfigInfo(ResourceCollectionConfigInfo rcci)
	{
		this.configInfo = rcci;
	}

	/** Determine if two ResourceCollectionScope objects are equal by comparing
	 * their ResourceCollectionCriteria, ResourceCollectionTarget, and
	 * ResourceCollectionConfigInfo objects.
	 * 
	 * @param obj Object representing the second ResourceCollectionScope object
	 * @return boolean indicating whether two object are equal
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || !(obj instanceof ResourceCollectionScope))
			return false;
		ResourceCollectionScope rcc = (ResourceCollectionScope) obj;
		
		if ((configInfo == null && rcc.configInfo != null)
				|| (configInfo != null && !configInfo.equals(rcc.configInfo)))
		{
			return false;
		}
		
		if ((criteria == null && rcc.criteria != null)
				|| (criteria != null && !criteria.equals(rcc.criteria)))
		{
			return false;
		}
		
		if ((target == null && rcc.target != null)
				|| (target != null && !target.equals(rcc.target)))
		{
			return false;
		}
		
		return true;
	}

	
	/** Generate a hashCode for the object.
	 */
	@Override
	public int hashCode()
	{
		// This combines the same three fields that equals compares. With all three null the result
		// is 31*(31*(31*1+0)+0)+0 = 29791.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((configInfo == null) ? 0 : configInfo.hashCode());
		result = prime * result + ((criteria == null) ? 0 : criteria.hashCode());
		result = prime * result + ((target == null) ? 0 : target.hashCode());
		return result;
	}
	
	/**
	 * Dump the object to a string.
	 */
	@Override
	public String toString()
	{
		return this.toString("");
	}
	
	protected String toString(String indent)
	{
		// With all three parts null this returns an empty string. Otherwise each present part
		// starts on a new line, one tab deeper than indent.
		String toString = "";
		
		if (null != this.criteria)
		{
			toString += "\n" + indent + "\tResourceCollectionCriteria:  " + this.criteria.toString(indent + "\t");
		}
		
		if (null != this.target)
		{
			toString += "\n" + indent + "\tResourceCollectionTarget:  " + this.target.toString(indent + "\t");
		}
		
		if (null != this.configInfo)
		{
			toString += "\n" + indent + "\tResourceCollectionConfigInfo:  " + this.configInfo.toString(indent + "\t");
		}
		
		return toString;
	}

	/* (non-Javadoc)
	 * @see com.ibm.eic.utils.Copyable#deepCopy()
	 */
	@Override
	public Object deepCopy()
			throws ResourceCollectionException
	{
		// Any Throwable from clone(), not only CloneNotSupportedException, is wrapped. The runtime
		// class name is passed as the message argument.
		try
		{
			return this.clone();
		}
		catch (Throwable t)
		{
			throw new ResourceCollectionException(
					ResourceCollectionMessage.CLONE_NOT_SUPPORTED,
					new Object[] { this.getClass().getName() },
					t);
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone()
			throws CloneNotSupportedException
	{
		// super.clone() copies the three references. Each non-null one is then replaced by its own
		// clone() result so the copy does not hold the same objects. A null part stays null.
		ResourceCollectionScope obj = (ResourceCollectionScope) super.clone();
		
		// The criteria clone() already returns ResourceCollectionCriteria, so it needs no cast,
		// unlike the other two.
		if (null != this.criteria)
			obj.criteria = this.criteria.clone();
		
		if (null != this.target)
			obj.target = (ResourceCollectionTarget) this.target.clone();
		
		if (null != this.configInfo)
			obj.configInfo = (ResourceCollectionConfigInfo) this.configInfo.clone();
			
		return obj;
	}

	@Override
	public boolean equivalent(Object object) throws ResourceCollectionException
	{
		// There is no same-instance shortcut, and each part is compared with equivalent rather
		// than equals. Any null/non-null mismatch returns false.
		if (object == null || !(object instanceof ResourceCollectionScope))
			return false;
		
		ResourceCollectionScope rcs = (ResourceCollectionScope) object;
		
		if ((criteria == null && rcs.criteria != null)
				|| (criteria != null && !criteria.equivalent(rcs.criteria)))
		{
			return false;
		}
		
		if ((target == null && rcs.target != null)
				|| (target != null && !target.equivalent(rcs.target)))
		{
			return false;
		}
		
		if ((configInfo == null && rcs.configInfo != null)
				|| (configInfo != null && !configInfo.equivalent(rcs.configInfo)))
		{
			return false;
		}
		
		return true;
	}
}
