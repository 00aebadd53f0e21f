/*
 * Read-only view of one stored-procedure parameter, built from the attributes of a JDOM element.
 * The constructor copies each attribute once through private setters, so the values cannot change
 * afterwards. The public getters, hasDefaultValue and hasDescription expose them to the rest of
 * the generator.
 */
package pt.opensoft.dmo;

import org.jdom.Element;

public class StoredProcedureParameter
{
    public static final String PARAMETER_NAME            = "name";
    public static final String PARAMETER_INDEX           = "index";
    public static final String PARAMETER_TYPE            = "type";
    public static final String PARAMETER_SQLTYPE         = "sqltype";
    public static final String PARAMETER_HASDEFAULTVALUE = "hasDefaultValue";
    public static final String PARAMETER_DESCRIPTION     = "description";

    private String name;
    private int index;
    private String type;
    private String sqltype;
    private boolean hasDefaultValue;
    private String description;
    

    public StoredProcedureParameter(Element element)
    {
        // JDOM returns null for an absent attribute, so missing string attributes are stored as
        // null.
        setName(element.getAttributeValue(PARAMETER_NAME));
        // The index attribute must be present and numeric; otherwise Integer.parseInt throws
        // NumberFormatException and no parameter is built.
        setIndex(Integer.parseInt(element.getAttributeValue(PARAMETER_INDEX)));
        setType(element.getAttributeValue(PARAMETER_TYPE));
        setSqltype(element.getAttributeValue(PARAMETER_SQLTYPE));
        // Boolean.valueOf gives true only for "true" in any letter case; a missing attribute or
        // any other text gives false.
        setHasDefaultValue(Boolean.valueOf(element.getAttributeValue(PARAMETER_HASDEFAULTVALUE)).booleanValue());
        setDescription(element.getAttributeValue(PARAMETER_DESCRIPTION));
    }

    public int getIndex()
    {
        return index;
    }

    public String getName()
    {
        return name;
    }

    public String getSqltype()
    {
        return sqltype;
    }

    public String getType()
    {
        return type;
    }

    private void setIndex(int i)
    {
        index = i;
    }

    private void setName(String string)
    {
        name = string;
    }

    private void setSqltype(String string)
    {
        sqltype = string;
    }

    private void setType(String string)
    {
        type = string;
    }

    private void setHasDefaultValue(boolean b)
    {
        hasDefaultValue = b;
    }

    public boolean hasDefaultValue()
    {
        return hasDefaultValue;
    }

    public boolean hasDescription()
    {
        // True whenever the description attribute exists, even if its value is empty.
        return description != null;
    }
    
    public String getDescription()
    {
        return description;
    }

    private void setDescription(String string)
    {
        description = string;
    }

}
