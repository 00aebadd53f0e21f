package pt.opensoft.io;

import java.io.IOException;
import java.io.Writer;

import pt.opensoft.text.AbstractAppender;
import pt.opensoft.text.Appender;

/**
 * Appender that writes straight into a Writer. Its text is not kept: toString() is empty.
 * IOExceptions are thrown on as IOError.
 */
public class WriterAppender extends AbstractAppender {

    private Writer _writer;

    private int _length = 0;

    public WriterAppender(Writer writer) {
        super();
        _writer = writer;
    }

    public Appender append(char c) {
        try {
            _writer.write(c);
        } catch (IOException e) {
            throw new IOError(e);
        }
        _length++;
        return this;
    }

    public Appender append(char[] data, int offset, int length) {
        try {
            _writer.write(data, offset, length);
        } catch (IOException e) {
            throw new IOError(e);
        }
        _length += length;
        return this;
    }

    public Appender append(String s) {
        return append(s.toCharArray(), 0, s.length());
    }

    /**
     * The characters written since the last reset.
     */
    public int length() {
        return _length;
    }

    /**
     * Flushes the writer. Called by the super constructor before the writer is set.
     */
    protected void reset(int size) {
        _length = 0;
        if (_writer == null) {
            return;
        }
        try {
            _writer.flush();
        } catch (IOException e) {
            throw new IOError(e);
        }
    }

    public String toString() {
        return "";
    }

    public void close() throws IOException {
        _writer.flush();
        _writer.close();
    }
}
