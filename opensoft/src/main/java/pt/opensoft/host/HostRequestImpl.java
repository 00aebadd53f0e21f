/*
 * Request message type whose validation also requires the id's second character to be an even
 * digit, so 'A204' passes and 'A304' fails. Logging wraps the serialized header in REQ::[...].
 */
package pt.opensoft.host;

import java.io.Serializable;

import pt.opensoft.logging.Logger;

public class HostRequestImpl extends HostMessageImpl implements HostRequest, Serializable {

    /**
     * Constroi mensagem pedido.
     */
    public HostRequestImpl(String id, int version, int length) {
			super(TYPE_REQUEST, id, version, length);
    }
		
		public void validate() {				
			super.validate();
	    super.checkFormat(_id, "Message Code", "$###");//$NON-NLS$
	    super.checkIsEven(_id.charAt(1), "Message Code");//$NON-NLS$					
		}
		
		public void log(Logger dconn) {
			StringBuffer buf = new StringBuffer();
			writeTo(buf);
			
			dconn.info("REQ::[" + buf.toString() + "]");//$NON-NLS$
		}
		
}
