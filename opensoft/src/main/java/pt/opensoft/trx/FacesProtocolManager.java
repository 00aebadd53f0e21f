/*
 * Declares a per-transaction permission check and the outcome string used when refused.
 */
package pt.opensoft.trx;

public interface FacesProtocolManager 
{
  public boolean isAllowed(String app, String trx, Object bb);
  public String renderNotAllowed(String app, String trx,Object bb)
    throws Exception;
}
