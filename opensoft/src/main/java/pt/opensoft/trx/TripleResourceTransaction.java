/*
 * Adds a third resource to a two-resource transaction. execute acquires r3 with its own timeout
 * before handing the request to the inherited pipeline, and releases it in a finally block once
 * that pipeline returns or throws. The two-resource hooks for process, validate and render are
 * bridged to new four-argument hooks by adding the r3 field, so subclasses implement only the
 * versions that take all three resources. A ResourceException reaching this method's outer block
 * is logged as a warning and turned into an error response when an error handler is set, otherwise
 * rethrown.
 */
package pt.opensoft.trx;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.util.Timer;

/**
 * Transactions with access to three resources.
 */

abstract public class TripleResourceTransaction extends DoubleResourceTransaction {

    protected Timer r3Timer = new Timer();
    protected String r3Name = null;
    /**
     * Default wait used by the shorter constructors; the same value is passed for r1 and r2.
     */
    protected long r3Timeout = 60000;
    protected Resource r3 = null;

    public TripleResourceTransaction(String name, String r1Name, String r2Name, String r3Name) {
        this(name, r1Name, 60000, r2Name, 60000, r3Name, 60000);
    }

    public TripleResourceTransaction(String app, String name, String r1Name, String r2Name, String r3Name) {
        this(app, name, r1Name, 60000, r2Name, 60000, r3Name, 60000);
    }

    public TripleResourceTransaction(String name, String r1Name, long r1Tout, String r2Name, long r2Tout, String r3Name, long r3Timeout) {
        this(null, name, r1Name, r1Tout, r2Name, r2Tout, r3Name, r3Timeout);
    }

    public TripleResourceTransaction(String app, String name, String r1Name, long r1Tout, String r2Name, long r2Tout, String r3Name, long r3Tout) {
        super(app, name, r1Name, r1Tout, r2Name, r2Tout);
        setR3Name(r3Name);
        setR3Timeout(r3Tout);
    }

    public String getR3Name() {
        return r3Name;
    }

    public long getR3Timeout() {
        return r3Timeout;
    }

    public void setR3Name(String r3Name) {
        this.r3Name = r3Name;
    }

    public void setR3Timeout(long r3Timeout) {
        this.r3Timeout = r3Timeout;
    }

    /**
     * The inherited hooks receive only r1 and r2, so r3 is read from the field set by execute; it
     * is only meaningful while execute is running.
     */
    protected Response process(Resource r1, Resource r2, Request request) throws Exception {
        return process(r1, r2, r3, request);
    }

    public Response execute(Request request) throws Exception {
        // Starting the process timer here makes the reported time include the wait for r3;
        // Transaction.execute then keeps this start because the timer is running and not stopped.
        if (!processTimer.isStarted() || processTimer.isStopped())
          processTimer.start();

        // r3Timer measures only the acquisition and is stopped only if getResource returns.
        r3Timer.start();

        try {
            r3 = getResource(r3Name, r3Timeout);
            r3Timer.stop();

            try {
                return super.execute(request);
            } finally {
                // Releasing in finally returns r3 even when super.execute throws; if getResource
                // itself failed, this block is never reached.
                releaseResource(r3Name, r3);
            }

        } catch (ResourceException exc) {
            // Mirrors Transaction's error path for resource failures: the session is told of the
            // error, the timer is stopped if still running, and a warning with the upper-cased
            // message is logged.
            if (sessionManager != null) {
                sessionManager.error(logger, application, getName(), request);
            }

            if (!processTimer.isStopped()) {
                processTimer.stop();
            }

            String message = exc.getMessage();
            logger.warning(processTimer.ellapsed(), message != null ? message.toUpperCase() : "");

            if (errorHandler != null) {
                return errorHandler.getErrorMsg(application, exc);
            }

            throw exc;
        }
    }

    protected abstract Response process(Resource r1, Resource r2, Resource r3, Request request) throws Exception;

    protected InvalidRequest validate(Resource r1, Resource r2, Request request) throws Exception {
        return validate(r1, r2, r3, request);
    }

    protected abstract InvalidRequest validate(Resource r1, Resource r2, Resource r3, Request request) throws Exception;

    protected Response render(Resource r1, Resource r2, Request request, InvalidRequest invalid) throws Exception {
        return render(r1, r2, r3, request, invalid);
    }

    protected abstract Response render(Resource r1, Resource r2, Resource r3, Request request, InvalidRequest invalid) throws Exception;
}
