/*
 * The round-trip test chains stages that must run in order. The Ant task writes Java sources and
 * test data files under target/msgGen, and the system Java compiler builds those sources against
 * the test class path. A URLClassLoader then loads the generated classes by name, and reflection
 * drives them because they do not exist when this class compiles. The second test feeds a
 * descriptor that is an unclosed XML element and expects the build to fail. The Velocity engine is
 * shared across the JVM, so both tests reset it before and after the task.
 */
package pt.opensoft.msgGen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Test;

import pt.opensoft.host.HostInvalidMessageException;
import pt.opensoft.host.HostMessage;
import pt.opensoft.io.FileUtil;
import pt.opensoft.io.VariableSizeWriter;
import pt.opensoft.text.VelocityRenderer;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.StringUtil;

/**
 * Runs the Ant task on the descriptors in src/test/resources/msgGen, compiles what it generates
 * and reads and writes fixed-width messages with it.
 */
public class MessageGeneratorTaskTest {

    /**
     * Adds the path of every regular file under dir, depth first, to files; here it appends all
     * generated sources after the javac options.
     */
    static void collect(File dir, List files) {
        File[] list = dir.listFiles();
        for (int i = 0; i < list.length; i++) {
            if (list[i].isDirectory()) collect(list[i], files);
            else files.add(list[i].getPath());
        }
    }

    @Test
    public void generatesMessagesThatCompileAndRoundTrip() throws Exception {
        File out = new File("target/msgGen");
        File src = new File(out, "src");
        File tests = new File(out, "tests");
        File classes = new File(out, "classes");
        classes.mkdirs();

        Project project = new Project();
        project.init();
        // the engine is one for the JVM, and the task initializes it
        VelocityRenderer.resetVelocityEngine();
        MessageGeneratorTask task = new MessageGeneratorTask();
        task.setProject(project);
        task.setDescriptorsDir(new File("src/test/resources/msgGen"));
        task.setGeneratedDir(src);
        task.setLastModifiedCheck("false");
        task.setGenerateTestFiles(true);
        task.setGeneratedTestsDir(tests);
        try {
            task.execute();
        } finally {
            VelocityRenderer.resetVelocityEngine();
        }

        List args = new ArrayList();
        args.add("-d");
        args.add(classes.getPath());
        args.add("-cp");
        args.add(System.getProperty("java.class.path"));
        collect(src, args);
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // run returns 0 only when every generated file compiles; with null streams the compiler
        // uses the standard streams for its diagnostics.
        assertEquals(0, javac.run(null, null, null, (String[]) args.toArray(new String[args.size()])));

        // The test class loader is the parent, so the generated classes share HostMessage,
        // DateTime and the other library types with this test, and the casts to HostMessage
        // succeed.
        ClassLoader loader = new URLClassLoader(new URL[] {classes.toURI().toURL()}, getClass().getClassLoader());
        Class reqClass = loader.loadClass("pt.exemplo.msg.ConsultaRequest");
        HostMessage req = (HostMessage) reqClass.getConstructor(new Class[] {String.class, String.class, DateTime.class, String.class})
                .newInstance(new Object[] {"501234567", "S", new DateTime("20241231", "yyyyMMdd"), null});
        req.validate();
        assertEquals(HostMessage.TYPE_REQUEST, req.getType());
        StringBuffer data = new StringBuffer();
        req.writeTo(data);
        // The written form is a header followed by each field at its fixed width; the null last
        // field still takes up its width, as the trailing spaces.
        assertEquals("A200010028501234567S20241231          ", data.toString());

        // A copy made with the no-argument constructor and filled by readFrom must give back the
        // same nif, so reading and writing share one layout.
        HostMessage copy = (HostMessage) reqClass.newInstance();
        copy.readFrom(data.toString());
        assertEquals("501234567", reqClass.getMethod("getNif", new Class[0]).invoke(copy, new Object[0]));

        // An unaccepted value makes validate throw HostInvalidMessageException, whose message
        // names the field.
        reqClass.getMethod("setTipo", new Class[] {String.class}).invoke(copy, new Object[] {"X"});
        try {
            copy.validate();
            fail();
        } catch (HostInvalidMessageException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("tipo") >= 0);
        }

        // the response test file, one field a line, read back without its line breaks
        String file = FileUtil.readFile(new File(tests, "A20101.txt"));
        // Carriage returns go first and then newlines, so a file with either line ending joins
        // into one fixed-width record.
        String response = StringUtil.remove(StringUtil.remove(file, "\r"), "\n");
        HostMessage resp = (HostMessage) loader.loadClass("pt.exemplo.msg.ConsultaResponse").newInstance();
        resp.readFrom(response);
        assertEquals(HostMessage.TYPE_RESPONSE, resp.getType());
        Collection dividas = (Collection) resp.getClass().getMethod("getDividas", new Class[0]).invoke(resp, new Object[0]);
        assertEquals(1, dividas.size());
        StringBuffer again = new StringBuffer();
        resp.writeTo(again);
        // Writing the parsed response back must reproduce the joined file exactly, character for
        // character.
        assertEquals(response, again.toString());

        Object morada = loader.loadClass("pt.exemplo.msg.Morada").getConstructor(new Class[] {String.class, String.class})
                .newInstance(new Object[] {"Rua A", "1000"});
        StringWriter text = new StringWriter();
        // flush is called before the text is read, so anything the writer buffered reaches the
        // StringWriter.
        VariableSizeWriter writer = new VariableSizeWriter(text, 100);
        morada.getClass().getMethod("writeTo", new Class[] {VariableSizeWriter.class}).invoke(morada, new Object[] {writer});
        writer.flush();
        // The first value is padded on the right to 30 characters, the second is zero padded to
        // seven digits, and PT follows.
        assertEquals(StringUtil.padChars("Rua A", ' ', 30, false) + "0001000PT", text.toString());
    }

    @Test
    public void aMalformedDescriptorFailsTheBuild() throws Exception {
        File dir = new File("target/msgGenBad");
        dir.mkdirs();
        java.io.FileWriter bad = new java.io.FileWriter(new File(dir, "bad.xml"));
        // An opening tag with no closing tag is not well-formed XML.
        bad.write("<message name=\"Consulta\" package=\"pt.exemplo.msg\">");
        bad.close();

        Project project = new Project();
        project.init();
        VelocityRenderer.resetVelocityEngine();
        MessageGeneratorTask task = new MessageGeneratorTask();
        task.setProject(project);
        task.setDescriptorsDir(dir);
        task.setGeneratedDir(new File(dir, "src"));
        try {
            task.execute();
            fail("build passed");
        } catch (BuildException e) {
            // the build fails
        } finally {
            VelocityRenderer.resetVelocityEngine();
        }
    }
}
