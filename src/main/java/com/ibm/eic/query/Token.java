/*
 * Holds one lexical unit: a type code from the constants below, plus either the text of a word,
 * string or number in value or the lexer's operator code in op. The unused field stays null or 0.
 * Instances can be built only within this package and have no setters.
 */
package com.ibm.eic.query;

/**
 * A lexical token produced by the {@link Lexer}.
 */
public class Token
{
    public static final int EOF = 1;
    public static final int ID  = 2;
    public static final int WILDID  = 3;
    public static final int OP = 4;
    public static final int RELOP = 5;
    public static final int UNOP = 6;
    public static final int POSTOP = 7;
    public static final int FUNCTION = 8;
    public static final int DOT = 9;
    public static final int STRING = 10;
    public static final int NUMERIC = 11;
    public static final int LPAREN = 12;
    public static final int RPAREN = 13;
    public static final int LBRACKET = 14;
    public static final int RBRACKET = 15;
    public static final int COMMA = 16;
    public static final int COLON = 17;
    public static final int SQL_SELECT = 18;
    public static final int SQL_FROM = 19;
    public static final int SQL_WHERE = 20;
    public static final int EXISTS = 21;

    private int type;
    private String value;
    private int op;

    Token(int type)
    {
        this.type = type;
        this.value = null;
        this.op = 0;
    }

    Token(int type, String value)
    {
        this.type = type;
        this.value = value;
        this.op = 0;
    }

    /**
     * Used for operator kinds, where op carries the table code, such as 2000 for and or && as
     * RELOP.
     */
    Token(int type, int op)
    {
        this.type = type;
        this.value = null;
        this.op = op;
    }

    int getOp()
    {
        return op;
    }

    String getValue()
    {
        return value;
    }

    int getType()
    {
        return type;
    }
}
