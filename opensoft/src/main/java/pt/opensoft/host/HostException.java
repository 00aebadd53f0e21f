/*
 * Unchecked base exception for host errors; subclasses narrow the kind of failure.
 */
package pt.opensoft.host;

public class HostException extends RuntimeException {

  public HostException(String msg) {
    super(msg);
  }


}
