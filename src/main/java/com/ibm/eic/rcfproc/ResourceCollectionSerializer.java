/*
 * Turns resource-collection data objects into XML bytes by sending SAX events through an identity
 * TransformerHandler. Each public serialize overload checks its argument and opens a document on a
 * new handler that writes into a ByteArrayOutputStream. It then hands off to the private overload
 * for the same type with initialize set to true, and that overload writes its element and recurses
 * into the private overloads for its children with initialize false. One AttributesImpl is shared
 * down the whole recursion: each element method clears and refills it just before its
 * startElement, so it is free for reuse as soon as that call returns. Only the root element gets
 * the namespace, schemaVersion and modelVersion attributes, added by initializeAttributes.
 */
package com.ibm.eic.rcfproc;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.rcfdata.ManageabilityReference;
import com.ibm.eic.rcfdata.Property;
import com.ibm.eic.rcfdata.RelatedData;
import com.ibm.eic.rcfdata.RelatedDataCriteria;
import com.ibm.eic.rcfdata.RelationshipFilter;
import com.ibm.eic.rcfdata.RelationshipFilterClause;
import com.ibm.eic.rcfdata.RelationshipInstance;
import com.ibm.eic.rcfdata.RelationshipList;
import com.ibm.eic.rcfdata.RelationshipListCriteria;
import com.ibm.eic.rcfdata.RelationshipListStatus;
import com.ibm.eic.rcfdata.ResourceCollection;
import com.ibm.eic.rcfdata.ResourceCollectionConfigInfo;
import com.ibm.eic.rcfdata.ResourceCollectionContext;
import com.ibm.eic.rcfdata.ResourceCollectionContextCriteria;
import com.ibm.eic.rcfdata.ResourceCollectionCriteria;
import com.ibm.eic.rcfdata.ResourceCollectionScope;
import com.ibm.eic.rcfdata.ResourceCollectionStatus;
import com.ibm.eic.rcfdata.ResourceCollectionStatusSet;
import com.ibm.eic.rcfdata.ResourceCollectionTarget;
import com.ibm.eic.rcfdata.ResourceFilter;
import com.ibm.eic.rcfdata.ResourceFilterClause;
import com.ibm.eic.rcfdata.ResourceInstance;
import com.ibm.eic.rcfdata.ResourceList;
import com.ibm.eic.rcfdata.ResourceListCriteria;
import com.ibm.eic.rcfdata.ResourceListStatus;
import com.ibm.eic.rcfdata.ResourceReference;
import com.ibm.eic.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * All members are static and no instance state exists; the shared state is the transformer
 * factory, the class-name string handed to null checks, and VERSION.
 */
public class ResourceCollectionSerializer {
	
	/**
	 * Created once in the static block and shared by every public serialize call; each call asks
	 * it for its own TransformerHandler, so handlers are never shared between calls.
	 */
	private static SAXTransformerFactory transformFactory = null;
	/**
	 * Passed to every Utilities.verifyNotNull call as the class identifier, together with the
	 * method name and a label for the value being checked.
	 */
	private static String CLASS_NAME = ResourceCollectionSerializer.class.getName();
	
	static {
		
		try {
			// SAXTransformerFactory.newInstance goes through the standard JAXP factory lookup; the
			// cast relies on the chosen factory supporting the SAX transformer features.
			transformFactory = (SAXTransformerFactory)SAXTransformerFactory.newInstance();
		} catch (Throwable e) {

		}

	}
	
	/** Serialize a ResourceCollection instance into a byte array.
	 * 
	 * @param rc The ResourceCollection instance to serialize.
	 * @return A byte array containing XML for the ResourceCollection.
	 * @throws ResourceCollectionException Serialization error.
	 */
	public static byte[] serialize(ResourceCollection rc) throws ResourceCollectionException {
		// Rejects a null collection through the project's null check before any handler or stream
		// is created.
		Utilities.verifyNotNull(rc, "1", CLASS_NAME, "serialize");
		try {
		
			// This single AttributesImpl is threaded through the whole recursive walk, so nested
			// elements reuse it rather than allocating their own.
			AttributesImpl attributes = new AttributesImpl();
			// A handler created with no template is an identity transform: it writes the SAX
			// events it receives as XML to its result, and a new one per call keeps separate
			// serializations from sharing output.
			TransformerHandler handler = transformFactory.newTransformerHandler();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			// The result has to be attached before startDocument, since the handler writes output
			// as events arrive.
			handler.setResult(result);
			handler.startDocument();
			// Passing true makes the root element carry the namespace and version attributes; for
			// a collection the schema version comes from its criteria when present, otherwise 2.0.
			serialize(rc, handler, attributes, true);
			
			// endDocument completes the output, so the byte array has to be taken after it;
			// reading the stream before this could yield a partial document.
			handler.endDocument();
			
			return baos.toByteArray();
			
		} catch (SAXException e) {
			// Wraps SAX failures raised by the handler here; a ResourceCollectionException thrown
			// inside the private overloads passes through unchanged.
			throw new ResourceCollectionException(e);
		} catch (TransformerConfigurationException e) {
			// Raised when the factory cannot supply a handler; wrapped the same way so callers
			// deal with a single exception type.
			throw new ResourceCollectionException(e);
		}
	}
	
	
	/** Serialize a ResourceCollectionScope instance into a byte array.
	 * 
	 * @param rcs  The ResourceCollectionScope instance to serialize.
	 * @return A byte array containing an XML representation of the ResourceCollectionScope object.
	 * @throws ResourceCollectionException Serialization error.
	 */
	public static byte[] serialize(ResourceCollectionScope rcs) throws ResourceCollectionException {
		// Same pipeline as the collection overload, with the scope element as the document root.
		Utilities.verifyNotNull(rcs, "1", CLASS_NAME, "serialize");

		try {
		
			AttributesImpl attributes = new AttributesImpl();
			TransformerHandler handler = transformFactory.newTransformerHandler();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			handler.setResult(result);
			handler.startDocument();
			// A scope root takes the default 2.0 schema version, because its private overload
			// calls the two-argument initializeAttributes.
			serialize(rcs, handler, attributes, true);
			
			handler.endDocument();
			
			return baos.toByteArray();
			
		} catch (SAXException e) {
			throw new ResourceCollectionException(e);
		} catch (TransformerConfigurationException e) {
			throw new ResourceCollectionException(e);
		}

	}
	
	/** Serialize a ResourceCollectionConfigInfo instance into a byte array.
	 * 
	 * @param rcci  The ResourceCollectionConfigInfo instance to serialize.
	 * @return A byte array containing an XML representation of the ResourceCollectionConfigInfo object.
	 * @throws ResourceCollectionException Serialization error.
	 */
	public static byte[] serialize(ResourceCollectionConfigInfo rcci) throws ResourceCollectionException {
		
		// Same pipeline; the config info root holds only its Property children.
		Utilities.verifyNotNull(rcci, "1", CLASS_NAME, "serialize");

		try {
			
			AttributesImpl attributes = new AttributesImpl();
			TransformerHandler handler = transformFactory.newTransformerHandler();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			handler.setResult(result);
			handler.startDocument();
			// Passing true puts the namespace and version attributes on the config info element
			// itself, since it is the root here.
			serialize(rcci, handler, attributes, true);
			
			handler.endDocument();

			return baos.toByteArray();
			
		} catch (SAXException e) {
			throw new ResourceCollectionException(e);
		} catch (TransformerConfigurationException e) {
			throw new ResourceCollectionException(e);
		}

	}
	
	/** Serialize a ResourceCollectionTarget instance into a byte array. 
	 * 
	 * @param rct  The ResourceCollectionTarget instance to serialize.
	 * @return A byte array containing an XML representation of the ResourceCollectionTarget object.
	 * @throws ResourceCollectionException Serialization error.
	 */
	public static byte[] serialize(ResourceCollectionTarget rct) throws ResourceCollectionException {
		
		// Same pipeline; the target root carries its name and id as attributes and its properties
		// as children.
		Utilities.verifyNotNull(rct, "1", CLASS_NAME, "serialize");

		try {

		
			AttributesImpl attributes = new AttributesImpl();
			TransformerHandler handler = transformFactory.newTransformerHandler();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			handler.setResult(result);
			handler.startDocument();
			// The target element becomes the root and so gets the default-version namespace and
			// version attributes.
			serialize(rct, handler, attributes, true);
			
			handler.endDocument();
			
			return baos.toByteArray();
			
		} catch (TransformerConfigurationException e) {
			// The two catch clauses appear in the opposite order from the other overloads; since
			// the exception types are unrelated, the order has no effect.
			throw new ResourceCollectionException(e);
		} catch (SAXException e) {
			throw new ResourceCollectionException(e);
		}

	}
	
	/** Serialize a ResourceCollectionStatus instance into a XML byte array.   
	 * 
	 * @param rcstat  The ResourceCollectionStatus instance to serialize.
	 * @return An XML representation of the ResourceCollectionStatus object as a byte array.
	 * @throws ResourceCollectionException Serialization error.
	 */
	public static byte[] serialize(ResourceCollectionStatus rcstat) throws ResourceCollectionException {
		
		// Same pipeline for a status object, which may carry nested list statuses and a status
		// set.
		Utilities.verifyNotNull(rcstat, "1", CLASS_NAME, "serialize");

		try {
			
		
			AttributesImpl attributes = new AttributesImpl();
			TransformerHandler handler = transformFactory.newTransformerHandler();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			handler.setResult(result);
			handler.startDocument();
			// Nested statuses reached through a status set are written into this same document,
			// inside this root.
			serialize(rcstat, handler, attributes, true);
			
			handler.endDocument();
			
			return baos.toByteArray();
			
		} catch (SAXException e) {
			throw new ResourceCollectionException(e);
		} catch (TransformerConfigurationException e) {
			throw new ResourceCollectionException(e);
		}

	}
	
	/** Serialize a ResourceCollectionStatusSet instance into a XML byte array.   
	 * 
	 * @param rcstatset  The ResourceCollectionStatusSet instance to serialize.
	 * @return An XML representation of the ResourceCollectionStatusSet object as a byte array.
	 * @throws ResourceCollectionException Serialization error.
	 */
	public static byte[] serialize(ResourceCollectionStatusSet rcstatset) throws ResourceCollectionException {
		
		// Same pipeline; the set root wraps one status element per status it holds.
		Utilities.verifyNotNull(rcstatset, "1", CLASS_NAME, "serialize");

		try {
			
		
			AttributesImpl attributes = new AttributesImpl();
			TransformerHandler handler = transformFactory.newTransformerHandler();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			handler.setResult(result);
			handler.startDocument();
			// Statuses inside the set are serialized with initialize false, so only the set
			// element declares the namespace.
			serialize(rcstatset, handler, attributes, true);
			
			handler.endDocument();
			
			return baos.toByteArray();
			
		} catch (SAXException e) {
			throw new ResourceCollectionException(e);
		} catch (TransformerConfigurationException e) {
			throw new ResourceCollectionException(e);
		}

	}
	
	/** Serialize a ResourceListStatus instance into a XML byte array
	 * 
	 * @param statusInst  The ResourceListStatus instance to serialize.
	 * @return An XML representation of the ResourceListStatus object as a byte array.
	 * @throws ResourceCollectionException Serialization error.
	 */
	public static byte[] serialize(ResourceListStatus statusInst) throws ResourceCollectionException {

		// Same pipeline; the result is a document whose root is a single empty element carrying
		// only attributes.
		Utilities.verifyNotNull(statusInst, "1", CLASS_NAME, "serialize");

		try {


			AttributesImpl attributes = new AttributesImpl();
			TransformerHandler handler = transformFactory.newTransformerHandler();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			handler.setResult(result);
			handler.startDocument();
			// No child elements are produced for a resource list status, so the document is one
			// start and end tag.
			serialize(statusInst, handler, attributes, true);

			handler.endDocument();

			return baos.toByteArray();

		} catch (SAXException e) {
			throw new ResourceCollectionException(e);
		} catch (TransformerConfigurationException e) {
			throw new ResourceCollectionException(e);
		}

	}
	
	/** Serialize an RelationshipListStatus instance into a XML byte array.
	 * 
	 * @param statusInst  The RelationshipListStatus instance to serialize.
	 * @return An XML representation of the RelationshipListStatus object as a byte array.
	 * @throws ResourceCollectionException Serialization error.
	 */
	public static byte[] serialize(RelationshipListStatus statusInst) throws ResourceCollectionException {

		// Same pipeline for a relationship list status; every attribute on it is optional.
		Utilities.verifyNotNull(statusInst, "1", CLASS_NAME, "serialize");

		try {


			AttributesImpl attributes = new AttributesImpl();
			TransformerHandler handler = transformFactory.newTransformerHandler();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			handler.setResult(result);
			handler.startDocument();
			// With all fields null, the root element carries only the namespace and version
			// attributes.
			serialize(statusInst, handler, attributes, true);

			handler.endDocument();

			return baos.toByteArray();

		} catch (SAXException e) {
			throw new ResourceCollectionException(e);
		} catch (TransformerConfigurationException e) {
			throw new ResourceCollectionException(e);
		}

	}
	
	/** Serialize a ResourceCollectionContext instance into a XML byte array.
	 * 
	 * @param rcc  The ResourceCollectionContext instance to be serialized.
	 * @return An XML representation of the ResourceCollectionContext object as a byte array.
	 * @throws ResourceCollectionException Serialization error.
	 */
	public static byte[] serialize(ResourceCollectionContext rcc) throws ResourceCollectionException {
		
		// Same pipeline; the context root wraps the resource instances it holds.
		Utilities.verifyNotNull(rcc, "1", CLASS_NAME, "serialize");
		
		try {
			
		
			AttributesImpl attributes = new AttributesImpl();
			TransformerHandler handler = transformFactory.newTransformerHandler();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			handler.setResult(result);
			handler.startDocument();
			// Each contained instance must have a non-null id and type, which the instance
			// overload checks as it reaches it.
			serialize(rcc, handler, attributes, true);
			
			handler.endDocument();
			
			return baos.toByteArray();
			
		} catch (SAXException e) {
			throw new ResourceCollectionException(e);
		} catch (TransformerConfigurationException e) {
			throw new ResourceCollectionException(e);
		}

	}
	
	/** Serialize a ResourceCollectionCriteria instance into a XML byte array.
	 * 
	 * @param rcc  The ResourceCollectionCriteria instance to be serialized. 
	 * @return An XML representation of the ResourceCollectionCriteria object as a byte array.
	 * @throws ResourceCollectionException Serialization error.
	 */
	public static byte[] serialize(ResourceCollectionCriteria rcc) throws ResourceCollectionException {
		// Same pipeline for criteria used on their own as the root.
		Utilities.verifyNotNull(rcc, "1", CLASS_NAME, "serialize");
		try {
			AttributesImpl attributes = new AttributesImpl();
			TransformerHandler handler = transformFactory.newTransformerHandler();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			handler.setResult(result);
			handler.startDocument();
			// A criteria root here takes the default version; the criteria's own schema version
			// feeds the namespace only when it is serialized inside a ResourceCollection.
			serialize(rcc, handler, attributes, true);
			
			handler.endDocument();
			
			return baos.toByteArray();
		} catch (SAXException e) {
			throw new ResourceCollectionException(e);
		} catch (TransformerConfigurationException e) {
			throw new ResourceCollectionException(e);
		}
	}
	
	/** Serialize a ResourceListCriteria instance into a XML byte array.
	 * 
	 * @param rlc  The ResourceListCriteria instance to be serialized.
	 * @return An XML representation of the ResourceListCriteria object as a byte array.
	 * @throws ResourceCollectionException Serialization error.
	 */
	public static byte[] serialize(ResourceListCriteria rlc) throws ResourceCollectionException {
		// Same pipeline; the root is a resource list criteria element.
		Utilities.verifyNotNull(rlc, "1", CLASS_NAME, "serialize");
		try {
			AttributesImpl attributes = new AttributesImpl();
			TransformerHandler handler = transformFactory.newTransformerHandler();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			handler.setResult(result);
			handler.startDocument();
			// Related data criteria and resource filters under it are written as nested children
			// of this root.
			serialize(rlc, handler, attributes, true);

			handler.endDocument();

			return baos.toByteArray();
		} catch (SAXException e) {
			throw new ResourceCollectionException(e);
		} catch (TransformerConfigurationException e) {
			throw new ResourceCollectionException(e);
		}
	}
	
	/** Serialize a RelationshipListCriteria instance into a XML byte array.
	 * 
	 * @param rlc  The RelationshipListCriteria instance to be serialized.
	 * @return An XML representation of the RelationshipListCriteria object as a byte array.
	 * @throws ResourceCollectionException Serialization error.
	 */
	public static byte[] serialize(RelationshipListCriteria rlc) throws ResourceCollectionException {
		// Same pipeline; the root is a relationship list criteria element with its relationship
		// filters as children.
		Utilities.verifyNotNull(rlc, "1", CLASS_NAME, "serialize");
		try {
			AttributesImpl attributes = new AttributesImpl();
			TransformerHandler handler = transformFactory.newTransformerHandler();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			handler.setResult(result);
			handler.startDocument();
			// Nested filters may themselves contain resource filters, all written in this one
			// document.
			serialize(rlc, handler, attributes, true);

			handler.endDocument();

			return baos.toByteArray();
		} catch (SAXException e) {
			throw new ResourceCollectionException(e);
		} catch (TransformerConfigurationException e) {
			throw new ResourceCollectionException(e);
		}
	}
	
	/** Serialize a ResourceList instance into a XML byte array.
	 * 
	 * @param rl  The ResourceList instance to be serialized.
	 * @return An XML representation of the ResourceList object as a byte array.
	 * @throws ResourceCollectionException Serialization error.
	 */
	public static byte[] serialize(ResourceList rl) throws ResourceCollectionException {
		// Same pipeline; the private overload additionally checks that the list's resource type is
		// non-null.
		Utilities.verifyNotNull(rl, "1", CLASS_NAME, "serialize");
		try {
			AttributesImpl attributes = new AttributesImpl();
			TransformerHandler handler = transformFactory.newTransformerHandler();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			handler.setResult(result);
			handler.startDocument();
			// The list's instances become children of the root, each going through the instance
			// checks.
			serialize(rl, handler, attributes, true);
			
			handler.endDocument();
			
			return baos.toByteArray();
		} catch (SAXException e) {
			throw new ResourceCollectionException(e);
		} catch (TransformerConfigurationException e) {
			throw new ResourceCollectionException(e);
		}
	}
	
	
	/** Serialize a RelationshipList instance into a XML byte array.
	 * 
	 * @param rl  The RelationshipList instance to be serialized.
	 * @return An XML representation of the RelationshipList object as a byte array.
	 * @throws ResourceCollectionException Serialization error.
	 */
	public static byte[] serialize(RelationshipList rl) throws ResourceCollectionException {
		// Same pipeline; the private overload additionally checks that the relationship type is
		// non-null.
		Utilities.verifyNotNull(rl, "1", CLASS_NAME, "serialize");
		try {
			AttributesImpl attributes = new AttributesImpl();
			TransformerHandler handler = transformFactory.newTransformerHandler();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			handler.setResult(result);
			handler.startDocument();
			// Each relationship instance under the list is written with its source and target
			// references.
			serialize(rl, handler, attributes, true);
			
			handler.endDocument();
			
			return baos.toByteArray();
		} catch (SAXException e) {
			throw new ResourceCollectionException(e);
		} catch (TransformerConfigurationException e) {
			throw new ResourceCollectionException(e);
		}
	}
	
	
	
	/** Serialize a ResourceInstance instance into a XML byte array.
	 * 
	 * @param ri  The ResourceInstance instance to be serialized.
	 * @return An XML representation of the ResourceInstance object as a byte array.
	 * @throws ResourceCollectionException Serialization error.
	 */
	public static byte[] serialize(ResourceInstance ri) throws ResourceCollectionException {
		// Same pipeline; the instance's id and type are checked inside the private overload, after
		// startDocument has already been sent.
		Utilities.verifyNotNull(ri, "1", CLASS_NAME, "serialize");
		try {
			
			AttributesImpl attributes = new AttributesImpl();
			TransformerHandler handler = transformFactory.newTransformerHandler();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			handler.setResult(result);
			handler.startDocument();
			// If a check fails there, the exception leaves this method and the partly filled
			// stream is never returned.
			serialize(ri, handler, attributes, true);
			
			handler.endDocument();
			
			return baos.toByteArray();
		} catch (SAXException e) {
			throw new ResourceCollectionException(e);
		} catch (TransformerConfigurationException e) {
			throw new ResourceCollectionException(e);
		}
	}

	/** Serialize a RelationshipInstance instance into a XML byte array.
	 * 
	 * @param ri  The RelationshipInstance instance to be serialized.
	 * @return An XML representation of the RelationshipInstance object as a byte array.
	 * @throws ResourceCollectionException Serialization error.
	 */
	public static byte[] serialize(RelationshipInstance ri) throws ResourceCollectionException {
		// Same pipeline; the private overload checks the relationship id and type before writing.
		Utilities.verifyNotNull(ri, "1", CLASS_NAME, "serialize");
		try {

			AttributesImpl attributes = new AttributesImpl();
			TransformerHandler handler = transformFactory.newTransformerHandler();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			handler.setResult(result);
			handler.startDocument();
			// The root is the relationship instance element, with its two references and
			// properties nested inside.
			serialize(ri, handler, attributes, true);

			handler.endDocument();

			return baos.toByteArray();
		} catch (SAXException e) {
			throw new ResourceCollectionException(e);
		} catch (TransformerConfigurationException e) {
			throw new ResourceCollectionException(e);
		}
	}
	
	/** Serialize a RelatedData instance into a XML byte array.
	 * 
	 * @param rd  The RelatedData instance to be serialized.
	 * @return An XML representation of the RelatedData object as a byte array.
	 * @throws ResourceCollectionException Serialization error.
	 */
	public static byte[] serialize(RelatedData rd) throws ResourceCollectionException {
		// Same pipeline; the private overload checks the related data type before writing.
		Utilities.verifyNotNull(rd, "1", CLASS_NAME, "serialize");
		try {

			AttributesImpl attributes = new AttributesImpl();
			TransformerHandler handler = transformFactory.newTransformerHandler();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			handler.setResult(result);
			handler.startDocument();
			// The related data root holds one Property child per property it carries.
			serialize(rd, handler, attributes, true);

			handler.endDocument();

			return baos.toByteArray();
		} catch (SAXException e) {
			throw new ResourceCollectionException(e);
		} catch (TransformerConfigurationException e) {
			throw new ResourceCollectionException(e);
		}
	}
	
	/** Serialize a ResourceReference instance into a XML byte array.
	 * 
	 * @param rr  The ResourceReference instance to be serialized.
	 * @return An XML representation of the ResourceReference object as a byte array.
	 * @throws ResourceCollectionException Serialization error.
	 */
	public static byte[] serialize(ResourceReference rr) throws ResourceCollectionException {
		// Same pipeline; the private overload checks the referenced resource's id and type.
		Utilities.verifyNotNull(rr, "1", CLASS_NAME, "serialize");
		try {
		
			AttributesImpl attributes = new AttributesImpl();
			TransformerHandler handler = transformFactory.newTransformerHandler();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			handler.setResult(result);
			handler.startDocument();
			// Manageability references under the reference are written inline as child elements of
			// this root.
			serialize(rr, handler, attributes, true);
			
			handler.endDocument();
			
			return baos.toByteArray();
		} catch (SAXException e) {
			throw new ResourceCollectionException(e);
		} catch (TransformerConfigurationException e) {
			throw new ResourceCollectionException(e);
		}
		
	}
	
	/** Serialize a Property instance into a XML byte array.
	 * 
	 * @param prop  The Property instance to be serialized.
	 * @return An XML representation of the Property object as a byte array.
	 * @throws ResourceCollectionException Serialization error.
	 */
	public static byte[] serialize(Property prop) throws ResourceCollectionException {
		// Same pipeline; the private overload checks the property's name and type string.
		Utilities.verifyNotNull(prop, "1", CLASS_NAME, "serialize");
		try {

			AttributesImpl attributes = new AttributesImpl();
			TransformerHandler handler = transformFactory.newTransformerHandler();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			handler.setResult(result);
			handler.startDocument();
			// A Property root gets the namespace attributes alongside its own name and type
			// attributes.
			serialize(prop, handler, attributes, true);

			handler.endDocument();

			return baos.toByteArray();
		} catch (SAXException e) {
			throw new ResourceCollectionException(e);
		} catch (TransformerConfigurationException e) {
			throw new ResourceCollectionException(e);
		}
		
	}

	/** Serialize a ResourceCollection instance as XML to the given handler.
	 * 
	 * @param rc  The ResourceCollection instance to be serialized.
	 * @param handler The TransformerHandler to use.
	 * @param attributes The AttributesImpl instance to use.
	 * @param initialize Whether to add the namespace and version attributes to this element.
	 * @throws ResourceCollectionException Serialization error.
	 */
	private static void serialize(ResourceCollection rc, 
			TransformerHandler handler,
			AttributesImpl attributes, boolean initialize) throws ResourceCollectionException {
		
		try {
			
			//we need to init attributes according to schema version
			ResourceCollectionCriteria rcc = rc.getRcCriteria();

			// A null criteria or a null schema version falls back to 2.0 inside
			// initializeAttributes; otherwise the criteria's version is embedded in the namespace
			// and schemaVersion attributes of the root.
			initializeAttributes(attributes, initialize, rcc==null?null:rcc.getSchemaVersion());
			if(rc.getTimestamp() != null) {
				// Each optional attribute is added only when its value is non-null, so a missing
				// field produces no attribute rather than an empty one; the timestamp is written
				// as the string Property.parseDate returns for it.
				attributes.addAttribute("", "", ResourceCollection.ATTR_TIME, "CDATA", Property.parseDate(rc.getTimestamp()));
			}
			if(rc.getTargetName() != null) {
				attributes.addAttribute("", "", ResourceCollection.ATTR_NAME, "CDATA", rc.getTargetName());
			}
            if(rc.getTargetId() != null) {
            	attributes.addAttribute("", "", ResourceCollection.ATTR_ID, "CDATA", rc.getTargetId());
            }
			// Under the SAX contract the handler reads the attributes during this call, which is
			// what allows the shared object to be cleared and reused immediately after.
			handler.startElement("", "", ResourceCollection.TAG, attributes);
			attributes.clear();
			
			// Children are written in a fixed order: criteria, context, status, resource lists,
			// then relationship lists.
			if(rc.getRcCriteria() != null) {
				serialize(rc.getRcCriteria(), handler, attributes, false);
			}
			// These clears between children are defensive; each child overload clears on entry
			// through initializeAttributes as well.
			attributes.clear();
			ResourceCollectionContext rcctx = rc.getRcContext();
			if(rcctx != null) {
				serialize(rcctx, handler, attributes, false);
			}
			attributes.clear();
			ResourceCollectionStatus status = rc.getRcStatus();
			if(status != null) {
				serialize(status, handler, attributes, false);
			}
			attributes.clear();
			
			if(null != rc.getResourceLists()) {
				// Resource lists are held in a map; only the values are written, in the map's key
				// iteration order, and the keys never appear in the XML.
				Iterator<String> rclCE = rc.getResourceLists().keySet().iterator();
				while(rclCE.hasNext()) {
					String key = rclCE.next();
					serialize(rc.getResourceLists().get(key), handler, attributes, false);
				}
			
			}

			if (null != rc.getRelationshipLists()) {
				// Relationship lists are a plain iterable and are written in its iteration order.
				for (RelationshipList relList : rc.getRelationshipLists()) {
					serialize(relList, handler, attributes, false);
				}
			}

			// The root is closed only after every child, so a failure in any child propagates
			// before this end tag is emitted.
			handler.endElement("", "", ResourceCollection.TAG);
		
		}
		
		catch (SAXException s) {
			// Wraps SAX errors raised at this level; errors from nested overloads already arrive
			// as ResourceCollectionException.
			throw new ResourceCollectionException(s);
		
		}
	}

	/** Serialize a ResourceCollectionScope instance as XML to the given handler. 
	 * 
	 * @param rcs  The ResourceCollectionScope instance to be serialized.
	 * @param handler The TransformerHandler to use.
	 * @param attributes The AttributesImpl instance to use.
	 * @param initialize Whether to add the namespace and version attributes to this element.
	 * @throws ResourceCollectionException Serialization error.
	 */
	private static void serialize(ResourceCollectionScope rcs, TransformerHandler handler,
			AttributesImpl attributes, boolean initialize) throws ResourceCollectionException {
		
		try {
			
			// No schema version is passed, so a scope root declares the default 2.0 namespace.
			initializeAttributes(attributes, initialize);
			
			// Attributes are not cleared after this start tag; the first child call clears them on
			// entry.
			handler.startElement("", "", ResourceCollectionScope.TAG, attributes);
				
			// Criteria, target and config info are each optional and written in that order.
			if(rcs.getResourceCollectionCriteria() != null) {
				serialize(rcs.getResourceCollectionCriteria(), handler, attributes, false);
			}
			attributes.clear();
			if(rcs.getResourceCollectionTarget() != null) {
				serialize(rcs.getResourceCollectionTarget(), handler, attributes, false);
			}
			attributes.clear();
			if(rcs.getResourceCollectionConfigInfo() != null) {
				serialize(rcs.getResourceCollectionConfigInfo(), handler, attributes, false);
			}
			attributes.clear();
			
					
			handler.endElement("", "", ResourceCollectionScope.TAG);
		
		}
		
		catch (SAXException s) {
			throw new ResourceCollectionException(s);
		
		}
		
	}
	
	/** Serialize a ResourceCollectionConfigInfo instance as XML to the given handler. 
	 * 
	 * @param rcci  The ResourceCollectionConfigInfo instance to be serialized.
	 * @param handler The TransformerHandler to use.
	 * @param attributes The AttributesImpl instance to use.
	 * @param initialize Whether to add the namespace and version attributes to this element.
	 * @throws ResourceCollectionException Serialization error.
	 */
	private static void serialize(ResourceCollectionConfigInfo rcci, 
			TransformerHandler handler,
			AttributesImpl attributes, boolean initialize) throws ResourceCollectionException {
		
		try {
			
			// With initialize false this only clears the shared attributes, leaving the config
			// info element without attributes of its own.
			initializeAttributes(attributes, initialize);
			
			
			handler.startElement("", "", ResourceCollectionConfigInfo.TAG, attributes);
					
			
			// The property array is used without a null check, so it must be at least an empty
			// array.
			Property[] props = rcci.getProperties();
			for(int i=0; i<props.length;i++) {
				
				// Each Property call clears the shared attributes before adding its own, so
				// nothing from the parent leaks into the child.
				serialize(props[i], handler, attributes, false);
				
			}
			handler.endElement("", "", ResourceCollectionConfigInfo.TAG);
		
		}
		
		catch (SAXException s) {
			throw new ResourceCollectionException(s);
		
		}
		
	}
	
	/** Serialize a ResourceCollectionTarget instance as XML to the given handler.
	 * 
	 * @param rct ResourceCollectionTarget instance to be serialized.
	 * @param handler The TransformerHandler to use.
	 * @param attributes The AttributesImpl instance to use.
	 * @param initialize Whether to add the namespace and version attributes to this element.
	 * @throws ResourceCollectionException Serialization error.
	 */
	private static void serialize(ResourceCollectionTarget rct, 
			TransformerHandler handler,
			AttributesImpl attributes, boolean initialize) throws ResourceCollectionException {
		
		try {
			
			initializeAttributes(attributes, initialize);
			
			// Name and id become attributes of the target element; its properties follow as child
			// elements.
			if(rct.getTargetName() != null) {
				attributes.addAttribute("", "", ResourceCollectionTarget.ATTR_NAME, "CDATA", rct.getTargetName());
			}
			if(rct.getTargetId() != null) {
				attributes.addAttribute("", "", ResourceCollectionTarget.ATTR_ID, "CDATA",rct.getTargetId());
			}
			
			handler.startElement("", "", ResourceCollectionTarget.TAG, attributes);
			attributes.clear();			
			// As with config info, the property array is expected to be non-null.
			Property[] props = rct.getProperties();
			for(int i=0; i<props.length;i++) {
				
				serialize(props[i], handler, attributes, false);
				
			}
			handler.endElement("", "", ResourceCollectionTarget.TAG);
		
		}
		
		catch (SAXException s) {
			throw new ResourceCollectionException(s);
		
		}
		
	}

	/** Serialize a ResourceCollectionStatus instance as XML to the given handler.
	 * 
	 * @param status ResourceCollectionStatus instance to be serialized.
	 * @param handler The TransformerHandler to use.
	 * @param attributes The AttributesImpl instance to use.
	 * @param initialize Whether to add the namespace and version attributes to this element.
	 * @throws ResourceCollectionException Serialization error.
	 */
	private static void serialize(ResourceCollectionStatus status,
			TransformerHandler handler,
			AttributesImpl attributes, boolean initialize)
	throws ResourceCollectionException {
		
		try {
			
			initializeAttributes(attributes, initialize);
			
			// Overall status and percent complete are written unconditionally through
			// String.valueOf; the remaining attributes appear only when set.
			attributes.addAttribute("", "", ResourceCollectionStatus.ATTR_STATUS, "CDATA",String.valueOf(status.getOverallStatus()));
			attributes.addAttribute("", "", ResourceCollectionStatus.ATTR_PERCENT, "CDATA", String.valueOf(status.getOverallPercentComplete()));
			if(status.getContextFailedDetails() != null) {
				attributes.addAttribute("", "", ResourceCollectionStatus.ATTR_CONTEXT, "CDATA", status.getContextFailedDetails());
			}
			if(status.getLastCollectedDate() != null) {
				attributes.addAttribute("", "", ResourceCollectionStatus.ATTR_DATE, "CDATA", Property.parseDate(status.getLastCollectedDate()));
			}
			if (status.getName() != null) {
				attributes.addAttribute("", "", ResourceCollectionStatus.ATTR_NAME, "CDATA", status.getName());
			}
			Set<Integer> keys = status.getMessageKeys();
			// A null or empty key set writes no attribute at all.
			if (null != keys && keys.size() > 0) {
				String msgKeyStr = "";
				// Keys are joined with commas in the set's iteration order, adding a comma only
				// when another key follows. Example: keys 4 then 9 give "4" and then "4,9".
				for (Iterator<Integer> iter=keys.iterator(); iter.hasNext(); ) {
					msgKeyStr += iter.next().toString() + (iter.hasNext() ? "," : "");
				}
				attributes.addAttribute("", "", ResourceCollectionStatus.ATTR_MESSAGEKEYS, "CDATA", msgKeyStr);
			}
			List<String> messages = status.getMessage();
			if (null != messages && messages.size() > 0) {
				String msgStr = "";
				// Messages are joined the same way by comparing the index with the size: for three
				// messages a, b, c a comma follows indices 0 and 1 only, giving "a,b,c".
				for (int i=0; i<messages.size(); i++) {
					msgStr += messages.get(i) + (messages.size() > i+1 ? "," : "");
				}
				attributes.addAttribute("", "", ResourceCollectionStatus.ATTR_MESSAGES, "CDATA", msgStr);
			}
			
			// Every attribute has to be in place before this start tag, because SAX attaches
			// attributes only when an element starts.
			handler.startElement("", "", ResourceCollectionStatus.TAG, attributes);
			attributes.clear();
			
			// Children come in this order: resource list statuses, relationship list statuses,
			// then at most one nested status set.
			List<ResourceListStatus> rlss=status.getRlss();
			if (rlss != null) {
				for (ResourceListStatus rls : rlss){
					serialize(rls, handler, attributes, false);
				}
			}
			List<RelationshipListStatus> rsls = status.getRsls();
			if (rsls != null) {
				for (RelationshipListStatus rsl : rsls) {
					serialize(rsl, handler, attributes, false);
				}
			}
			ResourceCollectionStatusSet rcss = status.getRcss();
			if (rcss != null) {
				// A status set holds statuses that may hold sets again, so this mutual recursion
				// stops only where a status has no set.
				serialize(rcss, handler, attributes, false);
			}
			
			handler.endElement("", "", ResourceCollectionStatus.TAG);
		
		}
		
		catch (SAXException s) {
			throw new ResourceCollectionException(s);
		
		}
		
	}
	
	/** Serialize a ResourceCollectionStatusSet instance as XML to the given handler.
	 * 
	 * @param set ResourceCollectionStatusSet instance to be serialized.
	 * @param handler The TransformerHandler to use.
	 * @param attributes The AttributesImpl instance to use.
	 * @param initialize Whether to add the namespace and version attributes to this element.
	 * @throws ResourceCollectionException Serialization error.
	 */
	private static void serialize(ResourceCollectionStatusSet set,
			TransformerHandler handler,
			AttributesImpl attributes, boolean initialize)
	throws ResourceCollectionException {
		
		try {
			
			initializeAttributes(attributes, initialize);
			
			// The set's name is its only attribute and is omitted when null.
			if (set.getName() != null) {
				attributes.addAttribute("", "", ResourceCollectionStatusSet.ATTR_NAME, "CDATA", set.getName());
			}
			
			handler.startElement("", "", ResourceCollectionStatusSet.TAG, attributes);
			attributes.clear();
			
			// Each status in the set is written as a child element in the set's iteration order; a
			// null collection gives an empty set element.
			if (set.getRcs() != null) {
				for (ResourceCollectionStatus rc : set.getRcs()) {
					serialize(rc, handler, attributes, false);
				}
			}
			
			handler.endElement("", "", ResourceCollectionStatusSet.TAG);
		
		}
		
		catch (SAXException s) {
			throw new ResourceCollectionException(s);
		
		}
		
	}
	
	/** Serialize a ResourceListStatus instance as XML to the given handler.
	 * 
	 * @param statusInstance The ResourceListStatus instance to be serialized.
	 * @param handler The TransformerHandler to use.
	 * @param attributes The AttributesImpl instance to use.
	 * @param initialize Whether to add the namespace and version attributes to this element.
	 * @throws ResourceCollectionException Serialization error.
	 */
	private static void serialize(ResourceListStatus statusInstance,
			TransformerHandler handler,
			AttributesImpl attributes, boolean initialize)
	throws ResourceCollectionException {
		
		try {
			
			initializeAttributes(attributes, initialize);
			
			// The resource type is optional here, while status and percent complete below are
			// written unconditionally.
			if (statusInstance.getResourceType() != null) {
				attributes.addAttribute("", "", ResourceListStatus.ATTR_TYPE, "CDATA", statusInstance.getResourceType());
			}
			// Status and percent complete are converted with String.valueOf; in the relationship
			// variant both are objects that can be skipped when null.
			attributes.addAttribute("", "", ResourceListStatus.ATTR_STATUS, "CDATA", String.valueOf(statusInstance.getStatus()));
			attributes.addAttribute("", "", ResourceListStatus.ATTR_COMPLETE, "CDATA", String.valueOf(statusInstance.getPercentComplete()));
			if(statusInstance.getStatusString() != null) {
				attributes.addAttribute("", "", ResourceListStatus.ATTR_DETAILS, "CDATA", statusInstance.getStatusString());
			}
			if(statusInstance.getLastCollectedDate() != null) {
				attributes.addAttribute("", "", ResourceListStatus.ATTR_DATE, "CDATA", Property.parseDate(statusInstance.getLastCollectedDate()));
			}				
			// The element has no children and closes right away; the shared attributes are left
			// filled and cleared by whichever element method runs next.
			handler.startElement("", "", ResourceListStatus.TAG, attributes);
			handler.endElement("", "", ResourceListStatus.TAG);
		
		}
		
		catch (SAXException s) {
			throw new ResourceCollectionException(s);
		
		}
		
	}
	/** Serialize a RelationshipListStatus instance as XML to the given handler.
	 * 
	 * @param statusInstance The RelationshipListStatus instance to be serialized.
	 * @param handler The TransformerHandler to use.
	 * @param attributes The AttributesImpl instance to use.
	 * @param initialize Whether to add the namespace and version attributes to this element.
	 * @throws ResourceCollectionException Serialization error.
	 */
	private static void serialize(RelationshipListStatus statusInstance,
			TransformerHandler handler,
			AttributesImpl attributes, boolean initialize)
	throws ResourceCollectionException {
		
		try {
			
			initializeAttributes(attributes, initialize);
			
			// Every attribute of a relationship list status is optional, written only when
			// non-null.
			if (statusInstance.getRelationshipType() != null) {
				attributes.addAttribute("", "", RelationshipListStatus.ATTR_TYPE, "CDATA", statusInstance.getRelationshipType());
			}
			if (statusInstance.getSource() != null) {
				attributes.addAttribute("", "", RelationshipListStatus.ATTR_SOURCE, "CDATA", statusInstance.getSource());
			}
			if (statusInstance.getTarget() != null) {
				attributes.addAttribute("", "", RelationshipListStatus.ATTR_TARGET, "CDATA", statusInstance.getTarget());
			}
			// Status and percent complete are objects here, so null values leave their attributes
			// out entirely.
			if (statusInstance.getStatus() != null) {
				attributes.addAttribute("", "", RelationshipListStatus.ATTR_STATUS, "CDATA", String.valueOf(statusInstance.getStatus()));
			}
			if (statusInstance.getPercentComplete() != null) {
				attributes.addAttribute("", "", RelationshipListStatus.ATTR_COMPLETE, "CDATA", String.valueOf(statusInstance.getPercentComplete()));
			}
			if(statusInstance.getStatusString() != null) {
				attributes.addAttribute("", "", RelationshipListStatus.ATTR_DETAILS, "CDATA", statusInstance.getStatusString());
			}
			if(statusInstance.getLastCollectedDate() != null) {
				attributes.addAttribute("", "", RelationshipListStatus.ATTR_DATE, "CDATA", Property.parseDate(statusInstance.getLastCollectedDate()));
			}				
			// Like the resource list status, this is an empty element carrying only attributes.
			handler.startElement("", "", RelationshipListStatus.TAG, attributes);
			handler.endElement("", "", RelationshipListStatus.TAG);
		
		}
		
		catch (SAXException s) {
			throw new ResourceCollectionException(s);
		
		}
		
	}
	
	
	
	/**
	 * Writes the context element with one child per ResourceInstance it holds, in iteration order;
	 * a null instance collection gives an empty context element.
	 */
	private static void serialize(ResourceCollectionContext rcctx, TransformerHandler handler, 
			AttributesImpl attributes, boolean initialize)
	throws ResourceCollectionException {
		try {
			initializeAttributes(attributes, initialize);
			// Attributes are not cleared after this start tag because each instance call clears
			// them on entry.
			handler.startElement("", "", ResourceCollectionContext.TAG, attributes);
			
			if(rcctx.getRis() != null) {
				Iterator<ResourceInstance> rlCE = rcctx.getRis().iterator();
				while(rlCE.hasNext()) {
					
					ResourceInstance ri = rlCE.next();
					serialize(ri, handler, attributes, false);
				}
				
			}
			
			handler.endElement("", "", ResourceCollectionContext.TAG);
			
			
		}
		catch (SAXException s) {
			throw new ResourceCollectionException(s);
		
		}
		
	}

	/** Serialize a ResourceCollectionCriteria instance as XML to the given handler.
	 * 
	 * @param rcc The ResourceCollectionCriteria instance to be serialized.
	 * @param handler The TransformerHandler to use.
	 * @param attributes The AttributesImpl instance to use.
	 * @param initialize Whether to add the namespace and version attributes to this element.
	 * @throws ResourceCollectionException Serialization error.
	 */
	private static void serialize(ResourceCollectionCriteria rcc,
			TransformerHandler handler,
			AttributesImpl attributes,
			boolean initialize)
	throws ResourceCollectionException {
		
		try {
			
			initializeAttributes(attributes, initialize);
			
			// Name and id are optional attributes of the criteria element.
			if(rcc.getCriteriaName() != null) {
				attributes.addAttribute("", "", ResourceCollectionCriteria.ATTR_NAME, "CDATA", rcc.getCriteriaName());
			}
			if(rcc.getCriteriaId() != null) {
				attributes.addAttribute("", "", ResourceCollectionCriteria.ATTR_ID, "CDATA", rcc.getCriteriaId());
			}
			// Numeric settings are unboxed and written in decimal, e.g. a refresh age of 3600
			// becomes "3600"; a null setting leaves its attribute out.
			if(rcc.getRefreshAge() != null) {
				attributes.addAttribute("", "", ResourceCollectionCriteria.ATTR_AGE, "CDATA", String.valueOf(rcc.getRefreshAge().longValue()));
			}
			
			// The last retrieve date is written as the string Property.parseDate returns for it.
			if(rcc.getLastRetrieveDate() != null) {
				attributes.addAttribute("", "", ResourceCollectionCriteria.ATTR_DATE, "CDATA", Property.parseDate(rcc.getLastRetrieveDate()));
			}
			if (rcc.getMaximumDepth() != null) {
				attributes.addAttribute("", "", ResourceCollectionCriteria.ATTR_MAXDEPTH, "CDATA", String.valueOf(rcc.getMaximumDepth().intValue()));
			}
			if(rcc.getBuildDepth() != null) {
				attributes.addAttribute("", "", ResourceCollectionCriteria.ATTR_BUILDDEPTH, "CDATA", String.valueOf(rcc.getBuildDepth().intValue()));
			}
			if(rcc.getFolderThreshold() != null) {
				attributes.addAttribute("", "", ResourceCollectionCriteria.ATTR_FOLDERTHRESHOLD, "CDATA", String.valueOf(rcc.getFolderThreshold().intValue()));
			}
			
			
			// All criteria attributes are added before this start tag; the children below begin
			// from a cleared set.
			handler.startElement("", "", ResourceCollectionCriteria.TAG, attributes);
			attributes.clear();
			
			
			// Children follow in order: resource list criteria, relationship list criteria, then
			// at most one context criteria element.
			if(rcc.getResourceLCs() != null) {
				Iterator<ResourceListCriteria> resCritCE = rcc.getResourceLCs().iterator();
				while(resCritCE.hasNext()) {
					
					serialize(resCritCE.next(), handler, attributes, false);
					
				}
			}
			
			if(rcc.getRelationshipLCs() != null) {
				Iterator<RelationshipListCriteria> relCritCE = rcc.getRelationshipLCs().iterator();
				while(relCritCE.hasNext()){
					serialize(relCritCE.next(), handler, attributes, false);
				}
				
			}
			
			if(rcc.getResourceCCCs() != null) {
			
				// Context criteria is a single object rather than a collection, so it is written
				// once.
				serialize(rcc.getResourceCCCs(), handler, attributes, false);
				
			}
			
			handler.endElement("", "", ResourceCollectionCriteria.TAG);
		
		}
		
		catch (SAXException s) {
			throw new ResourceCollectionException(s);
		
		}
		
	}
	
	/**
	 * Writes one resource list criteria element: its scalar settings as attributes, then one
	 * RelatedDataCriteria element per entry of the related data map, then each resource filter
	 * from the filter map.
	 */
	private static void serialize(ResourceListCriteria rlc, 
			TransformerHandler handler, 
			AttributesImpl attributes, 
			boolean initialize)
	throws ResourceCollectionException {
		
		try {
			
			initializeAttributes(attributes, initialize);
			
			if(rlc.getResourceType() != null) {
				attributes.addAttribute("", "", ResourceListCriteria.ATTR_TYPE, "CDATA", rlc.getResourceType());
			}
			if(rlc.getQueryType() != null) {
				attributes.addAttribute("", "", ResourceListCriteria.ATTR_QRY_TYPE, "CDATA", rlc.getQueryType());
			}
			if (rlc.getQueryString() != null) {
				attributes.addAttribute("", "", ResourceListCriteria.ATTR_QRY_STR, "CDATA", rlc.getQueryString());
			}
			// The exclude flag is a Boolean object; null omits it, otherwise it is written as
			// "true" or "false".
			if (null != rlc.getExcludeNonDisplayable()) {
				attributes.addAttribute("", "", ResourceListCriteria.ATTR_EXC_NON_DSP, "CDATA", Boolean.toString(rlc.getExcludeNonDisplayable()));
			}
            // Max size is written through its own toString.
            if(rlc.getMaxSize() != null) {
                attributes.addAttribute("", "", ResourceListCriteria.ATTR_MAX_SIZE, "CDATA",rlc.getMaxSize().toString());
            }
			if(rlc.getLastRetrieveDate() != null) {
				attributes.addAttribute("", "", ResourceListCriteria.ATTR_DATE, "CDATA", Property.parseDate(rlc.getLastRetrieveDate()));
			}
			
			
			handler.startElement("", "", ResourceListCriteria.TAG, attributes);
			attributes.clear();
			
			// Related data criteria have no overload of their own and are written inline here as
			// empty elements.
			if(rlc.getRdcs() != null) {
				Iterator<String> rdcCE = rlc.getRdcs().keySet().iterator();
				while(rdcCE.hasNext()) {
					String key = rdcCE.next();
					// The related data type is added for every entry, while query type and query
					// string are optional.
					attributes.addAttribute("", "", RelatedDataCriteria.ATTR_TYPE, "CDATA", rlc.getRdcs().get(key).getRelatedDataType());
                    if (rlc.getRdcs().get(key).getQueryType() != null) {
                        attributes.addAttribute("", "", RelatedDataCriteria.ATTR_QRY_TYPE, "CDATA", rlc.getRdcs().get(key).getQueryType());
                    }
                    if (rlc.getRdcs().get(key).getQueryString() != null) {
                        attributes.addAttribute("", "", RelatedDataCriteria.ATTR_QRY_STR, "CDATA", rlc.getRdcs().get(key).getQueryString());
                    }
                    
					handler.startElement("", "", RelatedDataCriteria.TAG, attributes);
					handler.endElement("", "", RelatedDataCriteria.TAG);
					// This clear is needed because the loop does not go through
					// initializeAttributes; without it the next entry's start tag would repeat the
					// previous entry's attributes.
					attributes.clear();
				}
				
			}
			
			// Filters are the values of a map and are written in key iteration order; the keys are
			// not written.
			if(rlc.getRfs() != null) {
				Iterator<String> rfCE = rlc.getRfs().keySet().iterator();
				while(rfCE.hasNext()) {
					String key = rfCE.next();
					serialize(rlc.getRfs().get(key), handler, attributes, false);
				}
				
			}
			
			handler.endElement("", "", ResourceListCriteria.TAG);
		
		}
		
		catch (SAXException s) {
			throw new ResourceCollectionException(s);
		
		}
		
	}
	 
    /**
     * Writes one relationship list criteria element with its optional settings as attributes and
     * its relationship filters as children.
     */
    private static void serialize(RelationshipListCriteria rlc,
                                  TransformerHandler handler,
                                  AttributesImpl attributes,
                                  boolean initialize)
                           throws ResourceCollectionException {

        try {

            initializeAttributes(attributes, initialize);

            // Source type, relationship type, target type, query type, query string, exclude flag,
            // max size and date are each written only when non-null, in that order.
            if (rlc.getSourceType() != null) {
                attributes.addAttribute("", "", RelationshipListCriteria.ATTR_SRC_TYPE, "CDATA", rlc.getSourceType());
            }
            if (rlc.getRelationshipType() != null) {
                attributes.addAttribute("", "", RelationshipListCriteria.ATTR_TYPE, "CDATA", rlc.getRelationshipType());
            }
            if (rlc.getTargetType() != null) {
                attributes.addAttribute("", "", RelationshipListCriteria.ATTR_TGT_TYPE, "CDATA", rlc.getTargetType());
            }
            if (rlc.getQueryType() != null) {
                attributes.addAttribute("", "", RelationshipListCriteria.ATTR_QRY_TYPE, "CDATA", rlc.getQueryType());
            }
            if (rlc.getQueryString() != null) {
                attributes.addAttribute("", "", RelationshipListCriteria.ATTR_QRY_STR, "CDATA", rlc.getQueryString());
            }
			if (null != rlc.getExcludeNonDisplayable()) {
				attributes.addAttribute("", "", RelationshipListCriteria.ATTR_EXC_NON_DSP, "CDATA", Boolean.toString(rlc.getExcludeNonDisplayable()));
			}
            if(rlc.getMaxSize() != null) {
                attributes.addAttribute("", "", RelationshipListCriteria.ATTR_MAX_SIZE, "CDATA",rlc.getMaxSize().toString());
            }
            if(rlc.getLastRetrieveDate() != null) {
                attributes.addAttribute("", "", RelationshipListCriteria.ATTR_DATE, "CDATA", Property.parseDate(rlc.getLastRetrieveDate()));
            }

            handler.startElement("", "", RelationshipListCriteria.TAG, attributes);
            attributes.clear();


            // Relationship filters are a collection, not a map, and are written in its iteration
            // order.
            if(rlc.getRfs() != null) {
                Iterator<RelationshipFilter> rfCE = rlc.getRfs().iterator();
                while(rfCE.hasNext()) {
                    serialize(rfCE.next(),handler, attributes,false);

                }

            }

            handler.endElement("", "", RelationshipListCriteria.TAG);

        }

        catch (SAXException s) {
            throw new ResourceCollectionException(s);

        }

    }
	
	/**
	 * Writes the context criteria element with one resource list criteria child per entry it
	 * holds.
	 */
	private static void serialize(ResourceCollectionContextCriteria rcctxc,
			TransformerHandler handler,
			AttributesImpl attributes,
			boolean initialize)
	throws ResourceCollectionException {
		
		try {
			
			initializeAttributes(attributes, initialize);
			
            handler.startElement("", "", ResourceCollectionContextCriteria.TAG, attributes);
            attributes.clear();
			// A null list of resource list criteria leaves the element empty.
			if(rcctxc.getResourceLCs() != null){
				
				Iterator<ResourceListCriteria> rlCE = rcctxc.getResourceLCs().iterator();
				while(rlCE.hasNext()) {
					
					serialize(rlCE.next(),
							handler,
							attributes, false);
				}
				
			}
			
			handler.endElement("", "", ResourceCollectionContextCriteria.TAG);
		
		}
		
		catch (SAXException s) {
			throw new ResourceCollectionException(s);
		
		}
		
	}
	
	/**
	 * Writes a filter clause with its optional clause type as an attribute, then the resource
	 * filters held in its filter map, then the values of its clause map, so clauses and filters
	 * nest as deeply as the data does.
	 */
	private static void serialize(ResourceFilterClause rfc, 
			
			TransformerHandler handler, 
			AttributesImpl attributes, 
			
			boolean initialize)throws ResourceCollectionException {
		
		try {
			
			initializeAttributes(attributes, initialize);
			
			if(rfc.getClauseType() != null) {
				attributes.addAttribute("", "", ResourceFilterClause.ATTR_TYPE, "CDATA", rfc.getClauseType());
			}
			
			handler.startElement("", "", ResourceFilterClause.TAG, attributes);
			attributes.clear();
			
			// Filters come from map values in key iteration order; keys are not written.
			if(rfc.getResourceFilter() != null) {
				
				Iterator<String> rfCE = rfc.getResourceFilter().keySet().iterator();
				while(rfCE.hasNext()) {
					
					String key = rfCE.next();
					
					serialize(rfc.getResourceFilter().get(key), handler, attributes, false);
				}
				
			}
			
			if(rfc.getClauses() != null) {
				Iterator<String> cCE = rfc.getClauses().keySet().iterator();
				while(cCE.hasNext()) {
					String key = cCE.next();
					// Each clause map value goes to whichever private overload matches its
					// declared type.
					serialize(rfc.getClauses().get(key), handler, attributes, false);
				}
				
			}
			
			handler.endElement("", "", ResourceFilterClause.TAG);
		
		}
		
		catch (SAXException s) {
			throw new ResourceCollectionException(s);
		
		}
		
	}
	
	/**
	 * Writes one resource filter element: types, ids, filter type and filter string as attributes,
	 * then nested filters and clauses as children.
	 */
	private static void serialize(ResourceFilter rf,
			
			TransformerHandler handler,
			AttributesImpl attributes,
			boolean initialize)
			throws ResourceCollectionException {
		
		try {
			
			initializeAttributes(attributes, initialize);
			// A non-null type collection is written even when empty, producing an empty attribute
			// value; the id list, by contrast, is skipped when empty.
			if(rf.getResourceTypes() != null) {
				String resourceTypes = "";
				Iterator<String> rtCE = rf.getResourceTypes().iterator();
				while(rtCE.hasNext()){
					// The separator is added only once the accumulated string is non-empty.
					// Example: types X, Y, Z give "X", then "X,Y", then "X,Y,Z".
					resourceTypes += (resourceTypes.length() > 0 ? "," : "") + rtCE.next();
				}
				
				attributes.addAttribute("", "", ResourceFilter.ATTR_TYPE, "CDATA", resourceTypes);
			}
			if(rf.getResourceIds() != null &&
					rf.getResourceIds().size()>0) {
				String resourceIds = "";
				Iterator<String> ridCE = rf.getResourceIds().iterator();
				while(ridCE.hasNext()) {
					resourceIds += (resourceIds.length() > 0 ? "," : "")+ ridCE.next();
					
				}
				attributes.addAttribute("", "", ResourceFilter.ATTR_ID, "CDATA", resourceIds);
				
			}
			if(rf.getFilterType() != null) {
				attributes.addAttribute("", "", ResourceFilter.ATTR_FILTER_TYPE, "CDATA", rf.getFilterType());
			}
			if(rf.getFilterString() != null) {
				attributes.addAttribute("", "", ResourceFilter.ATTR_FILTER_STR, "CDATA", rf.getFilterString());
			}
			
			// The shared attributes are cleared after the start tag, since the nested calls below
			// start from whatever is left otherwise.
			handler.startElement("", "", ResourceFilter.TAG, attributes);
			attributes.clear();
			
			// Nested resource filters, resource filter clauses and relationship filter clauses
			// follow in that order; these overloads call one another, so recursion follows the
			// depth of the data.
			if(null != rf.getResourceFilters()) {
				Iterator<String> irf = rf.getResourceFilters().keySet().iterator();
				while(irf.hasNext()) {
					String key = irf.next();
                    serialize(rf.getResourceFilters().get(key), handler, attributes, false);
				}
			}
			if(null != rf.getResourceFilterClauses()) {
				Iterator<ResourceFilterClause> rfcs = rf.getResourceFilterClauses().iterator();
				while(rfcs.hasNext()) {
					serialize(rfcs.next(), handler, attributes, false);
				}
			}
			if (null != rf.getRelationshipFilterClauses()) {
				Iterator<RelationshipFilterClause> rfcs = rf.getRelationshipFilterClauses().iterator();
				while (rfcs.hasNext()) {
					serialize (rfcs.next(), handler, attributes, false);
				}
			}

			handler.endElement("", "", ResourceFilter.TAG);
		
		}
		
		catch (SAXException s) {
			throw new ResourceCollectionException(s);
		
		}
		
	}
	
	/**
	 * Writes a relationship filter clause: an optional clause type attribute, then its
	 * relationship filters, then its nested relationship filter clauses.
	 */
	private static void serialize (RelationshipFilterClause filter,
			TransformerHandler handler,
			AttributesImpl attributes,
			boolean initialize)throws ResourceCollectionException {

		try {

			initializeAttributes(attributes, initialize);

			if(filter.getClauseType() != null) {
				attributes.addAttribute("", "", RelationshipFilterClause.ATTR_TYPE, "CDATA", filter.getClauseType());
			}

			handler.startElement("", "", RelationshipFilterClause.TAG, attributes);
			attributes.clear ();
			// Filters and nested clauses are collections written in iteration order; either may be
			// null and is then skipped.
			if (null != filter.getRfs()) {
				Iterator<RelationshipFilter> irf = filter.getRfs().iterator();
				while (irf.hasNext()) {
					serialize (irf.next (), handler, attributes, false);
				}
			}
			if (null != filter.getRfcs()) {
				Iterator<RelationshipFilterClause> irfc = filter.getRfcs().iterator();
				while (irfc.hasNext()) {
					serialize (irfc.next(), handler, attributes, false);
				}
			}

			handler.endElement("", "", RelationshipFilterClause.TAG);

		} catch (SAXException e) {
			throw new ResourceCollectionException(e);
		}
	}

	private static void serialize (RelationshipFilter filter,
			TransformerHandler handler,
			AttributesImpl attributes,
			boolean initialize)throws ResourceCollectionException {

		try {

			initializeAttributes(attributes, initialize);


			if (filter.getRelationshipType() != null)  {
				attributes.addAttribute("", "", RelationshipFilter.ATTR_TYPE, "CDATA", filter.getRelationshipType());
			}
			// Relationship ids are joined with commas in the same way as resource ids, but a
			// non-null empty collection still writes an empty attribute.
			if (filter.getRelationshipIds() != null) {
				String rids = "";
				Iterator<String> iter = filter.getRelationshipIds().iterator();
				while (iter.hasNext()) {
					rids += (rids.length() > 0 ? "," : "") + iter.next();
				}
				attributes.addAttribute("", "", RelationshipFilter.ATTR_RELID, "CDATA", rids);
			}
			if (filter.getQueryType() !=null) {
				attributes.addAttribute("", "", RelationshipFilter.ATTR_QUERY_TYPE, "CDATA", filter.getQueryType());
			}
			if (filter.getQueryString() != null) {
				attributes.addAttribute("", "", RelationshipFilter.ATTR_QUERY_STRING, "CDATA", filter.getQueryString());
			}
			// The exists flag is written on every filter as "true" or "false"; the lightweight
			// flag appears only when true.
			attributes.addAttribute("", "", RelationshipFilter.ATTR_EXISTS, "CDATA", Boolean.valueOf(filter.isExists()).toString());
			if (filter.isLightweight()) {
				attributes.addAttribute("", "", RelationshipFilter.ATTR_LIGHTWEIGHT, "CDATA", Boolean.valueOf(filter.isLightweight()).toString());
			}
            // The directionality flag is written on every filter. scopingRole is added only when
            // directionality is enforced and exactly one side filter is present: "source" when
            // only the source filter is set, "target" when only the target is; with both or
            // neither, no role is written.
            attributes.addAttribute("", "", RelationshipFilter.ATTR_ENFORCE_DIRECTIONALITY, "CDATA", Boolean.valueOf(filter.isEnforceDirectionality()).toString());
            if(filter.isEnforceDirectionality() && filter.getSourceFilter() != null && filter.getTargetFilter() == null) {
                attributes.addAttribute("", "", "scopingRole", "CDATA", "source");
            }

            if(filter.isEnforceDirectionality() && filter.getSourceFilter() == null && filter.getTargetFilter() != null) {
                attributes.addAttribute("", "", "scopingRole", "CDATA", "target");
            }


			handler.startElement("", "", RelationshipFilter.TAG, attributes);
			attributes.clear ();
			// The source filter is written before the target filter, each as a child element
			// through the overload matching its declared type.
			if (filter.getSourceFilter() != null) {
				serialize (filter.getSourceFilter(), handler, attributes, false);
			}
			if (filter.getTargetFilter() != null) {
				serialize (filter.getTargetFilter(), handler, attributes, false);
			}
			handler.endElement("", "", RelationshipFilter.TAG);

		} catch (SAXException e) {
			throw new ResourceCollectionException(e);
		}
	}
	
	/**
	 * Writes a resource list element with its resource type as an attribute and one child per
	 * resource instance.
	 */
	private static void serialize(ResourceList rl,
			
			TransformerHandler handler,
			AttributesImpl attributes,
			boolean initialize) throws ResourceCollectionException {
		
		try {
			// The type is checked before any attribute is touched.
			Utilities.verifyNotNull(rl.getResourceType(),
					"ResourceType",
					CLASS_NAME, "serialize");
			
			
			initializeAttributes(attributes, initialize);
			if(rl.getResourceType() != null){
				attributes.addAttribute("", "", ResourceList.ATTR_TYPE, "CDATA", rl.getResourceType());
			}
			
			
			handler.startElement("", "", ResourceList.TAG, attributes);
			// The instance collection is iterated without a null check, so a list must hold a
			// non-null, possibly empty, collection.
			Iterator<ResourceInstance> riCE = rl.getInstances().iterator();
			while(riCE.hasNext()) {
				// The shared attributes still hold this list's type here; each instance call
				// clears them on entry before adding its own.
				serialize(riCE.next(), handler, attributes, false);
			}
			
			handler.endElement("", "", ResourceList.TAG);
		}
		
		catch (SAXException s) {
			throw new ResourceCollectionException(s);
			
		}
		
	}

	/**
	 * Writes a relationship list element with source, relationship and target types as attributes
	 * and one child per relationship instance.
	 */
	private static void serialize(RelationshipList relList,
	
			TransformerHandler handler,
			AttributesImpl attributes,
			boolean initialize) throws ResourceCollectionException {

		try {
			// Only the relationship type is checked; source and target types are optional
			// attributes.
			Utilities.verifyNotNull(relList.getRelationshipType(),
					"RelationshipType",
					CLASS_NAME, "serialize");

			initializeAttributes(attributes, initialize);
            if (relList.getSourceType() != null) {
                attributes.addAttribute("", "", RelationshipList.ATTR_SRC_TYPE, "CDATA", relList.getSourceType());
            }
            if (relList.getRelationshipType() != null) {
                attributes.addAttribute("", "", RelationshipList.ATTR_TYPE, "CDATA", relList.getRelationshipType());
            }
            if (relList.getTargetType() != null) {
                attributes.addAttribute("", "", RelationshipList.ATTR_TGT_TYPE, "CDATA", relList.getTargetType());
            }

			handler.startElement("", "", RelationshipList.TAG, attributes);
			// The instance collection is iterated without a null check, so it must be non-null
			// even when empty.
			Iterator<RelationshipInstance> riCE = relList.getRelationshipInsts().iterator();
			while(riCE.hasNext()) {
				serialize(riCE.next(), handler, attributes, false);
			}

			handler.endElement("", "", RelationshipList.TAG);
		}

		catch (SAXException s) {
			throw new ResourceCollectionException(s);

		}

	}
	
	/**
	 * Writes a resource instance: identifying attributes, then its manageability references,
	 * properties and related data as children.
	 */
	private static void serialize(ResourceInstance ri,
			TransformerHandler handler,
			AttributesImpl attributes,
			boolean initialize) throws ResourceCollectionException {
		
		try {
			// Id and type are checked before writing; name and existence are optional attributes.
			Utilities.verifyNotNull(ri.getResourceId(),
					"ResourceId", CLASS_NAME, "serialize");
			Utilities.verifyNotNull(ri.getResourceType(),
					"ResourceType", CLASS_NAME, "serialize");
			initializeAttributes(attributes, initialize); 
			
			if(ri.getResourceName() != null){
				attributes.addAttribute("", "", ResourceInstance.ATTR_NAME, "CDATA", ri.getResourceName());
			}
			if(ri.getResourceId() != null){
				attributes.addAttribute("", "", ResourceInstance.ATTR_ID, "CDATA", ri.getResourceId());
			}
			if(ri.getResourceType() != null){
				attributes.addAttribute("", "", ResourceInstance.ATTR_TYPE, "CDATA", ri.getResourceType());
			}
			if(ri.getExistence() != null){
				// Existence is rendered through String.valueOf when it is set.
				attributes.addAttribute("", "", ResourceInstance.ATTR_EXIST, "CDATA", String.valueOf(ri.getExistence()));
			}

			handler.startElement("", "", ResourceInstance.TAG, attributes);
			attributes.clear();
			// Manageability references have no overload of their own and are written inline: one
			// element per reference, its type as the referenceType attribute and its reference
			// string as text.
			if(ri.getMrs() != null) {
				Iterator<ManageabilityReference> mrCE = ri.getMrs().iterator();
				while(mrCE.hasNext()){
					ManageabilityReference mr = mrCE.next();
					String referenceType = mr.getReferenceType();
					String referenceData = mr.getReferenceString();
					// Both type and string are checked because both are used unconditionally here,
					// unlike the ResourceReference variant where the type is optional.
					Utilities.verifyNotNull(referenceType,
					"ReferenceType", CLASS_NAME, "serialize");
					Utilities.verifyNotNull(referenceData,
					"ReferenceString", CLASS_NAME, "serialize");
					
					// each reference element carries only its own type
					attributes.clear();
					attributes.addAttribute("", "", "referenceType", "CDATA", referenceType);
					handler.startElement("", "", "ManageabilityReference", attributes);
					// The identity transformer escapes markup characters in text, so reference
					// strings may contain them.
					handler.characters(referenceData.toCharArray(), 0, referenceData.length());
					handler.endElement("", "", "ManageabilityReference");
				}

			}
			
			// Properties and then related data follow the references, each taken from map values
			// with the keys left out.
			if(ri.getProperties() != null) {
				
				Iterator<String> ridCE = ri.getProperties().keySet().iterator();
				
				while(ridCE.hasNext()) {
					
					String key = ridCE.next();
				
					serialize(ri.getProperties().get(key), handler, attributes, false);
					
				}
				
			}
			
			if (null != ri.getRelatedDatas()) {
				Iterator<String> typesIter = ri.getRelatedDatas().keySet().iterator();
				while (typesIter.hasNext()) {
					String type = typesIter.next();
					// Each related data entry becomes its own child element, checked for a
					// non-null type by its overload.
					serialize(ri.getRelatedDatas().get(type),
					 		 handler,
					 		attributes, false);
				}
				
			}
			
			handler.endElement("", "", ResourceInstance.TAG);
		
		}
		
		catch (SAXException s) {
			throw new ResourceCollectionException(s);
		
		}
		
    
	}

	/**
	 * Writes a relationship instance with id, type and optional existence attributes, its source
	 * and target references, and its properties.
	 */
	private static void serialize(RelationshipInstance relInst,
	TransformerHandler handler,
	AttributesImpl attributes,
	boolean initialize) throws ResourceCollectionException {

		try {
			// Id and type are checked before any attribute is added.
			Utilities.verifyNotNull(relInst.getRelationshipId(),
					"RelationshipId", CLASS_NAME, "serialize");
			Utilities.verifyNotNull(relInst.getRelationshipType(),
					"RelationshipType", CLASS_NAME, "serialize");
			initializeAttributes(attributes, initialize); 

            if (relInst.getRelationshipId() != null) {
                attributes.addAttribute("", "", RelationshipInstance.ATTR_ID, "CDATA", relInst.getRelationshipId());
            }
            if (relInst.getRelationshipType() != null) {
                attributes.addAttribute("", "", RelationshipInstance.ATTR_TYPE, "CDATA", relInst.getRelationshipType());
            }
            if(relInst.getExistence() != null){
				attributes.addAttribute("", "", RelationshipInstance.ATTR_EXIST, "CDATA", String.valueOf(relInst.getExistence()));
			}
			

			handler.startElement("", "", RelationshipInstance.TAG, attributes);
			// The source reference is written before the target reference; neither call is
			// guarded, so both references must be non-null.
			serialize(relInst.getSourceReference(), handler, attributes, false);
			// Clearing after each reference is defensive, because the reference overload clears on
			// entry as well.
			attributes.clear();
			serialize(relInst.getTargetReference(), handler, attributes, false);
			attributes.clear();


			// Properties come from map values in key iteration order, after both references.
			if(relInst.getProperties() != null) {

				Iterator<String> ridCE = relInst.getProperties().keySet().iterator();

				while(ridCE.hasNext()) {

					String key = ridCE.next();

					serialize(relInst.getProperties().get(key), handler, attributes, false);

				}

			}

			handler.endElement("", "", RelationshipInstance.TAG);
		}

		catch (SAXException s) {
			throw new ResourceCollectionException(s);

		}
	}

	/**
	 * Writes a related data element with its type attribute and one Property child per map value;
	 * the property map is iterated without a null check, so it must be non-null.
	 */
	private static void serialize (RelatedData rd,
     TransformerHandler handler,
     AttributesImpl attributes,
     boolean initialize) throws ResourceCollectionException {

		try {
			Utilities.verifyNotNull (rd.getRelatedDataType(), "RelatedDataType", CLASS_NAME, "serialize");
			initializeAttributes(attributes, initialize);

			if (rd.getRelatedDataType() != null) {
				attributes.addAttribute("", "", RelatedData.ATTR_TYPE, "CDATA", rd.getRelatedDataType());
			}

			handler.startElement("", "", RelatedData.TAG, attributes);
			Iterator<String> iter = rd.getProperties().keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				serialize (rd.getProperties().get(key), handler, attributes, false);
			}
			handler.endElement("", "", RelatedData.TAG);
		} catch (SAXException s) {
			throw new ResourceCollectionException(s);
		}
	}

	/**
	 * Writes a resource reference: identifying attributes, a joined list of property names, and
	 * its manageability references as child elements.
	 */
	private static void serialize(ResourceReference rr,
			
			TransformerHandler handler,
			AttributesImpl attributes,
			boolean initialize) throws ResourceCollectionException {
		
		try {
			// Id and type are checked first; the name and internal id attributes are optional.
			Utilities.verifyNotNull(rr.getResourceId(),
					"ResourceId", CLASS_NAME, "serialize");
			Utilities.verifyNotNull(rr.getResourceType(),
					"ResourceType", CLASS_NAME, "serialize");
			initializeAttributes(attributes, initialize); 
			
			if(rr.getResourceName() != null){
				attributes.addAttribute("", "", ResourceReference.ATTR_NAME, "CDATA", rr.getResourceName());
			}
			if(rr.getResourceId() != null){
				attributes.addAttribute("", "", ResourceReference.ATTR_ID, "CDATA", rr.getResourceId());
			}
			if(rr.getResourceType() != null){
				attributes.addAttribute("", "", ResourceReference.ATTR_TYPE, "CDATA", rr.getResourceType());
			}
			// The internal id is written through its toString when present.
			if(rr.getInternalId()!=null) {
                attributes.addAttribute("", "", ResourceReference.ATTR_OID, "CDATA", rr.getInternalId().toString());
            }
			// Property names are joined with commas and an empty set writes no attribute; the set
			// itself is dereferenced without a null check. Example: names cpu then mem give
			// "cpu,mem".
			if (!rr.getResourceProperties().isEmpty()) {
				String propList = "";
				Set<String> propSet = rr.getResourceProperties();
				for (String propName : propSet) {
					propList += (propList.length() > 0 ? "," : "") + propName;
				}
				attributes.addAttribute("", "", ResourceReference.ATTR_PROPERTY, "CDATA", propList);
			}


			handler.startElement("", "", ResourceReference.TAG, attributes);
			
			attributes.clear();
			
			// A null or empty reference collection writes no reference elements.
			if(rr.getMrs() != null &&rr.getMrs().size() > 0) {
				Iterator<ManageabilityReference> mrCE = rr.getMrs().iterator();
				while(mrCE.hasNext()) {
					ManageabilityReference mr = mrCE.next();
					String referenceType = mr.getReferenceType();
					String referenceString = mr.getReferenceString();
					
					// each reference element carries only its own type
					attributes.clear();
					// The reference type is optional here, so a reference element may carry no
					// attributes at all.
					if(referenceType != null) {
						attributes.addAttribute("", "", "referenceType", "CDATA", referenceType);
					}
					handler.startElement("", "", "ManageabilityReference", attributes);
					// The reference string is used directly as text content.
					handler.characters(referenceString.toCharArray(), 0, referenceString.length());
					handler.endElement("", "", "ManageabilityReference");
				}
			}
			
			handler.endElement("", "", ResourceReference.TAG);
		
		}
		
		catch (SAXException s) {
			throw new ResourceCollectionException(s);
		
		}
		
    
	}
	

	/**
	 * Writes a Property element with name, type, display name and description attributes, a single
	 * Value child, and one qualifierMap child per qualifier entry.
	 */
	private static void serialize(Property prop, 
			
			TransformerHandler handler,
			AttributesImpl attributes, 
			boolean initialize) throws ResourceCollectionException {
		
		final String METHOD_NAME = "serialize";
		
		try {
			// Name and type string are checked before any output for this property.
			Utilities.verifyNotNull(prop.getName(),
					"Name", CLASS_NAME, METHOD_NAME);
			Utilities.verifyNotNull(prop.getTypeString(),
					"Type", CLASS_NAME, METHOD_NAME);

			initializeAttributes(attributes, initialize); 
			
			if(prop.getName() != null){
				attributes.addAttribute("", "", "name", "CDATA", prop.getName());
			}
			
			if(prop.getTypeString() != null){
				attributes.addAttribute("", "", "type", "CDATA", prop.getTypeString());
			}
			
			// Display name and description are read as fields rather than through getters, and
			// each is optional.
			if(prop.displayName != null){
				attributes.addAttribute("", "", "displayName", "CDATA", prop.displayName);
			}
			
			if(prop.description != null){
				attributes.addAttribute("", "", "description", "CDATA", prop.description);
			}
			
			// Attributes are cleared right after the start tag so that the Value element begins
			// with none.
			handler.startElement("", "", "Property", attributes);
			attributes.clear();
			
			
			String value = prop.getValue();
			Object valueObj = prop.getValueObject();
			
			// isNull="true" marks a property whose value object is null; the text written is still
			// whatever getValue returns, so the marker, not the text, tells a null apart from a
			// value with the same text.
			if(valueObj == null){
				attributes.addAttribute("", "", "isNull", "CDATA", "true");
			}
			
			handler.startElement("", "", "Value", attributes);
			// getValue must return a non-null string, since its characters are read without a
			// check.
			handler.characters(value.toCharArray(), 0, value.length());
			handler.endElement("", "", "Value");
			attributes.clear();
			
			
			if(prop.getQualifierMap() != null) {
				
				Iterator<String> qualKeys = prop.getQualifierMap().keySet().iterator();
				while(qualKeys.hasNext()){
					String qualKey = qualKeys.next();
					String qualVal = prop.getQualifierMap().get(qualKey); 
					
					// With false this only clears the shared attributes, so each qualifier element
					// starts with only its own key and value.
					initializeAttributes(attributes, false);
					attributes.addAttribute("", "", "qualifierKey", "CDATA", qualKey);
					// A null qualifier value omits qualifierVal, leaving only the key attribute.
					if(qualVal != null) {
						attributes.addAttribute("", "", "qualifierVal", "CDATA", qualVal);
					}
					
					handler.startElement("", "", "qualifierMap", attributes);
					handler.endElement("", "", "qualifierMap");
						
				}
				
			}
			
			handler.endElement("", "", "Property");
		}
		
		catch (SAXException s) {
			throw new ResourceCollectionException(s);
		
		}
		
		
	}


	/**
	 * Written as the modelVersion attribute on the root of every document; it does not depend on
	 * the schema version chosen for that document.
	 */
	public static String VERSION = "6.3.0";
	
	/**
	 * Shorthand that passes no schema version, so the default is used; every private overload
	 * except the ResourceCollection one goes through here.
	 */
	private static void initializeAttributes(AttributesImpl attributes, 
			boolean initialize) {
		initializeAttributes(attributes, initialize, null);
	}
	
	private static void initializeAttributes(AttributesImpl attributes, 
			boolean initialize, String schemaVersion) {
		// Clearing happens whatever initialize is, which is what lets each element method start
		// from an empty attribute set.
		attributes.clear();
		
		//namespace version defaults to 2.0
        String version = schemaVersion != null ? schemaVersion : "2.0";
        
		// When initialize is false the method only clears, so nested elements get no namespace
		// declaration of their own and fall within the root's default namespace when the output is
		// parsed.
		if(initialize){
			
			// The namespace name and the schemaVersion attribute embed the schema version passed
			// in, so they follow a ResourceCollection's criteria version. The modelVersion
			// attribute below does not depend on that argument.
			attributes.addAttribute("", "", "xmlns", "CDATA", 
					"http://www.ibm.com/xmlns/prod/SystemsManagement/v" + version + "/ResourceCollection");
			// The namespace declaration above is added as an ordinary attribute named xmlns rather
			// than through startPrefixMapping, so it appears directly in the root start tag.
			attributes.addAttribute("", "", "schemaVersion", "CDATA", version);
			attributes.addAttribute("", "", "modelVersion", "CDATA", VERSION);
		}
	}

	
}
