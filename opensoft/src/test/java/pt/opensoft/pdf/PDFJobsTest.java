/*
 * Builds a one-page source PDF with iText in a temporary folder and fills it with PDFFiller or
 * PDFTemplateRenderer from an XML placement spec parsed with JDOM. PDFBox then extracts the
 * result's text for the assertions, which check that text is present and in order, not where it
 * sits. The fill test and the template test share one spec.
 */
package pt.opensoft.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.util.PDFTextStripper;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import pt.opensoft.util.ListHashMap;
import pt.opensoft.util.ListMap;

public class PDFJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Three fields: a plain string, a right-aligned number formatted as 0.00, and a wrapping box
     * 150 wide and 60 high whose Sample text is long enough to need more than one line.
     */
    private static final String SPEC = "<PDF_Placer><Font>Helvetica</Font><FontSize>11</FontSize>"
        + "<Field><Name>nome</Name><X>72</X><Y>150</Y><Width>300</Width><Height>20</Height><Type>S</Type></Field>"
        + "<Field><Name>valor</Name><X>72</X><Y>180</Y><Width>300</Width><Height>20</Height><HAlign>R</HAlign>"
        + "<Type>N</Type><Format>0.00</Format><Sample>0</Sample></Field>"
        + "<Field isWrap='true'><Name>obs</Name><X>72</X><Y>210</Y><Width>150</Width><Height>60</Height><Type>S</Type>"
        + "<Sample>Texto longo que parte em varias linhas da caixa</Sample></Field>"
        + "</PDF_Placer>";

    /**
     * Loads the bytes into PDFBox and returns the text of all pages; the document is closed even
     * if extraction fails.
     */
    private static String text(byte[] pdf) throws Exception {
        PDDocument document = PDDocument.load(new ByteArrayInputStream(pdf));
        try {
            return new PDFTextStripper().getText(document);
        } finally {
            document.close();
        }
    }

    /**
     * Writes a fresh background page with the marker MODELO 37, which the tests look for to show
     * the source page survives filling.
     */
    private File source() throws Exception {
        File file = new File(tmp.getRoot(), "fundo.pdf");
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        document.add(new Paragraph("MODELO 37"));
        document.close();
        return file;
    }

    @Test
    public void fillsAPageFromItsSpec() throws Exception {
        PDFFiller filler = new PDFFiller(new SAXBuilder().build(new StringReader(SPEC)));
        Map values = new HashMap();
        values.put("nome", "Ana Silva");
        values.put("valor", "1234.5");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only nome and valor are given, yet the obs text is asserted below, so the box is drawn
        // from its Sample.
        filler.fill(source().getPath(), out, values);
        String text = text(out.toByteArray());
        assertTrue(text, text.indexOf("MODELO 37") != -1);
        assertTrue(text, text.indexOf("Ana Silva") != -1);
        // Only the integer part is checked, so the assertion holds whatever decimal separator the
        // format produces.
        assertTrue(text, text.indexOf("1234") != -1);
        assertTrue(text, text.indexOf("Texto longo") != -1 && text.indexOf("caixa") != -1);
    }

    /** A phrase field too low for one line: the fill ends with no text drawn there. */
    @Test(timeout = 20000)
    public void aPhraseThatDoesNotFitEnds() throws Exception {
        // A box 5 high with leading 12 cannot hold one line, so the phrase is left out while the
        // rest of the page renders; the timeout catches a fill that never ends.
        PDFFiller filler = new PDFFiller(new SAXBuilder().build(new StringReader("<PDF_Placer>"
            + "<Field isPhrase='true'><Name>frase</Name><X>72</X><Y>150</Y><Width>300</Width><Height>5</Height>"
            + "<Leading>12</Leading><Type>S</Type><Sample>Texto que nao cabe</Sample></Field></PDF_Placer>")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        filler.fill(source().getPath(), out, new HashMap());
        String text = text(out.toByteArray());
        assertTrue(text, text.indexOf("MODELO 37") != -1 && text.indexOf("cabe") == -1);
    }

    @Test
    public void buildsNumberedPagesFromTemplates() throws Exception {
        PDFTemplate template = new PDFTemplate(source(), new SAXBuilder().build(new StringReader(SPEC)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PDFTemplateRenderer renderer = new PDFTemplateRenderer(out, true);
        String[] names = {"Ana Silva", "Rui Costa"};
        for (int i = 0; i < names.length; i++) {
            ListMap values = new ListHashMap();
            values.put("nome", names[i]);
            // Each call adds one page from the same template with its own values, in call order.
            renderer.addAndReplacePage(template, values);
        }
        // render writes the pages and close ends the output; the bytes are read only after both.
        renderer.render();
        renderer.close();
        PDDocument document = PDDocument.load(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(2, document.getNumberOfPages());
        document.close();
        String text = text(out.toByteArray());
        assertTrue(text, text.indexOf("Ana Silva") < text.indexOf("Rui Costa"));
        // Each page carries its number out of the total, here 1 de 2 and 2 de 2.
        assertTrue(text, text.indexOf("1 de 2") != -1 && text.indexOf("2 de 2") != -1);
    }
}
