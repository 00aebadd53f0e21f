/*
 * Hands out pooled resources to callers in arrival order and takes them back. One of the two init
 * methods builds each resource by reflection from configuration, starts it, and records a
 * ResourceData entry for each resource that started. get claims a free entry under the ResourceUse
 * lock, or queues a private monitor and waits. release recycles the resource, frees its entry and
 * wakes the oldest queued monitor. ResourceUse keeps the shared counters and the waiter queue, and
 * init must run before get, release or toString because they read the entry array.
 */
package pt.opensoft.resource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import pt.opensoft.field.Record;
import pt.opensoft.logging.Logger;
import pt.opensoft.util.OrderedProperties;
import pt.opensoft.util.Parameters;

/**
 * FCFSResourceDispenser, a resource dispenser that serves requests in a
 * first-come-first-served basis.
 */

public class FCFSResourceDispenser extends ResourceDispenser {

  /**
   * Entries for the resources that started, in start order; available() scans from index 0, so the
   * first free entry in this order is handed out whatever its priority.
   */
  protected ResourceData _resourceDataPointer[];
  /**
   * Counts resources, holders and callers in get, and holds the queue of waiting monitors; get and
   * notifyWaiter synchronize on it.
   */
  protected ResourceUse _resourceUse = new ResourceUse();

  // /////////////////////////////////////////////////////////////////////////
  // SETTERS
  // /////////////////////////////////////////////////////////////////////////

  /**
   * add a resource to this dispenser. It increments the total number of
   * resources.
   */
  public void add(Resource res) {
    super.add(res);
    // The total feeds needToWait and the used-versus-total check in available().
    _resourceUse.addResource();
  }

  // /////////////////////////////////////////////////////////////////////////
  // METHODS
  // /////////////////////////////////////////////////////////////////////////

  /**
   * init the dispenser with a configuration file of the format
   * resourceDispenserId.properties. Each resource in this file may provide a
   * priority (defaults to 0).
   */
  public void init(String configPath) throws IOException {
    // Reads <dispenserId>.properties under configPath; each key is a resource id and its value is
    // a name/value string parsed into that resource's parameters.
    OrderedProperties props = OrderedProperties.load(new File(configPath, _resourceDispenserId + ".properties")
        .getAbsolutePath());
    String type = null;
    String resourceId;
    Record parameters;
    ArrayList list = new ArrayList();
    int priority;
    Resource res;
    try {
      for (Iterator it = props.getKeysIterator(); it.hasNext();) {
        resourceId = (String) it.next();
        parameters = ResourceConfig.fromNameValueString(resourceId, props.getProperty(resourceId));
        parameters.setValue("loggerInstance", _logger);
        priority = parameters.getIntValue("priority", 0);

        type = parameters.getString("type");
        Class newClass = Class.forName(type);
        res = (Resource) newClass.newInstance();
        res.setDispenserName(_resourceDispenserId);
        res.setId(resourceId);
        res.config(parameters);
        // /////////////////////////////
        try {
          // A resource whose start throws is logged and left out, so it gets neither an entry nor
          // a count, and the loop goes on with the next key.
          res.start();
          ResourceData rd = new ResourceData(resourceId, priority);
          list.add(rd);
          this.add(res);
        } catch (Exception ex) {
          _logger.error("Resource " + resourceId + " unable to Start:", ex);
        }
      }
    } catch (ClassNotFoundException e) {
      // A bad or unloadable type aborts the whole init with an IOException naming the type, before
      // the entry array is built.
      throw new IOException("init::Error reading class:" + type + " " + e);
    } catch (InstantiationException e) {
      throw new IOException("init::Error instantiating class:" + type + " " + e);
    } catch (IllegalAccessException e) {
      throw new IOException("init::Error accessing class:" + type + " " + e);
    }

    // The array holds only started resources, so its length can be smaller than the number of
    // configured keys.
    _resourceDataPointer = new ResourceData[list.size()];
    for (int i = 0; i < list.size(); i++) {
      _resourceDataPointer[i] = (ResourceData) list.get(i);
    }
  }

  /**
   * init the dispenser with parameters whose keys have the format
   * resource.resourceDispenserId.*. The priority defaults to
   * resource.priority, or 0.
   */
  public void init(Parameters parameters) throws IOException {
    ArrayList list = new ArrayList();
    String type = null;
    try {
      Record resourceConfigParams = new Record();

      // All keys share the prefix resource.<dispenserId>; only the names listed under its
      // .properties key are copied into the shared configuration record.
      String resourceId = "resource." + _resourceDispenserId;
      type = parameters.getString(resourceId + ".type");
      // Priority falls back to resource.priority and then to 0; every copy gets the same value.
      int priority = parameters.getInt(resourceId + ".priority", parameters.getInt("resource.priority", 0));
      resourceConfigParams.setValue("loggerInstance", _logger);

      Vector properties = parameters.getVector(resourceId + ".properties");
      for (int i = 0; properties != null && i < properties.size(); i++) {
        String name = (String) properties.get(i);
        String value = parameters.getString(resourceId + "." + name);
        if (value != null) {
          resourceConfigParams.setValue(name, value);
        }
      }

      // Creates size copies of one type, default 1, with ids formed by appending the index, for
      // example id pool and size 3 give pool0, pool1 and pool2.
      int size = parameters.getIntValue(resourceId + ".size", 1);
      String id = parameters.getString(resourceId + ".id");

      Resource res;
      for (int i = 0; i < size; i++) {
        Class newClass = Class.forName(type);
        res = (Resource) newClass.newInstance();
        res.setDispenserName(_resourceDispenserId);
        res.setId(id + i);
        res.config(resourceConfigParams);
        // /////////////////////////////
        try {
          // As in the file-based init, a copy that fails to start is logged and skipped, leaving a
          // gap in the ids.
          res.start();
          ResourceData rd = new ResourceData(id + i, priority);
          list.add(rd);
          this.add(res);
        } catch (Exception ex) {
          _logger.error("Resource " + resourceId + " unable to Start:", ex);
        }
      }
    } catch (ClassNotFoundException e) {
      throw new IOException("init::Error reading class:" + type + " " + e);
    } catch (InstantiationException e) {
      throw new IOException("init::Error instantiating class:" + type + " " + e);
    } catch (IllegalAccessException e) {
      throw new IOException("init::Error accessing class:" + type + " " + e);
    }

    _resourceDataPointer = new ResourceData[list.size()];
    for (int i = 0; i < list.size(); i++) {
      _resourceDataPointer[i] = (ResourceData) list.get(i);
    }
  }

  /**
   * thread-safe get (access synchronized) resource. Again, the version
   * argument is not suported. Parameter milis is the waiting time. If value is
   * 0 then wait first-come-first-served, if -1 then dont wait, otherwise wait
   * at most milis. Resources not available will not be returned.
   */
  public Resource get(int version, long milis) throws ResourceException {
    long start = 0, end = 0;

    // if the version is specified it is not supported.
    if (version != 0) {
      throw new ResourceException(_resourceDispenserId + ": "
          + "resource versioning is not supported by FCFSResourceDispenser.");
    }

    // Each caller gets its own monitor, queued only when it has to wait. release() wakes the head
    // of this queue.
    Object waiterMonitor = new Object();

    AvailableResource av;

    // The caller holds its own monitor from before it is queued until wait() releases it, so a
    // notify from notifyWaiter, which must take this monitor, cannot arrive before the caller
    // waits. notifyWaiter drops the _resourceUse lock before taking the waiter's monitor, so the
    // two locks are never held in opposite order.
    synchronized (waiterMonitor) {
      synchronized (_resourceUse) {
        // Each caller counts as trying until release or the no-wait, timeout or interrupt path
        // takes the count back.
        _resourceUse.addTrying();
        // With more callers trying than resources, a newcomer queues without scanning. For
        // example, with one resource held by A and B queued, trying is 2; A's release drops it to
        // 1 and wakes B, and a new caller C raises it to 2 again, which exceeds 1, so C queues
        // behind B.
        if (_resourceUse.needToWait()) {
          av = new AvailableResource();
        } else {
          av = _resourceUse.available();
        }
        // With milis -1 the caller is not queued, so no release will pick it.
        if (!av.isAvailable() && milis != -1) {
          _resourceUse._waiters.addElement(waiterMonitor);
        }
      }
      if (!av.isAvailable()) {
        try {
          if (milis == 0) { // wait for first-come first-served
            // Waits with no limit until a release dequeues and notifies this monitor.
            waiterMonitor.wait();
          } else if (milis == -1) { // don't wait at all
            // Undo this caller's trying count (it was not queued) so the counters stay balanced.
            _resourceUse.removeTrying();
            _resourceUse.removeWaiter(waiterMonitor);
            throw new ResourceException(_resourceDispenserId.toUpperCase() + " NO WAIT (" + _resourceUse + ")");
          } else { // if timeout specified, then wait only milis
            start = System.currentTimeMillis();
            waiterMonitor.wait(milis);
            end = System.currentTimeMillis();
            // A wake before milis has passed goes on to claim a resource, for example milis 500
            // and woken after 120 ms. Otherwise, unless a release already dequeued it, it is a timeout.
            if (milis <= end - start && _resourceUse.removeIfWaiting(waiterMonitor)) {
              _resourceUse.removeTrying();
              _resourceUse.removeWaiter(waiterMonitor);
              throw new ResourceException(_resourceDispenserId.toUpperCase() + " TIMEOUT (" + _resourceUse + ")");
            }
          }

        } catch (InterruptedException e) {
          // Still queued means no release picked this caller, so it backs out; otherwise a release
          // already dequeued it, so it keeps its claim and only restores the interrupt flag.
          if (_resourceUse.removeIfWaiting(waiterMonitor)) {
            _resourceUse.removeTrying();
            throw new ResourceException(_resourceDispenserId.toUpperCase() + " INTERRUPTED (" + _resourceUse + ")");
          }
          Thread.currentThread().interrupt();
        }
        // A woken caller is not handed the released resource; it scans the entries again like a
        // caller that did not wait.
        av = _resourceUse.available();
      }
    }

    Resource res = av.getResource();
    try {
      // The idle check may reopen the connection; if that fails the caller gets an exception, the
      // blocked count rises, and the entry stays marked in use.
      res.checkIdleTime();
    } catch (ResourceException e) {
      _resourceUse.addBlocked();
      _resourceUse.removeWaiter(waiterMonitor);
      throw new ResourceException(_resourceDispenserId.toUpperCase() + ": COULD NOT BE RE-STARTED:" + e);
    }

    // Removes the monitor only if it is still queued; a caller that never queued or was dequeued
    // by release is unaffected.
    _resourceUse.removeWaiter(waiterMonitor);
    return res;
  }

  public void release(Resource r) {
    // Matches the entry by resource id with a linear scan; a resource whose id has no entry is
    // ignored.
    for (int i = 0; i < _resourceDataPointer.length; i++) {
      ResourceData rd = _resourceDataPointer[i];
      if (rd.getId().equals(r.getId())) {
        try {
          r.recycle();
          _resourceUse.notifyWaiter(rd);
          return;
        } catch (ResourceException e) {
          // A failed recycle leads to a stop, whose errors are ignored, and a fresh start; only a
          // successful start frees the entry.
          Logger.getDefault().warning(_resourceDispenserId + ": trying to restart resource...", e);
          try {
            try {
              r.stop();
            } catch (ResourceException ex) {
            }
            r.start();
            _resourceUse.notifyWaiter(rd);
          } catch (ResourceException e1) {
            Logger.getDefault().error(_resourceDispenserId + ": COULD NOT START RESOURCE", e1);
            // When the restart fails the entry stays unavailable and counted as used, and no
            // waiter is woken for it.
            _resourceUse.addBlocked();
          }
        }
      }
    }
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer(64);
    buffer.append(getClass().getName()).append("&");
    // T is the number of entries, meaning resources that started.
    buffer.append("T=").append(_resourceDataPointer.length);
    return buffer.toString();
  }

  /**
   * Result of a claim attempt; the no-argument form means nothing was claimed and carries a null
   * resource.
   */
  private class AvailableResource {
    private boolean _available;
    private Resource _res;

    AvailableResource() {
      _available = false;
    }

    AvailableResource(Resource res) {
      _available = true;
      _res = res;
    }

    boolean isAvailable() {
      return _available;
    }

    Resource getResource() {
      return _res;
    }
  }

  /**
   * Its unsynchronized methods are called here only while this object's monitor is held, except
   * addResource, which add calls directly.
   */
  private class ResourceUse {
    private int _totalResources = 0;
    private int _totalUsed = 0;
    private int _totalTrying = 0;
    private Vector _waiters = new Vector();
    private int _totalBlocked;

    ResourceUse() {
    }

    void addResource() {
      _totalResources++;
    }

    void addUser() {
      _totalUsed++;
    }

    void addTrying() {
      _totalTrying++;
    }

    synchronized void removeTrying() {
      _totalTrying--;
    }

    void removeUser() {
      _totalUsed--;
    }

    synchronized void addBlocked() {
      _totalBlocked++;
    }

    /**
     * Claims the first free entry only when fewer are used than exist, marking it taken and
     * counting a user before returning its resource looked up by id.
     */
    synchronized AvailableResource available() throws ResourceException {
      int size = _resourceDataPointer.length;
      ResourceData rd;
      if (_totalUsed < _totalResources) {
        for (int i = 0; i < size; i++) {
          rd = _resourceDataPointer[i];
          if (rd.available()) {
            this.addUser();
            rd.setAvailable(false);
            return new AvailableResource((Resource) _resources.get(rd.getId()));
          }
        }
      }
      return new AvailableResource();
    }

    synchronized boolean needToWait() throws ResourceException {
      if (_totalTrying > _totalResources) {
        return true;
      }
      return false;
    }

    Object addWaiter() {
      Object waiter = new Object();
      _waiters.addElement(waiter);
      return waiter;
    }

    Object getFirstWaiter() throws NoSuchElementException {
      return _waiters.firstElement();
    }

    synchronized void removeWaiter(Object waiter) throws NoSuchElementException {
      _waiters.removeElement(waiter);
    }

    /**
     * True when the monitor was still queued, meaning no release had dequeued it; get uses this to
     * tell a timeout or interrupt from a wake by release.
     */
    private synchronized boolean removeIfWaiting(Object waiter) {
      return _waiters.removeElement(waiter);
    }

    void removeWaiter() throws NoSuchElementException {
      _waiters.removeElementAt(0);
    }

    /**
     * Frees the entry and gives back one user and one trying count under this lock, then dequeues
     * the oldest monitor and notifies it after the lock is dropped; with an empty queue the call
     * ends once the counts are updated.
     */
    void notifyWaiter(ResourceData rd) throws ResourceException {
      Object waiter;
      synchronized (this) {
        try {
          rd.setAvailable(true);
          this.removeUser();
          this.removeTrying();
          waiter = getFirstWaiter();
          // _resourceUse is the dispenser field naming this same object, so this removes the head
          // just read.
          _resourceUse.removeWaiter();
        } catch (NoSuchElementException e) {
          return;
        }
      }
      synchronized (waiter) {
        waiter.notify();
      }

    }

    public String toString() {
      StringBuffer buffer = new StringBuffer(64);
      buffer.append("T=").append(_totalResources);
      buffer.append(" B=").append(_totalBlocked);
      buffer.append(" U=").append(_totalUsed);
      // W is trying minus used, the callers counted as trying that hold no resource.
      buffer.append(" W=").append(_totalTrying - _totalUsed);
      return buffer.toString();
    }

  }

  /**
   * Per-resource bookkeeping: id, configured priority, and whether available() may claim it;
   * compareTo orders by ascending priority.
   */
  private class ResourceData implements Comparable {
    private String _id;
    private int _priority;
    private boolean _available;

    ResourceData(String id, int priority) {
      _id = id;
      _priority = priority;
      _available = true;
    }

    public int compareTo(Object other) {
      Integer first = new Integer(this.getPriority());
      Integer second = new Integer(((ResourceData) other).getPriority());

      return first.compareTo(second);
    }

    int getPriority() {
      return _priority;
    }

    String getId() {
      return _id;
    }

    boolean available() {
      return _available;
    }

    void setAvailable(boolean available) {
      _available = available;
    }

    public String toString() {
      return "ResourceData: id=" + _id + " priority=" + _priority + " available=" + _available;
    }

  }

}
