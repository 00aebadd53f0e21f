package pt.opensoft.trx;

import pt.opensoft.logging.Logger;
import pt.opensoft.msg.FacesRequest;

/**
 * GUI request transaction session manager interface. Receives notifications
 * of the state of a transaction (started, finished, warning, error).
 */
public interface FacesSessionManager 
{
  public void finished(Logger logger, String app, String trx, Object bb, FacesRequest req)
    throws Exception;
  public void started(Logger logger, String app, String trx, Object bb, FacesRequest req)
    throws Exception;
  public void warning(Logger logger, String app, String trx, Object bb, FacesRequest req)
    throws Exception;
  /**
   * Invoked by the resource transactions when a resource cannot be obtained. It is called before
   * the warning is logged.
   */
  public void error(Logger logger, String app, String trx, Object bb, FacesRequest req)
    throws Exception;
  
}
