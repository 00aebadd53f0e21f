/*
 * Turns a user query into a Lucene query over the "contents" field and returns one Hit per match.
 * Portuguese connective words are mapped to Lucene operators before parsing. The IndexSearcher
 * opens in the constructor and stays open until close.
 */
package pt.opensoft.search;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

import pt.opensoft.util.StringUtil;

/**
 * Searcher for the Lucene Search Engine
 */
public class LuceneSearcher implements Searcher {

  protected Analyzer analyzer;
  protected IndexSearcher searcher;

  public LuceneSearcher(File index, InputStream stopWordsStream) throws Exception {
    this(index, new StopWords(stopWordsStream));
  }

  public LuceneSearcher(File index, StopWords stopWords) throws Exception {
    analyzer = new StandardAnalyzer(stopWords.getStopWords());
    searcher = new IndexSearcher(index.getPath());
  }

  public List search(String line) throws Exception {
    // Lowercasing first lets the replacements below match any letter case, but the operators they
    // insert stay uppercase.
    line = line.toLowerCase();
    // These words need a space on both sides, so "taxa e iva" becomes "taxa AND iva", while an "e"
    // at the start or end of the line is left as a term.
    line = StringUtil.replace(line, " e ", " AND ");
    line = StringUtil.replace(line, " ou ", " OR ");
    line = StringUtil.replace(line, " nao ", " NOT ");
    line = StringUtil.replace(line, " não ", " NOT ");
    Query query = QueryParser.parse(line, "contents", analyzer);
    Hits hits = searcher.search(query);
    List list = new ArrayList(hits.length());
    for (int i = 0; i < hits.length(); i++) {
      // Each LuceneHit reads from these Hits lazily, so results should be read before close.
      Hit hit = new LuceneHit(hits, i);
      list.add(hit);
    }
    return list;
  }

  public void close() throws Exception {
    searcher.close();
  }

  public static void main(String[] args) throws Exception {
    // This demo expects StopWords.txt and an "index" directory in the working directory.
    StopWords stopWords = new StopWords(new FileInputStream("StopWords.txt"));
    Searcher searcher = new LuceneSearcher(new File("index"), stopWords);
    List result = searcher.search("+declaração +anual");
    for (int i = 0; i < result.size(); i++) {
      Hit hit = (Hit) result.get(i);
      System.out.println(hit);
    }
  }

}
