/*
 * Command-line client that replays requests from a text file against a host, using one connection
 * per request. invokeSDC reads every line of the file into a list, then for each line opens a
 * CGISocket to _host:_port, writes the line, reads the reply and logs both with elapsed time
 * before closing the socket.
 */
package pt.opensoft.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pt.opensoft.logging.Logger;
import pt.opensoft.net.CGISocket;
import pt.opensoft.util.Timer;

public class HostTestClient
{
  protected InetAddress _localAddress;
  protected String _host;
  protected int _port;
  protected Logger _logger;
  protected String _file;
  /**
   * Used both when constructing each socket and as its read timeout: 100 * 1000 = 100000.
   */
  private static final int CONNECT_TIMEOUT = 100 * 1000;

  public HostTestClient(String host, int port, String file, Logger logger)
  {   
    _host = host;
    _port = port;
    _logger = logger;
    _file = file;
  }
  
  /**
   * The first IOException, from reading the file or from any exchange, ends the whole run after
   * printing its stack trace, so later requests are not sent.
   */
  private void invokeSDC()
  { 
    try
    {    
      List listRequest = readFile( _file );
      Iterator itReq = listRequest.iterator();
      InetSocketAddress socketAddress = null;
      CGISocket protocol = null;
      
      while (itReq.hasNext())
      {      
        // Tenta ligar-se...     
        socketAddress = new InetSocketAddress(_host,_port);
        // A new connection is opened for every request, so each line is an independent exchange.
        protocol = new CGISocket( socketAddress, CONNECT_TIMEOUT );
        protocol.setTimeout(CONNECT_TIMEOUT);
        //Envia a mensagem
        String responseMsg = "";
        
        try
        {
          Timer timer = new Timer();
          timer.start();
          // Each request is exactly one line of the file, blank lines included.
          String request = (String) itReq.next();
          if (request != null)
          { 
          _logger.info(timer.ellapsed(),"[SENT] {" + request + "}");
          }
          protocol.write(request);
          //Recebe os dados
          
          responseMsg = protocol.read();
          
          if (responseMsg != null)
          {
            _logger.info(timer.ellapsed(),"[RCVD] {" + responseMsg + "}");
          }
        }
        finally
        {
          // Closes the connection even when the write or read fails, before the exception leaves
          // the loop.
          protocol.close();
        }
      }
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }
    
  }
  
  /**
   * Returns the lines in file order with terminators removed; an empty file gives an empty list
   * and so no connections at all.
   */
  private List readFile(String fileName) throws IOException
  {
    FileReader fReader = null;
    BufferedReader reader = null;
    List listRequest = new ArrayList();
    try
    {
      fReader = new FileReader( new File(fileName) ); 
      reader = new BufferedReader( fReader );
      
      String line = reader.readLine();
      while (line != null)
      {
        listRequest.add(line);
        line = reader.readLine();
      }
      return listRequest;
    }
    finally
    {
      if (reader != null)
      {
        reader.close();
      }
      if (fReader != null)
      {
        fReader.close();
      }      
    }
  }

  /**
   * Used to run this test client from the command line.
   *
   * @param args takes the port, the host address and the file with the requests
   *
   * @throws Exception generic connection exceptions
   */
  public static void main(String[] args)
      throws Exception
  {  
    // Arguments are port, host and file in that order; a wrong count or a non-numeric port prints
    // the syntax and exits with status 1.
    String host = null;    
    int port = 0;   
    String file = null;
    Logger logger = Logger.getDefault();
    try 
    {      
      // Check arguments
      if (args.length==3)
      {
        
        // Get port to connect to.
        port = Integer.parseInt(args[0]);
        
        // Get hostname to connect to
        host = args[1];
        
        // Get the filename that contains the messages
        file = args[2];
       
      }
      else
      {
        System.err.println("Invalid parameters: sintax is \n\tHostTestClient port hostname file");
        System.exit(1);
      }
    }
    catch(NumberFormatException nfe) 
    {
      System.err.println("Invalid parameters: sintax is \n\tHostTestClient port hostname file"); 
      System.exit(1);
    }    
    HostTestClient client = new HostTestClient(host, port, file, logger);
    client.invokeSDC();
    
  }
  
  
}
