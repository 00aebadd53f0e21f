/*
 * Models a repeating group read from an XML element: the constructor reads its attributes, builds
 * one Field per "field" child, and then derives the width of one occurrence and of all occurrences
 * from those fields. The derived lengths are computed once, in the constructor, so the fields must
 * be parsed before the block length and the block length before the max length. Getters expose the
 * parsed values to the generator templates, and getFieldsList formats the fields as a parameter
 * list.
 */
package pt.opensoft.msgGen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.jdom.DataConversionException;
import org.jdom.Element;

public class GroupField
{
  /**
   * Prepended to the className attribute, after Util.firstToUp, by getClassName.
   */
  public static final String CLASS_NAME_PREFIX = "Inner";

  private String _name;
  private String _className;
  private String _description;
  private int _maxOccurs;
  private boolean _hasMoreEntriesFlag;
  private Collection _fields;
  private int _blockLength;
  private int _maxLength;
  private boolean _startsWithNewLine = false;
  /**
   * Character count of the raw maxOccurs attribute text, e.g. "25" gives 2; this is the width used
   * for the occurrence count.
   */
  private int _numOccursLength;

  public GroupField(Element root) throws DataConversionException
  {
    _name = root.getAttributeValue("name");
    // getAttribute returns null when maxOccurs is absent, so the attribute is required here; a
    // non-integer value raises DataConversionException.
    _maxOccurs = root.getAttribute("maxOccurs").getIntValue();
    _numOccursLength = root.getAttributeValue("maxOccurs").length();
    System.out.println("_numOccursLength = " + _numOccursLength);
    _className = root.getAttributeValue("className");
    _description = root.getAttributeValue("description");

    // Optional attribute; when it is absent the flag keeps its default of false.
    if (root.getAttribute("hasMoreEntriesFlag") != null)
    {
      _hasMoreEntriesFlag = root.getAttribute("hasMoreEntriesFlag").getBooleanValue();
    }

    _fields = parseFields(root);
    // Order matters: the block length sums _fields, and the max length multiplies _blockLength.
    _blockLength = calculateBlockLength();
    _maxLength = calculateMaxLength();

    if (root.getAttribute("startsWithNewLine") != null)
    {
      _startsWithNewLine = root.getAttribute("startsWithNewLine").getBooleanValue();
    }
  }

  private Collection parseFields(Element root) throws DataConversionException
  {
    Collection result = new ArrayList();
    // Only direct children named "field" are read, in document order, and that order becomes the
    // order of _fields.
    Collection xmlFields = root.getChildren("field");

    for (Iterator iterator = xmlFields.iterator(); iterator.hasNext();)
    {
      Element xmlField = (Element) iterator.next();
      result.add(new Field(xmlField));
    }

    return result;
  }

  /**
   * Width of one occurrence as the sum of every field length; zero when the group has no fields.
   */
  private int calculateBlockLength()
  {
    int length = 0;

    for (Iterator iterator = _fields.iterator(); iterator.hasNext();)
    {
      Field field = (Field) iterator.next();
      length += field.getLength();
    }

    return length;
  }

  private int calculateMaxLength()
  {
    // Example: maxOccurs 10 with fields of length 5 and 3 gives 10 * 8 = 80.
    return _maxOccurs * _blockLength;
  }

  public String getName()
  {
    return _name;
  }

  public int getMaxOccurs()
  {
    return _maxOccurs;
  }

  public Collection getFields()
  {
    return _fields;
  }

  public int getBlockLength()
  {
    return _blockLength;
  }

  public int getMaxLength()
  {
    return _maxLength;
  }

  public String getClassName()
  {
    return (CLASS_NAME_PREFIX + new Util().firstToUp(_className));
  }

  public String getDescription()
  {
    return _description;
  }

  public boolean getHasMoreEntriesFlag()
  {
    return _hasMoreEntriesFlag;
  }

  public boolean getStartsWithNewLine()
  {
    return _startsWithNewLine;
  }

  public int getNumOccursLength()
  {
    return _numOccursLength;
  }

  /**
   * Builds "String a, DateTime b" style text: date fields are typed DateTime, all others String,
   * and each name is passed through Util.firstToLow.
   */
  public String getFieldsList()
  {
    StringBuffer result = new StringBuffer();
    Util util = new Util();

    for (Iterator iterator = _fields.iterator(); iterator.hasNext();)
    {
      Field field = (Field) iterator.next();

      if (field.isDate())
      {
        result.append("DateTime ");
      }
      else
      {
        result.append("String ");
      }

      result.append(util.firstToLow(field.getName())).append(", ");
    }

    String resultStr = result.toString();

    // Drops the trailing ", " after the last field; with no fields the empty string is returned
    // unchanged.
    if (!resultStr.equals(""))
    {
      resultStr = resultStr.substring(0,resultStr.length() - 2);
    }

    return resultStr;
  }
}
