package pt.opensoft.field;

import pt.opensoft.util.DateTime;

/**
 * Typed reading of named values. A value is missing when getValue(name) is null.
 */
public abstract class NamedGetter extends NamedGetter118 {

    protected NamedGetter() {
        super();
    }

    protected NamedGetter(String name) {
        super(name);
    }

    protected NamedGetter(String name, boolean caseSensitive) {
        super(name, caseSensitive);
    }

    public String getString(String name) {
        Object value = getValue(name);
        return (value == null) ? null : value.toString();
    }

    public String getString(String name, String def) {
        String value = getString(name);
        return (value == null) ? def : value;
    }

    public int getInt(String name) {
        String value = getString(name);
        if (value == null)
            throw new NumberFormatException(name + " is missing");
        return Integer.parseInt(value.trim());
    }

    public int getInt(String name, int def) {
        String value = getString(name);
        return (value == null) ? def : Integer.parseInt(value.trim());
    }

    public int getIntValue(String name, int def) {
        return getInt(name, def);
    }

    public long getLongValue(String name, long def) {
        String value = getString(name);
        return (value == null) ? def : Long.parseLong(value.trim());
    }

    public boolean getBooleanValue(String name, boolean def) {
        return getBooleanValue(name, def, "true");
    }

    public boolean getBooleanValue(String name, boolean def, String trueValue) {
        String value = getString(name);
        return (value == null) ? def : value.trim().equalsIgnoreCase(trueValue);
    }

    public DateTime getDate(String name) {
        return getDate(name, (DateTime) null);
    }

    public DateTime getDate(String name, String format) {
        return getDate(name, null, format);
    }

    public DateTime getDate(String name, DateTime def) {
        String value = getString(name);
        return (value == null) ? def : new DateTime(value);
    }

    public DateTime getDate(String name, DateTime def, String format) {
        String value = getString(name);
        return (value == null) ? def : new DateTime(value, format);
    }
}
