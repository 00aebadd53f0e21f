package pt.opensoft.host;

import pt.opensoft.field.Record;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.resource.SimpleResource;

/**
 * Recurso para criacao do proxy de acesso ao host. 
 */
public class HostProxyResource extends SimpleResource implements Resource {

  /** Contador de objectos. */
  protected static int count = 0;

  /** Objecto proxy. */
  protected HostProxy proxy = null;

  /**
   * Obtem o proxy.
   * @return o proxy.
   */
  public HostProxy getHostProxy() {
    // Returns null until config has run.
    return proxy;
  }

  /**
   * Inicializa este objecto com a configuracao do recurso.
   * @param ob objecto de inicializacao.
   */
  public void config(Object ob) {

    // obtem estrutura
    Record nv = (Record)ob;

    // The argument must be a Record, otherwise the cast throws ClassCastException. The hostname,
    // port and timeout names are required.
    String hostname = nv.getString("hostname");//$NON-NLS$
    int port = nv.getInt("port");//$NON-NLS$
    int timeout = nv.getInt("timeout");//$NON-NLS$
    
    // The threshold is optional. Leaving it at -1 disables the "too long" marker.
    int threshold = -1;
    if (nv.containsName("threshold")) {//$NON-NLS$
      threshold = nv.getInt("threshold");//$NON-NLS$
    }

    // Each call builds a new proxy and replaces the previous one.
    proxy = new HostProxyImpl(hostname, port, timeout, threshold);    
    
  }

  /**
   * Inicia o recurso.
   * @throws ResourceException recurso invalido.
   */
  public void start() throws ResourceException {
    // nothing to do
  }

  /**
   * Para o recurso.
   * @throws ResourceException recurso invalido.
   */
  public void stop() throws ResourceException {
    // nothing to do
  }

  /**
   * Coloca recurso disponivel.
   * @throws ResourceException recurso invalido.
   */
  public void recycle() throws ResourceException {
    // nothing to do
  }

}
