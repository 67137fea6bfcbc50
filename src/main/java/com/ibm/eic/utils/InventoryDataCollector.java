/*
 * Declares a single operation that takes a device GUID and an IP address and may throw any
 * exception.
 */
package com.ibm.eic.utils;

public interface InventoryDataCollector 
{
    static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n(C) Copyright IBM Corp.  All Rights Reserved. US Government Users restricted Rights - Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	public void collectData(String deviceGuid, String ipAddress) throws Exception;
}
