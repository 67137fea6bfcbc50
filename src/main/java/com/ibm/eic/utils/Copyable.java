package com.ibm.eic.utils;

import com.ibm.eic.exceptions.ResourceCollectionException;

import java.io.Serializable;

/**
 * Combines Cloneable and Serializable. Utilities.contains compares implementers through equivalent
 * rather than equals.
 */
public interface Copyable extends Cloneable, Serializable
{
    /**
     * Interface fields are implicitly public static final, so every implementer inherits this
     * constant.
     */
    static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n(C) Copyright IBM Corp.  All Rights Reserved. US Government Users restricted Rights - Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
        
    /**
     * Creates a complete deep copy of this object, including all of
     * it's sub objects.  The returned object is not dependent on
     * this object in any way.
     */
    public Object deepCopy() throws ResourceCollectionException;
    
    /**
     * Creates a shallow copy of this object.  Note that if this
     * object has any non constant state, then updates to this object
     * or the clone may cause inadvertant and potentially dangerous side
     * effects, since the clone shares the same references.
     */
    public Object clone() throws CloneNotSupportedException;
    
    /**
     * Returns if the object is equivolent to the specified argument
     */
    public boolean equivalent(Object value) throws ResourceCollectionException;
}
