/*
 * Single-method contract for a source that turns a class name, a property-name list and four
 * boolean options into an EICInstanceEnumerator.
 */
package com.ibm.eic.model;

public interface EICDataProvider {

	public EICInstanceEnumerator enumerateInstances(
			                  String className, 
			                  boolean deep, 
			                  boolean localOnly, 
			                  boolean includeQualifiers, 
			                  String[] propertyNames, 
			                  boolean includeClassOrigin );
}
