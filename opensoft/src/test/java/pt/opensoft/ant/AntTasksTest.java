package pt.opensoft.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the Ant tasks from the build file tasks.xml, as Ant itself does, on input made here.
 */
public class AntTasksTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** The generators leave their Velocity engine set up; other generators in this JVM set up their own. */
  @After
  public void dropVelocityEngine() {
    pt.opensoft.text.VelocityRenderer.resetVelocityEngine();
  }

  private Project run(String target, String failOnError) throws Exception {
    return run(target, failOnError, null);
  }

  private Project run(String target, String failOnError, String last) throws Exception {
    Project project = new Project();
    project.init();
    if (last != null) project.setUserProperty("last", last);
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

  /** The notes of the versions after the last one, under a heading for the current one; #GEEK: lines dropped. */
  @Test
  public void makeChangeLogKeepsTheNotesNewerThanTheLastVersion() throws Exception {
    FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), "notes.txt"));
    out.write(("[Vers\u00e3o 1.0.2 (2008-02-01)] Correc\u00e7\u00f5es\n- Corrige o quadro 6\n#GEEK: outra classe\n"
        + "[Vers\u00e3o 1.0.1 (2008-01-15)] Primeira\n- antiga\n").getBytes("ISO-8859-1"));
    out.close();
    File changes = new File(tmp.getRoot(), "CHANGES.txt");
    String heading = "[Vers\u00e3o 1.0.2 (" + new pt.opensoft.util.DateTime().formatDate() + ")]\n\n";

    run("changelog", "true", "1.0.1");
    assertEquals(heading + "- Corrige o quadro 6\n", new String(Files.readAllBytes(changes.toPath()), "ISO-8859-1"));
    run("changelog", "true", "1.0.2");
    assertEquals(heading + "- Corrige o quadro 6\n- antiga\n", new String(Files.readAllBytes(changes.toPath()), "ISO-8859-1"));
  }

  /** Beans from the complexTypes of a schema, a validator from a class; both compile, and the validator finds a missing value. */
  @Test
  public void generatesBeansAndValidators() throws Exception {
    write(new File(tmp.getRoot(), "pedido.xsd"), "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
        + "<xs:complexType name=\"Pedido\"><xs:sequence><xs:element name=\"nif\" type=\"xs:string\"/>"
        + "<xs:element name=\"valor\" type=\"xs:decimal\"/><xs:element name=\"data\" type=\"xs:date\"/>"
        + "<xs:element name=\"morada\" type=\"Morada\"/></xs:sequence></xs:complexType>"
        + "<xs:complexType name=\"Morada\"><xs:sequence><xs:element name=\"rua\" type=\"xs:string\"/></xs:sequence>"
        + "</xs:complexType></xs:schema>");
    File src = new File(tmp.getRoot(), "src/pt/exemplo");
    src.mkdirs();
    write(new File(src, "Contribuinte.java"), "package pt.exemplo;\npublic class Contribuinte {\n"
        + "  private String nome;\n  public String getNome() { return nome; }\n"
        + "  public void setNome(String nome) { this.nome = nome; }\n  public int getIdade() { return 0; }\n}\n");

    run("generate", "true");

    File classes = tmp.newFolder("classes");
    int status = javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(),
        "-cp", System.getProperty("java.class.path"), new File(src, "beans/Pedido.java").getPath(),
        new File(src, "beans/Morada.java").getPath(), new File(src, "Contribuinte.java").getPath(),
        new File(src, "ContribuinteValidator.java").getPath());
    assertEquals(0, status);
    java.net.URLClassLoader loader = new java.net.URLClassLoader(new java.net.URL[] {classes.toURI().toURL()}, getClass().getClassLoader());
    Class pedido = loader.loadClass("pt.exemplo.beans.Pedido");
    assertEquals(float.class, pedido.getMethod("getValor", new Class[0]).getReturnType());
    assertEquals(loader.loadClass("pt.exemplo.beans.Morada"), pedido.getMethod("getMorada", new Class[0]).getReturnType());
    pt.opensoft.field.Validator validator = (pt.opensoft.field.Validator) loader.loadClass("pt.exemplo.ContribuinteValidator").newInstance();
    assertEquals("[nome em falta]", validator.validate(loader.loadClass("pt.exemplo.Contribuinte").newInstance()).toString());
  }
}
