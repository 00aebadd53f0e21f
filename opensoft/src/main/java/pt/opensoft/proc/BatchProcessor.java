package pt.opensoft.proc;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import pt.opensoft.field.Record;
import pt.opensoft.io.ClasspathResourceFactory;
import pt.opensoft.io.FileResourceFactory;
import pt.opensoft.io.ResourceLoader;
import pt.opensoft.logging.Logger;
import pt.opensoft.mail.SimpleEmail;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.util.ClassUtil;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.Parameters;
import pt.opensoft.util.StringUtil;
import pt.opensoft.util.Timer;

/**
 * Class that handles tasks globally executed (Processos).
 */
public class BatchProcessor
{

	public static final String RUNNING = "RUNNING";

	public static final String ABORTED = "ABORTED";

	public static final String FINISHED = "FINISHED";

	public static final String STARTED = "STARTED";

	protected Logger logger = null;

	// boolean to indicate that we want log messages
	protected boolean log = true;

	protected Timer timer = null;

	/** process status (STARTED, RUNNING, ABORTED, FINISHED) */
	protected String status = null;

	// Process Name
	protected String nameProcess;

	protected String errorMessage = null;

	protected Exception exception = null;

	protected boolean sendMailWhenException = false;

	protected String mailSmtp = null;

	protected String mailFrom = null;

	protected Vector mailsTo = null;


	/**
	 * BatchProcessor constructor
	 *
	 * @param name nome que identificará este processo - entrada no log e email em caso de falha
	 */
	public BatchProcessor(String name)
	{
		logger = Logger.getDefault().getWrapper();
		logger.push(name);
		this.nameProcess = name;
		timer = new Timer();
	}

	/**
	 * Run an {@link IBatchProcessor}.
	 *
	 * @param ibProcessor
	 */
	public void run(IBatchProcessor ibProcessor)
	{
		// Parameters are read and mail settings applied before the try below, so a failure here
		// propagates out of run instead of being caught, logged and mailed.
		Parameters parameters = ibProcessor.getProcessosParameters();
		checkToSendMailWhenException(parameters);
		timer.start();
		setStatus(STARTED);
		if (log)
		{
			logger.info(getStatus());
		}

		// Any Throwable from resource creation, process or stopping resources is logged and
		// optionally mailed but not rethrown, so run returns normally and the outcome is visible
		// only through getStatus().
		try
		{
			execute(ibProcessor);
		}
		catch (Throwable e)
		{
			// The timer is stopped only on this path, so the elapsed time is logged only for
			// aborted runs.
			timer.stop();
			setStatus(ABORTED);
			this.logger.error(timer.ellapsed(), getStatus(), e);
			if (sendMailWhenException)
			{
				warnExceptionByEmail(e);
			}
		}
		finally
		{
			// Logs FINISHED after a clean run, ABORTED otherwise.
			if (log)
				logger.info(getStatus());
		}
	}

	/**
	 * Executes the complete process.
	 *
	 * @throws Exception
	 */
	protected void execute(IBatchProcessor ibProcessor) throws Exception
	{
		String[] resourcesNames = ibProcessor.getResourcesNames();
		Map resources = createResource(resourcesNames, ibProcessor);
		// RUNNING is set only after every resource has been created and started, so a creation
		// failure goes straight from STARTED to ABORTED.
		setStatus(RUNNING);
		boolean processed = false;
		try
		{
			ibProcessor.process(resources, logger);
			// FINISHED is set before the resources are stopped; if a stop throws, run's catch
			// overwrites it with ABORTED.
			setStatus(FINISHED);
			processed = true;
		}
		finally
		{
			// After a failure every resource is stopped and stop failures are only logged, so the
			// process's own exception is the one reported.
			if (processed)
				closeProcess(resources);
			else
				stopStarted(resources);
		}
	}

	/**
	 * Creates and starts the specified Resources.
	 *
	 * @param resourcesNames
	 * @param ibProcessor
	 * @return
	 * @throws IOException
	 */
	private Map createResource(String[] resourcesNames, IBatchProcessor ibProcessor) throws IOException
	{
		// Keys read per resource name n: resource.n.type is the class to instantiate,
		// resource.n.properties lists property names, and resource.n.p holds each value. For n =
		// "db", the class comes from "resource.db.type".
		Map resources = new HashMap();
		String resourceName;
		String type = null;

		Parameters parameters = ibProcessor.getProcessosParameters();
		Record resourceConfigParams;

		StringBuffer resourceFullName = new StringBuffer();
		boolean created = false;

		try
		{
			for (int i = 0; i < resourcesNames.length; i++)
			{
				resourceName = resourcesNames[i];

				// The "resource.<name>." prefix is rebuilt for each name because the buffer is
				// replaced at the end of the loop.
				resourceFullName.append("resource.").append(resourceName).append(".");

				type = parameters.getString(resourceFullName + "type");

				// Each resource gets its own configuration, with none of the earlier ones' values.
				resourceConfigParams = new Record();

				Logger _logger = Logger.getDefault().getWrapper();

				resourceConfigParams.setValue("loggerInstance",_logger);

				Vector properties = parameters.getVector(resourceFullName + "properties");

				for (int j = 0; properties != null && j < properties.size(); j++)
				{
					String name = (String) properties.get(j);

					String value = parameters.getString(resourceFullName + name);

					// Properties with no configured value are not set.
					if (value != null)
						resourceConfigParams.setValue(name, value);
				}

				// The class needs a public no-argument constructor. Lookup and instantiation
				// errors become IOException, but a class that is not a Resource fails the cast
				// with ClassCastException.
				Class newClass = Class.forName(type);
				Resource res = (Resource) newClass.newInstance();
				res.setId(resourceName);
				res.config(resourceConfigParams);
				try
				{
					// A start failure is only logged. The resource is still put in the map and
					// handed to process.
					res.start();
				}
				catch (ResourceException e)
				{
					logger.error("Resource " + resourceName + " unable to Start:",e);
				}

				// A repeated name replaces the earlier entry, so only the last resource with that
				// name is stopped.
				resources.put(resourceName, res);

				resourceFullName = new StringBuffer();
			}

			created = true;
			return resources;
		}
		catch (ClassNotFoundException cnfe)
		{
			throw new IOException("init::Error reading class:" + type + " " + cnfe);
		}
		catch (InstantiationException ie)
		{
			throw new IOException("init::Error instantiating class:" + type + " " + ie);
		}
		catch (IllegalAccessException iae)
		{
			throw new IOException("init::Error accessing class:" + type + " " + iae);
		}
		finally
		{
			if (!created)
				stopStarted(resources);
		}
	}

	/**
	 * Stops the resources created so far, logging any stop failure.
	 */
	private void stopStarted(Map resources)
	{
		Iterator iterator = resources.values().iterator();
		while (iterator.hasNext())
		{
			try
			{
				((Resource) iterator.next()).stop();
			}
			catch (Exception e)
			{
				logger.error("Resource unable to Stop:", e);
			}
		}
	}

	/**
	 * Stops the allocated resources.
	 */
	private void closeProcess(Map resources) throws Exception
	{
		// Resources are stopped in HashMap order, not configuration order, and the first stop that
		// throws ends the loop.
		Iterator iterator = resources.entrySet().iterator();

		while (iterator.hasNext())
		{
			Map.Entry entry = (Map.Entry) iterator.next();
			((Resource) entry.getValue()).stop();
		}
	}

	/**
	 * Returns this Processo's Logger.
	 *
	 * @return
	 */
	public Logger getLogger()
	{
		return logger;
	}

	/**
	 * Indicates whether to log or not.
	 *
	 * @return
	 */
	public boolean isLog()
	{
		return log;
	}

	/**
	 * Setter for log property.
	 *
	 * @param log
	 */
	public void setLog(boolean log)
	{
		this.log = log;
	}

	/**
	 * Returns the Processo status. When this processo is RUNNING returns
	 * BatchProcessor.RUNNING. When the processo has finished it returns
	 * BatchProcessor.FINISHED or BatchProcessor.ABORTED
	 *
	 * @return String current processo status
	 */
	public String getStatus()
	{
		return this.status;
	}

	/**
	 * Setter for the status property.
	 *
	 * @param status new status
	 */
	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getNameProcess()
	{
		return nameProcess;
	}

	protected void setNameProcess(String nameProcess)
	{
		this.nameProcess = nameProcess;
	}

	/**
	 * Checks if to enviar email quando a exception é lançada
	 */
	public boolean sendMailWhenException()
	{
		return sendMailWhenException;
	}

	protected void setSendMailWhenException(boolean mail)
	{
		this.sendMailWhenException = mail;
	}

	/**
	 * define as propriedades da mensagem de email a enviar em caso de exceção.
	 *
	 * param smtpServer servidor SMTP
	 * param mailFrom definir o campo "from" da mensagem de email
	 * param mailsTo quem recebe o email
	 *
	 */
	protected void setExceptionMail(String smtpServer, String mailFrom, Vector mailsTo)
	{
		// Supplying mail settings always turns on mailing on failure.
		this.mailSmtp = smtpServer;
		this.mailFrom = mailFrom;
		this.mailsTo = mailsTo;

		sendMailWhenException = true;
	}

	/**
	 * Sends a message to "mailsTo" warning them about a particular error so that manual
	 * corrective procedures can be put in place.
	 *
	 * param e exception
	 */
	private void warnExceptionByEmail(Throwable e)
	{
		// Mail errors are caught and logged as a warning so they do not replace the original
		// failure.
		SimpleEmail email = new SimpleEmail(this.mailSmtp);
		try
		{
			email.setFrom(mailFrom,getNameProcess());
			for (int i = 0; i < mailsTo.size(); i++ )
				email.addTo((String)mailsTo.get(i));

			email.setSubject(getNameProcess() + " Exception: " + e.getMessage());

			StringBuffer message = new StringBuffer();
			message.append("Foi lançada uma excepção pelo Processo ").append(getNameProcess()).append(" causando o fim da sua execução à seguinte data: ").append(new DateTime(new Date()).formatDateTime());
			message.append("\n\nStack Trace:\n");
			message.append("\t").append(StringUtil.toString(e));

			email.setMsg(message.toString());

			email.send();
		}
		catch (Exception mailException)
		{
			this.logger.warning("Error sending exception mail: " + mailException);
		}
	}

	/**
	 * Checks to see if we should send mails if an exceptions is thrown.
	 *
	 * @param parameters
	 */
	private void checkToSendMailWhenException(Parameters parameters)
	{
		// The presence of process.<name>.mailsTo turns mailing on. The sender comes from
		// process.<name>.mail, with a fixed default, and the server comes from mail.smtp.server.
		Vector _mailsTo = parameters.getVector("process." + nameProcess + ".mailsTo");
		if (_mailsTo != null)
		{
			this.sendMailWhenException = true;
			this.mailsTo = _mailsTo;

			String _mailFrom = parameters.getString("process." + nameProcess + ".mail");

			if (_mailFrom == null)
				_mailFrom = "batch-process@mailer.example";

			setExceptionMail(parameters.getString("mail.smtp.server"), _mailFrom, _mailsTo);
		}
	}

	/**
	 * Initializes the default resource factories.
	 */
	private static void init()
	{
		// The classpath factory is added before the one rooted at the working directory.
		ResourceLoader.addResourceFactory(new ClasspathResourceFactory());

		ResourceLoader.addResourceFactory(new FileResourceFactory("."));
	}

	public static void main(String[] args) throws Exception
	{
		init();
		// args[0] must name an IBatchProcessor class with a public no-argument constructor. With
		// no arguments this throws ArrayIndexOutOfBoundsException.
		Class classObj = Class.forName(args[0]);
		Object object = classObj.newInstance();

		IBatchProcessor ibProcessor = (IBatchProcessor) object;
		BatchProcessor bProcessor = new BatchProcessor(ClassUtil.getClassName(ibProcessor.getClass()));
		bProcessor.run(ibProcessor);
	}

}
