/*
 * Signals that the central system could not be reached; HostProxyImpl throws it on any
 * communication failure.
 */
package pt.opensoft.host;

public class HostUnavailableSystemException extends HostException {

  public HostUnavailableSystemException() {
    super("Sistema Central Indisponível");//$NON-NLS$
  }

  public HostUnavailableSystemException(String msg) {
    super(msg);
  }
  
}
