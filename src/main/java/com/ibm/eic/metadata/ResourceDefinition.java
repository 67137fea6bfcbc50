/*
 * Node in a resource type hierarchy: a type name, a parent link, an ordered set of children, and
 * maps of qualifiers, property definitions and naming rules. isResourceType matches this type or
 * any ancestor, ignoring case. Property definitions added through addPropertyDefinitions are
 * stored under the upper-cased property name, so exact-key lookups must use upper case.
 */
package com.ibm.eic.metadata;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ResourceDefinition {
	public static String xpath = "ResourceMetaData/ResourceDefinition";
	private String resourceType;
	private ResourceDefinition parent;
	/**
	 * Equality is object identity, since equals is not overridden, so adding the same object twice
	 * keeps one entry.
	 */
	private Set<ResourceDefinition> children = new LinkedHashSet<ResourceDefinition>();
	private Map<String, Qualifier> qualifiers = new LinkedHashMap<String, Qualifier>();
	private Map<String, PropertyDefinition> propertyDefinitions = new LinkedHashMap<String, PropertyDefinition>();
	private Map<String, NamingRule> namingRules = new LinkedHashMap<String, NamingRule>();

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public ResourceDefinition getParent() {
		return parent;
	}

	public void setParent(ResourceDefinition parent) {
		this.parent = parent;
	}
	
	public Map<String, Qualifier> getQualifiers() {
		return qualifiers;
	}

	public void setQualifiers(Map<String, Qualifier> qualifiers) {
		this.qualifiers = qualifiers;
	}
	
	public void addQualifier(Qualifier qualifier_) {
		qualifiers.put(qualifier_.getName(), qualifier_);
	}

	public Map<String, PropertyDefinition> getPropertyDefinitions() {
		return propertyDefinitions;
	}
	
	/**
	 * Exact map lookup on the property name; for entries added through addPropertyDefinitions,
	 * "HOSTNAME" finds a property named hostName but "hostName" does not.
	 */
	public PropertyDefinition getPropertyDefinition(String resourceType){
		return propertyDefinitions.get(resourceType);
	}
	
	public void setPropertyDefinitions(Map<String, PropertyDefinition> propertyDefinitions) {
		this.propertyDefinitions = propertyDefinitions;
	}
	
	public void addPropertyDefinitions(PropertyDefinition propertyDefinition_) {
		// For example a property named hostName is stored under "HOSTNAME"; a null name throws
		// NullPointerException, and a repeated name replaces the earlier entry.
		propertyDefinitions.put(propertyDefinition_.getName().toUpperCase(), propertyDefinition_);
	}
	
	public Set<ResourceDefinition> getChildren(){
		return children;
	}
	
	public void setChildren(Set<ResourceDefinition> children_){
		children = children_;
	}
	
	public void addChildren(ResourceDefinition children_){
		children.add(children_);
	}

	public Map<String, NamingRule> getNamingRules() {
		return namingRules;
	}
	
	public void setNamingRules(Map<String, NamingRule> namingRules) {
		this.namingRules = namingRules;
	}
	
	public void addNamingRules(NamingRule namingRule_) {
		// A rule with the same name replaces the earlier one.
		namingRules.put(namingRule_.getRuleName(), namingRule_);
	}
	
	/**
	 * Checks this type first, then walks the parent chain to the root; for Server with parent
	 * Computer, "computer" is true after one step, and null is false.
	 */
	public boolean isResourceType(String resourceType_){
		if(resourceType_ != null) {
			if (resourceType_.equalsIgnoreCase(resourceType)){
				return true;
			} else {
				ResourceDefinition defn = parent;
				while (defn != null){
					if (defn.resourceType.equalsIgnoreCase(resourceType_))
						return true;
					defn = defn.parent;
				}
			}
		}
		return false;
	}
	
}
