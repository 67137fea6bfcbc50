/*
 * Builds fresh sample model objects for the rcfdata, rcfproc and service tests, so tests can
 * change what they get without affecting each other. Fixed names, ids, dates and status numbers
 * are used, so two calls to the same builder yield equivalent objects, which several tests depend
 * on when they compare a changed copy with a new sample. collection() is built from the other
 * builders.
 */
package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;

import java.util.Date;

/**
 * Builds the sample collections and criteria that the model, parser and delta tests share.
 */
public class Samples
{
    /**
     * nameValues is read as name/value pairs, so an odd count throws an index error; each property
     * gets type 1, which the parser test reads back as "string".
     */
    public static ResourceInstance resource(String name, String id, String type, String... nameValues)
                    throws ResourceCollectionException
    {
        ResourceInstance inst = new ResourceInstance(name, id, type, true);
        for (int i = 0; i < nameValues.length; i += 2)
            inst.addProperty(new Property(nameValues[i], nameValues[i + 1], 1));
        return inst;
    }

    /**
     * Every sample relationship is a "runsOn" from an OperatingSystem reference named "os" to a
     * Server reference named "srv", with an OID property such as "oid-R1" that tests check by
     * value.
     */
    public static RelationshipInstance relationship(String id, String source, String target)
                    throws ResourceCollectionException
    {
        RelationshipInstance rel = new RelationshipInstance(id, "runsOn", true);
        rel.setSourceReference(new ResourceReference("os", source, "OperatingSystem"));
        rel.setTargetReference(new ResourceReference("srv", target, "Server"));
        rel.addProperty(new Property("OID", "oid-" + id, 1));
        return rel;
    }

    /**
     * The Server list has one filter, "Name like 'srv%'", with an "or" clause over
     * OperatingSystem; the runsOn relationship criteria has a directional filter from
     * OperatingSystem to Server.
     */
    public static ResourceCollectionCriteria criteria() throws ResourceCollectionException
    {
        ResourceCollectionCriteria criteria = new ResourceCollectionCriteria("Inventory", "inv");
        ResourceListCriteria servers = new ResourceListCriteria("Server");
        ResourceFilter filter = new ResourceFilter("S1", "Server", "filter", "Name like 'srv%'");
        ResourceFilterClause clause = new ResourceFilterClause("or");
        clause.addResourceFilter(new ResourceFilter(null, "OperatingSystem", null, null));
        filter.addResourceFilterClause(clause);
        servers.addResourceFilter(filter);
        criteria.addResourceLC(servers);
        criteria.addResourceLC(new ResourceListCriteria("OperatingSystem"));
        RelationshipListCriteria runsOn = new RelationshipListCriteria("runsOn", "OperatingSystem", "Server");
        RelationshipFilter relFilter = new RelationshipFilter("runsOn");
        relFilter.setEnforceDirectionality(true);
        relFilter.setSourceFilter(new ResourceFilter(null, "OperatingSystem", null, null));
        relFilter.setTargetFilter(new ResourceFilter(null, "Server", null, null));
        runsOn.addRelationshipFilter(relFilter);
        criteria.addRelationshipLC(runsOn);
        return criteria;
    }

    /** A full collection: criteria, context, status, two resource lists and a relationship list. */
    public static ResourceCollection collection() throws ResourceCollectionException
    {
        // The same fixed timestamp is used everywhere so separate calls produce equivalent
        // collections.
        ResourceCollection rc = new ResourceCollection(new Date(1700000000000L), "host", "target-1");
        rc.setRcCriteria(criteria());
        ResourceCollectionContext context = new ResourceCollectionContext();
        // The context holds its own Server instance, separate from the one added to the Server
        // list below but with the same contents.
        context.addResourceInstance(resource("srv1", "S1", "Server", "UUID", "u-1"));
        rc.setRcContext(context);
        // Overall and per-list status are all 5 with 100 percent complete.
        ResourceCollectionStatus status = new ResourceCollectionStatus(5, 100, new Date(1700000000000L));
        status.addResourceListStatus(new ResourceListStatus("Server", 5, 100, new Date(1700000000000L)));
        status.addRelationshipListStatus(new RelationshipListStatus("runsOn", "OperatingSystem", "Server", 5, 100,
                        new Date(1700000000000L)));
        rc.setRcStatus(status);
        // Two OperatingSystem instances give that list a size of 2, which the serializer test
        // checks after parsing.
        rc.addResourceInstance("Server", resource("srv1", "S1", "Server", "UUID", "u-1"));
        rc.addResourceInstance("OperatingSystem", resource("os1", "O1", "OperatingSystem", "Version", "7"));
        rc.addResourceInstance("OperatingSystem", resource("os2", "O2", "OperatingSystem", "Version", "8"));
        rc.addRelationshipInstance("runsOn", "OperatingSystem", "Server", relationship("R1", "O1", "S1"));
        return rc;
    }
}
