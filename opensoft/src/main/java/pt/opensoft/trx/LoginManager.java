/*
 * Lets a transaction ask whether login is needed for an application and transaction, and identify
 * the requesting user.
 */
package pt.opensoft.trx;

import pt.opensoft.msg.Request;

public interface LoginManager
{	
	public boolean needsLogin( String app, String trx );
	public boolean isLoggedIn( Request request );
	public String getUserId( Request request );
	public String getErrorMsg( Request request, String app, String trx );
}
