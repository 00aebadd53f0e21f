/*
 * Runs a TCP listener on its own thread and hands each accepted connection to a new thread running
 * a ClientHandler made by the HandlerFactory. The constructor checks its arguments and builds the
 * listener thread but does not start it. start launches run, which binds the socket, loops on
 * accept, and closes the socket when the loop ends or fails. The volatile stop flag is the only
 * state shared between the caller's thread and the listener thread.
 */
package pt.opensoft.net;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.NamedObject;

/**
 * Multithreaded TCP Server. This is a convenience class that lauches a new 
 * thread for each connection made on a given port. It uses an HandlerFactory
 * instance to create the client request Handler objects.
 * 
 */
public class Server extends NamedObject implements Runnable
{   
    private static final int DEFAULT_BACK_LOG = 100;
    private Thread thread;
    private HandlerFactory handlerFactory;
    private String hostname;
    private int port;
    private int backLog = DEFAULT_BACK_LOG;
    private volatile boolean stop = false;
    private Logger logger = Logger.getDefault().getWrapper();

    public Server( String name, int port, HandlerFactory handlerFactory )
    {
        this( name, null, port, handlerFactory );
    }

    public Server( String name, String hostname, int port, HandlerFactory handlerFactory )
    {
        super( name );
        this.hostname = hostname;

        // Accepts 0 through 65535; port 0 lets the system pick a free port.
        if ( port < 0 || port > 0xFFFF ) {
            throw new IllegalArgumentException( "port out of range: " + port );
        }
        
        this.port = port;
        
        if ( handlerFactory == null ) {
            throw new NullPointerException( "handlerFactory is null" );
        }
        
        this.handlerFactory = handlerFactory;        
        // Thread.start may run only once, so start can be called only once per Server.
        thread = new Thread( this, this.name );
    }

    public void run()
    {
        try {
            InetAddress bindAddress = null;
            // A null hostname leaves bindAddress null, and the two-argument ServerSocket then
            // listens on every local address.
            if ( hostname != null ) {
                bindAddress = InetAddress.getByName( hostname );
            }
            
            ServerSocket server;
            if ( bindAddress != null ) {
                server = new ServerSocket( port, backLog, bindAddress );
            }
            else {
                server = new ServerSocket( port, backLog );
            }
            
            try {
            // The flag is tested only after accept returns, so stop takes effect once the next
            // connection has been handed off.
            while( !stop ) {
                Socket clientSocket = server.accept();
                ClientHandler clientHandler = handlerFactory.getClientHandler( clientSocket );
                Thread clientThread = new Thread( clientHandler );
                clientThread.start();
            }
            }
            finally {
                server.close();
            }
        }
        catch ( Exception ex ) {
            // Any exception from resolving, binding, accepting or creating a handler ends the
            // server; it is logged and not rethrown.
            logger.error( name + " aborted", ex );
        }
    }
    
    public void start()
    {
        thread.start();
    }
    
    public void stop()
    {
        stop = true;
    }
}
