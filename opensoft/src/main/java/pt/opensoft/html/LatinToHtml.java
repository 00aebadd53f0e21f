/*
 * Converts Latin text to HTML character codes. It works either on a whole file, line by line
 * through FileUtil with one shared field-less processor, or on a single string via StringUtil with
 * HTML special characters left alone.
 */
package pt.opensoft.html;

import java.io.File;
import java.io.IOException;

import pt.opensoft.io.FileUtil;
import pt.opensoft.io.LineProcessor;
import pt.opensoft.util.StringUtil;

public class LatinToHtml implements LineProcessor {
    protected static final LineProcessor processor = new LatinToHtml();

    public String process(String line) {
        return StringUtil.toHtml(line);
    }

    public static void toHtml(File file) throws IOException {
        FileUtil.process(file, processor);
    }

    public static String toHtml(String ascii) {
        return StringUtil.toHtml(ascii, false);
    }
}
