/*
 * Recursive-descent parser that pulls tokens from a Lexer, peeks with lookAhead, gives back unused
 * tokens with ungetToken, and builds a QueryExpression tree. From loosest to tightest binding,
 * expr joins operands with and/or, expr2 with comparison and other OP codes, expr3 adds a postfix
 * is-null or is-not-null, and expr4 reads one operand. A query is either a bare expression or
 * SELECT, a wildcard word such as *, FROM, an optional WHERE and an expression, and either form
 * must end at EOF. Each static entry point creates a fresh parser, so its fields hold the state of
 * a single parse.
 */
package com.ibm.eic.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a string Query into a {@link QueryExpression}.
 */
public class QueryParser
{
    private Lexer lexer;
    private QueryExpression expression;
    private QueryStatement statement;
    private boolean anAttribute;
    /**
     * When true, expr and expr2 skip the check that rejects a binary expression whose two sides
     * both have type 1.
     */
    private boolean ignoreVarCheck = false;
    
    /**
     * Prints four sample expressions, each followed by its parsed form.
     */
    public static void main(String[] args) throws Throwable
    {
    	String exp1 = "OSType = 11 OR OperatingSystem.Version >= 5.3";
    	String exp2 = "(OperatingSystem.OSType==11) || (OperatingSystem.Version>=5.3)";
    	String exp3 = "((OperatingSystem.OSType==11) AND (OperatingSystem.Version>=5.3))";
    	String exp4 = "1==1 AND (A==B OR C == D OR (E==F AND G==1.2334) OR ('H'=='I 1.2') OR J==K)";
    	
    	System.out.println(exp1);
    	System.out.println(parseExpression(exp1).toString());
    	System.out.println(exp2);
    	System.out.println(parseExpression(exp2).toString());
    	System.out.println(exp3);
    	System.out.println(parseExpression(exp3).toString());
    	System.out.println(exp4);
    	System.out.println(parseExpression(exp4).toString());
    }

    private QueryParser()
    {
    }
    
    /**
     * Parse errors propagate unwrapped. For a bare expression the returned statement is null.
     */
    public static QueryStatement parseStatement(String statement) throws QueryException
    {
    	QueryParser parser = new QueryParser();
    	parser.parse(statement);
    	return parser.statement;
    }
    
    /**
     * Parses a string expression into a {@link QueryExpression}.
     * 
     * @param expression
     *            The expression
     *            
     * @return A QueryExpression parsed from the expression string.
     * @throws QueryException
     */
    public static QueryExpression parseExpression(String expression) throws QueryException
    {
    	return parseExpression(expression,false);
    }
    /**
     * A parse error is rethrown with the query text in its message and the original exception as
     * its cause. A SELECT statement yields its where clause and a bare expression yields itself. A
     * null result, such as the one from (), throws.
     */
    public static QueryExpression parseExpression(String expression, boolean ignoreVarChecks) throws QueryException
    {
    	QueryExpression qe = null;
    	QueryParser parser = new QueryParser();
    	parser.ignoreVarCheck = ignoreVarChecks;
    	try
    	{
    		parser.parse(expression);
    	}
    	catch (QueryException e)
    	{
    		throw new QueryException("Error parsing expression: " + expression, e);
    	}
    	
    	if (parser.statement != null)
    	{
    		qe = parser.statement.getWhereClause();
    	}
    	else
    	{
    		qe = parser.expression;
    	}
    	if (qe == null)
    	{
    		throw new QueryException("Parsing '" + expression
    				+ "' results in a null QueryExpression");    		
    	}
    	return qe;
    }

    private void parse(String string) throws QueryException
    {
        // Because of trim, a whitespace-only query is also rejected before any Lexer is built.
        if (string == null || string.trim().length() <= 0)
        {
            error("Query is null or empty");
        }
        QueryExpression exp;
        List<String> attribList = new ArrayList<String>();
        
        lexer = new Lexer(string);
        // No class names are read after FROM. The parser accepts an optional WHERE and then reads
        // the expression, and the statement gets null class and attribute names.
        if (lookAhead() == Token.SQL_SELECT) {
        	//process select * from ... works
        	anAttribute = true;
        	match(Token.SQL_SELECT);
        	// Only a wildcard word is accepted here. Any other select list reaches dlist, which
        	// raises an error.
        	attribList = dlist2();
        	match(Token.SQL_FROM);
            anAttribute = false;
            if (lookAhead() == Token.SQL_WHERE) {
                match(Token.SQL_WHERE);
            }
            exp = expr();
            if (statement == null) {
                statement = new QueryStatement(null, null, null);
            }
            statement.setWhereClause(exp);
        } else {
        	//bare expression
            expression = expr();
        }

        // Leftover input fails here, because expr stops at the first token it cannot use: in a ==
        // b c, the c is found instead of EOF.
        match(Token.EOF);
    	    	
    }

    /**
     * Right-recursive, so a chain groups to the right, and and and or share one level: a == 1 and
     * b == 2 or c == 3 becomes and(a == 1, or(b == 2, c == 3)).
     */
    QueryExpression expr() throws QueryException
    {
        QueryExpression qe = expr2();
        if (lookAhead() == Token.RELOP)
        {
        	QueryExpression right;
            Token t = match(Token.RELOP);
            int op = t.getOp();
            right = expr();
            // A null side means expr4 found no operand, as with a trailing and that has nothing
            // after it.
            if (qe == null || right == null)
            	error("Error parsing Query, both left and right expressions in a Binary expression must not be null");
            // type 1 is a variable
            if (!ignoreVarCheck && qe.getType() == 1 && right.getType() == 1)
            	error("Error parsing Query, left and right in a Binary expression can not both be variables.");
            
            qe = new QueryExpression(qe, op, right);
        }

        return qe;
    }

    /**
     * Same shape one level tighter, so comparisons bind before and/or and also group to the right:
     * a == b == c becomes a == (b == c).
     */
    QueryExpression expr2() throws QueryException
    {
        QueryExpression qe = expr3();
        if (lookAhead() == Token.OP)
        {
            QueryExpression right;
        	Token t = match(Token.OP);
            int op = t.getOp();
            right = expr2();
            if (qe == null || right == null)
            	error("Error parsing Query, both left and right expressions in a Binary expression must not be null");
            if (!ignoreVarCheck && qe.getType() == 1 && right.getType() == 1)
            	error("Error parsing Query, left and right in a Binary expression can not both be variables.");
            qe = new QueryExpression(qe, op, right);
        }

        return qe;
    }

    /**
     * At most one postfix operator applies, to the operand just read: x is-null gives a unary
     * expression with code 7.
     */
    QueryExpression expr3() throws QueryException
    {
        QueryExpression qe = expr4();
        if (lookAhead() == Token.POSTOP)
        {
            Token t = match(Token.POSTOP);
            int op = t.getOp();
            qe = new QueryExpression(op, qe);
        }
        return qe;
    }

    /**
     * Reads one token and branches on its type. A token that cannot start an operand is pushed
     * back and null is returned, and the caller reports the problem.
     */
    QueryExpression expr4() throws QueryException
    {
        Token tok = getToken();
        QueryExpression qe = null;

        if (tok.getType() == Token.FUNCTION)
        {
            // A function name must be followed by a parenthesised expression: lower(a) wraps a in
            // a unary expression with code 200.
            match(Token.LPAREN);
            qe = expr();
            match(Token.RPAREN);
            qe = new QueryExpression(tok.getOp(), qe);
        }
        else if (tok.getType() == Token.UNOP)
        {
            // not takes a whole expr2, so in not a == b and c == d only a == b is negated, because
            // and/or are handled above expr2.
            qe = expr2();
            qe = new QueryExpression(tok.getOp(), qe);
        }
        else if (tok.getType() == Token.LPAREN)
        {
            qe = expr();
            match(Token.RPAREN);
        }
        else if (tok.getType() == Token.STRING)
        {
            qe = new QueryExpression(tok.getValue(), 0);
        }
        else if (tok.getType() == Token.NUMERIC)
        {
            qe = new QueryExpression(tok.getValue(), 4);
        }
        else if (tok.getType() == Token.WILDID)
        {
            error("Special characters not allowed within normal identifiers");
        }
        else if (tok.getType() == Token.ID)
        {
            String id = tok.getValue();

            // Only one dot level is read. A.B becomes a variable built from A and B, and a further
            // .C matches no rule, so parsing fails later.
            if (lookAhead() == Token.DOT)
            {
                match(Token.DOT);
                Token tok2 = match(Token.ID);
                qe = new QueryExpression(id, tok2.getValue());
            }
            else
            {
                qe = new QueryExpression(null, id);
            }

            // An optional bracketed expression after the name supplies the index, taken through
            // getNumeric on the parsed index expression.
            QueryExpression indexExpr = opt_array(qe
                            .getVariableAttributeName());
            if (indexExpr != null)
            {
                qe.setVariableIndex(new Integer(indexExpr.getNumeric()));
            }
        }
        else
        {
            ungetToken(tok);
        }

        return qe;
    }
    
    QueryExpression domain_ident() throws QueryException
    {
    	error("SELECT is not currently implemented");
    	return null;
    }
    
    List<String> dlist2() throws QueryException {
    	List<String> list = new ArrayList<String>();
        if (lookAhead() == Token.WILDID) {
        	//a star
            match(Token.WILDID);
        } else {
            list = dlist();
        }
        return list;
    }
    
    List<String> dlist() throws QueryException
    {
    	error("SELECT is not currently implemented");
    	return null;
    }
   
    String opt_dotvar() throws QueryException
    {
        String retval = null;
        Token tok = null;

        if (lookAhead() == Token.DOT)
        {
            match(Token.DOT);
            if (lookAhead() == Token.ID)
            {
                tok = match(Token.ID);
            }
            else if (lookAhead() == Token.WILDID)
            {
                tok = match(Token.WILDID);
            }

            retval = tok.getValue();
        }

        return retval;
    }

    QueryExpression opt_array(String name) throws QueryException
    {
        QueryExpression e = null;

        if (lookAhead() == Token.LBRACKET)
        {
            match(Token.LBRACKET);
            e = expr();
            match(Token.RBRACKET);
        }

        return e;
    }

    /**
     * Consumes the next token even when it does not match. The error shows numeric type codes,
     * such as Expected: 13, found: 1 for a missing ) at end of input.
     */
    Token match(int tt) throws QueryException
    {
        Token tok2 = getToken();
        if (tok2.getType() != tt)
        {
            error("Unexpected token. Expected: " + tt + 
                            ", found: " + tok2.getType());
        }

        return tok2;
    }

    /**
     * Returns only the type code; the peeked token stays pushed back in the lexer.
     */
    int lookAhead() throws QueryException
    {
        return lexer.lookAhead().getType();
    }

    Token getToken() throws QueryException
    {
        return lexer.getToken();
    }

    int getPosition() throws QueryException
    {
        return lexer.getPosition();
    }

    void ungetToken(Token t) throws QueryException
    {
        lexer.ungetToken(t);
    }

    /**
     * Unlike Lexer.error, this message carries no character position.
     */
    void error(String msg) throws QueryException
    {
        throw new QueryException(msg);
    }
}
