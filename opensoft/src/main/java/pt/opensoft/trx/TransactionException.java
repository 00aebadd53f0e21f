package pt.opensoft.trx;

/**
 * Checked exception for transaction failures, with an optional message.
 */
public class TransactionException extends Exception {

  /**
   * default constructor
   */
  public TransactionException() {
    super();
  }

  /**
   * build an exception with a message
   */
  public TransactionException(String msg) {
    super(msg);
  }

}
