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
 * A named value tagged with an int type code from 1 to 35, in the order listed in getTypeString; 0
 * means the type is not set yet. The value is stored as a matching Java object, such as int[] for
 * int[] (21) or Date for dateTime (3).
 */
public class Property implements Copyable, Comparable<Property> {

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
	private int type = 0;
	private Object value;
	public String displayName;
	private List<String> enumValues;
	public String description;
	public String resourceType;

	private boolean isHidden = false;
	protected boolean isRequired = false;
	protected boolean isEnum = false; 
	protected boolean isSensitive = false;
	private int maxLen = 0;
	private Map<String, String> qualifierMap;
	private PropertyDefinition pd;

	/**
	 * These caches are static, so they are shared by every Property in the process and read and
	 * written without locking.
	 */
	private static long lastCachedOffsetTime = 0;
	public static long lastCachedOffset = 0;
	public static String lastCachedOffsetS = "";
	
	//force all values to be GMT timezone
	public static boolean isGMT = false;
	
        public boolean validate = false;

        
        /**
         * A type of 0 leaves the property untyped until setValueObject detects a type from the
         * first value.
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
        this(name_, resourceType_, type, validate_);
        
        // With a non-zero type a String value is parsed as that type, and any other object is
        // checked against it. Type 0 detects the type from the object.
        if (type != 0 && (value == null || value instanceof String))
			setValue(type, (String) value);
		else
                        setValueObject(value);
		}
        
        public Property(PropertyDefinition propertyDefinition_, String name_, String resourceType_, boolean validate_) {
                name = name_;
                this.resourceType = resourceType_;
                this.validate = validate_;

                // The type comes only from the definition. The definition itself is not kept in
                // pd.
                type = propertyDefinition_.getTypeInt();

                if (null != propertyDefinition_.getQualifier(PropertyDefinition.QUALIFIER_NAME_ENUM)) {
                        // Qualifier text other than "true" (any case) gives false.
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
                        // A non-numeric maxLen qualifier throws NumberFormatException.
                        maxLen = new Integer(propertyDefinition_.getQualifier(PropertyDefinition.QUALIFIER_NAME_MAXLEN).getValue());
                }

        }

        /**
         * This leaves resourceType null and validate false. The value is set as in the constructor
         * above.
         */
        public Property(String name_, Object value, int type)
                        throws ResourceCollectionException {
                this.name = name_;
                this.type = type;
                if (type != 0 && (value == null || value instanceof String))
                setValue(type, (String) value);
                else
                setValueObject(value);
        }

	public static Property createProperty(String name_, String resourceType_, int type_,
		boolean validate_)
		throws ResourceCollectionException {
            // A null name or resourceType gives null, not a Property.
            if ((null != resourceType_) && (null != name_)) {
        		PropertyDefinition pd = USMiMetadataService.getProperty(resourceType_, name_);

        		// When validating, the metadata type is used and type_ is ignored. Without
        		// metadata, validation fails with an exception. Without validation, the lookup
        		// result is unused.
        		if ((validate_) && (null != pd)) {
        			return new Property(pd, name_, resourceType_, validate_);
        		} else if ((validate_)) {
        				throw new ResourceCollectionException("Property " + name_ + " under " + resourceType_ + "doesn't exist!");
        		} 

       			return new Property(name_, resourceType_, type_, validate_);

            }

		return null;
	}

	public static Property createProperty(String name_, String resourceType_,
		Object value_, int type_, boolean validate_)
		throws ResourceCollectionException {

                if ((null != resourceType_) && (null != name_)) {
        		PropertyDefinition pd = USMiMetadataService.getProperty(resourceType_, name_);
			
        		if ((validate_) && (null != pd)) {
        			Property property = new Property(pd, name_, resourceType_, validate_);

				// A String is parsed using the metadata type. Any other object goes through
				// setValueObject and is checked by copyValue.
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
		this.type = type_;
	}

	/**
	 * Sets the type of this property.
	 * 
	 * @param type_
	 *            String representation of the data type
	 */
	public void setType(String type_) {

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
		String val = getValue();
		// For "abcdefgh" with maxLength 5, the result is "abcde...". A null value shows as "null".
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
		if (type == 1)
			return "string";
		else if (type == 2)
			return "date";
		else if (type == 3)
			return "dateTime";
		else if (type == 4)
			return "time";
		else if (type == 5)
			return "byte";
		else if (type == 6)
			return "short";
		else if (type == 7)
			return "int";
		else if (type == 8)
			return "long";
		else if (type == 9)
			return "unsignedByte";
		else if (type == 10)
			return "unsignedShort";
		else if (type == 11)
			return "unsignedInt";
		else if (type == 12)
			return "unsignedLong";
		else if (type == 13)
			return "float";
		else if (type == 14)
			return "double";
		else if (type == 15)
			return "boolean";
		else if (type == 16)
			return "hexBinary";
		else if (type == 17)
			return "base64Binary";
		else if (type == 18)
			return "tokens";
		else if (type == 19)
			return "bitmask";
		else if (type == 20)
			return "string[]";
		else if (type == 21)
			return "int[]";
		else if (type == 22)
			return "long[]";
		else if (type == 23)
			return "byte[]";
		else if (type == 24)
			return "short[]";
		else if (type == 25)
			return "boolean[]";
		else if (type == 26)
			return "double[]";
		else if (type == 27)
			return "float[]";
		else if (type == 28)
			return "date[]";
		else if (type == 29)
			return "datetime[]";
		else if (type == 30)
			return "time[]";
		else if (type == 31)
			return "ubyte[]";
		else if (type == 32)
			return "ushort[]";
		else if (type == 33)
			return "uint[]";
		else if (type == 34)
			return "ulong[]";
		else if (type == 35)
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
		return getValueString(value, type);
	}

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
    	// The type is detected from the object only when this property has none yet. An existing
    	// type always wins, and copyValue checks the object against it.
    	int type = getType(value);
    	if(this.type == 0) 
    		this.type = type;

    	// make a copy so that underlying property value cannot be corrupted!
    	this.value = Property.copyValue(value, this.type, name, resourceType);
	}	

	
	private boolean isSimilarType(int sourceType, int targetType) {

		if (sourceType == targetType)
			return true;
		else if (targetType == 3
			&& sourceType == 2)
			return true;
		else if (targetType == 29
			&& sourceType == 28)
			return true;
		else if (targetType == 7
			&& sourceType == 10)
			return true;
		else if (targetType == 21
			&& sourceType == 32)
			return true;
		else if (targetType == 8
			&& (sourceType == 11 || sourceType == 12))
			return true;
		else if (targetType == 22
			&& (sourceType == 33 || sourceType == 34))
			return true;
		else if (targetType == 6
			&& sourceType == 9)
			return true;
		else if (targetType == 24
			&& sourceType == 31)
			return true;
		else
			return false;

	}
		
	private void setValue(int type, String valueString)
		throws ResourceCollectionException {
		// The value is cleared first and each branch assigns it only at the end. A null string, or
		// a parse that throws, therefore leaves the value null.
		value = null;
		if (valueString == null)
			return;
		try {
                        int i = 0;
			if (type == 1)
				value = new String(valueString);
			else if (type == 5)
				value = Byte.valueOf(valueString);
			else if (type == 6)
				value = Short.valueOf(valueString);
			else if (type == 7)
				value = Integer.valueOf(valueString);
			else if (type == 8)
				value = Long.valueOf(valueString);
			else if (type == 9)
				value = Short.valueOf(valueString);
			else if (type == 10)
				value = Integer.valueOf(valueString);
			else if (type == 11)
				value = Long.valueOf(valueString);
			else if (type == 12)
				value = Long.valueOf(valueString);
			else if (type == 13)
				value = Float.valueOf(valueString);
			else if (type == 14)
				value = Double.valueOf(valueString);
			else if (type == 15) {
				// Only "true" in any case becomes true after this. Boolean.valueOf turns any other
				// text, including "N" or "1", into false.
				if(valueString.equalsIgnoreCase("Y"))
					valueString = "true";
				value = Boolean.valueOf(valueString);
			}else if (type == 16)
				value = convertFromHexString(valueString);
			else if (type == 17)
				value = new String(valueString);
			else if (type == 2) {
				// A date that fails to parse raises ResourceCollectionException, as the numeric
				// branches do.
				value = Property.dropMillisecs(Property.parse(PropertyUtilities.dateFormatter, valueString));
			} else if (type == 4) {
				value = Property.dropMillisecs(Property.parse(PropertyUtilities.timeFormatter, valueString));
			} else if (type == 3) {
				value = Property.parseDate(valueString);
			} else if (type == 18) {
				// StringTokenizer skips empty tokens, so "a;;b" gives two tokens, not three.
				StringTokenizer tokenizer = new StringTokenizer(valueString, ";");
				String[] temp = new String[tokenizer.countTokens()];
				for(i = 0; i < temp.length; i++) {
					temp[i] = tokenizer.nextToken();
				}
				value = temp;
			} else if (type == 19) {
				value = new BitMask(valueString);
			} else if (type == 20) {
				String[] sub = PropertyUtilities.parseDelimitedStringArrayList(valueString);
				for(i = 0; i < sub.length; i++) {
					if(sub[i] == null || sub[i].equals("null")) {
						sub[i] = null;
					} else {
						// A non-null element is expected to keep its surrounding quotes, which are
						// cut off here. A bare null means a null entry, matching what
						// getValueString writes for type 20.
						sub[i] = sub[i].substring (1,  sub[i].length () - 1);
					}
				}
				value = sub;
			} else if (type == 21) {
				String[] sub = parseDelimitedList(valueString);
				int[] tmp = new int[sub.length];
				for(i = 0; i < sub.length; i++) {
					tmp[i] = Integer.parseInt(sub[i]);
				}
				value = tmp;
			} else if (type == 22) {
				String[] sub = parseDelimitedList(valueString);
				long[] tmp = new long[sub.length];
				for(i = 0; i < sub.length; i++) {
					tmp[i] = Long.parseLong(sub[i]);
				}
				value = tmp;
			} else if (type == 23) {
				String[] sub = parseDelimitedList(valueString);						
				byte[] tmp = new byte[sub.length];
				for(i = 0; i < sub.length; i++) {
					tmp[i] = Byte.parseByte(sub[i]);
				}
				value = tmp;
			} else if (type == 24) {
				String[] sub = parseDelimitedList(valueString);
				short[] tmp = new short[sub.length];
				for(i = 0; i < sub.length; i++) {
					tmp[i] = Short.parseShort(sub[i]);
				}
				value = tmp;
			} else if (type == 25) {
				String[] sub = parseDelimitedList(valueString);
				boolean[] tmp = new boolean[sub.length];
				for(i = 0; i < sub.length; i++) {

					// "True" or "Y" in any case is true. Every other element, including numbers,
					// is false.
					tmp[i] = sub[i].equalsIgnoreCase("True") || sub[i].equalsIgnoreCase("Y");
				}
				value = tmp;
			} else if (type == 26) {
				String[] sub = parseDelimitedList(valueString);
				double[] tmp = new double[sub.length];
				for(i = 0; i < sub.length; i++) {
					tmp[i] = Double.parseDouble(sub[i]);
				}
				value = tmp;
			} else if (type == 27) {
				String[] sub = parseDelimitedList(valueString);
				float[] tmp = new float[sub.length];
				for(i = 0; i < sub.length; i++) {
					tmp[i] = Float.parseFloat(sub[i]);
				}
				value = tmp;
			} else if (type == 28) {
				String[] sub = parseDelimitedList(valueString);
				Date[] tmp = new Date[sub.length];
				for(i = 0; i < sub.length; i++) {
					// An element that fails to parse stays null in the array. Parsing of the other
					// elements goes on.
					try {
						tmp[i] = Property.dropMillisecs(Property.parse(PropertyUtilities.dateFormatter, sub[i]));
					} catch (Throwable e) {
					}
				}
				value = tmp;
			} else if (type == 29) {
				String[] sub = parseDelimitedList(valueString);
				Date[] tmp = new Date[sub.length];
				for(i = 0; i < sub.length; i++) {
					tmp[i] = Property.parseDate(sub[i]);
				}
				value = tmp;
			} else if (type == 30) {
				String[] sub = parseDelimitedList(valueString);
				Date[] tmp = new Date[sub.length];
				for(i = 0; i < sub.length; i++) {
					try {
						tmp[i] = Property.dropMillisecs(Property.parse(PropertyUtilities.timeFormatter, sub[i]));
					} catch (Throwable e) {
					}
				}
				value = tmp;
			} else if (type == 31) {
				String[] sub = parseDelimitedList(valueString);
				short[] tmp = new short[sub.length];
				for(i = 0; i < sub.length; i++) {
					tmp[i] = Short.parseShort(sub[i]);
				}
				value = tmp;
			} else if (type == 32) {
				String[] sub = parseDelimitedList(valueString);
				int[] tmp = new int[sub.length];
				for(i = 0; i < sub.length; i++) {
					tmp[i] = Integer.parseInt(sub[i]);
				}
				value = tmp;
			} else if (type == 33) {
				String[] sub = parseDelimitedList(valueString);
				long[] tmp = new long[sub.length];
				for(i = 0; i < sub.length; i++) {
					tmp[i] = Long.parseLong(sub[i]);
				}
				value = tmp;
			} else if (type == 34) {
				String[] sub = parseDelimitedList(valueString);
				long[] tmp = new long[sub.length];
				for(i = 0; i < sub.length; i++) {
					tmp[i] = Long.parseLong(sub[i]);
				}
				value = tmp;
			} else if (type == 35) {
				String[] sub = parseDelimitedList(valueString);
				byte[][] tmp = new byte[sub.length][];
				for(i = 0; i < sub.length; i++) {
					tmp[i] = convertFromHexString(sub[i]);
				}
				value = tmp;
			} else if (type == 36) {
				String[] sub = parseDelimitedList(valueString);
				BitMask[] tmp = new BitMask[sub.length];
				for(i = 0; i < sub.length; i++) {
					tmp[i] = sub[i].equalsIgnoreCase("null") ? null : new BitMask(sub[i]);
				}
				value = tmp;
			}
		} catch (Exception e) {
                        String errorString = "Property.setValue(): Exception setting " +
                        "property " + getName() + " to valueString " + valueString;
                        throw new ResourceCollectionException(errorString, e);
		}
	}
	
	protected String[] parseDelimitedList(String list) {
		if(list.equals("{ }")) {
			return new String[0];
		}
		// This expects the "{ a, b }" form that getValueString writes: drop the leading "{ " and
		// trailing " }", then split on ", ". "{ 1, 2 }" gives ["1", "2"]. "{ }" is special-cased
		// because substring(2, 1) would throw.
		String strippedList = list.substring(2, list.length() - 2);
		return strippedList.split(", ");
	}

    /**
     * Detects the property type from the Java type of the value;
     * returns 0 if the value is null or of an unknown type.
     */
    public int getType(Object value)
    {
    	// A null value or an unlisted class gives 0, which leaves an untyped property untyped.
    	if (value == null)
    		return 0;
    	
    	if (value instanceof String)
    		return 1;
    	else if (value instanceof Date)
			return 3;
    	else if (value instanceof Byte)
			return 5;
    	else if (value instanceof Short)
			return 6;
    	else if (value instanceof Integer)
			return 7;
    	else if (value instanceof Long)
			return 8;
    	else if (value instanceof Float)
			return 13;
    	else if (value instanceof Double)
			return 14;
    	else if (value instanceof Boolean)
			return 15;
    	else if (value instanceof byte[] || value instanceof Byte[])
			return 16;    		
    	else if (value instanceof String[])
			return 20;
    	else if (value instanceof int[] || value instanceof Integer[])
    		return 21;
    	else if (value instanceof long[] || value instanceof Long[])
    		return 22;
    	else if (value instanceof byte[] || value instanceof Byte[])
    		return 23;
    	else if (value instanceof short[] || value instanceof Short[])
    		return 24;
    	else if (value instanceof boolean[] || value instanceof Boolean[])
    		return 25;
    	else if (value instanceof double[] || value instanceof Double[])
    		return 26;
    	else if (value instanceof float[] || value instanceof Float[])
    		return 27;
    	else if (value instanceof Date[])
    		return 29;
    	else if (value instanceof int[] || value instanceof Integer[])
    		return 32;
    	else if (value instanceof byte[][] || value instanceof Byte[][])
			return 35;    		
        
        return 0;
    }

	protected static String getValueString(Object value, int type) {
		// A null value is shown as the text "null", so getValue() never returns null for it.
		if(value == null) {
			return "null";
		}
		if (type == 2)
			 return format (PropertyUtilities.dateFormatter, (Date) value);
		else if (type == 4)
			return format(PropertyUtilities.timeFormatter, (Date) value);
		else if (type == 3)
			return Property.parseDate((Date) value);
		else if (type == 16)
			return convertToHexString((byte[]) value);
		else if (type == 18) {
			String val = "";
			String[] tokens = (String[]) value;
			for(int i = 0; i < tokens.length; i++) {
				// Tokens are joined with ";" and no trailing separator, the form setValue splits
				// again.
				val += (i +1 < tokens.length) ? (tokens[i] + ";") : (tokens[i] ) ;
			}
			return val;
		} else if(type == 20) {
			String val[] = (String[]) value;
			StringBuffer sb = new StringBuffer();
			// Arrays are written as "{ a, b }", with one space before "}". An empty array becomes
			// "{ }", which parseDelimitedList reads back as an empty array.
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				if(val[i] != null) {
					sb.append("'");
					sb.append(val[i]);
					// Non-null strings are quoted and null entries are written bare. {"a", null}
					// becomes "{ 'a', null }".
					sb.append((i +1 < val.length) ? ("', "): ("' ")) ;
				} else {
					sb.append((i +1 < val.length) ? ("null, "): ("null ")) ;
				}
			}
			sb.append("}");
			return sb.toString();
		} else if(type == 21) {
			int val[] = (int[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(Integer.toString(val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == 22) {
			long val[] = (long[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(Long.toString(val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == 23) {
			byte val[] = (byte[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(Byte.toString(val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == 24) {
			short val[] = (short[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(Short.toString(val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == 25) {
			boolean val[] = (boolean[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(Boolean.toString(val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == 26) {
			double val[] = (double[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(Double.toString(val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == 27) {
			float val[] = (float[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(Float.toString(val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == 28) {
			Date val[] = (Date[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append( format(PropertyUtilities.dateFormatter,val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == 29) {
			Date val[] = (Date[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(Property.parseDate(val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == 30) {
			Date val[] = (Date[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(format(PropertyUtilities.timeFormatter,val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == 31) {
			short val[] = (short[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(Short.toString(val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == 32) {
			int val[] = (int[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(Integer.toString(val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == 33) {
			long val[] = (long[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(Long.toString(val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == 34) {
			long val[] = (long[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			for (int i=0; i< val.length; i++) { 
				sb.append(Long.toString(val[i]));
				sb.append((i +1 < val.length) ? (", "): (" ")) ;
			}
			sb.append("}");
			return sb.toString();
		} else if(type == 35) {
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
		return value.toString();
	}
	
	/**
	 * Matching ignores case. Null or unknown text gives 0. The unsigned array types accept both
	 * the short and the long spelling.
	 */
	public static int getTypeFromString(String typeString) {
		int finaltype = 0;
		if(typeString == null)
			finaltype = 0;
		else if (typeString.equalsIgnoreCase("string"))
			finaltype = 1;
		else if (typeString.equalsIgnoreCase("date"))
			finaltype = 2;
		else if (typeString.equalsIgnoreCase("dateTime"))
			finaltype = 3;
		else if (typeString.equalsIgnoreCase("time"))
			finaltype = 4;
		else if (typeString.equalsIgnoreCase("byte"))
			finaltype = 5;
		else if (typeString.equalsIgnoreCase("short"))
			finaltype = 6;
		else if (typeString.equalsIgnoreCase("int"))
			finaltype = 7;
		else if (typeString.equalsIgnoreCase("long"))
			finaltype = 8;
		else if (typeString.equalsIgnoreCase("unsignedByte"))
			finaltype = 9;
		else if (typeString.equalsIgnoreCase("unsignedShort"))
			finaltype = 10;
		else if (typeString.equalsIgnoreCase("unsignedInt"))
			finaltype = 11;
		else if (typeString.equalsIgnoreCase("unsignedLong"))
			finaltype = 12;
		else if (typeString.equalsIgnoreCase("float"))
			finaltype = 13;
		else if (typeString.equalsIgnoreCase("double"))
			finaltype = 14;
		else if (typeString.equalsIgnoreCase("boolean"))
			finaltype = 15;
		else if (typeString.equalsIgnoreCase("hexBinary"))
			finaltype = 16;
		else if (typeString.equalsIgnoreCase("base64Binary"))
			finaltype = 17;
		else if (typeString.equalsIgnoreCase("tokens"))
			finaltype = 18;
		else if (typeString.equalsIgnoreCase("bitmask"))
			finaltype = 19;
		else if (typeString.equalsIgnoreCase("string[]"))
			finaltype = 20;
		else if (typeString.equalsIgnoreCase("int[]"))
			finaltype = 21;
		else if (typeString.equalsIgnoreCase("long[]"))
			finaltype = 22;
		else if (typeString.equalsIgnoreCase("byte[]"))
			finaltype = 23;
		else if (typeString.equalsIgnoreCase("short[]"))
			finaltype = 24;
		else if (typeString.equalsIgnoreCase("boolean[]"))
			finaltype = 25;
		else if (typeString.equalsIgnoreCase("double[]"))
			finaltype = 26;
		else if (typeString.equalsIgnoreCase("float[]"))
			finaltype = 27;
		else if (typeString.equalsIgnoreCase("date[]"))
			finaltype = 28;
		else if (typeString.equalsIgnoreCase("datetime[]"))
			finaltype = 29;
		else if (typeString.equalsIgnoreCase("time[]"))
			finaltype = 30;
		else if (typeString.equalsIgnoreCase("ubyte[]") || 
			 typeString.equalsIgnoreCase("unsignedByte[]")){
			finaltype = 31;
		} else if (typeString.equalsIgnoreCase("ushort[]") ||
			      typeString.equalsIgnoreCase("unsignedShort[]")){
			finaltype = 32;
		} else if (typeString.equalsIgnoreCase("uint[]") ||
			      typeString.equalsIgnoreCase("unsignedInt[]")){
			finaltype = 33;
		} else if (typeString.equalsIgnoreCase("ulong[]") ||
			      typeString.equalsIgnoreCase("unsignedLong[]")){
			finaltype = 34;
		} else if (typeString.equalsIgnoreCase("hexbinary[]"))
			finaltype = 35;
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
		if (obj == null)
			return null;

		Object copy = obj;
		// String and base64Binary accept any object via toString(). The numeric types below keep
		// the object as given, so an int-typed property can hold a Long or BigInteger.
		if ((type == 1 || type == 17) && !(obj instanceof String))
        	copy = obj.toString();
	    else if (type == 5 && !(obj instanceof Byte))
			throw new ResourceCollectionException(
				"Property " + name + " of in " + resourceType + " expects the value to be a Byte");
		else if((type == 7 ||
				 type == 10 ||
				 type == 8 ||
				 type == 11 ||
				 type == 12 ||
				 type == 6 ||
				 type == 9) &&
				!(obj instanceof Integer || 
				  obj instanceof Long || 
				  obj instanceof BigInteger ||
				  obj instanceof Short))
			throw new ResourceCollectionException(
				"Property " + name + " of in " + resourceType + " expects the value to be a Integer or Long or Short");
		else if (type == 13 && !(obj instanceof Float))
			throw new ResourceCollectionException(
				"Property " + name + " of in " + resourceType + " expects the value to be a Float");
		else if (type == 14 && !(obj instanceof Double))
			throw new ResourceCollectionException(
				"Property " + name + " of in " + resourceType + " expects the value to be a Double");
		else if (type == 15 && !(obj instanceof Boolean))
			throw new ResourceCollectionException(
				"Property of type " + resourceType + " expects the value to be a Boolean");
		else if (type == 16) {
			// Arrays are unboxed by convertArray and then copied into a new array. The stored
			// value never shares an array with the caller.
			byte[] tmp1 = (byte[])convertArray(obj, 5);
			byte[] tmp2 = new byte[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
		} else if (type == 2)
			copy = Property.dropMillisecs((Date) obj);
	    else if (type == 4)
			copy = Property.dropMillisecs((Date) obj);
	    else if (type == 3)
			copy = Property.dropMillisecs((Date) obj);
	    else if (type == 18) {
			String[] tmp1 = (String[])convertArray(obj, 1);
			String[] tmp2 = new String[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == 20) {
			String[] tmp1 = (String[])convertArray(obj, 1);
			String[] tmp2 = new String[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == 21) {
			int[] tmp1 = (int[])convertArray(obj, 7);
			int[] tmp2 = new int[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == 22) {
			long[] tmp1 = (long[])convertArray(obj, 8);
			long[] tmp2 = new long[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == 23) {
			byte[] tmp1 = (byte[])convertArray(obj, 5);
			byte[] tmp2 = new byte[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == 24) {
			short[] tmp1 = (short[])convertArray(obj, 6);
			short[] tmp2 = new short[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == 25) {
			boolean[] tmp1 = (boolean[])convertArray(obj, 15);
			boolean[] tmp2 = new boolean[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == 26) {
			double[] tmp1 = (double[])convertArray(obj, 14);
			double[] tmp2 = new double[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == 27) {
			float[] tmp1 = (float[])convertArray(obj, 13);
			float[] tmp2 = new float[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == 28) {
			Date[] tmp1 = (Date[])convertArray(obj, 2);
			Date[] tmp2 = new Date[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == 29) {
			Date[] tmp1 = (Date[])convertArray(obj, 2);
			Date[] tmp2 = new Date[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == 30) {
			Date[] tmp1 = (Date[])convertArray(obj, 2);
			Date[] tmp2 = new Date[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == 31){
			short[] tmp1 = (short[])convertArray(obj, 6);
			short[] tmp2 = new short[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == 32){
			int[] tmp1 = (int[])convertArray(obj, 7);
			int[] tmp2 = new int[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == 33){
			long[] tmp1 = (long[])convertArray(obj, 8);
			long[] tmp2 = new long[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == 34){
			long[] tmp1 = (long[])convertArray(obj, 8);
			long[] tmp2 = new long[tmp1.length];
			System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
			copy = tmp2;
	    } else if (type == 35) {
			byte[][] tmp1 = (byte[][])convertArray(obj, 16);
			byte[][] tmp2 = new byte[tmp1.length][];
			// Each inner byte array is copied as well, so the outer and inner arrays are both
			// private.
			for(int i = 0; i < tmp1.length; i++) {
				tmp2[i] = new byte[tmp1[i].length];
				System.arraycopy(tmp1[i], 0, tmp2[i], 0, tmp1[i].length);
			}
			copy = tmp2;
	    }
		
		return copy;
	}
	
	private static Object convertArray(Object array, int type) {
	
		// Boxed and reference arrays are Object[] and are converted element by element here. A
		// null element throws on unboxing. Primitive arrays fall through and are returned
		// unchanged for the caller to copy.
		if(array instanceof Object[]) {
			Object[] objArray = (Object[]) array;
			if(type == 7) {
				int[] primArray = new int[objArray.length];
				for(int i = 0; i < primArray.length; i++) {
					primArray[i] = ((Integer)objArray[i]).intValue();
				}
				return primArray;
			} else if(type == 6) {
				short[] primArray = new short[objArray.length];
				for(int i = 0; i < primArray.length; i++) {
					primArray[i] = ((Short)objArray[i]).shortValue();
				}
				return primArray;
			} else if(type == 15) {
				boolean[] primArray = new boolean[objArray.length];
				for(int i = 0; i < primArray.length; i++) {
					primArray[i] = ((Boolean)objArray[i]).booleanValue();
				}
				return primArray;
			} else if(type == 14) {
				double[] primArray = new double[objArray.length];
				for(int i = 0; i < primArray.length; i++) {
					primArray[i] = ((Double)objArray[i]).doubleValue();
				}
				return primArray;
			} else if(type == 13) {
				float[] primArray = new float[objArray.length];
				for(int i = 0; i < primArray.length; i++) {
					primArray[i] = ((Float)objArray[i]).floatValue();
				}
				return primArray;
			} else if(type == 8) {
				long[] primArray = new long[objArray.length];
				for(int i = 0; i < primArray.length; i++) {
					primArray[i] = ((Long)objArray[i]).longValue();
				}
				return primArray;
			} else if(type == 5) {
				byte[] primArray = new byte[objArray.length];
				for(int i = 0; i < primArray.length; i++) {
					primArray[i] = ((Byte)objArray[i]).byteValue();
				}
				return primArray;
			} else if(type == 1) {
				String[] stringArray = new String[objArray.length];
				for(int i = 0; i < stringArray.length; i++) {
					stringArray[i] = (String)objArray[i];
				}
				return stringArray;
			} else if(type == 2) {
				Date[] dateArray = new Date[objArray.length];
				for(int i = 0; i < dateArray.length; i++) {
					// Each Date is rebuilt from its time, so stored dates are not shared with the
					// caller.
					dateArray[i] = new Date(((Date)objArray[i]).getTime());
				}
				return dateArray;
			} else if(type == 16) {
				byte[][] primArray = new byte[objArray.length][];
				for(int i = 0; i < primArray.length; i++) {
					primArray[i] = (byte[])((byte[])objArray[i]);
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
	
	private static byte[] convertFromHexString(String hexString) {
		hexString = hexString.toLowerCase();
		
		// Two hex digits make one byte, and an odd trailing digit is ignored. "ff" parses to 255,
		// and the cast stores -1.
		byte[] hexData = new byte[hexString.length() / 2];
		for(int i = 0; i < hexString.length() / 2; i++) {
			hexData[i] = (byte) Integer.parseInt( 
				hexString.substring(i*2, (i * 2) + 2), 16 );
		}
		return hexData;
	}
	
	private static String convertToHexString(byte[] hexData) {
		String hexString = "";
		for(int i = 0; i < hexData.length; i++) {
			hexString += Property.toHexString(hexData[i]);
		}
		return hexString;
	}
	
	private static String toHexString(byte b) {
		// Integer.toHexString sign-extends a negative byte: (byte)0xF0 gives "FFFFFFF0", cut to
		// its last two digits "F0". A byte of 10 gives "A", padded to "0A".
		String x = Integer.toHexString(b).toUpperCase();
		if (x.length() == 0)
			return "00";
		if (x.length() == 1)
			return "0" + x;
		if (x.length() == 2)
			return x;
		return x.substring(x.length() - 2);
	}
	
	protected static boolean isValidType(int type) {
		// Only codes 1 to 35 are valid. Code 0, the unset type, is rejected.
		if(type < 1 || type > 35) {
			return false;
		}
		return true;
	}
	
	public static Date parseDate(String timestamp)
		throws ResourceCollectionException {

		if (timestamp == null)
			return null;
		// The timestamp must contain 'T'. Without it, indexOf gives -1 and substring(0, -1) throws
		// StringIndexOutOfBoundsException before the try block.
		int index = timestamp.indexOf("T");
		String date = timestamp.substring(0, index);
		String time = timestamp.substring(index + 1);

		// Look for timezone info. It's okay not to have it.
		String tzString = "";
		Date theDate = null;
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

		// Without a "Z" or "±hh:mm" suffix, tzString stays empty and the time is returned as the
		// formatter parsed it, with no shift.
		if (tzString.length() != 6)
		   return Property.dropMillisecs(theDate);
	
		int hour = Integer.parseInt(tzString.substring(1,3));
		int min  = Integer.parseInt(tzString.substring(4,6));
		// The offset is in milliseconds. For "+05:30", hour 5 and min 30 give 5*3600000 + 30*60000
		// = 19,800,000 ms.
		long theOffset = hour*3600000 + min*60000;
		if (tzString.startsWith("-")) 
		  theOffset = 0-theOffset;	
	
		// With isGMT set, the stamp's own offset is ignored and the parsed time is kept unshifted.
		if(Property.isGMT){
		    return Property.dropMillisecs(new Date(theDate.getTime()));
        }
		// The parsed wall time has the local offset in force on that date added and the stamp's
		// offset subtracted. With a local offset of +01:00 (3,600,000) and a stamp of "-05:00"
		// (theOffset -18,000,000), 21,600,000 ms are added.
		return Property.dropMillisecs(new Date(theDate.getTime()
				+PropertyUtilities.lclFormatter.getTimeZone().getOffset(theDate.getTime())-theOffset));
	}

	public static String parseDate(Date timestamp) {
		if(timestamp == null)
			return null;
		String date = Property.format(PropertyUtilities.dateFormatter, timestamp);
		String time = Property.format(PropertyUtilities.timeFormatter, timestamp);

		if(Property.isGMT){
                    return date + "T" + time + Property.getTimeZoneOffsetString();
		}
		//return the offset in force at the timestamp
		return date + "T" + time + Property.format(PropertyUtilities.offsetFormatter, timestamp);
	}

	private static String format(SimpleDateFormat sdf, Date date) {
		String formattedDate = null;
		// SimpleDateFormat keeps parse state in the instance. Access to the shared
		// PropertyUtilities formatters is serialised by locking the formatter itself.
		synchronized(sdf) {
                     formattedDate = sdf.format(date);
	        }
		return formattedDate;
	}

	private static Date parse(SimpleDateFormat sdf, String date) throws ParseException {
		Date parsedDate = null;
		synchronized(sdf) {
                      parsedDate = sdf.parse(date);
	        }
		return parsedDate;
	}
	
	/**
	 * This always returns a new Date, so callers never share the argument. For 1,234,567 ms the
	 * result is 1,234,000. Java's % keeps the sign, so -1,500 becomes -1,000.
	 */
	private static Date dropMillisecs(Date date){
		if(date.getTime() % 1000 == 0)
			return new Date(date.getTime());
		return new Date(date.getTime() - (date.getTime() % (long)1000));
	}

	private static long getTimeZoneOffset(){
		// A zero or negative cached offset counts as not yet computed, so zones at or west of UTC
		// call calculateTimeZoneOffset on every use. That method itself recomputes at most once a
		// minute.
		if(lastCachedOffset <= 0){
			Property.calculateTimeZoneOffset();
		}
		return Property.lastCachedOffset;
	}

	private static String getTimeZoneOffsetString(){
		// An empty string means not yet computed. After the first computation the suffix stays
		// cached, so a later change to isGMT does not change the suffix parseDate(Date) writes.
		if(Property.lastCachedOffsetS.equals("")){
			Property.calculateTimeZoneOffset();
		}
		return Property.lastCachedOffsetS;
	}

	private static void calculateTimeZoneOffset(){
		long currentTime = System.currentTimeMillis();

		// With isGMT set, only the string is set to "Z"; lastCachedOffset and lastCachedOffsetTime
		// keep their old values.
		if(Property.isGMT){
		    Property.lastCachedOffsetS = "Z";
                }else if (currentTime < Property.lastCachedOffsetTime ||
		    currentTime - 60000 > Property.lastCachedOffsetTime) {
			Calendar cal =  Calendar.getInstance();
			// Both fields are in milliseconds, so the sum is the current DST-aware offset from
			// UTC.
			Property.lastCachedOffset = cal.get(Calendar.ZONE_OFFSET) +
				cal.get(Calendar.DST_OFFSET);
			Property.lastCachedOffsetTime = currentTime;
			int offset = (int) Property.lastCachedOffset;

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

				// For 19,800,000 ms this gives 330 minutes, written as "05" and "30", so the
				// string becomes "+05:30". For -18,000,000 ms the string becomes "-05:00".
				offset /= 60000;  // convert to minutes.

				Property.lastCachedOffsetS += Property.twoDigitString(offset / 60);
				Property.lastCachedOffsetS += ":";
				Property.lastCachedOffsetS += Property.twoDigitString(offset % 60);
			}
		}
	}

	/**
	 * This pads to two digits (5 gives "05") and keeps only the last two of longer numbers (123
	 * gives "23").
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

  public int getNonArrayPropType() {

      // Each array code maps to its element code, and any other code is returned unchanged.
      // isArray relies on this: 18 (tokens) and 19 (bitmask) map to themselves and so are not
      // arrays.
      if (type == 20)
         return 1;
      else if (type == 23)
         return 5;
      else if (type == 31)
         return 9;
      else if (type == 24)
         return 6;
      else if (type == 32)
         return 10;
      else if (type == 21)
         return 7;
      else if (type == 33)
         return 11;
      else if (type == 22)
         return 8;
      else if (type == 34)
         return 12;
      else if (type == 27)
         return 13;
      else if (type == 26)
         return 14;
      else if (type == 25)
         return 15;
      else if (type == 35)
         return 16;
      else if (type == 29)
         return 3;
      else if (type == 28)
         return 2;
      else if (type == 30)
         return 4;

      return type;
   }

   public Property getArrayElement(int index) {
      if (isArray() && getValueObject() != null) {
         // An index past the end, a non-array property or a null value gives null. A creation
         // failure is printed and also gives null. The element is a property of the element type
         // holding the element's own value, built without a metadata lookup.
         if (java.lang.reflect.Array.getLength(value) > index) {
            try {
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
      return (getType() != getNonArrayPropType());
   }

   // The equals method checks if the passed object is equivalent
   // to the current Property instance.
   @Override
   public boolean equals(Object obj) {

      if (this == obj)
         return true;

      // A failure inside equivalent counts as not equal rather than propagating from equals.
      try {
         return equivalent(obj);
      } catch (ResourceCollectionException e) {
         return false;
      }
   }

  @Override
  public int hashCode() {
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

	public Object deepCopy() throws ResourceCollectionException {
		try {
			// Any failure, including CloneNotSupportedException from a value that does not
			// round-trip, is wrapped as ResourceCollectionException.
			return clone();
		} catch (Throwable e) {
			throw new ResourceCollectionException(ResourceCollectionMessage.CLONE_NOT_SUPPORTED,
				new Object[] { getClass().getName() }, e);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {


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
      // super.clone copied every field by reference, including pd, validate and isSensitive. Only
      // the map, the enum list and the value are replaced with fresh copies below.
      property.qualifierMap = null;

      if (null != qualifierMap) {
	// Hashtable rejects null keys and values, so a qualifier map holding a null throws
	// NullPointerException here.
	property.qualifierMap = new Hashtable<String, String>();
	for(String key : qualifierMap.keySet()) {
		property.qualifierMap.put(key, qualifierMap.get(key));
	}
	   
      }
      // An empty enum list is not replaced, so the clone and the original keep sharing that list
      // object.
      if (null != enumValues && enumValues.size() > 0) {
         property.enumValues = new ArrayList<String>(enumValues.size());
         for(String item : enumValues) {
            property.enumValues.add(item); 
         }
      }
      try {
         // The value is rebuilt by writing it to its string form and parsing it again, so the
         // clone shares no array or Date with this property. A value whose string form does not
         // parse back makes clone() fail.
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
       	  	
       // Arrays do not override equals, so two arrays with the same contents fail here. They are
       // compared below by their "{ ... }" strings: two int[] {1, 2} both give "{ 1, 2 }".
       if(this.value == p.value || this.value != null && this.value.equals(p.value))
       		return true;
       	
       try {
	  // fall back to comparing the string forms of the values
	     return getValue().equals( p.getValue() );
       }catch(Throwable t){
       	     return false;
       }
    }
   
	public Map<String, String> getQualifierMap() {
		return qualifierMap;
	}
	
	public void setQualifierMap(Map<String, String> qualifierMap) {
		this.qualifierMap = qualifierMap;
	}
	
	public void addQualifierMap(String key, String value) {
		if(null == qualifierMap) {
			// A LinkedHashMap keeps qualifiers in the order they were added.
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
