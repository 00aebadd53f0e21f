package pt.opensoft.msg;

import pt.opensoft.util.DateTime;

/**
 * A request with inputs
 *
 */
public abstract class Request extends Message {
    /**
     * A date mask with no digits filled in. getDate treats it like a missing value.
     */
    public final static String EMPTY_DATE = "    -  -  ";

    public Request() {
        super("Request");
    }

    public Request(String name) {
        super(name);
    }

    /**
     * Returns the date, or <code>null</code> if the value is missing or an empty date mask.
     */
    @Override
	public DateTime getDate(String name) {
    	// The cast selects the (name, format, default) overload. With two bare nulls, the call
    	// would be ambiguous with the inherited (name, default, format) one.
    	return getDate(name, null, (DateTime) null);
    }

    /**
     * Returns the date in the given format, or <code>null</code> if the value is missing or an empty date mask.
     */
    @Override
	public DateTime getDate(String name, String format) {
        return getDate(name, format, null);
    }

    /**
     * Returns the date, or the default value if the value is missing or an empty date mask.
     */
    @Override
	public DateTime getDate(String name, DateTime defaultValue) {
    	return getDate(name, null, defaultValue);
    }

    public DateTime getDate(String name, String format, DateTime defaultValue) {
        String date = getString(name);
        if (date == null) return defaultValue;

        // Checked before parsing, so a blank mask yields the default instead of reaching the
        // parser.
        if (Request.EMPTY_DATE.equals(date)) return defaultValue;

        if (format == null) {
            return super.getDate(name, defaultValue);
        } else {
            return super.getDate(name, defaultValue, format);
        }
    }

    public abstract Session getSession();

    public abstract Session getSession(boolean create);

    public abstract String getMethod();

    public boolean isGet() {
        // Case-insensitive. getMethod must not return null.
        return getMethod().equalsIgnoreCase("GET");
    }

    public boolean isPost() {
        return getMethod().equalsIgnoreCase("POST");
    }

    public abstract boolean isSecure();
}
