package pt.opensoft.msg;

/**
 * The answer to a request. Its toString() is what a transaction returns to the user.
 */
public abstract class Response extends Message {

	public Response() {
		super("Response");
	}

}
