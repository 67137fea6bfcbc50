/*
 * Keeps one named, typed value of a resource and converts it between Java objects and a fixed text
 * form. String input is parsed by the private setValue according to the type code, while object
 * input has its type detected by getType and is copied through copyValue and convertArray.
 * getValue turns the value back into text with getValueString, whose "{ a, b }" array form is what
 * parseDelimitedList reads back. Date-times go through the two parseDate overloads, which share
 * the PropertyUtilities formatters under a lock and the static isGMT flag and offset cache common
 * to all instances. equals, hashCode, compareTo and clone rest on those same string forms.
 */
package com.ibm.eic.rcfdata;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.metadata.PropertyDefinition;
import com.ibm.eic.metadata.USMiMetadataService;
import com.ibm.eic.utils.BitMask;
import com.ibm.eic.utils.Copyable;
import com.ibm.eic.utils.PropertyUtilities;
import com.ibm.eic.utils.Utilities;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A property is ordered by its value, not its name, and deepCopy provides the Copyable copy
 * through clone.
 */
public class Property implements Copyable, Comparable<Property> {

	/**
	 * Element and attribute names for a serialized form of a property; nothing in this class reads
	 * them.
	 */
	public static final String TAG = "Property";
	public static final String TAG_VALUE = "Value";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_DSPNAM = "displayName";
	public static final String ATTR_DESC = "description";
	public static final String TAG_QUALIFIERMAP = "qualifierMap";
	public static final String ATTR_QUALIFIERKEY = "qualifierKey";
	public static final String ATTR_QUALIFIERVAL = "qualifierVal";
	public static final String ATTR_HIDDEN = "hidden";
	public static final String ATTR_ENUM = "enum";

	private static final long serialVersionUID = 1L;
	
	public static final int READONLY_TRUE = 1, READONLY_FALSE = 2, READONLY_UNKNOWN = 3;

	private String name;
	/**
	 * Starting at NONE lets setValueObject adopt the type detected from the first value it is
	 * given.
	 */
	private int type = PropertyUtilities.NONE;
	/**
	 * The Java form of the value, whose class follows the type code: for example Long for UINT,
	 * short[] for UBYTEARRAY, a Date for DATE, TIME and DATETIME, and String[] for TOKENS.
	 */
	private Object value;
	public String displayName;
	/**
	 * Stays null until a definition with an enum qualifier supplies it or addToEnumList creates
	 * it.
	 */
	private List<String> enumValues;
	public String description;
	public String resourceType;

	private boolean isHidden = false;
	protected boolean isRequired = false;
	protected boolean isEnum = false; 
	protected boolean isSensitive = false;
	/**
	 * Zero unless a definition carries a maximum length qualifier; the class stores it but does
	 * not check values against it.
	 */
	private int maxLen = 0;
	private Map<String, String> qualifierMap;
	/**
	 * Set only through setPd; the definition-based constructor reads its qualifiers but does not
	 * keep the definition here.
	 */
	private PropertyDefinition pd;

	/**
	 * System time at which the cached offset was last computed, used by calculateTimeZoneOffset to
	 * refresh at most once a minute.
	 */
	private static long lastCachedOffsetTime = 0;
	/**
	 * Cached local offset in milliseconds (zone plus daylight saving), together with its text form
	 * such as "+05:30" or "Z" in the next field.
	 */
	public static long lastCachedOffset = 0;
	public static String lastCachedOffsetS = "";
	
	//force all values to be GMT timezone
	public static boolean isGMT = false;
	
        /**
         * Records whether metadata validation was asked for; only the constructors set it.
         */
        public boolean validate = false;

        
        /**
         * Sets identity and type without a value, so value stays null and getValue reports "null".
         */
        public Property(String name_, String resourceType_, int type, boolean validate_) {
                name = name_;
                this.resourceType = resourceType_;
                this.type = type;
                this.validate = validate_;
        }
        
    /**
	 * Creates a property and sets its value. With a type of 0 the type is
	 * detected from the value, otherwise a String value is parsed as that type.
	 *
	 * @throws ResourceCollectionException
	 */
      public Property(String name_, String resourceType_, int type, Object value, boolean validate_)
			throws ResourceCollectionException {
        // Chaining first matters because setValue and copyValue put the name and resource type
        // into their error messages.
        this(name_, resourceType_, type, validate_);
        
        // With a non-zero type a String value is parsed as that type, and any other object is
        // checked against it. Type 0 detects the type from the object.
        if (type != PropertyUtilities.NONE && (value == null || value instanceof String))
			setValue(type, (String) value);
		else
                        setValueObject(value);
		}
        
        /**
         * Fills the type from the definition and reads each qualifier that is present; absent
         * qualifiers leave the field defaults (false, or 0 for maxLen). The value is left null.
         */
        public Property(PropertyDefinition propertyDefinition_, String name_, String resourceType_, boolean validate_) {
                name = name_;
                this.resourceType = resourceType_;
                this.validate = validate_;

                type = propertyDefinition_.getTypeInt();

                if (null != propertyDefinition_.getQualifier(PropertyDefinition.QUALIFIER_NAME_ENUM)) {
                        // new Boolean(String) yields true only for "true" in any letter case, so
                        // any other qualifier text turns the flag off. Enum values are copied only
                        // when the enum qualifier exists.
                        isEnum = new Boolean(propertyDefinition_.getQualifier(PropertyDefinition.QUALIFIER_NAME_ENUM).getValue());
                        enumValues = propertyDefinition_.getEnumValues();
                }

                if (null != propertyDefinition_.getQualifier(PropertyDefinition.QUALIFIER_NAME_HIDDEN)) {
                        isHidden = new Boolean(propertyDefinition_.getQualifier(PropertyDefinition.QUALIFIER_NAME_HIDDEN).getValue());
                }

                if (null != propertyDefinition_.getQualifier(PropertyDefinition.QUALIFIER_NAME_REQUIRED)) {
                        isRequired = new Boolean(propertyDefinition_.getQualifier(PropertyDefinition.QUALIFIER_NAME_REQUIRED).getValue());
                }

                if (null != propertyDefinition_.getQualifier(PropertyDefinition.QUALIFIER_NAME_SENSITIVE)) {
                        isSensitive = new Boolean(propertyDefinition_.getQualifier(PropertyDefinition.QUALIFIER_NAME_SENSITIVE).getValue());
                }

                if (null != propertyDefinition_.getQualifier(PropertyDefinition.QUALIFIER_NAME_MAXLEN)) {
                        // Non-numeric qualifier text throws NumberFormatException, which is
                        // unchecked and escapes this constructor.
                        maxLen = new Integer(propertyDefinition_.getQualifier(PropertyDefinition.QUALIFIER_NAME_MAXLEN).getValue());
                }

        }

        /**
         * Leaves resourceType null and validate false; any copyValue error message then shows
         * "null" for the resource type.
         */
        public Property(String name_, Object value, int type)
                        throws ResourceCollectionException {
                this.name = name_;
                this.type = type;
                if (type != PropertyUtilities.NONE && (value == null || value instanceof String))
                setValue(type, (String) value);
                else
                setValueObject(value);
        }

	/**
	 * Returns null when the name or resource type is null. With validation on, an existing
	 * definition decides the type and qualifiers and type_ is ignored, while a missing definition
	 * raises an exception. With validation off, type_ is used as given.
	 */
	public static Property createProperty(String name_, String resourceType_, int type_,
		boolean validate_)
		throws ResourceCollectionException {
            if ((null != resourceType_) && (null != name_)) {
        		PropertyDefinition pd = USMiMetadataService.getProperty(resourceType_, name_);

        		if ((validate_) && (null != pd)) {
        			return new Property(pd, name_, resourceType_, validate_);
        		} else if ((validate_)) {
        				throw new ResourceCollectionException("Property " + name_ + " under " + resourceType_ + "doesn't exist!");
        		} 

       			return new Property(name_, resourceType_, type_, validate_);

            }

		return null;
	}

	/**
	 * Same decisions as the other factory, and the value is then set. Under a definition a String
	 * is parsed as the definition's type, and any other object must fit that type in copyValue.
	 * Without validation the value goes to the five-argument constructor.
	 */
	public static Property createProperty(String name_, String resourceType_,
		Object value_, int type_, boolean validate_)
		throws ResourceCollectionException {

                if ((null != resourceType_) && (null != name_)) {
        		PropertyDefinition pd = USMiMetadataService.getProperty(resourceType_, name_);
			
        		if ((validate_) && (null != pd)) {
        			Property property = new Property(pd, name_, resourceType_, validate_);

				// A null value_ is not a String, so it goes to setValueObject, which stores null.
				if (value_ instanceof String) {
					property.setValue(property.type, (String) value_);
				} else {
					property.setValueObject(value_);
				}

				return property;
        		} else if ((validate_)) {
        				throw new ResourceCollectionException("Property " + name_ + " under " + resourceType_ + "doesn't exist!");
        		} 
			return new Property(name_, resourceType_, type_, value_, validate_);

                }

		return null;
	}


	/**
         * Returns the name of the Property.
         *
         * @return The name of the property
         */
        public String getName() {
                return name;
        }

	/**
	 * Returns the type of the value stored in this property.
	 * 
	 * @return The type of the value stored in this property.
	 */
	public int getType() {
		return type;
	}

	
	/**
	 * Sets the type of this property.
	 * 
	 * @param type_
	 *            The type of the value stored in this Property.
	 */
	public void setType(int type_) {
		// The stored value is not converted; set a value that fits the new type afterwards,
		// because getValue casts the value according to the type.
		this.type = type_;
	}

	/**
	 * Sets the type of this property.
	 * 
	 * @param type_
	 *            String representation of the data type
	 */
	public void setType(String type_) {

		// Unknown names and null give NONE. As with the int overload, the current value is kept as
		// it is.
		this.type = Property.getTypeFromString(type_);
	}

	/**
	 * Returns whether this property has a display name
	 * @return
	 */
	public boolean hasDisplayName() {
		return displayName != null;
	}
	
	/**
	 * Returns the property display name if it has one, or just the name
	 */
	public String getDisplayName(){
		return displayName != null ? displayName : name;
	}

	/**
	 * Get the (potentially truncated) property value to be displayed on screen.
	 * @param maxLength The maximum length for the string. If the string is
	 * longer, then it will be truncated and three dots added
	 * to the end of the string.
	 * @return The value
	 */
	public String getDisplayValue(int maxLength) {
		// getValue reports a null value as the text "null", so val is null only if a custom
		// conversion returns null. Example: "abcdefgh" with maxLength 5 gives "abcde...".
		String val = getValue();
		if(val != null && val.length() > maxLength ) {
			return val.substring( 0, maxLength ) + "...";
		}
		return val;
	}

	/**
	 * Get the description of the Property
	 */
	public String getDescription()
	{
		return this.description;
	}

	/**
	 * Get the enum values of the Property
	 */
	public List<String> getEnumValues()
	{
		return this.enumValues;
	}

	/**
	 * Get the resource type the Property belong to
	 */
	public String getResourceType()
	{
		return this.resourceType;
	}

	
	/**
	 * Returns the type of value stored in this property as a String which can
	 * be one of the following values (type codes 1 to 35 in this order):
	 *     string,date,dateTime,time,byte,short,int,long,unsignedByte,
	 *     unsignedShort,unsignedInt,unsignedLong,float,double,boolean,
	 *     hexBinary,base64Binary,tokens,bitmask,string[],int[],long[],
	 *     byte[],short[],boolean[],double[],float[],date[],datetime[],time[],
	 *     ubyte[],ushort[],uint[],ulong[],hexbinary[]
	 * 
	 * @return The type's String representation
	 */
	public String getTypeString() {
		// Any code not listed, NONE included, gives the empty string. The names match
		// getTypeFromString, which ignores case, so a code converted to text and back keeps its
		// value.
		if (type == PropertyUtilities.STRING)
			return "string";
		else if (type == PropertyUtilities.DATE)
			return "date";
		else if (type == PropertyUtilities.DATETIME)
			return "dateTime";
		else if (type == PropertyUtilities.TIME)
			return "time";
		else if (type == PropertyUtilities.BYTE)
			return "byte";
		else if (type == PropertyUtilities.SHORT)
			return "short";
		else if (type == PropertyUtilities.INT)
			return "int";
		else if (type == PropertyUtilities.LONG)
			return "long";
		else if (type == PropertyUtilities.UBYTE)
			return "unsignedByte";
		else if (type == PropertyUtilities.USHORT)
			return "unsignedShort";
		else if (type == PropertyUtilities.UINT)
			return "unsignedInt";
		else if (type == PropertyUtilities.ULONG)
			return "unsignedLong";
		else if (type == PropertyUtilities.FLOAT)
			return "float";
		else if (type == PropertyUtilities.DOUBLE)
			return "double";
		else if (type == PropertyUtilities.BOOLEAN)
			return "boolean";
		else if (type == PropertyUtilities.HEXBINARY)
			return "hexBinary";
		else if (type == PropertyUtilities.BASE64BIN)
			return "base64Binary";
		else if (type == PropertyUtilities.TOKENS)
			return "tokens";
		else if (type == PropertyUtilities.BITMASK)
			return "bitmask";
		else if (type == PropertyUtilities.STRINGARRAY)
			return "string[]";
		else if (type == PropertyUtilities.INTARRAY)
			return "int[]";
		else if (type == PropertyUtilities.LONGARRAY)
			return "long[]";
		else if (type == PropertyUtilities.BYTEARRAY)
			return "byte[]";
		else if (type == PropertyUtilities.SHORTARRAY)
			return "short[]";
		else if (type == PropertyUtilities.BOOLEANARRAY)
			return "boolean[]";
		else if (type == PropertyUtilities.DOUBLEARRAY)
			return "double[]";
		else if (type == PropertyUtilities.FLOATARRAY)
			return "float[]";
		else if (type == PropertyUtilities.DATEARRAY)
			return "date[]";
		else if (type == PropertyUtilities.DATETIMEARRAY)
			return "datetime[]";
		else if (type == PropertyUtilities.TIMEARRAY)
			return "time[]";
		else if (type == PropertyUtilities.UBYTEARRAY)
			return "ubyte[]";
		else if (type == PropertyUtilities.USHORTARRAY)
			return "ushort[]";
		else if (type == PropertyUtilities.UINTARRAY)
			return "uint[]";
		else if (type == PropertyUtilities.ULONGARRAY)
			return "ulong[]";
		else if (type == PropertyUtilities.HEXBINARYARRAY)
			return "hexbinary[]";
		else
			return "";
	}

	/**
	 * Returns the value stored in this property as an Object. If compatible,
	 * the object should be cast to a String for a String Property, to an Integer
	 * for an Int Property, to a Float for a Float Property, etc.
	 * 
	 * @return The value of this property as an Object.
	 */
	public Object getValueObject() {
		// Returns the stored reference itself, so changing a returned array changes this
		// property's value.
		return value;
	}
	
	/**
	 * If this value is of data type that requires conversion (e.g., boolean,
	 * integer, float, date, etc.), then returned string should represent a value
	 * in tha data type.
	 * For array types a string representation of the array types will be shown
	 * The string representation of each array will look like { a, b, c }. Each
	 * array's data elements will be separated by a comma and a space. String values
	 * in the array will be enclosed within ' '
	 * 
	 * @return The string representation of the value previously set.
	 */
	public String getValue() {
		// Delegates to getValueString with the current type; a null value comes back as the text
		// "null", not as null.
		return getValueString(value, type);
	}

	/**
	 * The list is created on first use; duplicates are kept and the order of addition is
	 * preserved.
	 */
	public void addToEnumList(String enumVal)
	{
		if (null == enumValues)
		{
			enumValues = new ArrayList<String>();
		}

		enumValues.add(enumVal);
	}
	

	
	/**
	 * If this value is of data type that requires conversion (e.g., boolean,
	 * integer, float, date, etc.), then the value string must represent a value
	 * in tha data type.
	 * For array types, the value String must look like this: { a, b, c }.
	 * The array elements are separated by a comma and a space. String values in the
	 * arrays should be enclosed within ' ', 
	 * (e.g. { 'John', 'Paul', 'George', 'Ringo' })
	 * 
	 * @param value
	 * @throws ResourceCollectionException
	 */
	public void setValue(String value) throws ResourceCollectionException {	
		// Parses with the property's current type; while the type is NONE no branch matches and
		// the value ends up null.
		setValue(type, value);
	}
	
	/**
	 * Assigns a copy of the value passed in this method to this property. If
	 * this property has no type yet, the type is detected from the value.
	 * Values that don't fit the type of this property cause an error.
	 *  
	 * @param value
	 * @throws ResourceCollectionException
	 */	
	public void setValueObject(Object value)
		throws ResourceCollectionException {    	
    	// The detected type is used only when the property has none yet; otherwise the declared
    	// type wins and copyValue must accept the value for it.
    	int type = getType(value);
    	if(this.type == PropertyUtilities.NONE) 
    		this.type = type;

    	// make a copy so that underlying property value cannot be corrupted!
    	this.value = Property.copyValue(value, this.type, name, resourceType);
	}	

	
	/**
	 * Tells whether a value of sourceType may fill a targetType slot. That holds for equal types,
	 * DATE into DATETIME, and each unsigned type into the next wider signed one (UBYTE to SHORT,
	 * USHORT to INT, UINT and ULONG to LONG), plus the same pairs for arrays. The relation runs
	 * one way only.
	 */
	private boolean isSimilarType(int sourceType, int targetType) {

		if (sourceType == targetType)
			return true;
		else if (targetType == PropertyUtilities.DATETIME
			&& sourceType == PropertyUtilities.DATE)
			return true;
		else if (targetType == PropertyUtilities.DATETIMEARRAY
			&& sourceType == PropertyUtilities.DATEARRAY)
			return true;
		else if (targetType == PropertyUtilities.INT
			&& sourceType == PropertyUtilities.USHORT)
			return true;
		else if (targetType == PropertyUtilities.INTARRAY
			&& sourceType == PropertyUtilities.USHORTARRAY)
			return true;
		else if (targetType == PropertyUtilities.LONG
			&& (sourceType == PropertyUtilities.UINT || sourceType == PropertyUtilities.ULONG))
			return true;
		else if (targetType == PropertyUtilities.LONGARRAY
			&& (sourceType == PropertyUtilities.UINTARRAY || sourceType == PropertyUtilities.ULONGARRAY))
			return true;
		else if (targetType == PropertyUtilities.SHORT
			&& sourceType == PropertyUtilities.UBYTE)
			return true;
		else if (targetType == PropertyUtilities.SHORTARRAY
			&& sourceType == PropertyUtilities.UBYTEARRAY)
			return true;
		else
			return false;

	}
		
	/**
	 * The value is cleared first, so a parse failure leaves null rather than the old value, and a
	 * null string leaves null. Unsigned scalars are held in the next wider Java type (UBYTE as
	 * Short, USHORT as Integer, UINT as Long), and ULONG uses Long as well. Any exception is
	 * wrapped in a ResourceCollectionException that names the property and the text.
	 */
	private void setValue(int type, String valueString)
		throws ResourceCollectionException {
		value = null;
		if (valueString == null)
			return;
		try {
                        // One loop counter shared by the array branches below.
                        int i = 0;
			if (type == PropertyUtilities.STRING)
				value = new String(valueString);
			else if (type == PropertyUtilities.BYTE)
				value = Byte.valueOf(valueString);
			else if (type == PropertyUtilities.SHORT)
				value = Short.valueOf(valueString);
			else if (type == PropertyUtilities.INT)
				value = Integer.valueOf(valueString);
			else if (type == PropertyUtilities.LONG)
				value = Long.valueOf(valueString);
			else if (type == PropertyUtilities.UBYTE)
				value = Short.valueOf(valueString);
			else if (type == PropertyUtilities.USHORT)
				value = Integer.valueOf(valueString);
			else if (type == PropertyUtilities.UINT)
				value = Long.valueOf(valueString);
			else if (type == PropertyUtilities.ULONG)
				value = Long.valueOf(valueString);
			else if (type == PropertyUtilities.FLOAT)
				value = Float.valueOf(valueString);
			else if (type == PropertyUtilities.DOUBLE)
				value = Double.valueOf(valueString);
			else if (type == PropertyUtilities.BOOLEAN) {
				// "Y" in any case counts as true. Boolean.valueOf then accepts only "true"
				// ignoring case, so "yes" or "1" become false without an error.
				if(valueString.equalsIgnoreCase("Y"))
					valueString = "true";
				value = Boolean.valueOf(valueString);
			}else if (type == PropertyUtilities.HEXBINARY)
				value = convertFromHexString(valueString);
			else if (type == PropertyUtilities.BASE64BIN)
				value = new String(valueString);
			else if (type == PropertyUtilities.DATE) {
				// A date that fails to parse raises ResourceCollectionException, as the numeric
				// branches do.
				value = Property.dropMillisecs(Property.parse(PropertyUtilities.dateFormatter, valueString));
			} else if (type == PropertyUtilities.TIME) {
				value = Property.dropMillisecs(Property.parse(PropertyUtilities.timeFormatter, valueString));
			} else if (type == PropertyUtilities.DATETIME) {
				value = Property.parseDate(valueString);
			} else if (type == PropertyUtilities.TOKENS) {
				// Tokens are split on ';' and StringTokenizer skips empty ones, so "a;;b" gives
				// two tokens, "a" and "b".
				StringTokenizer tokenizer = new StringTokenizer(valueString, ";");
				String[] temp = new String[tokenizer.countTokens()];
				for(i = 0; i < temp.length; i++) {
					temp[i] = tokenizer.nextToken();
				}
				value = temp;
			} else if (type == PropertyUtilities.BITMASK) {
				value = new BitMask(valueString);
			} else if (type == PropertyUtilities.STRINGARRAY) {
				// Each element that is not the word null has its first and last characters
				// removed, which are the quotes getValueString writes. For example 'x' becomes x,
				// and the element null becomes a null entry.
				String[] sub = PropertyUtilities.parseDelimitedStringArrayList(valueString);
				for(i = 0; i < sub.length; i++) {
					if(sub[i] == null || sub[i].equals("null")) {
						sub[i] = null;
					} else {
						sub[i] = sub[i].substring (1,  sub[i].length () - 1);
					}
				}
				value = sub;
			} else if (type == PropertyUtilities.INTARRAY) {
				// Expects the "{ 1, 2 }" form; that text gives {1, 2}, and a non-numeric element
				// throws NumberFormatException, which the outer catch wraps.
				String[] sub = parseDelimitedList(valueString);
				int[] tmp = new int[sub.length];
				for(i = 0; i < sub.length; i++) {
					tmp[i] = Integer.parseInt(sub[i]);
				}
				value = tmp;
			} else if (type == PropertyUtilities.LONGARRAY) {
				String[] sub = parseDelimitedList(valueString);
				long[] tmp = new long[sub.length];
				for(i = 0; i < sub.length; i++) {
					tmp[i] = Long.parseLong(sub[i]);
				}
				value = tmp;
			} else if (type == PropertyUtilities.BYTEARRAY) {
				String[] sub = parseDelimitedList(valueString);						
				byte[] tmp = new byte[sub.length];
				for(i = 0; i < sub.length; i++) {
					tmp[i] = Byte.parseByte(sub[i]);
				}
				value = tmp;
			} else if (type == PropertyUtilities.SHORTARRAY) {
				String[] sub = parseDelimitedList(valueString);
				short[] tmp = new short[sub.length];
				for(i = 0; i < sub.length; i++) {
					tmp[i] = Short.parseShort(sub[i]);
				}
				value = tmp;
			} else if (type == PropertyUtilities.BOOLEANARRAY) {
				String[] sub = parseDelimitedList(valueString);
				boolean[] tmp = new boolean[sub.length];
				for(i = 0; i < sub.length; i++) {

					// An element counts as true for "true" or "Y" in any case; any other text
					// gives false instead of an error.
					tmp[i] = sub[i].equalsIgnoreCase("True") || sub[i].equalsIgnoreCase("Y");
				}
				value = tmp;
			} else if (type == PropertyUtilities.DOUBLEARRAY) {
				String[] sub = parseDelimitedList(valueString);
				double[] tmp = new double[sub.length];
				for(i = 0; i < sub.length; i++) {
					tmp[i] = Double.parseDouble(sub[i]);
				}
				value = tmp;
			} else if (type == PropertyUtilities.FLOATARRAY) {
				String[] sub = parseDelimitedList(valueString);
				float[] tmp = new float[sub.length];
				for(i = 0; i < sub.length; i++) {
					tmp[i] = Float.parseFloat(sub[i]);
				}
				value = tmp;
			} else if (type == PropertyUtilities.DATEARRAY) {
				String[] sub = parseDelimitedList(valueString);
				Date[] tmp = new Date[sub.length];
				for(i = 0; i < sub.length; i++) {
					// Each date element that fails to parse is left null in the array, and the
					// error is not passed on, unlike the single DATE branch.
					try {
						tmp[i] = Property.dropMillisecs(Property.parse(PropertyUtilities.dateFormatter, sub[i]));
					} catch (Throwable e) {
					}
				}
				value = tmp;
			} else if (type == PropertyUtilities.DATETIMEARRAY) {
				String[] sub = parseDelimitedList(valueString);
				Date[] tmp = new Date[sub.length];
				for(i = 0; i < sub.length; i++) {
					// A date-time element that fails to parse throws, and the whole array then
					// fails through the outer catch.
					tmp[i] = Property.parseDate(sub[i]);
				}
				value = tmp;
			} else if (type == PropertyUtilities.TIMEARRAY) {
				String[] sub = parseDelimitedList(valueString);
				Date[] tmp = new Date[sub.length];
				for(i = 0; i < sub.length; i++) {
					try {
						tmp[i] = Property.dropMillisecs(Property.parse(PropertyUtilities.timeFormatter, sub[i]));
					} catch (Throwable e) {
					}
				}
				value = tmp;
			} else if (type == PropertyUtilities.UBYTEARRAY) {
				String[] sub = parseDelimitedList(valueString);
				// Unsigned bytes are held as short[], the same form copyValue and getValueString
				// use for UBYTEARRAY.
				short[] tmp = new short[sub.length];
				for(i = 0; i < sub.length; i++) {
					tmp[i] = Short.parseShort(sub[i]);
				}
				value = tmp;
			} else if (type == PropertyUtilities.USHORTARRAY) {
				String[] sub = parseDelimitedList(valueString);
				int[] tmp = new int[sub.length];
				for(i = 0; i < sub.length; i++) {
					tmp[i] = Integer.parseInt(sub[i]);
				}
				value = tmp;
			} else if (type == PropertyUtilities.UINTARRAY) {
				String[] sub = parseDelimitedList(valueString);
				long[] tmp = new long[sub.length];
				for(i = 0; i < sub.length; i++) {
					tmp[i] = Long.parseLong(sub[i]);
				}
				value = tmp;
			} else if (type == PropertyUtilities.ULONGARRAY) {
				String[] sub = parseDelimitedList(valueString);
				long[] tmp = new long[sub.length];
				for(i = 0; i < sub.length; i++) {
					tmp[i] = Long.parseLong(sub[i]);
				}
				value = tmp;
			} else if (type == PropertyUtilities.HEXBINARYARRAY) {
				String[] sub = parseDelimitedList(valueString);
				// Each element is hex text turned into its own byte array, for example "{ 0A, FF
				// }" gives {10} and {-1}.
				byte[][] tmp = new byte[sub.length][];
				for(i = 0; i < sub.length; i++) {
					tmp[i] = convertFromHexString(sub[i]);
				}
				value = tmp;
			} else if (type == PropertyUtilities.BITMASKARRAY) {
				String[] sub = parseDelimitedList(valueString);
				BitMask[] tmp = new BitMask[sub.length];
				for(i = 0; i < sub.length; i++) {
					// The word null in any case gives a null entry; any other element is parsed by
					// BitMask.
					tmp[i] = sub[i].equalsIgnoreCase("null") ? null : new BitMask(sub[i]);
				}
				value = tmp;
			}
		} catch (Exception e) {
                        // The message includes the raw text, so the failing input appears with the
                        // wrapped cause.
                        String errorString = "Property.setValue(): Exception setting " +
                        "property " + getName() + " to valueString " + valueString;
                        throw new ResourceCollectionException(errorString, e);
		}
	}
	
	/**
	 * Reads the exact form getValueString writes: "{ }" is empty, and otherwise two characters are
	 * cut from each end and the rest is split on ", ". For example "{ 1, 2 }" becomes "1, 2" and
	 * then "1" and "2". Text without one space after "{" and before "}" loses characters, and text
	 * shorter than four characters throws StringIndexOutOfBoundsException.
	 */
	protected String[] parseDelimitedList(String list) {
		if(list.equals("{ }")) {
			return new String[0];
		}
		String strippedList = list.substring(2, list.length() - 2);
		return strippedList.split(", ");
	}

    /**
     * Detects the property type from the Java type of the value;
     * returns 0 if the value is null or of an unknown type.
     */
    public int getType(Object value)
    {
    	// Maps a Java class to a type code: a Date gives DATETIME, a Date[] gives DATETIMEARRAY,
    	// byte[] and Byte[] give HEXBINARY, and int[] gives INTARRAY. A null value and any class
    	// not listed give NONE.
    	if (value == null)
    		return PropertyUtilities.NONE;
    	
    	if (value instanceof String)
    		return PropertyUtilities.STRING;
    	else if (value instanceof Date)
			return PropertyUtilities.DATETIME;
    	else if (value instanceof Byte)
			return PropertyUtilities.BYTE;
    	else if (value instanceof Short)
			return PropertyUtilities.SHORT;
    	else if (value instanceof Integer)
			return PropertyUtilities.INT;
    	else if (value instanceof Long)
			return PropertyUtilities.LONG;
    	else if (value instanceof Float)
			return PropertyUtilities.FLOAT;
    	else if (value instanceof Double)
			return PropertyUtilities.DOUBLE;
    	else if (value instanceof Boolean)
			return PropertyUtilities.BOOLEAN;
    	else if (value instanceof byte[] || value instanceof Byte[])
			return PropertyUtilities.HEXBINARY;    		
    	else if (value instanceof String[])
			return PropertyUtilities.STRINGARRAY;
    	else if (value instanceof int[] || value instanceof Integer[])
    		return PropertyUtilities.INTARRAY;
    	else if (value instanceof long[] || value instanceof Long[])
    		return PropertyUtilities.LONGARRAY;
    	else if (value instanceof byte[] || value instanceof Byte[])
    		return PropertyUtilities.BYTEARRAY;
    	else if (value instanceof short[] || value instanceof Short[])
    		return PropertyUtilities.SHORTARRAY;
    	else if (value instanceof boolean[] || value instanceof Boolean[])
    		return PropertyUtilities.BOOLEANARRAY;
    	else if (value instanceof double[] || value instanceof Double[])
    		return PropertyUtilities.DOUBLEARRAY;
    	else if (value instanceof float[] || value instanceof Float[])
    		return PropertyUtilities.FLOATARRAY;
    	else if (value instanceof Date[])
    		return PropertyUtilities.DATETIMEARRAY;
    	else if (value instanceof int[] || value instanceof Integer[])
    		return PropertyUtilities.USHORTARRAY;
    	else if (value instanceof byte[][] || value instanceof Byte[][])
			return PropertyUtilities.HEXBINARYARRAY;    		
        
        return PropertyUtilities.NONE;
    }

	/**
	 * A null value gives the text "null". Dates, times and date-times use the shared formatters,
	 * hex binary becomes uppercase hex digits, and tokens are joined with ';'. Arrays use "{ a, b
	 * }" with string elements quoted, and an empty array gives "{ }", which parseDelimitedList
	 * reads back as empty. Any other type falls back to toString, so Integer 5 gives "5".
	 */
	protected static String getValueString(Object value, int type) {
		if(value == null) {
			return "null";
		}
		if (type == PropertyUtilities.DATE)
			 return format (PropertyUtilities.dateFormatter, (Date) value);
		else if (type == PropertyUtilities.TIME)
			return format(PropertyUtilities.timeFormatter, (Date) value);
		else if (type == PropertyUtilities.DATETIME)
			return Property.parseDate((Date) value);
		else if (type == PropertyUtilities.HEXBINARY)
			return convertToHexString((byte[]) value);
		else if (type == PropertyUtilities.TOKENS) {
			String val = "";
			String[] tokens = (String[]) value;
			for(int i = 0; i < tokens.length; i++) {
				// Puts a separator after every token but the last, so {"a", "b"} gives "a;b" with
				// no trailing ';'.
				val += (i +1 < tokens.length) ? (tokens[i] + ";") : (tokens[i] ) ;
			}
			return val;
		} else if(type == PropertyUtilities.STRINGARRAY) {
			String val[] = (String[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				if(val[i] != null) {
					sb.append("'");
					sb.append(val[i]);
					// Example: {"x", null, "y"} gives "{ 'x', null, 'y' }", quoting only the
					// non-null elements, which is the form setValue strips back.
					sb.append((i +1 < val.length) ? ("', "): ("' ")) ;
				} else {
					sb.append((i +1 < val.length) ? ("null, "): ("null ")) ;
				}
			}
			sb.append("}");
			return sb.toString();
		} else if(type == PropertyUtilities.INTARRAY) {
			int val[] = (int[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(Integer.toString(val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == PropertyUtilities.LONGARRAY) {
			long val[] = (long[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(Long.toString(val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == PropertyUtilities.BYTEARRAY) {
			byte val[] = (byte[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(Byte.toString(val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == PropertyUtilities.SHORTARRAY) {
			short val[] = (short[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(Short.toString(val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == PropertyUtilities.BOOLEANARRAY) {
			boolean val[] = (boolean[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(Boolean.toString(val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == PropertyUtilities.DOUBLEARRAY) {
			double val[] = (double[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(Double.toString(val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == PropertyUtilities.FLOATARRAY) {
			float val[] = (float[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(Float.toString(val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == PropertyUtilities.DATEARRAY) {
			Date val[] = (Date[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append( format(PropertyUtilities.dateFormatter,val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == PropertyUtilities.DATETIMEARRAY) {
			Date val[] = (Date[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				// parseDate(Date) returns null for a null element, and StringBuffer appends that
				// as the text null.
				sb.append(Property.parseDate(val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == PropertyUtilities.TIMEARRAY) {
			Date val[] = (Date[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(format(PropertyUtilities.timeFormatter,val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == PropertyUtilities.UBYTEARRAY) {
			short val[] = (short[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(Short.toString(val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == PropertyUtilities.USHORTARRAY) {
			int val[] = (int[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(Integer.toString(val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == PropertyUtilities.UINTARRAY) {
			long val[] = (long[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(Long.toString(val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == PropertyUtilities.ULONGARRAY) {
			long val[] = (long[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(Long.toString(val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == PropertyUtilities.HEXBINARYARRAY) {
			byte[][] val = (byte[][]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(convertToHexString(val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		}
		// Covers scalar numbers, booleans, strings, base64 text and bit masks through their own
		// toString.
		return value.toString();
	}
	
	/**
	 * Matching ignores case, so "DATETIME" and "dateTime" give the same code. The unsigned array
	 * types accept both the short and the long spelling. Null or an unknown name gives NONE.
	 */
	public static int getTypeFromString(String typeString) {
		int finaltype = PropertyUtilities.NONE;
		if(typeString == null)
			finaltype = PropertyUtilities.NONE;
		else if (typeString.equalsIgnoreCase("string"))
			finaltype = PropertyUtilities.STRING;
		else if (typeString.equalsIgnoreCase("date"))
			finaltype = PropertyUtilities.DATE;
		else if (typeString.equalsIgnoreCase("dateTime"))
			finaltype = PropertyUtilities.DATETIME;
		else if (typeString.equalsIgnoreCase("time"))
			finaltype = PropertyUtilities.TIME;
		else if (typeString.equalsIgnoreCase("byte"))
			finaltype = PropertyUtilities.BYTE;
		else if (typeString.equalsIgnoreCase("short"))
			finaltype = PropertyUtilities.SHORT;
		else if (typeString.equalsIgnoreCase("int"))
			finaltype = PropertyUtilities.INT;
		else if (typeString.equalsIgnoreCase("long"))
			finaltype = PropertyUtilities.LONG;
		else if (typeString.equalsIgnoreCase("unsignedByte"))
			finaltype = PropertyUtilities.UBYTE;
		else if (typeString.equalsIgnoreCase("unsignedShort"))
			finaltype = PropertyUtilities.USHORT;
		else if (typeString.equalsIgnoreCase("unsignedInt"))
			finaltype = PropertyUtilities.UINT;
		else if (typeString.equalsIgnoreCase("unsignedLong"))
			finaltype = PropertyUtilities.ULONG;
		else if (typeString.equalsIgnoreCase("float"))
			finaltype = PropertyUtilities.FLOAT;
		else if (typeString.equalsIgnoreCase("double"))
			finaltype = PropertyUtilities.DOUBLE;
		else if (typeString.equalsIgnoreCase("boolean"))
			finaltype = PropertyUtilities.BOOLEAN;
		else if (typeString.equalsIgnoreCase("hexBinary"))
			finaltype = PropertyUtilities.HEXBINARY;
		else if (typeString.equalsIgnoreCase("base64Binary"))
			finaltype = PropertyUtilities.BASE64BIN;
		else if (typeString.equalsIgnoreCase("tokens"))
			finaltype = PropertyUtilities.TOKENS;
		else if (typeString.equalsIgnoreCase("bitmask"))
			finaltype = PropertyUtilities.BITMASK;
		else if (typeString.equalsIgnoreCase("string[]"))
			finaltype = PropertyUtilities.STRINGARRAY;
		else if (typeString.equalsIgnoreCase("int[]"))
			finaltype = PropertyUtilities.INTARRAY;
		else if (typeString.equalsIgnoreCase("long[]"))
			finaltype = PropertyUtilities.LONGARRAY;
		else if (typeString.equalsIgnoreCase("byte[]"))
			finaltype = PropertyUtilities.BYTEARRAY;
		else if (typeString.equalsIgnoreCase("short[]"))
			finaltype = PropertyUtilities.SHORTARRAY;
		else if (typeString.equalsIgnoreCase("boolean[]"))
			finaltype = PropertyUtilities.BOOLEANARRAY;
		else if (typeString.equalsIgnoreCase("double[]"))
			finaltype = PropertyUtilities.DOUBLEARRAY;
		else if (typeString.equalsIgnoreCase("float[]"))
			finaltype = PropertyUtilities.FLOATARRAY;
		else if (typeString.equalsIgnoreCase("date[]"))
			finaltype = PropertyUtilities.DATEARRAY;
		else if (typeString.equalsIgnoreCase("datetime[]"))
			finaltype = PropertyUtilities.DATETIMEARRAY;
		else if (typeString.equalsIgnoreCase("time[]"))
			finaltype = PropertyUtilities.TIMEARRAY;
		else if (typeString.equalsIgnoreCase("ubyte[]") || 
			 typeString.equalsIgnoreCase("unsignedByte[]")){
			finaltype = PropertyUtilities.UBYTEARRAY;
		} else if (typeString.equalsIgnoreCase("ushort[]") ||
			      typeString.equalsIgnoreCase("unsignedShort[]")){
			finaltype = PropertyUtilities.USHORTARRAY;
		} else if (typeString.equalsIgnoreCase("uint[]") ||
			      typeString.equalsIgnoreCase("unsignedInt[]")){
			finaltype = PropertyUtilities.UINTARRAY;
		} else if (typeString.equalsIgnoreCase("ulong[]") ||
			      typeString.equalsIgnoreCase("unsignedLong[]")){
			finaltype = PropertyUtilities.ULONGARRAY;
		} else if (typeString.equalsIgnoreCase("hexbinary[]"))
			finaltype = PropertyUtilities.HEXBINARYARRAY;
		return finaltype;
	}

	/**
	 * Returns a copy of the object (obj) of the type specified
	 * If obj is not of type specified, it performs the necessary conversions
	 * 
	 * @param obj
	 * @param type
	 * @param name
	 * @param resourceType
	 * 
	 * @return
	 */
	protected static Object copyValue(Object obj, int type, String name, String resourceType)
		throws ResourceCollectionException {
		// Checks that obj fits the type and returns a value the caller cannot change through its
		// own reference. Immutable scalars come back as the same object, Dates are new and cut to
		// whole seconds, and arrays are first brought to their primitive form by convertArray and
		// then copied. A null obj gives null.
		if (obj == null)
			return null;

		Object copy = obj;
		// A non-String is turned into text, so Integer 7 becomes "7" for a STRING property.
		if ((type == PropertyUtilities.STRING || type == PropertyUtilities.BASE64BIN) && !(obj instanceof String))
        	copy = obj.toString();
	    else if (type == PropertyUtilities.BYTE && !(obj instanceof Byte))
			throw new ResourceCollectionException(
				"Property " + name + " of in " + resourceType + " expects the value to be a Byte");
		else if((type == PropertyUtilities.INT ||
				 type == PropertyUtilities.USHORT ||
				 type == PropertyUtilities.LONG ||
				 type == PropertyUtilities.UINT ||
				 type == PropertyUtilities.ULONG ||
				 type == PropertyUtilities.SHORT ||
				 type == PropertyUtilities.UBYTE) &&
				!(obj instanceof Integer || 
				  obj instanceof Long || 
				  obj instanceof BigInteger ||
				  obj instanceof Short))
			throw new ResourceCollectionException(
				"Property " + name + " of in " + resourceType + " expects the value to be a Integer or Long or Short");
		else if (type == PropertyUtilities.FLOAT && !(obj instanceof Float))
			throw new ResourceCollectionException(
				"Property " + name + " of in " + resourceType + " expects the value to be a Float");
		else if (type == PropertyUtilities.DOUBLE && !(obj instanceof Double))
			throw new ResourceCollectionException(
				"Property " + name + " of in " + resourceType + " expects the value to be a Double");
		else if (type == PropertyUtilities.BOOLEAN && !(obj instanceof Boolean))
			throw new ResourceCollectionException(
				"Property of type " + resourceType + " expects the value to be a Boolean");
		else if (type == PropertyUtilities.HEXBINARY) {
			// convertArray unboxes a Byte[] but returns a byte[] unchanged, so the copy made here
			// keeps the caller's array separate.
			byte[] tmp1 = (byte[])convertArray(obj, PropertyUtilities.BYTE);
			byte[] tmp2 = new byte[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
		} else if (type == PropertyUtilities.DATE)
			copy = Property.dropMillisecs((Date) obj);
	    else if (type == PropertyUtilities.TIME)
			copy = Property.dropMillisecs((Date) obj);
	    else if (type == PropertyUtilities.DATETIME)
			copy = Property.dropMillisecs((Date) obj);
	    else if (type == PropertyUtilities.TOKENS) {
			// Elements of an Object[] are cast to String, so an array of other objects throws
			// ClassCastException.
			String[] tmp1 = (String[])convertArray(obj, PropertyUtilities.STRING);
			String[] tmp2 = new String[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == PropertyUtilities.STRINGARRAY) {
			String[] tmp1 = (String[])convertArray(obj, PropertyUtilities.STRING);
			String[] tmp2 = new String[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == PropertyUtilities.INTARRAY) {
			// Elements of an array with the wrong element class, such as String[] for INTARRAY,
			// fail with an unchecked ClassCastException inside convertArray.
			int[] tmp1 = (int[])convertArray(obj, PropertyUtilities.INT);
			int[] tmp2 = new int[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == PropertyUtilities.LONGARRAY) {
			long[] tmp1 = (long[])convertArray(obj, PropertyUtilities.LONG);
			long[] tmp2 = new long[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == PropertyUtilities.BYTEARRAY) {
			byte[] tmp1 = (byte[])convertArray(obj, PropertyUtilities.BYTE);
			byte[] tmp2 = new byte[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == PropertyUtilities.SHORTARRAY) {
			short[] tmp1 = (short[])convertArray(obj, PropertyUtilities.SHORT);
			short[] tmp2 = new short[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == PropertyUtilities.BOOLEANARRAY) {
			boolean[] tmp1 = (boolean[])convertArray(obj, PropertyUtilities.BOOLEAN);
			boolean[] tmp2 = new boolean[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == PropertyUtilities.DOUBLEARRAY) {
			double[] tmp1 = (double[])convertArray(obj, PropertyUtilities.DOUBLE);
			double[] tmp2 = new double[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == PropertyUtilities.FLOATARRAY) {
			float[] tmp1 = (float[])convertArray(obj, PropertyUtilities.FLOAT);
			float[] tmp2 = new float[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == PropertyUtilities.DATEARRAY) {
			Date[] tmp1 = (Date[])convertArray(obj, PropertyUtilities.DATE);
			Date[] tmp2 = new Date[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == PropertyUtilities.DATETIMEARRAY) {
			// convertArray already makes a new Date for each element of an Object[], but unlike
			// the scalar date branches it keeps their milliseconds.
			Date[] tmp1 = (Date[])convertArray(obj, PropertyUtilities.DATE);
			Date[] tmp2 = new Date[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == PropertyUtilities.TIMEARRAY) {
			Date[] tmp1 = (Date[])convertArray(obj, PropertyUtilities.DATE);
			Date[] tmp2 = new Date[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == PropertyUtilities.UBYTEARRAY){
			short[] tmp1 = (short[])convertArray(obj, PropertyUtilities.SHORT);
			short[] tmp2 = new short[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == PropertyUtilities.USHORTARRAY){
			int[] tmp1 = (int[])convertArray(obj, PropertyUtilities.INT);
			int[] tmp2 = new int[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == PropertyUtilities.UINTARRAY){
			long[] tmp1 = (long[])convertArray(obj, PropertyUtilities.LONG);
			long[] tmp2 = new long[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == PropertyUtilities.ULONGARRAY){
			long[] tmp1 = (long[])convertArray(obj, PropertyUtilities.LONG);
			long[] tmp2 = new long[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == PropertyUtilities.HEXBINARYARRAY) {
			// Copies each inner byte array as well, since convertArray hands back the caller's
			// inner arrays.
			byte[][] tmp1 = (byte[][])convertArray(obj, PropertyUtilities.HEXBINARY);
			byte[][] tmp2 = new byte[tmp1.length][];
			for(int i = 0; i < tmp1.length; i++) {
				tmp2[i] = new byte[tmp1[i].length];
				System.arraycopy(tmp1[i], 0, tmp2[i], 0, tmp1[i].length);
			}
			copy = tmp2;
	    }
		
		return copy;
	}
	
	/**
	 * For an Object[] input, builds an array of the kind that type names by casting each element,
	 * so Integer[]{1, 2} with INT gives int[]{1, 2}. A null element throws NullPointerException
	 * and a different wrapper class throws ClassCastException. Primitive arrays, and types with no
	 * branch, are returned as the same object, so callers copy the result.
	 */
	private static Object convertArray(Object array, int type) {
	
		if(array instanceof Object[]) {
			Object[] objArray = (Object[]) array;
			if(type == PropertyUtilities.INT) {
				int[] primArray = new int[objArray.length];
				for(int i = 0; i < primArray.length; i++) {
					primArray[i] = ((Integer)objArray[i]).intValue();
				}
				return primArray;
			} else if(type == PropertyUtilities.SHORT) {
				short[] primArray = new short[objArray.length];
				for(int i = 0; i < primArray.length; i++) {
					primArray[i] = ((Short)objArray[i]).shortValue();
				}
				return primArray;
			} else if(type == PropertyUtilities.BOOLEAN) {
				boolean[] primArray = new boolean[objArray.length];
				for(int i = 0; i < primArray.length; i++) {
					primArray[i] = ((Boolean)objArray[i]).booleanValue();
				}
				return primArray;
			} else if(type == PropertyUtilities.DOUBLE) {
				double[] primArray = new double[objArray.length];
				for(int i = 0; i < primArray.length; i++) {
					primArray[i] = ((Double)objArray[i]).doubleValue();
				}
				return primArray;
			} else if(type == PropertyUtilities.FLOAT) {
				float[] primArray = new float[objArray.length];
				for(int i = 0; i < primArray.length; i++) {
					primArray[i] = ((Float)objArray[i]).floatValue();
				}
				return primArray;
			} else if(type == PropertyUtilities.LONG) {
				long[] primArray = new long[objArray.length];
				for(int i = 0; i < primArray.length; i++) {
					primArray[i] = ((Long)objArray[i]).longValue();
				}
				return primArray;
			} else if(type == PropertyUtilities.BYTE) {
				byte[] primArray = new byte[objArray.length];
				for(int i = 0; i < primArray.length; i++) {
					primArray[i] = ((Byte)objArray[i]).byteValue();
				}
				return primArray;
			} else if(type == PropertyUtilities.STRING) {
				String[] stringArray = new String[objArray.length];
				for(int i = 0; i < stringArray.length; i++) {
					stringArray[i] = (String)objArray[i];
				}
				return stringArray;
			} else if(type == PropertyUtilities.DATE) {
				Date[] dateArray = new Date[objArray.length];
				for(int i = 0; i < dateArray.length; i++) {
					dateArray[i] = new Date(((Date)objArray[i]).getTime());
				}
				return dateArray;
			} else if(type == PropertyUtilities.HEXBINARY) {
				byte[][] primArray = new byte[objArray.length][];
				for(int i = 0; i < primArray.length; i++) {
					primArray[i] = (byte[])objArray[i];
				}
				return primArray;
			}
		} else {
			if(array instanceof Integer[]) {
				int[] primArray = new int[ ((Integer[])array).length ];
				for(int i = 0; i < primArray.length; i++) {
					primArray[i] = ((Integer[])array)[i].intValue();
				}
				return primArray;
			} else if(array instanceof Short[]) {
				short[] primArray = new short[ ((Short[])array).length ];
				for(int i = 0; i < primArray.length; i++) {
					primArray[i] = ((Short[])array)[i].shortValue();
				}
				return primArray;
			} else if(array instanceof Boolean[]) {
				boolean[] primArray = new boolean[ ((Boolean[])array).length ];
				for(int i = 0; i < primArray.length; i++) {
					primArray[i] = ((Boolean[])array)[i].booleanValue();
				}
				return primArray;
			} else if(array instanceof Double[]) {
				double[] primArray = new double[ ((Double[])array).length ];
				for(int i = 0; i < primArray.length; i++) {
					primArray[i] = ((Double[])array)[i].doubleValue();
				}
				return primArray;
			} else if(array instanceof Float[]) {
				double[] primArray = new double[ ((Double[])array).length ];
				for(int i = 0; i < primArray.length; i++) {
					primArray[i] = ((Double[])array)[i].doubleValue();
				}
				return primArray;
			} else if(array instanceof Long[]) {
				long[] primArray = new long[ ((Long[])array).length ];
				for(int i = 0; i < primArray.length; i++) {
					primArray[i] = ((Long[])array)[i].longValue();
				}
				return primArray;
			} else if(array instanceof Byte[]) {
				byte[] primArray = new byte[ ((Byte[])array).length ];
				for(int i = 0; i < primArray.length; i++) {
					primArray[i] = ((Byte[])array)[i].byteValue();
				}
				return primArray;
			}
		}
		return array;
	}
	
	/**
	 * Lower-cases the text and reads two hex digits per byte. For example "0aFF" gives {10, -1},
	 * and with an odd length the last digit is dropped. A non-hex pair throws
	 * NumberFormatException.
	 */
	private static byte[] convertFromHexString(String hexString) {
		hexString = hexString.toLowerCase();
		
		byte[] hexData = new byte[hexString.length() / 2];
		for(int i = 0; i < hexString.length() / 2; i++) {
			hexData[i] = (byte) Integer.parseInt( 
				hexString.substring(i*2, (i * 2) + 2), 16 );
		}
		return hexData;
	}
	
	/**
	 * Writes two uppercase hex digits per byte, for example {10, -1} gives "0AFF".
	 */
	private static String convertToHexString(byte[] hexData) {
		String hexString = "";
		for(int i = 0; i < hexData.length; i++) {
			hexString += Property.toHexString(hexData[i]);
		}
		return hexString;
	}
	
	private static String toHexString(byte b) {
		// Integer.toHexString sign-extends negative bytes, so -1 gives "ffffffff" and only its
		// last two digits, "FF", are kept. The value 10 gives "A", which is padded to "0A".
		String x = Integer.toHexString(b).toUpperCase();
		if (x.length() == 0)
			return "00";
		if (x.length() == 1)
			return "0" + x;
		if (x.length() == 2)
			return x;
		return x.substring(x.length() - 2);
	}
	
	/**
	 * Assumes the codes from STRING to HEXBINARYARRAY form one unbroken range; anything outside
	 * it, NONE included, gives false.
	 */
	protected static boolean isValidType(int type) {
		if(type < PropertyUtilities.STRING || type > PropertyUtilities.HEXBINARYARRAY) {
			return false;
		}
		return true;
	}
	
	/**
	 * Expects date, 'T', time and an optional "Z" or "±hh:mm" suffix. Null gives null, and text
	 * without 'T' makes substring throw StringIndexOutOfBoundsException. Date and time are joined
	 * with a space and parsed by lclFormatter, and a parse failure is wrapped in
	 * ResourceCollectionException.
	 */
	public static Date parseDate(String timestamp)
		throws ResourceCollectionException {

		if (timestamp == null)
			return null;
		int index = timestamp.indexOf("T");
		String date = timestamp.substring(0, index);
		String time = timestamp.substring(index + 1);

		// Look for timezone info. It's okay not to have it.
		String tzString = "";
		Date theDate = null;
		// A trailing 'Z' means zero offset, handled like an explicit "+00:00".
		if (time.charAt(time.length()-1) == 'Z') {
		   //GMT timezone. Remove the Z from the time.
		   time = time.substring(0, time.length()-1);
		   tzString = "+00:00";
		}else if ((time.charAt(time.length()-3) == ':')
			&& ((time.charAt(time.length()-6) == '+')
			    || (time.charAt(time.length()-6) == '-')))
		{
		    tzString = time.substring(time.length()-6);
		    time     = time.substring(0,time.length()-6);
		}
	
		try {
		    theDate = Property.parse(PropertyUtilities.lclFormatter, date+" "+time);
		}
		catch (Exception e) {
		  throw new ResourceCollectionException(e);
		}

		// Without a suffix the time is taken as local wall time and only its milliseconds are
		// dropped.
		if (tzString.length() != 6)
		   return Property.dropMillisecs(theDate);
	
		// Example: "+05:30" gives hour 5 and minute 30, that is 18,000,000 + 1,800,000 =
		// 19,800,000 ms; the sign is applied next.
		int hour = Integer.parseInt(tzString.substring(1,3));
		int min  = Integer.parseInt(tzString.substring(4,6));
		long theOffset = hour*3600000 + min*60000;
		if (tzString.startsWith("-")) 
		  theOffset = 0-theOffset;	
	
		// With isGMT set, the stamp's offset is ignored and the wall time as parsed is returned.
		if(Property.isGMT){
		    return Property.dropMillisecs(new Date(theDate.getTime()));
        }
		// The parsed wall time has the local offset in force on that date added and the stamp's
		// offset subtracted. With a local offset of +01:00 (3,600,000) and a stamp of "-05:00"
		// (theOffset -18,000,000), 21,600,000 ms are added.
		return Property.dropMillisecs(new Date(theDate.getTime()
				+PropertyUtilities.lclFormatter.getTimeZone().getOffset(theDate.getTime())-theOffset));
	}

	/**
	 * Writes the inverse of parseDate(String), joining date, 'T', time and an offset suffix. Null
	 * gives null.
	 */
	public static String parseDate(Date timestamp) {
		if(timestamp == null)
			return null;
		String date = Property.format(PropertyUtilities.dateFormatter, timestamp);
		String time = Property.format(PropertyUtilities.timeFormatter, timestamp);

		if(Property.isGMT){
                    // Within this class the cached string is filled only on this path, where isGMT
                    // makes it "Z". It is recomputed only while empty, so a value already in the
                    // public field is used as it is.
                    return date + "T" + time + Property.getTimeZoneOffsetString();
		}
		//return the offset in force at the timestamp
		return date + "T" + time + Property.format(PropertyUtilities.offsetFormatter, timestamp);
	}

	/**
	 * SimpleDateFormat is not thread-safe and the formatters are shared statics, so each use locks
	 * on the formatter instance.
	 */
	private static String format(SimpleDateFormat sdf, Date date) {
		String formattedDate = null;
		synchronized(sdf) {
                     formattedDate = sdf.format(date);
	        }
		return formattedDate;
	}

	/**
	 * Locks the same formatter instance as format, so parsing and formatting with one formatter
	 * never overlap.
	 */
	private static Date parse(SimpleDateFormat sdf, String date) throws ParseException {
		Date parsedDate = null;
		synchronized(sdf) {
                      parsedDate = sdf.parse(date);
	        }
		return parsedDate;
	}
	
	/**
	 * Always returns a new Date and truncates toward zero. For example 1,234,567 ms gives
	 * 1,234,000, while -1,500 gives -1,000 because % keeps the sign. A null date throws
	 * NullPointerException.
	 */
	private static Date dropMillisecs(Date date){
		if(date.getTime() % 1000 == 0)
			return new Date(date.getTime());
		return new Date(date.getTime() - (date.getTime() % 1000));
	}

	/**
	 * Recomputes while the cached offset is zero or negative, that is for zones at or west of GMT.
	 * calculateTimeZoneOffset itself refreshes at most once a minute, and not at all while isGMT
	 * is set.
	 */
	private static long getTimeZoneOffset(){
		if(lastCachedOffset <= 0){
			Property.calculateTimeZoneOffset();
		}
		return Property.lastCachedOffset;
	}

	private static String getTimeZoneOffsetString(){
		if(Property.lastCachedOffsetS.equals("")){
			Property.calculateTimeZoneOffset();
		}
		return Property.lastCachedOffsetS;
	}

	/**
	 * With isGMT set, only the string is set, to "Z", and the numeric offset is left alone.
	 * Otherwise the offset is refreshed when more than 60,000 ms have passed or the clock has gone
	 * backwards. It comes from the default Calendar at the current moment, zone plus daylight
	 * saving.
	 */
	private static void calculateTimeZoneOffset(){
		long currentTime = System.currentTimeMillis();

		if(Property.isGMT){
		    Property.lastCachedOffsetS = "Z";
                }else if (currentTime < Property.lastCachedOffsetTime ||
		    currentTime - 60000 > Property.lastCachedOffsetTime) {
			Calendar cal =  Calendar.getInstance();
			Property.lastCachedOffset = cal.get(Calendar.ZONE_OFFSET) +
				cal.get(Calendar.DST_OFFSET);
			Property.lastCachedOffsetTime = currentTime;
			int offset = (int) Property.lastCachedOffset;

			// A zero offset is written as "Z" rather than "+00:00".
			if(offset == 0){
				Property.lastCachedOffsetS = "Z";
			}else{
				if(offset > 0) {
					Property.lastCachedOffsetS = "+";
				}
				else{
					Property.lastCachedOffsetS = "-";
					offset = -offset;
				}

				// Example: 19,800,000 ms is 330 minutes, which gives "+05:30"; -18,000,000 ms
				// turns into 300 minutes after the sign is taken, which gives "-05:00".
				offset /= 60000;  // convert to minutes.

				Property.lastCachedOffsetS += Property.twoDigitString(offset / 60);
				Property.lastCachedOffsetS += ":";
				Property.lastCachedOffsetS += Property.twoDigitString(offset % 60);
			}
		}
	}

	/**
	 * Pads to two digits and keeps only the last two of longer numbers, so 7 gives "07" and 123
	 * gives "23".
	 */
	private static String twoDigitString(int number) {
		String val = String.valueOf(number);
		if (val.length() == 0)
			return "00";
		if (val.length() == 1)
			return "0" + val;
		if (val.length() == 2)
			return val;
		return val.substring(val.length() - 2);
	}

	public boolean isHidden() {
		return this.isHidden;
	}
	
	public boolean isEnum() {
		return this.isEnum;
	}

	public boolean isRequired() {
		return this.isRequired;
	}

  /**
   * Maps each array code to its element code, for example UBYTEARRAY to UBYTE. Any code not
   * listed, scalars included, comes back unchanged, and isArray depends on that.
   */
  public int getNonArrayPropType() {

      if (type == PropertyUtilities.STRINGARRAY)
         return PropertyUtilities.STRING;
      else if (type == PropertyUtilities.BYTEARRAY)
         return PropertyUtilities.BYTE;
      else if (type == PropertyUtilities.UBYTEARRAY)
         return PropertyUtilities.UBYTE;
      else if (type == PropertyUtilities.SHORTARRAY)
         return PropertyUtilities.SHORT;
      else if (type == PropertyUtilities.USHORTARRAY)
         return PropertyUtilities.USHORT;
      else if (type == PropertyUtilities.INTARRAY)
         return PropertyUtilities.INT;
      else if (type == PropertyUtilities.UINTARRAY)
         return PropertyUtilities.UINT;
      else if (type == PropertyUtilities.LONGARRAY)
         return PropertyUtilities.LONG;
      else if (type == PropertyUtilities.ULONGARRAY)
         return PropertyUtilities.ULONG;
      else if (type == PropertyUtilities.FLOATARRAY)
         return PropertyUtilities.FLOAT;
      else if (type == PropertyUtilities.DOUBLEARRAY)
         return PropertyUtilities.DOUBLE;
      else if (type == PropertyUtilities.BOOLEANARRAY)
         return PropertyUtilities.BOOLEAN;
      else if (type == PropertyUtilities.HEXBINARYARRAY)
         return PropertyUtilities.HEXBINARY;
      else if (type == PropertyUtilities.DATETIMEARRAY)
         return PropertyUtilities.DATETIME;
      else if (type == PropertyUtilities.DATEARRAY)
         return PropertyUtilities.DATE;
      else if (type == PropertyUtilities.TIMEARRAY)
         return PropertyUtilities.TIME;

      return type;
   }

   public Property getArrayElement(int index) {
      if (isArray() && getValueObject() != null) {
         // An index past the end, a non-array property or a null value gives null. A creation
         // failure is printed and also gives null. The element is a property of the element type
         // holding the element's own value, built without a metadata lookup.
         if (java.lang.reflect.Array.getLength(value) > index) {
            try {
               // The element is built with validation off, so no metadata lookup happens, and
               // setValueObject checks and copies the element against the element type. For
               // example int[]{4, 7} at index 1 gives an INT property holding 7. A negative index
               // passes the length check, so Array.get throws an unchecked
               // ArrayIndexOutOfBoundsException.
               Property element = new Property(getName(), resourceType, getNonArrayPropType(), false);
               element.setValueObject(java.lang.reflect.Array.get(value, index));
               return element;
            } catch (ResourceCollectionException e) {
               e.printStackTrace();
            }
         }
      }
      return null;
   }

   public boolean isArray() {
      // True exactly when getNonArrayPropType maps the type to a different code.
      return (getType() != getNonArrayPropType());
   }

   // The equals method checks if the passed object is equivalent
   // to the current Property instance.
   @Override
   public boolean equals(Object obj) {

      // Anything other than the same instance goes to equivalent, and an exception there counts as
      // not equal.
      if (this == obj)
         return true;

      try {
         return equivalent(obj);
      } catch (ResourceCollectionException e) {
         return false;
      }
   }

  @Override
  public int hashCode() {
     // Uses the usual 31 multiplier with a seed of 1. For example a null name with type t and a
     // null value gives 31 × (961 + t).
     final int prime = 31;
     int result = 1;
     // the name ignoring case, as equivalent() compares it
     result = prime * result + ((name == null) ? 0 : name.toUpperCase().hashCode());
     result = prime * result + type;
     // primitive arrays hash by their string form, matching equivalent()
     result = prime * result 
	+ ((value == null) ? 0 : (value instanceof Object[]) ? Arrays.asList((Object[]) value).hashCode() :
			(value.getClass().isArray() ? getValue().hashCode() : value.hashCode()));
     return result;
  }

	@Override
	public String toString() {
		return toString( "" );
	}

	/**
	 * A sensitive property shows ten X characters instead of its value. The name and type text go
	 * through Utilities.correctSize with widths 20 and 15 so that lines of output align.
	 */
	protected String toString(String indent) {
		String tempValue;

		if (this.isSensitive)
			tempValue = "XXXXXXXXXX";
		else
			if(value == null) {
				tempValue = "null";
			} else {
		tempValue = getValue();
			}

		return "Name: " + Utilities.correctSize(this.name, 20)
			+ "  Type: " + Utilities.correctSize(this.getTypeString(), 15)
			+ "  Value: " + tempValue;
	}

	public int compareTo(Property prop) {
		// Null values sort before non-null ones. Comparable values use their own compareTo, which
		// throws ClassCastException if the two classes differ, such as Integer against Long.
		// Arrays are not Comparable and compare by their string values from getValue().
		if (prop == null) {
			return 1;
		} else if (!(prop instanceof Property)) {
			return 1;
		} else if (this.value == null && prop.value == null) {
			return 0;
		} else if (this.value == null && prop.value != null) {
			return -1;
		} else if (this.value != null && prop.value == null) {
			return 1;

			// now the real (generalized) comparision work
		} else if (this.value instanceof Comparable && prop.value instanceof Comparable) {
			return ((Comparable) this.value).compareTo(prop.value);
		} else {
			// compare based on the string values
			return this.getValue().compareTo(prop.getValue());
		}
	}

	/**
	 * Any failure of clone, including a value that does not parse back, becomes a
	 * ResourceCollectionException with CLONE_NOT_SUPPORTED and the class name.
	 */
	public Object deepCopy() throws ResourceCollectionException {
		try {
			return clone();
		} catch (Throwable e) {
			throw new ResourceCollectionException(ResourceCollectionMessage.CLONE_NOT_SUPPORTED,
				new Object[] { getClass().getName() }, e);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {


      // super.clone gives a field-by-field copy, so fields not reassigned below, such as pd,
      // validate and isSensitive, are shared or copied as they are. The steps below replace the
      // collections and the value with fresh ones.
      Property property = (Property)super.clone();
      
      property.name = name;
      property.displayName = this.displayName;
      property.description = this.description;
      property.resourceType = this.resourceType;

      property.isEnum = this.isEnum;
      property.isHidden = this.isHidden;
      property.isRequired = this.isRequired;
      property.maxLen = this.maxLen;

      property.resourceType = resourceType;

      property.type = type;
      property.qualifierMap = null;

      if (null != qualifierMap) {
	// The copy is a Hashtable, which does not keep the original insertion order and throws
	// NullPointerException on a null key or value.
	property.qualifierMap = new Hashtable<String, String>();
	for(String key : qualifierMap.keySet()) {
		property.qualifierMap.put(key, qualifierMap.get(key));
	}
	   
      }
      // An empty list is not replaced, so the copy keeps the same empty list object as the
      // original.
      if (null != enumValues && enumValues.size() > 0) {
         property.enumValues = new ArrayList<String>(enumValues.size());
         for(String item : enumValues) {
            property.enumValues.add(item); 
         }
      }
      try {
         // The value is rebuilt by writing it to text and parsing it back, which yields
         // independent arrays and Dates. For example int[]{1, 2} becomes "{ 1, 2 }" and then a new
         // int[]. A value whose text does not parse back makes clone throw
         // CloneNotSupportedException.
         property.setValue(type, (value == null ? null : getValueString(value, type)));
      } catch (ResourceCollectionException e) {
         throw new CloneNotSupportedException("Property Set Failed");
      }
      return property;
   }

  /**
  * Compares this Property with the Object passed,
  * and returns <code>true</code> if both objects are logically equivalent
  * <p>For the property value to be equivalent, all of the following conditions
  * are checked:
  * <UL>
  * <LI>Types are same </LI>
  * <LI>Properties are the same (names must be the same)</LI>
  * <LI>Corresponding property values are the same</LI>
  * </UL>
  * The values must be equivalent according to the equals() method of each
  * value's class. If the values are not the same, the this property's value
  * and the passed property's value are converted to a String and these
  * string values are used for comparison. See the javadoc for the
  * <code>getValue()</code> method for details on how
  * data values are converted to String. 
  *
  * <ul>
  *   <li>If the methods arguments are <code>null</code>, then this
  *       method returns <code>false</code>. </li>
  *   <li>If the methods argument is a class (or subclass) other than
  *       <code>Property</code>, then this
  *       method returns <code>false</code>. </li>
  *   <li>If the method argument is an <code>Property</code> and
  *       either the two objects have the same name
  *       and have equivalent property values, then
  *       this method returns <code>true</code>,
  *       regardless of whether either of the property instances share
  *       any other equivalent attributes.</li>
  *   <li>If the method argument is an <code>Property</code>, but
  *       their names or values are not equivalent then the method returns
  *       <code>false</code>.</li>
  * </ul>
  *
  * @param   obj   the object to compare this <code>Property</code> instance
  * against.
  * @return  <code>true</code> if the objects are similar, <code>false</code>
  * otherwise.
     */
    public boolean equivalent(Object obj)
    throws ResourceCollectionException {

       if ((obj == null) || (!(obj instanceof Property))) {
           return false;
       }
    
       // Property is similar if they have the same name and
       // value is also the same and type is the same.
       Property p = (Property) obj;
    
       // Compare type
       if(this.type != p.type)
       	  return false;

       // Compare Name
       // Make a case insensitive comparision at this time
       if (! name.equalsIgnoreCase(p.name)) {
          return false;
       }
    
       // Compare values
       if(this.value == null && p.value != null ||
       	  this.value != null && p.value == null)
       	  	return false;
       	  	
       // Arrays compare by identity under equals, so two separate int[]{1, 2} reach the string
       // comparison below and match as "{ 1, 2 }". The same holds for an INT property holding
       // Integer 5 against one holding Long 5, since both give "5".
       if(this.value == p.value || this.value != null && this.value.equals(p.value))
       		return true;
       	
       try {
	  // fall back to comparing the string forms of the values
	     return getValue().equals( p.getValue() );
       }catch(Throwable t){
       	     // A failing conversion, such as a value whose class does not fit its type, counts as
       	     // not equivalent rather than throwing.
       	     return false;
       }
    }
   
	/**
	 * Returns the live map, so changes made by the caller show up in this property.
	 */
	public Map<String, String> getQualifierMap() {
		return qualifierMap;
	}
	
	/**
	 * Stores the caller's map as it is, without a copy; clone later rebuilds it.
	 */
	public void setQualifierMap(Map<String, String> qualifierMap) {
		this.qualifierMap = qualifierMap;
	}
	
	public void addQualifierMap(String key, String value) {
		if(null == qualifierMap) {
			// A LinkedHashMap keeps qualifiers in the order they were added, and adding an
			// existing key replaces its value.
			qualifierMap = new LinkedHashMap<>(0);
		}
		qualifierMap.put(key, value);
	}
	
	public int getMaxLen() {
		return maxLen;
	}
	
	public void setMaxLen(int maxLen) {
		this.maxLen = maxLen;
	}
        
        public PropertyDefinition getPd() {
                return pd;
        }

        public void setPd(PropertyDefinition pd) {
                this.pd = pd;
        }
}
