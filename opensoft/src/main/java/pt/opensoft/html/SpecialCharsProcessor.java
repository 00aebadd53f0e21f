/*
 * Converts text to HTML with StringUtil.toHtml, either a single string or a whole file line by
 * line through FileUtil.process.
 */
package pt.opensoft.html;

import java.io.File;
import java.io.IOException;

import pt.opensoft.io.FileUtil;
import pt.opensoft.io.LineProcessor;
import pt.opensoft.util.StringUtil;

public class SpecialCharsProcessor implements LineProcessor {

  /**
   * process keeps no state, so one instance serves every file.
   */
  protected final static LineProcessor processor = new SpecialCharsProcessor();

  public String process(String line) {
    return StringUtil.toHtml(line);
  }

  public static void toHtml(File file) throws IOException {
    FileUtil.process(file, processor);
  }

  public static String toHtml(String ascii) {
    return StringUtil.toHtml(ascii);
  }
}
