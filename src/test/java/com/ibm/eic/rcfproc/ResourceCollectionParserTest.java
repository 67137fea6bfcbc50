/*
 * Round-trips model objects through ResourceCollectionSerializer and ResourceCollectionParser:
 * each test serializes an object to bytes, parses them with the typed parse method and checks the
 * result is equivalent. It also covers property value types surviving the trip, how a
 * ResourceCollectionParserListener decides whether a bad element is skipped or fails the parse,
 * and the error raised when the XML root is of the wrong class.
 */
package com.ibm.eic.rcfproc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.rcfdata.Property;
import com.ibm.eic.rcfdata.RelationshipInstance;
import com.ibm.eic.rcfdata.ResourceCollectionConfigInfo;
import com.ibm.eic.rcfdata.ResourceCollectionCriteria;
import com.ibm.eic.rcfdata.ResourceCollectionScope;
import com.ibm.eic.rcfdata.ResourceCollectionStatus;
import com.ibm.eic.rcfdata.ResourceCollectionStatusSet;
import com.ibm.eic.rcfdata.ResourceListStatus;
import com.ibm.eic.rcfdata.Samples;

import java.util.Date;

import org.junit.Test;
import org.xml.sax.Attributes;

public class ResourceCollectionParserTest
{
    @Test
    public void parsesAScopeAStatusSetAndACriteria() throws Exception
    {
        ResourceCollectionScope scope = new ResourceCollectionScope(Samples.criteria());
        assertTrue(scope.equivalent(ResourceCollectionParser.parseResourceCollectionScope(
                        ResourceCollectionSerializer.serialize(scope))));

        // A status set is read inside the status that holds it.
        ResourceCollectionStatus status = Samples.collection().getRcStatus();
        ResourceCollectionStatusSet set = new ResourceCollectionStatusSet("statuses");
        // The nested status uses overall status 3 and 50 percent, so it can be told apart from the
        // outer status of 5.
        set.addRcs(new ResourceCollectionStatus(3, 50, new Date(1700000000000L)));
        status.setRcss(set);
        ResourceCollectionStatus parsedStatus = ResourceCollectionParser.parseResourceCollectionStatus(
                        ResourceCollectionSerializer.serialize(status));
        assertTrue(status.equivalent(parsedStatus));
        assertEquals(3, parsedStatus.getRcss().getRcs().get(0).getOverallStatus());
        // A status built with the no-argument constructor parses back with overall status 0.
        assertEquals(0, ResourceCollectionParser.parseResourceCollectionStatus(
                        ResourceCollectionSerializer.serialize(new ResourceCollectionStatus())).getOverallStatus());

        ResourceCollectionCriteria criteria = Samples.criteria();
        ResourceCollectionCriteria parsed = ResourceCollectionParser.parseResourceCollectionCriteria(
                        ResourceCollectionSerializer.serialize(criteria));
        assertTrue(criteria.equivalent(parsed));
        // The filter string, including its single quotes, comes back unchanged.
        assertEquals("Name like 'srv%'", parsed.getResourceLCs().get(0).getRfs().values().iterator().next().getFilterString());
    }

    @Test
    public void keepsThePropertyTypes() throws Exception
    {
        RelationshipInstance rel = Samples.relationship("R1", "O1", "S1");
        // One property per value kind: string, int array, string array with a null element, date,
        // boolean, double and a null value.
        rel.addProperty(new Property("Version", "1", 1));
        rel.addProperty(new Property("Ports", new int[] {10, 20}, 0));
        rel.addProperty(new Property("Names", new String[] {"a", null}, 0));
        rel.addProperty(new Property("Seen", new Date(1700000000000L), 0));
        rel.addProperty(new Property("Flag", Boolean.TRUE, 0));
        rel.addProperty(new Property("Ratio", Double.valueOf(0.5), 0));
        rel.addProperty(new Property("Missing", null, 1));
        byte[] xml = ResourceCollectionSerializer.serialize(rel);
        RelationshipInstance parsed = ResourceCollectionParser.parseRelationshipInstance(xml);

        assertTrue(rel.equivalent(parsed));
        // Re-serializing the parsed object yields identical bytes, so the written form is stable
        // across a round trip.
        assertArrayEquals(xml, ResourceCollectionSerializer.serialize(parsed));
        assertEquals("string", parsed.getProperty("Version").getTypeString());
        assertEquals("1", parsed.getProperty("Version").getValue());
        assertArrayEquals(new int[] {10, 20}, (int[]) parsed.getProperty("Ports").getValueObject());
        assertArrayEquals(new String[] {"a", null}, (String[]) parsed.getProperty("Names").getValueObject());
        assertEquals(new Date(1700000000000L), parsed.getProperty("Seen").getValueObject());
        assertEquals(Boolean.TRUE, parsed.getProperty("Flag").getValueObject());
        assertNull(parsed.getProperty("Missing").getValueObject());
    }

    @Test
    public void readsALonePropertyAndTheConfigInfoProperties() throws Exception
    {
        Property version = new Property("Version", "1", 1);
        assertTrue(version.equivalent(ResourceCollectionParser.parseProperty(ResourceCollectionSerializer.serialize(version))));

        ResourceCollectionConfigInfo info = new ResourceCollectionConfigInfo();
        info.addProperty(new Property("Interval", "60", 1));
        ResourceCollectionConfigInfo parsed = ResourceCollectionParser.parseResourceCollectionConfigInfo(
                        ResourceCollectionSerializer.serialize(info));
        assertTrue(info.equivalent(parsed));
        assertEquals("60", parsed.getProperty("Interval").getValue());
    }

    /**
     * replaceFirst corrupts only the first status="5" match; the listener test shows that match is
     * the Server list status, so the OperatingSystem list stays valid.
     */
    private static byte[] statusWithABadList() throws Exception
    {
        ResourceCollectionStatus status = new ResourceCollectionStatus(5, 100, new Date(1700000000000L));
        status.addResourceListStatus(new ResourceListStatus("Server", 5, 100, new Date(1700000000000L)));
        status.addResourceListStatus(new ResourceListStatus("OperatingSystem", 5, 100, new Date(1700000000000L)));
        String xml = new String(ResourceCollectionSerializer.serialize(status), "UTF-8");
        return xml.replaceFirst("status=\"5\"", "status=\"notanumber\"").getBytes("UTF-8");
    }

    /**
     * Returns a listener that gives the same answer for every failure; true means skip the failed
     * element and keep parsing.
     */
    private static ResourceCollectionParserListener answering(final boolean skip)
    {
        return new ResourceCollectionParserListener()
        {
            public boolean handleFailure(String message, Exception exception, Attributes attribs)
            {
                return skip;
            }
        };
    }

    @Test
    public void aListenerDecidesWhetherAFailedElementIsSkipped() throws Exception
    {
        // With skipping, the corrupted Server list is dropped and only the OperatingSystem list
        // remains.
        ResourceCollectionStatus status = (ResourceCollectionStatus) ResourceCollectionParser.parse(
                        statusWithABadList(), answering(true));
        assertEquals(1, status.getRlss().size());
        assertEquals("OperatingSystem", status.getRlss().get(0).getResourceType());

        // A listener that answers false, and no listener at all, both make the parse throw.
        for (ResourceCollectionParserListener listener : new ResourceCollectionParserListener[] {answering(false), null})
        {
            try
            {
                ResourceCollectionParser.parse(statusWithABadList(), listener);
                fail();
            }
            catch (ResourceCollectionException expected)
            {
            }
        }
    }

    @Test
    public void rejectsBadInputAndTheWrongRoot() throws Exception
    {
        try
        {
            ResourceCollectionParser.parse("not xml".getBytes("UTF-8"));
            fail();
        }
        catch (ResourceCollectionException expected)
        {
        }
        try
        {
            // Criteria XML parses, but casting the result to a collection fails with
            // CLASS_CAST_FAILED, and the message names the actual class.
            ResourceCollectionParser.parseResourceCollection(ResourceCollectionSerializer.serialize(Samples.criteria()));
            fail();
        }
        catch (ResourceCollectionException e)
        {
            assertSame(ResourceCollectionMessage.CLASS_CAST_FAILED, e.getDefinedMessage());
            assertTrue(e.getMessage(), e.getMessage().startsWith(
                            "Object of class " + ResourceCollectionCriteria.class.getName() + " could not be casted"));
        }
    }
}
