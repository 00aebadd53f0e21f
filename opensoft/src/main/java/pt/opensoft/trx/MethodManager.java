/*
 * Decides, per application and transaction, whether a request's GET or POST is accepted, and
 * builds the response returned when it is refused.
 */
package pt.opensoft.trx;

import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;

public interface MethodManager
{
	public boolean isGetAllowed( String app, String trx, Request request );	
	public boolean isPostAllowed( String app, String trx, Request request );
	
	public Response renderGetNotAllowed(String app, String trx, Request request) throws Exception; 
	public Response renderPostNotAllowed(String app, String trx, Request request) throws Exception; 
}
