package com.ibm.eic.query;

import com.ibm.eic.rcfdata.Property;
import com.ibm.eic.rcfdata.RelationshipInstance;
import com.ibm.eic.rcfdata.ResourceInstance;
import com.ibm.eic.utils.BitMask;
import com.ibm.eic.utils.PropertyUtilities;

import java.util.regex.Pattern;

/**
 * Evaluates a parsed query expression against a resource or relationship instance, reading every
 * operand as a string.
 */
public class DirectComparisonHelper {
	
	
	public static boolean satisfiesExpression(ResourceInstance res, String filterString)
			throws QueryException {
		// Compares directly against property values of the instance
		QueryExpression expr = QueryParser.parseExpression(filterString);
		return satisfiesExpression(res, expr);
	}

	public static boolean satisfiesExpression(ResourceInstance res, QueryExpression expr) throws QueryException {
		return _satisfiesExpression(res, expr);
	}
	
	public static boolean satisfiesExpression(RelationshipInstance rel, QueryExpression expr) throws QueryException {
		return _satisfiesExpression(rel, expr);
	}
	
	/**
	 * This expression will be used by both resources and relationships
	 * @param instance either be ResourceInstance or RelationshipInstance
	 * @param expr
	 */
	private static boolean _satisfiesExpression(Object instance, QueryExpression expr) throws QueryException {
		// Expression types: 0 string, 1 variable, 2 function, 3 logical/comparison, 4 numeric
		if (expr.getType() == 0 || expr.getType() == 4 || expr.getType() == 1) {
			// A bare literal, number or variable is not a condition, so on its own it never
			// matches.
			return false;
		}
		// A function node carries its single operand on whichever side is set.
		if (expr.getType() == 2) {
			QueryExpression exp = expr.getLeftExpression();
			if (exp == null) {
				exp = expr.getRightExpression();
			}
			
			// not
			if (expr.getOperator() == 100) {
				return !_satisfiesExpression(instance, exp);
			}
			
			// A missing property, an error while reading it, or an unknown function all give null,
			// which is what is null tests for.
			String val = getStringValue(instance, exp, false, expr.getOperator(), null);

			// is null
			if (expr.getOperator() == 7) {
				return val == null;
			}
			
			// is not null
			if (expr.getOperator() == 8) {
				return val != null;
			}
		}
		if (expr.getType() == 3) {
			// and
			if (expr.getOperator() == 2000) {
				return 	_satisfiesExpression(instance, expr.getLeftExpression()) 
				     && _satisfiesExpression(instance, expr.getRightExpression());
			}
			// or
			if (expr.getOperator() == 1000) {
				return 	_satisfiesExpression(instance, expr.getLeftExpression()) 
				     || _satisfiesExpression(instance, expr.getRightExpression());
			}
			// Any operator from here on is a comparison operator
			int[] lvalVarType = (expr.getLeftExpression().getType() == 1) ? 
					                 new int[1] : null;
			// Only variable operands get a one-slot array, which getStringValue fills with the
			// property type code. A BOOLEAN on either side makes = and <> ignore case.
			int[] rvalVarType = (expr.getRightExpression().getType() == 1) ? 
		                              new int[1] : null;

			String lval = getStringValue(instance, expr.getLeftExpression(),
					expr.getRightExpression().getType() == 4,
					expr.getOperator(), lvalVarType);
			String rval = getStringValue(instance, expr.getRightExpression(),
					expr.getLeftExpression().getType() == 4,
					expr.getOperator(), rvalVarType);
			
			// A missing value on either side makes every comparison false, including <>.
			if (lval == null || rval == null) {
				return false;
			}
			int leftType = expr.getLeftExpression().getType();
			int rightType = expr.getRightExpression().getType();
			// Operators 10 and 20 compare as strings unless one side is a numeric literal.
			// Operators 1 and 2 always compare as strings.
			boolean notNumeric =  leftType != 4 && 
			                      rightType != 4;
			
			boolean ignoreCase = ( lvalVarType != null && lvalVarType.length == 1 && lvalVarType[0] == PropertyUtilities.BOOLEAN ) ||
			                     ( rvalVarType != null && rvalVarType.length == 1 && rvalVarType[0] == PropertyUtilities.BOOLEAN );
			
			// Equality and inequality are string comparisons unless a numeric operand is involved
			if (expr.getOperator() == 1 || 
			           (expr.getOperator() == 10 && notNumeric ) ) {
				return ignoreCase ? lval.equalsIgnoreCase(rval)
				                  : lval.equals(rval);
			}
			if (expr.getOperator() == 2 || 
			           (expr.getOperator() == 20 && notNumeric) ) {
				return ignoreCase ? !lval.equalsIgnoreCase(rval)
				                  : !lval.equals(rval);
			}
			// starts with
			if (expr.getOperator() == 3) {
				return lval.startsWith(rval);
			}
			// ends with
			if (expr.getOperator() == 4) {
				return lval.endsWith(rval);
			}
			// contains
			if (expr.getOperator() == 5) {
				return lval.indexOf(rval) >= 0;
			}
			if (expr.getOperator() == 10000) {
				return lval.indexOf(rval) >= 0;
			}
			// like
			if (expr.getOperator() == 9) {
				// Need to transform this 'clean' filter string into like syntax 
				String likeString = Pattern.quote(rval);
				// Pattern.quote wraps rval in \Q...\E. Each % or _ closes the quote, inserts .* or
				// ., and reopens it. For example, a%b_ becomes \Qa\E.*\Qb\E.\Q\E. Regex characters
				// stay literal, there is no escape for a literal % or _, and the whole of lval
				// must match.
				likeString = likeString.replace("%", "\\E.*\\Q");
				likeString = likeString.replace("_", "\\E.\\Q");
				Pattern pt = Pattern.compile(likeString);
				return pt.matcher(lval).matches();
			}
			// bitwise and
			if (expr.getOperator() == 12) {
				return processBitwiseOperator(lval, rval, true); 
			}
			// bitwise or
			if (expr.getOperator() == 13) {
				return processBitwiseOperator(lval, rval, false); 
			}
			// Reached for 30 to 60, and for 10 and 20 only when a numeric literal is involved.
			if (expr.getOperator() >= 10 && 
					expr.getOperator() <= 60) {
				// Check for numeric comparison
				boolean ldigit = true, rdigit = true;
				// Only plain digit strings are parsed as numbers. A sign, decimal point or
				// exponent falls back to string ordering.
				for (int i=0; ldigit && i < lval.length(); i++) {
					if (!Character.isDigit(lval.charAt(i))) ldigit = false;
				}
				for (int i=0; rdigit && i < rval.length(); i++) {
					if (!Character.isDigit(rval.charAt(i))) rdigit = false;
				}
				double lnum, rnum;
				
				// The fallback stores the case-insensitive compare result in lnum and compares it
				// with 0. For example, "abc" against "ABD" gives a negative lnum, so < holds.
				if (lval.length() == 0 || rval.length() == 0 || !ldigit || !rdigit) {
					// Fall back to a case-insensitive string ordering
					lnum = String.CASE_INSENSITIVE_ORDER.compare(lval, rval);
					rnum = 0;
				} else { 
					// Assign values to double
					lnum = Double.parseDouble(lval);
					rnum = Double.parseDouble(rval);
				}
						
				// Numeric comparison: 10 =, 20 <>, 30 >, 40 >=, 50 <, 60 <=
				if (expr.getOperator() == 10) {
					return lnum == rnum;
				}
				if (expr.getOperator() == 20) {
					return lnum != rnum;
				}
				if (expr.getOperator() == 30) {
					return lnum > rnum;
				}
				if (expr.getOperator() == 40) {
					return lnum >= rnum;
				}
				if (expr.getOperator() == 50) {
					return lnum < rnum;
				}
				if (expr.getOperator() == 60) {
					return lnum <= rnum;
				}
			}
		}
		return false;
	}
	
	/**
	 * Compares strings of '0' and '1' right-aligned, looking only at positions where the mask has
	 * '1'. Bits shorter than the mask count as '0'. AND needs every such bit set, and OR needs
	 * one. With bits 101, mask 011 is false for AND and true for OR. A mask with no '1' gives
	 * false.
	 */
	public static boolean processBitwiseOperator(String bits, String mask, boolean isAnd)  {
		
		if (bits != null && mask != null) {
			boolean matchFound = false;
			for (int i=0; i < mask.length(); i++) {
				int maskIndex = (mask.length() - 1) - i;
				int valueMaskIndex = (bits.length() - 1) - i;
				char c = mask.charAt(maskIndex);
				if ( c == '1') {
					boolean matches = false;
					if (valueMaskIndex >= 0) {
						char vc = bits.charAt(valueMaskIndex);
						matches = (vc == '1');
					}
					if (!isAnd && matches) {
						return true;
					}
					if (isAnd && !matches) {
						return false;
					}
					matchFound |= matches;
				}
			}
			return matchFound;
		}
		return false;
	}
	
	/**
	 * Retrieve the string value represented by the specified expression element.
	 * 
	 * @param instance Instance queried against
	 * @param expr Expression element
	 * @param isNumeric Flag indicating if expression is numeric in nature
	 * @return String representation of expression
	 */
	private static String getStringValue(Object instance, QueryExpression expr, boolean isNumeric, 
			int operator, int[] variableType)  
					throws QueryException {
		String value = null;
		// Get string value
		
		if (expr.getType() == 0) {
			return expr.getStringLiteral();
		}
		if (expr.getType() == 4) {
			return expr.getNumeric();
		}
		// ObjectType, ResourceType, GUID and DisplayName map to resource accessors, ignoring case.
		// ResourceType is read as a property instead when the other operand is a numeric literal.
		if (expr.getType() == 1) {
			Property prop = null;
			if (instance instanceof ResourceInstance) {
				String attrName = expr.getVariableAttributeName();
				if ( (attrName.equalsIgnoreCase("ObjectType")) || //$NON-NLS-1$
					 ((attrName.equalsIgnoreCase("ResourceType")) && !isNumeric) ) { //$NON-NLS-1$
					value = ((ResourceInstance) instance).getResourceType();
				} else if (attrName.equalsIgnoreCase("GUID")) { //$NON-NLS-1$
					value = ((ResourceInstance) instance).getResourceId();
				} else if ( attrName.equalsIgnoreCase("DisplayName")) { //$NON-NLS-1$
					value = ((ResourceInstance) instance).getResourceName();
				} else {
					prop = ((ResourceInstance) instance).getProperty(expr.getVariableAttributeName());
				}
			} else if (instance instanceof RelationshipInstance) {
				String attrName = expr.getVariableAttributeName();
				// RELOID is an alias for the OID property on relationships.
				if (attrName.equalsIgnoreCase("RELOID") || //$NON-NLS-1$
				    attrName.equalsIgnoreCase("OID")) { //$NON-NLS-1$
					prop = ((RelationshipInstance) instance).getProperty("OID"); //$NON-NLS-1$
				} else {
					prop = ((RelationshipInstance) instance).getProperty(attrName);
				}
			}
			// Any failure while reading the property leaves value as set so far, so the comparison
			// fails instead of throwing.
			try {
				if (prop != null) {
					// An index applies only to array properties and is ignored on a scalar.
					if (expr.getVariableIndex() != null && prop.isArray()) {
						prop = prop.getArrayElement(expr.getVariableIndex());
					}
					value = prop.getValue();
					if (variableType != null) {
						variableType[0] = prop.getType();
					}
					// bitwise operators compare bit masks of numeric values
					if (	   (operator == 12 
							|| operator == 13)
							&& prop.getType() != PropertyUtilities.BITMASK) {
						Object o = prop.getValueObject();
						if (o != null && o instanceof Number) {
							value = new BitMask((Number) o).toString();
						}
					}
				}
			} catch (Throwable t) {
				// value stays as found so far
			}
		} else if (expr.getType() == 2) {
			QueryExpression exp = expr.getLeftExpression();
			if (exp == null) {
				exp = expr.getRightExpression();
			}
			// Function operands get no type slot, so lower and upper never cause a
			// case-insensitive comparison.
			String stringValue = getStringValue(instance, exp, false, expr.getOperator(), null);
			if (stringValue != null) {
				// to lower case
				if (expr.getOperator() == 200) {
					return stringValue.toLowerCase();
				}
				// to upper case
				if (expr.getOperator() == 300) {
					return stringValue.toUpperCase();
				}
			}
			return null;
		} else {
			// Any other expression kind reads as an empty string, not null.
			return ""; //$NON-NLS-1$
		}
		return value;
	}
}
