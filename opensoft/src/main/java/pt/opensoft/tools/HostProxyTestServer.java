/*
 * Runs a TCP test server on its own thread: each accepted connection is wrapped in a CGISocket2
 * and served by a new HostProxyTestServerTask. Each task gets the directory, line-break setting
 * and proxy host and port given to the constructor. main builds one server from six command-line
 * arguments and starts it; stop clears a volatile flag that the accept loop checks.
 */
package pt.opensoft.tools;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import pt.opensoft.logging.Logger;
import pt.opensoft.net.CGISocket2;

/**
 * Host 2 host Test server with proxy 
 */
public class HostProxyTestServer implements Runnable {

  /**
   * Used as the ServerSocket backlog, the queue of pending connections, not a limit on running
   * tasks.
   */
  public static final int MAX_CONNECTIONS = 100;

  protected InetAddress _localAddress;

  protected String _localHost;

  protected int _port;

  protected Logger _logger;

  protected File _dir;

  protected boolean _removesLineBreaks;

  protected String _proxyHost;
  
  protected int _proxyPort;
  
  protected int headerLenght = 6;

  /**
   * Volatile so that a stop() call from another thread is seen by the accept loop.
   */
  protected volatile boolean _run = true; // run flag

  public HostProxyTestServer(String localHost, int port, File dir, Logger logger, boolean removesLineBreaks, String proxyHost, int proxyPort) {
    _localHost = localHost;
    _port = port;
    _logger = logger;
    _dir = dir;
    _removesLineBreaks = removesLineBreaks;
    _proxyHost = proxyHost;
    _proxyPort = proxyPort;
  }

  public void run() {

    // Variable for Server Socket
    ServerSocket serverSocket = null;

    try {
      // A null host name binds to the local host's address.
      _localAddress = (_localHost == null) ? InetAddress.getLocalHost() : InetAddress.getByName(_localHost);
      serverSocket = new ServerSocket(_port, MAX_CONNECTIONS, _localAddress);
      _logger.info("HostTestServer listening on " + _localAddress.getHostName() + ":" + _port);
    } catch (IOException e) {
      // The address is null when the name lookup itself failed, so the raw host name is logged
      // instead.
      _logger.error("HostTestServer could not bind to "
          + (_localAddress != null ? _localAddress.getHostName() : _localHost) + ":" + _port, e);
      System.exit(1);
    }

    // Constant loop for listening
    while (_run) {
      try {
        // Permanent accept connections
        // and create a new task
        Socket clientSocket = serverSocket.accept();

        // accept blocks, so stop() takes effect only when one more connection arrives; that
        // connection is closed unserved and the loop ends.
        if (_run) {
          HostProxyTestServerTask task = new HostProxyTestServerTask(new CGISocket2(clientSocket, headerLenght), _dir, _logger,
                  _removesLineBreaks, _proxyHost, _proxyPort);
          task.start();
        } else {
          clientSocket.close();
        }
      } catch (Exception e) {
        // Any failure with one connection is logged and the loop keeps accepting.
        _logger.error("HostTestServer could not start new task", e);
      }
    }
    try {
      serverSocket.close();
    } catch (IOException e) {
      _logger.error("HostTestServer could not close server socket", e);
    }
  }

  public void start() {
    (new Thread(this, "HostTestServer")).start();
  }

  public void stop() {
    _run = false;
  }

  public static void main(String[] args) throws Exception {
    String localHost = null;
    int port = 0;
    File dir = null;
    boolean removesNewLines = false;
    String proxyHost = null;
    int proxyPort = 0;

    Logger logger = Logger.getDefault();
    try {
      // Exactly six arguments: port, bind host, directory, -r or another flag, proxy host, proxy
      // port; any flag but -r keeps line breaks.
      if (args.length == 6) {
        port = Integer.parseInt(args[0]);
        localHost = args[1];
        dir = new File(args[2]);
        removesNewLines = "-r".equals(args[3]);
        proxyHost = args[4];
        proxyPort = Integer.parseInt(args[5]);
      } else {
        System.err.println("Invalid parameters: sintax is \n\tTestServer port hostname dir <-r | -p>\n" + "\t-r : removes line breaks, -p : preserve line breaks" );
        System.exit(1);
      }
    } catch (NumberFormatException e) {
      System.err.println("Invalid parameters: sintax is \n\tTestServer port hostname dir <-r | -p>\n" + "\t-r : removes line breaks, -p : preserve line breaks" );
      System.exit(1);
    }

    HostProxyTestServer server = new HostProxyTestServer(localHost, port, dir, logger, removesNewLines, proxyHost, proxyPort);
    // main returns here; the non-daemon listener thread keeps the JVM running.
    server.start();
  }
}
