package pt.opensoft.resource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import pt.opensoft.field.Record;
import pt.opensoft.util.OrderedProperties;
import pt.opensoft.util.Parameters;

/**
* ResourceDispenser with limited resources using a FCFS (First Come First Served) policy.
* If there are more waiters than available resources, they will be queued for resources as they became available.<br>
* Timed waits for resources are supported.<br>
* All resources must be started when the application begins, by calling the init method<br>
*
*/
public class LimitedFCFSResourceDispenser extends ResourceDispenser {

	/**
	 * Tracks whether one resource is lent out. Its flag is changed only inside the synchronized
	 * getResource and releaseResource, so it always agrees with usedResources.
	 */
	private class ResourceNode {

		private boolean available = true;
		private Resource resource;

		ResourceNode(Resource resource) {
			this.resource = resource;
		}

		boolean isAvailable() {
			return available;
		}

		boolean isUsed() {
			return !available;
		}

		void setAvailable() {
			available = true;
		}

		void setUsed() {
			available = false;
		}

		Resource getResource() {
			return resource;
		}

	}

	/**
	 * Nodes are kept in the order the resources were added. getResource scans from the front, so
	 * the first free node in that order is lent first. First come first served applies to waiting
	 * threads, not to resources.
	 */
	private List resourceNodes = new ArrayList();
	/**
	 * Counts resources whose restart failed in release. Such a node stays marked used and
	 * usedResources is not decremented, so the pool permanently shrinks by one.
	 */
	private int blockedResources = 0;
	private int usedResources = 0;
	/**
	 * Counts free resources already promised to notified waiters; getResource leaves them alone.
	 */
	private int reservedResources = 0;
	/**
	 * Holds one monitor object per waiting thread, in arrival order; notifyWaiter wakes index 0.
	 * It is changed outside the dispenser lock, which is why it is a Vector.
	 */
	private List waiting = new Vector();

	/**
	 * Created only at the end of init, so get and release must not be called before init has run.
	 */
	private ResourceStats stats;

	/**
	* Add a Resource to the ResourceDispenser.
	* Note that all resources must be started by the time the ResourceDispenser is used for the first time,
	* usually when the application starts.
	* @param resource a properly configured resource for running
	*/
	public synchronized void add(Resource resource) {
		// The base map serves stop and getNumResources; only the node list is used for lending.
		super.add(resource);
		resourceNodes.add(new ResourceNode(resource));
	}

	/**
	* Initialize the ResourceDispenser with the resources specified by a configuration file placed in <code>configPath</code>.
	* Each resource is started when added into the list of resources. If any resource was not succesfully started it
	* is logged and not added to the dispenser.<br>
	* The configuration file must be <code>_resourceDispenserId + ".properties"</code> where the <code>_resourceDispenserId</code>
	* is the identifier for the resource dispenser.
	* @param configPath specifies the path of the configuration file
	*/
	public void init(String configPath) throws IOException {
		// Each key is a resource id and each value is '&'-separated name=value pairs, which must
		// include "type". Example: "r0=type=a.B&host=h" gives id r0, class a.B and property host.
		OrderedProperties op = //
			OrderedProperties.load(new File(configPath, _resourceDispenserId + ".properties").getAbsolutePath());
		String resourceId;
		Record parameters;
		Iterator it = op.getKeysIterator();
		while (it.hasNext()) {
			resourceId = (String) it.next();
			parameters = ResourceConfig.fromNameValueString(resourceId, op.getProperty(resourceId));
			// The logger is passed as an object in the record, so config receives it alongside the
			// string properties.
			parameters.setValue("loggerInstance", _logger);
			String type = parameters.getString("type");
			Resource res;
			try {
				// The class needs an accessible no-argument constructor. A reflection failure
				// aborts the remaining entries, but resources already started stay added.
				res = (Resource) Class.forName(type).newInstance();
			} catch (ClassNotFoundException e1) {
				throw new IOException("init::Error reading class:" + type + " " + e1);
			} catch (InstantiationException e2) {
				throw new IOException("init::Error instantiating class:" + type + " " + e2);
			} catch (IllegalAccessException e3) {
				throw new IOException("init::Error accessing class:" + type + " " + e3);
			}
			res.setDispenserName(_resourceDispenserId);
			res.setId(resourceId);
			res.config(parameters);
			// A resource that fails to start is only logged and never added. The pool, and the
			// size given to stats, count started resources only.
			try {
				res.start();
				add(res);
			} catch (Exception ex) {
				_logger.error("Resource " + resourceId + " unable to Start:", ex);
			}
		}

		// create statistics
		stats = new ResourceStats(_resourceDispenserId + "STATS", resourceNodes.size());
	}

	/**
	* Initialize the ResourceDispenser with the resources specified in the parameters object.
	* @param parameters a Parameters object with resources configuration
	* @exception IOException if it was not possible to read or parse the parameters
	*/
	public void init(Parameters parameters) throws IOException {
		String type = null;
		try {
			Record r;
			String resourceId;
			String property;
			String value;
			String id;

			// configure the resource
			r = new Record();
			// Reads resource.<id>.type, .properties, each listed property, .size (default 1) and
			// .id. For example, id "r" with size 3 gives instances r0, r1 and r2.
			resourceId = "resource." + _resourceDispenserId;
			type = parameters.getString(resourceId + ".type");
			r.setValue("loggerInstance", _logger);
			Vector properties = parameters.getVector(resourceId + ".properties");
			for (int i = 0; properties != null && i < properties.size(); i++) {
				property = (String) properties.get(i);
				value = parameters.getString(resourceId + "." + property);
				if (value != null) {
					r.setValue(property, value);
				}
			}
			int size = parameters.getIntValue(resourceId + ".size", 1);
			id = parameters.getString(resourceId + ".id");

			// start instances
			Class newClass = Class.forName(type);
			for (int i = 0; i < size; i++) {
				Resource res = (Resource) newClass.newInstance();
				res.setDispenserName(_resourceDispenserId);
				res.setId(id + i);
				// All instances are configured from the same Record.
				res.config(r);
				try {
					res.start();
					add(res);
				} catch (Exception ex) {
					_logger.error("Resource " + resourceId + " unable to Start:", ex);
				}
			}
		} catch (ClassNotFoundException e1) {
			throw new IOException("init::Error reading class:" + type + " " + e1);
		} catch (InstantiationException e2) {
			throw new IOException("init::Error instantiating class:" + type + " " + e2);
		} catch (IllegalAccessException e3) {
			throw new IOException("init::Error accessing class:" + type + " " + e3);
		}
		// create statistics
		stats = new ResourceStats(_resourceDispenserId + "STATS", resourceNodes.size());
	}

	/**
	* Get one available resource from the resource dispenser
	* @return a Resource or null if no resources are available
	*/
	private synchronized Resource getResource() {
		// Returns null without scanning when every node is lent or reserved for a waiter.
		if (usedResources + reservedResources == resourceNodes.size()) {
			return null;
		}
		Iterator iterator = resourceNodes.iterator();
		while (iterator.hasNext()) {
			ResourceNode node = (ResourceNode) iterator.next();
			if (node.isAvailable()) {
				node.setUsed();
				stats.updateUsed(++usedResources);
				return node.getResource();
			}
		}
		// Reachable only if usedResources disagrees with the node flags.
		throw new IllegalStateException("used resources > available resources");
	}

	/**
	* Take the free resource that was reserved for the calling waiter
	*/
	private synchronized Resource getReservedResource() {
		reservedResources--;
		return getResource();
	}

	/**
	* Reserve a resource that is neither lent nor reserved, if there is one
	*/
	private synchronized boolean reserveFreeResource() {
		if (usedResources + reservedResources < resourceNodes.size()) {
			reservedResources++;
			return true;
		}
		return false;
	}

	/**
	* Wait for the specified amount of time for an available resource
	* @exception ResourceException if maxWaiters is reached or no wait is allowed or the wait was interrupted or timed out
	*/
	private void waitForResource(long timeout) throws ResourceException {
		// -1 (NO_WAIT) fails at once. A timeout of 0 reaches Object.wait(0), which waits until
		// notified with no time limit, and other negative values make wait throw
		// IllegalArgumentException.
		if (timeout == -1) {
			throw new ResourceException(_resourceDispenserId.toUpperCase() + " NO WAIT" + " (" + stats + ")");
		}
		// -1 means unlimited. With maxWaiters 0, no thread may ever wait.
		if ((maxWaiters != -1) && (waiting.size() == maxWaiters)) {
			throw new ResourceException(_resourceDispenserId.toUpperCase() + " NO MORE WAITERS" + " (" + stats + ")");
		}
		// note: the waiter must be a different object from the waiting vector
		// or releaseResource can lock on the waiting vector before
		// the controlled thread waits
		Object waiter = new Object();
		synchronized (waiter) {
			synchronized (this) {
				// a resource freed since get found none is reserved instead of waiting
				if (reserveFreeResource()) {
					return;
				}
				waiting.add(waiter);
			}
			boolean served = false;
			try {
				stats.updateWaiting(waiting.size());
				waiter.wait(timeout);
			} catch (InterruptedException e) {
				if (waiting.remove(waiter)) {
					throw new ResourceException(_resourceDispenserId.toUpperCase() + " INTERRUPTED" + " (" + stats + ")");
				}
				// already served by notifyWaiter: keep the reservation and the interrupt status
				Thread.currentThread().interrupt();
			} finally {
				// notifyWaiter takes a waiter off the list when it reserves a resource for it,
				// so a waiter that is already gone has been served.
				served = !waiting.remove(waiter);
				stats.updateWaiting(waiting.size());
			}
			// a waiter that was not served may still take a resource freed since
			if (!served && !reserveFreeResource()) {
				throw new ResourceException(
					_resourceDispenserId.toUpperCase() + " TIMEOUT" + " (" + stats + ")");
			}
			// note: no need to return the resource, when this thread
			// wakes up by notify or timeout, getReservedResource will be called
			// in the get method
		}
	}

	/**
	* Get a <code>Resource</code> for a given version
	* This dispenser doesn't support versioning of resources
	* @exception ResourceException if <code>version != NO_VERSION</code> or if no available resources exist
	*/
	public Resource get(int version, long timeout) throws ResourceException {
		if (version != NO_VERSION) {
			throw new ResourceException(
				_resourceDispenserId
					+ ": resource versioning is not supported by LimitedFCFSResourceDispenser.");
		}
		Resource resource = getResource();
		if (resource != null) {
			try {
				// A resource that fails the idle check goes back to the pool, which frees the slot
				// and wakes a waiter. Only the message is rethrown.
				resource.checkIdleTime();
				return resource;
			} catch (ResourceException e) {
				releaseResource(resource);
				throw new ResourceException(e.getMessage());
			}
		}
		waitForResource(timeout);
		// A thread that returns from the wait holds a reservation, which this call takes.
		resource = getReservedResource();
		if (resource != null) {
			try {
				resource.checkIdleTime();
				return resource;
			} catch (ResourceException e) {
				releaseResource(resource);
				throw new ResourceException(e.getMessage());
			}
		}
		throw new ResourceException(
			_resourceDispenserId.toUpperCase() + " TIMEOUT" + " (" + stats + ")");
	}

	private synchronized void releaseResource(Resource resource) {
		Iterator iterator = resourceNodes.iterator();
		while (iterator.hasNext()) {
			ResourceNode node = (ResourceNode) iterator.next();
			// Matched by id, so ids must be unique within the dispenser.
			if (node.getResource().getId().equals(resource.getId())) {
				node.setAvailable();
				usedResources--;
				notifyWaiter();
				stats.updateUsed(usedResources);
				return;
			}
		}
		throw new IllegalStateException(
			"resource " + resource.getId() + " not found in used resources");
	}

	/**
	 * Called only from releaseResource, under the dispenser lock. An empty queue shows up as
	 * IndexOutOfBoundsException from remove(0).
	 */
	private void notifyWaiter() {
		// wake up waiting thread
		try {
			Object waiter = waiting.remove(0);
			reservedResources++;
			// A waiter holds its own monitor from before it joins the queue until wait releases
			// it. This lock therefore cannot be taken, and the notify cannot be lost, before the
			// waiter is actually waiting.
			synchronized (waiter) {
				waiter.notify();
			}
		} catch (IndexOutOfBoundsException e) {
			// nobody is waiting, so do nothing
		}
	}

	/**
	* Release the resource
	* It's assumed that the resource was obtained from the pool, or an exception will occur.
	* @param resource the resource to release
	* @exception IllegalStateException if the resource has not been obtained from the ResourceDispenser
	*/
	public void release(Resource resource) {
		// Recycle, then free. On failure the resource is stopped, ignoring stop errors, and
		// restarted; only a successful restart returns it to the pool.
		try {
			resource.recycle();
			releaseResource(resource);
		} catch (ResourceException e) {
			_logger.warning(
				_resourceDispenserId + ": trying to restart resource...",
				e);
			try {
				try {
					resource.stop();
				} catch (ResourceException e1) {
					// ignore
				}
				resource.start();
				releaseResource(resource);
			} catch (ResourceException e1) {
				_logger.error(_resourceDispenserId + ": COULD NOT START RESOURCE => NOT AVAILABLE ", e1);
				stats.updateBlocked(++blockedResources);
			}
		}
	}

	/**
	* Returns a string representation in the format:
	* <code>name&amp;T=total</code>
	* @return a string summary of the resourceDispenser
	*/
	public String toString() {
		// Example: "pt.opensoft.resource.LimitedFCFSResourceDispenser&T=3".
		StringBuffer buffer = new StringBuffer(64);
		buffer.append(this.getClass().getName()).append("&");
		buffer.append("T=").append(resourceNodes.size());
		return buffer.toString();
	}

}
