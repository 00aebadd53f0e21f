/*
 * Tests JSFTransaction and JSFDoubleResourceTransaction without a servlet container: Mockito mocks
 * supply FacesContext, ExternalContext and HttpServletRequest, and the Faces subclass sets the
 * current FacesContext. Small subclasses supply validate and process, and the tests walk through
 * login, HTTP method checks, validation, processing, per-transaction stats and holding two pooled
 * TestResources. Stats come from JSFTransaction's static getTrxStats, so counts build up for the
 * same application and transaction name.
 */
package pt.opensoft.trx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.StringReader;
import java.util.Properties;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import pt.opensoft.beans.IBean;
import pt.opensoft.logging.Logger;
import pt.opensoft.msg.FacesRequest;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceManager;
import pt.opensoft.resource.TestResource;
import pt.opensoft.util.Parameters;

public class JSFTransactionTest {

  /** The container's part: the FacesContext of the current request. */
  abstract static class Faces extends FacesContext {
    /**
     * FacesContext.setCurrentInstance is protected, so this subclass is how the test sets or
     * clears the current context.
     */
    static void set(FacesContext context) {
      setCurrentInstance(context);
    }
  }

  static class Bean implements IBean {
    boolean login;

    public boolean needsLogin(String application, String transaction) {
      return login;
    }
  }

  static class Pay extends JSFTransaction {
    Pay() {
      super("M37", "Pagar");
    }

    protected String renderNotLoggedIn(Object bean, FacesRequest request, String app, String name) {
      return "login";
    }

    /**
     * Fails validation when the request has no nif; otherwise returns the OK marker that lets
     * process run.
     */
    protected String validate(Object bean, FacesRequest request) {
      return request.getString("nif") == null ? "nif em falta" : DEFAULT_VALIDATOR_OK;
    }

    protected String process(Object bean, FacesRequest request) {
      return "pago " + request.getString("nif");
    }
  }

  static class Both extends JSFDoubleResourceTransaction {
    Both(long timeout) {
      // Waits up to the given timeout for jsf1 and 2000 ms for jsf2; the second test passes -1 for
      // jsf1.
      super("M37", "Ambos", "jsf1", timeout, "jsf2", 2000);
    }

    protected String renderNotLoggedIn(Object bean, FacesRequest request, String app, String name) {
      return "login";
    }

    protected String validate(Resource r1, Resource r2, Object bean, FacesRequest request) {
      return DEFAULT_VALIDATOR_OK;
    }

    protected String process(Resource r1, Resource r2, Object bean, FacesRequest request) {
      // Each TestResource's exec result shows which resource served the call, as in a0:0+b0:0.
      return ((TestResource) r1).exec() + "+" + ((TestResource) r2).exec();
    }
  }

  /**
   * This manager always asks for login and treats a request as logged in when it carries a user
   * value.
   */
  private static FacesLoginManager login() {
    return new FacesLoginManager() {
      public boolean needsLogin(String appName, String trxName) {
        return true;
      }

      public boolean isLoggedIn(Object bean, FacesRequest request) {
        return request.getString("user") != null;
      }

      public String getUserId(Object bean, FacesRequest request) {
        return request.getString("user");
      }

      public String renderNotLoggedIn(Object bean, FacesRequest request, String appName, String trxName) {
        return "login";
      }

      public String getErrorMsg(FacesRequest request, String appName, String trxName) {
        return "sem sessao";
      }
    };
  }

  /** Login, validation and process of a JSF action, from the current FacesContext; only a processed one is counted. */
  @Test
  public void servesAJsfAction() throws Exception {
    FacesContext context = mock(FacesContext.class);
    when(context.getExternalContext()).thenReturn(mock(ExternalContext.class));
    Faces.set(context);
    Pay pay = new Pay();
    Bean bean = new Bean();
    // The one-argument execute has no nif to read, so validation fails.
    assertEquals("nif em falta", pay.execute(bean));
    FacesRequest request = new FacesRequest(FacesContext.getCurrentInstance());
    request.setValue("nif", "123456789");
    assertEquals("pago 123456789", pay.execute(bean, request));
    bean.login = true;
    pay.setLoginManager(login());
    // The bean now requires login and the request has no user, so the not-logged-in result, login,
    // is returned.
    assertEquals("login", pay.execute(bean, request));
    request.setValue("user", "ana");
    assertEquals("pago 123456789", pay.execute(bean, request));
    assertEquals(2, JSFTransaction.getTrxStats().getStats("M37", "Pagar").count);
    Faces.set(null);
  }

  /** The method manager checks the faces request's HTTP method: a GET is refused, a POST goes on to validation. */
  @Test
  public void checksTheHttpMethod() throws Exception {
    HttpServletRequest http = mock(HttpServletRequest.class);
    ExternalContext external = mock(ExternalContext.class);
    when(external.getRequest()).thenReturn(http);
    FacesContext context = mock(FacesContext.class);
    when(context.getExternalContext()).thenReturn(external);
    FacesMethodManager methods = mock(FacesMethodManager.class);
    when(methods.renderGetNotAllowed(any(), any(), any(), any())).thenReturn("so POST");
    Pay pay = new Pay();
    pay.setMethodManager(methods);
    // A GET is refused both by execute and by checkPermissions on its own, before validation.
    when(http.getMethod()).thenReturn("GET");
    assertEquals("so POST", pay.execute(new Bean(), new FacesRequest(context)));
    assertEquals("so POST", pay.checkPermissions(new Bean(), new FacesRequest(context)));
    when(http.getMethod()).thenReturn("POST");
    // With POST the call reaches validation, which fails for the missing nif.
    assertEquals("nif em falta", pay.execute(new Bean(), new FacesRequest(context)));
  }

  /** Both resources are held while processing; the wait for the second one counts in the time. */
  @Test
  public void holdsTwoPooledResources() throws Exception {
    Properties props = new Properties();
    // Two TestResource pools, jsf1 and jsf2, share one dispenser class and both sleep 0.
    props.load(new StringReader("resource.manager.use=jsf1,jsf2\n"
        + "resource.dispenser=pt.opensoft.resource.LimitedFCFSResourceDispenser\n"
        + "resource.jsf1.type=pt.opensoft.resource.TestResource\n"
        + "resource.jsf1.id=a\n"
        + "resource.jsf2.type=pt.opensoft.resource.TestResource\n"
        + "resource.jsf2.id=b\n"
        + "resource.jsf1.properties=sleep\n"
        + "resource.jsf2.properties=sleep\n"
        + "resource.jsf1.sleep=0\n"
        + "resource.jsf2.sleep=0\n"));
    ResourceManager.init(Logger.getDefault(), new Parameters("jsf", props));

    // jsf2 is taken so the transaction must wait; the thread gives it back after 300 ms, within
    // Both's 2000 ms for jsf2.
    final Resource busy = ResourceManager.get("jsf2");
    new Thread() {
      public void run() {
        try {
          Thread.sleep(300);
        } catch (InterruptedException e) {
        }
        ResourceManager.release("jsf2", busy);
      }
    }.start();
    assertEquals("a0:0+b0:0", new Both(2000).execute(new Bean(), new FacesRequest(null)));
    // The 300 ms wait counts in the transaction time; 250 leaves room for coarse sleep and timer
    // resolution.
    assertTrue(JSFTransaction.getTrxStats().getStats("M37", "Ambos").max >= 250);

    // jsf1 is now held and never released, so Both(-1) cannot get it, and its error handler turns
    // the exception into the returned text.
    ResourceManager.get("jsf1");
    Both waiting = new Both(-1);
    waiting.setErrorHandler(new FacesErrorHandler() {
      public String getErrorMsg(String application, Exception e) {
        return "erro " + e.getMessage();
      }
    });
    assertTrue(waiting.execute(new Bean(), new FacesRequest(null)).startsWith("erro JSF1 NO WAIT"));
    // The failed call adds nothing, leaving the count from the first Both call at 1.
    assertEquals(1, JSFTransaction.getTrxStats().getStats("M37", "Ambos").count);
    ResourceManager.stop();
  }
}
