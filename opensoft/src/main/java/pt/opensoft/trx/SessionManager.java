/*
 * Callbacks for a transaction's start, finish, warning and error, each given the transaction's
 * logger and names.
 */
package pt.opensoft.trx;

import pt.opensoft.logging.Logger;
import pt.opensoft.msg.Request;

public interface SessionManager 
{
	public void finished( Logger logger, String app, String trx, Request request ) throws Exception;
	public void started( Logger logger, String app, String trx, Request request ) throws Exception;
	public void warning( Logger logger, String app, String trx, Request request ) throws Exception;
	/**
	 * ResourceTransaction calls this when obtaining a resource throws ResourceException, before
	 * logging the warning.
	 */
	public void error( Logger logger, String app, String trx, Request request ) throws Exception;
}
