/*
 * Serves one test connection on its own thread, answering either from canned response files or by
 * forwarding to a real host. run reads a request from the accepted socket, takes its
 * code-and-version prefix, maps it to a response code and looks for a matching .txt file in _dir.
 * When that file exists its text is returned; otherwise send relays the request to
 * _proxyHost:_proxyPort over a fresh socket from createSocket. transformRequest, transformResponse
 * and createSocket are overridable hooks on that send path, and run and send both use the timeout
 * field for their sockets.
 */
package pt.opensoft.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.InetSocketAddress;

import pt.opensoft.host.HostException;
import pt.opensoft.host.HostUnavailableSystemException;
import pt.opensoft.io.VariableSizeReader;
import pt.opensoft.logging.Level;
import pt.opensoft.logging.Logger;
import pt.opensoft.net.CGISocket;
import pt.opensoft.net.CGISocket2;
import pt.opensoft.text.StringAppender;
import pt.opensoft.util.StringUtil;
import pt.opensoft.util.Timer;

public class HostProxyTestServerTask
  extends Thread
{

  /**
   * Width of the type letter plus numeric part at the start of a request; the two version
   * characters after it are carried unchanged into the response code.
   */
  private static final int CODE_LENGTH = 4; 
  private static final int VERSION_LENGTH = 2;
  
  private CGISocket2 _socket;
  private Logger _logger;
  private File _dir;
  protected boolean  _removesLineBreaks;
  protected String _proxyHost;
  protected int _proxyPort;
  /**
   * Separate from _logger: send logs through this default logger, while run logs through the one
   * passed to the constructor.
   */
  protected Logger logger;
  /**
   * send pushes "too long" on the logger when the total elapsed time is above this value; zero or
   * less turns the check off.
   */
  protected int threshold;
  /**
   * Applied both to the incoming socket in run and to the outgoing socket built by createSocket
   * and used in send.
   */
  protected int timeout;
  /**
   * Header length handed to CGISocket2 for the forwarded connection.
   */
  protected int headerLength = 6;
  
  
  public HostProxyTestServerTask(CGISocket2 socket, File dir, Logger logger, boolean removesLineBreaks, String proxyHost, int proxyPort)
  {
    this.logger = Logger.getDefault();
    this.threshold = 10000;
    
    _socket = socket;
    _logger = logger;
    _dir = dir;
    _removesLineBreaks = removesLineBreaks;
    _proxyHost = proxyHost;
    _proxyPort = proxyPort;
    this.timeout = 10000;
  }
    
  public void run()
  {
    Timer timer = new Timer();
    try 
    {  
      String response = null;      
      try
      { 
        timer.start();
        // Bounds the wait for the client's request; a timeout ends up in the outer catch and is
        // only logged.
        _socket.setTimeout(timeout);
        String request = _socket.read();
        request = StringUtil.toString_ISO_8859_1(request); 
        _logger.info("[RCVD] {" + request + "}");
        String reqCode = parseReqCode(request);
        
        String respCode = getRespCodeFromReqCode(reqCode);
        
        // Verifica se existe o ficheiro com esse respCode
        boolean exists = new File( _dir, (respCode + ".txt") ).exists();
        
        // A missing file is the proxy case: the ISO-8859-1 request goes to the real host and its
        // reply is written back without the CP850 conversion that file contents get.
        if (!exists)
        {
          // se nao existir, encaminha para o sc, e devolve a resposta
          response = send(request); 
        }
        else 
        {
          // se existir, le o ficheiro (com ou sem remoçao dos line breaks, consoante a flag) 
          if (_removesLineBreaks == true)
          {
            response = readFile( respCode + ".txt" );
          }
          else
          {
            response = readFileKeepingLineBreaks( respCode + ".txt" );
          }  
          response = StringUtil.toString_CP_850(response); 
        }
      
        _socket.write(response);
        
      } finally 
      { 
        // Logged only when a response was produced; the socket is closed even if reading, lookup,
        // forwarding or writing failed.
        if(response != null) { _logger.info(timer.ellapsed(),"[SENT] {" + response +"}");} 
        _socket.close(); 
      }
    }
    catch(Exception e)
    {
      // A failure before the write leaves the client with no reply; the exception is logged and
      // the thread ends.
      _logger.error("Não foi possível processar o pedido" + e.getMessage(), e);
    }
    
  }

  /**
   * Returns the file as raw bytes with line breaks kept, decoded with the platform default
   * charset; the buffer is sized from the file length and filled by one read call.
   */
  private String readFileKeepingLineBreaks(String fileName) throws IOException
  {
    RandomAccessFile reader = new RandomAccessFile( new File(_dir, fileName), "r");
    try
    {
      byte[] responseBuffer = new byte[(int)reader.length()];
      reader.read(responseBuffer);
      return new String(responseBuffer);
    }
    finally
    {
      reader.close();
    }
    
  }

  /**
   * Concatenates every line with its terminator dropped, so lines "AB" and "CD" give "ABCD"; an
   * empty file gives an empty string.
   */
  private String readFile(String fileName) throws IOException
  {
    StringAppender response = new StringAppender();
    FileReader fReader = null;
    BufferedReader reader = null;
    try
    {
      fReader = new FileReader( new File(_dir, fileName) ); 
      reader = new BufferedReader( fReader );
      
      String line = reader.readLine();
      while (line != null)
      {
        response.append(line);
        line = reader.readLine();
      }
      return response.toString();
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
   * Asks VariableSizeReader for CODE_LENGTH + VERSION_LENGTH = 6 characters from the start of the
   * request.
   */
  private String parseReqCode(String request) throws Exception
  {
    VariableSizeReader reader = new VariableSizeReader( new StringReader(request) );
    
    return reader.readString( CODE_LENGTH + VERSION_LENGTH);
  }

  /**
   * Keeps the first letter and the version and adds 100 to the three digits between them: "A12301"
   * gives 123 + 100 = 223, so "A22301". Leading zeros are not kept ("A00501" gives "A10501"),
   * values of 900 or more lengthen the code ("A95001" gives "A105001"), and non-digits in
   * positions 1 to 3 throw NumberFormatException.
   */
  private String getRespCodeFromReqCode(String reqCode)
  {
    int y = Integer.parseInt( reqCode.substring(1,CODE_LENGTH) ); // XXXX
    y += 100;
    return "" + reqCode.charAt(0)     // T  
              + y                        // XXXX 
              + reqCode.substring(CODE_LENGTH);           //  + VV
  }
  
  /**
   * Sends one message and returns the reply, timing connect-and-write (timer1), the read (timer2)
   * and the whole exchange (total). Any failure is logged with the message and rethrown as
   * HostUnavailableSystemException, with a separate TIMEOUT text when the cause is an
   * InterruptedIOException, which covers socket read timeouts.
   */
  protected String send(String message) throws HostException
  {
    Timer total = new Timer();
    total.start();
    
    Timer timer1 = new Timer();
    timer1.start();
    
    Timer timer2 = new Timer();
    
    String response = null;
    boolean tooLongAlreadyDumped = false;
    
    try 
    {
      // Creating the socket inside the try means connection failures also end as
      // HostUnavailableSystemException.
      CGISocket socket = createSocket();
      try 
      {
        socket.setTimeout(timeout);
        message = transformRequest(message);
        socket.write( message );
        timer1.stop();
        logger.finer(timer1.ellapsed(),"[SENT] {" + message + "} (len=" + message.length() +")");
        
        timer2.start();
        response = socket.read();
        response = transformResponse(response);
        timer2.stop();
        
      } 
      finally 
      {
        socket.close(); total.stop();
      }
    }
    catch (InterruptedIOException e)
    {
      logger.error(e);
      logger.error(timer1.ellapsed(),"[SENT] {" + message + "} (len=" + message.length() +")"); 
      
      // The received text is dumped only when a reply had already been read and the logger's level
      // value is below FINER's.
      if (response != null && logger.getLevel().getLevel() < Level.FINER.getLevel())
      {
        timer2.stop();
        total.stop();
        
        if ( threshold > 0 && !tooLongAlreadyDumped && total.ellapsed() > threshold)
        { 
          logger.push("too long");  
          tooLongAlreadyDumped = true;
        }
        logger.error(timer2.ellapsed(),"[RCVD] {" + response + "} (len=" + response.length() +")"); 
      }
      throw new HostUnavailableSystemException("SISTEMA CENTRAL INDISPONIVEL! ERRO COMUNICACOES! TIMEOUT!");
    }
    catch (Exception e)
    {
      logger.error(e);
      logger.error(timer1.ellapsed(),"[SENT] {" + message + "}"); 
      
      if (response != null && logger.getLevel().getLevel() < Level.FINER.getLevel())
      {
        timer2.stop();
        total.stop();
        
        if ( threshold > 0 && !tooLongAlreadyDumped && total.ellapsed() > threshold)
        { 
          logger.push("too long"); 
          tooLongAlreadyDumped = true;
        }
        logger.error(timer2.ellapsed(),"[RCVD] {" + response + "}"); 
      }
      throw new HostUnavailableSystemException("SISTEMA CENTRAL INDISPONIVEL! ERRO COMUNICACOES!");
    }
    // On success the total is compared with threshold; with threshold 10000 and a total of 12000
    // the "too long" marker is pushed before the reply is logged.
    if ( threshold > 0 && !tooLongAlreadyDumped && total.ellapsed() > threshold)
    { 
      logger.push("too long");  
      tooLongAlreadyDumped = true;
    }
    logger.finer(timer2.ellapsed(),"[RCVD] {" + response + "} (len=" + response.length() +")");  
    return response;  
  }
  
  
  /**
   * Identity hook run on the reply before it is logged and returned; subclasses can override it.
   */
  protected String transformResponse(String response)
  {
    return response;
  }
  
  /**
   * Identity hook run before sending; the transformed text is what is written and logged.
   */
  protected String transformRequest(String request)
  {
    return request;
  }


  /**
   * Opens the outgoing connection; overriding it redirects send without changing its timing and
   * error handling.
   */
  protected CGISocket createSocket() throws IOException
  {
    return new CGISocket2(new InetSocketAddress(_proxyHost, _proxyPort), timeout, headerLength);
  }
  
}
