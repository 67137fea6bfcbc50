/*
 * Checks that QueryParser turns query text into an expression tree whose toString form is
 * canonical, and that it rejects malformed input with a recognisable message. Each positive case
 * goes through assertParses, which also re-parses the printed form, so the expected strings must
 * themselves be valid, already-canonical queries. Failure cases go through assertFails, which only
 * needs a fragment of the error text.
 */
package com.ibm.eic.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class QueryParserTest
{
    /**
     * Compares the printed tree with the expected text, then parses that expected text and
     * compares again, so a canonical form that printed differently on a second pass would fail
     * here.
     */
    private static void assertParses(String input, String expected) throws QueryException
    {
        QueryExpression e = QueryParser.parseExpression(input);
        assertEquals(expected, e.toString());
        // The printed form parses back to the same tree.
        assertEquals(expected, QueryParser.parseExpression(expected).toString());
    }

    /**
     * Appends the cause to the message because some fragments, such as "Special characters", may
     * come only from a wrapped exception; with no cause the text simply ends in "null".
     */
    private static void assertFails(String input, String messagePart)
    {
        try
        {
            QueryParser.parseExpression(input);
            fail("parsed: " + input);
        }
        catch (QueryException e)
        {
            String text = e.getMessage() + " " + e.getCause();
            assertTrue(text, text.contains(messagePart));
        }
    }

    @Test
    public void parsesTheOperatorFamilies() throws QueryException
    {
        // Operator spellings are normalised when printed: "==" becomes "=" and "!=" becomes "<>".
        assertParses("A == 1 || B != 2", "((A = 1) or (B <> 2))");
        // All four spellings of "and" are accepted and the chain nests from the right, so A>1 &&
        // (B>=2 AND (C<3 and D<=4)).
        assertParses("A > 1 && B >= 2 AND C < 3 and D <= 4",
                        "((A > 1) and ((B >= 2) and ((C < 3) and (D <= 4))))");
        assertParses("A equals 'x' or A not-equals 'y' or A like 'x%' or A member-of 'z'",
                        "((A equals 'x') or ((A not-equals 'y') or ((A like 'x%') or (A member-of 'z'))))");
        assertParses("A starts-with 'a' and A ends-with 'b' and A contains 'c' and A array-contains 'd'",
                        "((A starts-with 'a') and ((A ends-with 'b') and ((A contains 'c') and (A array-contains 'd'))))");
        // The bitwise operators "&" and "|" are comparison operators here, distinct from the
        // logical "&&" and "||".
        assertParses("Flags & 101 or Flags | 11", "((Flags & 101) or (Flags | 11))");
    }

    @Test
    public void groupsAndOrFromTheRightAndNotOverAComparison() throws QueryException
    {
        // "and" and "or" have no precedence over each other: a=1 and b=2 or c=3 groups as a=1 and
        // (b=2 or c=3), so explicit brackets are needed to get the usual reading.
        assertParses("a = 1 and b = 2 or c = 3", "((a = 1) and ((b = 2) or (c = 3)))");
        assertParses("(a = 1 and b = 2) or c = 3", "(((a = 1) and (b = 2)) or (c = 3))");
        // "not" binds only to the comparison directly after it, not to the whole "and" chain.
        assertParses("not a = 1 and b = 2", "(not (a = 1) and (b = 2))");
        assertParses("! a = 1", "not (a = 1)");
    }

    @Test
    public void parsesFunctionsPostfixOperatorsAndVariables() throws QueryException
    {
        assertParses("lower(Name) = 'abc' or upper(Name) = 'ABC'",
                        "((lower(Name) = 'abc') or (upper(Name) = 'ABC'))");
        // Postfix operators take no right operand and are printed in lower case whatever case was
        // typed.
        assertParses("Name is-null or Name IS-NOT-NULL", "(Name is-null or Name is-not-null)");
        assertParses("OperatingSystem.Version >= 5.3", "(OperatingSystem.Version >= 5.3)");
        // A negative literal and an indexed variable both print without extra brackets.
        assertParses("Ports[1] = -20", "(Ports[1] = -20)");
    }

    @Test
    public void quotesStringLiterals() throws QueryException
    {
        // Double-quoted literals with no embedded single quote are printed in single quotes.
        assertParses("Name = \"plain\"", "(Name = 'plain')");
        assertParses("Name = 'it\\'s'", "(Name = 'it\\'s')");
        // A literal that contains single quotes is printed in double quotes, with its inner double
        // quotes escaped.
        assertParses("Name = \"'quoted' \\\"x\\\"\"", "(Name = \"'quoted' \\\"x\\\"\")");
        assertParses("Name = 'a\\b'", "(Name = 'a\\b')");
        assertParses("\u03a9 = '\u6771\u4eac'", "(\u03a9 = '\u6771\u4eac')");
        // The printed form keeps the backslash escape, while getStringLiteral returns the
        // unescaped text.
        assertEquals("it's", QueryParser.parseExpression("Name = 'it\\'s'").getRightExpression()
                        .getStringLiteral());
    }

    @Test
    public void parsesAStatement() throws QueryException
    {
        QueryStatement s = QueryParser.parseStatement("SELECT * FROM WHERE a = 1 or b is-null");
        assertEquals("SELECT * FROM WHERE ((a = 1) or b is-null)", s.toString());
        // parseExpression also accepts a leading "select * from" in any case and returns only the
        // expression after it.
        assertEquals("((a = 1) or b is-null)",
                        QueryParser.parseExpression("select * from a = 1 or b is-null").toString());
    }

    @Test
    public void rejectsBadInput()
    {
        assertFails("  ", "null or empty");
        assertFails("a = 1 )", "Unexpected token");
        // Comparing two variables is rejected; one side has to be a literal.
        assertFails("A == B", "both be variables");
        assertFails("a <=> 1", "Unknown operator: <=>");
        assertFails("a ; 1", "Unrecognized zero length token");
        assertFails("a* = 1", "Special characters");
        assertFails("a = )", "must not be null");
        assertFails("SELECT * FROM", "null QueryExpression");

        // "out" matches as part of "outer"; "inner" appears in neither the message nor the cause,
        // which has no message.
        QueryException nested = new QueryException("outer", new NullPointerException());
        assertTrue(nested.containsMessageText("out"));
        assertFalse(nested.containsMessageText("inner"));
    }
}
