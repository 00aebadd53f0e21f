/*
 * Indexes a folder of HTML, text and PDF files with LuceneIndexer, then searches it with
 * LuceneSearcher. The queries treat the Portuguese words e, ou and não as and, or and not. Indexer
 * and searcher both load stop words from the StopWords.txt resource, so a query made only of a
 * stop word finds nothing. Files whose extension is not in the indexer's list are left out of the
 * index.
 */
package pt.opensoft.search;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

public class SearchJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The demo HTML parser reads the platform's encoding, so the pages are written in it. */
    private void page(String name, String text) throws IOException {
        // Every page goes under docs, the folder that gets indexed; mkdirs also creates subfolders
        // such as sub.
        File file = new File(tmp.getRoot(), "docs/" + name);
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    /**
     * Returns the file names of the hits, the text after the last slash of each URL, in sorted
     * order, so the asserts depend neither on score order nor on the temporary path.
     */
    private List urls(Searcher searcher, String line) throws Exception {
        List hits = searcher.search(line);
        List urls = new ArrayList();
        for (int i = 0; i < hits.size(); i++) {
            String url = ((Hit) hits.get(i)).url();
            urls.add(url.substring(url.lastIndexOf('/') + 1));
        }
        Collections.sort(urls);
        return urls;
    }

    @Test
    public void indexAFolderAndSearchWithPortugueseOperators() throws Exception {
        page("anual.html", "<html><head><title>Declaração anual</title></head><body>A declaração anual de rendimentos.</body></html>");
        page("sub/pagamento.htm", "<html><body>O pagamento do imposto.</body></html>");
        page("retencoes.txt", "Retenções na fonte: a declaração mensal do modelo 37.");
        // notas.doc contains imposto, but doc is not in the indexer's extension list, so it is
        // absent from the imposto ou modelo results.
        page("notas.doc", "imposto");
        Document pdf = new Document();
        PdfWriter.getInstance(pdf, new FileOutputStream(new File(tmp.getRoot(), "docs/guia.pdf")));
        pdf.open();
        pdf.add(new Paragraph("Guia do modelo anual"));
        pdf.close();

        File index = new File(tmp.getRoot(), "index");
        // The same stop-word list goes to the indexer here and to the searcher below.
        LuceneIndexer indexer = new LuceneIndexer(getClass().getResourceAsStream("/StopWords.txt"),
            Arrays.asList(new String[] {"html", "htm", "txt", "pdf"}));
        indexer.create(index);
        indexer.index(new File(tmp.getRoot(), "docs"));
        indexer.close();

        LuceneSearcher searcher = new LuceneSearcher(index, getClass().getResourceAsStream("/StopWords.txt"));
        assertEquals("[anual.html, retencoes.txt]", urls(searcher, "declaração").toString());
        assertEquals("[anual.html]", urls(searcher, "declaração e anual").toString());
        assertEquals("[guia.pdf, pagamento.htm, retencoes.txt]", urls(searcher, "imposto ou modelo").toString());
        // não excludes a term: retencoes.txt has declaração but not anual.
        assertEquals("[retencoes.txt]", urls(searcher, "declaração não anual").toString());
        // de alone returns no hits, as expected of a stop word.
        assertEquals("[]", urls(searcher, "de").toString());
        // The hit's title comes from the HTML title element, not from the file name.
        assertEquals("Declaração anual", ((Hit) searcher.search("rendimentos").get(0)).title());
        searcher.close();
    }
}
