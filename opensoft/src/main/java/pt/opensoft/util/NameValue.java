package pt.opensoft.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class that implements a collection of string encapsulation
 */

public class NameValue implements Cloneable, Serializable {

  /**
   * Each name maps to a Vector of its values in the order they were added. parseString and
   * addNameValue never store an empty Vector.
   */
  private Hashtable _nameValue;
  private String _dataSeparator = "&";
  private String _fieldSeparator = "=";

  /**
   * Empty constructor
   */
  public NameValue() {
    _nameValue = new Hashtable();
  }

  /**
   * @param  data string data to parse
   * @param  dataSeparator string variable separator
   * @param  fieldSeparator string value separator
   */
  public NameValue(String data, String dataSeparator, String fieldSeparator) {
    // The separators are set before parsing because parseString reads them.
    _dataSeparator = dataSeparator;
    _fieldSeparator = fieldSeparator;
    parseString(data);
  }

  /**
   * Allocates a NameValue with the given data and default separators
   *
   * @param data string data to parse
   */
  public NameValue(String data) {
    // Uses the default separators "&" and "=".
    parseString(data);
  }

  /**
   *  Parse the string and store values
   *
   *@param  data the data to parse, in the format name=value&name2=value2
   */
  public void parseString(String data) {
    _nameValue = new Hashtable();
    // StringTokenizer treats every character of the data separator as a delimiter and skips empty
    // tokens, so "a=1&&b=2" yields two pairs.
    StringTokenizer st = new StringTokenizer(data, _dataSeparator);
    int index = 0;
    String name = "";
    String value = "";

    while (st.hasMoreTokens()) {

      String token = st.nextToken();
      // The token is split at the first field separator only, so "a=b=c" gives the name "a" and
      // the value "b=c".
      index = token.indexOf(_fieldSeparator);

      if (index != -1) {
        name = token.substring(0, index);
        value = token.substring(index + _fieldSeparator.length());
        // Tokens with no field separator, an empty name or an empty value are dropped.
        if (!name.equals("")) {
          if (!value.equals("")) {
            addNameValue(name, value);
          }
        }
      }
    }
  }

  /**
   * Sets the dataSeparator attribute of the NameValue object
   *
   * @param dataSeparator The new dataSeparator value
   */
  public void setDataSeparator(String dataSeparator) {
    _dataSeparator = dataSeparator;
  }

  /**
   * Sets the fieldSeparator attribute of the NameValue object
   *
   * @param fieldSeparator The new fieldSeparator value
   */
  public void setFieldSeparator(String fieldSeparator) {
    _fieldSeparator = fieldSeparator;
  }

  /**
   * Add the given name with the associated value to the collection.<p>
   * If the name already exists in the collection, then all values are appended
   * to form an array.
   * @param  name of the pair
   * @param  value of the pair
   */
  public void addNameValue(Object name, Object value) {
    if (_nameValue.containsKey(name)) {
      Vector v = (Vector) _nameValue.get(name);
      v.addElement(value);
      _nameValue.put(name, v);
    } else {
      Vector v = new Vector();
      v.addElement(value);
      _nameValue.put(name, v);
    }
  }

  /**
   * Replace a set of values with the given name associated value to the collection
   *
   * @param  name name to be inserted
   * @param  value value to be inserted
   */
  public void setNameValue(Object name, Object value) {
    // Drops every earlier value, so exactly one value remains for the name.
    remove(name);
    addNameValue(name, value);
  }

  /**
   * Get the first value found associated with the given name<P>
   * If the name is not found NULL is returned
   *
   * @param  name name to search for
   * @return value
   */
  public Object getValue(Object name) {
    Vector v = (Vector) _nameValue.get(name);
    if (v != null) {
      // Each Vector is created holding one element, so it is never empty here unless it was
      // emptied through getValuesVector.
      return v.firstElement();
    } else {
      return null;
    }
  }

  /**
   * Gets the string associated with the given name
   * @param  name name to get
   * @return String or null if it is nixed
   */
  public String getString(Object name) {
    String _aux = (String) getValue(name);
    if (_aux == null) {
      return null;
    }
    return _aux;

  }

  /**
   * Gets the int that equals the given name
   * @param  name String
   * @return int
   */
  public int getInt(Object name) {
    // A missing name makes parseInt throw NumberFormatException.
    return Integer.parseInt(getString(name));
  }

  /**
   * Gets the long that equals the given name
   * @param  name String
   * @return long
   */
  public long getLong(Object name) {
    return Long.parseLong(getString(name));
  }

  /**
   * Get the value position specified at the list associated with the name<P>
   * If the name is not found NULL is returned
   *
   * @param  name String
   * @param  i position asked for
   * @return Object associated to the Name and position
   */
  public Object getValue(Object name, int i) {

    Vector v = (Vector) _nameValue.get(name);

    if (v != null) {
      // Throws ArrayIndexOutOfBoundsException when i is outside 0..getValueCount(name)-1.
      return v.elementAt(i);
    } else {
      return null;
    }
  }

  /**
   * Returns the total number of values associated with the given name
   * @param name String
   * @return the value
   */
  public int getValueCount(Object name) {
    Vector v = (Vector) _nameValue.get(name);
    if (v != null) {
      return v.size();
    } else {
      return 0;
    }
  }

  /**
   * Gets all the values associated with the given name
   * @param name String
   * @return values in Object[]
   */
  public Object[] getValues(Object name) {
    Vector v = (Vector) _nameValue.get(name);
    if (v != null) {
      int size = v.size();
      Object[] ob = new Object[size];
      v.copyInto(ob);
      return ob;
    } else {
      return null;
    }
  }

  /**
   * Returns the stored Vector itself, so changes to it show in this object.
   */
  public Vector getValuesVector(Object name) {
    return ((Vector) _nameValue.get(name));
  }


  /**
   * Gets all the values associated with given name as single string
   * @param name String
   * @return values in string
   */
  public String getValuesAsString(Object name) {
    // The name must be present, because getValues returns null for an absent name. Values are
    // joined with '+', so ["a","b"] gives "a+b".
    Object[] cols = getValues(name);
    StringBuffer str = new StringBuffer();

    for (int i = 0; i < cols.length; i++) {
      if (i == 0) {
        str.append((String) cols[i]);
      } else {
        str.append("+");
        str.append((String) cols[i]);
      }
    }
    return str.toString();
  }

  public String toString() {
    return _nameValue.toString();
  }

  /**
   * Determines if the object is empty or not
   * @return  true if the object is empty
   */
  public boolean isEmpty() {
    return _nameValue.isEmpty();
  }

  /**
   * Trims the value lists of all names to their size
   */
  public void pack() {
    String[] elements = elements();
    for (int i = 0; i < elements.length; i++) {
      Vector v = (Vector) _nameValue.get(elements[i]);
      v.trimToSize();
    }
  }

  /**
   * @return String[]
   */
  public String[] elements() {
    // Every name must be a String. Names added as other Objects make this cast throw
    // ClassCastException.
    String[] elements = new String[_nameValue.size()];
    int i = 0;
    Enumeration e = _nameValue.keys();
    while (e.hasMoreElements()) {
      elements[i] = (String) e.nextElement();
      i++;
    }
    return elements;
  }


  /**
   * @return String
   */
  public String toMessage() {
    // Writes each value as name, field separator, value, data separator. The result therefore ends
    // with a separator, for example "a=1&a=2&". Name order follows the Hashtable's enumeration.
    StringBuffer message = new StringBuffer("");
    String key;
    Object[] ob;
    Enumeration e = _nameValue.keys();
    while (e.hasMoreElements()) {
      key = (String) e.nextElement();
      ob = getValues(key);
      for (int i = 0; i < ob.length; i++) {
        message.append(key);
        message.append(_fieldSeparator);
        message.append(ob[i]);
        message.append(_dataSeparator);
      }
    }
    return message.toString();
  }

  /**
   * Remove names and values from the list
   * @param name Object to be removed
   */
  public void remove(Object name) {
    _nameValue.remove(name);
  }

  /**
   * Clean values from list
   */
  public void clear() {
    _nameValue.clear();
  }

  /**
   * @param name String
   * @return boolean
   */
  public boolean contains(String name) {
    return (_nameValue.containsKey(name));
  }

  public Object clone() throws CloneNotSupportedException {
    // Each value Vector is cloned as well, so adding values to the clone leaves the original
    // unchanged, as main shows. The values themselves are shared.
    NameValue clone = (NameValue) super.clone();

    if (_nameValue != null)
      clone._nameValue = (Hashtable) _nameValue.clone();

    Enumeration e = _nameValue.keys();

    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      clone._nameValue.put(key, getValuesVector(key).clone());
    }

    return clone;
  }

  /**
   * Main that executes some tests on the module
   *
   * @param args not used
   * @exception Exception
  */
  public static void main(String[] args) throws Exception {
    NameValue nv = new NameValue();
    nv.addNameValue("arg1", "blabla");
    nv.addNameValue("arg2", "bleble");
    nv.addNameValue("arg2", "blibli");

    System.out.println("1->" + nv.toString());

    NameValue clone = (NameValue) nv.clone();

    System.out.println("2->" + clone.toString());

    clone.addNameValue("arg2", "bloblo");

    System.out.println("1->" + nv.toString());
    System.out.println("2->" + clone.toString());
  }
}
