/*
 * Loads resource and relationship metadata from ResourceMetaData.xml once, in the static
 * initializer, and keeps it in static maps keyed both by exact type name and by lower-cased name;
 * lookups try the exact key first and then fall back to the lower-cased one. Relationship
 * definitions are filtered by relationship type and by source and target types widened through the
 * type hierarchy. Resource ids come from naming rules: each rule builds a URI-like string from the
 * type, the rule name, an optional superior id and attribute values, and passes it to
 * Utilities.createGuid. The first of a resource's alias ids becomes its resource id. Properties
 * and instances are checked against enum values, maximum length, defined names and required
 * qualifiers. A parse failure is only logged, so later calls run against whatever the initializer
 * had already built.
 */
package com.ibm.eic.metadata;

import com.ibm.eic.exceptions.ResourceMetaDataException;
import com.ibm.eic.query.DirectComparisonHelper;
import com.ibm.eic.query.QueryException;
import com.ibm.eic.rcfdata.Property;
import com.ibm.eic.rcfdata.RelationshipInstance;
import com.ibm.eic.rcfdata.ResourceInstance;
import com.ibm.eic.utils.Log;
import com.ibm.eic.utils.LogFactory;
import com.ibm.eic.utils.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;

public class USMiMetadataService {

	private static Log log = LogFactory.getLog(USMiMetadataService.class);
	/**
	 * Relationship definitions in the order the parser returned them; getAllRelationships hands
	 * out this same list.
	 */
	private static List<RelationshipDefinition> relationships;

	/**
	 * Only used for ids of types that have no naming rules, where the id must not depend on the
	 * instance's properties.
	 */
	private static Random randomNumberforGuid = new Random();

	/**
	 * Both maps hold the same Set objects, built by buildResTypeMap; only the keys differ in case.
	 */
	private static Map<String, Set<String>> resTypesMap, lowerCaseResTypesMap;

	/**
	 * Keys are relationship types in exact case. LinkedHashMap keeps first-seen order, so the
	 * candidate order in getRelationshipDefinitions follows the XML.
	 */
	private static Map<String, ArrayList<RelationshipDefinition>> relDefs = new LinkedHashMap<String, ArrayList<RelationshipDefinition>>();
	private static Map<String, ArrayList<RelationshipDefinition>> lowerCaseRelDefs = new LinkedHashMap<String, ArrayList<RelationshipDefinition>>();

	/**
	 * lowerCaseRscDefs holds the same definitions as rscDefs under lower-cased keys. If two type
	 * names differ only in case, the one iterated last wins.
	 */
	private static Map<String, ResourceDefinition> rscDefs, lowerCaseRscDefs;
	static {
		MetadataParser mp;
		try {
			// The resource is resolved relative to this class's package.
			mp = new MetadataParser(USMiMetadataService.class.getResourceAsStream("ResourceMetaData.xml"),
					"ResourceMetaData.xml");
			rscDefs = mp.getResources();
			relationships = mp.getRelationships();
			log.debug("debug for xing: " + rscDefs.size());
			lowerCaseRscDefs = new HashMap<String, ResourceDefinition>(rscDefs.size());
			String key;
			Iterator<String> keys = rscDefs.keySet().iterator();
			while (keys.hasNext()) {
				key = keys.next();
				lowerCaseRscDefs.put(key.toLowerCase(), rscDefs.get(key));
			}
			for (RelationshipDefinition relationship : relationships) {
				if (relDefs.containsKey(relationship.getRelationshipType())) {
					relDefs.get(relationship.getRelationshipType()).add(relationship);
				} else {
					ArrayList<RelationshipDefinition> defs = new ArrayList<RelationshipDefinition>();
					defs.add(relationship);
					relDefs.put(relationship.getRelationshipType(), defs);
				}
				// Types that differ only in case share one list in lowerCaseRelDefs, so each
				// definition sits in exactly one lowerCaseRelDefs list. The null-relType path relies
				// on this to list each definition once.
				if (lowerCaseRelDefs.containsKey(relationship.getRelationshipType().toLowerCase())) {
					lowerCaseRelDefs.get(relationship.getRelationshipType().toLowerCase()).add(relationship);
				} else {
					ArrayList<RelationshipDefinition> defs = new ArrayList<RelationshipDefinition>();
					defs.add(relationship);
					lowerCaseRelDefs.put(relationship.getRelationshipType().toLowerCase(), defs);
				}
			}
			// Must run after rscDefs is assigned, because it reads rscDefs.
			buildResTypeMap();
		} catch (ResourceMetaDataException e) {
			log.error("Error happened when initiating the parser",e);
		}
	}

	/**
	 * Maps each type to itself, all its descendants and all its ancestors, so a source or target
	 * filter also matches definitions declared on a subtype or supertype. Needs rscDefs loaded,
	 * and rebuilds both maps on every call.
	 */
	public static void buildResTypeMap() {
		resTypesMap = new HashMap<String, Set<String>>();
		lowerCaseResTypesMap = new HashMap<String, Set<String>>();
		for (String key : rscDefs.keySet()) {
			ResourceDefinition defn = rscDefs.get(key);
			Set<String> types = new HashSet<String>();
			types.add(key);
			// Descendants are collected recursively, so grandchildren and deeper levels are
			// included, not just direct children.
			for (ResourceDefinition rd : getAllDescendents(defn)) {
				types.add(rd.getResourceType());
			}
			// Walks the parent chain up to the root, adding every ancestor.
			while (defn.getParent() != null) {
				defn = defn.getParent();
				types.add(defn.getResourceType());
			}
			resTypesMap.put(key, types);
			lowerCaseResTypesMap.put(key.toLowerCase(), types);
		}
	}

	public static Map<String, ResourceDefinition> getAllResources() {
		return rscDefs;
	}

	public static List<RelationshipDefinition> getAllRelationships() {
		return relationships;
	}

	/**
	 * Null arguments mean no filter on that field. Otherwise a non-null source or target type that
	 * is not found, even ignoring case, leaves srcTypes or tgtTypes null, and every candidate is
	 * then rejected. The result is always a new list, possibly empty, never null.
	 */
	@SuppressWarnings("unchecked")
	public static List<RelationshipDefinition> getRelationshipDefinitions(String relType, String sourceType, String targetType) {
		ArrayList<RelationshipDefinition> matchingDefs = new ArrayList<RelationshipDefinition>();
		ArrayList<RelationshipDefinition> defs;
		ArrayList<RelationshipDefinition> relCandidates = new ArrayList<RelationshipDefinition>();
		if (relType != null) {
			defs = relDefs.get(relType);
			if (defs == null) {
				// Falls back to the lower-cased index only when there is no exact-case key, so
				// "Contains" finds the definitions stored under "contains".
				defs = lowerCaseRelDefs.get(relType.toLowerCase());
			}
			if (defs != null) {
				relCandidates.addAll(defs);
			}
		} else {
			// Each lowerCaseRelDefs list is added once, so every definition appears once in the
			// candidates.
			for (Iterator<String> rtKeys = lowerCaseRelDefs.keySet().iterator(); rtKeys.hasNext();) {
				relCandidates.addAll(lowerCaseRelDefs.get(rtKeys.next()));
			}
		}
		// Source resource type filtering
		Set<String> srcTypes = null;
		if (sourceType != null) {
			srcTypes = resTypesMap.get(sourceType);
			if (srcTypes == null) {
				srcTypes = lowerCaseResTypesMap.get(sourceType.toLowerCase());
			}
		}
		// Target resource type filtering
		Set<String> tgtTypes = null;
		if (targetType != null) {
			tgtTypes = resTypesMap.get(targetType);
			if (tgtTypes == null) {
				tgtTypes = lowerCaseResTypesMap.get(targetType.toLowerCase());
			}
		}
		for (RelationshipDefinition relDef : relCandidates) {

			// && binds tighter than ||, so each line is a separate reason to skip. For example, a
			// source filter matches a definition whose source is an ancestor or descendant of the
			// given type, because srcTypes holds the whole hierarchy of that type.
			if (sourceType != null && (srcTypes == null || !srcTypes.contains(relDef.getSourceType().getResourceType()))
					|| targetType != null && (tgtTypes == null || !tgtTypes.contains(relDef.getTargetType().getResourceType()))
					|| relType != null && !relType.equalsIgnoreCase(relDef.getRelationshipType())) {
				continue;
			}
			matchingDefs.add(relDef);
		}
		return matchingDefs;
	}

	/**
	 * Property definitions are keyed in upper case, hence toUpperCase. The resource type must
	 * match exactly; an unknown type gets a null definition and the call throws
	 * NullPointerException.
	 */
	public static PropertyDefinition getProperty(String resourceType, String propName) {
		return rscDefs.get(resourceType).getPropertyDefinition(propName.toUpperCase());
	}

	public static int getPropertyType(String resourceType, String propName) {
		return rscDefs.get(resourceType).getPropertyDefinition(propName.toUpperCase()).getTypeInt();
	}

	public static String generateResourceId(ResourceInstance instance) {
		return generateResourceId(instance, null);
	}

	/**
	 * Returns null both when the type is unknown (null aliases) and when no naming rule produced
	 * an id.
	 */
	public static String generateResourceId(ResourceInstance instance, ResourceInstance superior) {
		List<String> guidList = generateResourceAliasIds(instance, superior);
		return (guidList == null || guidList.isEmpty()) ? null : guidList.get(0);
	}

	/**
	 * The same source id, relationship type and target id always give the same input string joined
	 * by underscores.
	 */
	public static String generateRelationshipId(RelationshipInstance relationship) {
		return Utilities.createGuid(relationship.getSourceReference().getResourceId() + "_" + relationship.getRelationshipType() + "_"
				+ relationship.getTargetReference().getResourceId());
	}

	public static List<String> generateResourceAliasIds(ResourceInstance instance, ResourceInstance superior) {
		List<String> guids = generateUniqueAliases(instance, superior);
		// Only logs a warning, and only when no alias was produced and neither Id nor OID has a
		// value. The possibly null or empty list is still returned.
		if ((guids == null || guids.isEmpty())
				&& (instance.getProperty("Id") == null || instance.getProperty("Id").getValueObject() == null)
				&& (instance.getProperty("OID") == null || instance.getProperty("OID").getValueObject() == null)) {
			if (log.isWarnEnabled()) {
				log.warn("Unable to generate GUIDs for " + instance);
			}
		}
		return guids;
	}

	// If resourceType is a subtype of (or equal to) parentType, then the result will be true
	public static boolean isResourceType(String resourceType, String parentType) {
		if (resourceType == null || parentType == null) {
			log.warn("Both resourceType and parentType must not be null.");
			return false;
		}
		// Exact-case lookup only, unlike getDefinedResourceType.
		ResourceDefinition defn = rscDefs.get(resourceType);

		if (defn != null) {
			return defn.isResourceType(parentType);
		} else {
			if (log.isWarnEnabled()) {
				log.warn("Unable to find ResourceDefinition for ResourceType: " + resourceType);
			}
			return false;
		}
	}

	// True if a resource type with this name (ignoring case) is defined
	public static boolean isResourceType(String resourceTypeName) {
		for (String resourceType : rscDefs.keySet()) {
			if (resourceTypeName.equalsIgnoreCase(resourceType))
				return true;
		}
		return false;
	}

	/**
	 * Returns null for an unknown resource type, otherwise a list. That list can be empty when
	 * every naming rule failed.
	 */
	protected static List<String> generateUniqueAliases(ResourceInstance instance, ResourceInstance superior) {
		ResourceDefinition defn = null;
		List<String> returnGuids = new ArrayList<String>();
		List<String> superiorGuids = new ArrayList<String>();
		if (instance.getResourceType() != null) {
			defn = rscDefs.get(instance.getResourceType());
		}
		if (defn == null) {
			if (log.isErrorEnabled()) {
				log.error("Unable to generate unique String for unknown resource type: " + instance.getResourceType());
			}
			return null;
		}
		Map<String, NamingRule> rules = defn.getNamingRules();

		// With no naming rules, a GUID property that Utilities.isGuidValid accepts is reused.
		// Otherwise the id comes from the current time and a random long, so repeated calls give
		// different ids.
		if (rules.size() == 0) {
			if ((null != instance.getProperty("GUID")) && (instance.getProperty("GUID").getValueObject() != null)) {
				String guid = (String) instance.getProperty("GUID").getValueObject();
				if (Utilities.isGuidValid(guid)) {
					returnGuids.add(guid);
					return returnGuids;
				}
			}
			String random = System.currentTimeMillis() + "_" + randomNumberforGuid.nextLong();
			String guid = "ibm-cdm:///CDM/" + instance.getResourceType() + "/RandomID/Random=" + random;
			returnGuids.add(Utilities.createGuid(guid));
			return returnGuids;
		}

		if (superior != null) {
			// For IPProtocolEndpoint, the superior's GUID value is used as its only id, without
			// recursion or the isGuidValid check.
			if (instance.getResourceType().equalsIgnoreCase("IPProtocolEndpoint")
					&& (superior.getProperty("GUID") != null && superior.getProperty("GUID").getValueObject() != null)) {
				superiorGuids.add((String) superior.getProperty("GUID").getValueObject());
			} else {
				// The superior's aliases are computed with no superior of its own, so the
				// recursion is one level deep. Its own GUID value is then moved to the front if it
				// is not already among them.
				superiorGuids = generateUniqueAliases(superior, null);
				if (superiorGuids == null) {
					superiorGuids = new ArrayList<String>();
				}
				// Test for a more preferred superior GUID
				if ((superior.getProperty("GUID") != null) && (superior.getProperty("GUID").getValueObject() != null)) {
					String guid = (String) superior.getProperty("GUID").getValueObject();
					if (!superiorGuids.contains(guid)) {
						superiorGuids.add(0, guid);
					}
				}
			}
		}

		// Guarantees at least one entry so the loop below runs. A null entry makes rules that need
		// a superior return null in generateUniqueString.
		if (superiorGuids.isEmpty()) {
			if ((superior != null) && (superior.getProperty("GUID") != null) && (superior.getProperty("GUID").getValueObject() != null)) {
				String guid = (String) superior.getProperty("GUID").getValueObject();
				if (Utilities.isGuidValid(guid)) {
					superiorGuids.add(guid);
				} else {
					superiorGuids.add(null);
				}
			} else {
				superiorGuids.add(null);
			}
		}

		// Map of Naming Rule Guid to Naming Rule Name
		Map<String, String> guidToNamingRule = new LinkedHashMap<String, String>();

		// A set of Naming Rules to include in the exclusion list
		Set<String> excludeNRs = new LinkedHashSet<String>();

		// Each pair of superior id and rule yields at most one id. A rule whose superior type does
		// not match the given superior is evaluated without a superior id, once per superior id.
		for (int i = 0; i < superiorGuids.size(); i++) {
			String superiorGuid = superiorGuids.get(i);
			for (String ruleName : rules.keySet()) {
				String guid = null;
				if ((superior != null) && (rules.get(ruleName).getSuperior() != null)
						&& (isResourceType(superior.getResourceType(), rules.get(ruleName).getSuperior()))) {
					guid = generateUniqueString(rules.get(ruleName), instance, superiorGuid);
				} else {
					guid = generateUniqueString(rules.get(ruleName), instance, null);
				}
				if (guid != null) {
					returnGuids.add(guid);
					guidToNamingRule.put(guid, rules.get(ruleName).getRuleName());
					if (rules.get(ruleName).getExcludeNRs() != null && rules.get(ruleName).getExcludeNRs().length > 0) {
						// Exclusions are collected only from rules that actually produced an id.
						excludeNRs.addAll(Arrays.asList(rules.get(ruleName).getExcludeNRs()));
					}
				}
			}
		}

		// Exclusion applies only when more than one id exists. Example: rules A with excludeNRs
		// [B] and B both produce ids, so B's id is removed and A's id remains. List.remove(Object)
		// drops only the first occurrence.
		if ((returnGuids.size() > 1) && (!excludeNRs.isEmpty())) {
			// Remove any Naming Rules that have been excluded due to other
			// naming rules being satisfied
			for (Entry<String, String> entry : guidToNamingRule.entrySet()) {
				if (excludeNRs.contains(entry.getValue())) {
					returnGuids.remove(entry.getKey());
				}
			}
		}

		return returnGuids;
	}

	/**
	 * Returns the type name as spelled in the metadata. A wrongly cased input yields the defined
	 * spelling, and an unknown or empty name yields null.
	 */
	public static String getDefinedResourceType(String resourceType) {
		if (resourceType == null || resourceType.length() == 0) {
			return null;
		}
		ResourceDefinition defn = rscDefs.get(resourceType);
		if (defn == null) {
			defn = lowerCaseRscDefs.get(resourceType.toLowerCase());
		}
		return (defn != null) ? defn.getResourceType() : null;
	}

	protected static String generateUniqueString(NamingRule nr, ResourceInstance inst, String superior) {
		// Normalising the type name through the metadata keeps the string the same whatever case
		// the instance uses.
		String guid = "ibm-cdm:///CDM/" + getDefinedResourceType(inst.getResourceType()) + "/" + nr.getRuleName() + "/";
		if (superior != null && nr.getSuperior() != null) {
			guid = guid + "Superior=" + superior + ",";
		}

		if (nr.getSuperior() != null && superior == null) {
			return null;
		}
		// For these two rule names a comma is added after the prefix, so their hashed strings
		// differ from the plain form.
		if ("SystemUUID".equals(nr.getRuleName()) || "MultiNodeUUID".equals(nr.getRuleName())) {
			guid = guid + ",";
		}
		String excludeFilterString = nr.getExcludeFilterString();
		String excludeFilterStringObjectType = nr.getExcludeFilterStringObjectType();
		// The filter check and the attribute check below are alternatives. When this filter
		// applies to the instance's type, the exclude attributes are not checked.
		if ((excludeFilterString != null) && (excludeFilterStringObjectType != null)
				&& (excludeFilterStringObjectType.equalsIgnoreCase(inst.getResourceType()))) {
			try {
				if (DirectComparisonHelper.satisfiesExpression(inst, excludeFilterString)) {
					// algorithm/parameters match, so do not generate the
					// guid
					if (log.isInfoEnabled()) {
						String nrFailure = "Naming rule '" + nr + "' not satisfied due to entity satisfying ExcludeFilterString - "
								+ excludeFilterString;
						log.info(nrFailure);
					}
					return null;
				}
			} catch (QueryException qe) {
				// A bad filter is only logged, and the rule goes on as if not excluded.
				log.error("Error processing ExcludeFilterString - ", qe);
			}
		} else {
			// Exclude when all of the rule's exclude attributes are set
			String[] excludeAttrNames = nr.getExcludeAttributeNames().toArray(new String[nr.getExcludeAttributeNames().size()]);
			if (excludeAttrNames.length > 0) {
				boolean allAreSet = true;
				int i = 0;
				while (allAreSet && i < excludeAttrNames.length) {
					allAreSet = (inst.getProperty(excludeAttrNames[i]) != null);
					i++;
				}
				if (allAreSet) {
					return null;
				}
			}
		}

		// Append naming attributes to guid
		String[] attrNames = nr.getAttributeNames().toArray(new String[nr.getAttributeNames().size()]);
		// Attributes are joined with "+" in the rule's order. Example: Name=a and Domain=b give
		// "Name=a+Domain=b". A null value object aborts the whole rule.
		for (int i = 0; i < attrNames.length; i++) {
			Property prop = inst.getProperty(attrNames[i]);
			if ((prop == null) || (prop.getValueObject() == null)) {
				return null;
			}
			String propVal = attrNames[i] + "=" + prop.getValue();
			guid = guid + ((i == 0) ? propVal : ("+" + propVal));
		}
		return Utilities.createGuid(guid);
	}

	public static void populateResourceIds(ResourceInstance[] instances) {
		populateResourceIds(instances, null);
	}

	public static void populateResourceIds(ResourceInstance[] instances, ResourceInstance superior) {
		log.info(" Starting populateResourceIds: " + new Object[] { instances, superior });
		// A null array is tolerated and does nothing.
		for (int i = 0; (instances != null) && (i < instances.length); i++) {
			String id = generateResourceId(instances[i], superior);
			// Instances with no id keep whatever resource id they already had.
			if (id == null) {
				if (log.isWarnEnabled()) {
					log.warn("Unable to generate and set ResourceId on " + instances[i]);
				}
			} else {
				if (log.isInfoEnabled()) {
					log.info("ResourceId on " + instances[i] + " was set to " + id);
				}
				instances[i].setResourceId(id);
			}
		}
		log.info("Finishing populateResourceIds");
	}

	public static void populateRelationshipIds(RelationshipInstance relationship) {
		log.info(" Starting populateRelationshipIds: " + relationship);
		// Overwrites any existing relationship id.
		relationship.setRelationshipId(generateRelationshipId(relationship));
	}

	/**
	 * Collects the superior types of the type's rules in rule order; duplicates are kept. Returns
	 * null, never an empty list, for an empty or unknown type or when no rule names a superior.
	 * The lookup is exact-case.
	 */
	public static List<String> getSuperior(String resourceType) {
		if (resourceType == null || resourceType.length() == 0)
			return null;
		ResourceDefinition defn = rscDefs.get(resourceType);
		if (defn == null)
			return null;
		Map<String, NamingRule> rules = defn.getNamingRules();
		List<String> results = new ArrayList<String>();
		for (String ruleName : rules.keySet()) {
			if (rules.get(ruleName).getSuperior() != null) {
				results.add(rules.get(ruleName).getSuperior());
			}
		}
		if ((null != results) && (results.size() > 0))
			return results;
		else
			return null;
	}

	/**
	 * Throws when metadata was not loaded or the name is not an exact-case key.
	 */
	public static ResourceDefinition[] getAllDescendents(String resourceType) throws ResourceMetaDataException {

		// Get the ResourceDefinition for the specified resource type
		ResourceDefinition defn = null;
		if (rscDefs != null) {
			defn = rscDefs.get(resourceType);
		}
		if (defn == null) {
			if (log.isInfoEnabled()) {
				log.info("Resource type " + resourceType + " is not valid");
			}
			throw new ResourceMetaDataException("No resource type named " + resourceType);
		}
		return getAllDescendents(defn);
	}

	public static ResourceDefinition[] getAllDescendents(ResourceDefinition defn) {

		// Build array of ResourceDefinitions based on analyzing original
		// ResourceDefinition and all of it's descendants
		ArrayList<ResourceDefinition> children = new ArrayList<ResourceDefinition>();
		getAllDescendents(defn, children);
		return children.toArray(new ResourceDefinition[children.size()]);
	}

	/**
	 * Depth-first, each child followed by its own descendants. Results are appended to the
	 * caller's list, so a reused list accumulates.
	 */
	public static void getAllDescendents(ResourceDefinition defn, ArrayList<ResourceDefinition> children) {
		ResourceDefinition rd;
		Set<ResourceDefinition> defnchildren = defn.getChildren();
		for (Iterator<ResourceDefinition> it = defnchildren.iterator(); it.hasNext();) {
			rd = it.next();
			children.add(rd);
			getAllDescendents(rd, children);
		}
	}

	public static boolean validate(Property property) {
		// Enum membership is checked first. The length limit applies only when maxLen is positive:
		// with maxLen 8, a 10-character value fails.
		if (property.isEnum() && !property.getEnumValues().contains(property.getValue())) {
			if (log.isInfoEnabled()) {
				log.info(property.getName() + "'s value is not a valid value in enum " + property.getEnumValues());
			}
			return false;
		}
		if (property.getMaxLen() > 0 && property.getValue().length() > property.getMaxLen()) {
			if (log.isInfoEnabled()) {
				log.info(property.getName() + "'s value is longer than maxLength" + property.getMaxLen());
			}
			return false;
		}
		return true;
	}

	/**
	 * Stops at the first failure. Property names are matched against the upper-cased definition
	 * keys, so the match ignores case, and a definition whose required qualifier is "true" (any
	 * case) must be present by name. The resource type must be defined in exact case.
	 */
	public static boolean validate(ResourceInstance resourceInstance) {
		Map<String, Property> properties = resourceInstance.getProperties();
		// The type must be an exact-case key. An unknown type throws NullPointerException before
		// any check.
		Map<String, PropertyDefinition> propertyDefinitions = rscDefs.get(resourceInstance.getResourceType()).getPropertyDefinitions();
		for (String str : properties.keySet()) {
			// Every property the instance carries must be defined and must pass
			// validate(Property).
			if (!propertyDefinitions.keySet().contains(str.toUpperCase())) {
				if (log.isInfoEnabled()) {
					log.info(str + " is not a valid propert contained in " + resourceInstance.getResourceType());
				}
				return false;
			} else if (!validate(properties.get(str))) {
				return false;
			}
		}
		for (String str : propertyDefinitions.keySet()) {
			PropertyDefinition pd = propertyDefinitions.get(str);
			if (null != pd.getQualifier(PropertyDefinition.QUALIFIER_NAME_REQUIRED)) {
				String val = pd.getQualifier(PropertyDefinition.QUALIFIER_NAME_REQUIRED).getValue();
				// This presence check compares the definition's name with the instance's keys
				// exactly, so it is case-sensitive, unlike the lookup above.
				if (val.equalsIgnoreCase("true") && !properties.keySet().contains(pd.getName())) {
					if (log.isInfoEnabled()) {
						log.info(pd.getName() + " is required but not included in  " + resourceInstance.getResourceType());
					}
					return false;
				}
			}
		}
		return true;
	}

}
