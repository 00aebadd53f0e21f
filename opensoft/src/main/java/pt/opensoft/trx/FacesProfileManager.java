/*
 * Declares a check of whether a Faces request may run an app's transaction, plus the refusal
 * outcome and error message.
 */
package pt.opensoft.trx;

import pt.opensoft.msg.FacesRequest;

public interface FacesProfileManager 
{
  public boolean isAllowed(Object bb, FacesRequest req, String app, String trx);
  public String renderNotAllowed(Object bb, FacesRequest req, String app, String trx)
    throws Exception;
  public String getErrorMsg(Object bb, FacesRequest req, String app, String trx);
}
