/*
 * Stops a running SMTPServer, by default on localhost:25. It connects and sends the STOP line,
 * which makes the dispatcher exit the whole process.
 */
package pt.opensoft.mail;

import java.io.PrintStream;
import java.net.Socket;

public class SMTPServerStop {
	public static void main(String args[]) throws Exception {
		String hostname = args.length >= 1 ? args[0] : "localhost"; 
		int port = args.length >= 2 ? Integer.parseInt(args[1]) : 25;
	
		Socket socket = new Socket(hostname, port);
		try {
			PrintStream out = new PrintStream(socket.getOutputStream());
			try {
				out.println("STOP");
				out.flush();
			}
			finally {
				out.close();
			}
		}
		finally {
			socket.close();
		}
	}
}
