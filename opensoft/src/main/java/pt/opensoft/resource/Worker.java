/*
 * Defines a job that ThreadResource builds fresh, then gives its data and runs.
 */
package pt.opensoft.resource;

public interface Worker {

  public void setData(Object data);

  public void run();

}
