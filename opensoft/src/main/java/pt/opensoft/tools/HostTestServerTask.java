/*
 * Answers one test connection on its own thread from canned files only. run reads the request,
 * takes its code-and-version prefix, turns it into a response code and returns the text of that
 * code's .txt file from _dir, joined into one line or kept byte for byte as _removesLineBreaks
 * says, then converted with toString_CP_850. A missing file raises an exception that is logged,
 * and the client gets no reply.
 */
package pt.opensoft.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;

import pt.opensoft.io.VariableSizeReader;
import pt.opensoft.logging.Logger;
import pt.opensoft.net.CGISocket;
import pt.opensoft.text.StringAppender;
import pt.opensoft.util.StringUtil;
import pt.opensoft.util.Timer;

public class HostTestServerTask
  extends Thread
{
  /**
   * Request code width (type letter plus three digits); the two version characters that follow are
   * copied into the response code.
   */
  private static final int CODE_LENGTH = 4; 
  private static final int VERSION_LENGTH = 2;
  
  private CGISocket _socket;
  private Logger _logger;
  private File _dir;
  protected boolean  _removesLineBreaks;
  
  public HostTestServerTask(CGISocket socket, File dir, Logger logger, boolean removesLineBreaks)
  {
    _socket = socket;
    _logger = logger;
    _dir = dir;
    _removesLineBreaks = removesLineBreaks;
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
        String request = _socket.read();
        request = StringUtil.toString_ISO_8859_1(request); 
        _logger.info("[RCVD] {" + request + "}");
        String reqCode = parseReqCode(request);
        
        // For example the request prefix "A12301" selects the file A22301.txt.
        String respCode = getRespCodeFromReqCode(reqCode);
        
        if (_removesLineBreaks == true)
        {
          response = readFile( respCode + ".txt" );
        }
        else
        {
          response = readFileKeepingLineBreaks( respCode + ".txt" );
        }  
        response = StringUtil.toString_CP_850(response); 
        _socket.write(response);
        
      } finally 
      { 
        // Logged only when a file was read; the socket is closed in every case.
        if(response != null) 
          _logger.info(timer.ellapsed(),"[SENT] {" + response + "}"); 
        _socket.close(); 
      }
    }
    catch(Exception e)
    {
      _logger.error("Não foi possível processar o pedido", e);
    }
    
  }

  /**
   * Keeps the file exactly, line breaks included; the bytes are decoded with the platform default
   * charset.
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
   * Joins all lines with their terminators dropped, so lines "AB" and "CD" give "ABCD".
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

  private String parseReqCode(String request) throws Exception
  {
    VariableSizeReader reader = new VariableSizeReader( new StringReader(request) );
    
    return reader.readString( CODE_LENGTH + VERSION_LENGTH );
  }

  /**
   * Adds 100 to the digits in positions 1 to 3 and keeps the letter and version: "A12301" gives
   * "A22301", "A00501" gives "A10501".
   */
  private String getRespCodeFromReqCode(String reqCode)
  {
    int y = Integer.parseInt( reqCode.substring(1,CODE_LENGTH) ); // XXXX
    y += 100;
    return "" + reqCode.charAt(0)     // T  
              + y                        // XXXX 
              + reqCode.substring(CODE_LENGTH);           //  + VV
  }
  
  
}
