/*
 * Base for a Runnable that handles one client connection, kept in client.
 */
package pt.opensoft.net;

import java.net.Socket;

public abstract class ClientHandler implements Runnable{

	protected Socket client;

	public ClientHandler(Socket socket){
		super();
		this.client = socket;
	}

	public abstract void run();

}
