package pt.opensoft.dbaccess;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class encapsulates Attribute data
*/
public class Attributes
    extends HashMap
    implements Serializable {

  //  /** Creates new attributes object */
public Attributes() {
  super(11);
}

//  /** Returns attribute names */
public Iterator getNames() {
  return this.keySet().iterator();
}

//  /** Returns attribute values */
public Iterator getValues() {
  return this.values().iterator();
}

//  /** Returns string attribute according to the name given */
public String getValue(String name) {
  return (String) this.get(name);
}

//  /** Sets string value to the attribute given */
public void setAttribute(String name, String value) {
  this.put(name, value);
}

//  /** Returns attribute String given its name */
public String getAttribute(String name) {
  return (String) this.get(name);
}

}
