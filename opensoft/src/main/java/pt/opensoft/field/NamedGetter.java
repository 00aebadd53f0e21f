/*
 * Turns the raw objects returned by the abstract getValue(name) into strings, numbers, booleans
 * and dates. Every typed reader starts from getValue or getString, so a subclass supplies only the
 * lookup. Readers given a default return it for a missing name. Readers without one throw
 * NumberFormatException for ints and longs, or return null for numbers and dates. Text is trimmed
 * before numeric parsing.
 */
package pt.opensoft.field;

import java.math.BigDecimal;
import java.util.Date;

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

    public Object getValue(String name, Object def) {
        Object value = getValue(name);
        return (value == null) ? def : value;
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
        // The default covers only a missing value; text that is present but not an int still
        // throws.
        return (value == null) ? def : Integer.parseInt(value.trim());
    }

    public int getIntValue(String name, int def) {
        return getInt(name, def);
    }

    public int getIntValue(String name) {
        Object value = getValue(name);
        // A Number is narrowed by intValue, so 3.9 gives 3; any other value goes through getInt,
        // which parses its trimmed text.
        return (value instanceof Number) ? ((Number) value).intValue() : getInt(name);
    }

    public long getLongValue(String name) {
        Object value = getValue(name);
        if (value instanceof Number)
            return ((Number) value).longValue();
        if (value == null)
            throw new NumberFormatException(name + " is missing");
        // Any non-Number value is parsed from its trimmed text, so " 7 " gives 7L.
        return Long.parseLong(value.toString().trim());
    }

    /** The value as a Number (a decimal read from its text when it is not one); null when missing. */
    public Number getNumber(String name) {
        Object value = getValue(name);
        if (value == null || value instanceof Number)
            return (Number) value;
        // Text such as " 12.50 " becomes BigDecimal 12.50; text that is not a number throws
        // NumberFormatException.
        return new BigDecimal(value.toString().trim());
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
        // Only trimmed text equal to trueValue, ignoring case, gives true. With "true", both
        // "TRUE" and " true " are true, while "yes" and "" are false.
        return (value == null) ? def : value.trim().equalsIgnoreCase(trueValue);
    }

    /** The value as a DateTime (parsed from its text when it is not a date); null when missing. */
    public DateTime getDateTime(String name) {
        return getDateTime(name, null);
    }

    public DateTime getDateTime(String name, String format) {
        Object value = getValue(name);
        if (value instanceof DateTime)
            return (DateTime) value;
        if (value instanceof Date)
            return new DateTime((Date) value);
        // Any other value is read as text, parsed with the given format, or by DateTime's own
        // parsing when format is null.
        return (format == null) ? getDate(name) : getDate(name, format);
    }

    public DateTime getDate(String name) {
        // The cast picks the DateTime-default overload; a bare null would be ambiguous between
        // getDate(String, String) and getDate(String, DateTime).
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
