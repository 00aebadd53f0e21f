/*
 * Serves one SMTP connection on a daemon thread. run sends the 220 greeting, then reads command
 * lines one at a time. processLine maps HELO, EHLO, HELLO, MAIL FROM, RCPT TO, DATA and QUIT onto
 * the handler and writes its replies. The loop ends at end of input or at QUIT, and then the
 * streams and socket are closed.
 */
package pt.opensoft.mail;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.Timer;

public class SMTPServerDispatcher extends Thread {
	private static final int DEFAULT_BUFFER_SIZE = 8192;

	private Socket socket;
	private Logger logger;
	private SMTPServerHandler handler;

	private BufferedReader reader;
	private PrintWriter writer;
	private Timer globalTimer = new Timer();
	private Timer processingTimer = new Timer();
	
	public SMTPServerDispatcher(Socket socket, Logger logger, SMTPServerHandler handler) {
		globalTimer.start();
		setDaemon(true);
		this.socket = socket;
		// The wrapper is tagged with the client's address and port. The handler, however, receives
		// the logger that was passed in, not this tagged wrapper.
		this.logger = logger.getWrapper();
		this.logger.push(new StringBuffer()
						.append(socket.getInetAddress().getHostAddress())
						.append(":")
						.append(socket.getPort())
						.toString());
		this.handler = handler;
		this.handler.setLogger(logger);
	}

	public void run() {
		logger.info("connection opened");
		try {
			reader = new BufferedReader(
						new InputStreamReader(socket.getInputStream()),
						DEFAULT_BUFFER_SIZE);
			try {
				writer = new PrintWriter(
						new BufferedWriter(
								new OutputStreamWriter(socket.getOutputStream()),
								DEFAULT_BUFFER_SIZE));
				try {
					processingTimer.start();
					send("220 Service ready");
					String line = readLine();
					while (line != null) {
						// The timer restarts per command, so each reply's logged time counts from
						// its command.
						processingTimer.reset();
						processingTimer.start();
						if (!processLine(line)) break;
						line = readLine();
					}
				}
				finally {
					writer.close();
				}
			}
			finally {
				reader.close();
			}
			logger.info(globalTimer.ellapsed(),"connection closed");
		} catch (Exception e) {
			logger.error(e);
		} finally {
			finish();
		}	
	}
	
	private boolean processLine(String line) throws Exception {
		// Matching uses the upper-cased copy, but arguments are cut from the original line, which
		// keeps their case. A STOP line exits the whole process with status 1.
		String command = line.toUpperCase(); // commands are case insensitive
		if (command.matches("STOP")) System.exit(1);
		
		// process command
		try {
			if (command.matches("HELLO") || command.matches("HELO") || command.matches("EHLO")) {
				send(this.handler.hello(null));
				return true;
			}
			
			else if (command.matches("HELLO .+")) {
				// Each offset skips the command word: 'HELLO ' is 6 characters, 'HELO ' 5, 'MAIL
				// FROM:' 10 and 'RCPT TO:' 8. So 'MAIL FROM:<a@x>' passes '<a@x>'.
				String domain = line.substring(6);
				send(this.handler.hello(domain));
				return true;
			}
			
			else if (command.matches("HELO .+") || command.matches("EHLO .+")) {
				String domain = line.substring(5);
				send(this.handler.hello(domain));
				return true;
			}
			
			else if (command.matches("MAIL FROM:.+")) {
				String from = line.substring(10);
				send(this.handler.from(from));
				return true;
			}
			
			else if (command.matches("RCPT TO:.+")) {
				String to = line.substring(8);
				send(this.handler.to(to));
				return true;
			}
			
			else if (command.matches("DATA")) {
				this.handler.startData();
				send("354 ready for data");
				String data = readLine();
				// read until the line holding a single dot
				while (data != null && !data.equals(".")) {
					// Removes SMTP dot-stuffing, so '..x' reaches the handler as '.x'.
					if (data.startsWith(".")) data = data.substring(1);
					this.handler.writeData(data);
					data = readLine();
				}
				// If input ends inside DATA, the connection closes without endData being called.
				if (data == null) return false;
				this.handler.endData();
				send("250 received data");
				return true;
			}
			
			else if ((line.toUpperCase()).matches("QUIT")) {
				send(this.handler.quit());
				return false;
			}
		} catch (Exception e) {
			// Handler failures become a 500 reply carrying the exception message, and the session
			// goes on.
			send(new StringBuffer().append("500 ").append(e.getMessage()).toString());
			e.printStackTrace();
			return true;
		}
		
		// unrecognized
		send("500 unrecognized command");
		return true;
	}
	
	private String readLine() throws IOException {
		Timer timer = new Timer();
		timer.start();
		String line = reader.readLine();
		if (line == null) return line;
		logger.info(timer.ellapsed(),new StringBuffer().append("[RCVD] ").append(line).toString());
		return line;
	}
	
	private void send(String response) {
		writer.println(response);
		writer.flush();
		logger.info(this.processingTimer.ellapsed(),new StringBuffer().append("[SENT] ").append(response).toString());
	}
	
	private void finish() {
		try { socket.close(); } catch (Exception e) { e.printStackTrace(); }
	}
}
