/*
 * Unchecked failure for malformed messages, thrown by validation and length checks.
 */
package pt.opensoft.host;

public class HostInvalidMessageException extends HostException {

  public HostInvalidMessageException(String msg) {
    super(msg);
  }


}
