/*
 * Supplies the message text that ResourceCollectionMessage looks up: it loads this bundle by class
 * name, reads the entry whose key is the message id, and any lookup or formatting failure makes it
 * return the id itself.
 */
package com.ibm.eic.exceptions;

import java.util.ListResourceBundle;

/**
 * Resource bundle class for a listing of all the Resource Collection message text.
 * <p>
 * Each message text identifier value must match the message Id; parameters are formatted with
 * <code>java.text.MessageFormat</code>.
 */
public final class ResourceCollectionMessageBundle extends ListResourceBundle {
	/**
	 * Each row pairs a message id with its text, and the id must match exactly. Placeholders are
	 * filled by position only through getMessageText(Object[]), so with parms {"x"} the
	 * GenericFailed text becomes "Generic failure: x", while the no-argument getMessageText
	 * returns the braces unchanged.
	 */
	private final String[][] contents = { 

			{ "ResourceCollection.GenericFailed", "Generic failure: {0}" },
			{ "ResourceCollection.StaticInitFailed", "Static initialization of class {1} failed." },
			{ "ResourceCollection.MethodNotSupported", "Method {0} not supported by class {1}." },
			{ "ResourceCollection.MethodNotValid", "Method {0} currently is not valid on object of class {1}." },
			{ "ResourceCollection.MethodNoAccess", "A security error occurred while accessing method {0} on class {1}." },
			{ "ResourceCollection.MethodInvokeFailed", "Method {0} on class {1} could not be completed successfully." },
			{ "ResourceCollection.MethodIllegalParm", "Parameter number {0} with value of {1} on method {2} of class {3} is not valid." },
			{ "ResourceCollection.ValueNotFound", "Cannot retrieve value for {0}." },
			{ "ResourceCollection.NullPointer", "Parameter {0} contained a null value when a non-null value was expected." },
			{ "ResourceCollection.FileNotFound", "File {0}, or a directory in the file path, could not be found." },
			{ "ResourceCollection.CloneNotSupported", "Clone not supported on Class {0}." },
			{ "ResourceCollection.ClassCastFailed", "Object of class {0} could not be casted to class type of {1}." },
			{ "ResourceCollection.CriteriaNotFound", "Criteria with an identifier of {0} not found." },
            { "ResourceCollection.CriteriaNotValid", "Criteria identifier of {0} not valid." },
            { "ResourceCollection.TargetsNotValid", "Criteria with an identifier of {0} not found." },
            { "ResourceCollection.ResourcesNotFound", "Criteria with an identifier of {0} not found." },
            { "ResourceCollection.ResourcesNotValid", "Criteria identifier of {0} not valid." }
             
   };

   @Override
   protected Object[][] getContents() {
      // ListResourceBundle calls this to build its lookup table, and the same array is returned
      // each time.
      return contents;
   }

}
