/*
 * Exposes one Lucene result as a Hit by keeping the shared Hits and a position, and reads each
 * field from them on demand.
 */
package pt.opensoft.search;

import java.io.IOException;

import org.apache.lucene.search.Hits;

/**
 * Wrapper class for Lucene hits.
 */
public class LuceneHit implements Hit {

  /**
   * Every instance made by one search shares this object.
   */
  protected Hits hits;
  protected int i;

  public LuceneHit(Hits hits_, int i_) {
    hits = hits_;
    i = i_;
  }

  public float score() {
    try {
      return hits.score(i);
    } catch (IOException e) {
      // Only the message is kept, and the original exception is dropped.
      throw new IllegalStateException(e.getMessage());
    }
  }

  public String summary() {
    try {
      return hits.doc(i).get("summary");
    } catch (IOException e) {
      throw new IllegalStateException(e.getMessage());
    }
  }

  public String title() {
    try {
      return hits.doc(i).get("title");
    } catch (IOException e) {
      throw new IllegalStateException(e.getMessage());
    }
  }

  public String url() {
    try {
      return hits.doc(i).get("url");
    } catch (IOException e) {
      throw new IllegalStateException(e.getMessage());
    }
  }

  public String toString() {
    // This performs three separate lookups on the Hits.
    return title() + " " + url() + " " + score();
  }

}
