/*
 * Receives Velocity's log messages and passes them to a wrapped default Logger tagged VELOCITY,
 * mapping Velocity's numeric levels onto logger calls; setDebug sets both the logger level and
 * whether low-level messages go through.
 */
package pt.opensoft.text;

import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogSystem;

import pt.opensoft.logging.Level;
import pt.opensoft.logging.Logger;

class VelocityLogger implements LogSystem {

  protected boolean _isOnDebug = false;

  protected Logger _logger = Logger.getDefault().getWrapper();

  public VelocityLogger() {
    _logger.push("VELOCITY");
  }

  public void setDebug(boolean isDebug) {
    _isOnDebug = isDebug;
    if (_isOnDebug) {
      _logger.setLevel(Level.DEBUG);
    } else {
      _logger.setLevel(Level.INFO);
    }
  }

  @Override
  public void init(RuntimeServices rs) throws Exception {
  }

  @Override
  public void logVelocityMessage(int level, String msg) {

    // mensagens de debug e info só são mostradas em modo debug
    if (_isOnDebug && level <= 1) {
      _logger.debug(msg);
    }
    // Levels 2 and 3 are logged as warning and error whether or not debug is on.
    if (level == 2) {
      _logger.warning(msg);
    }
    if (level == 3) {
      _logger.error(msg);
    }
  }
}
