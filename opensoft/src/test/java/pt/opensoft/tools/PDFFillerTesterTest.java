/*
 * Checks PDFFillerTester end to end: iText builds a one-paragraph source PDF, the tool runs in a
 * child JVM that reads a placement XML and the PDF_Placer.xsd schema from its working directory,
 * and PDFBox extracts the text of the result. A valid placement puts each field's sample on a copy
 * of the PDF; an invalid one prints its errors and writes no output file.
 */
package pt.opensoft.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.util.PDFTextStripper;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

public class PDFFillerTesterTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * One string field at 100,100 whose Sample is the text the tool places; the invalid case removes
   * its Type element.
   */
  private static final String FIELD = "<Font>Helvetica</Font><FontSize>12</FontSize><Field><Name>nome</Name><X>100</X><Y>100</Y><Width>300</Width>"
      + "<Height>20</Height><Type>S</Type><Sample>JOAO DA SILVA</Sample></Field>";

  /** Runs the main in a new JVM in the temporary folder, which holds the schema, as its working directory. */
  private String runMain(String xml) throws Exception {
    FileWriter writer = new FileWriter(new File(tmp.getRoot(), "placer.xml"));
    writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><PDF_Placer>" + xml + "</PDF_Placer>");
    writer.close();
    Process process = new ProcessBuilder(new String[] {new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), PDFFillerTester.class.getName(), "placer.xml", "orig.pdf", "final.pdf"})
        .directory(tmp.getRoot()).redirectErrorStream(true).start();
    InputStream in = process.getInputStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n; (n = in.read(buffer)) != -1;) out.write(buffer, 0, n);
    // The process output is the assertion message, so a failing exit shows what the tool printed.
    assertEquals(out.toString(), 0, process.waitFor());
    return out.toString();
  }

  /** The samples of a placement file land on a copy of the PDF; an invalid file (a field without the Type the filler reads) is listed with its line numbers. */
  @Test
  public void fillsThePdfWithTheSamplesOfAValidPlacementFile() throws Exception {
    InputStream schema = getClass().getResourceAsStream("/PDF_Placer.xsd");
    // The schema is copied from the test classpath next to placer.xml, where the tool validates
    // against it.
    Files.copy(schema, new File(tmp.getRoot(), "PDF_Placer.xsd").toPath());
    schema.close();
    Document document = new Document();
    OutputStream orig = new FileOutputStream(new File(tmp.getRoot(), "orig.pdf"));
    PdfWriter.getInstance(document, orig);
    document.open();
    document.add(new Paragraph("Declaracao"));
    document.close();
    orig.close();

    runMain(FIELD);
    PDDocument filled = PDDocument.load(new File(tmp.getRoot(), "final.pdf"));
    String text = new PDFTextStripper().getText(filled);
    filled.close();
    assertTrue(text, text.indexOf("JOAO DA SILVA") != -1);
    assertTrue(text, text.indexOf("Declaracao") != -1);

    // The earlier output is deleted so the final check proves the invalid run wrote nothing.
    new File(tmp.getRoot(), "final.pdf").delete();
    String out = runMain("\n" + FIELD.replace("<Type>S</Type>", ""));
    assertTrue(out, out.startsWith("O ficheiro placer.xml cont\u00e9m erros:\n[2]: "));
    assertFalse(new File(tmp.getRoot(), "final.pdf").exists());
  }
}
