/*
 * Formats values for HTML by reusing the inherited formatter with non-breaking-space placeholders
 * for blank text and empty dates. Blank, sign-only or zero numbers become empty cells. A shared
 * instance is created on first use by instance().
 */
package pt.opensoft.html;

import pt.opensoft.io.DefaultFormatter;
import pt.opensoft.math.BigNumber;

public class HtmlFormatter extends DefaultFormatter {
    private static HtmlFormatter _instance = null;

    public static final String EMPTY_HTML_STR = "&nbsp;";

    public static final String EMPTY_HTML_DATE = "&nbsp;&nbsp;&nbsp;&nbsp;-&nbsp;&nbsp;-&nbsp;&nbsp;";

    public static HtmlFormatter instance() {
        if (_instance == null)
            _instance = new HtmlFormatter();
        return _instance;
    }

    public HtmlFormatter() {
        super();
        setSpace(EMPTY_HTML_STR);
        setEmptyDate(EMPTY_HTML_DATE);
    }

    /**
     * Blank input returns getEmpty(length) before charAt(0) is read. A leading '+' is dropped, and
     * spaces after a leading '-' are removed, so "- 12" becomes "-12". A lone sign then counts as
     * empty.
     */
    public String getNumeric(String number, int length, int precision) {
        if (number.trim().equals(""))
            return getEmpty(length);

        //Remove signal
        if (number.charAt(0) == '+')
            number = number.substring(1);
        else if (number.charAt(0) == '-')
            number = "-" + number.substring(1).trim();

        if (number.trim().equals("") || number.equals("-"))
            return getEmpty(length);

        // Check that number is not zero
        BigNumber amount = new BigNumber(number.trim(), precision);
        // A zero amount is shown as empty rather than formatted, e.g. "000" gives
        // getEmpty(length).
        if (amount.getValue() == 0)
            return getEmpty(length);

        // Format number and return
        return amount.format();
    }
}
