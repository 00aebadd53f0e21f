package pt.opensoft.io;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import pt.opensoft.text.Appender;
import pt.opensoft.text.StringAppender;

/**
 * Static file utilities. File text is ISO-8859-1, one char per byte; files are read through
 * ResourceLoader, so a missing file throws ResourceNotFoundException.
 */
public class FileUtil {

    public static final int DEFAULT_BUFFER_SIZE = 8192;

    private static final String ENCODING = "ISO-8859-1";

    private FileUtil() {
    }

    public static String readFile(String name) throws IOException {
        return readFile(new File(name));
    }

    public static String readFile(File file) throws IOException {
        StringAppender appender = new StringAppender((int) Math.max(1, Math.min(file.length(), Integer.MAX_VALUE)));
        readFile(file, appender);
        return appender.toString();
    }

    public static void readFile(File file, Appender to) throws IOException {
        to.append(new String(readBinaryFile(file), ENCODING));
    }

    public static byte[] readBinaryFile(File file) throws IOException {
        InputStream in = ResourceLoader.getResourceStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * The part before the last '/' or '\', or null when there is none.
     */
    public static String getDirectory(String path) {
        if (path == null) {
            return null;
        }
        int index = lastSeparator(path);
        return (index < 0) ? null : path.substring(0, index);
    }

    /**
     * The part after the last '/' or '\' (on any platform), or null for null or empty input.
     */
    public static String getFilename(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        return path.substring(lastSeparator(path) + 1);
    }

    /**
     * The name without its extension.
     */
    public static String getFilenameOnly(String name) {
        String filename = getFilename(name);
        if (filename == null) {
            return null;
        }
        int index = filename.lastIndexOf('.');
        return (index < 0) ? filename : filename.substring(0, index);
    }

    /**
     * The text after the last '.', without the dot; "" when there is none or the name is null.
     */
    public static String getExtension(String filename) {
        if (filename == null) {
            return "";
        }
        int index = filename.lastIndexOf('.');
        return (index < 0 || index < lastSeparator(filename)) ? "" : filename.substring(index + 1);
    }

    /**
     * Turns '\' into '/' and drops a trailing separator; a relative path stays relative.
     */
    public static String getNormalizedPath(String path) {
        String normalized = path.replace('\\', '/');
        while (normalized.length() > 1 && normalized.endsWith("/")) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        return normalized;
    }

    /**
     * Passes each line through the processor and writes the returned lines back into the file;
     * a null result drops the line.
     */
    public static void process(File file, LineProcessor processor) throws IOException {
        String text = readFile(file);
        Writer out = new OutputStreamWriter(new FileOutputStream(file), ENCODING);
        try {
            processLines(text, processor, out);
        } finally {
            out.close();
        }
    }

    /**
     * The same as process for the whole lines within the last bytes of the file. With write false
     * the file is left untouched and only the processor sees the lines.
     */
    public static void processTail(File file, int bytes, LineProcessor processor, boolean write) throws IOException {
        long start = Math.max(0, file.length() - bytes);
        // one byte more, to see whether the first line starts right at start
        long begin = Math.max(0, start - 1);
        byte[] data = new byte[(int) (file.length() - begin)];
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.seek(begin);
            raf.readFully(data);
        } finally {
            raf.close();
        }
        String tail = new String(data, ENCODING);
        int from = 0;
        if (start > 0) {
            // the first whole line starts after the first line break
            from = tail.indexOf('\n') + 1;
            if (from == 0) {
                from = tail.length();
            }
        }
        if (!write) {
            processLines(tail.substring(from), processor, null);
            return;
        }
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        try {
            out.setLength(begin + from);
            out.seek(begin + from);
            StringWriter processed = new StringWriter();
            processLines(tail.substring(from), processor, processed);
            out.write(processed.toString().getBytes(ENCODING));
        } finally {
            out.close();
        }
    }

    private static void processLines(String text, LineProcessor processor, Writer out) throws IOException {
        BufferedReader reader = new BufferedReader(new StringReader(text));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            String result = processor.process(line);
            if (out != null && result != null) {
                out.write(result);
                out.write(Appender.LINE_SEPARATOR);
            }
        }
    }

    private static int lastSeparator(String path) {
        return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    }
}
