/*
 * Converts property values between their string form and typed Java objects, keyed by an integer
 * type id that getTypeInt and getTypeString map to and from type names. getValueObject parses a
 * string by type id, and getValueString writes an object back using the same textual layouts:
 * plain text for scalars, the shared formatters for dates and times, and brace-wrapped lists such
 * as "{ 1, 2 }" for arrays, which parseDelimitedList and parseDelimitedStringArrayList split
 * again. Date-times carry an explicit offset, written with offsetFormatter and applied on parse
 * against lclFormatter's time zone. The static formatters are shared, so every parse and format
 * here locks on the formatter; the cached offset fields are updated without locking.
 */
package com.ibm.eic.utils;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static, so callers use it without creating an instance.
 */
public class PropertyUtilities {

	/**
	 * Type ids are contiguous from STRING to BITMASKARRAY.
	 */
	public static final int NONE = 0;
	public static final int STRING = 1;
	public static final int DATE = 2;
	public static final int DATETIME = 3;
	public static final int TIME = 4;
	public static final int BYTE = 5;
	public static final int SHORT = 6;
	public static final int INT = 7;
	public static final int LONG = 8;
	public static final int UBYTE = 9;
	public static final int USHORT = 10;
	public static final int UINT = 11;
	public static final int ULONG = 12;
	public static final int FLOAT = 13;
	public static final int DOUBLE = 14;
	public static final int BOOLEAN = 15;
	public static final int HEXBINARY = 16;
	public static final int BASE64BIN = 17;
	public static final int TOKENS = 18;
	public static final int BITMASK = 19;
	public static final int STRINGARRAY=20;
	public static final int INTARRAY=21;
	public static final int LONGARRAY=22;
	public static final int BYTEARRAY=23;
	public static final int SHORTARRAY=24;
	public static final int BOOLEANARRAY=25;
	public static final int DOUBLEARRAY=26;
	public static final int FLOATARRAY=27;
	public static final int DATEARRAY=28;
	public static final int DATETIMEARRAY=29;
	public static final int TIMEARRAY=30;
	public static final int UBYTEARRAY=31;
	public static final int USHORTARRAY=32;
	public static final int UINTARRAY=33;
	public static final int ULONGARRAY=34;
	public static final int HEXBINARYARRAY=35;
	public static final int BITMASKARRAY=36;
	
	/**
	 * Together with TYPE_VALUE_MAX this bounds isValidType, so ids 1 to 36 pass and NONE (0)
	 * fails; a new type id outside this range needs the bound moved as well.
	 */
	private static final int TYPE_VALUE_MIN = STRING;
	private static final int TYPE_VALUE_MAX = BITMASKARRAY;

	/**
	 * These formatters take the JVM default zone and locale when the class loads. parseDate(Date)
	 * writes the date, time and offset with three separate formatters, so they must share one zone
	 * for the written offset to match the written wall time. The instances are public and mutable;
	 * the helpers here lock each one before use, so outside code using them should lock too.
	 */
	public static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");
	public static SimpleDateFormat lclFormatter  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/** Writes the offset in force at a date, as "Z" or "+hh:mm". */
	public static SimpleDateFormat offsetFormatter = new SimpleDateFormat("XXX");

	/**
	 * Cache for calculateTimeZoneOffset: when it last ran, the offset in milliseconds, and its
	 * text. Starting at 0 makes the first call recompute, since the clock is then more than a
	 * minute past 0.
	 */
	private static long lastCachedOffsetTime = 0;
	private static long lastCachedOffset = 0;
	private static String lastCachedOffsetS = "";
	/** String that represents a null String in an array */
	private static final String STRING_ARRAY_NULL = "'STRING_ARRAY_NULL'";
	
	/**Can be used to 'qualify' a property as being sensitive by prepending it to 
	 * the property name */
	public static final String SENSITIVE_QUALIFIER = "SENSITIVE";
	
	/**
	 * Get a value object from a string
	 * @param valueString
	 * @param type
	 * @return Object
	 * @throws ResourceCollectionException
	 */
	public static Object getValueObject(String valueString, String type) throws ResourceCollectionException{
		// The name goes through getTypeInt, so matching ignores case, and a null or unknown name
		// becomes NONE, which the int overload rejects with PROPERTY_TYPE_INVALID unless
		// valueString is null.
		return getValueObject(valueString, getTypeInt(type));
	}

	/**
	 * Get a value object from a string
	 * @param valueString
	 * @param type
	 * @return Object
	 * @throws ResourceCollectionException
	 */
	public static Object getValueObject(String valueString, int type) throws ResourceCollectionException{
		// A null string yields null before the type is checked, so even an invalid type id does
		// not throw here.
		if(null == valueString){
			return null;
		}
		if(type == STRING){
			// STRING and BASE64BIN both return a new copy of the text; base64 content is not
			// decoded.
			return new String(valueString);
		}else if(type == BYTE){
			// Signed scalars use the wrapper valueOf methods, which throw NumberFormatException
			// for text that is not numeric or is out of range, e.g. "128" for BYTE.
			return Byte.valueOf(valueString);
		}else if(type == SHORT){
			return Short.valueOf(valueString);
		}else if(type == INT){
			return Integer.valueOf(valueString);
		}else if(type == LONG){
			return Long.valueOf(valueString);
		}else if(type == UBYTE){
			// Unsigned scalars are held in the next wider signed type: UBYTE as Short, USHORT as
			// Integer, UINT as Long; ULONG also uses Long, so text above Long.MAX_VALUE throws
			// NumberFormatException.
			return Short.valueOf(valueString);
		}else if(type == USHORT){
			return Integer.valueOf(valueString);
		}else if(type == UINT){
			return Long.valueOf(valueString);
		}else if(type == ULONG){
			return Long.valueOf(valueString);
		}else if(type == FLOAT){
			return Float.valueOf(valueString);
		}else if(type == DOUBLE){
			return (Object)Double.valueOf(valueString);
		}else if(type == BOOLEAN){
			// "Y" in any case is the only added alias; Boolean.valueOf gives true only for "true"
			// ignoring case, so "N", "1" or "yes" give false.
			if(valueString.equalsIgnoreCase("Y")) valueString = "true";
			return Boolean.valueOf(valueString);
		}else if(type == HEXBINARY){
			// Hex text such as "0aFF" becomes the two bytes 0x0A and 0xFF.
			return convertFromHexString(valueString);
		}else if(type == BASE64BIN){
			return new String(valueString);
		}else if(type == DATE){
			try {
				// Parse failures of any kind give null rather than an exception, unlike DATETIME,
				// which throws ResourceCollectionException.
				return dropMillisecs(parse(dateFormatter, valueString));
			} catch (Throwable e) {
				return null;
			}
		}else if(type == TIME){
			try {
				return dropMillisecs(parse(timeFormatter, valueString));
			} catch (Throwable e) {
				return null;
			}
		}else if(type == DATETIME){
			// The text must hold a 'T' between the date and the time; see parseDate(String).
			return parseDate(valueString);
		}else if(type == TOKENS){
			// Tokens are split on ';' and StringTokenizer skips empty tokens, so "a;;b;" yields
			// {"a", "b"}.
			StringTokenizer tokenizer = new StringTokenizer(valueString, ";");
			String [] temp = new String[tokenizer.countTokens()];
			for(int i = 0; i < temp.length; i++){
				temp[i] = tokenizer.nextToken();
			}
			return temp;
		}else if(type == BITMASK){
			return new BitMask(valueString);
		}else if(type == STRINGARRAY){
			// Elements come back still wrapped in their quotes, which the loop strips by dropping
			// the first and last character. Example: { 'a', null, "b" } gives {"a", null, "b"}.
			String[] sub = parseDelimitedStringArrayList(valueString);
			for(int i = 0; i<sub.length; i++){
				if(sub[i]==null || sub[i].equals("null")) sub[i]=null;
				else sub[i]=sub[i].substring(1, sub[i].length()-1);
			}
			return sub;
		}else if(type == INTARRAY){
			// Numeric, boolean, date and hex arrays need the exact layout getValueString writes,
			// "{ 1, 2, 3 }", because parseDelimitedList cuts two characters from each end and
			// splits on ", ".
			String[] sub = parseDelimitedList(valueString);
			int[] tmp = new int[sub.length];
			for(int i = 0; i<sub.length; i++){
				tmp[i]=Integer.parseInt(sub[i]);
			}
			return tmp;
		}else if(type == LONGARRAY){
			String[] sub = parseDelimitedList(valueString);
			long[] tmp = new long[sub.length];
			for(int i = 0; i<sub.length; i++){
				tmp[i]=Long.parseLong(sub[i]);
			}
			return tmp;
		}else if(type == BYTEARRAY){
			String[] sub = parseDelimitedList(valueString);
			byte[] tmp = new byte[sub.length];
			for(int i = 0; i<sub.length; i++){
				tmp[i]=Byte.parseByte(sub[i]);
			}
			return tmp;
		}else if(type == SHORTARRAY){
			String[] sub = parseDelimitedList(valueString);
			short[] tmp = new short[sub.length];
			for(int i = 0; i<sub.length; i++){
				tmp[i]=Short.parseShort(sub[i]);
			}
			return tmp;
		}else if(type == BOOLEANARRAY){
			String[] sub = parseDelimitedList(valueString);
			boolean[] tmp = new boolean[sub.length];
			for(int i = 0; i<sub.length; i++){
				// An element is true only for "True" or "Y" in any case; anything else, including
				// "1", is false.
				tmp[i]=sub[i].equalsIgnoreCase("True") || sub[i].equalsIgnoreCase("Y");
			}
			return tmp;
		}else if(type == DOUBLEARRAY){
			String[] sub = parseDelimitedList(valueString);
			double[] tmp = new double[sub.length];
			for(int i = 0; i<sub.length; i++){
				tmp[i]=Double.parseDouble(sub[i]);
			}
			return tmp;
		}else if(type == FLOATARRAY){
			String[] sub = parseDelimitedList(valueString);
			float[] tmp = new float[sub.length];
			for(int i = 0; i<sub.length; i++){
				tmp[i]=Float.parseFloat(sub[i]);
			}
			return tmp;
		}else if(type == DATEARRAY){
			String[] sub = parseDelimitedList(valueString);
			Date[] tmp = new Date[sub.length];
			for(int i = 0; i<sub.length; i++){
				try {
					// An element that does not parse, including the "null" written for a missing
					// date, stays null in the array.
					tmp[i]=dropMillisecs(parse(dateFormatter, sub[i]));
				} catch (Throwable e) {
				}
			}
			return tmp;
		}else if(type == DATETIMEARRAY){
			String[] sub = parseDelimitedList(valueString);
			Date[] tmp = new Date[sub.length];
			for(int i = 0; i<sub.length; i++){
				// Each element goes through parseDate(String), whose failures are thrown rather
				// than swallowed.
				tmp[i]=parseDate(sub[i]);
			}
			return tmp;
		}else if(type == TIMEARRAY){
			String[] sub = parseDelimitedList(valueString);
			Date[] tmp = new Date[sub.length];
			for(int i = 0; i<sub.length; i++){
				try {
					tmp[i]=dropMillisecs(parse(timeFormatter, sub[i]));
				} catch (Throwable e) {
				}
			}
			return tmp;
		}else if(type == UBYTEARRAY){
			String[] sub = parseDelimitedList(valueString);
			// Unsigned arrays widen like the scalars: ubyte to short[], ushort to int[], uint and
			// ulong to long[].
			short[] tmp = new short[sub.length];
			for(int i = 0; i<sub.length; i++){
				tmp[i]=Short.parseShort(sub[i]);
			}
			return tmp;
		}else if(type == USHORTARRAY){
			String[] sub = parseDelimitedList(valueString);
			int[] tmp = new int[sub.length];
			for(int i = 0; i<sub.length; i++){
				tmp[i]=Integer.parseInt(sub[i]);
			}
			return tmp;
		}else if(type == UINTARRAY){
			String[] sub = parseDelimitedList(valueString);
			long[] tmp = new long[sub.length];
			for(int i = 0; i<sub.length; i++){
				tmp[i]=Long.parseLong(sub[i]);
			}
			return tmp;
		}else if(type == ULONGARRAY){
			String[] sub = parseDelimitedList(valueString);
			long[] tmp = new long[sub.length];
			for(int i = 0; i<sub.length; i++){
				tmp[i]=Long.parseLong(sub[i]);
			}
			return tmp;
		}else if(type == HEXBINARYARRAY){
			String[] sub = parseDelimitedList(valueString);
			byte[][] tmp = new byte[sub.length][];
			for(int i = 0; i<sub.length; i++){
				tmp[i]=convertFromHexString(sub[i]);
			}
			return tmp;
		}else if(type == BITMASKARRAY){
			String[] sub = parseDelimitedList(valueString);
			BitMask[] tmp = new BitMask[sub.length];
			for(int i = 0; i<sub.length; i++){
				// The literal "null" in any case becomes a null entry, matching what
				// getValueString writes for one.
				tmp[i]=sub[i].equalsIgnoreCase("null")?null:new BitMask(sub[i]);
			}
			return tmp;
		}
		
		
		// Reached for NONE and for any id that no branch above handles.
		throw new ResourceCollectionException(ResourceCollectionMessage.PROPERTY_TYPE_INVALID); 
	}

	/**
	 * Convert a value object to a string
	 * @param value 
	 * @param type
	 * @return
	 */
	public static String getValueString(Object value, int type){
		// A null value writes "null" whatever the type.
		if(value == null){
			return "null";
		}else if(type == DATE){
			return format(dateFormatter, (Date)value);
		}else if(type == TIME){
			return format(timeFormatter, (Date)value);
		}else if(type == DATETIME){
			// Date-times are written with an explicit offset, e.g. a time part of "10:00:00+02:00"
			// or "10:00:00Z".
			return parseDate((Date)value);
		}else if(type == HEXBINARY){
			// Each byte becomes two uppercase hex digits, e.g. {10, -1} gives "0AFF".
			return convertToHexString((byte[])value);
		}else if(type == TOKENS){
			String val="";
			String[] tokens = (String[])value;
			// Joins with ';' and no trailing separator, so {"a", "b"} gives "a;b" and an empty
			// array gives an empty string.
			for(int i=0; i<tokens.length; i++)
				val+=i+1<tokens.length ?tokens[i]+";" :tokens[i];
			return val;
		}else if(type == BITMASK){
			return ((BitMask)value).toString();
		}else if(type == STRINGARRAY){
			String[] val = (String[])value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for(int i=0; i<val.length; i++){
				 // Non-null strings are single-quoted and nulls written bare, so {"a", null} gives
				 // "{ 'a', null }", the layout parseDelimitedStringArrayList expects.
				 if(val[i]!=null) sb.append("'");
				 sb.append(val[i]);
				 if(val[i]!=null) sb.append("'");
				 if(i+1<val.length) sb.append(",");
				 sb.append(" ");
			}
			sb.append("}");
			return sb.toString();
		}else if(type == INTARRAY){
			int[] val = (int[])value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for(int i=0; i<val.length; i++){
				 sb.append(Integer.toString(val[i]));
				 // Entries are separated by ", " with a space inside each brace, e.g. {1, 2} gives
				 // "{ 1, 2 }" and an empty array gives "{ }"; parseDelimitedList depends on this
				 // exact spacing.
				 sb.append(i+1<val.length?", ":" ");
			}
			sb.append("}");
			return sb.toString();
		}else if(type == LONGARRAY){
			long[] val = (long[])value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for(int i=0; i<val.length; i++){
				 sb.append(Long.toString(val[i]));
				 sb.append(i+1<val.length?", ":" ");
			}
			sb.append("}");
			return sb.toString();
		}else if(type == BYTEARRAY){
			byte[] val = (byte[])value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for(int i=0; i<val.length; i++){
				 sb.append(Byte.toString(val[i]));
				 sb.append(i+1<val.length?", ":" ");
			}
			sb.append("}");
			return sb.toString();
		}else if(type == SHORTARRAY){
			short[] val = (short[])value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for(int i=0; i<val.length; i++){
				 sb.append(Short.toString(val[i]));
				 sb.append(i+1<val.length?", ":" ");
			}
			sb.append("}");
			return sb.toString();
		}else if(type == BOOLEANARRAY){
			boolean[] val = (boolean[])value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for(int i=0; i<val.length; i++){
				 sb.append(Boolean.toString(val[i]));
				 sb.append(i+1<val.length?", ":" ");
			}
			sb.append("}");
			return sb.toString();
		}else if(type == DOUBLEARRAY){
			double[] val = (double[])value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for(int i=0; i<val.length; i++){
				 sb.append(Double.toString(val[i]));
				 sb.append(i+1<val.length?", ":" ");
			}
			sb.append("}");
			return sb.toString();
		}else if(type == FLOATARRAY){
			float[] val = (float[])value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for(int i=0; i<val.length; i++){
				 sb.append(Float.toString(val[i]));
				 sb.append(i+1<val.length?", ":" ");
			}
			sb.append("}");
			return sb.toString();
		}else if(type == DATEARRAY){
			Date[] val = (Date[])value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for(int i=0; i<val.length; i++){
				sb.append(format(dateFormatter, val[i]));
				sb.append(i+1<val.length?", ":" ");
			}
			sb.append("}");
			return sb.toString();
		}else if(type == DATETIMEARRAY){
			Date[] val = (Date[])value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for(int i=0; i<val.length; i++){
				// Each entry uses parseDate(Date); a null entry yields a null string, which
				// StringBuffer appends as "null".
				sb.append(parseDate(val[i]));
				sb.append(i+1<val.length?", ":" ");
			}
			sb.append("}");
			return sb.toString();
		}else if(type == TIMEARRAY){
			Date[] val = (Date[])value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for(int i=0; i<val.length; i++){
				sb.append(format(timeFormatter,val[i]));
				sb.append(i+1<val.length?", ":" ");
			}
			sb.append("}");
			return sb.toString();
		}else if(type == UBYTEARRAY){
			short[] val = (short[])value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for(int i=0; i<val.length; i++){
				 sb.append(Short.toString(val[i]));
				 sb.append(i+1<val.length?", ":" ");
			}
			sb.append("}");
			return sb.toString();
		}else if(type == USHORTARRAY){
			int[] val = (int[])value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for(int i=0; i<val.length; i++){
				 sb.append(Integer.toString(val[i]));
				 sb.append(i+1<val.length?", ":" ");
			}
			sb.append("}");
			return sb.toString();
		}else if(type == UINTARRAY){
			long[] val = (long[])value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for(int i=0; i<val.length; i++){
				 sb.append(Long.toString(val[i]));
				 sb.append(i+1<val.length?", ":" ");
			}
			sb.append("}");
			return sb.toString();
		}else if(type == ULONGARRAY){
			long[] val = (long[])value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for(int i=0; i<val.length; i++){
				 sb.append(Long.toString(val[i]));
				 sb.append(i+1<val.length?", ":" ");
			}
			sb.append("}");
			return sb.toString();
		}else if(type == HEXBINARYARRAY){
			byte[][] val = (byte[][])value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for(int i=0; i<val.length; i++){
				 sb.append(convertToHexString(val[i]));
				 sb.append(i+1<val.length?", ":" ");
			}
			sb.append("}");
			return sb.toString();
		}else if(type == BITMASKARRAY){
			BitMask[] val = (BitMask[])value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for(int i=0; i<val.length; i++){
				 // Null entries are written as "null" so the BITMASKARRAY parse can restore them
				 // as null.
				 sb.append(val[i]==null?"null":val[i].toString());
				 sb.append(i+1<val.length?", ":" ");
			}
			sb.append("}");
			return sb.toString();
		}
		
		// Scalars without a special form, such as STRING, BASE64BIN, numbers and booleans, and any
		// unknown type fall back to toString.
		return value.toString();
	}
	/**
	 * Return a formatted date/time string from a Date object  
	 * @param sdf
	 * @param date
	 * @return String
	 */
	private static String format(SimpleDateFormat sdf, Date date) {
	      String formattedDate = null;
	      // A null entry of a date or time array is written as "null".
	      if (date == null) return formattedDate;
	      // NOTE: DateFormat is not thread safe, it is possible that many 
	      // applications will use a common one so we have to serialize the 
	      // format operation
	      synchronized(sdf) {
	         formattedDate = sdf.format(date);
	      }
	      return formattedDate;
	 }

	/**
	 * Converts a timestamp string to a Date
	 * @param timestamp
	 * @return Date
	 * @throws ResourceCollectionException
	 */
    public static Date parseDate(String timestamp) throws ResourceCollectionException {
	  // The text must contain a 'T'; the date is the part before it and the time the rest, e.g.
	  // time "10:00:00+02:00".
	  if(timestamp==null) return null;
      int index = timestamp.indexOf("T");
      String date = timestamp.substring(0,index);
      String time = timestamp.substring(index+1);
      String tzString = "";
      Date theDate = null;

      // A trailing 'Z' means UTC and is turned into the offset "+00:00".
      if (time.charAt(time.length()-1) == 'Z') {
         time = time.substring(0,time.length()-1);
         tzString = "+00:00";
      }
      else if (time.charAt(time.length()-3)==':') {
         // An offset is taken only when the sixth character from the end is a sign; a plain
         // "10:20:30" has ':' in both checked places and so gets no offset.
         if (time.charAt(time.length()-6) == '+' ||
            time.charAt(time.length()-6) == '-') {
            tzString = time.substring(time.length()-6);
            time = time.substring(0,time.length()-6);
         }
      }
      try {
         // The date and time are first read as a local wall time in lclFormatter's zone; any parse
         // failure is wrapped in ResourceCollectionException.
         theDate = parse(lclFormatter, date +" "+time);
      }
      catch (Exception e) {
         throw new ResourceCollectionException(e);
      }
      if (tzString.length() != 6) {
         // no offset so might as well just return a Date object for
         // the date/time parsed out of the string 
         return dropMillisecs(theDate);
      }
      // The offset becomes milliseconds: "+05:30" gives 5*3600000 + 30*60000 = 19800000, negated
      // for a leading '-'.
      int hour = Integer.parseInt(tzString.substring(1,3));
      int min  = Integer.parseInt(tzString.substring(4,6));
      long theOffset = (hour*3600000)+(min*60000);
      if(tzString.startsWith("-")) theOffset = -theOffset;

      // now get the time zone offset of the default server time zone that is
      // in effect on that date
      return dropMillisecs(new Date(theDate.getTime()+lclFormatter.getTimeZone().getOffset(theDate.getTime())-theOffset));
    }
	
    /**
     * Parse a date object and convert it to a string timestamp
     * @param timestamp
     * @return String
     */
    public static String parseDate(Date timestamp) {
	  // Null passes through as null. The date, 'T', time and offset are formatted separately from
	  // the same instant, so a time of 10:00:00 in a zone two hours ahead gives
	  // "...T10:00:00+02:00"; a zero offset is written "Z", which parseDate(String) accepts.
	  if(timestamp==null) return null;
      String date = format(dateFormatter, timestamp);
      String time = format(timeFormatter, timestamp);

      StringBuffer buf = new StringBuffer();
      buf.append(date).append("T").append(time);
      buf.append(format(offsetFormatter, timestamp));

      return buf.toString();
    }

    private static String getTimeZoneOffsetString()
    {
      // just return the time zone offset in se timestamps (Z or -05:00
      calculateTimeZoneOffset();
      // Returns the cached offset text, refreshed first when it is more than a minute old.
      return lastCachedOffsetS;
    }

    private static void calculateTimeZoneOffset()
    {
      // this is certainly not thread safe, but that's not something we
      // want to insert locks for.  Just do what you always do when 
      // working with something that isn't thread safe:
      //    DONT SHARE IT BETWEEN THREADS
      long currentTime = System.currentTimeMillis();

      int offset = -1;

      // recalculate once the cached value is more than a minute old, or if the
      // clock has gone backwards
      if (currentTime < lastCachedOffsetTime || currentTime-60000 > lastCachedOffsetTime) {
         // Zone offset plus daylight offset for the current moment, in milliseconds.
         Calendar cal = Calendar.getInstance();
         lastCachedOffset = cal.get(Calendar.ZONE_OFFSET) +
                            cal.get(Calendar.DST_OFFSET);
         lastCachedOffsetTime = currentTime;
         offset = (int)lastCachedOffset;
         // A zero offset is written "Z", as offsetFormatter does.
         if (offset == 0) lastCachedOffsetS = "Z";
         else {
            // starts with a + or -
            if (offset > 0) lastCachedOffsetS = "+";
            else {
               lastCachedOffsetS = "-";
               offset = -offset;
            }
            // Milliseconds to minutes: an offset of -18000000 was made positive above, giving 300
            // minutes, so the text becomes "-" + "05" + ":" + "00".
            offset /= (60*1000); // this turns offset into min
            lastCachedOffsetS += twoDigitString(offset/60); // hours
            lastCachedOffsetS += ":";
            lastCachedOffsetS += twoDigitString(offset%60); // minutes
         }
      }
    }

    private static String twoDigitString(int number)
    {
      // Pads one digit to two and keeps only the last two digits of longer numbers, so 5 gives
      // "05" and 123 gives "23".
      String val = String.valueOf(number);
      if (val.length() == 0) return "00";
      if (val.length() == 1) return "0"+val;
      if (val.length() == 2) return val;
      return val.substring(val.length()-2);
    }

    private static String convertToHexString(byte[] hexData) 
    {
      // Appends two uppercase hex digits per byte in array order; an empty array gives an empty
      // string.
      String hexString = "";
      for (int i = 0; i < hexData.length; i++)
      {
        hexString += toHexString(hexData[i]);
      }
      return hexString;
    }

    private static String toHexString(byte b)
    {
      // Integer.toHexString sign-extends a negative byte, so -1 gives "FFFFFFFF" and keeping the
      // last two characters yields "FF"; 10 gives "A", padded to "0A".
      String x = Integer.toHexString(b).toUpperCase();
      if (x.length() == 0) return "00";
      if (x.length() == 1) return "0"+x;
      if (x.length() == 2) return x;
      return x.substring(x.length()-2);
    }

	/**
	 * Validate the type value
	 * @param type
	 * @return true if a valid type
	 */
	public static boolean isValidType(int type) {
		// Only ids from STRING to BITMASKARRAY pass; this relies on the ids being contiguous.
		if (type < TYPE_VALUE_MIN || type > TYPE_VALUE_MAX) return false;
		return true;
	}
	
	
	private static Date parse(SimpleDateFormat sdf, String date) throws ParseException {
		Date parsedDate = null;
		// The shared formatter is locked for the call because SimpleDateFormat keeps parse state
		// in the instance; a ParseException passes to the caller.
		synchronized(sdf){
			parsedDate = sdf.parse(date);
		}
		return parsedDate;		
	}
	
	
	private static Date dropMillisecs(Date date) {
		// Truncates to whole seconds: 1234567 ms becomes 1234000. Before the epoch the remainder
		// is negative, so -1500 becomes -1000, toward zero. A new Date is returned in both cases,
		// and date must not be null.
		if((date.getTime() % 1000)==0) return new Date(date.getTime());
		return new Date((date.getTime()-(date.getTime()%1000))); 
	}
	
	
	private static long getTimeZoneOffset() {
		// current time zone offset in milliseconds
		calculateTimeZoneOffset();
		// Current offset in milliseconds, from the same one-minute cache as the text form.
		return lastCachedOffset;
    }

	public static String getTypeString(int type) {
		// Maps an id to a name that getTypeInt accepts, so getTypeInt(getTypeString(t)) gives t
		// back for each valid id; NONE and unknown ids give an empty string.
		if(type == STRING){
			return "string";
		}else if(type == DATE){
			return "date";
		}else if(type == DATETIME){
			return "dateTime";
		}else if(type == TIME){
			return "time";
		}else if(type == BYTE){
			return "byte";
		}else if(type == SHORT){
			return "short";
		}else if(type == INT){
			return "int";
		}else if(type == LONG){
			return "long";
		}else if(type == UBYTE){
			return "unsignedByte";
		}else if(type == USHORT){
			return "unsignedShort";
		}else if(type == UINT){
			return "unsignedInt";
		}else if(type == ULONG){
			return "unsignedLong";
		}else if(type == FLOAT){
			return "float";
		}else if(type == DOUBLE){
			return "double";
		}else if(type == BOOLEAN){
			return "boolean";
		}else if(type == HEXBINARY){
			return "hexBinary";
		}else if(type == BASE64BIN){
			return "base64Binary";
		}else if(type == TOKENS){
			return "tokens";
		}else if(type == BITMASK){
			return "bitmask";
		}else if(type == STRINGARRAY){
			return "string[]";
		}else if(type == INTARRAY){
			return "int[]";
		}else if(type == LONGARRAY){
			return "long[]";
		}else if(type == BYTEARRAY){
			return "byte[]";
		}else if(type == SHORTARRAY){
			return "short[]";
		}else if(type == BOOLEANARRAY){
			return "boolean[]";
		}else if(type == DOUBLEARRAY){
			return "double[]";
		}else if(type == FLOATARRAY){
			return "float[]";
		}else if(type == DATEARRAY){
			return "date[]";
		}else if(type == DATETIMEARRAY){
			return "datetime[]";
		}else if(type == TIMEARRAY){
			return "time[]";
		}else if(type == UBYTEARRAY){
			return "ubyte[]";
		}else if(type == USHORTARRAY){
			return "ushort[]";
		}else if(type == UINTARRAY){
			return "uint[]";
		}else if(type == ULONGARRAY){
			return "ulong[]";
		}else if(type == HEXBINARYARRAY){
			return "hexbinary[]";
		}else if(type == BITMASKARRAY){
			return "bitmask[]";
		}
		
		return "";
	}

	public static int getTypeInt(String typeString) {
		// Names match regardless of case, and the unsigned array types also accept the long names
		// such as "unsignedByte[]". Null or unknown names give NONE, which isValidType rejects.
		if(typeString == null){
			return NONE;
		}else if(typeString.equalsIgnoreCase("string")){
			return STRING;
		}else if(typeString.equalsIgnoreCase("date")){
			return DATE;
		}else if(typeString.equalsIgnoreCase("dateTime")){
			return DATETIME;
		}else if(typeString.equalsIgnoreCase("time")){
			return TIME;
		}else if(typeString.equalsIgnoreCase("byte")){
			return BYTE;
		}else if(typeString.equalsIgnoreCase("short")){
			return SHORT;
		}else if(typeString.equalsIgnoreCase("int")){
			return INT;
		}else if(typeString.equalsIgnoreCase("long")){
			return LONG;
		}else if(typeString.equalsIgnoreCase("unsignedByte")){
			return UBYTE;
		}else if(typeString.equalsIgnoreCase("unsignedShort")){
			return USHORT;
		}else if(typeString.equalsIgnoreCase("unsignedInt")){
			return UINT;
		}else if(typeString.equalsIgnoreCase("unsignedLong")){
			return ULONG;
		}else if(typeString.equalsIgnoreCase("float")){
			return FLOAT;
		}else if(typeString.equalsIgnoreCase("double")){
			return DOUBLE;
		}else if(typeString.equalsIgnoreCase("boolean")){
			return BOOLEAN;
		}else if(typeString.equalsIgnoreCase("hexBinary")){
			return HEXBINARY;
		}else if(typeString.equalsIgnoreCase("base64Binary")){
			return BASE64BIN;
		}else if(typeString.equalsIgnoreCase("tokens")){
			return TOKENS;
		}else if(typeString.equalsIgnoreCase("bitmask")){
			return BITMASK;
		}else if(typeString.equalsIgnoreCase("string[]")){
			return STRINGARRAY;
		}else if(typeString.equalsIgnoreCase("int[]")){
			return INTARRAY;
		}else if(typeString.equalsIgnoreCase("long[]")){
			return LONGARRAY;
		}else if(typeString.equalsIgnoreCase("byte[]")){
			return BYTEARRAY;
		}else if(typeString.equalsIgnoreCase("short[]")){
			return SHORTARRAY;
		}else if(typeString.equalsIgnoreCase("boolean[]")){
			return BOOLEANARRAY;
		}else if(typeString.equalsIgnoreCase("double[]")){
			return DOUBLEARRAY;
		}else if(typeString.equalsIgnoreCase("float[]")){
			return FLOATARRAY;
		}else if(typeString.equalsIgnoreCase("date[]")){
			return DATEARRAY;
		}else if(typeString.equalsIgnoreCase("datetime[]")){
			return DATETIMEARRAY;
		}else if(typeString.equalsIgnoreCase("time[]")){
			return TIMEARRAY;
		}else if(typeString.equalsIgnoreCase("ubyte[]")||typeString.equalsIgnoreCase("unsignedByte[]")){
			return UBYTEARRAY;
		}else if(typeString.equalsIgnoreCase("ushort[]")||typeString.equalsIgnoreCase("unsignedShort[]")){
			return USHORTARRAY;
		}else if(typeString.equalsIgnoreCase("uint[]")||typeString.equalsIgnoreCase("unsignedInt[]")){
			return UINTARRAY;
		}else if(typeString.equalsIgnoreCase("ulong[]")||typeString.equalsIgnoreCase("unsignedLong[]")){
			return ULONGARRAY;
		}else if(typeString.equalsIgnoreCase("hexbinary[]")){
			return HEXBINARYARRAY;
		}else if(typeString.equalsIgnoreCase("bitmask[]")){
			return BITMASKARRAY;
		}
		
		return NONE;
	}
	
	private static byte[] convertFromHexString(String hexString) {
		hexString = hexString.toLowerCase();
	    // Each pair of characters becomes one byte: "0aFF" gives 0x0A and (byte)0xFF, which is -1.
	    // With an odd length the last character is dropped, and a non-hex pair throws
	    // NumberFormatException.
	    byte[] hexData = new byte[hexString.length()/2];

	    for (int i = 0; i < (hexString.length() / 2); i++)
	    {
	    	hexData[i] = (byte)Integer.parseInt(hexString.substring(i*2,i*2+2),16);
	    }

	    return hexData;
	  }

	   /**
	    * Parse a delimited list
	    * @param list an array list of Strings 
	    * @return String[] of parsed Strings
	    */
	   public static String[] parseDelimitedStringArrayList(String list) throws ResourceCollectionException {
	      list = list.trim();
	      // The trimmed text must be wrapped in braces or an exception is thrown; "{ }" and "{}"
	      // both give an empty array.
	      if (list.startsWith("{") && list.endsWith("}")) {
	         // strip the braces and extract the elements
	         list = list.substring(1,list.length()-1).trim();
	         LinkedList<String> parsedStrings = new LinkedList<String>();
	         if (list.length() > 0) {
	            //has to be at least passed '{ }'
	         
	         /*
	          * Single or double quotes can be used around the values.
	          * Return each value found separated by a comma. Note: the surrounding
	          * single or double quotes will still be around each element.
	          * Unquoted null elements are returned as null.
	          */
	            if(list.startsWith("null")){
	            	// Bare nulls are replaced by the quoted marker so the quote-comma-quote split
	            	// below can find their edges; the marker becomes a null entry when elements
	            	// are collected.
	            	list=STRING_ARRAY_NULL+list.substring(4);
	            }
	            String pattern=",\\s*null\\s*,";
	            // The replacement runs twice because adjacent nulls share a comma: in ", null,
	            // null," the first pass consumes the comma between them, so the second null is
	            // only replaced on the second pass.
	            list =list.replaceAll(pattern, ","+STRING_ARRAY_NULL+",");
	            list =list.replaceAll(pattern, ","+STRING_ARRAY_NULL+",");
	            // A trailing bare null is marked here; a leading one was handled above.
	            if(list.endsWith("null"))list=list.substring(0, list.length()-4)+STRING_ARRAY_NULL;
	            
	            // Elements are cut where a closing quote, a comma and an opening quote meet, with
	            // spaces allowed around the comma and either quote kind accepted.
	            Pattern pt = Pattern.compile("[\"']\\s*,\\s*[\"\']");
	            Matcher mg = pt.matcher(list);
	            int start=0, end=0;
	            // Searching from one past start keeps the current element's opening quote from
	            // being taken as a closing quote.
	            while(mg.find(start+1)){
		            end=mg.start()+1; //include the closing quote
		            String s=list.substring(start, end);
		            if(STRING_ARRAY_NULL.equals(s)){ //we know we have a NULL in the list
		            	parsedStrings.add(null);
		            }else
		            	parsedStrings.add(s);

	            	start=mg.end()-1; //next element starts at its opening quote
	            }
	            // Everything after the last separator is the final element, or the whole list when
	            // it has one element.
	            String s=list.substring(start);
	            if(STRING_ARRAY_NULL.equals(s)){ //we know we have a NULL in the list
	            	parsedStrings.add(null);
	            }else
	            	parsedStrings.add(s);
	         }
	         // Elements keep their quotes, e.g. { 'a', null, "b" } gives {"'a'", null, "\"b\""};
	         // the STRINGARRAY branch of getValueObject strips them.
	         return parsedStrings.toArray(new String[parsedStrings.size()]);
	      }
	      else throw new ResourceCollectionException("Error parsing array, the value must start with { and end with }");
	   }
	   
	   /**
	    * Parse a delimited list
	    * @param list
	    * @return String[] 
	    */
	   public static String[] parseDelimitedList(String list){
		   // Only the exact text "{ }" counts as empty; otherwise two characters are cut from each
		   // end and the rest split on ", ", so "{ 1, 2 }" gives {"1", "2"}. Input must follow the
		   // spacing getValueString writes, and "{}" throws StringIndexOutOfBoundsException.
		   if(list.equals("{ }")){
			   return new String[0];
		   }
		   String subStr = list.substring(2, list.length()-2);
		   return subStr.split(", ");
	   }

	  
}
