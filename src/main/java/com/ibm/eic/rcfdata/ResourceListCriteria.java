/*
 * Describes which resources a query should return: a type and id, a query type and string, a
 * last-retrieved date, flags for excluding non-displayable items and qualifiers, a maximum size,
 * and insertion-ordered maps of RelatedDataCriteria and ResourceFilter objects. Every field starts
 * null, except excludeQualifiers which starts false, and is filled by the constructors, setters or
 * add methods. clone copies both maps and clones their values, and deepCopy wraps it. equals
 * compares the maps with Map.equals, while equivalent compares them entry by entry. toString
 * renders the scalar fields on one line, followed by one indented line per criterion and per
 * filter.
 */
package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.utils.Copyable;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ResourceListCriteria implements Copyable {
	/**
	 * TAG and the ATTR_ names are public non-final statics, so reassigning one affects every user.
	 */
	public static String TAG = "ResourceListCriteria";
	public static String ATTR_ID = "resourceId";
	public static String ATTR_TYPE = "resourceType";
	public static String ATTR_QRY_TYPE = "queryType";
	public static String ATTR_QRY_STR = "queryString";
	public static String ATTR_DATE = "lastRetrievedDate";
	public static String ATTR_EXC_NON_DSP = "excludeNonDisplayable";
	public static String ATTR_EXC_QUALS = "excludeQualifiers";
	public static String ATTR_MAX_SIZE = "maxSize";

	private String resourceType;
	private String resourceId;
	private String queryType;
	private String queryString;
	private Date lastRetrieveDate;
	/**
	 * This is a primitive, so it has no unset state, unlike the Boolean excludeNonDisplayable,
	 * where null means not given.
	 */
	private boolean excludeQualifiers = false;
	private Boolean excludeNonDisplayable;
	/**
	 * Null means no size was given.
	 */
	private Integer maxSize;
	/**
	 * Keyed by related data type through addRdc.
	 */
	private Map<String, RelatedDataCriteria> rdcs;
	/**
	 * Keyed by the toString of the filter's resource types through addResourceFilter.
	 */
	private Map<String, ResourceFilter> rfs;

	private static final long serialVersionUID = 1917091681680619432L;

	/**
	 * Leaves every field null and excludeQualifiers false.
	 */
	public ResourceListCriteria() {
	}

	public ResourceListCriteria(String type) {
		resourceType = type;
	}

	/**
	 * Sets only the four string fields; the date, flags, size and maps keep their defaults.
	 */
	public ResourceListCriteria(String id, String type, String qType,
			String qString) {
		resourceId = id;
		resourceType = type;
		queryType = qType;
		queryString = qString;
	}

	/**
	 * @see Copyable#deepCopy()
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
	 * @see Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException {

		// super.clone already copies every field, excludeQualifiers included, so the assignments
		// below only restate shared references; in particular, both copies share the same Date
		// object.
		ResourceListCriteria rlc = (ResourceListCriteria) super.clone();

		rlc.resourceType = resourceType;
		rlc.resourceId = resourceId;
		rlc.queryType = queryType;
		rlc.queryString = queryString;
		rlc.lastRetrieveDate = lastRetrieveDate;
		rlc.excludeNonDisplayable = excludeNonDisplayable;
		rlc.maxSize = maxSize;

		// The copies are new maps in the same key order, holding clones of the ResourceFilter
		// and RelatedDataCriteria objects. No monitor is taken here.
		if (null != rfs) {
			rlc.rfs = new LinkedHashMap<String, ResourceFilter>(rfs.size());
			for (String key : rfs.keySet())
				rlc.rfs.put(key, rfs.get(key).clone());
		}

		if (null != rdcs) {
			rlc.rdcs = new LinkedHashMap<String, RelatedDataCriteria>(
					rdcs.size());
			for (String key : rdcs.keySet())
				rlc.rdcs.put(key, (RelatedDataCriteria) rdcs.get(key).clone());
		}

		return rlc;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if ((obj == null) || (!(obj instanceof ResourceListCriteria)))
			return false;

		ResourceListCriteria rlc = (ResourceListCriteria) obj;

		// Query type and string compare case-sensitively while id and type ignore case, so ids
		// "A1" and "a1" match but query strings that differ only in case do not.
		if (((queryType == null) && (rlc.queryType != null))
				|| ((queryType != null) && !queryType.equals(rlc.queryType)))
			return false;

		if (((queryString == null) && (rlc.queryString != null))
				|| ((queryString != null) && !queryString
						.equals(rlc.queryString)))
			return false;

		if (((resourceId == null) && (rlc.resourceId != null))
				|| ((resourceId != null) && !resourceId
						.equalsIgnoreCase(rlc.resourceId)))
			return false;

		if (((resourceType == null) && (rlc.resourceType != null))
				|| ((resourceType != null) && !resourceType
						.equalsIgnoreCase(rlc.resourceType)))
			return false;

		if (((maxSize == null) && (rlc.maxSize != null))
				|| ((maxSize != null) && !maxSize.equals(rlc.maxSize)))
			return false;

		if (((lastRetrieveDate == null) && (rlc.lastRetrieveDate != null))
				|| ((lastRetrieveDate != null) && !lastRetrieveDate
						.equals(rlc.lastRetrieveDate)))
			return false;

		if (((excludeNonDisplayable == null) && (rlc.excludeNonDisplayable != null))
				|| ((excludeNonDisplayable != null) && !excludeNonDisplayable
						.equals(rlc.excludeNonDisplayable)))
			return false;

		// Map.equals relies on the RelatedDataCriteria and ResourceFilter equals methods, and key
		// order does not matter to it.
		if ((rdcs == null) && (rlc.rdcs != null)
				|| ((rdcs != null) && !rdcs.equals(rlc.rdcs)))
			return false;

		if ((rfs == null) && (rlc.rfs != null)
				|| ((rfs != null) && !rfs.equals(rlc.rfs)))
			return false;

		return true;
	}

	/**
	 * @see Copyable#equivalent(Object)
	 */
	public boolean equivalent(Object obj) throws ResourceCollectionException {

		// Id and type are compared ignoring case, as in equals, and the other strings
		// case-sensitively. Both maps are compared entry by entry with equivalent.
		if (obj == null || !(obj instanceof ResourceListCriteria))
			return false;

		ResourceListCriteria rlc = (ResourceListCriteria) obj;

		if (((queryType == null) && (rlc.queryType != null))
				|| ((queryType != null) && !queryType.equals(rlc.queryType)))
			return false;

		if (((queryString == null) && (rlc.queryString != null))
				|| ((queryString != null) && !queryString
						.equals(rlc.queryString)))
			return false;

		if (((resourceId == null) && (rlc.resourceId != null))
				|| ((resourceId != null) && !resourceId.equalsIgnoreCase(rlc.resourceId)))
			return false;

		if (((resourceType == null) && (rlc.resourceType != null))
				|| ((resourceType != null) && !resourceType
						.equalsIgnoreCase(rlc.resourceType)))
			return false;

		if (((maxSize == null) && (rlc.maxSize != null))
				|| ((maxSize != null) && !maxSize.equals(rlc.maxSize)))
			return false;

		if (((lastRetrieveDate == null) && (rlc.lastRetrieveDate != null))
				|| ((lastRetrieveDate != null) && !lastRetrieveDate
						.equals(rlc.lastRetrieveDate)))
			return false;

		if (((excludeNonDisplayable == null) && (rlc.excludeNonDisplayable != null))
				|| ((excludeNonDisplayable != null) && !excludeNonDisplayable
						.equals(rlc.excludeNonDisplayable)))
			return false;

		if (((rdcs == null) && (rlc.rdcs != null))
				|| ((rlc.rdcs == null) && (rdcs != null)))
			return false;

		// The map sizes must match, and each own entry must be equivalent to the other map's entry
		// under the same key; an own null value is skipped.
		if ((null != rdcs) && (null != rlc.rdcs)) {

			Set<String> this_rfc = rdcs.keySet();
			Set<String> other_rfc = rlc.rdcs.keySet();

			if (this_rfc.size() != other_rfc.size())
				return false;

			for (String rd : this_rfc) {

				RelatedDataCriteria this_rd = rdcs.get(rd);
				RelatedDataCriteria other_rd = rlc.rdcs.get(rd);

				if ((null != this_rd) && !this_rd.equivalent(other_rd))
					return false;
			}
		}

		if (((rfs == null) && (rlc.rfs != null))
				|| ((rlc.rfs == null) && (rfs != null)))
			return false;

		// Applies the same entry-by-entry check to the filters.
		if ((null != rfs) && (null != rlc.rfs)) {

			Set<String> this_rfc = rfs.keySet();
			Set<String> other_rfc = rlc.rfs.keySet();

			if (this_rfc.size() != other_rfc.size())
				return false;

			for (String rd : this_rfc) {

				ResourceFilter this_rd = rfs.get(rd);
				ResourceFilter other_rd = rlc.rfs.get(rd);

				if ((null != this_rd) && !this_rd.equivalent(other_rd))
					return false;
			}
		}

		return true;
	}

	/**
	 * @see Object#toString()
	 */
	public String toString() {
		// Starts with no indent, so nested lines begin with one tab.
		return toString("");
	}

	/**
	 * @param indent
	 * 
	 * @see Object#toString()
	 */
	protected String toString(String indent) {

		// StringBuffer.append prints null fields as "null", for example "Id: null Type: Disk ...".
		StringBuffer toString = new StringBuffer("Id: ").append(resourceId)
				.append(" Type: ").append(resourceType).append("  QueryType: ")
				.append(queryType).append("  QueryString: ")
				.append(queryString).append(" LastRetrievedDate: ")
				.append(lastRetrieveDate).append(" ExcludeNonDisplayable: ")
				.append(excludeNonDisplayable).append(" ExcludeQualifiers: ")
				.append(excludeQualifiers).append(" MaxSize: ")
				.append(maxSize);

		if (null != rdcs) {
			// Each criterion receives the indent plus a tab, so its own nested lines sit one level
			// deeper.
			for (String key : rdcs.keySet())
				toString.append("\n").append(indent)
						.append("\tRelatedDataCriteria:  ")
						.append(rdcs.get(key).toString(indent + "\t"));
		}

		if (null != rfs) {
			// Filters are appended with their plain toString, so they get no deeper indent.
			for (String key : rfs.keySet())
				toString.append("\n").append(indent)
						.append("\tResourceFilter:  ")
						.append(rfs.get(key));
		}

		return toString.toString();
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getQueryType() {
		return queryType;
	}

	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}

	public String getQueryString() {
		return queryString;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public Date getLastRetrieveDate() {
		return lastRetrieveDate;
	}

	public void setLastRetrieveDate(Date lastRetrieveDate) {
		this.lastRetrieveDate = lastRetrieveDate;
	}

	public Boolean getExcludeNonDisplayable() {
		return excludeNonDisplayable;
	}

	public void setExcludeNonDisplayable(Boolean excludeNonDisplayable) {
		this.excludeNonDisplayable = excludeNonDisplayable;
	}

	public Integer getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(Integer maxSize) {
		this.maxSize = maxSize;
	}

	public Map<String, RelatedDataCriteria> getRdcs() {
		return rdcs;
	}

	public void setRdcs(Map<String, RelatedDataCriteria> rdcs) {
		this.rdcs = rdcs;
	}

	/**
	 * Adds a related data criteria, keyed by its related data type
	 * 
	 * @param rdc
	 */
	public void addRdc(RelatedDataCriteria rdc) {

		if (null == rdcs)
			rdcs = new LinkedHashMap<String, RelatedDataCriteria>();
		// A second criterion with the same related data type replaces the first and keeps its
		// position in the map order.
		rdcs.put(rdc.getRelatedDataType(), rdc);
	}

	public Map<String, ResourceFilter> getRfs() {
		return rfs;
	}

	public void setRfs(Map<String, ResourceFilter> rfs) {
		this.rfs = rfs;
	}

	/**
	 * Adds a resource filter, keyed by the string form of its resource types
	 * 
	 * @param resourceFilter
	 */
	public void addResourceFilter(ResourceFilter resourceFilter) {

		if (null == rfs)
			rfs = new LinkedHashMap<String, ResourceFilter>();
		// Two filters whose resource-type strings print alike share one key, so the later one
		// replaces the earlier.
		rfs.put(resourceFilter.getResourceTypes().toString(), resourceFilter);
	}

	/**
	 * @param excludeQualifiers
	 *            the excludeQualifiers to set
	 */
	public void setExcludeQualifiers(boolean excludeQualifiers) {
		this.excludeQualifiers = excludeQualifiers;
	}

	/**
	 * @return the excludeQualifiers
	 */
	public boolean isExcludeQualifiers() {
		return excludeQualifiers;
	}
}
