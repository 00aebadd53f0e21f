/*
 * Validator for optional fields whose generated check is only a guard prefix, "if (condition) ",
 * built from the element's condition attribute. The declaration, load and validation snippets are
 * null, and the test value is an empty string.
 */
package pt.opensoft.msgGen;

import java.io.IOException;

import org.apache.velocity.context.Context;
import org.jdom.Element;

public class OptionalValidator extends Validator
{
  // mark: attributes

  protected String _condition;

  // mark: constructors

  protected OptionalValidator(Element root, Field field)
  {
    super(field);
    _condition = root.getAttributeValue("condition");
    System.out.println("optional-validator::_condition = " + _condition);
  }

  // mark: public methods

  public String getValidationCodeImplDecl(Context context) throws Exception
  {
    return null;
  }

  public String getValidationCodeImplLoad(Context context) throws Exception
  {
    return null;

  }

  public String getValidationCodeImplVal(Context context) throws Exception
  {
    return null;
  }

  /**
   * Accepts only optional non-date fields and otherwise throws IOException naming the field; e.g.
   * condition "x > 0" yields "if (x > 0) ".
   */
  public String getValidationCodeImpl(Context context) throws Exception
  {
    if (_field.getOptional() && !_field.isDate())
    {
      StringBuffer buffer = new StringBuffer();
      buffer.append("if (").append(_condition).append(") ");
      System.out.println("buffer = " + buffer.toString());
      return buffer.toString();
    }
    else
    {
      throw new IOException("OptionalValidator only valid for optional non-date fields: " +
        _field.getName());
    }
  }

  /**
   * The test value is an empty string regardless of the field.
   */
  public String generateTestField()
  {
    return "";
  }
}
