/*
 * Builds a search index from files. In LuceneIndexer, create must come before index and close.
 */
package pt.opensoft.search;

import java.io.File;
import java.util.List;

public interface Indexer {

  public void close() throws Exception;

  public void create(File index) throws Exception;

  public void index(File doc) throws Exception;

  public void setExtensions(List extensions);

}
