package com.ibm.eic.utils;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class Utilities
{
	private static DocumentBuilderFactory documentFactory = null;
	private static SAXParserFactory saxFactory = null;

	private static MessageDigest md5 = null;
	private static final String VALID_HEX_CHARACTERS = "0123456789abcdefABCDEF";
	private static double uniqueIdCounter = 0;

	/**
	 * The factories and the digest are created before any feature is set. If a parser rejects a
	 * feature, they stay usable, but the later features stay unset. Any failure is only printed. A
	 * factory left null makes the parse and create methods throw METHOD_NOTVALID, and a null
	 * digest makes createGuid throw IllegalArgumentException.
	 */
	static
	{
		try
		{
			documentFactory = DocumentBuilderFactory.newInstance();
			saxFactory = SAXParserFactory.newInstance();
			md5 = MessageDigest.getInstance("MD5");
			//always want namespace aware
			documentFactory.setNamespaceAware(true);
			// do not resolve external entities or DTDs
			documentFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Converts an object to its binary (byte[]) form.
	 * @param obj The object to convert
	 * @return The byte[] form of the specified object.
	 * @throws ResourceCollectionException if the conversion can not be made.
	 */
	public static byte[] Serialize( Serializable obj ) throws ResourceCollectionException
	{
		byte[]  bArray = null;
		
		try
		{
			ByteArrayOutputStream byteOpStrm = new ByteArrayOutputStream();
			BufferedOutputStream  buffOpStrm = new BufferedOutputStream( byteOpStrm );
			ObjectOutputStream 	  objOpStrm  = new ObjectOutputStream( buffOpStrm );
			
			objOpStrm.writeObject( obj );
			// Closing flushes the object and buffered streams into byteOpStrm. Reading the array
			// before this would miss buffered bytes.
			objOpStrm.close();  					
			bArray		 	   = byteOpStrm.toByteArray(); 
		}	
		catch( Throwable t )
		{
			// This helper always throws, so a null return is never reached.
			throwMethodInvokeException( Utilities.class.getName(), "Serialize", t );
		}
		
		return bArray;
	}
	
	/**
	 * Writes the given byte[] data to a file.
	 * @param fileName		name of the file to write to.
	 * @param data			byte[] data to write to the file
	 * @throws ResourceCollectionException
	 */
	public static void writeToFile(String fileName, byte[] data) throws ResourceCollectionException
	{
		verifyNotNull(fileName, "1", Utilities.class.getName(), "writeToFile");
		verifyNotNull(data, "2", Utilities.class.getName(), "writeToFile");
		
		try
		{
			// Creates the file or truncates an existing one.
			FileOutputStream	stream	= new FileOutputStream(fileName);
			try {
				stream.write(data);
			} finally {
				stream.close();
			}
		}
		catch (Throwable t)
		{
			throwMethodInvokeException( Utilities.class.getName(), "writeToFile", t );
		}
	}
	
	/**
	 * Creates an empty Document with the specified root
	 * element tag.
	 * 
	 * @param rootElementTag		string root name
	 * @return						the document created
	 * @throws ResourceCollectionException
	 */
	public static Document createDocument(String rootElementTag) throws ResourceCollectionException
	{
		verifyNotNull( rootElementTag, "1", Utilities.class.getName(), "createDocument" );
		if ( documentFactory == null )
		{		
			throwInvalidMethodException( Utilities.class.getName(), "createDocument" );
		}
		
		try
		{
			DocumentBuilder builder = documentFactory.newDocumentBuilder();
			Document document = builder.newDocument();
			document.appendChild(document.createElement(rootElementTag));
			return document;
		}
		catch (Throwable t)
		{
			throwMethodInvokeException( Utilities.class.getName(), "createDocument", t );
		}
		
		// Never reached, since the helper always throws. Java still requires a return here.
		return null;
	}
	
	/**
	 * Parses a document and returns it as
	 * a Document.
	 * @param fileName	name of the file
	 * @return content of the file
	 * @throws ResourceCollectionException
	 */
	public static Document parse(String fileName) throws ResourceCollectionException
	{
		verifyNotNull(fileName, "1", Utilities.class.getName(), "parse");
		if ( documentFactory == null )
		{		
			throwInvalidMethodException( Utilities.class.getName(), "parse" );
		}

		try
		{
			DocumentBuilder builder = documentFactory.newDocumentBuilder();
			return builder.parse(new File(fileName));
		}
		catch (Throwable t)
		{
			throwMethodInvokeException( Utilities.class.getName(), "parse", t );
		}
		
		return null;
	}
	
	/**
	 * Parses a document and returns as a
	 * Document.
	 * @param bytesData		byte data to parse.
	 * @return				content of the byte source
	 * @throws ResourceCollectionException
	 */
	public static Document parse(byte[] bytesData) throws ResourceCollectionException
	{
		verifyNotNull(bytesData, "1", Utilities.class.getName(), "parse");
		if ( documentFactory == null )
		{		
			throwInvalidMethodException( Utilities.class.getName(), "parse" );
		}

		try
		{
			InputSource ipSource = new InputSource(new ByteArrayInputStream(bytesData));
			DocumentBuilder builder = documentFactory.newDocumentBuilder();
			return builder.parse(ipSource);
		}
		catch (Throwable t)
		{
			throwMethodInvokeException( Utilities.class.getName(), "parse", t );
		}
		
		return null;
	}
	
	/**
	 * Parses the contents of the given file.
	 * 
	 * @param fileName		Name of the file to parse
	 * @param parseHandler	DefaultHandler
	 * @throws ResourceCollectionException
	 */
	public static void parse(String fileName, DefaultHandler parseHandler) throws ResourceCollectionException
	{
		verifyNotNull( fileName, "1", Utilities.class.getName(), "parse" );
		verifyNotNull( parseHandler, "2", Utilities.class.getName(), "parse" );
		if ( saxFactory == null )
		{		
			throwInvalidMethodException( Utilities.class.getName(), "parse" );
		}
		
		try
		{
			SAXParser parser = saxFactory.newSAXParser();
			parser.parse( new File(fileName), parseHandler );
		}
		catch (Throwable t)
		{
			throwMethodInvokeException( Utilities.class.getName(), "parse", t );
		}
	}
	
	/**
	 * Parses the contents of the given byte[].
	 * 
	 * @param bytesData		bytes to parse the contents of
	 * @param parseHandler	DefaultHandler
	 * @throws ResourceCollectionException
	 */
	public static void parse(byte[] bytesData, DefaultHandler parseHandler) throws ResourceCollectionException
	{
		verifyNotNull( bytesData, "1", Utilities.class.getName(), "parse" );
		verifyNotNull( parseHandler, "2", Utilities.class.getName(), "parse" );
		if ( saxFactory == null )
		{		
			throwInvalidMethodException( Utilities.class.getName(), "parse" );
		}
		
		try
		{
			SAXParser parser = saxFactory.newSAXParser();
			InputSource ipSource = new InputSource(new ByteArrayInputStream(bytesData));
			parser.parse( ipSource, parseHandler );
		}
		catch (Throwable t)
		{
			throwMethodInvokeException( Utilities.class.getName(), "parse", t );
		}
	}
	
	/**
	 * parmNumber is the argument position, passed into the message along with the method and class
	 * names.
	 */
	public static void verifyNotNull( Object object, String parmNumber, String className,
									  String method ) throws ResourceCollectionException
	{
		if ( object == null )
		{
			throw new ResourceCollectionException( ResourceCollectionMessage.METHOD_ILLEGAL_PARM, 
				   								   new Object[] { parmNumber, "null", method, className } );
		}		
	}
	
	/**
	 * Throw exception using ResourceCollectionException
	 * @param className		the name of the class
	 * @param method		the name of the method
	 * @throws ResourceCollectionException
	 */
	public static void throwInvalidMethodException( String className, String method ) throws ResourceCollectionException
	{
		throw new ResourceCollectionException( ResourceCollectionMessage.METHOD_NOTVALID, new Object[] { method, className } ); 		
	}
	
	/**
	 * Throw exception using ResourceCollectionException
	 * @param className		the name of the class
	 * @param method		the name of the method
	 * @param cause			the cause
	 * @throws ResourceCollectionException
	 */
	public static void throwMethodInvokeException( String className, String method, Throwable cause ) throws ResourceCollectionException
	{
		throw new ResourceCollectionException( ResourceCollectionMessage.METHOD_INVOKEFAIL, new Object[] { method, className }, cause );
	}
	
	
    /**
     * Fixed 16-byte prefix hashed before every value, so equal values always map to equal GUIDs.
     */
    private static final byte[] URI_SCHEME_NAME_GUID = {0x11, 0x35, (byte) 0xe7, (byte) 0xf1, 0x51, 0x7b, 0x3a, 0x73, (byte) 0x86, (byte) 0xfb, (byte) 0x97, (byte) 0xd7, (byte) 0xa6, (byte) 0xf3, 0x1b, 0x02};

    public static String createGuid(String value)
    {
        try
        {

            byte[] generatedDigest;
            // MessageDigest is stateful and digest() resets it. Holding the lock keeps updates
            // from concurrent callers from interleaving.
            synchronized (md5)
            {
                md5.update(URI_SCHEME_NAME_GUID);
                md5.update(value.getBytes("UTF-8"));
                generatedDigest = md5.digest();
            }
            // Sets the variant bits to binary 10 and the version nibble to 3, the layout of a
            // name-based MD5 UUID.
            generatedDigest[8] &= 0x3f;
            generatedDigest[8] |= 0x80;
            generatedDigest[6] &= 0x0f;
            generatedDigest[6] |= 0x30;
            return convertToString(generatedDigest);
        }
        catch (Exception e)
        {
            // A null value or a missing digest also ends up here as IllegalArgumentException.
            throw new IllegalArgumentException("Invalid Value of " + value, e);
        }
    }
    
    /**
     * Expects a 16-byte digest, since the buffer is fixed at 32 characters. Output is uppercase
     * hex without dashes.
     */
    private static String convertToString(byte[] value)
    {
        int val;
        StringBuffer buffer = new StringBuffer(32);
        buffer.setLength(32);
        for (int i = 0; i < value.length; i++)
        {
            val = value[i];
            if (val < 0)
            {
                // Maps signed bytes to 0..255. The byte 0xAB arrives as -85, becomes 171 and
                // prints "AB".
                val = 256 + val;
            }
            buffer.setCharAt(i * 2, HEX[val / 16]);
            buffer.setCharAt((i * 2) + 1, HEX[val % 16]);
        }
        return buffer.toString();
    }
    
    private static char[] HEX =
    {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    
    public static String correctSize(String string, int size)
    {
        // Pads with trailing spaces up to size and never truncates. Null is returned as is. For
        // example, "ab" with size 4 gives "ab  ".
        if (string != null && string.length() < size)
        {
            StringBuffer returnString = new StringBuffer(string);
            for (int i = string.length(); i < size; i++)
            {
                returnString.append(" ");
            }
            return returnString.toString();
        }
        return string;
    }
    
    public static boolean isGuidValid(String guid)
    {
        // Accepts exactly 32 hex digits in either case with no dashes, which matches createGuid
        // output.
        if (guid != null && guid.length() == 32)
        {
            for (int i = 0; i < guid.length(); i++)
            {
                if (VALID_HEX_CHARACTERS.indexOf(guid.charAt(i)) == -1)
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * Synchronized on the class so each caller gets a distinct value. Starts at 0 and returns the
     * value before incrementing. A double holds every integer exactly only up to 2^53.
     */
    public synchronized static double getNextUniqueID()
    {
    	return uniqueIdCounter++;
    }

    public static <T extends Copyable> boolean contains(Collection<T> collection, T o) throws ResourceCollectionException
    {
    	// Compares with equivalent, not equals. A null collection throws NullPointerException, and
    	// exceptions from equivalent propagate.
    	Iterator<T> it = collection.iterator();
    	while(it.hasNext())
    	{
    		T item = it.next();
    		if (item.equivalent(o))
    		{
    			return true;
    		}
    	}
    	return false;
    }
}
