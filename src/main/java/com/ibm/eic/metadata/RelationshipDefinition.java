/*
 * Links a source and a target resource definition under a relationship type, with maximum
 * cardinalities and its own qualifiers and property definitions. The constructor that takes type
 * names resolves them through USMiMetadataService's resource map, so that map must be available
 * when it runs. The other constructor and the setters take definitions directly. Both maxima stay
 * 0 until set, and the parsing handler stores Integer.MAX_VALUE for an unbounded cardinality.
 */
package com.ibm.eic.metadata;

import java.util.LinkedHashMap;
import java.util.Map;

public class RelationshipDefinition {
	/**
	 * Element path string for this definition; public, static and not final.
	 */
	public static String xpath = "ResourceMetaData/RelationshipDefinition";
	private ResourceDefinition sourceType;
	private ResourceDefinition targetType;
	private String relationshipType;
	/**
	 * 0 until set; the handler writes Integer.MAX_VALUE when the XML gives "*".
	 */
	private int maxSource;
	private int maxTarget;
	private Map<String, Qualifier> qualifiers = new LinkedHashMap<String, Qualifier>();
	private Map<String, PropertyDefinition> propertyDefinitions = new LinkedHashMap<String, PropertyDefinition>();
	
	public RelationshipDefinition() {
	}
	
	public RelationshipDefinition(String sourceType_, String targetType_, String relationshipType_){
		// Both names go through getDefinition, so neither side is left null even for a type the
		// service does not know.
		sourceType = getDefinition(sourceType_);
		targetType = getDefinition(targetType_);
		relationshipType = relationshipType_;
	}

	/**
	 * A type the metadata does not define, such as the null types of the "all" profile, gets a
	 * definition that carries just the given name.
	 */
	private static ResourceDefinition getDefinition(String resourceType_) {
		ResourceDefinition defn = USMiMetadataService.getAllResources().get(resourceType_);
		if (defn == null) {
			defn = new ResourceDefinition();
			defn.setResourceType(resourceType_);
		}
		return defn;
	}

	public RelationshipDefinition(ResourceDefinition sourceType_, ResourceDefinition targetType_, String relationshipType_){
		sourceType = sourceType_;
		targetType = targetType_;
		relationshipType = relationshipType_;
	}

	public ResourceDefinition getSourceType() {
		return sourceType;
	}

	public void setSourceType(ResourceDefinition sourceType) {
		this.sourceType = sourceType;
	}

	public ResourceDefinition getTargetType() {
		return targetType;
	}

	public void setTargetType(ResourceDefinition targetType) {
		this.targetType = targetType;
	}

	public String getRelationshipType() {
		return relationshipType;
	}

	public void setRelationshipType(String relationshipType) {
		this.relationshipType = relationshipType;
	}

	public int getMaxSource() {
		return maxSource;
	}

	public void setMaxSource(int maxSource) {
		this.maxSource = maxSource;
	}

	public int getMaxTarget() {
		return maxTarget;
	}

	public void setMaxTarget(int maxTarget) {
		this.maxTarget = maxTarget;
	}

	public Map<String, Qualifier> getQualifiers() {
		return qualifiers;
	}

	public void setQualifiers(Map<String, Qualifier> qualifiers) {
		this.qualifiers = qualifiers;
	}
	
	public void addQualifiers(Map<String, Qualifier> qualifiers) {
		this.qualifiers.putAll(qualifiers);
	}
	
	public void addQualifier(Qualifier qualifier_) {
		// A qualifier with the same name replaces the earlier one.
		qualifiers.put(qualifier_.getName(), qualifier_);
	}

	public Map<String, PropertyDefinition> getPropertyDefinitions() {
		return propertyDefinitions;
	}

	public void setPropertyDefinitions(Map<String, PropertyDefinition> propertyDefinitions) {
		this.propertyDefinitions = propertyDefinitions;
	}
	
	public void addPropertyDefinition(PropertyDefinition propertyDefinition_) {
		// Keyed by the name exactly as given, unlike ResourceDefinition, which upper-cases the
		// key; a repeated name replaces the earlier entry.
		propertyDefinitions.put(propertyDefinition_.getName(), propertyDefinition_);
	}
}
