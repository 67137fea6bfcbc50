package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.utils.Copyable;
import com.ibm.eic.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * A <code>RelationshipFilterClause</code> is an entity which includes a definition of a set of relationship filters
 * as well as a nested set of such clauses.
 * The logical semantics are defined by the <code>clauseType</code> field.
 */
public class RelationshipFilterClause 
    implements Copyable
{
    public static String  TAG = "RelationshipFilterClause";
    public static String  ATTR_TYPE = "clauseType";
    
    private String clauseType;
    /**
     * Both lists stay null until they are set or added to. Under both equals and equivalent, a
     * null list differs from an empty one.
     */
    private List<RelationshipFilter> rfs;
    private List<RelationshipFilterClause> rfcs;
    
    private static final long serialVersionUID = 3325720239915868392L;

    /**
     * Constructs a <code>RelationshipFilterClause</code> with no relationship filters or relationship filter clauses included
     * @param clauseType_ the type of filtering clause
     */
    public RelationshipFilterClause( String clauseType_ )
    {
        clauseType = clauseType_;
    }

    /**
	 * Returns a copy of this object made by {@link #clone()}.
	 * @return a copy of this RelationshipFilterClause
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
	 * Returns a clone of this object; the lists are copied but the filters and clauses inside them are shared.
	 * @return  a new instance of the same value as this object.
	 * @exception CloneNotSupportedException  if clone not supported.
	 * @see #deepCopy() #deepCopy()
	 */
    public Object clone()
        throws CloneNotSupportedException
    {
        // Adding to or removing from the copy's lists leaves this clause alone. Changes made
        // inside a shared filter or nested clause show in both.
        RelationshipFilterClause rc = (RelationshipFilterClause)super.clone();
        rc.clauseType = clauseType;
        if (null != rfcs)
        {
            rc.rfcs = new ArrayList<RelationshipFilterClause>(rfcs.size());
            for (RelationshipFilterClause rfc : rfcs)
            {
                rc.rfcs.add(rfc);
            }
        }
        if (null != rfs)
        {
            rc.rfs = new ArrayList<RelationshipFilter>(rfs.size());
            for (RelationshipFilter rf : rfs)
            {
                rc.rfs.add(rf);
            }
        }
        return rc;  
    }

    
    
    /**
	 * Compares the specified object with this one for equality.  The clause type
	 * and the lists of filters and nested clauses are compared in order.
	 * @param obj - the object to test against
	 * @return true if the objects are equal.
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) 
    {
    	// equals compares the lists in order with List.equals, so [a,b] is not equal to [b,a].
    	if (this == obj)
    		return true;  
        
        if (obj == null || obj instanceof RelationshipFilterClause == false)
            return false;

		RelationshipFilterClause rc = (RelationshipFilterClause)obj;
		
		if ((clauseType == null && rc.clauseType != null) ||
				(clauseType != null && !clauseType.equals(rc.clauseType)) )
			return false;		
		
		if ((rfs == null && rc.rfs != null) ||
				(rfs != null && !rfs.equals(rc.rfs)) )
			return false;		
		
		if ((rfcs == null && rc.rfcs != null) ||
				(rfcs != null && !rfcs.equals(rc.rfcs)) )
			return false;		
		
    	return true;       
    }
    
    /**
     * equivalent ignores order. Lists must have equal size, and every element here must be found
     * in the other list through Utilities.contains. For example, [a,b] and [b,a] are equivalent
     * but not equal.
     */
    public boolean equivalent(Object obj) throws ResourceCollectionException
    {
        if (obj == null || obj instanceof RelationshipFilterClause == false)
            return false;

        RelationshipFilterClause rc = (RelationshipFilterClause)obj;
        
        if ((clauseType == null && rc.clauseType != null) ||
                (clauseType != null && !clauseType.equals(rc.clauseType)) )
            return false;       
        
        // Fails when exactly one side is null, so rc.rfs is non-null when sizes are compared
        // below.
        if ((rfs == null && rc.rfs != null) || 
        	(rc.rfs == null && rfs != null) )
            return false;       
        
        if ( rfs != null )
        {
            // A size mismatch fails before the per-element search.
            if ( rfs.size() != rc.rfs.size() )
            	return false;
            
            for ( RelationshipFilter filter : rfs )
            {
            	if ( !Utilities.contains( rc.rfs, filter ) )
            		return false;
            }
        }
        
        // Same rule as for the filters: a null on only one side fails, which guarantees rc.rfcs is
        // non-null below.
        if ((rfcs == null && rc.rfcs != null) || 
            	(rc.rfcs == null && rfcs != null) )
                return false;       
            
        if ( rfcs != null )
        {
            if ( rfcs.size() != rc.rfcs.size() )
            	return false;
            
            for ( RelationshipFilterClause filter : rfcs )
            {
            	if ( !Utilities.contains( rc.rfcs, filter ) )
            		return false;
            }
        }
        
        return true;       
    }
    
    /**
     * Gets the clause type.
     * @return type
     */
    public String getClauseType()
    {
        return clauseType;
    }
    
     
     /**
      * Sets the type.
      * @param clauseType The type to set
      */
    public void setClauseType( String clauseType )
    {
        this.clauseType = clauseType;
    }
     
     /**
      * Gets the rfs.
      * @return rfs
      */
    public List<RelationshipFilter> getRfs()
    {
        // Returns the live list, which may be null.
        return rfs;
    }
     
     /**
      * Sets the rfs.
      * @param rfs The rfs to set
      */
    public void setRfs( List<RelationshipFilter> rfs )
    {
        this.rfs = rfs;
    }
     
	 /**
	  * Adds to the list of relationship filters.
	  * @param relationshipFilter the filter to add
	  */
    public void addRelationshipFilter( RelationshipFilter relationshipFilter )
    {
    	// Creates the list on first use. Insertion order is kept, and duplicates are not removed.
    	if (null == rfs)
    		rfs = new ArrayList<RelationshipFilter>();
        rfs.add( relationshipFilter );
    }
    
    /**
     * Gets the rfcs.
     * @return rfcs
     */
    public List<RelationshipFilterClause> getRfcs()
    {
        return rfcs;
    }
    
    /**
     * Sets the rfcs.
     * @param rfcs The rfcs to set
     */
    public void setRfcs( List<RelationshipFilterClause> rfcs )
    {
        this.rfcs = rfcs;
    }
    
	 /**
	  * Adds to the list of nested relationship filter clauses.
	  * @param rfc the clause to add
	  */
    public void addRfc( RelationshipFilterClause rfc )
    {
    	// Creates the list on first use. Insertion order is kept, and duplicates are not removed.
    	if (null == rfcs)
    		rfcs = new ArrayList<RelationshipFilterClause>();
        rfcs.add( rfc );
    }

    /**
     * Returns a string representation of this clause.
     */
    public String toString()
    {
		return toString( "" );
    }
    
    protected String toString( String indent )
    {
		// Filters are printed before nested clauses, each on its own line and one tab deeper per
		// nesting level.
		String toString = "Type: " + clauseType;
		if ( rfs != null )
		{
			for ( RelationshipFilter rf : rfs )
			{
				toString += "\n" + indent + "\tRelationshipFilter:  " + rf.toString( indent + "\t");
			}
		}
		if ( rfcs != null )
		{
			for ( RelationshipFilterClause rfc : rfcs )
			{
				toString += "\n" + indent + "\tRelationshipFilterClause:  " + rfc.toString( indent + "\t");
			}
		}
		return toString;
    }
}
