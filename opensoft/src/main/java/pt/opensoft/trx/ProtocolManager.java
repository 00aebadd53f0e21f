/*
 * Checks whether a request's protocol is accepted for a transaction, and renders the refusal
 * response otherwise.
 */
package pt.opensoft.trx;

import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;

public interface ProtocolManager
{
	public boolean isAllowed( String app, String trx, Request request );	
	public Response renderNotAllowed(String app, String trx, Request request) throws Exception; 
}
