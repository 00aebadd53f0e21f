/*
 * Holds a base URL string configured from a Record and builds URL objects from it. The lifecycle
 * methods start, stop and recycle do nothing.
 */
package pt.opensoft.net;

import java.net.MalformedURLException;
import java.net.URL;

import pt.opensoft.field.Record;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.resource.SimpleResource;

public class UrlResource extends SimpleResource implements Resource 
{
	protected String spec = null;

    public UrlResource()
    {
    }

    public void config( Object settings )
    {
    	Record nv = (Record) settings;                
        spec = nv.getString("url");
                
        // threshold and timeout default to 3000 and 5000 when the record lacks them.
        setThreshold( nv.getLongValue( "threshold", 3000 ) );        
        setTimeout( nv.getLongValue( "timeout", 5000 ) );        
    }

    public String getBaseHref()
    {
        return spec;        
    }

    
    protected void setUrl( String url )
    {
        spec = url;
    }

    public URL getUrl( String end )
    	throws MalformedURLException
    {
        StringBuffer url = new StringBuffer( spec.length() + end.length() );
        url.append( spec ).append( end ); 
        return new URL( url.toString() );
    }
    
    public URL getUrl() throws MalformedURLException
    {
        return new URL( spec );
    }
    
    public void start()
    	throws ResourceException
    {
    }
    
    public void stop()
    	throws ResourceException
    {
    }
    
    public void recycle()
    	throws ResourceException
    {
    }

}
