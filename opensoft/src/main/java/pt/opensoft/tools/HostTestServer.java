/*
 * Test server that accepts connections on a port and answers each one on its own
 * HostTestServerTask thread from files in a directory. start runs the accept loop on a new thread
 * named HostTestServer; run binds the socket, then loops accepting until stop clears _run. The
 * directory and the line-break flag are passed unchanged to every task.
 */
package pt.opensoft.tools;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import pt.opensoft.logging.Logger;
import pt.opensoft.net.CGISocket;

public class HostTestServer
  implements Runnable 
{
  /**
   * Backlog of pending connections given to the ServerSocket.
   */
  public static final int MAX_CONNECTIONS = 100;
  
  protected InetAddress _localAddress;
  protected String _localHost;
  protected int _port;
  protected Logger _logger; 
  /**
   * Volatile so a stop call from another thread is seen by the accept loop.
   */
  protected volatile boolean _run = true;
  protected File _dir;
  protected boolean  _removesLineBreaks;
  
  public HostTestServer(String localHost, int port, File dir, Logger logger, boolean removesLineBreaks)
  {
    _localHost = localHost;
    _port = port;
    _logger = logger;
    _dir = dir;
    _removesLineBreaks = removesLineBreaks;
  }
    
  /**
   * Binds the server socket and serves each accepted connection in a new task.
   */
  public void run()
  {
    ServerSocket serverSocket = null;
    // Connect the socket
    try 
    {
      // A null host name binds to the local host's address.
      _localAddress = (_localHost == null) ? InetAddress.getLocalHost() : InetAddress.getByName(_localHost);
      serverSocket = new ServerSocket(_port, MAX_CONNECTIONS, _localAddress);
      _logger.info("HostTestServer listening on " + _localAddress.getHostName() + ":" + _port);
    }
    catch (IOException e) 
    {
      // problemas com o bind
      _logger.error("HostTestServer could not bind to "
          + (_localAddress != null ? _localAddress.getHostName() : _localHost) + ":" + _port, e);
      // A bind failure ends the whole JVM, so the loop below never runs with a null serverSocket.
      System.exit(1);
    }
    // Iterate
    while (_run)
    {
      try
      {
        // accept blocks, so a stop request takes effect only once one more connection arrives;
        // that connection is closed without being served.
        Socket socket = serverSocket.accept();
        if (_run)
        {
          HostTestServerTask task = new HostTestServerTask(new CGISocket(socket), _dir, _logger, _removesLineBreaks);
          task.start();
        }
        else
        {
          socket.close();
        }
      } catch (Exception e)
      {
        // A failure to accept or to start a task is logged and the loop keeps going.
        _logger.error("HostTestServer could not start new task", e);
      }
    } // iterate
    try
    {
      serverSocket.close();
    }
    catch (IOException e)
    {
      _logger.error("HostTestServer could not close server socket", e);
    }
  }

  public void start()
  {
    new Thread(this, "HostTestServer").start();
  }
  
  public void stop()
  {
    // Only clears the flag; the loop ends after the next accept returns.
    _run = false;
  }
  
  /**
   * MAIN
   *
   * @param args (port) (hostname) (dir) (-r | -p)
   */
  public static void main(String[] args)
      throws Exception 
  {  
    // Local inicialization
    String localHost = null;
    int port = 0;    
    File dir = null;
    // Only an exact "-r" as the fourth argument sets this; "-p" or any other value leaves line
    // breaks kept.
    boolean removesNewLines = false;
    Logger logger = Logger.getDefault();
    
    try {
      
      // Check arguments
      if (args.length==4) 
      {
        
        // Get port to respond to.
        port = Integer.parseInt(args[0]);
        
        // Get hostname to listen in (local host)
        localHost = args[1];
        
        // Get the directory containing the input files
        dir = new File( args[2] );
        
        // Get the flag indicating if the line breaks are to be removed
        removesNewLines = "-r".equals( args[3] ); 
      }
      else
      {
        // A wrong argument count or a non-numeric port prints usage and exits with status 1.
        System.err.println("Invalid parameters: sintax is \n\tTestServer port hostname dir <-r | -p>\n\t-r : removes line breaks, -p : preserve line breaks");
        System.exit(1);
      } 
      
    }
    catch(NumberFormatException nfe) 
    {
      System.err.println("Invalid parameters: sintax is \n\tTestServer port hostname dir <-r | -p>\n\t-r : removes line breaks, -p : preserve line breaks"); 
      System.exit(1);
    }     

    HostTestServer server = new HostTestServer(localHost, port, dir, logger, removesNewLines);
    // start returns at once; the server thread is created from the main thread and so is
    // non-daemon, keeping the JVM running after main ends.
    server.start();
  }
  
  
}
