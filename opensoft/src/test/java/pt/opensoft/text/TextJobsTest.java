/*
 * Exercises the text utilities: StringAppender's template reset, Base64 encoding and decoding,
 * DefaultRenderer and HtmlRenderer templates loaded from a temporary folder, VelocityRenderer with
 * its request-value escaping, and RESTBeanRenderer's XML responses read back with JDOM. The
 * renderers share static state (the DefaultRenderer root, the Velocity engine, ResourceLoader's
 * factories), so the Velocity tests reset the engine before and after use.
 */
package pt.opensoft.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pt.opensoft.html.HtmlRenderer;
import pt.opensoft.io.FileResourceFactory;
import pt.opensoft.io.ResourceLoader;
import pt.opensoft.io.ResourceNotFoundException;
import pt.opensoft.msg.InvalidRequest;

public class TextJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file(String name, String text) throws IOException {
        File file = new File(tmp.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("ISO-8859-1"));
        out.close();
        return file;
    }

    @Test
    public void stringAppenderResetKeepsTheTemplateAndClearEmpties() {
        StringAppender appender = new StringAppender("Olá ");
        appender.append("mundo").append(' ').append(37).repeat('-', 2);
        // reset returns the built text and goes back to the constructor's text; clear then returns
        // that text and also empties the buffer.
        assertEquals("Olá mundo 37--", appender.reset());
        assertEquals("Olá ", appender.toString());
        assertEquals("Olá ", appender.clear());
        assertEquals(0, appender.length());
    }

    @Test
    public void base64() {
        assertEquals("QWxhZGRpbjpvcGVuIHNlc2FtZQ==", Base64.encode("Aladdin:open sesame"));
        // Two input bytes give three characters plus one '=' pad.
        assertEquals("YWI=", Base64.encode("ab"));
        // Decoding skips the CRLF line break inside the encoded text.
        assertEquals("Aladdin:open sesame", Base64.decode("QWxhZGRpbjpvcGVu\r\nIHNlc2FtZQ=="));
        assertEquals("", Base64.encode(""));
        byte[] bytes = new byte[256];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        assertArrayEquals(bytes, Base64.decodeBuffer(Base64.encodeBuffer(bytes)));
        Base64 encoder = new Base64Encoder("");
        // Only the 3 chars from offset 1, "abc", are appended, and they encode to YWJj.
        encoder.append("xabcx".toCharArray(), 1, 3);
        assertEquals("YWJj", encoder.toString());
    }

    @Test
    public void templatesFromFiles() throws Exception {
        file("pagina.html", "<title>%TITULO%</title>%CORPO%%RODAPE%");
        file("rodape.html", "<p>%ANO%</p>");
        // setRoot is called on the class before any renderer exists; the names given to
        // loadTemplate are then looked up under the temporary folder.
        DefaultRenderer.setRoot(tmp.getRoot());
        DefaultRenderer renderer = new DefaultRenderer();
        renderer.loadTemplate("pagina.html");
        renderer.replace("%TITULO%", "Declaração").replace("%CORPO%", 37);
        // The page is included before %ANO% is replaced, so that replace reaches the text that
        // came from rodape.html.
        renderer.includePage("%RODAPE%", "rodape.html");
        renderer.replace("%ANO%", 2008);
        assertEquals("<title>Declaração</title>37<p>2008</p>", renderer.reset());
        // A second reset gives back the loaded template itself, so the first reset restored the
        // template and dropped the replacements.
        assertEquals("<title>%TITULO%</title>%CORPO%%RODAPE%", renderer.reset());

        // HtmlRenderer's LazyRenderer puts the values in when the text is read
        file("lazy.html", "<b><%nome%></b><%resto%>");
        HtmlRenderer html = new HtmlRenderer("lazy.html");
        html.replace("<%nome%>", "Ana");
        html.append("<i><%nome%></i>");
        // With tags not kept, the unreplaced <%resto%> is missing from the result, and the earlier
        // replace still reaches the text appended after it.
        html.setKeepTags(false);
        assertEquals("<b>Ana</b><i>Ana</i>", html.reset());
        try {
            renderer.loadTemplate("nao-existe.html");
            fail();
        } catch (ResourceNotFoundException e) {
            assertTrue(e.getMessage().indexOf("nao-existe.html") != -1);
        }
    }

    /** Request values written in the braced form are escaped too. */
    @Test
    public void velocityEscapesBracedRequestReferences() throws Exception {
        try {
            // The engine is static, so it is reset first in case another test set it up with other
            // loaders.
            VelocityRenderer.resetVelocityEngine();
            VelocityRenderer.initVelocityEngine(tmp.getRoot(), "file, classpath");
            // The false flag makes the first argument the template text itself rather than a
            // template name.
            VelocityRenderer renderer = new VelocityRenderer("${reqTexto} $!{reqTexto}", false);
            renderer.addToContext("reqTexto", "<b>");
            assertEquals("&lt;b&gt; &lt;b&gt;", renderer.render());
        } finally {
            VelocityRenderer.resetVelocityEngine();
        }
    }

    /** The engine is static: file and classpath loaders, then the "war" loader, in one run. */
    @Test
    public void velocityTemplates() throws Exception {
        file("saudacao.vm", "Olá $nome: $reqTexto");
        PrintStream stdout = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try {
            VelocityRenderer.resetVelocityEngine();
            VelocityRenderer.initVelocityEngine(tmp.getRoot(), "file, classpath");
            VelocityRenderer renderer = new VelocityRenderer("saudacao.vm");
            renderer.addToContext("nome", "Ana");
            renderer.addToContext("reqTexto", "<b>");
            assertEquals("Olá Ana: &lt;b&gt;", renderer.render());
            // $Q is never added to the context yet renders as a double quote, so the renderer
            // supplies it.
            VelocityRenderer text = new VelocityRenderer("$Q$nome$Q", false);
            text.addToContext("nome", "x");
            assertEquals("\"x\"", text.render());
            // The engine's error goes to System.out; it is captured here and restored right after,
            // and again in finally if an assertion fails first.
            System.setOut(new PrintStream(log, true));
            try {
                new VelocityRenderer("nao-existe.vm");
                fail();
            } catch (org.apache.velocity.exception.ResourceNotFoundException e) {
                assertTrue(log.toString(), log.toString().startsWith("[ERROR] "));
            }
            System.setOut(stdout);

            file("war.vm", "War: $nome");
            // The war loader reads through ResourceLoader, so a file factory on the temporary
            // folder is registered before the engine is set up again with it.
            ResourceLoader.addResourceFactory(new FileResourceFactory(tmp.getRoot().getPath()));
            VelocityRenderer.resetVelocityEngine();
            VelocityRenderer.initVelocityEngine(null, "war");
            renderer = new VelocityRenderer("war.vm");
            renderer.addToContext("nome", "Ana");
            assertEquals("War: Ana", renderer.render());
        } finally {
            System.setOut(stdout);
            VelocityRenderer.resetVelocityEngine();
        }
    }

    @Test
    public void restResponses() throws Exception {
        RESTBeanRenderer renderer = new RESTBeanRenderer();
        renderer.startTag("response");
        // The invalid request's input, warning and code 12 are written inside the response
        // element.
        renderer.renderInvalid(new InvalidRequest("nif=1", "NIF inválido", 12));
        renderer.tag("total", new Integer(5));
        renderer.endTag("response");
        String xml = renderer.toString();
        // Tag values are wrapped in CDATA, so the raw text appears unescaped.
        assertTrue(xml, xml.indexOf("<total><![CDATA[5]]></total>") != -1);
        Element root = new SAXBuilder().build(new StringReader(xml)).getRootElement();
        assertEquals(12, RESTBeanRenderer.getResponseCode(root));
        InvalidRequest invalid = RESTBeanRenderer.renderInvalidRequest(root);
        assertEquals("nif=1", invalid.getInput());
        assertEquals("NIF inválido", invalid.getWarning());
    }
}
