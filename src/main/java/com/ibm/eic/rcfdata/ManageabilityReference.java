package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.utils.Copyable;

/**
 * This class is a container for a reference to a <code>ResourceCollection</code>.
 * The reference type identifies the kind of the resource collection
 * and the reference string identifies the resource collection instance within that kind.
 */
public class ManageabilityReference 
    implements Copyable
{
    private static final long serialVersionUID = -7875528175193126288L;
    /**
     * The XML tag identifying a manageability reference
     */
    public static final String TAG = "ManageabilityReference";   
    
    /**
     * XML attribute defined on the Manageability Reference tag for the reference type
     *
     */
    public static final String ATTR_TYPE = "referenceType";
    
    // This general class doesn't enforce that these are not null.
    protected String referenceType = null;
    protected String referenceString = null;
    
    /**
     * Creates a new ManageabilityReference given a referenceType
     * @param referenceType the kind of the referenced resource collection
     */
    public ManageabilityReference( String referenceType )
    {
        this.referenceType = referenceType;
    }
    /**
     * Creates a new ManageabilityReference given the referenceType and the referenceString
     * @param referenceType the kind of the referenced resource collection
     * @param referenceString the instance of the resource collection
     */
    public ManageabilityReference(String referenceType, String referenceString)
    {
        this.referenceType   = referenceType;
        this.referenceString = referenceString;
    }
    /**
     * Returns the kind of the referenced resource collection
     * @return the kind of the referenced resource collection
     */
    public String getReferenceType()
    {
    	return referenceType;
    }
    /**
     * Returns the instance of the resource collection.
     * There is a mutual convention between the client and the server of this class as to 
     * how <code>referenceType</code> and <code>referenceString</code> are used to identify a resource collection.
     * @return the instance of the resource collection
     */
    public String getReferenceString()
    {
    	return referenceString;
    }
    /**
     * Updates the type of the referenced resource collection
     * @param referenceType the kind of the referenced resource collection
     */
    public void setReferenceType(String referenceType)
    {
    	this.referenceType = referenceType;
    }
    /**
     * Updates the instance of the resource collection
     * @param referenceString the instance of the resource collection
     */
    public void setReferenceString(String referenceString)
    {
    	this.referenceString = referenceString;
    }
    /*
     * Note: An implementation of equals must obey the following:
     *  It is reflexive: for any reference value x, x.equals(x) should return true.
     *  It is symmetric: for any reference values x and y, x.equals(y) should return true if and only if y.equals(x) returns true.
     *  It is transitive: for any reference x,y,z, if x.equals(y) returns true and y.equals(z) returns true, then x.equals(z) should return true.
     *  It is consistent: for any reference values x and y, multiple invocations of x.equals(y) consistently return true or consistently return false, provided no information used in equals comparisons on the objects is modified.
     *  For any non-null reference value x, x.equals(null) should return false.
     */
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
    	// Identity short-cut. Otherwise equality is exactly equivalent(), so equals, equivalent
    	// and hashCode must all compare the same fields in the same way.
    	if (this == obj)
    		return true;  
    	try
    	{
    		return equivalent(obj);
    	}
    	catch(ResourceCollectionException e )
    	{
    		return false;	
    	}    	
    }
    /*    
     Note: if a new member variable is added to this class, equals() and hashCode() need to be updated.
    */
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // Both fields are hashed, matching the case-sensitive comparison in equivalent, so equal
        // references give equal codes. Null counts as 0: both null gives 31*31 = 961, and type "a"
        // (hash 97) with a null string gives 31*(31+97) = 3968.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((referenceType == null) ? 0 : referenceType.hashCode());
        result = prime * result + ((referenceString == null) ? 0 : referenceString.hashCode());
        return result;
    }  
	/* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
    	return new StringBuffer("ReferenceType: ").append(referenceType).append("  ReferenceString: ").append(referenceString).toString();
    }
	/* (non-Javadoc)
     * @see com.ibm.eic.utils.Copyable#deepCopy()
     */
    public Object deepCopy() throws ResourceCollectionException 
    {
    	try
        {
            // Any failure from clone, not only CloneNotSupportedException, is rethrown as
            // CLONE_NOT_SUPPORTED.
            return this.clone();
        }
        catch (Throwable e)
        {
            throw new ResourceCollectionException(ResourceCollectionMessage.CLONE_NOT_SUPPORTED, e);
        }
    }
	/* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public Object clone()
        throws CloneNotSupportedException
    {
        if (null == this)  return null;
         
        // super.clone already copies both references. Strings are immutable, so the copy and this
        // object stay independent.
        ManageabilityReference mr = (ManageabilityReference)super.clone();
        mr.referenceType = referenceType;
        mr.referenceString = referenceString;
        return mr;
    }
	/* (non-Javadoc)
     * @see com.ibm.eic.utils.Copyable#equivalent(java.lang.Object)
     */
    public boolean equivalent(Object obj) throws ResourceCollectionException 
    {
    	// instanceof is false for null, so no separate null test is needed. Subclass instances
    	// also pass this test.
    	if (!(obj instanceof ManageabilityReference)) 
    		return false;

    	ManageabilityReference mr = (ManageabilityReference)obj;
    	
    	// Two nulls match, and null never matches a non-null value. The comparison is
    	// case-sensitive, so "Disk" and "disk" differ.
    	if ((referenceType == null && mr.referenceType != null) ||
    			(referenceType!=null && !referenceType.equals(mr.referenceType)) )
    		return false;		
    	if ((referenceString == null && mr.referenceString != null) ||
    			(referenceString !=null && !referenceString.equals(mr.referenceString)) )
    		return false;		
    	
    	return true;
	}
}
