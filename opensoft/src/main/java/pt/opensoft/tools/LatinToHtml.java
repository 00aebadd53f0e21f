/*
 * Command-line tool that applies the pt.opensoft.html.LatinToHtml line processor to .htm, .html
 * and .jsp files. Each argument is handled as a file or, for a directory, recursively through all
 * its entries. Other files are skipped silently, and the time each processed file took, in
 * milliseconds, is printed.
 */
package pt.opensoft.tools;

import java.io.File;

import pt.opensoft.io.FileUtil;
import pt.opensoft.io.LineProcessor;

public class LatinToHtml
{
  /**
   * Matches by suffix only and is case-sensitive, so "page.HTML" is skipped.
   */
  protected static boolean isFileHtml(String filename)
  {
    return filename.endsWith(".htm") ||
      filename.endsWith(".html") ||
      filename.endsWith(".jsp");
  }

  protected static void processDir(File dir)
  throws Exception
  {
    if (!dir.isDirectory()) {
      throw new IllegalArgumentException("not a directory:" + dir);
    }

    String[] filenames = dir.list();
    for (int i = 0; i < filenames.length; i++)
    {
      String filename = filenames[i];
      processFile(new File(dir, filename).getPath());
    }
  }

  protected static void processFile(String filename)
  throws Exception
  {
    File file = new File(filename);
    // file is actually a directory, invoke process dir
    if (file.isDirectory()) {
      // Recursion into subdirectories happens here, with processDir calling processFile for every
      // entry.
      processDir(file);
      return;
    }

    // if is not a file handled by this operation
    if (!isFileHtml(filename)) {
      return;
    }

    System.out.print("processing file " + filename + "... ");
    System.out.flush();

    long ellapsed = System.currentTimeMillis();
    LineProcessor processor = new pt.opensoft.html.LatinToHtml();
    FileUtil.process(file, processor);
    ellapsed = System.currentTimeMillis() - ellapsed;

    System.out.println("[" + ellapsed + " ms]");
  }

  public static void main(String[] args) throws Exception
  {
    for (int i = 0; i < args.length; i++)
    {
      String filename = args[i];
      LatinToHtml.processFile(filename);
    }
  }
}
