/*
 * Models a filter clause with a type string, a map of resource filters and a map of nested
 * clauses, so clauses and filters can nest inside each other to any depth. Both maps stay null
 * until set or first added to. clone rebuilds both maps with cloned values, and deepCopy wraps it
 * in the package exception. equals compares the type and both maps exactly, while equivalent
 * matches the type ignoring case and each map entry by recursive equivalence under the same key.
 * toString prints the type, then each filter and subclause one tab deeper.
 */
package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.utils.Copyable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ResourceFilterClause implements Copyable {

	// TAG used to identify the element
	public static String TAG = "ResourceFilterClause";
	// Resource Filter Clause Attributes
	public static String ATTR_TYPE = "clauseType";
	/**
	 * Compared case-sensitively by equals and hashCode but ignoring case by equivalent, and used
	 * as the key when a parent clause adds this one through addClause.
	 */
	private String clauseType;
	/**
	 * Filters keyed by their filter type when added one at a time.
	 */
	private Map<String, ResourceFilter> resourceFilter;
	private Map<String, ResourceFilterClause> clauses;
	private static final long serialVersionUID = 7801077520676275504L;

	public ResourceFilterClause(String type_) {
		this.clauseType = type_;
	}

	/**
	 * Returns Object, so callers must cast. CloneNotSupportedException from clone becomes a
	 * ResourceCollectionException.
	 */
	public Object deepCopy() throws ResourceCollectionException {
		try {
			return this.clone();
		} catch (CloneNotSupportedException e) {
			throw new ResourceCollectionException(
					ResourceCollectionMessage.CLONE_NOT_SUPPORTED, e);
		}
	}

	/**
	 * After super.clone, each non-null map is rebuilt in the same order with cloned values, so
	 * neither the maps nor the nested clauses and filters are shared with the copy.
	 */
	public Object clone() throws CloneNotSupportedException {
		ResourceFilterClause rfc = (ResourceFilterClause) super.clone();
		rfc.clauseType = this.clauseType;
		if (null != this.clauses) {
			rfc.clauses = new LinkedHashMap<String, ResourceFilterClause>(
					this.clauses.size());
			for (String key : this.clauses.keySet()) {
				rfc.clauses.put(key, (ResourceFilterClause) this.clauses.get(key).clone());
			}
		}
		if (null != this.resourceFilter) {
			rfc.resourceFilter = new LinkedHashMap<String, ResourceFilter>(
					this.resourceFilter.size());
			for (String key : this.resourceFilter.keySet()) {
				rfc.resourceFilter.put(key, this.resourceFilter.get(key)
						.clone());
			}
		}
		return rfc;
	}

	/**
	 * Compares the type case-sensitively, then subclauses and filters with Map.equals, which
	 * ignores entry order and calls equals on each value recursively.
	 */
	public boolean equals(Object obj) {

		boolean isEqual = false;
		if (this == obj) {
			isEqual = true;
		} else if ((obj != null) && (obj instanceof ResourceFilterClause)) {
			ResourceFilterClause resourceFilterClause = ((ResourceFilterClause) obj);
			do {
				if (((clauseType == null) && (resourceFilterClause.clauseType != null))
						|| ((clauseType != null) && (!(clauseType
								.equals(resourceFilterClause.clauseType))))) {
					isEqual = false;
					break;
				}
				if (((clauses == null) && (resourceFilterClause.clauses != null))
						|| ((clauses != null) && (!(clauses.equals(resourceFilterClause.clauses))))) {
					isEqual = false;
					break;
				}
				if (((resourceFilter == null) && (resourceFilterClause.resourceFilter != null))
						|| ((resourceFilter != null) && (!(resourceFilter
								.equals(resourceFilterClause.resourceFilter))))) {
					isEqual = false;
					break;
				}
				isEqual = true;
			} while (false);
		}
		return isEqual;
	}

	/**
	 * The clause type, as equals compares it.
	 */
	public int hashCode() {
		return (clauseType == null) ? 0 : clauseType.hashCode();
	}

	/**
	 * Matches the type ignoring case. Each map must be null on both sides or have the same size,
	 * with every key of this map holding a value equivalent to the other's value under that key. A
	 * key absent from the other map gives equivalent(null), which returns false.
	 */
	public boolean equivalent(Object obj) throws ResourceCollectionException {

		boolean isEquivalent = false;
		if ((obj != null) && (obj instanceof ResourceFilterClause)) {
			ResourceFilterClause resourceFilterClause = ((ResourceFilterClause) obj);
			do {
				if (((clauseType == null) && (resourceFilterClause.clauseType != null))
						|| ((clauseType != null) && (!(clauseType
								.equalsIgnoreCase(resourceFilterClause.clauseType))))) {
					isEquivalent = false;
					break;
				}
				if (((clauses == null) && (resourceFilterClause.clauses != null))
						|| ((resourceFilterClause.clauses == null) && (clauses != null))) {
					isEquivalent = false;
					break;
				}
				// check the contents are equivalent
				if ((clauses != null) && (resourceFilterClause.clauses != null)) {
					Set<String> this_rfc = clauses.keySet();
					Set<String> other_rfc = resourceFilterClause.clauses.keySet();
					// if sizes are off then they are not the same
					if (this_rfc.size() != other_rfc.size()) {
						isEquivalent = false;
						break;
					} else {
						for (String rd : this_rfc) {
							ResourceFilterClause this_rd = clauses.get(rd);
							ResourceFilterClause other_rd = resourceFilterClause.clauses.get(rd);
							// A null value in this map is skipped rather than compared.
							if ((this_rd != null) && (!this_rd.equivalent(other_rd))) {
								return false;
							}
						}
					}
				}
				// if one object has resource filters then the other must
				// have them as well
				if (((resourceFilter == null) && (resourceFilterClause.resourceFilter != null))
						|| ((resourceFilterClause.resourceFilter == null) && (resourceFilter != null))) {
					isEquivalent = false;
					break;
				}
				// check the contents are equivalent
				if ((resourceFilter != null)
						&& (resourceFilterClause.resourceFilter != null)) {
					Set<String> this_rf = resourceFilter.keySet();
					Set<String> other_rf = resourceFilterClause.resourceFilter.keySet();
					// if sizes are off then they are not the same
					if (this_rf.size() != other_rf.size()) {
						isEquivalent = false;
						break;
					} else {
						for (String rd : this_rf) {
							ResourceFilter this_rd = resourceFilter.get(rd);
							ResourceFilter other_rd = resourceFilterClause.resourceFilter.get(rd);
							if ((this_rd != null) && (!this_rd.equivalent(other_rd))) {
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
	 * @return the clauseType
	 */
	public String getClauseType() {
		return clauseType;
	}

	/**
	 * @param clauseType
	 *            the clauseType to set
	 */
	public void setClauseType(String clauseType) {
		this.clauseType = clauseType;
	}

	/**
	 * @return the resourceFilter Map
	 */
	public Map<String, ResourceFilter> getResourceFilter() {
		return resourceFilter;
	}

	/**
	 * @param resourceFilter
	 *            the resourceFilter Map to set
	 */
	public void setResourceFilter(Map<String, ResourceFilter> resourceFilter) {
		this.resourceFilter = resourceFilter;
	}

	/**
	 * @param resourceFilter_
	 *            the resourceFilter Map to add
	 */
	public void addResourceFilter(Map<String, ResourceFilter> resourceFilter_) {
		// With no map yet, the argument itself becomes the field, so later adds write into the
		// caller's map. Otherwise its entries are copied in, overwriting equal keys.
		if (null == this.resourceFilter) {
			this.resourceFilter = resourceFilter_;
		} else {
			this.resourceFilter.putAll(resourceFilter_);
		}
	}

	/**
	 * @param resourceFilter_
	 *            the resourceFilter to add
	 */
	public void addResourceFilter(ResourceFilter resourceFilter_) {
		if (null == this.resourceFilter) {
			this.resourceFilter = new LinkedHashMap<String, ResourceFilter>();
		}
		// A later filter with the same filter type replaces the earlier one, and a null filter
		// type becomes a null key.
		this.resourceFilter.put(resourceFilter_.getFilterType(),resourceFilter_);
	}	

	/**
	 * @return the clauses Map
	 */
	public Map<String, ResourceFilterClause> getClauses() {
		return clauses;
	}

	/**
	 * @param clauses
	 *            the clauses Map
	 */
	public void setClauses(Map<String, ResourceFilterClause> clauses) {
		this.clauses = clauses;
	}

	/**
	 * @param clause_
	 *            the resourceFilterClause to add
	 */
	public void addClause(ResourceFilterClause clause_) {
		if (null == this.clauses) {
			this.clauses = new LinkedHashMap<String, ResourceFilterClause>();
		}
		// Keyed by clause type, so adding two clauses of the same type keeps only the last.
		this.clauses.put(clause_.getClauseType(), clause_);
	}

	public String toString() {
		return toString("");
	}

	/**
	 * Starts with "Type: " and the clause type, then adds one line per filter and per subclause,
	 * indented by indent plus a tab, and passes that deeper indent down. For an AND clause holding
	 * one filter at top level, the output begins "Type: AND", followed by a new line starting with
	 * a tab and "ResourceFilter:  Id:".
	 */
	protected String toString(String indent) {
		String toString = "Type: " + clauseType;
		if (null != resourceFilter) {
			for (ResourceFilter filter : resourceFilter.values()) {
				toString += "\n"
						+ indent
						+ "\tResourceFilter:  "
						+ filter.toString(
								indent + "\t");
			}
		}
		if (null != clauses) {
			for (ResourceFilterClause clause : clauses.values()) {
				toString += "\n"
						+ indent
						+ "\tResourceFilterClause:  "
						+ clause.toString(
								indent + "\t");
			}
		}
		return toString;
	}
}
