/*
 * Holds PrefixFormField entries in the inherited _fields list and pushes a shared name prefix and
 * designation prefix down to each of them. The setters reach only fields present at call time, so
 * fields added later keep their own prefixes until a setter is called again. Copies made by clone
 * own their own field copies, so changing a copy's prefixes leaves the original untouched.
 */
package pt.opensoft.html;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pt.opensoft.logging.Logger;

public class PrefixFormValidator extends FormValidator {
  protected String _prefixName = null;

  /**
   * Clone a FormValidator
   * 
   * @return devolve um FormValidator
   */
  public PrefixFormValidator newInstance() {
    // On CloneNotSupportedException the error is logged and callers get null instead of an
    // exception.
    try {
      return (PrefixFormValidator) this.clone();
    } catch (CloneNotSupportedException e) {
      Logger.getDefault().error("Erro no clone", e);
      return null;
    }
  }

  public void setPrefixName(String prefixName) {
    _prefixName = prefixName;
    Iterator iterator = this._fields.iterator();
    while (iterator.hasNext()) {
      // Every element must be a PrefixFormField; any other FormField in _fields makes this cast
      // throw ClassCastException.
      PrefixFormField formField = (PrefixFormField) iterator.next();
      formField.setPrefixName(prefixName);
    }
  }

  /**
   * Unlike the name prefix, the designation prefix is not stored here; it lives only on each
   * field.
   */
  public void setPrefixDesignation(String prefixDesignation) {
    Iterator iterator = this._fields.iterator();
    while (iterator.hasNext()) {
      PrefixFormField formField = (PrefixFormField) iterator.next();
      formField.setPrefixDesignation(prefixDesignation);
    }
  }

  public void addField(PrefixFormField field) {
    super.addField(field);
  }

  public List getFields() {
    List fields = new ArrayList();
    Iterator iterator = this._fields.iterator();
    while (iterator.hasNext()) {
      FormField formField = (FormField) iterator.next();
      // A null prefix counts as empty, so prefix "a_" with field "nif" gives "a_nif", and no
      // prefix gives "nif".
      fields.add((_prefixName == null ? "" : _prefixName) + formField.name);
    }
    return fields;
  }

  public List getFieldsWithoutPrefix() {
    List fields = new ArrayList();
    Iterator iterator = this._fields.iterator();
    while (iterator.hasNext()) {
      FormField formField = (FormField) iterator.next();
      fields.add(formField.name);
    }
    return fields;
  }

  protected Object clone() throws CloneNotSupportedException {
    PrefixFormValidator obj = new PrefixFormValidator();
    obj._prefixName = this._prefixName;
    obj._fields = new ArrayList();
    Iterator iterator = this._fields.iterator();
    while (iterator.hasNext()) {
      FormField formField = (FormField) iterator.next();
      // Each field is cloned, not shared, so later setPrefixName calls on the copy do not change
      // the original's fields.
      obj._fields.add(formField.clone());
    }
    return obj;
  }
}
