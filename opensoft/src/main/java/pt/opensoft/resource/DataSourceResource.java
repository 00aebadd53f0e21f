/*
 * Wraps one connection taken from a DataSource as a resource. The constructor configures itself
 * from a settings Record, takes a random id and opens the connection. It then wraps the connection
 * in DBConnect and runs the optional init SQL, followed by a rollback. release rolls back and then
 * closes the connection, and stop only calls release.
 */
package pt.opensoft.resource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.field.Record;
import pt.opensoft.util.RandomUtil;

/***
 *
 * pt.opensoft.resource DataSourceResource
 *
 */
public class DataSourceResource extends JDBCResource
{
	private boolean logRelease;

	/**
	 *
	 * @param params request parameters
	 * @throws SQLException
	 * @throws ResourceException
	 */
	public DataSourceResource (DataSource dataSource, Object params) throws SQLException, ResourceException
	{
		config (params);
		setId("#" + Math.abs(RandomUtil.randomInt()));

		Connection connection = dataSource.getConnection();

		// params must be a Record, or this cast throws ClassCastException; log.release is false
		// when absent.
		Record configRecord = (Record) params;
		this.logRelease = configRecord.getBooleanValue("log.release", false);

		try
		{
			_dbc = new DBConnect(connection);
			_dbc = configDBConnect(_dbc);

			if (_initSql != null)
			{
				_dbc.executeUpdateString(_initSql);
				_dbc.rollback();
			}
		}
		catch (SQLException e)
		{
			// On failure the connection is closed before rethrowing; if closing also fails, that
			// error is thrown with the original as its cause.
			try
			{
				connection.close();
			}
			catch (SQLException sqle)
			{
				sqle.initCause(e);
				throw sqle;
			}
			throw e;
		}

	}

	/**
	 * Handles the actual release of the {@link Resource}.
	 *
	 * @throws ResourceException
	 */
	public void release() throws ResourceException
	{
		try
		{
			_dbc.rollback();
		}
		catch (SQLException sqlie)
		{
			// The finally block below still closes the connection when the rollback fails.
			throw new ResourceException("["+_id+"] unable to rollback: " + sqlie);
		}
		finally
		{
			try
			{
                if (_debug)
                {
    			    _dbc.getLogger().debug("ds close()");
    			}
                if (this.logRelease)
                {
                    _dbc.getLogger().info("going to close connection");
                }
				_dbc.close();
                if (this.logRelease)
                {
                    _dbc.getLogger().info("closed connection");
                }
			}
			catch (SQLException e)
			{
				_dbc.getLogger().warning("could not close: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Stops the resource by releasing it.
	 */
	public void stop() throws ResourceException
	{
	    if (_debug)
	    {
	        _dbc.getLogger().debug("stop() is deprecated. Calling release()...");
	    }
		release();
	}
}
