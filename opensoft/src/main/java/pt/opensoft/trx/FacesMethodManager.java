package pt.opensoft.trx;

import pt.opensoft.msg.FacesRequest;

/**
 * Defining methods to check if a GET or POST request can be satisfied.
 */
public interface FacesMethodManager
{
  /**
   * GET and POST are checked separately. Each check has its own render method for refusals.
   */
  public boolean isGetAllowed(String appName, String trxName, Object sessionCtx, FacesRequest request);

  public boolean isPostAllowed(String appName, String trxName, Object sessionCtx, FacesRequest request);

  public String renderGetNotAllowed(String appName, String trxName, Object sessionCtx, FacesRequest request)
    throws Exception;

  public String renderPostNotAllowed(String appName, String trxName, Object sessionCtx, FacesRequest request)
    throws Exception;
}
