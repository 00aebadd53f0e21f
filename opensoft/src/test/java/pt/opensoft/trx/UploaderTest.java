/*
 * Posts hand-built multipart uploads to a servlet in embedded Jetty and checks what Uploader
 * keeps. For each request, the servlet parses the body with FileUpload into repository/tmp and
 * lets Uploader take the file, allowing only XML and zip. It then prints the original name,
 * whether the saved name begins with that name (a zip given as xml) plus a dot, and the saved
 * bytes; on failure it prints the exception message. The last check finds repository/tmp empty
 * after four uploads, accepted or refused.
 */
package pt.opensoft.trx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pt.opensoft.http.FileUpload;

/**
 * Files taken from multipart uploads to a servlet in Jetty.
 */
public class UploaderTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private Server server;
  /**
   * Static so the static nested servlet can read it; the test sets it before the server starts.
   */
  static File repository;

  static class Servlet extends HttpServlet {
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
      FileUpload files = new FileUpload(new File(repository, "tmp"));
      files.upload(req);
      Uploader uploader = new Uploader(files, repository.getPath());
      // The lower-case decl.xml upload is accepted against XML, so the extension match ignores
      // case.
      uploader.setPossibleExtensions("XML,zip");
      String text;
      try {
        uploader.upload();
        File saved = uploader.getUploadedFile();
        // For a zip, the saved name must start with the entry's .xml name: decl.zip gives decl.xml
        // followed by a dot and the rest.
        text = uploader.getOriginalFileName() + " " + saved.getName().startsWith(uploader.getOriginalFileName().replaceAll("zip$", "xml") + ".")
            + " " + new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1");
      } catch (Exception e) {
        // Refusals come back as the message of the thrown exception.
        text = e.getMessage();
      }
      resp.getWriter().print(text);
    }
  }

  @After
  public void stop() throws Exception {
    server.stop();
  }

  private static String upload(String base, String name, byte[] content) throws IOException {
    HttpURLConnection con = (HttpURLConnection) new URL(base).openConnection();
    con.setDoOutput(true);
    // The boundary XyZ in this header must match the one written in the body; the final --XyZ--
    // closes the only part.
    con.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
    OutputStream out = con.getOutputStream();
    // The part headers end with a blank line (CRLF CRLF) before the raw file bytes; the field is
    // named ficheiro.
    out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"ficheiro\"; filename=\"" + name
        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("ISO-8859-1"));
    out.write(content);
    out.write("\r\n--XyZ--\r\n".getBytes("ISO-8859-1"));
    out.close();
    InputStream in = con.getInputStream();
    ByteArrayOutputStream text = new ByteArrayOutputStream();
    for (int c; (c = in.read()) != -1;) text.write(c);
    return text.toString("ISO-8859-1");
  }

  /** A declaration saved (or taken out of its zip) under a timestamped name; wrong ones refused. */
  @Test
  public void takesTheUploadedFile() throws Exception {
    repository = tmp.getRoot();
    server = new Server();
    SelectChannelConnector connector = new SelectChannelConnector();
    connector.setHost("127.0.0.1");
    connector.setPort(0);
    server.addConnector(connector);
    ServletContextHandler context = new ServletContextHandler();
    context.addServlet(new ServletHolder(new Servlet()), "/*");
    server.setHandler(context);
    server.start();
    String base = "http://127.0.0.1:" + connector.getLocalPort() + "/upload";

    // The client path c:\dados\ is dropped, leaving decl.xml as the original name.
    assertEquals("decl.xml true <modelo37/>", upload(base, "c:\\dados\\decl.xml", "<modelo37/>".getBytes("ISO-8859-1")));
    ByteArrayOutputStream zip = new ByteArrayOutputStream();
    ZipOutputStream entries = new ZipOutputStream(zip);
    entries.putNextEntry(new ZipEntry("decl.xml"));
    entries.write("<zipado/>".getBytes("ISO-8859-1"));
    entries.close();
    assertEquals("decl.zip true <zipado/>", upload(base, "decl.zip", zip.toByteArray()));
    // An exe is refused by its extension, and an empty xml is refused as an invalid file.
    assertEquals("A extens\u00e3o exe \u00e9 inv\u00e1lida!", upload(base, "decl.exe", "MZ".getBytes("ISO-8859-1")));
    assertEquals("O ficheiro vazio.xml \u00e9 inv\u00e1lido!", upload(base, "vazio.xml", new byte[0]));
    // Every upload, saved or refused, must leave the FileUpload temp folder empty.
    assertTrue(new File(repository, "tmp").list().length == 0);
  }
}
