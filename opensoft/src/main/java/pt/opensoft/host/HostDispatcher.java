/*
 * Contract returning a server id for a given message id.
 */
package pt.opensoft.host;

public interface HostDispatcher {

  public String getServerId(String msgId);
  
}
