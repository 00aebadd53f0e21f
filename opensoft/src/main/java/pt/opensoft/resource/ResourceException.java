package pt.opensoft.resource;

/**
 * Raised when a resource cannot be got, started, checked or released.
 * Checked, unlike the RuntimeException thrown for an unknown resource id.
 */
public class ResourceException extends Exception {

  /**
   * build an exception with a message
   */
  public ResourceException(String msg) {
    super(msg);
  }

  /**
   * build an exception with a message and its cause
   */
  public ResourceException(String msg, Throwable cause) {
    super(msg, cause);
  }
}
