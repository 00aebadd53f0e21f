/*
 * Sends a Request's named values to a URL as an HTTP POST form body and returns the response
 * stream. Each call to post opens a new connection and keeps it so close can disconnect it
 * afterwards. close must therefore follow post, because conn is set only there.
 */
package pt.opensoft.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import pt.opensoft.msg.Request;
import pt.opensoft.util.StringUtil;

public class UrlPost
{  
    /**
     * Charset used both for the body writer and for URLEncoder.
     */
    private static final String DEFAULT_ENCODING = "ISO8859_1";
    
    private URL url;
    private HttpURLConnection conn;

    public UrlPost( String spec ) throws MalformedURLException
    {
        this( new URL( spec ) );
    }

    public UrlPost( URL url )
    {
        this.url = url;
    }

    public InputStream post( Request request ) throws Exception
    {
        conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput( true );
        conn.setRequestMethod( "POST" );

        OutputStream out = conn.getOutputStream();        
        PrintWriter writer = new PrintWriter( new OutputStreamWriter( out, DEFAULT_ENCODING ) );
        try {
            int i = 0;
            List names = request.getNames();
            for( Iterator it = names.iterator(); it.hasNext(); ) {
                // Pairs are joined with '&'. For names a and b with values "x y" and null, the
                // body is a=x+y&b=.
                if ( i > 0 ) {
                    writer.print( "&" );
                }
                String name = (String) it.next();
                String value = request.getString( name );
                
                writer.print( URLEncoder.encode( name, DEFAULT_ENCODING ) );
                writer.print( "=" );                
                if ( value != null ) {
                	// Names and values are form-encoded in the body's encoding.
                	writer.print( URLEncoder.encode( value, DEFAULT_ENCODING ) ); 
                }

                i++;
            }
            writer.flush();
        }
        finally {
            // Closing the writer finishes the request body, which must happen before
            // getInputStream reads the response.
            writer.close();
        }

        InputStream in = conn.getInputStream();
        return in;
    }

    public void close()
        throws IOException
    {
        conn.disconnect();
    }

}
