package pt.opensoft.msg;

import java.util.Iterator;
import java.util.Map;

import pt.opensoft.util.MapUtil;

/**
 * A Simple not related to WEB request
 *
 */
public class SimpleRequest extends Request {

    public SimpleRequest() {
        super();
    }

    public SimpleRequest(String s) {
        super(s);
    }

    /**
     * Parses name=value pairs and stores them as values, skipping the ones whose value is "null".
     *
     * @param nv
     * @param separator
     */
    public void parseNameValue (String nv, String separator) {

        Map nvMap = MapUtil.toMap(nv, separator, "=");

        Iterator it = nvMap.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();

            // Pairs whose value is the text "null" are skipped, so any earlier value for that key
            // is kept.
            if ("null".equals(nvMap.get(key))) continue;

            setValue(key, nvMap.get(key));
        }

    }

    public Session getSession() {
        throw new IllegalAccessError("not implemented");
    }

    public Session getSession(boolean b) {
        throw new IllegalAccessError("not implemented");
    }

    /**
     * Not available on this class. isGet and isPost throw as well, because they call getMethod.
     */
    public String getMethod() {
        throw new IllegalAccessError("not implemented");
    }

    public boolean isSecure() {
        throw new IllegalAccessError("not implemented");
    }

}
