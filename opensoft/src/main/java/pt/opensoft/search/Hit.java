package pt.opensoft.search;

/**
 * A Hit.  Designed as an interface to allow independence the underlying Search Engine being used.
 */
public interface Hit {

  /**
   * A single search result, giving its score and stored summary, title and url.
   */
  public float score();

  public String summary();

  public String title();

  public String url();

}
