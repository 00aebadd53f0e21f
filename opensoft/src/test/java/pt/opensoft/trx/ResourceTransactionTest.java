/*
 * Runs a transaction that holds one resource from each of three pools at once, then checks its
 * output and its timing stats. The test fills the pools through ResourceManager and takes p3's
 * resource itself. Another thread hands that resource back after 300 ms, so the first execute has
 * to wait for it and the second does not. Three supplies the process step and acts as its own
 * login manager, letting every request through.
 */
package pt.opensoft.trx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Properties;

import org.junit.Test;

import pt.opensoft.http.HtmlResponse;
import pt.opensoft.logging.Logger;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.msg.SimpleRequest;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceManager;
import pt.opensoft.resource.TestResource;
import pt.opensoft.util.Parameters;

public class ResourceTransactionTest {

  /**
   * Pools p1, p2 and p3 are named in the order process receives their resources, each paired with
   * 2000. Registering itself as login manager makes needsLogin false and isLoggedIn true, so no
   * login is ever asked for.
   */
  static class Three extends TripleResourceTransaction implements LoginManager {
    Three() {
      super("M37", "Tres", "p1", 2000, "p2", 2000, "p3", 2000);
      setLoginManager(this);
    }

    /**
     * Joins the three exec results in pool order; the test expects 0 after each colon on the first
     * run and 1 on the second.
     */
    protected Response process(Resource r1, Resource r2, Resource r3, Request request) {
      return new HtmlResponse(((TestResource) r1).exec() + ((TestResource) r2).exec() + ((TestResource) r3).exec());
    }

    protected InvalidRequest validate(Resource r1, Resource r2, Resource r3, Request request) {
      return null;
    }

    protected Response render(Resource r1, Resource r2, Resource r3, Request request, InvalidRequest invalid) {
      return null;
    }

    public Response renderNotLoggedIn(Request request, String app, String trx) {
      return null;
    }

    public boolean needsLogin(String app, String trx) {
      return false;
    }

    public boolean isLoggedIn(Request request) {
      return true;
    }

    public String getUserId(Request request) {
      return null;
    }

    public String getErrorMsg(Request request, String app, String trx) {
      return null;
    }
  }

  /** Three pooled resources held while processing; the wait for the third counts in the time, each run afresh. */
  @Test
  public void holdsThreePooledResources() throws Exception {
    Properties props = new Properties();
    // Each load adds keys to the same Properties, so the pool list and dispenser set here stay
    // while the loop adds one block of keys per pool.
    props.load(new StringReader("resource.manager.use=p1,p2,p3\nresource.dispenser=pt.opensoft.resource.LimitedFCFSResourceDispenser\n"));
    for (int i = 1; i <= 3; i++) {
      props.load(new StringReader("resource.p" + i + ".type=pt.opensoft.resource.TestResource\nresource.p" + i + ".id=r" + i
          + "\nresource.p" + i + ".properties=sleep\nresource.p" + i + ".sleep=0\n"));
    }
    ResourceManager.init(Logger.getDefault(), new Parameters("three", props));
    // Taking p3's resource here forces the first execute to wait until the thread below releases
    // it after 300 ms.
    final Resource busy = ResourceManager.get("p3");
    new Thread() {
      public void run() {
        try {
          Thread.sleep(300);
        } catch (InterruptedException e) {
        }
        ResourceManager.release("p3", busy);
      }
    }.start();
    Three three = new Three();
    assertEquals("r10:0r20:0r30:0", three.execute(new SimpleRequest()).toString());
    // 250 leaves slack under the 300 ms hold, which counts in the run time; the second run has
    // nothing to wait for, so its min falls under 250.
    assertTrue(Transaction.getTrxStats().getStats("M37", "Tres").max >= 250);
    assertEquals("r10:1r20:1r30:1", three.execute(new SimpleRequest()).toString());
    assertTrue(Transaction.getTrxStats().getStats("M37", "Tres").min < 250);
    ResourceManager.stop();
  }
}
