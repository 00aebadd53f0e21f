/*
 * Contract for fixed-width host messages, with a header of id, version and data length.
 * Implementations check it with validate, parse it from text with readFrom and append it to a
 * buffer with writeTo. The two type constants are the only types HostMessageImpl accepts.
 */
package pt.opensoft.host;

import pt.opensoft.logging.Logger;

public interface HostMessage  {

		// Constantes
    public static final String TYPE_REQUEST = "PEDIDO";//$NON-NLS$
    public static final String TYPE_RESPONSE = "RESPOSTA";//$NON-NLS$

    public String getType(); 
    public String getId();   
    public int getLength();
    public int getVersion();

    public void setType(String type);
    public void setId(String id);
    public void setLength(int length);
    public void setVersion(int version);

    public void validate() throws HostInvalidMessageException;
    public void readFrom(String serialized);
    public void writeTo(StringBuffer serialized);

		public void log(Logger dconn);

}
