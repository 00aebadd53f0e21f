/*
 * Wraps any non-null object as a response whose text is that object's toString(), taken once at
 * construction.
 */
package pt.opensoft.http;

import pt.opensoft.msg.Response;

public class XmlResponse extends Response {

    protected String       value = null;

    public XmlResponse(Object value) {

        if (value == null) {
            throw new NullPointerException("response cannot be null");
        }

        this.value = value.toString();
    }

    public String toString() {

        return value;
    }

}
