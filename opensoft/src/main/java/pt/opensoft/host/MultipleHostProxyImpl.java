/*
 * Sends host requests to one of several servers kept in a map from server id to HostInfo. The
 * request is validated and written to text, and then either a HostDispatcher picks the server id
 * from that text or the caller names one. The chosen HostInfo is stored in _currentHostInfo and
 * its timeout is copied to _timeout before the superclass send runs. createSocket connects to that
 * stored host. Both string senders are synchronized, so each choice stays tied to one request at a
 * time.
 */
package pt.opensoft.host;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;

import pt.opensoft.net.CGISocket;

public class MultipleHostProxyImpl extends HostProxyImpl {
	protected Map _hostInfoMap;
	protected HostDispatcher _dispatcher;
	protected HostInfo _currentHostInfo;


	public MultipleHostProxyImpl(Map hostInfoMap, HostDispatcher dispatcher) {
		super(null,0,0);
		_hostInfoMap = hostInfoMap;
		_dispatcher = dispatcher;
	}

	// the dispatcher chooses the server for each request
	protected synchronized String send(String request) throws HostException {
		String serverId = _dispatcher.getServerId(request);
		logger.finer(new StringBuffer().append("Dispatching to ").append(serverId).toString());
		// The id must be a key of the map, because the HostInfo fields are read straight from the
		// lookup.
		_currentHostInfo = (HostInfo) _hostInfoMap.get(serverId);
		_timeout = _currentHostInfo.timeout;
		return super.send(request);
	}

	protected synchronized String sendDirect(String request, String server) throws HostException {
		logger.finer(new StringBuffer().append("Dispatching to ").append(server).toString());
		_currentHostInfo = (HostInfo) _hostInfoMap.get(server);
		_timeout = _currentHostInfo.timeout;
		return super.send(request);
	}
	
	public int send(HostRequest request, HostResponse response) throws HostException {
		return send(request, response, null);
	}
	
	/**
	 * A null server lets the dispatcher choose the target. The reply text is parsed into the
	 * response and validated before its code is returned.
	 */
	public int send(HostRequest request, HostResponse response, String server) throws HostException {
		request.validate();
	        StringBuffer req = new StringBuffer();
	        request.writeTo(req);
	        String res;
	        if (server == null) {
		        res = send(req.toString());
	        }
	        else {
		        res = sendDirect(req.toString(),server);
	        }
	        response.readFrom(res);
	        response.validate();
	        return response.getResponseCode();
	}
	
	// hooks for extensions on transports, message formats, etc
	// ----------------------------------------------------------------------------
	protected CGISocket createSocket() throws IOException {
		return new CGISocket(new InetSocketAddress(_currentHostInfo.serverName, _currentHostInfo.serverPort), _timeout);
	}

}
