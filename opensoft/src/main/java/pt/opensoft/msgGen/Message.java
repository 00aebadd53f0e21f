/*
 * Holds the name, description and package attributes of a descriptor's root element; the generator
 * task hands it to every template as "metadata".
 */
package pt.opensoft.msgGen;

import org.jdom.Element;

public class Message
{
  private String _name;
  private String _description;
  private String _package;

  public Message(Element root)
  {
    _name = root.getAttributeValue("name");
    _description = root.getAttributeValue("description");
    _package = root.getAttributeValue("package");
  }

  public String getName()
  {
    return _name;
  }

  public String getDescription()
  {
    return _description;
  }

  public String getPackage()
  {
    return _package;
  }
}
