/*
 * Leaves name lookup and the list of names to subclasses, and builds the emptiness check and the
 * list of values on top of them.
 */
package pt.opensoft.field;

import java.util.Vector;

import pt.opensoft.util.NamedObject;

/**
 * A named set of name/value pairs, read through the Vector API.
 */
public abstract class NamedGetter118 extends NamedObject {

    protected NamedGetter118() {
        super();
    }

    protected NamedGetter118(String name) {
        super(name);
    }

    protected NamedGetter118(String name, boolean caseSensitive) {
        super(name, caseSensitive);
    }

    public abstract Object getValue(String name);

    public abstract Vector getNamesVector();

    public boolean isEmpty() {
        Vector names = getNamesVector();
        // A null names vector counts as empty, the same as one with no names.
        return names == null || names.isEmpty();
    }

    /** The values, in the order of the names. */
    public Vector getValuesVector() {
        Vector names = getNamesVector();
        Vector values = new Vector();
        // Null names give an empty vector, never null.
        if (names == null)
            return values;
        for (int i = 0; i < names.size(); i++)
            values.addElement(getValue((String) names.elementAt(i)));
        return values;
    }
}
