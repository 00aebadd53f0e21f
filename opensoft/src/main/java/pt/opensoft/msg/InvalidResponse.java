/*
 * Invalid-input record whose form is always null.
 */
package pt.opensoft.msg;

public class InvalidResponse extends InvalidMessage {

	public InvalidResponse(String input, String error) {
		super(input, error);
	}

}
