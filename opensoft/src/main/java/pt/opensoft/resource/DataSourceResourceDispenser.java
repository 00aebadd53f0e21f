package pt.opensoft.resource;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import pt.opensoft.field.Record;
import pt.opensoft.logging.Logger;
import pt.opensoft.util.Parameters;
import pt.opensoft.util.StringUtil;

/***
 *
 * pt.opensoft.resource DataSourceResourceDispenser
 * specialization of jdbc resource factory but using dataSource from the container
 *
 */
public class DataSourceResourceDispenser extends ResourceDispenser
{
	protected DataSource _dataSource;
	protected Record _resourceConfigParams;

	/**
	 * Not supported.
	 *
	 * @param configPath path to the configuration file
	 * @throws IOException
	 */
	public void init(String configPath) throws IOException
	{
		// Only the Parameters form of init is supported. This form always throws.
		throw new RuntimeException("Deprecated!!!");
	}

	/**
	 * Initializes the resources.
	 *
	 * @param parameters configuration parameters
	 * @throws IOException
	 */
	public void init(Parameters parameters) throws IOException
	{
		// Built once and shared by every resource returned from get. Keys follow
		// resource.<dispenserId>.<property>.
		_resourceConfigParams = new Record();

		String resourceId = "resource." + this._resourceDispenserId;

		_resourceConfigParams.setValue("loggerInstance", this._logger);

		Vector properties = parameters.getVector(resourceId + ".properties");

		for (int j = 0; j < properties.size(); j++)
		{
			String name = (String) properties.get(j);
			String value = parameters.getString(resourceId + "." + name);
			if (value != null)
				_resourceConfigParams.setValue(name, value);
		}

		// now init ds
		Hashtable _contextHt;

		_contextHt = new Hashtable();

		// Only non-empty naming settings are passed on. With neither set, the no-argument
		// InitialContext falls back to the JNDI environment.
		if (!StringUtil.isEmpty((String) parameters.getValue(resourceId + "." + "initialContextFactory")))
		{
			_contextHt.put("java.naming.factory.initial",parameters.getValue(resourceId + "." + "initialContextFactory"));
		}
		if (!StringUtil.isEmpty((String) parameters.getValue(resourceId + "." + "providerUrl")))
		{
			_contextHt.put("java.naming.provider.url",parameters.getValue(resourceId + "." + "providerUrl"));
		}

 		String dataSourceName = parameters.getString(resourceId + "." + "dataSourceName");
		// A missing dataSourceName fails with an unchecked exception rather than IOException.
		if (dataSourceName == null)
		{
			throw new RuntimeException("DataSourceName not initialized.");
		}

		try
		{
			Context ctx;
			if (_contextHt.isEmpty())
			{
				ctx = new InitialContext();
			}
			else
			{
				ctx = new InitialContext(_contextHt);
			}

			_dataSource = (DataSource) ctx.lookup(dataSourceName);
		}
		catch (NamingException e)
		{
			// Only the NamingException message is kept, not the exception as cause.
			throw new IOException("Could not start data source [" + dataSourceName + "]: " +  e.getMessage());
		}
	}

	/**
	 * Gets a {@link Resource} available to be used.
	 *
	 * NOTE: Use release(Resource res) to return the Resource.
	 *
	 * @param version
	 * @param timeout
	 * @return
	 * @throws ResourceException
	 */
	public Resource get(int version, long timeout) throws ResourceException
	{
		try
		{
			// Each call opens a new connection, and version and timeout are ignored. Callers
			// return it through release(res), which rolls back and closes it.
			return new DataSourceResource(_dataSource, _resourceConfigParams);
		}
		catch (SQLException e)
		{
			throw new ResourceException(e.getMessage(),e);
		}
	}

	/**
	 * Releases the specified {@link Resource}.
	 */
	public void release(Resource res)
	{
		try
		{
			// Release failures are logged, not thrown to the caller.
			res.release();
		}
		catch (ResourceException e)
		{
			Logger.getDefault().error(_resourceDispenserId + ": COULD NOT RELEASE RESOURCE", e);
		}
	}
}
