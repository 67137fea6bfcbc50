/*
 * Drives ResourceCollectionManager.retrieveResourceCollection against an in-memory EICDataProvider
 * that holds a server, an operating system, an IP endpoint and associations between them. The
 * tests check the context, resource lists keyed by concrete class, status values, relationship
 * lists and how criteria on parent types are rewritten. They also cover a file round trip compared
 * by the delta processor, failure when no computer system exists, an empty type, the all profile
 * and a deleted association. setUp builds fresh data before each test, and some tests remove
 * instances by list index.
 */
package com.ibm.eic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.eic.cache.ResourceCollectionDeltaProcessor;
import com.ibm.eic.cache.ResourceCollectionDeltaResult;
import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.metadata.USMiMetadataService;
import com.ibm.eic.model.EICDataProvider;
import com.ibm.eic.model.EICInstance;
import com.ibm.eic.model.EICInstanceEnumerator;
import com.ibm.eic.model.EICInstancePath;
import com.ibm.eic.model.EICKeyBinding;
import com.ibm.eic.model.EICProperty;
import com.ibm.eic.rcfdata.RelationshipFilter;
import com.ibm.eic.rcfdata.RelationshipInstance;
import com.ibm.eic.rcfdata.RelationshipList;
import com.ibm.eic.rcfdata.RelationshipListCriteria;
import com.ibm.eic.rcfdata.RelationshipListStatus;
import com.ibm.eic.rcfdata.ResourceCollection;
import com.ibm.eic.rcfdata.ResourceCollectionCriteria;
import com.ibm.eic.rcfdata.ResourceCollectionStatus;
import com.ibm.eic.rcfdata.ResourceListCriteria;
import com.ibm.eic.rcfdata.ResourceListStatus;
import com.ibm.eic.rcfproc.RCFGenerator;
import com.ibm.eic.rcfproc.ResourceCollectionParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ResourceCollectionManagerTest
{
    /**
     * The library's caller: answers a class with its instances and, for a defined resource type,
     * the instances of its subtypes.
     */
    static class InMemoryProvider implements EICDataProvider
    {
        /**
         * Order matters: setUp adds the server at index 0, the operating system at 1 and the IP
         * endpoint at 2, and tests remove by those indexes.
         */
        final List<EICInstance> instances = new ArrayList<EICInstance>();

        /**
         * Matches the exact class, or with deep set, any class that USMiMetadataService lists as a
         * resource and as a subtype of the requested one; the other flags are ignored.
         */
        public EICInstanceEnumerator enumerateInstances(String className, boolean deep, boolean localOnly,
                        boolean includeQualifiers, String[] propertyNames, boolean includeClassOrigin)
        {
            List<EICInstance> found = new ArrayList<EICInstance>();
            for (EICInstance i : instances)
            {
                String c = i.getClassName();
                if (c.equals(className) || (deep && USMiMetadataService.getAllResources().containsKey(c)
                                && USMiMetadataService.isResourceType(c, className)))
                    found.add(i);
            }
            return new EICInstanceEnumerator(found.toArray(new EICInstance[found.size()]));
        }

        /**
         * nameValues is read as pairs, and the key binding uses nameValues[1], so the first pair
         * must be the Name.
         */
        EICInstancePath add(String className, String... nameValues) throws Exception
        {
            List<EICProperty> props = new ArrayList<EICProperty>();
            for (int k = 0; k < nameValues.length; k += 2)
                props.add(new EICProperty(nameValues[k], nameValues[k + 1], 1));
            EICInstancePath path = new EICInstancePath("host", null, className,
                            new EICKeyBinding[] {new EICKeyBinding("Name", nameValues[1])});
            instances.add(new EICInstance(path, props, null));
            return path;
        }

        /**
         * Stores an association whose Source and Target properties hold the two paths, plus any
         * extra properties; its key bindings are the paths' string forms.
         */
        void associate(String className, EICInstancePath source, EICInstancePath target, EICProperty... extra) throws Exception
        {
            List<EICProperty> props = new ArrayList<EICProperty>(Arrays.asList(extra));
            props.add(new EICProperty("Source", source));
            props.add(new EICProperty("Target", target));
            EICKeyBinding[] keys = {new EICKeyBinding("Source", source.toString()),
                            new EICKeyBinding("Target", target.toString())};
            instances.add(new EICInstance(new EICInstancePath(null, null, className, keys), props, null));
        }
    }

    private InMemoryProvider provider;
    private EICInstancePath server, os, ip;

    @Before
    public void setUp() throws Exception
    {
        provider = new InMemoryProvider();
        server = provider.add("Server", "Name", "srv1", "UUID", "u-1");
        os = provider.add("OperatingSystem", "Name", "os1", "Version", "7");
        ip = provider.add("IPProtocolEndpoint", "Name", "ip1", "Address", "addr-1");
        // The association classes name ComputerSystem while the instances are Server, so retrieval
        // must match them through the type hierarchy.
        provider.associate("OperatingSystemRunsOnComputerSystem", os, server);
        provider.associate("ComputerSystemHostsIPProtocolEndpoint", server, ip);
        // Not in the criteria: an operating system as the source of hosts.
        provider.associate("ComputerSystemHostsIPProtocolEndpoint", os, ip);
    }

    /**
     * Starts the relationship criteria as an empty list before adding any given relationships.
     */
    private static ResourceCollectionCriteria criteria(String[] types, RelationshipListCriteria... rels)
    {
        ResourceCollectionCriteria c = new ResourceCollectionCriteria();
        c.setRelationshipLCs(new ArrayList<RelationshipListCriteria>());
        for (String t : types)
            c.addResourceLC(new ResourceListCriteria(t));
        for (RelationshipListCriteria r : rels)
            c.addRelationshipLC(r);
        return c;
    }

    @Test
    public void retrievesContextResourcesStatusAndRelationships() throws Exception
    {
        // The request names ComputerSystem, but the resulting list is keyed by the concrete class
        // Server.
        ResourceCollection rc = ResourceCollectionManager.retrieveResourceCollection(
                        criteria(new String[] {"ComputerSystem", "OperatingSystem", "IPProtocolEndpoint"},
                                        new RelationshipListCriteria("runsOn", "OperatingSystem", "ComputerSystem"),
                                        new RelationshipListCriteria("hosts", "ComputerSystem", "IPProtocolEndpoint")),
                        provider);

        // The context holds the server first and then the operating system.
        assertEquals("srv1", rc.getRcContext().getRis().get(0).getResourceName());
        assertEquals("os1", rc.getRcContext().getRis().get(1).getResourceName());
        assertEquals("[IPProtocolEndpoint, OperatingSystem, Server]",
                        new java.util.TreeSet<String>(rc.getResourceLists().keySet()).toString());
        assertEquals("u-1", rc.getResourceLists().get("Server").getInstances().get(0).getProperty("UUID").getValue());

        ResourceCollectionStatus status = rc.getRcStatus();
        assertEquals(5, status.getOverallStatus());
        assertEquals(100, status.getOverallPercentComplete());
        for (ResourceListStatus rls : status.getRlss())
        {
            assertEquals(rls.getResourceType(), 5, rls.getStatus());
            assertEquals(100, rls.getPercentComplete());
        }
        for (RelationshipListStatus rls : status.getRsls())
        {
            assertEquals(Integer.valueOf(5), rls.getStatus());
            assertEquals(Integer.valueOf(100), rls.getPercentComplete());
        }

        RelationshipList runsOn = rc.getRelationshipList("runsOn", "OperatingSystem", "Server");
        RelationshipInstance rel = runsOn.getRelationshipInsts().get(0);
        assertEquals("os1", rel.getSourceReference().getResourceName());
        assertEquals("srv1", rel.getTargetReference().getResourceName());
        // Only the server-to-endpoint association is collected for hosts, giving one instance.
        assertEquals(1, rc.getRelationshipList("hosts", "Server", "IPProtocolEndpoint").getRelationshipInsts().size());
        assertEquals(2, rc.getRelationshipLists().size());
        // Both context instances become GUID filters.
        assertEquals(2, rc.getRcCriteria().getResourceCCCs().getResourceLCs().size());
    }

    @Test
    public void turnsARelationshipOntoAParentTypeIntoChildFilters() throws Exception
    {
        ResourceCollection rc = retrieveServersAndOSs();
        RelationshipListCriteria rlc = rc.getRcCriteria().getRelationshipLCs().get(0);
        // The runsOn criteria targets the parent type ComputerSystem; after retrieval its source
        // type is empty and its filter names the concrete types OperatingSystem and Server.
        assertEquals("", rlc.getSourceType());
        RelationshipFilter filter = rlc.getRfs().get(0);
        assertEquals("[OperatingSystem]", filter.getSourceFilter().getResourceTypes().toString());
        assertEquals("[Server]", filter.getTargetFilter().getResourceTypes().toString());
        assertEquals(1, rc.getRelationshipLists().get(0).getRelationshipInsts().size());

        // Written to a file and read back, the collection still matches a fresh retrieval.
        File file = File.createTempFile("collection", ".xml");
        // The file lives in the system temp directory rather than a per-test folder, so it is
        // removed when the JVM exits.
        file.deleteOnExit();
        RCFGenerator.generateRCF(rc, file.getPath());
        ResourceCollection parsed = (ResourceCollection) ResourceCollectionParser.parse(file.getPath());
        assertTrue(rc.equivalent(parsed));
        // A fresh retrieval compared with the parsed file gives IDENTICAL, so parsing loses
        // nothing the delta processor checks.
        assertEquals(ResourceCollectionDeltaResult.IDENTICAL,
                        ResourceCollectionDeltaProcessor.processDeltas(parsed, retrieveServersAndOSs()).getDeltaProcessingResult());
    }

    private ResourceCollection retrieveServersAndOSs() throws Exception
    {
        return ResourceCollectionManager.retrieveResourceCollection(
                        criteria(new String[] {"Server", "OperatingSystem"},
                                        new RelationshipListCriteria("runsOn", "OperatingSystem", "ComputerSystem")),
                        provider);
    }

    @Test
    public void failsWithoutAComputerSystemOrAStandaloneSystem() throws Exception
    {
        // Removing index 0 drops the server; with no computer system the retrieval fails, and the
        // exception's status has overall status 3.
        provider.instances.remove(0);
        try
        {
            ResourceCollectionManager.retrieveResourceCollection(criteria(new String[] {"OperatingSystem"}), provider);
            fail();
        }
        catch (ResourceCollectionException e)
        {
            assertEquals(3, e.getStatus().getOverallStatus());
        }
        // A second remove(0) drops the operating system, now at index 0; a new OperatingSystem
        // with standAloneOS "true" then lets retrieval succeed.
        provider.instances.remove(0);
        provider.add("OperatingSystem", "Name", "os2", "standAloneOS", "true");
        ResourceCollection rc = ResourceCollectionManager.retrieveResourceCollection(
                        criteria(new String[] {"OperatingSystem"}), provider);
        assertEquals(5, rc.getRcStatus().getOverallStatus());
    }

    @Test
    public void anEmptyTypeStillSucceeds() throws Exception
    {
        // Removing index 2 drops the only IP endpoint; the type still reports status 5, but no
        // list is created for it.
        provider.instances.remove(2);
        ResourceCollection rc = ResourceCollectionManager.retrieveResourceCollection(
                        criteria(new String[] {"ComputerSystem", "IPProtocolEndpoint"}), provider);
        assertEquals(5, rc.getRcStatus().getOverallStatus());
        assertEquals(5, rc.getRcStatus().getRlss().get(1).getStatus());
        assertNull(rc.getResourceLists().get("IPProtocolEndpoint"));
    }

    @Test
    public void collectsEverythingForTheAllProfile() throws Exception
    {
        // A plain "Relationship" association from the OS to the server is added for the all
        // profile.
        provider.associate("Relationship", os, server);
        ResourceCollection rc = ResourceCollectionManager.retrieveResourceCollection(
                        criteria(new String[] {"ManagedElement"}, new RelationshipListCriteria("", "", "")), provider);
        assertEquals(3, rc.getResourceLists().size());
        RelationshipList all = rc.getRelationshipList("", "", "");
        assertEquals(1, all.getRelationshipInsts().size());
        assertEquals("srv1", all.getRelationshipInsts().get(0).getTargetReference().getResourceName());
    }

    @Test
    public void aDeletedAssociationCarriesItsSourceTokens() throws Exception
    {
        // These paths carry only a SourceTokens key, with no Name.
        EICInstancePath src = new EICInstancePath(null, null, "OperatingSystem",
                        new EICKeyBinding[] {new EICKeyBinding("SourceTokens", "t1")});
        EICInstancePath tgt = new EICInstancePath(null, null, "Server",
                        new EICKeyBinding[] {new EICKeyBinding("SourceTokens", "t2")});
        // The deleteMe property marks this association as deleted.
        provider.associate("OperatingSystemRunsOnComputerSystem", src, tgt, new EICProperty("deleteMe", "true", 1));
        ResourceCollection rc = ResourceCollectionManager.retrieveResourceCollection(
                        criteria(new String[] {"ComputerSystem", "OperatingSystem"},
                                        new RelationshipListCriteria("runsOn", "OperatingSystem", "ComputerSystem")),
                        provider);
        // The deleted association comes second, after the os1-to-srv1 one from setUp.
        RelationshipInstance deleted = rc.getRelationshipList("runsOn", "OperatingSystem", "Server").getRelationshipInsts().get(1);
        assertEquals(false, deleted.isExistence());
        // The token value joins the source token, source type, relationship name, target type and
        // target token, each preceded by a backspace character.
        assertEquals("\bt1\bOperatingSystem\brunsOn\bServer\bt2", deleted.getProperty("SourceTokens").getValue());
    }
}
