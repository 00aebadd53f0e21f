package pt.opensoft.mail;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.jdom.JDOMException;

import pt.opensoft.io.FileUtil;
import pt.opensoft.io.ResourceLoader;
import pt.opensoft.xml.XmlBuilder;

/**
 * Mail template factory
 */
public class TemplateFactory
{
    /**
     * The resource name is prefix + id + ".xml". With this prefix, id "welcome" loads
     * mailTemplate_welcome.xml.
     */
    protected static final String DEFAULT_PREFIX = "mailTemplate_";
	/**
	 * Created lazily under the class lock in instance(). The factory holds no other state.
	 */
	private static TemplateFactory _instance;
	
	/**
	 *  Singleton
	 */
	public static synchronized TemplateFactory instance() {
		if ( _instance==null ) {
			_instance = new TemplateFactory();
		}
		return _instance;
	}
	/**
	 * private constructor
	 */
	private TemplateFactory() {
	}
	
    /**
     * Retrieves an email template from the resources.
     * @param id Template's unique id
     * @return Corresponding template object
     */
    public Template getEmailTemplate( String id ) throws IOException, JDOMException {
        // Defaults are the standard prefix, no footer file and ISO-8859-1 decoding.
        return getEmailTemplate( id, DEFAULT_PREFIX, null );
    }

    /**
     * Retrieves an email template from the resources.
     * @param id Template's unique id
     * @return Corresponding template object
     */
    public Template getEmailTemplate( String id, String templateFilePrefix ) throws IOException, JDOMException {
        return getEmailTemplate( id, templateFilePrefix, null );
    }

    /**
     * Retrieves an email template from the resources.
     * @param id Template's unique id
     * @return Corresponding template object
     */
    public Template getEmailTemplate( String id, String templateFilePrefix, File templateFooter ) throws IOException, JDOMException {
        // The bytes are decoded as ISO-8859-1 by the Reader before parsing, so any encoding
        // declared inside the XML does not change how the resource is read.
        XmlBuilder xmlBuilder = new XmlBuilder(false);
        InputStreamReader reader = new InputStreamReader( 
                ResourceLoader.getResourceStream( 
                    templateFilePrefix + id + ".xml" 
                ), 
                "ISO-8859-1"
            );
        try {
            xmlBuilder.parse( reader );
        } finally {
            reader.close();
        }
        Template template = new Template( xmlBuilder.getDocument().getRootElement() );
        // A footer inside the template wins. The file is read only when the template has none and
        // a file is given, so a null file means no footer.
        if ( !template.hasFooter() && templateFooter!=null ) {
            template.setFooter( FileUtil.readFile(templateFooter) );
        }
        return template;
    }
    /**
     * Retrieves a message template from the resources.
     * @param id Template's unique id
     * @return Corresponding template object
     */
    public MessageTemplate getMessageTemplate( String id, String templateFilePrefix ) throws IOException, JDOMException {
        XmlBuilder xmlBuilder = new XmlBuilder(false);
        InputStreamReader reader = new InputStreamReader( 
                ResourceLoader.getResourceStream( 
                    templateFilePrefix + id + ".xml" 
                ), 
                "ISO-8859-1"
            );
        try {
            xmlBuilder.parse( reader );
        } finally {
            reader.close();
        }
        // Message templates never get a footer.
        MessageTemplate template = new MessageTemplate( xmlBuilder.getDocument().getRootElement() );
        return template;
    }
    /**
     * Retrieves an email template from the resources.
     * @param id Template's unique id
     * @return Corresponding template object
     */
    public Template getEmailTemplate( String id, String templateFilePrefix, File templateFooter, String codePage ) throws IOException, JDOMException {
        // codePage must be a charset name the JVM supports, otherwise InputStreamReader throws
        // UnsupportedEncodingException, which is an IOException.
        XmlBuilder xmlBuilder = new XmlBuilder(false);
        InputStreamReader reader = new InputStreamReader( 
                ResourceLoader.getResourceStream( 
                    templateFilePrefix + id + ".xml" 
                ), 
                codePage 
            );
        try {
            xmlBuilder.parse( reader );
        } finally {
            reader.close();
        }
        Template template = new Template( xmlBuilder.getDocument().getRootElement() );
        if ( !template.hasFooter() && templateFooter!=null ) {
            template.setFooter( FileUtil.readFile(templateFooter) );
        }
        return template;
    }
    /**
     * Retrieves a message template from the resources.
     * @param id Template's unique id
     * @return Corresponding template object
     */
    public MessageTemplate getMessageTemplate( String id, String templateFilePrefix, String codePage ) throws IOException, JDOMException {
        XmlBuilder xmlBuilder = new XmlBuilder(false);
        InputStreamReader reader = new InputStreamReader( 
                ResourceLoader.getResourceStream( 
                    templateFilePrefix + id + ".xml" 
                ), 
                codePage 
            );
        try {
            xmlBuilder.parse( reader );
        } finally {
            reader.close();
        }
        MessageTemplate template = new MessageTemplate( xmlBuilder.getDocument().getRootElement() );
        return template;
    }
}
