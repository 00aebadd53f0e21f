/*
 * Sends fixed-width text messages to a host over a CGISocket and times each exchange.
 * send(HostRequest, HostResponse) validates and serializes the request and passes the text to
 * send(String). That method opens a socket, encodes and writes the request, then reads and decodes
 * the reply, which is then parsed and validated. Every exchange, failed or not, adds its total
 * time to the static stats shared by all instances.
 */
package pt.opensoft.host;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pt.opensoft.io.FileResourceFactory;
import pt.opensoft.io.FileUtil;
import pt.opensoft.io.ResourceLoader;
import pt.opensoft.logging.Level;
import pt.opensoft.logging.Logger;
import pt.opensoft.net.CGISocket;
import pt.opensoft.trx.TrxStats;
import pt.opensoft.util.StringUtil;
import pt.opensoft.util.Timer;

public class HostProxyImpl implements HostProxy {

  protected static final TrxStats stats = new TrxStats("IBMSTATS");//$NON-NLS$

  protected String _hostName;
  protected int _hostPort;
  protected int _timeout;
  /**
   * A value of zero or less disables the "too long" marker, because each check requires it to be
   * above zero.
   */
  protected int _threshold = -1;

  protected Logger logger;
  protected List obfuscatedMsgs;

  public HostProxyImpl(String hostName, int hostPort, int timeout) {
    logger = Logger.getDefault().getWrapper();
    obfuscatedMsgs = new ArrayList();	
    _hostName = hostName;
    _hostPort = hostPort;
    _timeout = timeout;
  }

  public HostProxyImpl(String hostName, int hostPort, int timeout, int threshold) {
    logger = Logger.getDefault().getWrapper();
    obfuscatedMsgs = new ArrayList();	
    _hostName = hostName;
    _hostPort = hostPort;
    _timeout = timeout;
    _threshold = threshold;
  }
  
  public void setLogger(Logger logger) {
	  this.logger = logger;
  }

  public void addObfuscatedMsg(String msgId) {
	  if (obfuscatedMsgs == null) {
		  obfuscatedMsgs = new ArrayList();
	  }
	  obfuscatedMsgs.add(msgId);
  }

  private boolean obfuscateMsg(String msg) {
    boolean ofuscate = false;
    Iterator i = obfuscatedMsgs.iterator();
    while(i.hasNext()){
      String o = (String)i.next();	
      if (msg.startsWith(o)) {
        ofuscate = true;
        break;
      }
    }
    return ofuscate;
  }

  protected String send(String request) throws HostException {

    // Three timers are used: stotal covers the whole exchange, timer covers connecting and
    // sending, and stimer covers only the wait for the reply.
    Timer stotal = new Timer();
    stotal.start();

    Timer timer = new Timer();
    timer.start();

    String response = null;
    boolean sent = false;

    Timer stimer = new Timer();
    boolean tooLongAlreadyDumped = false;
    
    try {
      // create socket
      CGISocket s = createSocket();
      try {
        // prepare server
        s.setTimeout(_timeout);

        // send data
        request = transformRequest(request);
    
        s.write(request);
        // Records that the write completed, so the error paths log the request only if it actually
        // went out.
        sent = true;

        timer.stop();
        logger.finer(timer.ellapsed(), "[SENT] {" + request + "} (len=" + request.length() + ")");//$NON-NLS$

        // wait/receive response 
        stimer.start();

        response = s.read();
        response = transformResponse(response);

        stimer.stop();
      }
      // close socket
      finally {
        // Runs before either catch below, so the socket is closed and stotal stopped whether the
        // exchange succeeded or failed.
        s.close();
        stotal.stop();
      }
    }
    catch(InterruptedIOException e) {
      logger.error(e);

      if (sent && logger.getLevel().getLevel() < Level.FINER.getLevel() && !obfuscateMsg(request)) 
        logger.error(timer.ellapsed(), "[SENT] {" + request + "} (len=" + request.length() + ")");//$NON-NLS$

      if (response != null && logger.getLevel().getLevel() < Level.FINER.getLevel()) {
        stimer.stop();  
        stotal.stop();
        if (_threshold > 0 && !tooLongAlreadyDumped && stotal.ellapsed() > _threshold) {
          logger.push("too long");//$NON-NLS$
          tooLongAlreadyDumped = true;
        }
        logger.error(stimer.ellapsed(), "[RCVD] {" + response + "} (len=" + response.length() + ")");//$NON-NLS$
      }

      stats.add(stotal.ellapsed(), "HOST", null);//$NON-NLS$

      // timeout
      throw new HostUnavailableSystemException("SISTEMA CENTRAL INDISPONIVEL! ERRO COMUNICACOES! TIMEOUT!");//$NON-NLS$
    }
    catch(Exception e) {
    	
      // Any other failure, including errors from socket creation or encoding, becomes the same
      // HostUnavailableSystemException without the TIMEOUT suffix.
      logger.error(e);
      
      if (sent && logger.getLevel().getLevel() < Level.FINER.getLevel() && !obfuscateMsg(request)) 
       logger.error(timer.ellapsed(), "[SENT] {" + request + "}");//$NON-NLS$

      if (response != null && logger.getLevel().getLevel() < Level.FINER.getLevel()) {
        stimer.stop();  
        stotal.stop();
        if (_threshold > 0 && !tooLongAlreadyDumped && stotal.ellapsed() > _threshold) {
          logger.push("too long");//$NON-NLS$
          tooLongAlreadyDumped = true;
        }
        logger.error(stimer.ellapsed(), "[RCVD] {" + response + "}");//$NON-NLS$
      }

      stats.add(stotal.ellapsed(), "HOST", null);//$NON-NLS$

      throw new HostUnavailableSystemException("SISTEMA CENTRAL INDISPONIVEL! ERRO COMUNICACOES!");//$NON-NLS$
    }

    // With a threshold of 500 and a total of 800, logger.push marks the exchange "too long" before
    // the reply is logged.
    if (_threshold > 0 && !tooLongAlreadyDumped && stotal.ellapsed() > _threshold) {
      logger.push("too long");//$NON-NLS$
      tooLongAlreadyDumped = true;
    }
    logger.finer(stimer.ellapsed(), "[RCVD] {" + response + "} (len=" + response.length() + ")");//$NON-NLS$

    stats.add(stotal.ellapsed(), "HOST", null);//$NON-NLS$

    return response;
  }

  /**
   * Protected hook applied to every reply; the default delegates to
   * StringUtil.toString_ISO_8859_1.
   */
  protected String transformResponse(String response) {
    return StringUtil.toString_ISO_8859_1(response);
  }
  
  /**
   * Protected hook applied before the write; the default delegates to StringUtil.toString_CP_850.
   */
  protected String transformRequest(String request) {
    return StringUtil.toString_CP_850(request);
  }
  
  protected CGISocket createSocket() throws IOException {
    return new CGISocket(new InetSocketAddress(_hostName, _hostPort), _timeout);
  }
  
  /**
   * The request is validated before anything is sent. The reply is then parsed with
   * readFrom(String) and validated before its code is returned. Exceptions from any of these steps
   * propagate unchanged to the caller.
   */
  public int send(HostRequest request, HostResponse response) throws HostException {

    request.validate();

    StringBuffer buf = new StringBuffer();
    request.writeTo(buf);

    String res = send(buf.toString());

    response.readFrom(res);
    response.validate();

    return response.getResponseCode();
  }
  
  /**
   * Sends either a file's content or a literal message to the given host and port, logging at
   * FINEST. The reply is discarded, so it is visible only in the log.
   */
  public static void main(String[] args) throws java.io.IOException {
    Logger.getDefault().setLevel(Level.FINEST);

    // Requires five arguments, with the fourth being -f or -m; otherwise it prints the usage and
    // exits with -1.
    if (args.length < 5 || (!"-f".equals(args[3]) && !"-m".equals(args[3])) ) {
      System.out.println("USAGE:");//$NON-NLS$
      System.out.println("HostProxyImpl <hostname> <hostport> <timeout> <opcao> <ficheiro | mensagem>");//$NON-NLS$
      System.out.println("  opcao:");//$NON-NLS$
      System.out.println("             -f: ficheiro");//$NON-NLS$
      System.out.println("             -m: mensagem formatada");//$NON-NLS$
      System.exit(-1);
    }

    HostProxyImpl hp = new HostProxyImpl(args[0],Integer.parseInt(args[1]),Integer.parseInt(args[2]));

    // le ficheiro
    if("-f".equals(args[3])) {//$NON-NLS$
      ResourceLoader.addResourceFactory(new FileResourceFactory());
      hp.send(FileUtil.readFile(args[4]));
    }
    // ou envia mensagem
    else if("-m".equals(args[3])) {//$NON-NLS$
      // The fifth argument is sent as-is, without going through a HostRequest or its validation.
      hp.send(args[4]);
    }
    else {
      throw new HostException("Opcao invalida: '" + args[3] + "'. Devera ser '-f' ou '-m'");//$NON-NLS$
    }

  }  
  
}
