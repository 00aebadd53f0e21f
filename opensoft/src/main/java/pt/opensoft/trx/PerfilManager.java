/*
 * Answers whether a request may run a given transaction, with a message and a response for
 * refusals.
 */
package pt.opensoft.trx;

import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;

public interface PerfilManager
{
	public boolean isAllowed( Request request, String app, String trx );
	public Response renderNotAllowed( Request request, String app, String trx ) throws Exception;
	public String getErrorMsg( Request request, String app, String trx );
}
