/*
 * Checks that ResourceCollectionCriteriaManager stores criteria as XML files under a configurable
 * root directory and lists them again from a new manager instance, so the list comes from disk
 * rather than from the saving instance. It also checks that a criteria with no id, or with no
 * stored file, is handed back as the same object.
 */
package com.ibm.eic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.eic.rcfdata.RelationshipListCriteria;
import com.ibm.eic.rcfdata.ResourceCollectionCriteria;
import com.ibm.eic.rcfdata.ResourceListCriteria;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceCollectionCriteriaManagerTest
{
    /** The constructor is protected, so callers reach the manager through a subclass. */
    static class Manager extends ResourceCollectionCriteriaManager
    {
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savesACriteriaFileAndListsItFromANewManager() throws Exception
    {
        // The root directory is set statically, so it applies to every manager created afterwards.
        ResourceCollectionCriteriaManager.setRootDirectory(folder.getRoot().getPath());
        ResourceCollectionCriteria criteria = new ResourceCollectionCriteria("Inventory", "my.inventory");
        criteria.addResourceLC(new ResourceListCriteria("ComputerSystem"));
        criteria.addRelationshipLC(new RelationshipListCriteria("runsOn", "OperatingSystem", "ComputerSystem"));
        new Manager().createResourceCollectionCriteria(criteria);
        // The file name comes from the criteria id with its dot replaced: "my.inventory" is stored
        // as "my_inventory.xml".
        assertTrue(new File(folder.getRoot(), "my_inventory.xml").isFile());

        ResourceCollectionCriteria[] listed = new Manager().getResourceCollectionCriteriaList();
        assertEquals(1, listed.length);
        assertEquals("my.inventory", listed[0].getCriteriaId());
        assertTrue(criteria.equivalent(listed[0]));
    }

    @Test
    public void returnsACriteriaWithoutAStoredFileUnchanged() throws Exception
    {
        ResourceCollectionCriteria noId = new ResourceCollectionCriteria();
        // assertSame requires the very object passed in, not a copy, when nothing is stored for
        // it.
        assertSame(noId, new Manager().getResourceCollectionCriteria(noId));
        ResourceCollectionCriteria unknown = new ResourceCollectionCriteria("x", "no.such.criteria");
        assertSame(unknown, new Manager().getResourceCollectionCriteria(unknown));
    }
}
