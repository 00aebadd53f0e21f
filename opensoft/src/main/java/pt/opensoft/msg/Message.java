package pt.opensoft.msg;

import pt.opensoft.field.Record;

/**
 * Represents a message exchanged with a user
 *
 */
public class Message extends Record {

	/**
	 * Protected, so only subclasses create messages. The name is passed to Record.
	 */
	protected Message(String name) {
		super(name);
	}

}
