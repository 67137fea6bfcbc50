/*
 * SAX callbacks that build the metadata model as elements stream in. startElement creates an
 * object for each recognized element and keeps it in a current field (resource, relationship, pd
 * or nr), and nested elements attach to whichever of these is open. endElement files the finished
 * object into its container and clears the field. A parent type, or the source or target of a
 * relationship, must appear earlier in the document, because the lookup sees only definitions that
 * have already closed. Unknown element names, and naming-rule children outside a NamingRule, abort
 * the parse with SAXException.
 */
package com.ibm.eic.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResourceMetadataHandler extends DefaultHandler {
	/**
	 * Keyed by resourceType in document order; a later definition of the same type replaces the
	 * earlier one.
	 */
	private Map<String, ResourceDefinition> resources;
	private List<RelationshipDefinition> relationships;

	/**
	 * Name of the most recently started element; end events do not reset it.
	 */
	private String currNode;
	private String preNode;

	private ResourceDefinition resource;
	/**
	 * Null when the parent attribute is absent or names a type not yet defined; in both cases
	 * nothing is inherited.
	 */
	private ResourceDefinition parentResource;
	private RelationshipDefinition relationship;
	private PropertyDefinition pd;
	private NamingRule nr;

	/**
	 * Only the result containers and currNode are reset here; the current-object fields are not.
	 */
	public void startDocument() throws SAXException {
		resources = new LinkedHashMap<String, ResourceDefinition>();
		relationships = new ArrayList<RelationshipDefinition>();
		currNode = null;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currNode = qName;
		
		if (qName.equals("ResourceMetaData")) {
		} else if (qName.equals("ResourceDefinition")) {
			resource = new ResourceDefinition();
			// Attributes are matched by qualified name, and any others are ignored.
			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getQName(i).equals("resourceType")) {
					resource.setResourceType(attributes.getValue(i));
				} else if (attributes.getQName(i).equals("parent")) {
					// Sees only definitions that have already ended, so a forward reference
					// silently gives no parent.
					parentResource = resources.get(attributes.getValue(i));
				}
			}
		} else if (qName.equals("RelationshipDefinition")) {
			relationship = new RelationshipDefinition();
			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getQName(i).equals("sourceCardinality")) {
					// Drops the first three characters: "0..*" becomes "*", stored as
					// Integer.MAX_VALUE, and "1..10" becomes 10. A value shorter than three
					// characters throws StringIndexOutOfBoundsException, and a non-numeric one
					// throws NumberFormatException; both leave the handler unwrapped.
					String max = attributes.getValue(i).substring(3); //0..* to *; 0..1 to 1; 0..2 to 2......
					if (max.equals("*"))
						relationship.setMaxSource(Integer.MAX_VALUE);
					else
						relationship.setMaxSource(Integer.valueOf(max));
				} else if (attributes.getQName(i).equals("targetCardinality")) {
					String max = attributes.getValue(i).substring(3);
					if (max.equals("*"))
						relationship.setMaxTarget(Integer.MAX_VALUE);
					else
						relationship.setMaxTarget(Integer.valueOf(max));
				} else if (attributes.getQName(i).equals("sourceType")) {
					// Null when the source type has not been defined earlier in the document.
					relationship.setSourceType(resources.get(attributes.getValue(i)));
				} else if (attributes.getQName(i).equals("targetType")) {
					relationship.setTargetType(resources.get(attributes.getValue(i)));
				} else if (attributes.getQName(i).equals("relationshipType")) {
					relationship.setRelationshipType(attributes.getValue(i));
				}
			}
		} else if (qName.equals("Qualifier")) {
			// Missing attributes give null fields, and a qualifier outside every open definition
			// is built and then dropped.
			Qualifier q = new Qualifier();
			q.setName(attributes.getValue("name"));
			q.setType(attributes.getValue("type"));
			q.setValue(attributes.getValue("value"));
			// the innermost open definition takes the qualifier
			if (null != pd){
				pd.addQualifier(q);
			} else if (null != resource) {
				resource.addQualifier(q);
			} else if (null != relationship){
				relationship.addQualifier(q);
			}

		} else if (qName.equals("PropertyDefinition")) {
			pd = new PropertyDefinition();
			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getQName(i).equals("name")) {
					pd.setName(attributes.getValue(i));
				} else if (attributes.getQName(i).equals("type")) {
					pd.setTypeString(attributes.getValue(i));
				}
			}
		} else if (qName.equals("Enumeration")) {
			// Takes the value of the first attribute whatever its name; an Enumeration outside a
			// property is ignored.
			if (null != pd)
				pd.addEnumValues(attributes.getValue(0));
		} else if (qName.equals("NamingRule")) {
			String ruleName = attributes.getValue("ruleName");
			String priority = attributes.getValue("priority");
			String superior = attributes.getValue("superior");
			// Built with the three-argument constructor, so superiorRelType and superiorIsSource
			// stay null; missing attributes pass null.
			nr = new NamingRule(ruleName, priority, superior);
		} else if (qName.equals("Attribute") && null != nr) {
			// multiple attributes for a Naming Rule
			String name = attributes.getValue("name");
			nr.setAttribute(name);
		} else if (qName.equals("ExcludeAttribute") && null != nr) {
			// excluded Attribute for a Naming Rule
			String name = attributes.getValue("name");
			nr.setExcludeAttribute(name);
		} else if (qName.equals("ExcludeFilterString") && null != nr) {
			// excluded ExcludeFilterString for a Naming Rule
			String value = attributes.getValue("value");
			nr.setExcludeFilterString(value);
		} else if (qName.equals("ExcludeFilterStringObjectType") && null != nr) {
			// excluded ExcludeFilterStringObjectType for a Naming Rule
			String value = attributes.getValue("value");
			nr.setExcludeFilterStringObjectType(value);
		} else if (qName.equals("ExcludeNamingRule") && null != nr) {
			// excluded ExcludeNamingRule for a Naming Rule
			String name = attributes.getValue("name");
			nr.addExcludeNR(name);
		} else {
			// Also reached by a naming-rule child element when no NamingRule is open, because the
			// null check is part of each branch condition.
			throw new SAXException("Invalid element name in meta data file: " + qName);
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (qName.equals("ResourceDefinition")) {
			// Inheritance runs at the close, after the child's own entries have been read; a
			// parent qualifier named Required is skipped when the child defines Required itself.
			if (parentResource != null){
				// inherited entries do not replace the child's own definitions of the same name
				for (String key: parentResource.getQualifiers().keySet()){
					if (!resource.getQualifiers().containsKey(key))
						resource.addQualifier(parentResource.getQualifiers().get(key));
				}
				for (String key: parentResource.getPropertyDefinitions().keySet()){
					if (!resource.getPropertyDefinitions().containsKey(key))
						resource.addPropertyDefinitions(parentResource.getPropertyDefinitions().get(key));
				}
				for (String key: parentResource.getNamingRules().keySet()){
					if (!resource.getNamingRules().containsKey(key))
						resource.addNamingRules(parentResource.getNamingRules().get(key));
				}
				resource.setParent(parentResource);
				parentResource.addChildren(resource);
			}
			
			// The map key is the type, so a null type is stored under a null key.
			resources.put(resource.getResourceType(), resource);
			// Clearing resource matters because qualifier and property routing checks resource
			// before relationship.
			resource = null;
			parentResource = null;
		} else if (qName.equals("RelationshipDefinition")) {
			// Added even when a source or target lookup gave null.
			relationships.add(relationship);
			relationship = null;
		} else if (qName.equals("PropertyDefinition")) {
			// A property inside a resource goes there under an upper-cased key, otherwise to the
			// open relationship under its name as given, and is dropped when neither is open.
			if (null != resource) {
				resource.addPropertyDefinitions(pd);
			} else if (null != relationship){
				relationship.addPropertyDefinition(pd);
			}
			// Clearing pd sends the qualifiers that follow to the enclosing definition.
			pd = null;
		} else if (qName.equals("NamingRule")) {
			// Needs an open ResourceDefinition; with resource null this call throws
			// NullPointerException.
			resource.addNamingRules(nr);
			nr = null;
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Called for any character data, whitespace included, and records only definition-level
		// element names.
		if (currNode.equals("PropertyDefinition")
				|| currNode.equals("ResourceDefinition")
				|| currNode.equals("RelationshipDefinition")) {
			preNode = currNode;
		}
	}

	public void endDocument() throws SAXException {

	}

	/**
	 * Null until a document has been parsed, because startDocument creates the map.
	 */
	public Map<String, ResourceDefinition> getResources() {
		return resources;
	}

	public List<RelationshipDefinition> getRelationships() {
		return relationships;
	}
}
