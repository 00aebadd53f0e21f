/*
 * Lets callers run a query string against an index and get back a list of Hit objects.
 */
package pt.opensoft.search;

import java.util.List;

/**
 * Interface for searchers.
 */
public interface Searcher {

  public List search(String line) throws Exception;

  public void close() throws Exception;
  
}
