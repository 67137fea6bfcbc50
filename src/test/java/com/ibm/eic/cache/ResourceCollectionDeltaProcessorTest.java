/*
 * Checks each outcome of processDeltas. When only entries differ, the returned collection carries
 * only the added, changed and deleted entries, marked through their existence flags. Identical
 * collections and context-only changes are told apart. When the criteria or target differ, or when
 * either side is already a delta, no delta is made. Each test builds its collections from Samples
 * and changes only the new one before comparing.
 */
package com.ibm.eic.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.eic.rcfdata.Property;
import com.ibm.eic.rcfdata.RelationshipInstance;
import com.ibm.eic.rcfdata.ResourceCollection;
import com.ibm.eic.rcfdata.ResourceInstance;
import com.ibm.eic.rcfdata.ResourceList;
import com.ibm.eic.rcfdata.ResourceListCriteria;
import com.ibm.eic.rcfdata.Samples;
import com.ibm.eic.rcfproc.ResourceCollectionSerializer;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;

public class ResourceCollectionDeltaProcessorTest
{
    private static ResourceCollectionDeltaResult delta(ResourceCollection oldColl, ResourceCollection newColl)
                    throws Exception
    {
        return ResourceCollectionDeltaProcessor.processDeltas(oldColl, newColl);
    }

    @Test
    public void findsAddedChangedAndDeletedEntries() throws Exception
    {
        ResourceCollection oldColl = Samples.collection();
        ResourceCollection newColl = Samples.collection();
        ResourceList systems = newColl.getResourceLists().get("OperatingSystem");
        // Removing index 1 drops O2, which the delta must report with existence FALSE.
        systems.getInstances().remove(1);
        // Giving O1 a Version property makes it a changed entry that carries the new value 9.
        systems.getResourceInstance("O1").addProperty(new Property("Version", "9", 1));
        systems.addInstance(Samples.resource("os3", "O3", "OperatingSystem", "Version", "10"));
        // Clearing every relationship list makes R1 a deleted relationship, and its source
        // reference to O1 must survive in the delta.
        newColl.setRelationshipLists(new ArrayList<com.ibm.eic.rcfdata.RelationshipList>());

        // Uses the overload that takes serialized collections, so the comparison runs on bytes
        // rather than on the objects themselves.
        ResourceCollectionDeltaResult result = ResourceCollectionDeltaProcessor.processDeltas(
                        ResourceCollectionSerializer.serialize(oldColl), ResourceCollectionSerializer.serialize(newColl));
        assertEquals(ResourceCollectionDeltaResult.COLLECTION_DIFFERS, result.getDeltaProcessingResult());
        assertFalse(result.fullCollection());
        ResourceCollection rc = result.getCollection();
        // The delta's criteria record the old collection's timestamp as the last retrieve date,
        // which is what later marks it as a delta.
        assertEquals(oldColl.getTimestamp(), rc.getRcCriteria().getLastRetrieveDate());
        // Server did not change, so its list is left out entirely rather than sent empty.
        assertNull(rc.getResourceLists().get("Server"));
        ResourceList changed = rc.getResourceLists().get("OperatingSystem");
        // The three entries are O1 changed, O2 deleted and O3 added.
        assertEquals(3, changed.getInstances().size());
        assertEquals("9", changed.getResourceInstance("O1").getProperty("Version").getValue());
        assertEquals(Boolean.FALSE, changed.getResourceInstance("O2").getExistence());
        assertEquals(Boolean.TRUE, changed.getResourceInstance("O3").getExistence());
        RelationshipInstance deleted = rc.getRelationshipLists().get(0).getRelationshipInstance("R1");
        assertEquals(Boolean.FALSE, deleted.getExistence());
        assertEquals("O1", deleted.getSourceReference().getResourceId());

        // The result goes to bytes and back.
        ResourceCollectionDeltaResult copy = new ResourceCollectionDeltaResult(result.getCollectionData(), false,
                        result.getDeltaProcessingResult());
        // A result rebuilt from getCollectionData must give a collection equivalent to the
        // original delta.
        assertTrue(rc.equivalent(copy.getCollection()));
    }

    @Test
    public void reportsIdenticalCollectionsAndContextChanges() throws Exception
    {
        ResourceCollectionDeltaResult same = delta(Samples.collection(), Samples.collection());
        assertEquals(ResourceCollectionDeltaResult.IDENTICAL, same.getDeltaProcessingResult());
        // The test accepts either a null or an empty map, so an identical result may carry no
        // resource lists at all.
        assertTrue(same.getCollection().getResourceLists() == null || same.getCollection().getResourceLists().isEmpty());

        ResourceCollection newColl = Samples.collection();
        ResourceInstance cs = newColl.getRcContext().getRis().get(0);
        // Changing only a context resource gives CONTEXT_DIFFERS, not COLLECTION_DIFFERS.
        cs.addProperty(new Property("UUID", "u-2", 1));
        assertEquals(ResourceCollectionDeltaResult.CONTEXT_DIFFERS, delta(Samples.collection(), newColl).getDeltaProcessingResult());
    }

    @Test
    public void passesTheNewCollectionThroughWhenNoDeltaCanBeMade() throws Exception
    {
        ResourceCollection newColl = Samples.collection();
        // One extra resource list criteria is enough to make the criteria differ and stop delta
        // processing.
        newColl.getRcCriteria().addResourceLC(new ResourceListCriteria("IPProtocolEndpoint"));
        ResourceCollectionDeltaResult result = delta(Samples.collection(), newColl);
        assertEquals(ResourceCollectionDeltaResult.CRITERIA_DIFFERENT, result.getDeltaProcessingResult());
        assertTrue(result.fullCollection());
        // When no delta can be made, the new collection object itself is returned, not a copy.
        assertSame(newColl, result.getCollection());

        newColl = Samples.collection();
        newColl.setTargetId("target-2");
        assertEquals(ResourceCollectionDeltaResult.TARGET_DIFFERENT, delta(Samples.collection(), newColl).getDeltaProcessingResult());

        newColl = Samples.collection();
        // A new collection that already has a last retrieve date is itself a delta, so it gets
        // ALREADY_DELTA and is not flagged as full.
        newColl.getRcCriteria().setLastRetrieveDate(new Date(1600000000000L));
        result = delta(Samples.collection(), newColl);
        assertEquals(ResourceCollectionDeltaResult.ALREADY_DELTA, result.getDeltaProcessingResult());
        assertFalse(result.fullCollection());

        ResourceCollection oldColl = Samples.collection();
        // When the old side carries a last retrieve date instead, the result is OLDCOLL_NOTFULL.
        oldColl.getRcCriteria().setLastRetrieveDate(new Date(1600000000000L));
        assertEquals(ResourceCollectionDeltaResult.OLDCOLL_NOTFULL, delta(oldColl, Samples.collection()).getDeltaProcessingResult());
    }
}
