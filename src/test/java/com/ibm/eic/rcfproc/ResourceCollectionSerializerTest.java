/*
 * Serializes the sample collection, parses it back and checks the two are equivalent with nested
 * details intact. It then requires that re-serializing the parsed copy, and writing the collection
 * to a file with RCFGenerator, both produce exactly the original bytes.
 */
package com.ibm.eic.rcfproc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.eic.rcfdata.ResourceCollection;
import com.ibm.eic.rcfdata.Samples;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceCollectionSerializerTest
{
    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesACollectionThatParsesBackToTheSameBytes() throws Exception
    {
        ResourceCollection rc = Samples.collection();
        byte[] xml = ResourceCollectionSerializer.serialize(rc);
        ResourceCollection parsed = ResourceCollectionParser.parseResourceCollection(xml);

        assertTrue(rc.equivalent(parsed));
        assertEquals(2, parsed.getResourceLists().get("OperatingSystem").getInstances().size());
        assertEquals("oid-R1", parsed.getRelationshipList("runsOn", "OperatingSystem", "Server")
                        .getRelationshipInstance("R1").getProperty("OID").getValue());
        assertArrayEquals(xml, ResourceCollectionSerializer.serialize(parsed));

        File file = new File(folder.getRoot(), "collection.xml");
        RCFGenerator.generateRCF(rc, file.getPath());
        // The file written by generateRCF must match serialize output byte for byte.
        assertArrayEquals(xml, Files.readAllBytes(file.toPath()));
    }
}
