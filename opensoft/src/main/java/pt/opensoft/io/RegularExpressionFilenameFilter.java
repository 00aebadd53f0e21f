package pt.opensoft.io;

import java.io.File;
import java.io.FilenameFilter;

import pt.opensoft.text.Regex;

/**
 *  Regular extrension implementation of FilenameFilter. Filter a File List
 *  accordingly to specified regex
 */
public class RegularExpressionFilenameFilter implements FilenameFilter {
  /**
   * Null after the no-argument constructor; it is protected so subclasses can assign it.
   */
  protected Regex _regex = null;

  /**
   *  Constructor without regex
   */
  public RegularExpressionFilenameFilter() { }

  /**
   *  Constructor with regex
   *
   * @param regex regular expression to use for this filter
   */
  public RegularExpressionFilenameFilter(String regex) {
    _regex = new Regex(regex);
  }

  /**
   *  Constructor with regex and flags
   *
   * @param regex regular expression to use for this filter
   * @param mask  regex flags
   */
  public RegularExpressionFilenameFilter(String regex, int mask) {
    _regex = new Regex(regex, mask);
  }

  /**
   * Method called by the java system lib. Performs match against regex
   *
   * @param dir  directory
   * @param name filename
   * @return boolean true if passes filter
   */
  public boolean accept(File dir, String name) {
    // Only the bare file name is matched; dir is ignored, so a pattern cannot select by directory.
    return(_regex.matches(name));
  }

  public String toString() {
    return(_regex.toString());
  }

  /**
   *  Testing Static main method
   */
  public static void main(String[] args) {
    // Expects the directory as the first argument and the pattern as the second.
    String dirname = args[0];
    String regex = args[1];
    File dir = new File(dirname);

    try {
      FilenameFilter filter = new RegularExpressionFilenameFilter(regex, 1);
      // File.list returns null when dirname is not a readable directory; the loop then throws and
      // the catch below prints the trace.
      String[] tokens = dir.list(filter);
      System.out.println("PROCESSING DIR: " + dir);
      for (int i = 0; i < tokens.length; i++) {
        String filename = tokens[i];
        System.out.println("ACCEPTED FILE: " + filename);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
