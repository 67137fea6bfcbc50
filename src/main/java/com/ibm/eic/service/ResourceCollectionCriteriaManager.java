package com.ibm.eic.service;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.rcfdata.ResourceCollectionCriteria;
import com.ibm.eic.rcfproc.ResourceCollectionParser;
import com.ibm.eic.rcfproc.ResourceCollectionSerializer;
import com.ibm.eic.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Utility class for the management of collection criteria in service nodes.
 *
 */
public class ResourceCollectionCriteriaManager {
    private Hashtable<String, ResourceCollectionCriteria> criteriaList;  // Table with the criteria ids as keys
    /**
     * This is shared by all instances. It must be set before the first load or create, because new
     * File(null) throws NullPointerException.
     */
    private static String rootDirectory;
    
	protected ResourceCollectionCriteriaManager () {
        // Null means not yet loaded. getCriteriaList fills the table on first use and then keeps
        // it for this instance.
        criteriaList = null; 
	}
	
	/**
	 * Set the root directory for the criteria or policy files
	 * @param rootDir The directory containing all of the resources
	 */
	public static void setRootDirectory(String rootDir) {
		rootDirectory = rootDir;
	}

	/**
	 * @return The directory containing all of the resources
	 */
	public static String getRootDirectory() {
		return rootDirectory;
	}
	
	/**
	 * Creates the file for a new resourceCollection criteria.
	 * 
	 * @param criteria - instance of ResourceCollectionCriteria object.
	 * 
	 */
	public void createResourceCollectionCriteria (ResourceCollectionCriteria criteria) throws ResourceCollectionException {
		// Load the list of criteria files in the root directory
		getCriteriaList();
		
        // Construct the filename from the criteria id
		String fileName = rootDirectory + File.separator + convertToFileName(criteria.getCriteriaId());
		
        // Save the criteria as a file
		Utilities.writeToFile(fileName, ResourceCollectionSerializer.serialize(criteria));
		
		// Add the new criteria to the local list
		criteriaList.put(criteria.getCriteriaId(), criteria);
	}

	
	/**
	 * Gets a specified collection criteria object, based upon its criteria id.
	 *
	 * @return criteria - ResourceCollectionCriteria object.  
	 * 
	 * @throws ResourceCollectionException 
	 */
	public ResourceCollectionCriteria getResourceCollectionCriteria (ResourceCollectionCriteria criteria) throws ResourceCollectionException {
		return getResourceCollectionCriteria(criteria, true);
	}
	
	/**
	 * Gets a specified collection criteria object, based upon its criteria id.
	 * <p>
	 * The criteria file is looked up as a class resource. If the criteria has no id
	 * or no such resource exists, the given criteria is returned unchanged.
	 *
	 * @param forceRetrieval currently not used
	 *        
	 * @return criteria - ResourceCollectionCriteria object.  
	 * 
	 * @throws ResourceCollectionException 
	 */
	public ResourceCollectionCriteria getResourceCollectionCriteria (ResourceCollectionCriteria criteria, boolean forceRetrieval) throws ResourceCollectionException {
    	byte[] data = null;
		int read = 0;
		int totalRead = 0;
		ResourceCollectionCriteria crit = null;
		               
        // Without an id there is no file to look up, so the given criteria is returned as is.
        if (criteria.getCriteriaId() == null || criteria.getCriteriaId().length() == 0)
        	return criteria;
        
        String fileName = convertToFileName(criteria.getCriteriaId());
        
        // A name without a leading slash is resolved relative to this class's package on the class
        // path, not against rootDirectory.
        InputStream stream = this.getClass().getResourceAsStream(fileName);
        
        // First check if we've found the stream we're looking for.  If it isn't found, we'll get 
        // a null pointer exception in available().  We'll ignore this and just return the original
        // criteria
        if (stream == null)
        	return criteria;
        
		try {
			// available() may report only part of the resource, so it is read to its end.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			data = new byte[4096];
			while ((read = stream.read(data)) > 0) {
				buffer.write(data, 0, read);
				totalRead += read;
			}
			data = buffer.toByteArray();
			
			stream.close();
									
		} catch (Throwable e) {
			// Any failure, including I/O errors, is wrapped, so callers see only
			// ResourceCollectionException.
			ResourceCollectionException ex = new ResourceCollectionException("Error parsing criteria file", e); //NON-NLS
			throw ex;
		}
		
        // Parse the file into a new criteria object
		crit = ResourceCollectionParser.parseResourceCollectionCriteria(data);
        
        // Carry over the refresh age, retrieve date and schema version from the given criteria
        crit.setRefreshAge(criteria.getRefreshAge());
        crit.setLastRetrieveDate(criteria.getLastRetrieveDate());
        crit.setSchemaVersion(criteria.getSchemaVersion());
        
        return crit;
	}

	/**
	 * Gets a list of ResourceCollectionCriteria objects, a criteria stored in file.
	 * 
	 * @return crits - array of ResourceCollectionCriteria objects, may have zero length.
	 * 
	 * @throws ResourceCollectionException
	 */
	public ResourceCollectionCriteria[] getResourceCollectionCriteriaList() throws ResourceCollectionException {
		getCriteriaList();
		int count = 0;
		// The array order follows Hashtable iteration, not file or creation order. The entries are
		// the cached objects themselves.
		ResourceCollectionCriteria[] critList = new ResourceCollectionCriteria[criteriaList.size()];
		
		for (String key : criteriaList.keySet())
			critList[count++] = criteriaList.get(key);
		
		return critList;
	}
	
	/**
	 * Loads all the criteria from the .xml files in the root directory on first use.  Note that
	 * if a file can't be parsed, that criteria will not be added to the table.  
	 * 
	 * @return The criteria list
	 * 
	 * @throws ResourceCollectionException
	 */
	private Hashtable<String, ResourceCollectionCriteria> getCriteriaList() throws ResourceCollectionException {		
		// The directory is loaded only once per instance. Later changes to it are not picked up,
		// apart from criteria added through createResourceCollectionCriteria.
		if (criteriaList == null) {
	        File dir = new File(rootDirectory);
	        File[] files = dir.listFiles();
			
			criteriaList = new Hashtable<String, ResourceCollectionCriteria>();
			
			// listFiles returns null for a missing or non-directory path, which leaves an empty
			// table that stays cached. The ".xml" suffix check is case-sensitive.
			for (int i = 0; (files != null) && i < files.length; i++) {
				// Load the criteria as long as it's a .xml file
				if (files[i].getName().endsWith(".xml"))
					try {
						// Any Throwable, including a parse result that is not a
						// ResourceCollectionCriteria, skips the file silently.
						criteriaList.put(convertToCriteriaId(files[i].getName()), ((ResourceCollectionCriteria) ResourceCollectionParser.parse(files[i].getPath()))); 
					} catch (Throwable e) {}
			}
		}
		
		return criteriaList;
	}
	
	/**
	 * Converts a ResourceCollectionCriteria id to the criteria file name to save/retrieve.
	 * 
	 * @return The file name (without the path)
	 */
	private String convertToFileName(String criteriaId) {
		// For example, the id "a.b.c" becomes "a_b_c.xml".
		return (criteriaId.replace('.', '_') + ".xml");
	}

	/**
	 * Converts a criteria file name to the ResourceCollectionCriteria id.
	 * 
	 * @param fileName The filename (without the path)
	 * 
	 * @return The criteria id
	 */
	private String convertToCriteriaId(String fileName) {
		// This drops the last four characters (".xml") and maps '_' back to '.', so "a_b_c.xml"
		// gives "a.b.c". An id that itself contained '_' comes back with '.' in its place.
		return (fileName.substring(0, (fileName.length()-4)).replace('_', '.'));		
	}
}
