/*
 * Holds the collection status of one resource list: its resource type, numeric status, percent
 * complete, details text and last collected date. Every field is a nullable object, so the
 * one-argument constructor leaves all but the type null. clone gives the copy its own Date and
 * Integer objects, and deepCopy wraps clone's failure in a ResourceCollectionException. equals
 * defers to equivalent, which compares all five fields null-safely, with strings compared ignoring
 * case. hashCode uses only the upper-cased type, so objects that are equal hash alike.
 */
package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.utils.Copyable;

import java.util.Date;

/**
 * Represents the status information from a resource list
 * during collection.  Contains the current status for the
 * resource list.
 */
public class ResourceListStatus implements Copyable {
    public static String TAG = "ResourceListStatus";
    
    public static String ATTR_TYPE = "resourceType";  // attribute - type (String)
    public static String ATTR_STATUS = "status";  // attribute - status (Integer)     
    public static String ATTR_COMPLETE = "complete"; // attribute - percent complete (Integer)
    public static String ATTR_DETAILS = "statusDetails"; // attribute - status details (String)
    public static String ATTR_DATE = "lastCollectedDate";  // attribute - last date collected (Date) 
           
    private String resourceType;
    /**
     * Boxed so that "never set" is null; the one-argument constructor leaves this and
     * percentComplete null.
     */
    private Integer status;
    private Integer percentComplete;
    private String statusString;
    private Date lastCollectedDate;   
    
   /**
     * Constructs a Resource List Status instance 
     */
    public ResourceListStatus(String type) {
    	this.resourceType = type;
    }
   /**
     * Constructs a Resource List Status instance w/ all attributes except the status string
     * 
     */
    public ResourceListStatus(String type, int status, int complete, Date reDate){
    	this.resourceType = type;
    	this.status = status;
    	this.percentComplete = complete;
    	this.lastCollectedDate = reDate;
    }
    /**
     * Constructs a Resource List Status instance with all attributes
     * 
     */
    public ResourceListStatus(String type, int status, int complete, String details, Date reDate){
    	// Delegates to the four-argument constructor, then adds the details text, which that
    	// constructor leaves null.
    	this(type,status,complete,reDate);
    	this.statusString = details;
    }
    
    public Object deepCopy() throws ResourceCollectionException
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new ResourceCollectionException(ResourceCollectionMessage.CLONE_NOT_SUPPORTED, e);
		}
	}
    public Object clone() throws CloneNotSupportedException
    {
        // super.clone copies every field reference; the date is then replaced so that changing the
        // copy's Date cannot change this object's date, while the immutable strings stay shared.
        ResourceListStatus rls = (ResourceListStatus) super.clone();

        if (null != this.lastCollectedDate)
        	rls.lastCollectedDate = new Date(this.lastCollectedDate.getTime());
        
        if (null != this.percentComplete)
        	rls.percentComplete = new Integer(this.percentComplete.intValue());
        
        rls.resourceType = this.resourceType;
        
        if(null != this.status)
        	rls.status = new Integer(this.status.intValue());
        
        rls.statusString = this.statusString;
    	        
        return rls;
    }
    /*
     * Determine if two ResourceListStatus objects are equal.  All attributes of the object must be equal.
     */
    public boolean equals(Object obj) { 
    	
        if (this == obj)
            return true;
        
        boolean isEquivalent = false;
        try
        {
            // A ResourceCollectionException from equivalent is treated as "not equal" rather than
            // passed on.
            isEquivalent = equivalent(obj);
        }
        catch (ResourceCollectionException e)
        {
            isEquivalent = false;
        }
        return isEquivalent;
    }
    /**
     * The resource type ignoring case, as equals compares it.
     */
    public int hashCode() {
        // Upper-casing makes "disk" and "DISK" hash alike, since equivalent treats them as equal;
        // the other fields are left out, which still keeps equal objects on equal hashes.
        return (resourceType == null) ? 0 : resourceType.toUpperCase().hashCode();
    }

    public boolean equivalent(Object obj) throws ResourceCollectionException
    {       
        // Null or a different type is never equivalent, so the casts below are always valid.
        if (null == obj || !(obj instanceof ResourceListStatus))
            return false;

        ResourceListStatus rls = (ResourceListStatus) obj;
        // Each field check passes when both values are null or both are equal; for example, a null
        // date against a set date returns false, and so does a set date against a null one.
        if (null == this.lastCollectedDate && null != rls.lastCollectedDate || 
        		null != this.lastCollectedDate && !this.lastCollectedDate.equals(rls.lastCollectedDate))
            return false;
        
        if (null == this.percentComplete && null != rls.percentComplete || 
        		null != this.percentComplete && !this.percentComplete.equals(rls.percentComplete))
            return false;
        
        if (null == this.status && null != rls.status || null != this.status && !this.status.equals(rls.status))
            return false;

        if (null == this.resourceType && null != rls.resourceType || 
        		null != this.resourceType && !this.resourceType.equalsIgnoreCase(rls.resourceType))
            return false;

        // Details text is compared ignoring case, so "Done" matches "DONE".
        if (null == this.statusString && null != rls.statusString || 
        		null != this.statusString && !this.statusString.equalsIgnoreCase(rls.statusString))
            return false;
        
        return true;
    }
    
    public int getStatus() {
        // Unboxing requires the status to be set; if it is still null, as after the one-argument
        // constructor, this throws NullPointerException. getPercentComplete behaves the same way.
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public int getPercentComplete() {
        return percentComplete;
    }
    public void setPercentComplete(int percentComplete) {
        this.percentComplete = percentComplete;
    }
    public String getStatusString() {
        return statusString;
    }
    public void setStatusString(String statusString) {
        this.statusString = statusString;
    }
    public Date getLastCollectedDate() {
        return lastCollectedDate;
    }
    public void setLastCollectedDate(Date lastCollectedDate) {
        this.lastCollectedDate = lastCollectedDate;
    }
    public String getResourceType() {
        return resourceType;
    }
    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }
	   private static final long serialVersionUID = -8234824239893322812L;
}
