/*
 * Exercises the static USMiMetadataService across several areas. It covers type-hierarchy lookups,
 * inherited and case-insensitive property lookups, and relationship definitions matched through
 * ancestors and descendants. It also covers id generation from naming rules and their exclusions,
 * validation of properties and instances, and MetadataParser's handling of overriding and broken
 * input. The service's definitions are shared state: one test adds a naming rule to the
 * ComputerSystem definition and removes it in a finally block so other tests see the metadata
 * unchanged.
 */
package com.ibm.eic.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceMetaDataException;
import com.ibm.eic.rcfdata.Property;
import com.ibm.eic.rcfdata.RelationshipInstance;
import com.ibm.eic.rcfdata.ResourceInstance;
import com.ibm.eic.rcfdata.ResourceReference;
import com.ibm.eic.utils.Utilities;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class USMiMetadataServiceTest
{
    /**
     * Builds an instance of the given type from alternating name and value arguments, so "UUID",
     * "u-1" adds one property named UUID. An odd number of arguments makes the last read go past
     * the array and throw.
     */
    private static ResourceInstance instance(String type, String... nameValues) throws ResourceCollectionException
    {
        ResourceInstance inst = new ResourceInstance(null, null, type);
        for (int i = 0; i < nameValues.length; i += 2)
            inst.addProperty(new Property(nameValues[i], nameValues[i + 1], 0));
        return inst;
    }

    /**
     * Joins the definitions' resource types with single spaces in array order, so the assertions
     * also pin down the order.
     */
    private static String types(ResourceDefinition[] defs)
    {
        StringBuilder sb = new StringBuilder();
        for (ResourceDefinition d : defs)
            sb.append(d.getResourceType()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void looksUpTypesPropertiesAndSuperiors() throws ResourceMetaDataException
    {
        // The first argument is the instance type and the second a possible ancestor. The ancestor
        // is matched ignoring case, the relation is one-way, and an unknown or null type gives
        // false rather than an error.
        assertTrue(USMiMetadataService.isResourceType("Server", "ComputerSystem"));
        assertTrue(USMiMetadataService.isResourceType("Server", "managedelement"));
        assertFalse(USMiMetadataService.isResourceType("ComputerSystem", "Server"));
        assertFalse(USMiMetadataService.isResourceType("Nothing", "System"));
        assertFalse(USMiMetadataService.isResourceType(null, "System"));
        // The one-argument form only asks whether the type is defined, matching its name ignoring
        // case.
        assertTrue(USMiMetadataService.isResourceType("operatingSYSTEM"));
        assertFalse(USMiMetadataService.isResourceType("Nothing"));

        // The descendants are asserted as an exact ordered string, so any change in traversal
        // order breaks this test.
        assertEquals("ComputerSystem Server HardwareManagementConsole",
                        types(USMiMetadataService.getAllDescendents("System")));
        try
        {
            // An undefined type throws ResourceMetaDataException instead of returning an empty
            // array.
            USMiMetadataService.getAllDescendents("Nothing");
            fail();
        }
        catch (ResourceMetaDataException expected)
        {
        }

        // Returns the defined spelling of a name given in any case, or null when the type is not
        // defined.
        assertEquals("IPProtocolEndpoint", USMiMetadataService.getDefinedResourceType("ipprotocolENDPOINT"));
        assertNull(USMiMetadataService.getDefinedResourceType("Nothing"));
        // A type with no superior gives null, not an empty list.
        assertEquals(Collections.singletonList("ComputerSystem"), USMiMetadataService.getSuperior("IPProtocolEndpoint"));
        assertNull(USMiMetadataService.getSuperior("OperatingSystem"));

        // Properties are inherited from the parents and looked up in any case.
        assertEquals("UUID", USMiMetadataService.getProperty("Server", "uuid").getName());
        // GUID is found on IPProtocolEndpoint from the name Guid, so this lookup also ignores
        // case.
        assertEquals("GUID", USMiMetadataService.getProperty("IPProtocolEndpoint", "Guid").getName());
        assertEquals(15, USMiMetadataService.getPropertyType("OperatingSystem", "standAloneOS"));
        assertEquals(20, USMiMetadataService.getPropertyType("HardwareManagementConsole", "SourceTokens"));
    }

    @Test
    public void findsRelationshipDefinitionsThroughTheTypeHierarchy()
    {
        // Null arguments match anything, so all defined relationship types are returned, which is
        // two here.
        List<RelationshipDefinition> all = USMiMetadataService.getRelationshipDefinitions(null, null, null);
        assertEquals(2, all.size());
        // The relationship type name is matched ignoring case, and the definition keeps its own
        // spelling runsOn.
        RelationshipDefinition runsOn = USMiMetadataService.getRelationshipDefinitions("RUNSON", null, null).get(0);
        assertEquals("runsOn", runsOn.getRelationshipType());
        // An unbounded source count is reported as Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, runsOn.getMaxSource());
        assertEquals(1, runsOn.getMaxTarget());

        // A descendant or an ancestor of a defined end matches it.
        assertEquals(Arrays.asList(runsOn), USMiMetadataService.getRelationshipDefinitions(null, "OperatingSystem", "Server"));
        // ManagedElement, as an ancestor of both defined source ends, matches both relationship
        // definitions.
        assertEquals(2, USMiMetadataService.getRelationshipDefinitions(null, "ManagedElement", null).size());
        assertEquals("hosts", USMiMetadataService.getRelationshipDefinitions(null, "HardwareManagementConsole", null)
                        .get(0).getRelationshipType());
        // The type and the ends must all match; hosts does not start from OperatingSystem, so
        // nothing is found.
        assertTrue(USMiMetadataService.getRelationshipDefinitions("hosts", "OperatingSystem", null).isEmpty());
        assertTrue(USMiMetadataService.getRelationshipDefinitions(null, null, "Nothing").isEmpty());
    }

    @Test
    public void generatesIdsFromNamingRules() throws ResourceCollectionException
    {
        ResourceInstance server = instance("Server", "UUID", "u-1");
        String id = USMiMetadataService.generateResourceId(server);
        // The id is the GUID of the Server rule's alias string with the UUID value filled in. The
        // same inputs give the same id, and a different UUID gives a different one.
        assertEquals(Utilities.createGuid("ibm-cdm:///CDM/Server/SystemUUID/,UUID=u-1"), id);
        assertEquals(id, USMiMetadataService.generateResourceId(instance("Server", "UUID", "u-1")));
        assertFalse(id.equals(USMiMetadataService.generateResourceId(instance("Server", "UUID", "u-2"))));

        // The endpoint's rule needs a ComputerSystem superior, and its GUID is used as it is.
        ResourceInstance ip = instance("IPProtocolEndpoint", "Address", "addr-1");
        // Without a superior, the endpoint's rule cannot be met, so no id is generated.
        assertNull(USMiMetadataService.generateResourceId(ip));
        ResourceInstance superior = instance("Server", "UUID", "u-1", "GUID", id);
        // The superior's GUID property is written into the alias string before the address.
        assertEquals(Utilities.createGuid("ibm-cdm:///CDM/IPProtocolEndpoint/AddressOnSystem/Superior=" + id
                        + ",Address=addr-1"), USMiMetadataService.generateResourceId(ip, superior));
        // A superior of the wrong type does not satisfy the rule, even with a valid GUID.
        assertNull(USMiMetadataService.generateResourceId(ip, instance("OperatingSystem", "GUID", id)));

        // A type without rules keeps a valid GUID property, and otherwise gets a random id.
        String guid = Utilities.createGuid("os");
        // A type without naming rules keeps a GUID property that is already a valid GUID.
        assertEquals(guid, USMiMetadataService.generateResourceId(instance("OperatingSystem", "GUID", guid)));
        ResourceInstance os = instance("OperatingSystem", "GUID", "not a guid");
        // An invalid GUID is replaced by a new random id on each call, so two calls disagree.
        assertFalse(USMiMetadataService.generateResourceId(os).equals(USMiMetadataService.generateResourceId(os)));
        assertNull(USMiMetadataService.generateResourceId(instance("Nothing")));

        ResourceInstance[] insts = {server, ip};
        String ipId = ip.getResourceId();
        // Sets the server's id from its rule. The endpoint has no superior in this call, so its id
        // stays the value captured just before.
        USMiMetadataService.populateResourceIds(insts);
        assertEquals(id, server.getResourceId());
        assertEquals(ipId, ip.getResourceId());

        RelationshipInstance rel = new RelationshipInstance(null, "runsOn");
        rel.setSourceReference(new ResourceReference("os", "A", "OperatingSystem"));
        rel.setTargetReference(new ResourceReference("srv", "B", "Server"));
        USMiMetadataService.populateRelationshipIds(rel);
        // A relationship id is the GUID of the source id, relationship type and target id joined
        // by underscores.
        assertEquals(Utilities.createGuid("A_runsOn_B"), rel.getRelationshipId());
    }

    @Test
    public void namingRulesHonourTheirExclusions() throws ResourceCollectionException
    {
        NamingRule byVersion = new NamingRule("ByVersion", "1");
        byVersion.setAttribute("Version");
        byVersion.setExcludeAttribute("Name");
        byVersion.setExcludeAttribute("ObjectType");
        assertNotNull(USMiMetadataService.generateUniqueString(byVersion, instance("OperatingSystem", "Version", "1", "Name", "a"), null));
        // The rule is excluded only when every exclude attribute is present. Version with Name
        // still gives a string; adding ObjectType gives null.
        assertNull(USMiMetadataService.generateUniqueString(byVersion,
                        instance("OperatingSystem", "Version", "1", "Name", "a", "ObjectType", "b"), null));
        // Without the rule's own attribute, Version, no string is produced either.
        assertNull(USMiMetadataService.generateUniqueString(byVersion, instance("OperatingSystem", "Name", "a"), null));

        // The filter applies to its object type only, and then replaces the exclude attributes.
        byVersion.setExcludeFilterString("Version starts-with '1.'");
        byVersion.setExcludeFilterStringObjectType("operatingsystem");
        // The filter's object type matches ignoring case, and Version 1.2 starts with '1.', so the
        // rule is excluded.
        assertNull(USMiMetadataService.generateUniqueString(byVersion, instance("OperatingSystem", "Version", "1.2"), null));
        // With a filter set, Name and ObjectType no longer exclude the rule, which shows the
        // filter replaces the exclude attributes.
        assertNotNull(USMiMetadataService.generateUniqueString(byVersion,
                        instance("OperatingSystem", "Version", "2", "Name", "a", "ObjectType", "b"), null));
        byVersion.setExcludeFilterString("Version = ");
        // An incomplete filter expression does not exclude the rule.
        assertNotNull(USMiMetadataService.generateUniqueString(byVersion, instance("OperatingSystem", "Version", "1"), null));

        // A satisfied rule removes the aliases of the rules it excludes.
        NamingRule byName = new NamingRule("ByName", "2");
        byName.setAttribute("Name");
        byName.addExcludeNR("SystemUUID");
        ResourceDefinition cs = USMiMetadataService.getAllResources().get("ComputerSystem");
        cs.addNamingRules(byName);
        try
        {
            ResourceInstance both = instance("ComputerSystem", "UUID", "u-1", "Name", "n");
            assertEquals(Collections.singletonList(USMiMetadataService.generateUniqueString(byName, both, null)),
                            USMiMetadataService.generateUniqueAliases(both, null));
            // With only UUID present, ByName is not met, so the single SystemUUID alias remains.
            assertEquals(1, USMiMetadataService.generateUniqueAliases(instance("ComputerSystem", "UUID", "u-1"), null).size());
        }
        finally
        {
            // Restores the shared ComputerSystem definition even when an assertion fails.
            cs.getNamingRules().remove("ByName");
        }
    }

    @Test
    public void validatesPropertiesAndInstances() throws ResourceCollectionException
    {
        PropertyDefinition pd = new PropertyDefinition();
        pd.setName("State");
        pd.setTypeString("string");
        Qualifier isEnum = new Qualifier();
        isEnum.setName(PropertyDefinition.QUALIFIER_NAME_ENUM);
        isEnum.setValue("true");
        pd.addQualifier(isEnum);
        pd.addEnumValues("on");
        pd.addEnumValues("off");
        Property state = new Property(pd, "State", "Server", true);
        state.setValue("on");
        // The enum qualifier set to true limits values to the added ones, so on passes and dim
        // fails.
        assertTrue(USMiMetadataService.validate(state));
        state.setValue("dim");
        assertFalse(USMiMetadataService.validate(state));

        Qualifier maxLen = new Qualifier();
        maxLen.setName(PropertyDefinition.QUALIFIER_NAME_MAXLEN);
        maxLen.setValue("3");
        PropertyDefinition code = new PropertyDefinition();
        code.setName("Code");
        code.setTypeString("string");
        code.addQualifier(maxLen);
        Property shortCode = new Property(code, "Code", "Server", true);
        shortCode.setValue("abc");
        // The max-length qualifier of 3 accepts abc and rejects abcd.
        assertTrue(USMiMetadataService.validate(shortCode));
        shortCode.setValue("abcd");
        assertFalse(USMiMetadataService.validate(shortCode));

        assertTrue(USMiMetadataService.validate(instance("OperatingSystem", "Version", "7", "Name", "os")));
        // An instance fails validation when it has a property its type does not define.
        assertFalse(USMiMetadataService.validate(instance("OperatingSystem", "Version", "7", "Bogus", "x")));
    }

    @Test
    public void parsesOwnDefinitionsOverInheritedOnesAndRejectsBrokenFiles() throws Exception
    {
        // Disk has Base as its parent but redefines Size and the qualifier q, which checks that a
        // type's own definitions win over inherited ones.
        String xml = "<ResourceMetaData>"
                        + "<ResourceDefinition resourceType=\"Base\"><PropertyDefinition name=\"Size\" type=\"string\"/>"
                        + "<Qualifier name=\"q\" type=\"string\" value=\"base\"/></ResourceDefinition>"
                        + "<ResourceDefinition resourceType=\"Disk\" parent=\"Base\"><PropertyDefinition name=\"Size\" type=\"int\"/>"
                        + "<Qualifier name=\"q\" type=\"string\" value=\"disk\"/></ResourceDefinition></ResourceMetaData>";
        MetadataParser mp = new MetadataParser(new ByteArrayInputStream(xml.getBytes("UTF-8")), "test.xml");
        ResourceDefinition disk = mp.getResources().get("Disk");
        // The property is found from the name SIZE, so lookup ignores case, and Disk's own int
        // type wins.
        assertEquals("int", disk.getPropertyDefinition("SIZE").getTypeString());
        assertEquals("disk", disk.getQualifiers().get("q").getValue());
        // Overriding in Disk leaves the Base definition's own qualifier untouched.
        assertEquals("base", mp.getResources().get("Base").getQualifiers().get("q").getValue());

        try
        {
            // An unknown element inside an unclosed root must be rejected with
            // ResourceMetaDataException.
            new MetadataParser(new ByteArrayInputStream("<ResourceMetaData><Bogus/>".getBytes("UTF-8")), "broken.xml");
            fail();
        }
        catch (ResourceMetaDataException expected)
        {
        }
    }
}
