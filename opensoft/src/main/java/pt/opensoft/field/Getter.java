/*
 * Derives text and int readings from the single value that subclasses supply through getValue.
 */
package pt.opensoft.field;

/**
 * A named single value, read as a string or a number.
 */
public abstract class Getter extends Getter118 {

    protected Getter(String name) {
        super(name);
    }

    protected Getter(String name, boolean caseSensitive) {
        super(name, caseSensitive);
    }

    public String getString() {
        Object value = getValue();
        return (value == null) ? null : value.toString();
    }

    public int getIntValue() {
        String value = getString();
        // A missing value throws instead of reading as zero.
        if (value == null)
            throw new NumberFormatException(getName() + " is null");
        // Trims first, so " 42 " gives 42, while "4.5" throws NumberFormatException.
        return Integer.parseInt(value.trim());
    }
}
