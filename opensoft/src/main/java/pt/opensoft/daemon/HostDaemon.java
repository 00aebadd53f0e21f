/*
 * Adapts the resource daemon to host work: the pooled resource is cast to a HostProxyResource, its
 * HostProxy gets this daemon's logger, and the abstract execute(HostProxy) runs. A
 * HostUnavailableSystemException schedules a delayed rerun on a daemon Timer while the retries
 * still fit inside the period; otherwise it is rethrown.
 */
package pt.opensoft.daemon;

import java.util.Timer;

import pt.opensoft.host.HostProxy;
import pt.opensoft.host.HostProxyResource;
import pt.opensoft.host.HostUnavailableSystemException;
import pt.opensoft.resource.Resource;

/**
 * HostDaemon is a template class for daemons that require an Host component.
 */
public abstract class HostDaemon extends ResourceDaemon {

  protected int _numRetries = 0;

  public HostDaemon(String name, String hostResName) {
    super(name, hostResName);
  }

  public HostDaemon(String name, String hostResName, long timeout) {
    super(name, hostResName, timeout);
  }

  protected void execute(Resource res) throws Exception {

    HostProxy hostProxy = ((HostProxyResource) res).getHostProxy();
    hostProxy.setLogger(logger);

    try {
      if (_numRetries > 0) {
        logger.info("RETRY " + _numRetries);
      }
      execute(hostProxy);
      _numRetries = 0;
    }
    catch (HostUnavailableSystemException e) {
      if (!hasRetry()) {
        throw e;
      }

      // check if there is time to retry execution inside sleep period
      if (period > (_numRetries * retryMillis)) {
        // With period 60000 and retryMillis 20000, retries are scheduled at counts 0, 1 and 2; at
        // count 3, 60000 is not greater than 60000, so the count resets and the exception
        // propagates.
        ++_numRetries;
        Timer timer = new Timer(true);
        timer.schedule(new DaemonTimerTask(this), retryMillis);
      }
      else {
        _numRetries = 0;
        throw e;
      }
    }
  }
  protected abstract void execute(HostProxy hostProxy) throws Exception;
}
