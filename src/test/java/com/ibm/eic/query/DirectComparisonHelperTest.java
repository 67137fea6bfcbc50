/*
 * Checks DirectComparisonHelper.satisfiesExpression against one Server instance holding text,
 * number, boolean, bit-flag and array properties. It covers comparisons, pattern and string
 * operators, bit tests, null checks, functions, logic, built-in instance fields and array
 * indexing. setUp runs before every test, so each test gets a fresh instance.
 */
package com.ibm.eic.query;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.rcfdata.Property;
import com.ibm.eic.rcfdata.RelationshipInstance;
import com.ibm.eic.rcfdata.ResourceInstance;

import org.junit.Before;
import org.junit.Test;

public class DirectComparisonHelperTest
{
    private ResourceInstance res;

    @Before
    public void setUp() throws ResourceCollectionException
    {
        res = new ResourceInstance("Alpha", "guid-1", "Server");
        res.addProperty(new Property("Name", "Alpha", 0));
        res.addProperty(new Property("Count", Integer.valueOf(42), 0));
        res.addProperty(new Property("Enabled", Boolean.TRUE, 0));
        res.addProperty(new Property("Flags", Integer.valueOf(5), 0));
        res.addProperty(new Property("Ports", new int[] {10, 20, 30}, 0));
        res.addProperty(new Property("Names", new String[] {"a", "b"}, 0));
    }

    /**
     * Passes the filter text as the assertion message so a failure names the expression that
     * broke.
     */
    private void check(boolean expected, String filter) throws QueryException
    {
        if (expected)
            assertTrue(filter, DirectComparisonHelper.satisfiesExpression(res, filter));
        else
            assertFalse(filter, DirectComparisonHelper.satisfiesExpression(res, filter));
    }

    @Test
    public void comparesNumbersAsNumbersAndTextIgnoringCase() throws QueryException
    {
        check(true, "Count > 9");
        // Count holds an Integer, so it compares as a number: 42 is equal, but the string '042' is
        // not.
        check(true, "Count = 42");
        check(false, "Count = '042'");
        // Ordering on text ignores case, so Alpha >= alpha holds while Alpha > alpha does not.
        check(true, "Name >= 'alpha'");
        check(false, "Name > 'alpha'");
        check(true, "Name < 'BETA'");
        // Equality on text keeps case, unlike ordering, so ALPHA does not equal Alpha.
        check(false, "Name = 'ALPHA'");
        // A missing property makes even a not-equals comparison false.
        check(false, "Missing <> 'x'");
    }

    @Test
    public void ignoresCaseForEqualityOnBooleans() throws QueryException
    {
        // A Boolean property compares equal to TRUE, ignoring case.
        check(true, "Enabled = 'TRUE'");
        check(false, "Enabled <> 'TRUE'");
    }

    @Test
    public void matchesStringOperators() throws QueryException
    {
        // In like, % matches any run of characters and _ exactly one. The whole value must match,
        // so A_ fails, and regular expression syntax such as .* is not honoured.
        check(true, "Name like 'Al%'");
        check(true, "Name like 'A_pha'");
        check(false, "Name like 'A_'");
        check(false, "Name like '.*'");
        check(true, "Name starts-with 'Al'");
        check(true, "Name ends-with 'ha'");
        check(true, "Name contains 'lph'");
        check(false, "Name contains 'x'");
    }

    @Test
    public void evaluatesBitsNullsFunctionsAndLogic() throws QueryException
    {
        // Flags is 5. The outcomes fit reading the literal as binary digits, where & needs all of
        // its bits set and | needs any one of them.
        check(true, "Flags & 101");
        check(false, "Flags & 11");
        check(true, "Flags | 11");
        check(false, "Flags | 10");
        // A property the instance lacks counts as null.
        check(true, "Missing is-null");
        check(true, "Name is-not-null");
        check(false, "Name is-null");
        check(true, "not Name = 'x'");
        // lower and upper apply to the property value before the comparison.
        check(true, "lower(Name) = 'alpha' and upper(Name) = 'ALPHA'");
        check(true, "Name = 'x' or Count = 42");
        check(false, "Name = 'x' and Count = 42");
    }

    @Test
    public void mapsInstanceFieldsAndRelationshipIds() throws QueryException, ResourceCollectionException
    {
        // ObjectType, GUID and DisplayName read the type, id and name passed to the
        // ResourceInstance constructor, not properties.
        check(true, "ObjectType = 'Server' and GUID = 'guid-1' and DisplayName = 'Alpha'");
        RelationshipInstance rel = new RelationshipInstance("r1", "runsOn");
        rel.addProperty(new Property("OID", "oid-7", 0));
        // RELOID reads the relationship's OID property; this overload takes an expression already
        // parsed by QueryParser.
        assertTrue(DirectComparisonHelper.satisfiesExpression(rel,
                        QueryParser.parseExpression("RELOID = 'oid-7'")));
        assertFalse(DirectComparisonHelper.satisfiesExpression(rel,
                        QueryParser.parseExpression("RELOID = 'oid-8'")));
    }

    @Test
    public void readsAnIndexedArrayElement() throws QueryException
    {
        // Indexes start at zero, so Ports[1] is 20, and an index past the end makes the comparison
        // false instead of throwing.
        check(true, "Ports[1] = 20");
        check(false, "Ports[2] = 20");
        check(true, "Names[1] = 'b'");
        check(false, "Ports[5] = 20");
    }
}
