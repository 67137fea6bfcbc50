package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.utils.Copyable;

/**
 * RelatedDataCriteria is a filter on the properties of a related data
 */
public class RelatedDataCriteria 
    implements Copyable
{
    public static String TAG = "RelatedDataCriteria";
    public static String ATTR_TYPE = "relatedDataType";
    public static String ATTR_QRY_TYPE = "queryType";
    public static String ATTR_QRY_STR = "queryString";       

    private String relatedDataType;
    private String queryType;
    private String queryString;
    private static final long serialVersionUID = 4974494573786026189L;
    
    /**
     * ctor
     */
	public RelatedDataCriteria(String type, String qType, String qString) 
	{
		// No argument is checked, and any of them may be null.
		relatedDataType = type;
		queryType = qType;
		queryString = qString;
	}

	/**
	 * Returns a copy of this object made by {@link #clone()}.
	 * @return a copy of this RelatedDataCriteria
	 * @exception ResourceCollectionException - if cloning is not supported.
	 */
    public Object deepCopy() throws ResourceCollectionException
    {
        try
        {
            return this.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new ResourceCollectionException(ResourceCollectionMessage.CLONE_NOT_SUPPORTED, e);
        }
    }
    
    /**
     * Returns a string representation of this criteria.
     */
    public String toString()
    {
		return toString( "" );
    }
    
    protected String toString( String indent )
    {
    	// Prints all three fields on one line. A null field prints as "null".
    	StringBuffer toString = new StringBuffer("Type: ").append(relatedDataType).append("  QueryType: ").append(queryType).append("  QueryString: ").append(queryString);
		return toString.toString();
    }
    
	/**
	 * Returns a clone of this object.
	 * @return  a new instance of the same value as this object.
	 * @exception CloneNotSupportedException  if clone not supported.
	 * @see #deepCopy() #deepCopy()
	 */
    public Object clone()
        throws CloneNotSupportedException
    {
    	// super.clone already copies all three strings. Strings are immutable, so the copy is
    	// independent.
    	RelatedDataCriteria relatedDC = (RelatedDataCriteria)super.clone();
    	relatedDC.relatedDataType = relatedDataType;
    	relatedDC.queryString = queryString;
    	relatedDC.queryType = queryType;
    	return relatedDC;
    }
    
    /**
	 * Compares the specified object with this one for equality.  The type,
	 * query type and query string are compared.
	 * @param obj - the object to test against
	 * @return true if the objects are equal.
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
    	if (this == obj)
    		return true;
    	
    	try 
        {
            // equivalent declares ResourceCollectionException, and equals turns it into false, so
            // equals never throws.
            return equivalent(obj);
        } 
        catch(ResourceCollectionException e) 
        {
            return false;
        }
    }
    
    /**
     * The type, as equals compares it.
     */
    public int hashCode() {
        return (relatedDataType == null) ? 0 : relatedDataType.hashCode();
    }

    public boolean equivalent(Object obj)
    	throws ResourceCollectionException 
    {
    	// instanceof already fails for null.
    	if (obj == null || obj instanceof RelatedDataCriteria == false)
    	    return false;

    	RelatedDataCriteria rls = (RelatedDataCriteria)obj;
    	
    	// All three fields compare case-sensitively. Two nulls match, and null never matches a
    	// value.
    	if ((relatedDataType == null && rls.relatedDataType != null) ||
    			(relatedDataType != null && !relatedDataType.equals(rls.relatedDataType)) )
    		return false;
    	
    	if ((queryString == null && rls.queryString != null) ||
    			(queryString != null && !queryString.equals(rls.queryString)) )
    		return false;   	
    	
    	if ((queryType == null && rls.queryType != null) ||
    			(queryType != null && !queryType.equals(rls.queryType)) )
    		return false;   	
    	
    	return true;		
	}

    /**
     * Returns the related data type
     * @return the related data type
     */
    public String getRelatedDataType()
    {
        return relatedDataType;
    }
    
    /**
     * Updates the related data type
     * @param relatedDataType the related data type
     */
    public void setRelatedDataType(String relatedDataType)
    {
        this.relatedDataType = relatedDataType;
    }
    
    /**
     * Returns the  related data query type which identifies the kind of query to use in looking for the 
     * related data matching the string
     * @return the related data query type
     */
    public String getQueryType()
    {
        return queryType;
    }
    
    /**
     * Updates the related data query type which identifies the kind of query to use in looking
     * for the related data matching the string
     * @param queryType the related data query type
     */
    public void setQueryType(String queryType)
    {
        this.queryType = queryType;
    }

    /**
     * Returns the related data query string
     * @return the related data query string
     */
    public String getQueryString()
    {
        return queryString;
    }
    
    /**
     * Updates the related data query string
     * @param queryString the related data query string
     */
    public void setQueryString(String queryString)
    {
        this.queryString = queryString;
    }
}
