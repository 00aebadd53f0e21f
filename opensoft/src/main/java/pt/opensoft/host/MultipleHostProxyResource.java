package pt.opensoft.host;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pt.opensoft.field.Record;
import pt.opensoft.logging.Logger;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.util.ListUtil;

/**
 * Configuration:
 *    dispatcher = class name (always required)
 *
 * Case 1 - one server only:
 *    hostname = host ip or dns
 *    port = host port
 *    timeout = host requests timeout
 *    
 * Case 2 - multiple servers:
 *    servers = "svc1,svc2, svc3"
 *    hostname.svc1 = svc1 host ip or dns
 *    port.svc1 = svc1 port
 *    timeout.svc1 = svc1 timeout
 *    ...
 *    hostname.svcn = svcn host ip or dns
 *    port.svcn = svcn port
 *    timeout.svcn = svcn timeout
 */

public class MultipleHostProxyResource extends HostProxyResource {
	protected static int count = 0;
	protected HostProxy proxy = null;

	public MultipleHostProxyResource() {
	}

	public HostProxy getHostProxy() {
		return proxy;
	}

	/**
	 * If "servers" is present, each listed id gets its own entry. Otherwise a single entry is
	 * stored under "default", which the dispatcher must then return.
	 */
	public void config(Object ob) {
		Map serverInfoMap = new HashMap();
		Record nv = (Record) ob;
		if (nv.getString("servers") != null)
		{
			List serverIds = ListUtil.toList(nv.getString("servers"));
			Iterator iterator = serverIds.iterator();
			while (iterator.hasNext()) {
				String serverId = (String) iterator.next();
				String hostname = nv.getString(new StringBuffer().append("hostname.").append(serverId).toString());
				int port = nv.getInt(new StringBuffer().append("port.").append(serverId).toString());
				int timeout = nv.getInt(new StringBuffer().append("timeout.").append(serverId).toString());
				// A repeated id in "servers" leaves one entry, because the map key is the id.
				serverInfoMap.put(serverId, new HostInfo(hostname, port, timeout));
			}
		}
		else
		{
			String hostname = nv.getString("hostname");
			int port = nv.getInt("port");
			int timeout = nv.getInt("timeout");
			serverInfoMap.put("default", new HostInfo(hostname, port, timeout));
		}
		
		// create dispatcher
		String dispatcherClassName = (String) nv.getValue("dispatcher");
		HostDispatcher dispatcher = null;
		try {
			// The class needs a public no-argument constructor. A null or unknown name, a failed
			// construction or a class that is not a HostDispatcher all become the same
			// RuntimeException.
			Class dispatcherClazz = Class.forName(dispatcherClassName);
			dispatcher = (HostDispatcher) dispatcherClazz.newInstance();
		} catch (Exception e) {
			Logger.getDefault().error("Host Dispatcher class not valid",e);
			throw new RuntimeException("Host Dispatcher class not valid");
		}

		// getHostProxy returns null until config has run.
		proxy = new MultipleHostProxyImpl(serverInfoMap, dispatcher);
	}

	public void start() throws ResourceException {
	}

	public void stop() throws ResourceException {
	}

	public void recycle() throws ResourceException {
	}

}
