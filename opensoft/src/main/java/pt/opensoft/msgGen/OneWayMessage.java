/*
 * Request or response descriptor: extends Block with the element's code and version, an optional
 * group-field child parsed into a GroupField, a strict length flag and the name of the class the
 * generated code extends. Its max length is fixed in the constructor as the inherited fields'
 * length plus the group's full length.
 */
package pt.opensoft.msgGen;

import org.jdom.DataConversionException;
import org.jdom.Element;

public class OneWayMessage extends Block
{
  private String _code;
  private String _version;
  private String _extends;
  private GroupField _groupField;
  private int _maxLength;

  /**
   * Stays true unless the attribute is present and is not exactly "true".
   */
  private boolean _strictLengthValidation = true;

  public OneWayMessage(Element root, String className) throws DataConversionException
  {
    super(root, className);

    _code = root.getAttributeValue("code");
    _version = root.getAttributeValue("version");

    if (root.getChild("group-field") != null)
    {
      _groupField = new GroupField(root.getChild("group-field"));
    }

    // Must follow the group parsing, because calculateMaxLength reads _groupField.
    _maxLength = calculateMaxLength();

    if (root.getAttributeValue("strictLengthValidation") != null)
    {
      _strictLengthValidation = root.getAttributeValue("strictLengthValidation").equals("true");
    }

    String extendsAtr = root.getAttributeValue("extends");
    if (extendsAtr != null)
    {
      _extends = extendsAtr;
    }
    else
    {
      // A "request" element defaults to HostRequestImpl; any other element name, including
      // "response", defaults to HostResponseImpl.
      if (root.getName().equals("request"))
      {
        _extends = "HostRequestImpl";
      }
      else
      {
        _extends = "HostResponseImpl";
      }
    }
  }

  private int calculateMaxLength()
  {
    // Example: fields of 20 plus a group max length of 80 give 100.
    int length = calculateFieldsLength();

    if (_groupField != null)
    {
      length += _groupField.getMaxLength();
    }

    return length;
  }

  public String getCode()
  {
    return _code;
  }

  public String getVersion()
  {
    return _version;
  }

  public int getMaxLength()
  {
    return _maxLength;
  }

  public boolean getHasMoreEntriesFlag()
  {
    if (_groupField == null)
    {
      return false;
    }

    return _groupField.getHasMoreEntriesFlag();
  }

  /**
   * Appends "Collection name" for the group to the inherited list, adding ", " only when that list
   * is non-empty, e.g. "String a, Collection items".
   */
  public String getFieldsList()
  {
    StringBuffer result = new StringBuffer(super.getFieldsList());
    Util util = new Util();

    if (_groupField != null)
    {
      if (!result.toString().equals(""))
      {
        result.append(", ");
      }

      result.append("Collection ").append(util.firstToLow(_groupField.getName()));
    }

    return result.toString();
  }

  public GroupField getGroupField()
  {
    return _groupField;
  }

  public boolean getStrictLengthValidation()
  {
    return _strictLengthValidation;
  }

  /**
   * Returns the name of the class the generated class extends
   * 
   * @return String
   */
  public String getExtends()
  {
    return _extends;
  }  
}
