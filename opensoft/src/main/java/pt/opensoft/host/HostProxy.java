/*
 * Contract for sending a request to the host and filling the supplied response.
 */
package pt.opensoft.host;

import pt.opensoft.logging.Logger;

public interface HostProxy {

		public void setLogger(Logger dconn);
		public void addObfuscatedMsg(String msgId);
		public int send(HostRequest request, HostResponse response) throws HostException;
		
}
