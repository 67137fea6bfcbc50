package com.ibm.eic.rcfproc;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.rcfdata.ResourceCollection;
import com.ibm.eic.utils.Utilities;

/**
 * A class containing routines for creating collection criteria files.
 *
 */
public class RCFGenerator {
  /**
   * Generate a RCF from a ResourceCollection.  Just a pass-through to ResourceCollectionSerializer.serialize.
   *
   * @param resourceCollection The resource collection to serialize
   * @param rcfFile The name of the file to write to
   * @throws ResourceCollectionException
   */
  public static void generateRCF(ResourceCollection resourceCollection, String rcfFile) throws ResourceCollectionException {
    // Serialization runs first, so a serialization failure throws before writeToFile is called.
    Utilities.writeToFile(rcfFile, ResourceCollectionSerializer.serialize(resourceCollection));
  }
}
