/*
 * Thrown by readFrom when the declared data length disagrees with the received text.
 */
package pt.opensoft.host;

public class HostInvalidLengthException extends HostInvalidMessageException {

  public HostInvalidLengthException(String msg) {
    super(msg);
  }


}
