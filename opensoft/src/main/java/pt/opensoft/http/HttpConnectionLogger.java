/*
 * Logger that HttpConnection points commons-logging at; it picks its level from system properties
 * according to the logger's name.
 */
package pt.opensoft.http;

import pt.opensoft.logging.Level;
import pt.opensoft.logging.Logger;

public class HttpConnectionLogger extends Logger {
    
    public HttpConnectionLogger(String name) {
        super(name);
        
        // Loggers named under httpclient.wire or org.apache.commons.httpclient take the level in
        // their matching property, or ERROR when it is unset; every other name gets ERROR.
        if (name != null && (name.startsWith("org.apache.commons.httpclient") || 
                             name.startsWith("httpclient.wire"))) {
            String levelProperty;
            if (name != null && name.startsWith("httpclient.wire")) {
                levelProperty = System.getProperty("org.apache.commons.logging.simplelog.log.httpclient.wire");            
            } else {
                levelProperty = System.getProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient");
            }
            if (levelProperty != null) {
                level = Level.parse(levelProperty);
            } else {
                level = Level.ERROR;
            }
        } else {
            level = Level.ERROR;
        }
    }
    
}
