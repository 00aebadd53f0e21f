/*
 * Feeds FilterErrorReporting.main a file of error reports and reads its output: only reports of
 * the chosen application and version are kept, grouped by error message, each group headed by its
 * count with the larger count first. A report without an ErrorMsg line is grouped by its own text.
 */
package pt.opensoft.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilterErrorReportingTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static final String DASHES = "---------------------------------------------------------";
  private static final String STARS = "*********************************************************";

  /**
   * Builds one report in the form the tool parses: header lines, a dashed line, the ErrorMsg with
   * a stack line, and a starred line closing the report.
   */
  private static String report(String app, String version, String error) {
    return "Date=2008-03-01 10:00\nAppId=" + app + " AppVersion=" + version + "\nOS=Linux\n" + DASHES
        + "\n\nErrorMsg=" + error + "\n\tat pt.Foo.bar(Foo.java:1)\n" + STARS + "\n";
  }

  @Test
  public void groupsTheErrorsOfOneApplicationVersionMostFrequentFirst() throws Exception {
    File in = tmp.newFile("error-reporting.txt");
    File out = new File(tmp.getRoot(), "out.txt");
    FileWriter writer = new FileWriter(in);
    // Three of these five match M37 1.0: one IOException and two NullPointerException; the 0.9
    // version and the other application are filtered out.
    writer.write(report("M37", "1.0", "IOException ao gravar") + report("M37", "1.0", "NullPointerException")
        + report("M37", "0.9", "Outra versao") + report("OUTRA", "1.0", "Outra aplicacao")
        + report("M37", "1.0", "NullPointerException"));
    writer.close();

    FilterErrorReporting.main(new String[] {"M37", "1.0", in.getPath(), out.getPath()});

    String text = new String(Files.readAllBytes(out.toPath()), Charset.defaultCharset());
    String[] groups = text.split("----> Ocorr\u00eancias: ");
    // Splitting on the group header gives the text before it plus one piece per group, so 3 means
    // two groups.
    assertEquals(3, groups.length);
    assertEquals("2", groups[1].substring(0, 1));
    // The two NullPointerException reports appear once, under the count 2.
    assertEquals(1, groups[1].split("NullPointerException").length - 1);
    assertEquals("1", groups[2].substring(0, 1));
    assertEquals(2, groups[2].split("IOException ao gravar|AppVersion=1.0").length - 1);
  }

  @Test
  public void aReportWithoutErrorMsgIsKeyedByItsTextAndTheLaterReportsAreKept() throws Exception {
    File in = tmp.newFile("error-reporting.txt");
    File out = new File(tmp.getRoot(), "out.txt");
    FileWriter writer = new FileWriter(in);
    writer.write(report("M37", "1.0", "NullPointerException").replace("ErrorMsg=", "")
        + report("M37", "1.0", "IOException ao gravar"));
    writer.close();

    FilterErrorReporting.main(new String[] {"M37", "1.0", in.getPath(), out.getPath()});

    String text = new String(Files.readAllBytes(out.toPath()), Charset.defaultCharset());
    assertEquals(3, text.split("----> Ocorr\u00eancias: 1").length);
    assertEquals(2, text.split("NullPointerException|IOException ao gravar").length - 1);
  }
}
