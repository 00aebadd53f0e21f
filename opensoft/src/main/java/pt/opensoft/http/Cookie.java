/*
 * Serializable holder for a commons-httpclient Cookie, handing back the same wrapped object.
 */
package pt.opensoft.http;

import java.io.Serializable;

public class Cookie implements Serializable {

  protected org.apache.commons.httpclient.Cookie _cookie = null;

  /**
   * Constructor
   * 
   */
  public Cookie(org.apache.commons.httpclient.Cookie cookie) {
    _cookie = cookie;
  }

  /*
   * Get the internal org.apache.commons.httpclient.Cookie
   */
  public org.apache.commons.httpclient.Cookie getInternalCookie() {
    return _cookie;
  }

  public String toString() {
    // A null wrapped cookie prints as "null" inside the braces.
    return "pt.opensoft.http.Cookie={" + _cookie + "}";
  }

}
