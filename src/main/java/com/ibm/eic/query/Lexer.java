/*
 * Turns a query string into Tokens one call at a time, reading characters through a one-character
 * pushback reader so each rule can peek a single character ahead. getToken2 skips whitespace and
 * then tries, in turn, quoted strings, punctuation, numbers, identifier-like words and finally
 * symbolic operators. It looks words and symbols up in a shared operator table that maps them to
 * numeric codes, and those codes decide the token kind. ungetToken and lookAhead let the parser
 * push back up to two tokens, which getToken2 hands out before it reads more input. position
 * tracks characters consumed and is appended to every error message.
 */
package com.ibm.eic.query;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Splits a query string into {@link Token}s.
 */
public class Lexer
{
    /**
     * The stream uses the one-argument PushbackReader constructor, which holds a single
     * pushed-back character. Every unreadchar must follow a readchar, because two unreads in a
     * row throw IOException.
     */
    private PushbackReader stream;
    /**
     * Two-slot stack of pushed-back tokens; lastToken is handed out first and lastToken2 holds the
     * older one.
     */
    private Token lastToken = null;
    private Token lastToken2 = null;
    /**
     * Characters read minus characters pushed back. It is also one lower while a token sits in the
     * pushback stack, because ungetToken decrements it and getToken2 adds it back when the token
     * is returned.
     */
    private int position = 0;
    
    /**
     * Shared by every Lexer and filled by the first constructor call. Maps lowercase operator
     * words and symbols to codes, and several spellings share one code: = and == both give 10, and
     * != and <> both give 20.
     */
    private static HashMap<String, Integer> opTokens = null;

    public Lexer(String input) throws QueryException
    {
        try
        {
            // The query is read character by character, so any letter arrives as itself.
            stream = new PushbackReader(new StringReader(input));

            if (opTokens == null)
            {
                opTokens = new LinkedHashMap<String, Integer>();
                
                // Special characters which are omitted from the below list:
                // and maybe not needed
                // (){}[].
                opTokens.put("==", 10);
                opTokens.put("=", 10);
                opTokens.put("!=", 20);
                opTokens.put("<>", 20);
                opTokens.put(">", 30);
                opTokens.put(">=", 40);
                opTokens.put("<", 50);
                opTokens.put("<=", 60);
                // Word operators reach this table through the identifier path and are lowercased
                // in getOperator, so EQUALS and equals both give code 1.
                opTokens.put("equals", 1);
                opTokens.put("not-equals", 2);
                opTokens.put("starts-with", 3);
                opTokens.put("ends-with", 4);
                opTokens.put("contains", 5);
                opTokens.put("like", 9);
                opTokens.put("&", 12);
                // | is an identifier character through isWildChar, so | and || are collected as
                // words by the identifier loop and found here by lookup.
                opTokens.put("|", 13);
                opTokens.put("member-of", 11);
                opTokens.put("array-contains", 10000);
                opTokens.put("is-null", 7);
                opTokens.put("is-not-null", 8);
                opTokens.put("or", 1000);
                opTokens.put("||", 1000);
                opTokens.put("and", 2000);
                opTokens.put("&&", 2000);
                opTokens.put("not", 100);
                opTokens.put("!", 100);
                opTokens.put("lower", 200);
                opTokens.put("upper", 300);
             }
        }
        catch (Exception e)
        {
            // Also turns a null input, which the reader refuses, into a QueryException.
            error("Unexpected error: " + e);
        }
    }

    public Token getToken() throws QueryException
    {
        return getToken2();
    }

    public Token getToken2() throws QueryException
    {
        try
        {
            // A pushed-back token is returned before any character is read. The older slot moves
            // up, and position is raised to undo the decrement made by ungetToken.
            if (lastToken != null)
            {
                Token t = lastToken;
                lastToken = lastToken2;
                lastToken2 = null;
                position++;
                return t;
            }

            String text = "";
            int ch = -1;

            ch = readchar();
            // (char) -1 is not whitespace, so end of input leaves this loop and reaches case -1.
            while (Character.isWhitespace((char) ch))
            {
                ch = readchar();
            }

            switch (ch)
            {
                case -1:
                    return new Token(Token.EOF);
                // Double-quoted text runs to the closing quote or, if there is none, to end of
                // input, which still yields a STRING holding what was read.
                case '"':
                    ch = readchar();
                    while (ch != '"' && ch != -1)
                    {
                        text = text + (char) ch;
                        ch = readchar();
                        while (ch == '\\')
                        {
                            // \" becomes a literal "
                            int nextCh = readchar();
                            if (nextCh != '"')
                            {
                                // Only the peeked character is pushed back. ch stays a backslash,
                                // and the outer loop appends it as plain text, so a backslash
                                // followed by n stays as two characters.
                                unreadchar(nextCh);
                                break;
                            }
                            text = text + (char) nextCh;
                            ch = readchar();
                        }
                    }
                    return new Token(Token.STRING, text);
                // A doubled single quote inside the text is kept doubled: 'it''s' gives it''s. A
                // single quote followed by any other character closes the string, and that next
                // character is pushed back.
                case '\'':
                    ch = readchar();
                    while (ch != -1)
                    {
                        if (ch == '\'')
                        {
                            int nextCh = readchar();
                            if (nextCh != '\'')
                            {
                                unreadchar(nextCh);

                                break;
                            }

                            text = text + (char) ch;
                            text = text + (char) nextCh;
                            ch = readchar();
                        }
                        else
                        {
                            text = text + (char) ch;
                            ch = readchar();
                            while (ch == '\\')
                            {
                                // \' becomes a literal '
                                int nextCh = readchar();
                                if (nextCh != '\'')
                                {
                                    unreadchar(nextCh);
                                    break;
                                }
                                text = text + (char) nextCh;
                                ch = readchar();
                            }
                        }
                    }
                    return new Token(Token.STRING, text);
                case '(':
                    return new Token(Token.LPAREN);
                case ')':
                    return new Token(Token.RPAREN);
                case '.':
                    return new Token(Token.DOT);
                case ',':
                    return new Token(Token.COMMA);
                case ':':
                    return new Token(Token.COLON);
                case '[':
                    return new Token(Token.LBRACKET);
                case ']':
                    return new Token(Token.RBRACKET);
            }

            // A minus starts a number only when a digit follows. Otherwise text stays empty and
            // the minus falls through to the identifier loop, where it counts as an identifier
            // character, so -x reads as the ID -x.
            if (Character.isDigit((char) ch) || ch == '-')
            { // Start of a number '-'
                if (ch == '-')
                { // Need to check if it is really part of a number
                    // need to look ahead by a character
                    int nextCh = readchar();
                    if (Character.isDigit((char) nextCh))
                    {
                        text = text + (char) ch; // make text start with '-'
                        ch = nextCh;
                    }
                    else
                    {
                        unreadchar(nextCh);
                    }
                }

                // Digits and dots are taken in any order and number, and the text is kept as
                // written, so 5.3 and 1.2.3 each become one NUMERIC.
                while (Character.isDigit((char) ch) || ch == '.')
                {
                    text = text + (char) ch;
                    ch = readchar();
                }
            }

            if (text.length() != 0)
            {
                // The character that ended the number goes back for the next call, so 11abc gives
                // NUMERIC 11 and then ID abc.
                unreadchar(ch);
                return new Token(Token.NUMERIC, text);
            }

            // A backslash before a non-identifier character adds that character, so a\=b reads as
            // a=b. Before an identifier character, or at the end of the query, the backslash itself
            // is kept.
            while (true)
            {
                if (ch == '\\')
                {
                    int nextCh = readchar();
                    if (nextCh != -1 && !isIdChar(nextCh))
                    {
                        text = text + (char) nextCh;
                        ch = readchar();
                        continue;
                    }
                    unreadchar(nextCh);
                }
                // With empty text the character is left to getOperator, which consumes it or
                // pushes it back itself. Unreading here as well would need two characters of pushback.
                if (!isIdChar(ch))
                {
                    if (text.length() != 0)
                    {
                        // not an id character so put it back
                        unreadchar(ch);
                    }
                    break;
                }

                text = text + (char) ch;
                ch = readchar();
            }

            // Reached either with text holding a word, or with text empty and ch the unconsumed
            // character that stopped the loop. For a word getOperator only looks it up; for empty
            // text it reads a symbol that starts at ch.
            Integer op = getOperator(ch, text);
            if (op != null)
            {
                // The code alone picks the token kind, so every spelling with the same code gets
                // the same kind: && and and both become RELOP 2000.
                int opr = op.intValue();
                if (opr == 100)
                {
                    // not
                    return new Token(Token.UNOP, opr);
                }
                if ((opr == 200) || (opr == 300))
                {
                    // lower, upper
                    return new Token(Token.FUNCTION, opr);
                }
                if ((opr == 2000) || (opr == 1000))
                {
                    // and, or
                    return new Token(Token.RELOP, opr);
                }
                if ((opr == 7) || (opr == 8))
                {
                    // is-null, is-not-null
                    return new Token(Token.POSTOP, opr);
                }

                // All remaining codes become OP, including comparisons, word operators such as
                // contains and array-contains, and & and |.
                return new Token(Token.OP, opr);
            }

            // hasWildChars is also true for characters that entered only through a backslash
            // escape, so a backslash-escaped a=b becomes the WILDID a=b.
            if (text.length() != 0)
            {
                // ? * { }
                if (hasWildChars(text))
                {
                    return new Token(Token.WILDID, text);
                }

                // TODO Maybe make some of these case sensitive
                if (text.equalsIgnoreCase("SELECT")) {
                    return new Token(Token.SQL_SELECT);
                } else if (text.equalsIgnoreCase("FROM")) {
                	return new Token(Token.SQL_FROM);
                } else if (text.equalsIgnoreCase("WHERE")) {
                	return new Token(Token.SQL_WHERE);
                } else if (text.equalsIgnoreCase("EXISTS")) {
                	return new Token(Token.EXISTS);
                } else {
                	return new Token(Token.ID, text);
                }
            }

            // Text is empty here only when getOperator found no symbol at ch, such as a semicolon,
            // which getOperator has already pushed back.
            error("Unrecognized zero length token");
        }
        catch (IOException e)
        {
            error("Unexpected I/O error: " + e);
        }
        // error always throws, so no path reaches this return; it only satisfies the compiler.
        return new Token(Token.EOF);
    }

    /**
     * Identifier characters are letters, digits, the wildcard set, and _ # @ backslash and minus.
     * The minus lets word operators such as is-not-null and starts-with lex as one word.
     */
    boolean isIdChar(int ch)
    {
        if (Character.isLetterOrDigit((char) ch))
        {
            return true;
        }
        if (isWildChar(ch))
        {
            return true;
        }
        if ((ch == '_') || (ch == '#') || (ch == '@') || (ch == '\\') || (ch == '-'))
        {
            return true;
        }
        return false;
    }

    boolean isWildChar(int ch)
    {
        if ((ch == '*') || (ch == '?') || (ch == '{') || (ch == '}')
                        || (ch == '+') || (ch == '^') || (ch == '$') || (ch == '|'))
        {
            return true;
        }
        return false;
    }

    /**
     * True for a wildcard character or for any non-identifier character. The identifier loop lets
     * the latter in only through a backslash escape.
     */
    boolean hasWildChars(String text)
    {
        for (int i = 0; i < text.length(); i++)
        {
            if (isWildChar(text.charAt(i)))
            {
                return true;
            }
            if (!isIdChar(text.charAt(i)))
            {
                return true;
            }
        }
        return false;
    }

    private Integer getOperator(int ch, String start) throws QueryException
    {
        try
        {
            // A word from the identifier loop is looked up lowercased. The caller has already
            // pushed ch back, and a null result means the word is not an operator.
            if (start.length() != 0)
            {
            	//case insensitive
               	start = start.toLowerCase();
                //Check the operators
                return opTokens.get(start);
            }

            // For an empty word ch has not been pushed back, so it is consumed here and allow
            // peeks at most two more characters.
            String opText = Character.toString((char) ch);

            if (ch == '=')
            {
                opText += allow('='); // = or ==
            }
            else if (ch == '!')
            {
                // A lone ! is itself in the table as code 100, so ! without = still yields a UNOP.
                opText += allow('='); // !=
            }
            else if (ch == '>')
            {
            	opText += allow('='); // > or >=
            }
            else if (ch == '<')
            {
                // Two peeks in turn. Each allow reads before it may unread, so the single pushback
                // slot never holds two characters. Input <=> gives the text <=>, which the table
                // lacks, so it raises Unknown operator.
                opText += allow('='); // < or <=
                opText += allow('>'); // <> or <= or <
            }
           	else if (ch == '&')
            {
                opText += allow('&'); // & or &&
            }
            else if (ch == '|')
            {	
                opText += allow('|'); // | or ||
            }
            else
            {
                // Not the start of a symbol: ch goes back to the stream and null leads getToken2
                // to report a zero-length token.
                this.unreadchar(ch);
                return null;
            }

            Integer op = opTokens.get(opText);
            if (op == null)
            {
                error("Unknown operator: " + opText);
            }
            return op;
        }
        catch (IOException ex)
        {
            error("Unexpected I/O error: " + ex);
        }
        return null;
    }

    /**
     * Consumes the next character only on a match, with one read and at most one unread.
     */
    private String allow(char expected) throws IOException
    {
        int next = readchar();
        if (expected == next)
        {
            return Character.toString(expected);
        }

        unreadchar(next);
        return "";
    }

    public void ungetToken(Token t) throws QueryException
    {
        // Only two tokens fit. A third pushback prints a stack trace and then throws through
        // error, before either slot changes.
        if (lastToken2 != null)
        {
            try
            {
                throw new Exception();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                error("internal parse error: pushback token overflow");
            }
        }
        // The current token moves to the second slot, so pushed-back tokens come out last in,
        // first out.
        lastToken2 = lastToken;
        lastToken = t;
        position--;
    }

    public Token lookAhead() throws QueryException
    {
        // Never overflows the stack, because getToken frees a slot whenever a token is already
        // pushed back, and ungetToken refills that slot.
        Token t = getToken();
        ungetToken(t);
        return t;
    }

    public int getPosition()
    {
        return position;
    }

    public void error(String msg) throws QueryException
    {
        throw new QueryException(msg + ", at character position: " + position);
    }

    private int readchar() throws IOException
    {
        int ch = stream.read();
        // Counted even at end of input, so reading -1 and then unreadchar(-1) leaves position
        // unchanged.
        position++;
        // -1 marks end of input.
        return ch;
    }

    private void unreadchar(int ch) throws IOException
    {
        // unread(-1) would push back character 0xFFFF, so end of input is only counted.
        if (ch != -1)
        {
            stream.unread(ch);
        }
        position--;
    }
}
