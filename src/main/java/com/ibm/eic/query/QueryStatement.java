package com.ibm.eic.query;

/**
 * Object that represents a SQL statement: the selected attribute names,
 * the class names and the where clause.
 */
public class QueryStatement
{
	private String[] classNames;
	private String[] attributeNames;
	private QueryExpression whereClause;

	public QueryStatement(String[] classNames, String[] attributeNames,
			QueryExpression whereClause)
	{
		super();
		// The arrays are stored by reference, so later changes by the caller show through.
		this.classNames = classNames;
		this.attributeNames = attributeNames;
		this.whereClause = whereClause;
	}

	/**
	 * @return the attributeNames
	 */
	public String[] getAttributeNames()
	{
		return attributeNames;
	}

	/**
	 * @param attributeNames the attributeNames to set
	 */
	public void setAttributeNames(String[] attributeNames)
	{
		this.attributeNames = attributeNames;
	}

	/**
	 * @return the classNames
	 */
	public String[] getClassNames()
	{
		return classNames;
	}

	/**
	 * @param classNames the classNames to set
	 */
	public void setClassNames(String[] classNames)
	{
		this.classNames = classNames;
	}

	/**
	 * @return the whereClause
	 */
	public QueryExpression getWhereClause()
	{
		return whereClause;
	}

	/**
	 * @param whereClause the whereClause to set
	 */
	public void setWhereClause(QueryExpression whereClause)
	{
		this.whereClause = whereClause;
	}
	
    @Override
    public String toString() {
    	// Null or empty attribute names print as *. With all arrays null this gives "SELECT * FROM
    	// WHERE " followed by the where clause.
    	String string = "SELECT";
    	if (attributeNames == null || attributeNames.length == 0)
    		string += " *";
    	for (int i = 0; attributeNames != null && i < attributeNames.length; i++)
    	{
    		string += (" " + attributeNames[i]);
    	}
    	string += " FROM";
    	for (int i = 0; classNames != null && i < classNames.length; i++)
    	{
    		string += (" " + classNames[i]);
    	}
    	if (whereClause != null)
    		string += " WHERE " + whereClause.toString();
        return string;
    }
}
