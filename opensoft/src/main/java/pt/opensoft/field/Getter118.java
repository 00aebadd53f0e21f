/*
 * Declares the value accessor that subclasses implement and derives the null and empty checks from
 * it.
 */
package pt.opensoft.field;

import pt.opensoft.util.NamedObject;

/**
 * A named single value.
 */
public abstract class Getter118 extends NamedObject {

    protected Getter118(String name) {
        super(name);
    }

    protected Getter118(String name, boolean caseSensitive) {
        super(name, caseSensitive);
    }

    public abstract Object getValue();

    public boolean isNull() {
        return getValue() == null;
    }

    public boolean isEmpty() {
        Object value = getValue();
        // A value whose text is "" counts as empty, so isEmpty holds wherever isNull does.
        return value == null || value.toString().length() == 0;
    }
}
