package pt.opensoft.trx;

/**
 * Adds nothing to DBTransaction. Subclasses implement the transaction logic.
 */
public abstract class UserTransaction extends DBTransaction {

	/**
	 * Constructor: receives transaction name and resource name
	 */
	public UserTransaction(String name, String resourceName) {
		super(name, resourceName);
	}

}
