package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.utils.Copyable;
import com.ibm.eic.utils.Utilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents the collection status of a resource collection that has been collected.
 * This ResourceCollectionStatus keeps records of the overall status and the percentage
 * of completion in the scope of this resource collection, along with other status,
 * such as, last collected date, and messages.
 */
public class ResourceCollectionStatus implements Copyable {

	/**
	 * The String representation for this class
	 */
	
	public static String TAG = "ResourceCollectionStatus";
	public static String ATTR_STATUS = "overallStatus";
	public static String ATTR_PERCENT = "overallPercentComplete";
	public static String ATTR_CONTEXT = "contextFailedDetails"; 
	public static String ATTR_DATE = "lastCollectedDate";
	public static String ATTR_NAME = "name";
	public static String ATTR_MESSAGEKEYS = "messageKeys";
	public static String ATTR_MESSAGES = "messages";
	
	private String contextFailedDetails;
	private String name;
	private Integer overallStatus;
	private Integer overallPercentComplete;
	private Date lastCollectedDate;
	private ResourceCollectionStatusSet rcss;
	private List<ResourceListStatus> rlss;
	private List<RelationshipListStatus> rsls;
	private Set<Integer> messageKeys;
	private List<String> message;	
	
	private static final long serialVersionUID = 2893348467497124110L;
	
	public ResourceCollectionStatus() {
		super();
	}

	/**
	 * Stores the ints boxed, so the int getters below are usable right after this constructor.
	 */
	public ResourceCollectionStatus(int status, int percent, Date date) {
		super();
		this.overallStatus = status;
		this.overallPercentComplete = percent;
		this.lastCollectedDate = date;		
	}			

    /**
     *  copies this object deeply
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
     *  copies this object deeply
     */
	
	public Object clone() throws CloneNotSupportedException {
    	// super.clone() copies every field, including messageKeys and message; the lines below
    	// then replace the collections that need their own copies.
    	ResourceCollectionStatus rcss = (ResourceCollectionStatus) super.clone();
    	if (null != this.messageKeys)
    		rcss.messageKeys = new LinkedHashSet<Integer>(this.messageKeys);
    	if (null != this.message)
    		rcss.message = new ArrayList<String>(this.message);
    	rcss.contextFailedDetails = this.contextFailedDetails;
    	rcss.lastCollectedDate = this.lastCollectedDate;
    	rcss.name = this.name;
    	rcss.overallPercentComplete = this.overallPercentComplete;
    	rcss.overallStatus = this.overallStatus;
    	if (null != this.rcss) {
    		// The set's clone gives a new list, but it holds the same ResourceCollectionStatus
    		// objects as this set.
    		rcss.rcss = (ResourceCollectionStatusSet) this.rcss.clone();
    	}
    	if (null != this.rlss) {
    		// Each list status is cloned, so changing an element of the copy leaves this object's
    		// list untouched.
    		rcss.rlss = new ArrayList<ResourceListStatus>(this.rlss.size());
    		for (ResourceListStatus rls : this.rlss) {
    			rcss.rlss.add((ResourceListStatus) rls.clone());
    		}
    	}
    	if (null != this.rsls) {
    		rcss.rsls = new ArrayList<RelationshipListStatus>(this.rsls.size());
    		for (RelationshipListStatus rsl : this.rsls) {
    			rcss.rsls.add((RelationshipListStatus) rsl.clone());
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
		if (obj == null || (!(obj instanceof ResourceCollectionStatus))) {
			return false;
		}
		// Each field is equal when both are null or both are equal; a null here against a non-null
		// there, or the reverse, is unequal.
		ResourceCollectionStatus rcs = (ResourceCollectionStatus)obj;
		if ((this.contextFailedDetails == null && rcs.contextFailedDetails != null) || 
			((this.contextFailedDetails != null) && (!this.contextFailedDetails.equals(rcs.contextFailedDetails)))) {
			return false;
		} else if ((this.lastCollectedDate == null && rcs.lastCollectedDate != null) || 
				   ((this.lastCollectedDate != null) && (!this.lastCollectedDate.equals(rcs.lastCollectedDate)))) {
			return false;
		} else if ((this.name == null && rcs.name != null) || 
					((this.name != null) && (!this.name.equals(rcs.name)))) {
			return false;
		} else if ((this.overallPercentComplete == null && rcs.overallPercentComplete != null) || 
				   ((this.overallPercentComplete != null) && (!this.overallPercentComplete.equals(rcs.overallPercentComplete)))) {
			return false;	
		} else if ((this.overallStatus == null && rcs.overallStatus != null) || 
				   ((this.overallStatus != null) && (!this.overallStatus.equals(rcs.overallStatus)))) {
			return false;	
		} else if ((this.rcss == null && rcs.rcss != null) || 
				   ((this.rcss != null) && (!this.rcss.equals(rcs.rcss)))) {
			return false;	
		} else if ((this.rlss == null && rcs.rlss != null) || 
				   ((this.rlss != null) && (!this.rlss.equals(rcs.rlss)))) {
			return false;	
		} else if ((this.rsls == null && rcs.rsls != null) || 
				   ((this.rsls != null) && (!this.rsls.equals(rcs.rsls)))) {
			return false;	
		}
		return true;
	}
	
    /**
    * @param obj (Object) 
    * @returns true if this object is functionally equivalent to the other.
    * 
    * The resource list and relationship list statuses are compared regardless of order.
    * 
    * @throws com.ibm.eic.exceptions.ResourceCollectionException
    */
   
   public boolean equivalent(Object obj) throws ResourceCollectionException { 
		
		if ((obj == null) || (! (obj instanceof ResourceCollectionStatus))) {
			return false;
		}		
		ResourceCollectionStatus rcs = (ResourceCollectionStatus)obj;		
		if ((this.contextFailedDetails == null && rcs.contextFailedDetails != null) || 
			((this.contextFailedDetails != null) && (!this.contextFailedDetails.equals(rcs.contextFailedDetails)))) {
			return false;
		} else if ((this.lastCollectedDate == null && rcs.lastCollectedDate != null) || 
				   ((this.lastCollectedDate != null) && (!this.lastCollectedDate.equals(rcs.lastCollectedDate)))) {
			return false;
		} else if ((this.name == null && rcs.name != null) || 
					((this.name != null) && (!this.name.equals(rcs.name)))) {
			return false;
		} else if ((this.overallPercentComplete == null && rcs.overallPercentComplete != null) || 
				   ((this.overallPercentComplete != null) && (!this.overallPercentComplete.equals(rcs.overallPercentComplete)))) {
			return false;	
		} else if ((this.overallStatus == null && rcs.overallStatus != null) || 
				   ((this.overallStatus != null) && (!this.overallStatus.equals(rcs.overallStatus)))) {
			return false;	
		} else if ((this.rcss == null && rcs.rcss != null) || 
				   ((this.rcss != null) && (!this.rcss.equivalent(rcs.rcss)))) {
			return false;	
		} else if (((this.rlss == null) && (rcs.rlss != null)) ||
			   ((this.rlss != null) && (rcs.rlss == null))) {
			return false;
		} else if ((this.rlss != null) && (rcs.rlss != null)) {
			if (this.rlss.size() != rcs.rlss.size()) {
				return false;
			}
			for (ResourceListStatus rlssElement : this.rlss) {
				if (!Utilities.contains(rcs.rlss, rlssElement)) {
					return false;
				}
			}				
		}
		// This check runs even when rlss matched, so both lists must pass.
		if (((this.rsls == null) && (rcs.rsls != null)) ||
				   ((this.rsls != null) && (rcs.rsls == null))) {
				return false;
		}  else if ((this.rsls != null) && (rcs.rsls != null)) {
			if (this.rsls.size() != rcs.rsls.size()) {
				return false;
			}
			for (RelationshipListStatus rslsElement : this.rsls) {
				if (!Utilities.contains(rcs.rsls, rslsElement)) {
					return false;
				}
			}				
		}
			    
		return true;
    }
    
    /* getters/setters */
  
	/**
	 * Return the name of this resource collection status
	 */	

	public String getName() {
		return name;
	}

	/**
	 * Set the name of the resource collection status.
	 */	
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Return the context failed details 
	 */	
	public String getContextFailedDetails() {
		return contextFailedDetails;
	}

	/**
	 * Set the context failed details
	 */	
	public void setContextFailedDetails(String contextFailedDetails) {
		this.contextFailedDetails = contextFailedDetails;
	}

	/**
	 * Return the overall status of this resource collection status
	 */	
	public int getOverallStatus() {
		// 0 while no status has been set
		return (overallStatus == null) ? 0 : overallStatus;
	}

	/**
	 * Set the overall status
	 */	
	public void setOverallStatus(int overallStatus) {
		this.overallStatus = overallStatus;
	}
	
	/**
	 * Return the overall percentage completion of this resource collection status.
	 */
	public int getOverallPercentComplete() {
		// 0 while no percentage has been set
		return (overallPercentComplete == null) ? 0 : overallPercentComplete;
	}

	/**
	 * Set the overall percentage completion within 
	 * the context of resource collection status.
	 */	
	public void setOverallPercentComplete(int overallPercentComplete) {
		this.overallPercentComplete = overallPercentComplete;
	}

	/**
	 * Returns the last collected time.
	 */	
	public Date getLastCollectedDate() {
		return lastCollectedDate;
	}

	/**
	 * Set last collected time.
	 */	
	public void setLastCollectedDate(Date lastCollectedDate) {
		this.lastCollectedDate = lastCollectedDate;
	}

	/**
	 * Return the resource collection status set.
	 */		
	public ResourceCollectionStatusSet getRcss() {
		return rcss;
	}

	/**
	 * Set the resource collection status set.
	 */		
	public void setRcss(ResourceCollectionStatusSet rcss) {
		this.rcss = rcss;
	}

	/**
	 * Return a list of resource list status.
	 */		
	public List<ResourceListStatus> getRlss() {
		return rlss;
	}

	/**
	 * Set a list of resource list status.
	 */		
	public void setRlss(List<ResourceListStatus> rlss) {
		this.rlss = rlss;
	}
	
	/**
	 * Add a resource list status object to the resource collection status.
	 * If the list has not yet been created, it will be created.
	 */		
	public void addResourceListStatus (ResourceListStatus rls) {
		if (null == this.rlss) {
			this.rlss = new ArrayList<ResourceListStatus>();
		}
		this.rlss.add(rls);
	}

	/**
	 * Return a list of relationship list status.
	 */
	public List<RelationshipListStatus> getRsls() {
		return rsls;
	}

	/**
	 * Set a list of relationship list status.
	 */	
	public void setRsls(List<RelationshipListStatus> rsls) {
		this.rsls = rsls;
	}
	
	/**
	 * Add a relationship list status object to the resource collection status.
	 * If the relationship list has not been created, it will be created first.
	 * @param rsl_
	 */			
	public void addRelationshipListStatus (RelationshipListStatus rsl_) {
		if (null == this.rsls) {
			this.rsls = new ArrayList<RelationshipListStatus>();
		}
		this.rsls.add(rsl_);
	}
	
	/**
	 * Return the messages keys.
	 */		
	public Set<Integer> getMessageKeys() {
		return messageKeys;
	}

	/**
	 * Set the messages keys.
	 */		
	public void setMessageKeys(Set<Integer> messageKeys) {
		this.messageKeys = messageKeys;
	}
	
	/**
	 * Set the messages keys.
	 */		
	public void setMessageKeys(String[] messageKeys) {
		this.messageKeys = new LinkedHashSet<Integer>(messageKeys.length);
		for (String msgKey : messageKeys) {
			this.messageKeys.add(new Integer(msgKey));
		}
	}
	
	/**
	 * Return a list of messages.
	 */		
	public List<String> getMessage() {
		return message;
	}

	/**
	 * Set a list of messages.
	 */		
	public void setMessage(List<String> message) {
		this.message = message;
	}
	
	/**
	 * Set an array of messages.
	 */		
	public void setMessage(String[] message) {
		// Copies the array into a new list, so later changes to the array do not reach this
		// object.
		this.message = new ArrayList<String>(message.length);
		for (String msg : message) {
			this.message.add(msg);
		}	
	}

}
