package pt.opensoft.host;

/**
 * Representa a informacao relativa a uma conexao com o host.
 */
public class HostInfo {

    /**
     * Public mutable fields that hold connection settings. Nothing here checks them.
     */
    public String serverName;
    public int serverPort;
    public int timeout;
    
    /**
     * Construtor.
     */
    public HostInfo(String serverName, int serverPort, int timeout) {
        this.serverName = serverName;
        this.serverPort = serverPort;
        this.timeout = timeout;
    }

    /**
     * Obtem a descricao das propriedades deste objecto.
     * @return descricao das propriedades.
     */
    public String toString() {
      // The output looks like "[serverName=h][serverPort=1][timeout=30]".
      StringBuffer sb = new StringBuffer("");		
      sb.append("[serverName=").append(serverName).append("]");
      sb.append("[serverPort=").append(serverPort).append("]");
      sb.append("[timeout=").append(timeout).append("]");
      return sb.toString();

    }

}
