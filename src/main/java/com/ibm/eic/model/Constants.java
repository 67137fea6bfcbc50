/*
 * Shared string constants for the model package: a licence notice, and the forward and backward
 * namespace separators. It also holds the default namespace that EICInstancePath falls back to,
 * and a key string named FORCE_DELETE_NAMESPACE.
 */
package com.ibm.eic.model;

public class Constants {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n"
			                             + "TIVOCIT00\n"
			                             + "(C)Copyright IBM Corp. 2005-2007. All Rights Reserved.\n"
			                             + "US Government Users Restricted Rights - Use, duplication or\n"
			                             + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
	
	// begin Namespace separator
	public static final String NAMESPACE_SEPARATOR          = "/";
	/**
	 * Derived from the string form so the char and string separators cannot drift apart;
	 * normalizeNamespace uses the char form in replace and the string form in startsWith.
	 */
	public static final char   NAMESPACE_SEPARATOR_CHAR     = NAMESPACE_SEPARATOR.charAt(0);
	/**
	 * The Java literal "\\" is a single backslash character.
	 */
	public static final String NAMESPACE_SEPARATOR_REVERSE  = "\\";
	public static final char   NAMESPACE_SEPARATOR_REVERSE_CHAR = NAMESPACE_SEPARATOR_REVERSE.charAt(0);
	public static final String NAMESPACE_ROOT_CIMV2 = "root/cimv2";
	//end Namespace separator
	
	public static final String FORCE_DELETE_NAMESPACE = "FORCE_DELETE_NAMESPACE";
}
