package pt.opensoft.trx;

/**
 * Raised when a transaction id is already registered. Transaction logs it as a warning.
 */
public class TrxMonitorException extends Exception {

  /**
   * build an exception with a message
   */
  public TrxMonitorException(String msg) {
    super(msg);
  }
}
