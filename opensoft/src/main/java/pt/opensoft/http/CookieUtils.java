package pt.opensoft.http;

import pt.opensoft.msg.Request;

/**
 * Classe que disponibiliza ferramentas utilitarias para tratar cookies.
 * 
 */
public class CookieUtils {
  /**
   * Metodo estatico que obtem o valor de uma cookie que vem num request
   * 
   * @param request
   *          request
   * @param cookieName
   *          nome da cookie
   * @return valor da cookie pesquisada
   */
  public static String getCookieValue(Request request, String cookieName) {
    // The request must be an HttpRequest, or the cast throws ClassCastException.
    HttpRequest httpRequest = (HttpRequest) request;
    javax.servlet.http.Cookie[] cookies = httpRequest.getCookies();

    if (cookies == null)
      return null;

    // Returns the first cookie whose name matches exactly, case included. Returns null when none
    // matches or the request has no cookies.
    for (int i = 0; i < cookies.length; i++) {
      String name = cookies[i].getName();
      if (name.equals(cookieName)) {
        String value = cookies[i].getValue();
        return value;
      }
    }
    return null;
  }

  /**
   * Metodo estatico que cria um Cookie com nome value e path "/"
   * 
   * @param cookieName
   *          nome da cookie
   * @param cookieValue
   *          valor da cookie
   * @return cookie criado
   */
  public static javax.servlet.http.Cookie getCookie(String cookieName, String cookieValue) {
    javax.servlet.http.Cookie cookie = new javax.servlet.http.Cookie(cookieName, cookieValue);
    // Integer.MAX_VALUE seconds is about 68 years. The "/" path sends the cookie to every path on
    // the host.
    cookie.setMaxAge(Integer.MAX_VALUE);
    cookie.setPath("/");

    return cookie;
  }
}
