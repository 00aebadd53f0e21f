/*
 * Runs one request through a fixed pipeline and builds its response. execute starts the process
 * timer, records the step and notifies the session manager. It then returns early if the protocol,
 * method, login or profile manager rejects the request. Otherwise the subclass hooks run: validate
 * first, then render for an invalid request or process for a valid one, with timing, stats and
 * optional repost data recorded on success. Static defaults for the managers, the slow threshold
 * and monitoring are copied into each instance when it is built. Exceptions are logged with a
 * password-filtered request dump and turned into an error response when an error handler is set.
 */
package pt.opensoft.trx;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import pt.opensoft.host.HostUnavailableSystemException;
import pt.opensoft.http.HttpRequest;
import pt.opensoft.logging.Logger;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.msg.Session;
import pt.opensoft.msg.SimpleRequest;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.util.ListUtil;
import pt.opensoft.util.NamedObject;
import pt.opensoft.util.StringUtil;
import pt.opensoft.util.Timer;

public abstract class Transaction extends NamedObject {
    public static final String DEFAULT_APP_NAME = "TRX";
    public static final String REPOST_DATA = "RepostData";
    public static final int DEFAULT_APP_SIZE = 6;
    /**
     * Elapsed times above this many milliseconds get a "too long" tag pushed onto the logger;
     * setThreshold with 0 or less turns the tag off.
     */
    private static final long DEFAULT_THRESHOLD = 5000;  //milliseconds
    /**
     * Per-instance cap, in characters, on the request dump that filterPasswords builds for
     * exception logs.
     */
    private static final long DEFAULT_REQUEST_DUMP_SIZE = 500; //characters
  	/**
  	 * Parameters whose names contain any of these words, ignoring case, have their values replaced
  	 * by "<filtered>" in error logs.
  	 */
  	private static final List DEFAULT_FILTERED_PASSWORDS = Arrays.asList(new Object[] {"password", "pass", "pwd", "senha"});

    /**
     * Shared by every transaction and thread; execute adds the elapsed time of each run that
     * reaches the end of the process branch.
     */
    protected static TrxStats stats = new TrxStats();

    /**
     * The constructor is the only place these defaults are read, so a setDefault call affects
     * transactions built after it, not existing ones.
     */
    private static SessionManager defaultSessionManager = null;
    private static LoginManager defaultLoginManager = null;
    private static PerfilManager defaultProfileManager = null;
    private static MethodManager defaultMethodManager = null;
    private static ProtocolManager defaultProtocolManager = null;
    private static ErrorHandler defaultErrorHandler = null;

    private static boolean trxMonitoring = false;

    private static long threshold = DEFAULT_THRESHOLD;
    private long requestDumpSize = DEFAULT_REQUEST_DUMP_SIZE;

  	/**
  	 * Returns 0, meaning a match, when the key contains the keyword ignoring case, e.g. keyword
  	 * "pwd" and key "newPwd"; any null or non-containing pair gives -1, so the order is never
  	 * used.
  	 */
  	private static Comparator PASSWORDS_FILTER_COMPARATOR = new Comparator() {
  		public int compare(Object keyword, Object key){
  			if ( (keyword == null) || (key == null) )
  				return -1;

  			if (key.toString().toLowerCase().indexOf(keyword.toString().toLowerCase()) >= 0)
  				return 0;

  			return -1;
  		}
  	};
  	/**
  	 * @return				Request dump size.
  	 */
  	public long getRequestDumpSize() {
  		return requestDumpSize;
  	}
  	
  	/**
  	 * @param requestDumpSize	The filtered request dump size to log.
  	 */
  	public void setRequestDumpSize(long requestDumpSize) {
  		this.requestDumpSize = requestDumpSize;
  	}

    //default instances
    public static void setDefaultErrorHandler(ErrorHandler errorHandler) {
        defaultErrorHandler = errorHandler;
    }

    public static void setDefaultLoginManager(LoginManager loginManager) {
        defaultLoginManager = loginManager;
    }

    public static void setDefaultMethodManager(MethodManager manager) {
        defaultMethodManager = manager;
    }

    public static void setDefaultProfileManager(PerfilManager perfilManager) {
        defaultProfileManager = perfilManager;
    }

    public static void setDefaultProtocolManager(ProtocolManager manager) {
        defaultProtocolManager = manager;
    }

    public static void setDefaultSessionManager(SessionManager sessionManager) {
        defaultSessionManager = sessionManager;
    }

    //transaction monitoring
    public static void setThreshold(long threshold) {
        Transaction.threshold = threshold;
    }

    public static void setTrxMonitoring(boolean param) {
        trxMonitoring = param;
    }

    public static TrxStats getTrxStats() {
        return stats;
    }

    //instance data
    protected String application = null;
    protected Timer processTimer = null;
    protected Logger logger = null;
    protected boolean logtrx = true;
    private boolean repostDataFlag = false;

    /**
     * Set from the request's "step" value on each execute, -1 when absent; getTransactionName
     * appends it when it is not -1.
     */
    protected int step = -1;

    protected SessionManager sessionManager;
    protected LoginManager loginManager;
    protected PerfilManager perfilManager;
    protected MethodManager methodManager;
    protected ProtocolManager protocolManager;
    protected ErrorHandler errorHandler;

    public static final String REQUEST_URI = "REQUEST_URI";

    public Transaction(String name) {
        this(DEFAULT_APP_NAME, name);
    }

    public Transaction(String app, String name) {
        super(name, true);
        processTimer = new Timer();

        // Each instance gets its own logger wrapper, prefixed with the padded application name and
        // then the transaction name, so every log line carries both.
        logger = Logger.getDefault().getWrapper();

        // A null application falls back to "TRX", so getApplicationName never returns null.
        if (app != null)
            this.application = app;
        else
            this.application = DEFAULT_APP_NAME;

        logger.push(StringUtil.padSpaces(application, DEFAULT_APP_SIZE));
        logger.push(getName());

        // Per-instance copies of the static defaults; the protected setters can replace them for
        // this transaction only.
        sessionManager = defaultSessionManager;
        loginManager = defaultLoginManager;
        perfilManager = defaultProfileManager;
        methodManager = defaultMethodManager;
        protocolManager = defaultProtocolManager;
        errorHandler = defaultErrorHandler;
    }

    protected LoginManager getLoginManager() {
        return loginManager;
    }

    protected void setLoginManager(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    protected MethodManager getMethodManager() {
        return methodManager;
    }

    protected void setMethodManager(MethodManager methodManager) {
        this.methodManager = methodManager;
    }

    protected PerfilManager getProfileManager() {
        return perfilManager;
    }

    protected void setProfileManager(PerfilManager profileManager) {
        this.perfilManager = profileManager;
    }

    protected ProtocolManager getProtocolManager() {
        return protocolManager;
    }

    protected void setProtocolManager(ProtocolManager protocolManager) {
        this.protocolManager = protocolManager;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    protected void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public void setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public abstract Response renderNotLoggedIn(Request request, String app, String trx) throws Exception;

    /**
     * Converts the response to a string for servlet callers; a null response is logged and
     * replaced by the error handler's message for a NullPointerException, or null if no handler is
     * set.
     */
    public String execute(HttpServletRequest request) throws Exception {
        Response response = execute(new HttpRequest(request));
        if (response != null) {
            return response.toString();
        } else {
            logger.error("Response is null!");
            if (errorHandler != null) {
                return errorHandler.getErrorMsg(application, new NullPointerException()).toString();
            } else {
                return null;
            }
        }
    }

    public Response execute(Request request) throws Exception {
        String trxBeingMonitored = null; // this represents the transaction being monitored
        String userId = null;

        try {
            // Starts the timer only if it is not already running, so a subclass that started it
            // before calling this method keeps its earlier start time.
            if (!processTimer.isStarted() || processTimer.isStopped()) {
                processTimer.start();
            }

            if (logtrx) {
                logger.finer(request);
            }

            // Read before the session manager is notified so getTransactionName already includes
            // the step, e.g. "Save-2".
            step = request.getIntValue("step", -1);

            if (sessionManager != null) {
                sessionManager.started(logger, application, getTransactionName(), request);
            }

            // Each early exit below stops the timer, tags slow runs, logs a warning and returns
            // the manager's rejection response without calling validate or process.
            if (protocolManager != null && !protocolManager.isAllowed(application, getName(), request)) {
                processTimer.stop();

                if (threshold > 0 && processTimer.ellapsed() > threshold) {
                    logger.push("too long");
                }

                logger.warning(processTimer.ellapsed(), "HTTP REQUEST NOT ALLOWED");
                return protocolManager.renderNotAllowed(application, getName(), request);
            }

            if (methodManager != null) {
                // Only GET requests are checked; other methods pass this manager untouched.
                if (request.isGet() && !methodManager.isGetAllowed(application, getName(), request)) {
                    processTimer.stop();

                    if (threshold > 0 && processTimer.ellapsed() > threshold) {
                        logger.push("too long");
                    }

                    logger.warning(processTimer.ellapsed(), "GET NOT ALLOWED");
                    return methodManager.renderGetNotAllowed(application, getName(), request);
                }
            }

            // Unlike the other managers, loginManager is called without a null check, so it must
            // be set by a default or a setter before execute; a null value raises an exception
            // that the catch block handles.
            if (loginManager.needsLogin(application, getName())) {
                if (!loginManager.isLoggedIn(request)) {
                    processTimer.stop();

                    if (threshold > 0 && processTimer.ellapsed() > threshold) {
                        logger.push("too long");
                    }

                    logger.warning(processTimer.ellapsed(), loginManager.getErrorMsg(request, application, getName()));
                    return renderNotLoggedIn(request, application, getName());
                }

                // The user id is pushed onto the logger only after login succeeds, so later lines
                // of this run show who made the request.
                logger.push(loginManager.getUserId(request));

                if (perfilManager != null && !perfilManager.isAllowed(request, application, getName())) {
                    processTimer.stop();

                    if (threshold > 0 && processTimer.ellapsed() > threshold) {
                        logger.push("too long");
                    }

                    logger.warning(processTimer.ellapsed(), perfilManager.getErrorMsg(request, application, getName()));
                    return perfilManager.renderNotAllowed(request, application, getName());
                }

                // Monitoring applies only to transactions that need login; the returned id is kept
                // so the finally block can end exactly this entry.
                if (trxMonitoring) {
                    userId = loginManager.getUserId(request);
                    trxBeingMonitored = TrxMonitor.getInstance().startTrx(application, name, userId, Thread.currentThread());
                }
            }

            // A non-null result means the request failed validation: render is called instead of
            // process, and stats are not updated.
            InvalidRequest invalid = validate(request);
            if (invalid != null) {
                if (sessionManager != null) {
                    sessionManager.warning(logger, application, getTransactionName(), request);
                }

                processTimer.stop();

                if (threshold > 0 && processTimer.ellapsed() > threshold) {
                    logger.push("too long");
                }

                if (logtrx) {
                    logger.info(processTimer.ellapsed(), invalid);
                }

                return render(request, invalid);

            } else {
                // process runs before the session is told the run finished, and repost data is
                // saved only after process returns normally.
                Response response = process(request);

                if (repostDataFlag) {
                    setRepostData(request);
                }

                if (sessionManager != null) {
                    sessionManager.finished(logger, application, getName(), request);
                }

                processTimer.stop();
    
                if (logtrx) {
                    logger.all(response);

                    if (threshold > 0 && processTimer.ellapsed() > threshold) {
                        logger.push("too long");
                    }

                    logger.info(processTimer.ellapsed(), "OK");
                }

                // Only completed process runs are counted; early rejections, invalid requests and
                // exceptions are left out of the stats.
                stats.add(processTimer.ellapsed(), application, getName());
                return response;
            }

        } catch (Exception exc) {
            if (sessionManager != null) {
                sessionManager.error(logger, application, getName(), request);
            }

            // The timer may already be stopped if the exception came after a stop call, so it is
            // stopped only when still running.
            if (!processTimer.isStopped()) {
                processTimer.stop();
            }

            if (threshold > 0 && processTimer.ellapsed() > threshold) {
                logger.push("too long");
            }

            String message = exc.getMessage();

            String requestString = null;
            // The dump is appended right after the upper-cased message, e.g. "TIMEOUT Request:
            // id:7,pwd:<filtered> ".
            if (request != null) {
            	requestString = filterPasswords(request);
            }

            // These exception types are logged as warnings without a stack trace; all others are
            // logged as errors with the exception attached.
            if (exc instanceof ResourceException || exc instanceof HostUnavailableSystemException || exc instanceof TrxMonitorException) {
                logger.warning(processTimer.ellapsed(), message != null ? message.toUpperCase() + requestString : requestString);
            } else {
                logger.error(processTimer.ellapsed(), message != null ? message.toUpperCase() + requestString : requestString, exc);
            }
            // startTrx threw, so no entry was registered; clearing the id stops the finally block
            // from trying to end it.
            if (exc instanceof TrxMonitorException) {
                trxBeingMonitored = null; //make sure we dont try to stop the trx if we couldn't start it.
            }

            // With a handler the exception becomes an error response; without one it is rethrown
            // to the caller after logging.
            if (errorHandler != null) {
                return errorHandler.getErrorMsg(application, exc);
            } 

            throw exc;

        } finally {
            try {
                // Runs on every exit path, including early returns and exceptions; a failure to
                // end the entry is logged and never replaces the method's own result or exception.
                if (trxMonitoring && trxBeingMonitored != null) {
                    if (!TrxMonitor.getInstance().endTrx(trxBeingMonitored)) {
                        logger.warning("Tried to stop a transaction that has not started!!! ["
                                       + application + ":" + name + ":" + userId + "]");
                    }
                }
            } catch (Exception exc2) {
                logger.warning("Error in TrxMonitor.endTrx()", exc2);
            }
        }
    }

  		/**
  		 * Builds " Request: key:value,..." from every parameter, masking values whose names match
  		 * DEFAULT_FILTERED_PASSWORDS and using "<null>" for missing values.
  		 */
  		private String filterPasswords(Request request) {
  			StringBuffer buff = new StringBuffer().append(" Request: ");
  			List names = request.getNames();

  			for (Iterator iter = names.iterator(); iter.hasNext();) {
  				String key = iter.next().toString();
  				Object valObj;

  				if (ListUtil.contains(DEFAULT_FILTERED_PASSWORDS, key, PASSWORDS_FILTER_COMPARATOR))
  					valObj = "<filtered>";
  				else
  					valObj = request.getValue(key);

  				String value = valObj == null ? "<null>" : valObj.toString();

  				// The 2 covers the ':' and the trailing separator. With a 500 limit, the
  				// 10-character prefix plus a 5-character key and a 490-character value gives 507,
  				// so " (...) " is appended and no more pairs are added.
  				if ( (buff.length() + key.length() + value.length() + 2) > this.getRequestDumpSize()) {
  					buff.append(" (...) ");
  					break;
  				}

  				// Pairs are comma-separated and the last one ends with a space, so the dump joins
  				// cleanly to the message before it.
  				buff.append(key).append(':').append(value).append(iter.hasNext() ? ',' : ' ');
  			}
  			return buff.toString();
  	  }
    
    /**
     * Stores a copy of every request parameter plus the last URI segment in the session under
     * REPOST_DATA, for getRepostData to return on a later request.
     */
    private void setRepostData(Request request) {
        Request req = new SimpleRequest();

        // Requires the request to be an HttpRequest; any other Request type throws
        // ClassCastException here, which execute's catch block handles.
        String actionName = ((HttpRequest) request).getRequestURI();
        // Keeps only the part after the last slash, e.g. "/app/doc/save.do" becomes "save.do"; a
        // URI without a slash is kept whole.
        int index = actionName.lastIndexOf("/");
        if (index != -1) {
            actionName = actionName.substring(index + 1);
        }

        req.setValue(REQUEST_URI, actionName);

        for (Iterator iterator = request.getNames().iterator(); iterator.hasNext(); ) {
            String name = (String) iterator.next();
            req.setValue(name, request.getValue(name));
        }
        request.getSession().setValue(REPOST_DATA, req);
    }

    public Request getRepostData(Request request) {
        Session session = request.getSession();
        return (Request) session.getValue(REPOST_DATA);
    }

    public void clearRepostData(Request request) {
        request.getSession().remove(REPOST_DATA);
    }

    /**
     * Once set, the flag is never cleared, so every later successful execute on this instance
     * saves repost data.
     */
    public void setRepostDataFlag() {
        repostDataFlag = true;
    }

    protected abstract InvalidRequest validate(Request request) throws Exception;

    protected abstract Response process(Request request) throws Exception;

    protected abstract Response render(Request request, InvalidRequest invalid) throws Exception;

    public String getApplicationName() {
        return application;
    }

    /**
     * E.g. name "Save" gives "Save" when step is -1 and "Save-3" when step is 3.
     */
    public String getTransactionName() {
        if (step == -1)
            return getName();
        else
            return (getName() + "-" + step);
    }
}
