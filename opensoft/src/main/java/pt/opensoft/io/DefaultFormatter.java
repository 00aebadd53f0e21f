/*
 * Converts raw field strings into display text using a JDOM spec element whose "type" attribute
 * picks a branch. The spec-driven format reads per-field attributes (nullValue, suffix, length,
 * precision, nullDate, dateFormat, checkTrue) and textDescription children. It then hands off to
 * the type-only format or to getNumeric/getInteger. The protected space and emptyDate strings,
 * which subclasses can set, decide how blanks are rendered. The private single-space EMPTY_STR is
 * the internal blank marker that text and code output replace with space.
 */
package pt.opensoft.io;

import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

import pt.opensoft.math.BigNumber;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.StringUtil;

public class DefaultFormatter implements Formatter {

    /**
     * Single space used both as a blank result and as the token that text and code values replace
     * with space.
     */
    private static final String EMPTY_STR = " ";
    private static final String EMPTY_DATE = "    -  -  ";
    private static final String DEFAULT_NULL_DATE = "0001-01-01";
    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
    private static final String CHECK_TRUE_DEFAULT = "X";
    private static final String TRUE = "V";

    protected String space = EMPTY_STR;
    protected String emptyDate = EMPTY_DATE;

    protected void setSpace(String space) {
        this.space = space;
    }

    protected void setEmptyDate(String emptyDate) {
        this.emptyDate = emptyDate;
    }

    public String getEmpty() {
        return getEmpty(1);
    }

    /**
     * Appends space size times, so a multi-character space gives a longer result, and zero or
     * negative sizes give "". Example: getEmpty(3) with the default space gives three blanks.
     */
    public String getEmpty(int size) {
        if (size <= 0) {
            return "";
        }

        StringBuffer _str = new StringBuffer();
        for (int i = 0; i < size; i++) {
            _str.append(space);
        }
        return _str.toString();
    }

    public String booleanString(String str) {
        return booleanString(str, TRUE);
    }

    /**
     * indexOf tests whether str occurs inside trueValues, so several marks can be accepted; "SV"
     * accepts "S" and "V". An empty str is caught first because it is a substring of every string
     * and would otherwise map to "X".
     */
    public String booleanString(String str, String trueValues) {
        if ("".equals(str)) {
            return space;
        } else {
            return (trueValues.indexOf(str) != -1) ? CHECK_TRUE_DEFAULT : space;
        }
    }

    public String format(String str, Element spec) throws Exception {
        // The type attribute is required: JDOM returns null for a missing attribute, so getValue
        // then throws NullPointerException.
        String _type = spec.getAttribute("type").getValue();

        if (_type.equals(TEXT)) {
            String _nullValue = spec.getAttributeValue("nullValue");
            // A value matching nullValue becomes EMPTY_STR, which the closing format(str, type)
            // call turns into space.
            if (null != _nullValue && _nullValue.equals(str)) {
                str = EMPTY_STR;
            }
            // apensar sufixo
            String _suffix = spec.getAttributeValue("suffix");
            // The suffix is added only to non-blank text, so a value emptied by nullValue stays
            // blank.
            if (null != _suffix && null != str && !str.trim().equals("")) {
                str = str + _suffix;
            }

            return format(str, _type);
        } else if (_type.equals(DATE)) {
            Attribute _nullDateAttr = spec.getAttribute("nullDate");
            String _nullDate = (_nullDateAttr == null) ? DEFAULT_NULL_DATE : _nullDateAttr.getValue();
            // Compared before parsing: "0001-01-01", or the nullDate attribute, yields a single
            // blank instead of a date.
            if (str.equals(_nullDate)) {
                return EMPTY_STR;
            }

            Attribute dateFormatSpec = spec.getAttribute("dateFormat");
            String dateFormat = (dateFormatSpec == null) ? DEFAULT_DATE_FORMAT : dateFormatSpec.getValue();

            DateTime data = null;
            try {
                // Any parse failure with the given pattern is rendered as a blank rather than
                // propagated.
                data = new DateTime(str, dateFormat);
            } catch (Exception e) {
                return EMPTY_STR;
            }

            return data.formatDate();
        } else if (_type.equals(AMOUNT)) {
            Attribute nullValueAttr = spec.getAttribute("nullValue");
            if (nullValueAttr != null && nullValueAttr.getValue().equals(str)) {
                return EMPTY_STR;
            }

            // Amounts always use precision 2, and length only sizes the blanks returned for empty
            // input.
            int _length = Integer.parseInt(spec.getAttribute("length").getValue());
            String strFormatted = getNumeric(str, _length, 2);

            // apensar sufixo
            String _suffix = spec.getAttributeValue("suffix");
            if (null != _suffix && null != strFormatted && !strFormatted.trim().equals("")) {
                strFormatted = strFormatted + _suffix;
            }

            return strFormatted;
        } else if (_type.equals(NUMBER)) {
            int _length = Integer.parseInt(spec.getAttribute("length").getValue());
            Attribute precisionAtr = spec.getAttribute("precision");
            int _precision = 0;
            if (null != precisionAtr) {
                _precision = Integer.parseInt(precisionAtr.getValue());
            }

            String strFormatted = getNumeric(str, _length, _precision);

            // apensar sufixo
            String _suffix = spec.getAttributeValue("suffix");
            if (null != _suffix && null != strFormatted && !strFormatted.trim().equals("")) {
                strFormatted = strFormatted + _suffix;
            }

            return strFormatted;
        } else if (_type.equals(INTEGER)) {
            String _nullValue = spec.getAttributeValue("nullValue");
            if (null != _nullValue && _nullValue.equals(str)) {
                str = EMPTY_STR;
            }

            int _length = Integer.parseInt(spec.getAttribute("length").getValue());
            // An emptied null value reaches getInteger, which returns length blanks for it.
            return getInteger(str, _length);
        } else if (_type.equals(CHECK)) {
            Attribute _checkTrue = spec.getAttribute("checkTrue");
            // Without checkTrue only "X" counts as true, and the output mark is "X" either way.
            String _trueValue = (_checkTrue != null) ? _checkTrue.getValue() : CHECK_TRUE_DEFAULT;
            return booleanString(str, _trueValue);
        } else if (_type.equals(CODE)) {
            List _decrs = spec.getChildren("textDescription");
            Iterator iterator = _decrs.iterator();

            while (iterator.hasNext()) {
                Element _descrSpec = (Element) iterator.next();
                // Linear search by name over the textDescription children: the first match wins,
                // and single spaces in its value become space.
                if (_descrSpec.getAttribute("name").getValue().equals(str)) {
                    return StringUtil.replace(_descrSpec.getAttribute("value").getValue(), EMPTY_STR, space);
                }
            }

            // An unknown code is printed to standard output and passed through unchanged rather
            // than failing the field.
            System.out.println(
                "Invalid code in element " + spec.getAttributeValue("name") + ":>" + str + "<"
            );
            return str;
        } else if (_type.equals(NIB)) {
            String _nullValue = spec.getAttributeValue("nullValue");
            if (null != _nullValue && _nullValue.equals(str)) {
                str = EMPTY_STR;
            }

            return format(str, _type);
        } else {
            // Types without a branch here, including flag, end in a RuntimeException.
            throw new RuntimeException("Invalid type in formatter:" + _type);
        }
    }

    public String format(String str, String type) throws Exception {
        if (type.equals(TEXT)) {
            return StringUtil.replace(str, EMPTY_STR, space);
        } else if (type.equals(AMOUNT)) {
            // Here length is the input's own length, so blank input becomes the same number of
            // blanks.
            int _length = str.length();
            return getNumeric(str, _length, 2);
        } else if (type.equals(NUMBER)) {
            int _length = str.length();
            return getNumeric(str, _length, 0);
        } else if (type.equals(INTEGER)) {
            int _length = str.length();
            return getInteger(str, _length);
        } else if (type.equals(CHECK)) {
            return booleanString(str, CHECK_TRUE_DEFAULT);
        } else if (type.equals(DATE)) {
            // Only the default null date is recognised; any other date falls through and is
            // returned unchanged.
            if (str.equals(DEFAULT_NULL_DATE)) {
                return emptyDate;
            }
        } else if (type.equals(NIB)) {
            // Only a 21-character value is split 4-4-11-2, for example "aaaabbbbcccccccccccdd"
            // becomes "aaaa.bbbb.ccccccccccc.dd". Other lengths are only space-replaced.
            if (str.length() != 21) {
                return StringUtil.replace(str, EMPTY_STR, space);
            }
            return str.substring(0, 4) + "." + str.substring(4, 8) + "." + str.substring(8, 19) + "." + str.substring(19, 21);
        }

        return str;
    }

    /**
     * A leading plus is dropped, and after a leading minus the blanks before the digits are
     * removed, so "- 12.5" becomes "-12.5". Blank input or a lone sign gives length blanks, and
     * the rest is parsed and formatted by BigNumber at the given precision.
     */
    public String getNumeric(String str, int length, int precision) {
        if (str.trim().equals("")) {
            return getEmpty(length);
        }

        if (str.charAt(0) == '+') {
            str = str.substring(1);
        } else if (str.charAt(0) == '-') {
            str = "-" + str.substring(1).trim();
        }

        if (str.trim().equals("") || str.equals("-")) {
            return getEmpty(length);
        }

        BigNumber amount = new BigNumber(str.trim(), precision);

        return amount.format();
    }

    /**
     * Same sign and blank handling as getNumeric, but with precision 0 and BigNumber.toString
     * instead of format.
     */
    public String getInteger(String str, int length) {
        if (str.trim().equals("")) {
            return getEmpty(length);
        }

        if (str.charAt(0) == '+') {
            str = str.substring(1);
        } else if (str.charAt(0) == '-') {
            str = "-" + str.substring(1).trim();
        }

        if (str.trim().equals("") || str.equals("-")) {
            return getEmpty(length);
        }

        BigNumber amount = new BigNumber(str.trim(), 0);

        return amount.toString();
    }


    /**
     * Left-pads with space up to length; a 4-character result with length 8 gets 4 blanks. A
     * longer result makes getEmpty's size negative, so nothing is added or cut.
     */
    public String getNumericFixedLength(String str, int length, int precision) {
        String numeric = getNumeric(str, length, precision);
        return getEmpty(length - numeric.length()) + numeric;
    }

    public String getNumericNoFixedLength(String str, int length, int precision) {
        // Unlike getNumeric, blank input gives the empty string instead of length blanks.
        if (str.trim().equals("")) {
            return "";
        }

        return getNumeric(str, length, precision);
    }

}
