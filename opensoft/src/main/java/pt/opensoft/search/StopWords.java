package pt.opensoft.search;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Set;

import org.apache.lucene.analysis.WordlistLoader;

/**
 * The words left out of an index: one word a line, read as ISO-8859-1.
 */
public class StopWords {

    private String[] _words;

    public StopWords(InputStream in) throws IOException {
        try {
            Set words = WordlistLoader.getWordSet(new InputStreamReader(in, "ISO-8859-1"));
            _words = (String[]) words.toArray(new String[words.size()]);
        } finally {
            in.close();
        }
    }

    public String[] getStopWords() {
        return _words;
    }
}
