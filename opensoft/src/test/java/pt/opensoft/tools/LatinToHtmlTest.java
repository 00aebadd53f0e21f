/*
 * Runs LatinToHtml.main on a folder tree and checks that accented Latin-1 letters in .html and
 * .jsp files, sub-folders included, become numeric entities, while markup and the .txt file keep
 * their bytes.
 */
package pt.opensoft.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LatinToHtmlTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Parent folders are created so files can go into site/sub.
   */
  private File write(String name, String text) throws Exception {
    File file = new File(tmp.getRoot(), name);
    file.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(file);
    out.write(text.getBytes("ISO-8859-1"));
    out.close();
    return file;
  }

  /** The letters of pages in a folder and its sub-folders become entities, their markup stays; other files are left alone. */
  @Test
  public void replacesLatinLettersInThePagesOfAFolderTree() throws Exception {
    File page = write("site/a.html", "<p>Ol\u00e1 S\u00e3o Jo\u00e3o</p>\n");
    File jsp = write("site/sub/b.jsp", "<%= \"ma\u00e7\u00e3\" %>\n");
    File text = write("site/c.txt", "n\u00e3o\n");

    LatinToHtml.main(new String[] {new File(tmp.getRoot(), "site").getPath()});

    // Each letter becomes its code point as a decimal entity: á is 225, ã is 227, ç is 231.
    assertEquals("<p>Ol&#225; S&#227;o Jo&#227;o</p>\n", new String(Files.readAllBytes(page.toPath()), "ISO-8859-1"));
    assertEquals("<%= \"ma&#231;&#227;\" %>\n", new String(Files.readAllBytes(jsp.toPath()), "ISO-8859-1"));
    assertEquals("n\u00e3o\n", new String(Files.readAllBytes(text.toPath()), "ISO-8859-1"));
  }
}
