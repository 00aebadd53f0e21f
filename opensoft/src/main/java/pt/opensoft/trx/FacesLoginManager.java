package pt.opensoft.trx;

import pt.opensoft.msg.FacesRequest;

/**
 * Defining methods to see if the user is logged and, if not, to render a login page.
 */
public interface FacesLoginManager
{
  /**
   * Decided per application and transaction name. The session context is passed as an untyped
   * Object.
   */
  public boolean needsLogin(String appName, String trxName);

  public boolean isLoggedIn(Object sessionCtx, FacesRequest request);

  public String  getUserId(Object sessionCtx, FacesRequest request);

  /**
   * Returns the page content as a string.
   */
  public String renderNotLoggedIn(Object sessionCtx, FacesRequest request, String appName, String trxName)
    throws Exception;

  public String getErrorMsg(FacesRequest request, String appName, String trxName);

}
