/*
 * Runs an SMTP listener on its own thread. run binds a ServerSocket to the given host and port.
 * For each accepted connection, it creates a fresh handler by reflection from the stored class
 * name and starts an SMTPServerDispatcher thread to serve it. The loop only ends when an exception
 * is thrown; the exception is logged and the socket closed.
 */
package pt.opensoft.mail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.ClassUtil;

public class SMTPServer extends Thread {
	/**
	 * The most pending connections the socket queues while waiting for accept.
	 */
	public static final int BACKLOG = 100;
	
	private Logger logger = Logger.getDefault().getWrapper();
	
	private InetAddress host;
	private int port = 25;
	private String handlerName;
	private String handlerClass;
	
	public SMTPServer(String hostname, String handlerClass) throws UnknownHostException {
		this.host = InetAddress.getByName(hostname);
		setHandler(handlerClass);
	}

	public SMTPServer(String hostname, int port, String handlerClass) throws UnknownHostException {
		this(hostname,handlerClass);
		this.port = port;
		
	}
	
	/**
	 * The instance made here is used only for its name, which replaces the logger's context. Each
	 * connection gets its own instance in run.
	 */
	public void setHandler(String handlerClass) {
		logger.clear();
		
		SMTPServerHandler handler = (SMTPServerHandler) ClassUtil.newInstance(handlerClass);
		this.handlerName = handler.getName();
		this.handlerClass = handlerClass;
		logger.push(handlerName);
	}
	
	public void run() {
		try {
			ServerSocket serverSocket = new ServerSocket(port, BACKLOG, host);
			try {
			logger.info(new StringBuffer().append("started on ").append(host.getHostName()).append(":").append(port).toString());
			
			// accept connections, each served by its own dispatcher thread
			while(true) {
				Socket socket = serverSocket.accept();
				SMTPServerHandler handler = (SMTPServerHandler) ClassUtil.newInstance(this.handlerClass);
				new SMTPServerDispatcher(socket, this.logger, handler).start();
			}
			} finally {
				serverSocket.close();
			}
			
		} catch(Exception e) {
			logger.error("server aborted",e);
		}
	}
	
	public static void main(String args[]) throws Exception {
		String hostname = args.length >= 1 ? args[0] : "localhost"; 
		String handler = args.length >= 2 ? args[1] : "pt.opensoft.mail.FakeSMTPServerHandler";
		int port = args.length >= 3 ? Integer.parseInt(args[2]) : 25;
		
		new SMTPServer(hostname, port, handler).start();
	}
}
