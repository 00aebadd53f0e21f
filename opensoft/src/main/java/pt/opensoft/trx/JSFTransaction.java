package pt.opensoft.trx;

import javax.faces.context.FacesContext;

import pt.opensoft.beans.IBean;
import pt.opensoft.beans.SimpleBean;
import pt.opensoft.host.HostUnavailableSystemException;
import pt.opensoft.http.SessionUser;
import pt.opensoft.logging.Logger;
import pt.opensoft.msg.FacesRequest;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.util.NamedObject;
import pt.opensoft.util.StringUtil;
import pt.opensoft.util.Timer;

/**
 * Superclass for all JSF transactions
 *
 */
public abstract class JSFTransaction extends NamedObject
{
	//---
	public static final String   DEFAULT_APP_NAME     = "TRX";
	/**
	 * Width the application name is padded to with spaces before it goes on the logger stack, e.g.
	 * "TRX" becomes a 6-character entry.
	 */
	public static final int      DEFAULT_APP_SIZE     = 6;
	/**
	 * Compared against Timer.ellapsed(); a run taking longer gets "too long" pushed before its
	 * timing line.
	 */
	private static final long    DEFAULT_THRESHOLD    = 5000;
	/**
	 * validate must return exactly this string for processing to go on. Anything else, null
	 * included, becomes the returned outcome.
	 */
	public static final String   DEFAULT_VALIDATOR_OK = "OK";
	//---

	public static void setDefaultErrorHandler( FacesErrorHandler errorHandler )
	{
		JSFTransaction.defaultErrorHandler = errorHandler;
	}
	//---
	public static FacesErrorHandler getDefaultErrorHandler()
	{
		return defaultErrorHandler;
	}
	//---
	public static void setDefaultLoginManager( FacesLoginManager loginManager )
	{
		JSFTransaction.defaultLoginManager = loginManager;
	}
	//---
	public static void setDefaultMethodManager( FacesMethodManager defaultMethodManager )
	{
		JSFTransaction.defaultMethodManager = defaultMethodManager;
	}
	//---
	public static void setDefaultProfileManager( FacesProfileManager defaultProfileManager )
	{
		JSFTransaction.defaultProfileManager = defaultProfileManager;
	}
	//---
	public static void setDefaultProtocolManager( FacesProtocolManager defaultProtocolManager )
	{
		JSFTransaction.defaultProtocolManager = defaultProtocolManager;
	}
	//---
	public static void setDefaultSessionManager( FacesSessionManager defaultSessionManager )
	{
		JSFTransaction.defaultSessionManager = defaultSessionManager;
	}
	//---
	public static void setThreshold( long threshold )
	{
		// Zero or a negative value turns the "too long" marking off. It applies to all
		// transactions.
		JSFTransaction.threshold = threshold;
	}
	//---
	public static void setTrxMonitoring( boolean on )
	{
		// Static and shared by every transaction. Monitoring only starts for transactions that
		// need a login, because it needs a user id.
		JSFTransaction.trxMonitoring = on;
	}
	//---
	public static TrxStats getTrxStats()
	{
		return stats;
	}
	//---
	protected static TrxStats stats = new TrxStats();
	//---
	private static FacesSessionManager  defaultSessionManager  = null;
	private static FacesLoginManager    defaultLoginManager    = null;
	private static FacesProfileManager  defaultProfileManager  = null;
	private static FacesMethodManager   defaultMethodManager   = null;
	private static FacesProtocolManager defaultProtocolManager = null;
	private static FacesErrorHandler    defaultErrorHandler    = null;
	//---
	private static boolean trxMonitoring = false;
	//---
	private static long threshold = DEFAULT_THRESHOLD;
	//---
	protected String             application     = null;
	protected Timer              processTimer    = null;
	protected Logger             logger          = null;
	/**
	 * -1 means the request had no "step" value; getTransactionName then leaves off the suffix.
	 */
	protected int                step            = -1;
	//---
	protected FacesSessionManager  sessionManager;
	protected FacesLoginManager    loginManager;
	protected FacesProfileManager  perfilManager;
	protected FacesMethodManager   methodManager;
	protected FacesProtocolManager protocolManager;
	protected FacesErrorHandler    errorHandler;
	protected SessionUser          sessionUser;
	//---

	//---
	protected abstract String validate( Object backingBean, FacesRequest request ) throws Exception;
	//---
	protected abstract String process( Object backingBean, FacesRequest request ) throws Exception;
	//---

	/** Constructor */
	public JSFTransaction( String name )
	{
		this( DEFAULT_APP_NAME, name );
	}
	//---
	/** Constructor */
	public JSFTransaction(final String app, final String name)
	{
		super( name, true );

		this.processTimer = new Timer();
		this.logger       = Logger.getDefault().getWrapper();

		// A null app falls back to DEFAULT_APP_NAME, so the logger entry and manager calls never
		// get null.
		if ( app != null )
			this.application = app;
		else
			this.application = DEFAULT_APP_NAME;

		/** Push application name and transaction name on the Logger stack */
		logger.push(StringUtil.padSpaces(this.application, DEFAULT_APP_SIZE));
		// Application is pushed before the name. The finally block in execute and checkPermissions
		// pops one entry per call.
		logger.push(getName());

		/** Set the default managers */
		this.sessionManager  = defaultSessionManager;
		// Defaults are read only here. A default set later only reaches transactions built after
		// it; the instance setters override per transaction.
		this.loginManager    = defaultLoginManager;
		this.perfilManager   = defaultProfileManager;
		this.methodManager   = defaultMethodManager;
		this.protocolManager = defaultProtocolManager;
		this.errorHandler    = defaultErrorHandler;
	}
	//---
	protected FacesLoginManager getLoginManager()
	{
		return loginManager;
	}
	//---
	protected void setLoginManager( FacesLoginManager loginManager )
	{
		this.loginManager = loginManager;
	}
	//---
	protected FacesMethodManager getMethodManager()
	{
		return methodManager;
	}
	//---
	protected void setMethodManager( FacesMethodManager methodManager )
	{
		this.methodManager = methodManager;
	}
	//---
	protected FacesProfileManager getProfileManager()
	{
		return perfilManager;
	}
	//---
	protected void setProfileManager( FacesProfileManager profileManager )
	{
		perfilManager = profileManager;
	}
	//---
	protected FacesProtocolManager getProtocolManager()
	{
		return protocolManager;
	}
	//---
	protected void setProtocolManager( FacesProtocolManager protocolManager )
	{
		this.protocolManager = protocolManager;
	}
	//---
	public FacesSessionManager getSessionManager()
	{
		return sessionManager;
	}
	//---
	protected void setSessionManager( FacesSessionManager sessionManager )
	{
		this.sessionManager = sessionManager;
	}
	//---
	public FacesErrorHandler getErrorHandler()
	{
		return errorHandler;
	}

	public void setErrorHandler( FacesErrorHandler errorHandler )
	{
		this.errorHandler = errorHandler;
	}
	//---
	public SessionUser getSessionUser()
	{
		return sessionUser;
	}
	//---
	protected abstract String renderNotLoggedIn( Object backingBean, FacesRequest request, String application, String name );
	//---
	/**
	 *  This method is just a wrapper to be called by a backingBean
	 *
	 */
	public String execute() throws Exception
	{
		// Needs a current FacesContext. A fresh SimpleBean stands in for the backing bean.
		return execute(new SimpleBean(), new FacesRequest(FacesContext.getCurrentInstance()));
	}
	//---
	public String execute( Object backingBean ) throws Exception
	{
		return execute(backingBean, new FacesRequest(FacesContext.getCurrentInstance()));
	}
	//---
	public String execute(Object backingBean, FacesRequest request) throws Exception
	{
		// Stays null unless monitoring started below. The finally block ends the monitor entry
		// only when it is non-null.
		String trxBeingMonitored = null;
		String userId            = null;


		// Every exit, early denials included, stops the timer and logs the elapsed time. The
		// finally block ends monitoring and pops the logger.
		try
		{
			String validationMsg = null;

			/** Start the trx timer */
			if ( ! processTimer.isStarted() || processTimer.isStopped() )
				processTimer.start();


			/** Extract the session user */
			this.sessionUser = request.getSessionUser();

			/** Read the step from the request */
			this.step = request.getIntValue("step", -1);

			/** Call the session manager */
			if ( sessionManager != null )
				sessionManager.started(logger, application, getTransactionName(), backingBean, request);

			/** Check if the protocol used is allowed */
			if ( protocolManager != null && ! protocolManager.isAllowed(application, getName(), backingBean) )
			{
				// The session manager was already told "started" but gets no warning or finished
				// call on this path.
				processTimer.stop();

				if ( threshold > 0 && processTimer.ellapsed() > threshold )
					logger.push("too long");

				logger.warning(processTimer.ellapsed(), "HTTP REQUEST NOT ALLOWED");
				return protocolManager.renderNotAllowed(application, getName(), backingBean);
			}

			/** Check if GET methods are allowed */
			if ( methodManager != null && request.isGet() && ! methodManager.isGetAllowed(application, getName(), backingBean, request) )
			{
				processTimer.stop();

				if ( threshold > 0 && processTimer.ellapsed() > threshold )
					logger.push("too long");

				logger.warning(processTimer.ellapsed(), "GET NOT ALLOWED");
				return methodManager.renderGetNotAllowed(application, getName(), backingBean, request);
			}

			/** check to see if a login is required */
			if ( ((IBean)backingBean).needsLogin(application, getName()) )
			{
				// A login is required but there is no login manager. The request is refused.
				if ( loginManager == null )
				{
					processTimer.stop();

					if ( threshold > 0 && processTimer.ellapsed() > threshold )
						logger.push("too long");

					logger.warning(processTimer.ellapsed(), "NO LOGIN MANAGER");
					return renderNotLoggedIn(backingBean, request, application, getName());
				}

				if ( loginManager.isLoggedIn(backingBean, request) == false )
				{
					processTimer.stop();

					if ( threshold > 0 && processTimer.ellapsed() > threshold )
						logger.push("too long");

					logger.warning(processTimer.ellapsed(), loginManager.getErrorMsg(request, application, getName()));
					return renderNotLoggedIn(backingBean, request, application, getName());
				}

				/** log the userID on the stack */
				logger.push(loginManager.getUserId(backingBean, request));

				// The profile check only runs for transactions needing a login, and only after the
				// login has succeeded.
				if ( perfilManager != null )
				{
					if ( perfilManager.isAllowed(backingBean, request, application, getName()) == false )
					{
						processTimer.stop();

						if ( threshold > 0 && processTimer.ellapsed() > threshold )
							logger.push("too long");

						logger.warning(processTimer.ellapsed(), perfilManager.getErrorMsg(backingBean, request, application, getName()));
						return perfilManager.renderNotAllowed(backingBean, request, application, getName());
					}
				}

				/** If trx monitoring is on start keeping tabs on the trx */
				if ( trxMonitoring )
				{
					// if the login manager is initialized we know we have a valid user
					userId              = loginManager.getUserId(backingBean, request);
					// Started only after every access check has passed, so refused requests are
					// never monitored.
					trxBeingMonitored = TrxMonitor.getInstance().startTrx(application, name, userId, Thread.currentThread());
				}
			}

			/** make the validations and if there's a message return it */
			if ( (validationMsg = validate(backingBean, request)) == null || ! validationMsg.equals(DEFAULT_VALIDATOR_OK) )
			{
				/** Call the session manager */
				if ( sessionManager != null )
					sessionManager.warning(logger, application, getTransactionName(), backingBean, request);

				// Validation failure: the message is logged at finest, not as a warning, and
				// returned as-is as the outcome.
				processTimer.stop();

				if ( threshold > 0 && processTimer.ellapsed() > threshold )
					logger.push("too long");

				logger.finest(processTimer.ellapsed(), validationMsg);
				return validationMsg;
			}

			/** The process method does the actual work */
			String xml = process(backingBean, request);

			/** now the request has finished processing, call the session manager */
			if ( sessionManager != null )
				sessionManager.finished(logger, application, getName(), backingBean, request);

			/** If this far the trx has executed successfully */
			processTimer.stop();
			// The full result is logged at the ALL level before the timing line.
			logger.all(xml);

			if ( threshold > 0 && processTimer.ellapsed() > threshold )
				logger.push("too long");

			logger.info(processTimer.ellapsed(), "OK");

			// Only successful runs reach the statistics; refusals, validation failures and
			// exceptions are left out.
			stats.add(processTimer.ellapsed(), this.application, this.getName());
			return xml;
		}
		catch ( Exception e )
		{
			/** Call the session manager */
			if ( sessionManager != null )
				sessionManager.error(logger, application, getName(), backingBean, request);

			// An earlier stop may already have happened, e.g. when a render call threw after its
			// check failed.
			if ( ! processTimer.isStopped() )
				processTimer.stop();

			if ( threshold > 0 && processTimer.ellapsed() > threshold )
				logger.push("too long");

			// A null message is logged as an empty string; any other message is upper-cased.
			String exMsg = e.getMessage();

			/** Resource, host and monitor errors are only logged as warnings */
			if ( (e instanceof ResourceException) || (e instanceof HostUnavailableSystemException) || (e instanceof TrxMonitorException)  )
				logger.warning(processTimer.ellapsed(), ((exMsg != null) ? exMsg.toUpperCase() : ""));
			else
				logger.error(processTimer.ellapsed(), ((exMsg != null) ? exMsg.toUpperCase() : ""), e);

			// The monitor itself failed, so clearing this makes the finally block skip endTrx.
			if ( e instanceof TrxMonitorException )
				trxBeingMonitored = null;

			/*
			 * incorporate factory error logic into trx...
			 * this way a trx will be able to handle errors accordigly with the
			 * class that invokes it...
			 */
			if ( this.errorHandler != null )
			{
				// With an error handler, the exception is swallowed and the handler's message
				// becomes the outcome. Without one, it is rethrown.
				String eMsg = errorHandler.getErrorMsg(application, e);
				return eMsg;
			}

			throw e;
		}
		finally
		{
			/** Stop keeping tabs on the trx */
			try
			{
				if ( trxMonitoring && trxBeingMonitored != null )
				{
					boolean trxStopped = TrxMonitor.getInstance().endTrx(trxBeingMonitored);

					if ( ! trxStopped )
						logger.warning(new StringBuffer("Tried to stop a transaction that has not started!!! [").append(application).append(":").append(name).append(":").append(userId).append("]").toString());
				}

				/** pop the last entry from the Logger stack */
				logger.pop();
			}
			catch ( Exception ex )
			{
				// Failures here are only logged, so they never replace the returned outcome or the
				// exception in flight.
				logger.warning("Error in TrxMonitor.endTrx()", ex);
			}
		}
	}
	//---
	/**
	 *  return the application name
	 */
	public String getApplicationName()
	{
		return application;
	}
	//---
	/** return the transaction name + step */
	public String getTransactionName()
	{
		// E.g. name "Pay" and step 3 give "Pay-3"; step -1 gives just "Pay".
		if ( this.step == -1 )
			return this.getName();

		return new StringBuffer().append(this.getName()).append("-").append(this.step).toString();
	}
	//---
	/**
	 *  This method is just a wrapper to check permissions before the trx starts
	 *
	 * TODO: This methods should make the same checks as execute without duplicating code!!!
	 */
	public String checkPermissions( Object backingBean, FacesRequest request ) throws Exception
	{
		// Runs the access checks of execute without validate or process. It returns "OK" when all
		// pass and does not set sessionUser.
		String trxBeingMonitored = null;
		String userId            = null;


		try
		{
			/** Start the trx timer */
			if ( ! processTimer.isStarted() || processTimer.isStopped() )
				processTimer.start();

			logger.finer(backingBean);
			logger.info("checkPermissions initiated");

			/** Read the step from the request */
			this.step = request.getIntValue("step", -1);

			/** Call the session manager */
			if ( sessionManager != null )
				sessionManager.started(logger, application, getTransactionName(), backingBean, request);

			/** Check if the protocol used is allowed */
			if ( protocolManager != null && ! protocolManager.isAllowed(application, getName(), backingBean) )
			{
				processTimer.stop();

				if ( threshold > 0 && processTimer.ellapsed() > threshold )
					logger.push("too long");

				logger.warning(processTimer.ellapsed(), "HTTP REQUEST NOT ALLOWED");
				return protocolManager.renderNotAllowed(application, getName(), backingBean);
			}

			/** Check if GET methods are allowed */
			if ( methodManager != null && request.isGet() && ! methodManager.isGetAllowed(application, getName(), backingBean, request) )
			{
				processTimer.stop();

				if ( threshold > 0 && processTimer.ellapsed() > threshold )
					logger.push("too long");

				logger.warning(processTimer.ellapsed(), "GET NOT ALLOWED");
				return methodManager.renderGetNotAllowed(application, getName(), backingBean, request);
			}

			/** check to see if a login is required */
			if ( ((IBean)backingBean).needsLogin(application, getName()) )
			{
				if ( loginManager == null )
				{
					processTimer.stop();

					if ( threshold > 0 && processTimer.ellapsed() > threshold )
						logger.push("too long");

					logger.warning(processTimer.ellapsed(), "NO LOGIN MANAGER");
					return renderNotLoggedIn(backingBean, request, application, getName());
				}

				// Unlike execute, the login manager must also report that this transaction needs a
				// login.
				if ( loginManager.needsLogin(application, getName()) )
				{
					if ( loginManager.isLoggedIn(backingBean, request) == false )
					{
						processTimer.stop();

						if ( threshold > 0 && processTimer.ellapsed() > threshold )
							logger.push("too long");

						logger.warning(processTimer.ellapsed(), loginManager.getErrorMsg(request, application, getName()));
						return renderNotLoggedIn(backingBean, request, application, getName());
					}

					/** log the userID on the stack */
					logger.push(loginManager.getUserId(backingBean, request));

					if ( perfilManager != null )
					{
						if ( perfilManager.isAllowed(backingBean, request, application, getName()) == false )
						{
							processTimer.stop();

							if ( threshold > 0 && processTimer.ellapsed() > threshold )
								logger.push("too long");

							logger.warning(processTimer.ellapsed(), perfilManager.getErrorMsg(backingBean, request, application, getName()));
							return perfilManager.renderNotAllowed(backingBean, request, application, getName());
						}
					}

					/** If trx monitoring is on start keeping tabs on the trx */
					if ( trxMonitoring )
					{
						// if the login manager is initialized we know we have a valid user
						userId              = loginManager.getUserId(backingBean, request);
						trxBeingMonitored = TrxMonitor.getInstance().startTrx(application, name, userId, Thread.currentThread());
					}
				}
			}

			// All checks passed. The session manager gets no finished call, and any monitor entry
			// started above is ended at once in the finally block.
			return "OK";
		}
		catch ( Exception e )
		{
			/** Call the session manager */
			if ( sessionManager != null )
				sessionManager.error(logger, application, getName(), backingBean, request);

			if ( ! processTimer.isStopped() )
				processTimer.stop();

			if ( threshold > 0 && processTimer.ellapsed() > threshold )
				logger.push("too long");

			String exMsg = e.getMessage();

			/** Resource, host and monitor errors are only logged as warnings */
			if ( (e instanceof ResourceException) || (e instanceof HostUnavailableSystemException) || (e instanceof TrxMonitorException)  )
				logger.warning(processTimer.ellapsed(), ((exMsg != null) ? exMsg.toUpperCase() : ""));
			else
				logger.error(processTimer.ellapsed(), ((exMsg != null) ? exMsg.toUpperCase() : ""), e);

			if ( e instanceof TrxMonitorException )
			{
			}

			/*
			 * incorporate factory error logic into trx...
			 * this way a trx will be able to handle errors accordigly with the
			 * class that invokes it...
			 */
			if ( this.errorHandler != null )
			{
				String eMsg = errorHandler.getErrorMsg(application, e);
				return eMsg;
			}

			throw e;
		}
		finally
		{
			/** Stop keeping tabs on the trx */
			try
			{
				if ( trxMonitoring && trxBeingMonitored != null )
				{
					boolean trxStopped = TrxMonitor.getInstance().endTrx(trxBeingMonitored);

					if ( ! trxStopped )
						logger.warning(new StringBuffer("Tried to stop a transaction that has not started!!! [").append(application).append(":").append(name).append(":").append(userId).append("]").toString());
				}

				/** pop the last entry from the Logger stack */
				logger.pop();
			}
			catch ( Exception ex )
			{
				logger.warning("Error in TrxMonitor.endTrx()", ex);
			}
		}
	}
	//---
	public static final String REQUEST_URI = "REQUEST_URI";
}
