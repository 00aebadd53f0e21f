/*
 * Holds one named value of any type in a single field. Each constructor passes the name, any given
 * value and the flag true on to Setter. Reads go through getValue, writes through setValue, and
 * the typed readers inherited from Getter work on that same field.
 */
package pt.opensoft.field;

/**
 * A named value.
 */
public class Field extends Setter {

    // No initializer: Setter's constructors call setValue before this class's initializers would run.
    private Object value;

    public Field(String name) {
        super(name, true);
    }

    public Field(String name, boolean value) {
        super(name, value, true);
    }

    public Field(String name, byte value) {
        super(name, value, true);
    }

    public Field(String name, char value) {
        super(name, value, true);
    }

    public Field(String name, double value) {
        super(name, value, true);
    }

    public Field(String name, float value) {
        super(name, value, true);
    }

    public Field(String name, int value) {
        super(name, value, true);
    }

    public Field(String name, long value) {
        super(name, value, true);
    }

    public Field(String name, Object value) {
        super(name, value, true);
    }

    public Field(String name, short value) {
        super(name, value, true);
    }

    public Object getValue() {
        return value;
    }

    /** Stores the value and returns the previous one. */
    public Object setValue(Object value) {
        // On a fresh field the previous value is null, so the first call returns null.
        Object previous = this.value;
        this.value = value;
        return previous;
    }

    public String toString() {
        // Through Getter.getString this is the value's own text, or null when no value is set.
        return getString();
    }
}
