package com.ibm.eic.query;

/**
 * A node of a parsed query. Types: 0 string literal, 1 variable, 2 one-operand node (not, lower,
 * upper, is-null, is-not-null), 3 binary node (comparisons, and, or), 4 numeric literal. Operators
 * carry the Lexer's operator codes.
 */
public class QueryExpression
{
    private int type;
    private int operator;
    private QueryExpression leftExpression;
    private QueryExpression rightExpression;
    private String literal;
    private String className;
    private String attributeName;
    private Integer variableIndex;

    /**
     * A binary node.
     */
    public QueryExpression(QueryExpression left, int op, QueryExpression right)
    {
        this.type = 3;
        this.leftExpression = left;
        this.operator = op;
        this.rightExpression = right;
    }

    /**
     * A one-operand node; the operand is held as the left expression.
     */
    public QueryExpression(int op, QueryExpression operand)
    {
        this.type = 2;
        this.operator = op;
        this.leftExpression = operand;
    }

    /**
     * A literal: type 0 for a string, 4 for a number.
     */
    public QueryExpression(String value, int type)
    {
        this.type = type;
        this.literal = value;
    }

    /**
     * A variable. The class name may be null.
     */
    public QueryExpression(String className, String attributeName)
    {
        this.type = 1;
        this.className = className;
        this.attributeName = attributeName;
    }

    public int getType()
    {
        return type;
    }

    public int getOperator()
    {
        return operator;
    }

    public QueryExpression getLeftExpression()
    {
        return leftExpression;
    }

    public QueryExpression getRightExpression()
    {
        return rightExpression;
    }

    public String getStringLiteral()
    {
        return literal;
    }

    public String getNumeric()
    {
        return literal;
    }

    public String getVariableAttributeName()
    {
        return attributeName;
    }

    public Integer getVariableIndex()
    {
        return variableIndex;
    }

    public void setVariableIndex(Integer variableIndex)
    {
        this.variableIndex = variableIndex;
    }

    /**
     * Writes the expression in the query syntax, each binary node in parentheses.
     */
    @Override
    public String toString()
    {
        switch (type)
        {
            case 0:
                return quote(literal);
            case 1:
                return (className == null ? "" : className + ".") + attributeName
                                + (variableIndex == null ? "" : "[" + variableIndex + "]");
            case 2:
                if (operator == 200 || operator == 300)
                {
                    return spell(operator) + "(" + leftExpression + ")";
                }
                if (operator == 100)
                {
                    return spell(operator) + " " + leftExpression;
                }
                return leftExpression + " " + spell(operator);
            case 3:
                return "(" + leftExpression + " " + spell(operator) + " " + rightExpression + ")";
            default:
                return literal;
        }
    }

    /**
     * Single quotes, or double quotes when the text starts with a single quote. The Lexer turns a
     * backslash and quote after the first character into the quote.
     */
    private static String quote(String text)
    {
        char q = text.startsWith("'") ? '"' : '\'';
        StringBuffer buffer = new StringBuffer().append(q);
        for (int i = 0; i < text.length(); i++)
        {
            if (i > 0 && text.charAt(i) == q)
            {
                buffer.append('\\');
            }
            buffer.append(text.charAt(i));
        }
        return buffer.append(q).toString();
    }

    private static String spell(int op)
    {
        switch (op)
        {
            case 1: return "equals";
            case 2: return "not-equals";
            case 3: return "starts-with";
            case 4: return "ends-with";
            case 5: return "contains";
            case 7: return "is-null";
            case 8: return "is-not-null";
            case 9: return "like";
            case 10: return "=";
            case 11: return "member-of";
            case 12: return "&";
            case 13: return "|";
            case 20: return "<>";
            case 30: return ">";
            case 40: return ">=";
            case 50: return "<";
            case 60: return "<=";
            case 100: return "not";
            case 200: return "lower";
            case 300: return "upper";
            case 1000: return "or";
            case 2000: return "and";
            default: return "array-contains";
        }
    }
}
