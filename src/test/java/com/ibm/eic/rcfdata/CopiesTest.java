/*
 * Exercises the rcfdata model's copy and comparison contract: deepCopy and clone must produce
 * equivalent objects that share no mutable state with their source, and equals, hashCode,
 * equivalent and compareTo must agree on what counts as the same data. Most tests change the copy
 * and then check the original, or a fresh sample, is untouched. Sample objects come from Samples,
 * so every call builds new instances.
 */
package com.ibm.eic.rcfdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.eic.utils.Utilities;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.junit.Test;

public class CopiesTest
{
    @Test
    public void aDeepCopyIsEquivalentAndIndependent() throws Exception
    {
        // Changes are made at three depths of the copy: a resource instance, a relationship
        // property and the criteria's list of resource list criteria.
        ResourceCollection rc = Samples.collection();
        ResourceCollection copy = (ResourceCollection) rc.deepCopy();
        assertTrue(rc.equivalent(copy));

        copy.getResourceLists().get("Server").getInstances().get(0).addProperty(new Property("UUID", "u-9", 1));
        copy.getRelationshipLists().get(0).getRelationshipInstance("R1").getProperty("OID").setValue("changed");
        copy.getRcCriteria().getResourceLCs().add(new ResourceListCriteria("IPProtocolEndpoint"));
        assertFalse(rc.equivalent(copy));
        // Still matching a freshly built sample proves the original was not changed through shared
        // state.
        assertTrue(rc.equivalent(Samples.collection()));

        ResourceCollectionCriteria criteria = Samples.criteria();
        ResourceCollectionCriteria criteriaCopy = criteria.deepCopy();
        assertTrue(criteria.equivalent(criteriaCopy));
    }

    @Test
    public void copyingACollectionLeavesItsStatusAlone() throws Exception
    {
        ResourceCollection rc = new ResourceCollection(new Date(1700000000000L), "host", "t1");
        rc.setRcStatus(new ResourceCollectionStatus());
        ResourceCollection copy = (ResourceCollection) rc.deepCopy();
        // Copying must not stamp a collection date onto the source's status.
        assertNull(rc.getRcStatus().getLastCollectedDate());
        assertEquals(rc.getTimestamp(), copy.getTimestamp());
        // Resetting the copy's Date leaves the source's timestamp alone, so the copy holds its own
        // Date object.
        copy.getTimestamp().setTime(0);
        assertEquals(1700000000000L, rc.getTimestamp().getTime());
    }

    @Test
    public void configInfoCopiesAndComparesAllProperties() throws Exception
    {
        ResourceCollectionConfigInfo info = new ResourceCollectionConfigInfo();
        info.addProperty(new Property("host", "h1", 1));
        ResourceCollectionConfigInfo copy = (ResourceCollectionConfigInfo) info.deepCopy();
        // Both deepCopy and clone are checked; the next lines change one of each and show info
        // keeps exactly one property with value "h1".
        ResourceCollectionConfigInfo cloned = (ResourceCollectionConfigInfo) info.clone();
        assertTrue(info.equivalent(copy));
        copy.addProperty(new Property("port", "22", 1));
        cloned.getProperty("host").setValue("h2");
        assertEquals(1, info.getProperties().length);
        assertEquals("h1", info.getProperty("host").getValue());
        // Checked in both directions because copy now has one more property than info, and a test
        // in only one direction could pass on a subset.
        assertFalse(info.equivalent(copy));
        assertFalse(copy.equivalent(info));
    }

    @Test
    public void relationshipCopiesKeepTheirOwnProperties() throws Exception
    {
        RelationshipInstance rel = Samples.relationship("R1", "O1", "S1");
        RelationshipInstance copy = (RelationshipInstance) rel.deepCopy();
        copy.getProperty("OID").setValue("changed");
        assertEquals("oid-R1", rel.getProperty("OID").getValue());

        // Round-trips through Java serialization as a third way of copying.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Utilities.Serialize(rel)));
        RelationshipInstance serialized = (RelationshipInstance) in.readObject();
        assertTrue(rel.equivalent(serialized));
        // The existence flag takes part in equivalence.
        serialized.setExistence(false);
        assertFalse(rel.equivalent(serialized));
    }

    @Test
    public void filterCopiesKeepTheirOwnSets() throws Exception
    {
        RelationshipFilter rf = new RelationshipFilter("runsOn");
        rf.addRelationshipType("runsOn");
        rf.setRelationshipIds(new String[] {"R1"});
        rf.setInternalIDs(new LinkedHashSet<Long>(Arrays.asList(1L)));
        // After the copy, adding a type, replacing the id array and adding to the internal id set
        // all happen on rfCopy only.
        RelationshipFilter rfCopy = (RelationshipFilter) rf.deepCopy();
        rfCopy.addRelationshipType("hosts");
        rfCopy.setRelationshipIds(new String[] {"R2"});
        rfCopy.getInternalIDs().add(2L);
        assertEquals("[runsOn]", rf.getRelationshipTypes().toString());
        assertEquals("[R1]", rf.getRelationshipIds().toString());
        assertEquals("[1]", rf.getInternalIDs().toString());

        ResourceFilter filter = new ResourceFilter("Server");
        filter.setInternalIDs(new Long[] {1L});
        // ResourceFilter.clone returns a ResourceFilter, so no cast is needed.
        ResourceFilter filterCopy = filter.clone();
        filterCopy.setInternalIDs(new Long[] {2L});
        assertEquals("[1]", filter.getInternalIDs().toString());
    }

    @Test
    public void comparesPropertiesAndFindsEquivalentElements() throws Exception
    {
        // Array values compare element by element: {1, 2} against {1, 3} differs at the second
        // element and gives a negative result.
        assertEquals(0, new Property("Ports", new int[] {1, 2}, 0).compareTo(new Property("Ports", new int[] {1, 2}, 0)));
        assertTrue(new Property("Ports", new int[] {1, 2}, 0).compareTo(new Property("Ports", new int[] {1, 3}, 0)) < 0);
        // A null value compares below an array value even though the type numbers differ.
        assertTrue(new Property("Ports", null, 21).compareTo(new Property("Ports", new int[] {1}, 0)) < 0);

        ResourceListStatus status = new ResourceListStatus("Server", 5, 100, new Date(1700000000000L));
        ResourceListStatus same = new ResourceListStatus("Server", 5, 100, new Date(1700000000000L));
        assertFalse(status == same);
        // Utilities.contains finds an object with equal contents, not only the same instance; a
        // different status count of 3 is not found.
        assertTrue(Utilities.contains(Arrays.asList(status), same));
        assertFalse(Utilities.contains(Arrays.asList(status), new ResourceListStatus("Server", 3, 100, null)));
    }

    /**
     * Requires both equality and a shared hash, since a HashSet of two equal objects has size 1
     * only when their hashCode values also agree.
     */
    private static void assertOneInASet(Object a, Object b)
    {
        assertEquals(a, b);
        assertEquals(1, new HashSet<Object>(Arrays.asList(a, b)).size());
    }

    @Test
    public void equalObjectsHashAlike() throws Exception
    {
        // Name, id and type differ only in letter case, and the objects still count as equal with
        // equal hashes.
        assertOneInASet(Samples.resource("srv1", "S1", "Server", "UUID", "u-1"), Samples.resource("SRV1", "s1", "server", "UUID", "u-1"));
        assertOneInASet(new ResourceReference("os", "O1", "OperatingSystem"), new ResourceReference("OS", "o1", "operatingsystem"));
        assertOneInASet(new ResourceCollectionTarget("host", "T1"), new ResourceCollectionTarget("host", "t1"));
        RelatedData disk = new RelatedData("Disk");
        disk.addProperty(new Property("Size", "1", 1));
        RelatedData sameDisk = new RelatedData("disk");
        sameDisk.addProperty(new Property("Size", "1", 1));
        assertOneInASet(disk, sameDisk);
        assertOneInASet(new RelatedDataCriteria("Disk", "q", "Size > 0"), new RelatedDataCriteria("Disk", "q", "Size > 0"));
        // Two separately built criteria give equal first filter clauses.
        assertOneInASet(Samples.criteria().getResourceLCs().get(0).getRfs().values().iterator().next().getResourceFilterClauses().get(0),
                        Samples.criteria().getResourceLCs().get(0).getRfs().values().iterator().next().getResourceFilterClauses().get(0));

        ResourceCollectionStatus status = Samples.collection().getRcStatus();
        ResourceCollectionStatus statusCopy = (ResourceCollectionStatus) status.deepCopy();
        assertOneInASet(status.getRlss().get(0), statusCopy.getRlss().get(0));
        assertOneInASet(status.getRsls().get(0), statusCopy.getRsls().get(0));

        ResourceCollectionConfigInfo info = new ResourceCollectionConfigInfo();
        info.addProperty(new Property("host", "h1", 1));
        info.addProperty(new Property("port", "22", 1));
        ResourceCollectionConfigInfo reversed = new ResourceCollectionConfigInfo();
        reversed.addProperty(new Property("port", "22", 1));
        reversed.addProperty(new Property("host", "h1", 1));
        // Config info equality does not depend on the order in which properties were added.
        assertOneInASet(info, reversed);
    }

    @Test
    public void unsetReferencesTypesAndValuesAreHandled() throws Exception
    {
        // Two relationships with no references are equivalent, but one without references is not
        // equivalent to one with them.
        assertTrue(new RelationshipInstance("R1", "runsOn").equivalent(new RelationshipInstance("R1", "runsOn")));
        assertFalse(new RelationshipInstance("R1", "runsOn").equivalent(Samples.relationship("R1", "O1", "S1")));

        ResourceCollection rc = new ResourceCollection(new Date(1700000000000L), "host", "t1");
        // A relationship list may have a null source type; lookup must use the same null to find
        // it, and an unknown name gives null.
        rc.addRelationshipInstance("runsOn", null, "Server", Samples.relationship("R1", "O1", "S1"));
        assertNull(rc.getRelationshipList("hosts", "Server", "OperatingSystem"));
        assertEquals(1, rc.getRelationshipList("runsOn", null, "Server").getRelationshipInsts().size());

        // createProperty keeps an Integer value as an Integer rather than converting it to text.
        assertEquals(Integer.valueOf(80), Property.createProperty("Port", "Server", Integer.valueOf(80), 7, false).getValueObject());
    }

    @Test
    public void criteriaCopiesKeepTheirOwnFilters() throws Exception
    {
        ResourceListCriteria servers = Samples.criteria().getResourceLCs().get(0);
        ResourceListCriteria copy = (ResourceListCriteria) servers.deepCopy();
        // Only the copy's filter string changes; the original keeps "Name like 'srv%'".
        copy.getRfs().values().iterator().next().setFilterString("Name like 'db%'");
        assertEquals("Name like 'srv%'", servers.getRfs().values().iterator().next().getFilterString());
    }
}
