/*
 * Contract for turning raw field text into display text, either from a spec element or from a bare
 * type name. The string constants are the type names carried in a spec's type attribute. FLVParser
 * handles FLAG itself, splitting it into subfields, and passes every other type to format.
 */
package pt.opensoft.io;

import org.jdom.Element;

public interface Formatter {
    public String FLAG = "flag";
    public String TEXT = "text";
    public String AMOUNT = "amount";
    public String NUMBER = "number";
    public String INTEGER = "integer";
    public String CHECK = "check";
    public String CODE = "code";
    public String DATE = "date";
    public String NIB = "nib";

    public String format(String str, Element spec) throws Exception;

    public String format(String str, String type) throws Exception;

    /**
     * Formats a string with numeric precision.
     *
     * @param str String to format
     * @param length length
     * @param precision precision
     */
    public String getNumeric(String  str,
                             int     length,
                             int     precision);

    public String getNumericFixedLength(String str,
                             int length,
                             int precision);

    public String getNumericNoFixedLength(String str,
                             int length,
                             int precision);
}
