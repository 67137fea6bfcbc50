/*
 * Mutable holder for one naming rule: its name and priority, an optional superior with relation
 * type and direction, attribute names to include and to exclude, an exclusion filter string with
 * its object type, and a set of excluded rule names. Every constructor starts both lists and the
 * set empty and sets the two filter fields to null. Superior fields that a shorter constructor
 * does not take stay null. Methods named setAttribute, setAttributes and their exclude forms
 * append to the lists rather than replace them.
 */
package com.ibm.eic.metadata;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class NamingRule {
	private String ruleName;
	private String priority;
	private String superior;
	private String superiorRelType;
	private List<String> attributeNames;
	private List<String> excludeAttributeNames;
	/**
	 * Boxed so it can stay null, which it does when either of the first two constructors is used.
	 */
	private Boolean superiorIsSource;
	private String excludeFilterString;
	private String excludeFilterStringObjectType;
	/**
	 * Insertion-ordered set: names keep the order they were added and duplicates are dropped.
	 */
	private Set<String> excludeNRs;

	public NamingRule(String ruleName, String priority) {
		this.ruleName = ruleName;
		this.priority = priority;
		this.attributeNames = new ArrayList<String>();
		this.excludeAttributeNames = new ArrayList<String>();
		this.excludeFilterString = null;
		this.excludeFilterStringObjectType = null;
		excludeNRs = new LinkedHashSet<String>();
	}

	public NamingRule(String ruleName, String priority, String superior) {
		this.ruleName = ruleName;
		this.priority = priority;
		this.superior = superior;
		this.attributeNames = new ArrayList<String>();
		this.excludeAttributeNames = new ArrayList<String>();
		this.excludeFilterString = null;
		this.excludeFilterStringObjectType = null;
		excludeNRs = new LinkedHashSet<String>();
	}

	public NamingRule(String ruleName, String priority, String superior,
			String superiorRelType, Boolean superiorIsSource) {
		this.ruleName = ruleName;
		this.priority = priority;
		this.superior = superior;
		this.superiorRelType = superiorRelType;
		this.attributeNames = new ArrayList<String>();
		this.excludeAttributeNames = new ArrayList<String>();
		this.superiorIsSource = superiorIsSource;
		this.excludeFilterString = null;
		this.excludeFilterStringObjectType = null;
		excludeNRs = new LinkedHashSet<String>();
	}

	public String getRuleName() {
		return ruleName;
	}

	public String getPriority() {
		return priority;
	}

	public String getSuperior() {
		return superior;
	}

	public String getSuperiorRelType() {
		return superiorRelType;
	}

	/**
	 * Returns the live list, so changes made through it change this rule.
	 */
	public List<String> getAttributeNames() {
		return attributeNames;
	}

	public List<String> getExcludeAttributeNames() {
		return excludeAttributeNames;
	}

	public Boolean getSuperiorIsSource() {
		return superiorIsSource;
	}

	public String getExcludeFilterString() {
		return excludeFilterString;
	}

	public String getExcludeFilterStringObjectType() {
		return excludeFilterStringObjectType;
	}

	/**
	 * Builds a new array in insertion order, so writing into the array does not change the rule.
	 */
	public String[] getExcludeNRs() {
		return excludeNRs.toArray(new String[excludeNRs.size()]);
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public void setSuperior(String superior) {
		this.superior = superior;
	}

	public void setSuperiorRelType(String superiorRelType) {
		this.superiorRelType = superiorRelType;
	}

	/**
	 * Appends one name; repeating a name adds a second entry.
	 */
	public void setAttribute(String attributeName) {
		this.attributeNames.add(attributeName);
	}

	public void setExcludeAttribute(String excludeAttributeName) {
		this.excludeAttributeNames.add(excludeAttributeName);
	}

	/**
	 * Appends every element in order; a null list throws NullPointerException.
	 */
	public void setAttributes(List<String> attributeNames) {
		this.attributeNames.addAll(attributeNames);
	}

	public void setExcludeAttributes(List<String> excludeAttributeNames) {
		this.excludeAttributeNames.addAll(excludeAttributeNames);
	}

	public void setExcludeFilterString(String excludeFilterString) {
		this.excludeFilterString = excludeFilterString;
	}

	public void setExcludeFilterStringObjectType(
			String excludeFilterStringObjectType) {
		this.excludeFilterStringObjectType = excludeFilterStringObjectType;
	}

	/**
	 * Adding a name already present leaves the set unchanged.
	 */
	public void addExcludeNR(String excludeNR) {
		excludeNRs.add(excludeNR);
	}

	/**
	 * Clears the set before copying, so this replaces rather than extends; for example
	 * {"a","b","a"} leaves a then b.
	 */
	public void setExcludeNRs(String[] excludeNRs) {
		this.excludeNRs.clear();
		for (int i = 0; i < excludeNRs.length; i++) {
			this.excludeNRs.add(excludeNRs[i]);
		}
	}

}
