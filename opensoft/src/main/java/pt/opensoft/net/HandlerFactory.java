/*
 * Returns the ClientHandler that is to serve a given client Socket.
 */
package pt.opensoft.net;

import java.net.Socket;

public interface HandlerFactory {
	
	ClientHandler getClientHandler(Socket socket);

}
