/*
 * Models a resource filter as a tree. Each node holds sets of resource ids, types and internal
 * ids, a filter type and a filter string. It also holds nested filters keyed by filter type, plus
 * lists of resource and relationship filter clauses, which can hold filters in turn. Each
 * collection stays null until it is first set or added to, and equals and equivalent treat a null
 * collection as differing from an empty one. clone walks the tree, copying each collection and
 * cloning each child, and deepCopy wraps it to raise the package exception. equals demands exactly
 * matching contents, while equivalent compares nested filters by key with recursive equivalence
 * and clauses by membership.
 */
package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.utils.Copyable;
import com.ibm.eic.utils.Utilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResourceFilter implements Copyable {
	 
	// TAG used to identify the element
	public static String TAG = "ResourceFilter";
	// Resource Filter Attributes
	public static String ATTR_ID = "resourceId";
	public static String ATTR_OID = "internalId";
	public static String ATTR_TYPE = "resourceType";
	public static String ATTR_FILTER_TYPE = "filterType";
	public static String ATTR_FILTER_STR = "filterString";
	/**
	 * Compared ignoring case by equals, equivalent and hashCode, and used as the map key when this
	 * filter is added to a parent through addResourceFilter.
	 */
	private String filterType;
	private String filterString;
	/**
	 * Insertion-ordered once created; addResourceId may split one comma-separated argument into
	 * several entries here.
	 */
	private Set<String> resourceIds;
	private Set<String> resourceTypes;
	private Set<Long> internalIDs;
	/**
	 * Child filters. addResourceFilter keys each child by its own filter type, so of two children
	 * with the same type only the later one is kept.
	 */
	private Map<String, ResourceFilter> resourceFilters;
	private List<ResourceFilterClause> resourceFilterClauses;
	private List<RelationshipFilterClause> relationshipFilterClauses;
	private static final long serialVersionUID = -3021963716573615592L;

	/**
	 * Leaves resource ids null, so this filter does not equal one built by the four-argument
	 * constructor, which always creates the id set, even for a null id.
	 */
	public ResourceFilter(String resourceType) {
		addResourceType(resourceType);
	}
	
	/**
	 * A null resourceId still creates an empty id set. resourceType is added even when null, so
	 * the type set then holds a null entry.
	 */
	public ResourceFilter(String resourceId, String resourceType, String filterType, String filterString) {		
		super();
		addResourceId(resourceId);
		addResourceType(resourceType);		
		this.filterType = filterType;
		this.filterString = filterString;
	}

	public String toString() {
		return toString("");
	}

	/**
	 * Builds one line of ids, types, filter type and filter string. Each nested filter and clause
	 * then adds a line prefixed by indent plus a tab, passing that deeper indent down. For ids a
	 * and b, type t, filter type x and nothing else, the result is "Id: a,b Type: t  FilterType: x
	 * FilterString: null".
	 */
	protected String toString(String indent) {
		StringBuffer rscIdStr = new StringBuffer();
		if (null != resourceIds) {
			for (String id : resourceIds) {
				// A comma goes before every id except the first, detected by whether anything was
				// already appended.
				rscIdStr.append(((rscIdStr.length() > 0) ? "," : "")).append(id);
			}
		}
		StringBuffer rscTypeStr = new StringBuffer();
		if (null != resourceTypes) {
			for (String type : resourceTypes) {
				rscTypeStr.append(((rscTypeStr.length() > 0) ? "," : "")).append(
						type);
			}
		}
		StringBuffer toString = new StringBuffer("Id: ").append(rscIdStr)
				.append(" Type: ").append(rscTypeStr).append("  FilterType: ")
				.append(filterType).append("  FilterString: ")
				.append(filterString);
		if (null != resourceFilters) {
			for (String key : resourceFilters.keySet()) {
				toString.append("\n").append(indent).append("\tResourceFilter:  ")
						.append(resourceFilters.get(key).toString(indent + "\t"));
			}
		}
		if (null != resourceFilterClauses) {
			for (ResourceFilterClause clause : resourceFilterClauses) {
				toString.append("\n").append(indent)
						.append("\tResourceFilterClause:  ")
						.append(clause.toString(indent + "\t"));
			}
		}
		if (null != relationshipFilterClauses) {
			for (RelationshipFilterClause clause : relationshipFilterClauses) {
				toString.append("\n").append(indent)
						.append("\tRelationshipFilterClause:  ")
						.append(clause.toString(indent + "\t"));
			}
		}
		return toString.toString();
	}

	@Override
	public ResourceFilter deepCopy() throws ResourceCollectionException {
		try {
			return this.clone();
		} catch (CloneNotSupportedException e) {
			throw new ResourceCollectionException(
					ResourceCollectionMessage.CLONE_NOT_SUPPORTED, e);
		}
	}

	/**
	 * super.clone copies field references, so each non-null collection is then replaced by a new
	 * one, and edits to the copy do not reach this filter. Strings are shared, nested filters and
	 * clauses are cloned recursively, and null collections stay null.
	 */
	public ResourceFilter clone() throws CloneNotSupportedException {
		ResourceFilter resourceFilter = (ResourceFilter) super.clone();
		resourceFilter.filterType = this.filterType;
		if (null != this.resourceTypes) {
			// Sized from the source and filled in iteration order, so the copy keeps the same
			// order of types.
			resourceFilter.resourceTypes = new LinkedHashSet<String>(this.resourceTypes.size());
			for(String type : this.resourceTypes){
				resourceFilter.resourceTypes.add(type);
			}
		}
		if (null != this.resourceIds) {
			resourceFilter.resourceIds = new LinkedHashSet<String>(this.resourceIds.size());
			for(String id : this.resourceIds){
				resourceFilter.resourceIds.add(id);
			}
		}
		if (null != this.internalIDs) {
			// Copied in one step through the collection constructor; Long values are immutable, so
			// sharing them does not link the two filters.
			resourceFilter.internalIDs = new LinkedHashSet<Long>(this.internalIDs);
		}
		if (null != resourceFilters) {
			resourceFilter.resourceFilters = new LinkedHashMap<String, ResourceFilter>(
					resourceFilters.size());
			// Keys are reused as they are, while each child filter is cloned, so the whole subtree
			// below is copied.
			for (String key : resourceFilters.keySet()) {
				resourceFilter.resourceFilters.put(key,
						resourceFilters.get(key).clone());
			}
		}
		if (null != resourceFilterClauses) {
			resourceFilter.resourceFilterClauses = new ArrayList<ResourceFilterClause>(
					resourceFilterClauses.size());
			for (ResourceFilterClause clause : resourceFilterClauses) {
				// ResourceFilterClause.clone is declared to return Object, hence the cast.
				resourceFilter.resourceFilterClauses.add((ResourceFilterClause) clause.clone());
			}
		}
		if (null != relationshipFilterClauses) {
			resourceFilter.relationshipFilterClauses = new ArrayList<RelationshipFilterClause>(
					relationshipFilterClauses.size());
			for (RelationshipFilterClause clause : relationshipFilterClauses) {
				resourceFilter.relationshipFilterClauses.add((RelationshipFilterClause) clause.clone());
			}
		}
		return resourceFilter;
	}

	/**
	 * Compares filter type and filter string ignoring case, then nested filters, internal ids,
	 * both clause lists, ids and types with their own equals. The do-while(false) lets any
	 * mismatch break out with false. A null field only matches null. The lists compare in order,
	 * while the sets and the map ignore order.
	 */
	public boolean equals(Object obj) {

		boolean isEqual = false;
		if (this == obj) {
			isEqual = true;
		} else if ((obj != null) && (obj instanceof ResourceFilter)) {
			ResourceFilter resourceFilter = ((ResourceFilter) obj);
			do {
				if (((filterType == null) && (resourceFilter.filterType != null))
						|| ((filterType != null) && (!(filterType
								.equalsIgnoreCase(resourceFilter.filterType))))) {
					isEqual = false;
					break;
				}
				if (((filterString == null) && (resourceFilter.filterString != null))
						|| ((filterString != null) && (!(filterString
								.equalsIgnoreCase(resourceFilter.filterString))))) {
					isEqual = false;
					break;
				}

				if (((resourceFilters == null) && (resourceFilter.resourceFilters != null))
						|| ((resourceFilters != null) && (!(resourceFilters
								.equals(resourceFilter.resourceFilters))))) {
					isEqual = false;
					break;
				}
				if (((internalIDs == null) && (resourceFilter.internalIDs != null))
						|| ((internalIDs != null) && (!(internalIDs
								.equals(resourceFilter.internalIDs))))) {
					isEqual = false;
					break;
				}
				if (((relationshipFilterClauses == null) && (resourceFilter.relationshipFilterClauses != null))
						|| ((relationshipFilterClauses != null) && (!(relationshipFilterClauses
								.equals(resourceFilter.relationshipFilterClauses))))) {
					isEqual = false;
					break;
				}
				if (((resourceFilterClauses == null) && (resourceFilter.resourceFilterClauses != null))
						|| ((resourceFilterClauses != null) && (!(resourceFilterClauses
								.equals(resourceFilter.resourceFilterClauses))))) {
					isEqual = false;
					break;
				}
				if (((resourceIds == null) && (resourceFilter.resourceIds != null))
						|| ((resourceIds != null) && (!(resourceIds
								.equals(resourceFilter.resourceIds))))) {
					isEqual = false;
					break;
				}
				if (((resourceTypes == null) && (resourceFilter.resourceTypes != null))
						|| ((resourceTypes != null) && (!(resourceTypes
								.equals(resourceFilter.resourceTypes))))) {
					isEqual = false;
					break;
				}
				// Reached only when every comparison above matched.
				isEqual = true;
			} while (false);
		}
		return isEqual;
	}

	/**
	 * The filter type ignoring case, as equals compares it.
	 */
	public int hashCode() {
		return (filterType == null) ? 0 : filterType.toUpperCase().hashCode();
	}

	/**
	 * Looser than equals. Filter type, filter string, internal ids, ids and types are compared as
	 * equals does. Nested filters and both clause lists only have to be present on both sides or
	 * absent on both, and are then checked by content further down. There is no identity shortcut,
	 * so a null argument or another type gives false.
	 */
	public boolean equivalent(Object obj) throws ResourceCollectionException {

		boolean isEquivalent = false;
		if ((obj != null) && (obj instanceof ResourceFilter)) {
			ResourceFilter resourceFilter = ((ResourceFilter) obj);
			do {
				// either neither object has a filter type or both have
				// matching ones (ignoring case)
				if (((filterType == null) && (resourceFilter.filterType != null))
						|| ((filterType != null) && (!(filterType
								.equalsIgnoreCase(resourceFilter.filterType))))) {
					isEquivalent = false;
					break;
				}
				if (((filterString == null) && (resourceFilter.filterString != null))
						|| ((filterString != null) && (!(filterString
								.equalsIgnoreCase(resourceFilter.filterString))))) {
					isEquivalent = false;
					break;
				}

				// if one object has resource filters then the other must
				// have them as well
				if (((resourceFilters == null) && (resourceFilter.resourceFilters != null))
						|| ((resourceFilter.resourceFilters == null) && (resourceFilters != null))) {
					isEquivalent = false;
					break;
				}
				if (((internalIDs == null) && (resourceFilter.internalIDs != null))
						|| ((internalIDs != null) && (!(internalIDs
								.equals(resourceFilter.internalIDs))))) {
					isEquivalent = false;
					break;
				}
				if (((relationshipFilterClauses == null) && (resourceFilter.relationshipFilterClauses != null))
						|| ((resourceFilter.relationshipFilterClauses == null) && (relationshipFilterClauses != null))) {
					isEquivalent = false;
					break;
				}
				if (((resourceFilterClauses == null) && (resourceFilter.resourceFilterClauses != null))
						|| ((resourceFilter.resourceFilterClauses == null) && (resourceFilterClauses != null))) {
					isEquivalent = false;
					break;
				}
				if (((resourceIds == null) && (resourceFilter.resourceIds != null))
						|| ((resourceIds != null) && (!(resourceIds
								.equals(resourceFilter.resourceIds))))) {
					isEquivalent = false;
					break;
				}
				if (((resourceTypes == null) && (resourceFilter.resourceTypes != null))
						|| ((resourceTypes != null) && (!(resourceTypes
								.equals(resourceFilter.resourceTypes))))) {
					isEquivalent = false;
					break;
				}
				// check the contents are equivalent
				if ((resourceFilters != null)
						&& (resourceFilter.resourceFilters != null)) {
					// Equal key counts, plus every key of this map finding an equivalent filter
					// under the same key in the other, make the maps match. A key missing from the
					// other map leads to equivalent(null), which is false.
					Set<String> this_rfc = resourceFilters.keySet();
					Set<String> other_rfc = resourceFilter.resourceFilters
							.keySet();
					// if sizes are off then they are not the same
					if (this_rfc.size() != other_rfc.size()) {
						isEquivalent = false;
						break;
					} else {
						for (String rd : this_rfc) {
							ResourceFilter this_rd = resourceFilters.get(rd);
							ResourceFilter other_rd = resourceFilter.resourceFilters
									.get(rd);
							// A null child stored in this map is skipped rather than compared.
							if ((this_rd != null)
									&& (!this_rd.equivalent(other_rd))) {
								// Returns at once instead of breaking; the result, false, is the
								// same.
								return false;
							}
						}
					}
				}
				// if they are both null, then file it as OK and continue the
				// check
				if ((resourceFilterClauses != null)
						&& (resourceFilter.resourceFilterClauses != null)) {
					// The sizes must match, then each clause of this list must be reported present
					// in the other list by Utilities.contains; position is not compared.
					if (resourceFilterClauses.size() != resourceFilter.resourceFilterClauses
							.size()) {
						isEquivalent = false;
						break;
					} else {
						for (ResourceFilterClause clause : resourceFilterClauses) {
							if (!Utilities.contains(
									resourceFilter.resourceFilterClauses,
									clause)) {
								return false;
							}
						}
					}
				}
				// if they are both null, then file it as OK and continue the
				// check
				if ((relationshipFilterClauses != null)
						&& (resourceFilter.relationshipFilterClauses != null)) {
					// Same size-then-membership rule as for the resource filter clauses above.
					if (relationshipFilterClauses.size() != resourceFilter.relationshipFilterClauses
							.size()) {
						isEquivalent = false;
						break;
					} else {
						for (RelationshipFilterClause clause : relationshipFilterClauses) {
							if (!Utilities
									.contains(
											resourceFilter.relationshipFilterClauses,
											clause)) {
								return false;
							}
						}
					}
				}

				isEquivalent = true;
			} while (false);
		}
		return isEquivalent;
	}

	/**
	 * @return the filterType
	 */
	public String getFilterType() {
		return filterType;
	}

	/**
	 * @param filterType
	 *            the filterType to set
	 */
	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}

	/**
	 * @return the filterString
	 */
	public String getFilterString() {
		return filterString;
	}

	/**
	 * @param filterString
	 *            the filterString to set
	 */
	public void setFilterString(String filterString) {
		this.filterString = filterString;
	}

	/**
	 * @return the resourceFilters
	 */
	public Map<String, ResourceFilter> getResourceFilters() {
		// Returns the live map, not a copy, so changes made by callers alter this filter.
		return resourceFilters;
	}

	/**
	 * @param resourceFilters
	 *            the resourceFilters to set
	 */
	public void setResourceFilters(Map<String, ResourceFilter> resourceFilters) {
		// Keeps the given map itself; its keys need not match the children's filter types.
		this.resourceFilters = resourceFilters;
	}

	/**
	 * @param resourceFilter
	 *            the resourceFilter to add
	 */
	public void addResourceFilter(ResourceFilter resourceFilter) {
		// Creates an insertion-ordered map on first use.
		if (null == this.resourceFilters) {
			this.resourceFilters = new LinkedHashMap<String, ResourceFilter>();
		}
		// A child whose filter type is null is stored under a null key. The key is case-sensitive,
		// so types that differ only in case get separate entries even though equals ignores that
		// case.
		this.resourceFilters.put(resourceFilter.getFilterType(),
				resourceFilter);
	}

	/**
	 * @return the resourceFilterClauses
	 */
	public List<ResourceFilterClause> getResourceFilterClauses() {
		// Returns the live list, or null if no clause was ever set or added.
		return resourceFilterClauses;
	}

	/**
	 * @param resourceFilterClauses
	 *            the resourceFilterClauses to set
	 */
	public void setResourceFilterClauses(
			List<ResourceFilterClause> resourceFilterClauses) {
		this.resourceFilterClauses = resourceFilterClauses;
	}

	/**
	 * @param resourceFilterClause
	 *            the resourceFilterClause to add
	 */
	public void addResourceFilterClause(ResourceFilterClause resourceFilterClause) {
		// Created lazily, so an untouched filter keeps a null list, which equals treats as
		// different from an empty one.
		if (null == this.resourceFilterClauses) {
			this.resourceFilterClauses = new ArrayList<ResourceFilterClause>();
		}
		// Duplicates are kept and the order of addition is preserved.
		this.resourceFilterClauses.add(resourceFilterClause);
	}

	/**
	 * @return the relationshipFilterClauses
	 */
	public List<RelationshipFilterClause> getRelationshipFilterClauses() {
		return relationshipFilterClauses;
	}

	/**
	 * @param relationshipFilterClauses
	 *            the relationshipFilterClauses to set
	 */
	public void setRelationshipFilterClauses(
			List<RelationshipFilterClause> relationshipFilterClauses) {
		this.relationshipFilterClauses = relationshipFilterClauses;
	}

	/**
	 * @param relationshipFilterClause
	 *            the relationshipFilterClause to add
	 */
	public void addRelationshipFilterClause(
			RelationshipFilterClause relationshipFilterClause) {
		if (null == this.relationshipFilterClauses) {
			this.relationshipFilterClauses = new ArrayList<RelationshipFilterClause>();
		}
		this.relationshipFilterClauses.add(relationshipFilterClause);
	}

	/**
	 * Null until an id is set or added; either constructor that takes an id always creates the
	 * set.
	 */
	public Set<String> getResourceIds() {
		return resourceIds;
	}

	public void setResourceIds(Set<String> resourceIds) {
		this.resourceIds = resourceIds;
	}

	/**
	 * Appends to any existing id set instead of replacing it, unlike the array form of
	 * setResourceTypes. Entries are not split on commas, and a null array throws
	 * NullPointerException in the loop.
	 */
	public void setResourceIds(String[] resourceIds) {
		if (null == this.resourceIds) {
			this.resourceIds = new LinkedHashSet<String>(resourceIds.length);
		}
		for (String id : resourceIds) {
			this.resourceIds.add(id);
		}
	}

	/**
	 * Creates the set even for a null id. Ids are split on commas without trimming: "a,b" adds a
	 * and b, while "a, b" keeps the space before b.
	 */
	public void addResourceId(String resourceId) {
		if (null == this.resourceIds) {
			this.resourceIds = new LinkedHashSet<String>();
		}
		if (null != resourceId) {
			// a comma separated value holds several ids
			if (resourceId.contains(",")) {
				String[] ids = resourceId.split(",");
				for (String id : ids) {
					this.resourceIds.add(id);
				}
			} else {
				this.resourceIds.add(resourceId);
			}
		}
	}

	public Set<String> getResourceTypes() {
		return resourceTypes;
	}

	public void setResourceTypes(Set<String> resourceTypes) {
		this.resourceTypes = resourceTypes;
	}

	/**
	 * Replaces any existing type set with a new one holding the array's entries in order.
	 */
	public void setResourceTypes(String[] resourceTypes) {
		this.resourceTypes = new LinkedHashSet<String>(resourceTypes.length);
		for (String type : resourceTypes) {
			this.resourceTypes.add(type);
		}
	}

	/**
	 * Null types are stored as entries, and commas are not split here, unlike in addResourceId.
	 */
	public void addResourceType(String resourceType) {
		if (null == this.resourceTypes) {
			this.resourceTypes = new LinkedHashSet<String>();
		}
		this.resourceTypes.add(resourceType);
	}

	
	public Set<Long> getInternalIDs() {
		return internalIDs;
	}

	/**
	 * Stores the given set itself, so later changes by the caller show through.
	 */
	public void setInternalIDs(Set<Long> internalIDs) {
		this.internalIDs = internalIDs;
	}

	/**
	 * Appends to the existing set; repeated ids collapse, since it is a set.
	 */
	public void setInternalIDs(Long[] internalIDs) {
		if (null == this.internalIDs) {
			this.internalIDs = new LinkedHashSet<Long>();
		}
		for (Long internalID : internalIDs) {
			this.internalIDs.add(internalID);
		}
	}
}
