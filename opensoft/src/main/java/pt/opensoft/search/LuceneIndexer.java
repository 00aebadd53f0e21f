/*
 * Adds HTML, text and PDF files to a Lucene index, using a StandardAnalyzer built from a stop-word
 * list. create opens the writer, index walks files or directory trees and adds accepted ones, and
 * close optimizes and closes the index. The writer is null until create is called.
 */
package pt.opensoft.search;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.demo.HTMLDocument;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.pdfbox.searchengine.lucene.LucenePDFDocument;

import pt.opensoft.logging.Logger;

/**
 * Indexer for the Lucene Search Engine.
 */
public class LuceneIndexer implements Indexer {

  protected Logger logger = Logger.getDefault();
  protected IndexWriter writer;
  protected Analyzer analyzer;
  /**
   * The constructors without an extensions argument keep this default, so PDFs are skipped unless
   * "pdf" is listed or filtering is off.
   */
  protected List extensions = Arrays.asList(new String[] {"html", "htm", "txt"});

  public LuceneIndexer(InputStream stopWordsStream, List extensions) throws Exception {
    this(new StopWords(stopWordsStream), extensions);
  }

  public LuceneIndexer(InputStream stopWordsStream) throws Exception {
    this(new StopWords(stopWordsStream));
  }

  public LuceneIndexer(StopWords stopWords, List extensions) {
    analyzer = new StandardAnalyzer(stopWords.getStopWords());
    this.extensions = extensions ;
  }

  public LuceneIndexer(StopWords stopWords) {
    analyzer = new StandardAnalyzer(stopWords.getStopWords());
  }

  public void close() throws Exception {
    try {
      writer.optimize();
    } finally {
      // The writer is closed even if optimize throws.
      writer.close();
    }
  }

  public void create(File index) throws Exception {
    open(index, true);
  }

  public void index(File file) throws Exception {
    if (file.isDirectory()) {
      String[] filenames = file.list();
      // Entries are sorted so that files are added in a stable name order.
      Arrays.sort(filenames);
      for (int i = 0; i < filenames.length; i++) {
        String filename = filenames[i];
        index(new File(file, filename));
      }
      return;
    }

    // Files are filtered before parsing, so the PDF branch below only runs when the extension
    // filter lets PDFs through.
    if (!isValidExtension(file.getPath())) return;

    Document doc = getDocument(file);
    if (doc != null) {
      writer.addDocument(doc);
      logger.fine("added " + doc.get("url"));
    } else {
      logger.fine("not added " + file.getPath());
    }
  }

  private Document getDocument(File file) throws Exception {
    Document doc = null;
    if (file.getPath().toLowerCase().endsWith("pdf")) {
      try {
        // An unreadable PDF yields null, and the caller then logs it as not added.
        doc = LucenePDFDocument.getDocument(file);
      } catch (IOException e) {
        // Ignore Exception
      }
    } else {
      doc = HTMLDocument.Document(file);
      // HTMLDocument keeps the file under "path"; hits and the log read "url", as PDF documents have it
      doc.add(new Field("url", doc.get("path"), Field.Store.YES, Field.Index.NO));
    }
    return doc;
  }

  protected boolean isValidExtension(String filename) {
    // A null or empty list turns filtering off and accepts every file.
    if (extensions == null) return true;
    if (extensions.size() == 0) return true;

    for (int i = 0; i < extensions.size(); i++) {
      String ext = (String) extensions.get(i);
      // The match is a case-sensitive suffix test without the dot, so "html" also accepts
      // "page.xhtml" but rejects "PAGE.HTML".
      if (filename.endsWith(ext)) {
        return true;
      }
    }

    return false;
  }

  protected void open(File index, boolean create) throws Exception {
    // When create is true, this starts a new index at that path in place of any existing one.
    writer = new IndexWriter(index, analyzer, create);
    // This raises the per-field term limit so that long documents are not cut short.
    writer.maxFieldLength = 1000000;
  }

  public void setExtensions(List extensions){
    this.extensions = extensions;
  }

  public void setLogger(Logger logger) {
    this.logger = logger;
  }

}
