package pt.opensoft.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the Ant tasks from the build file tasks.xml, as Ant itself does, on input made here.
 */
public class AntTasksTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private Project run(String target, String failOnError) throws Exception {
    Project project = new Project();
    project.init();
    project.setUserProperty("dir", tmp.getRoot().getPath());
    project.setUserProperty("failOnError", failOnError);
    ProjectHelper.configureProject(project, new File(getClass().getResource("tasks.xml").toURI()));
    project.executeTarget(target);
    return project;
  }

  static void write(File file, String text) throws IOException {
    FileWriter writer = new FileWriter(file);
    writer.write(text);
    writer.close();
  }

  private void jar(String name, String entry, int size) throws IOException {
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(tmp.getRoot(), name)));
    zip.putNextEntry(new ZipEntry(entry));
    zip.write(new byte[size]);
    zip.close();
  }

  @Test
  public void incVersionRewritesTheFileAndSkipsTheUnluckyNumber() throws Exception {
    File file = new File(tmp.getRoot(), "version.properties");
    write(file, "version=1.20.20\n");
    assertEquals("2.0.0", run("incversion", "true").getProperty("version"));
    write(file, "version=2.12\n");
    run("incversion", "true");
    Properties props = new Properties();
    FileInputStream in = new FileInputStream(file);
    props.load(in);
    in.close();
    assertEquals("2.14", props.getProperty("version"));
  }

  @Test
  public void findDuplicateClassesFailsOnADifferentSize() throws Exception {
    jar("a.jar", "pt/x/A.class", 10);
    jar("b.jar", "pt/x/A.class", 10);
    jar("c.jar", "org/skip/B.class", 1);
    jar("d.jar", "org/skip/B.class", 2);
    run("duplicates", "true"); // same size, and an excluded package: warnings only
    jar("e.jar", "pt/x/A.class", 11);
    run("duplicates", "false");
    try {
      run("duplicates", "true");
      fail("duplicate with another size");
    } catch (BuildException e) {
      assertTrue(e.getMessage(), e.getMessage().indexOf("pt/x/A.class") != -1);
    }
  }
}
