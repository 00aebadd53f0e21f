package pt.opensoft.text;

import java.io.File;
import java.io.IOException;

import pt.opensoft.io.FileUtil;
import pt.opensoft.util.ByteUtil;
import pt.opensoft.util.StringUtil;
import pt.opensoft.util.SystemParameters;

/**
 * Appender implementing a Renderer and allowing templates.
 * 
 * @see StringAppender
 */

public class DefaultRenderer extends AbstractAppender implements Renderer {
    /**
     * Shared by all renderers; setRoot changes where every instance resolves page paths.
     */
    public static File ROOT = new File(".");

    public static void setRoot(File root) {
        ROOT = root;
    }

    protected static String getPage(String path) throws IOException {
        File parent = ROOT;
        File file = new File(parent, path);
        return FileUtil.readFile(file);
    }

    /**
     * All text lives in this wrapped appender, and the buffer methods of this object forward to
     * it.
     */
    protected Appender appender;

    public DefaultRenderer() {
        this(new StringAppender(SystemParameters.FILE_BLOCK_SIZE));
    }

    protected DefaultRenderer(Appender appender) {
        this.appender = appender;
    }

    public DefaultRenderer(int size) {
        this(new StringAppender(size));
    }

    public DefaultRenderer(String s) {
        this(new StringAppender(s));
    }

    public void loadPage(String path) throws IOException {
        File parent = ROOT;
        File file = new File(parent, path);
        FileUtil.readFile(file, this);
    }

    /**
     * The loaded text becomes the template, so reset() restores it while clear() discards it.
     */
    public void loadTemplate(String path) throws IOException {
        loadPage(path);
        setInitial(this.toString());
    }
    
    /**
     * Removes the template first so the following clear leaves an empty buffer.
     */
    public void clearTemplate() {
        setInitial(null);
        clear();
    }

    /**
     * @param path the file path, relative to ROOT, to include
     * @return the current object for chaining
     */
    public Renderer includePage(String path) throws IOException {
        String page = getPage(path);
        append(page);
        return this;
    }

    /**
     * @param tag the tag to be replaced
     * @param path the file path, relative to ROOT, to include
     * @return the current object for chaining
     */
    public Renderer includePage(String tag, String path) throws IOException {
        String page = getPage(path);
        replace(tag, page);
        return this;
    }

    public Appender append(char c) {
        appender.append(c);
        return this;
    }

    public Appender append(char[] data, int offset, int length) {
        appender.append(data, offset, length);
        return this;
    }

    public Appender append(String s) {
        appender.append(s);
        return this;
    }

    public Appender append(String s, int offset, int data) {
        appender.append(s, offset, data);
        return this;
    }

    public String clear() {
        return appender.clear();
    }

    public int length() {
        return appender.length();
    }

    public Appender newLine() {
        return appender.newLine();
    }

    /**
     * Replaces every occurrence of 'tag' with the string representation of 'data'.
     * @param tag the tag to be replaced
     * @param data the data to substitute on the tag
     * @return the current object for chaining
     */
    public Renderer replace(String tag, boolean data) {
        return replace(tag, String.valueOf(data));
    }

    /**
     * Replaces every occurrence of 'tag' with the string representation of 'data'.
     * @param tag the tag to be replaced
     * @param data the data to substitute on the tag
     * @return the current object for chaining
     */
    public Renderer replace(String tag, byte data) {
        return replace(tag, ByteUtil.toChar(data));
    }

    /**
     * Replaces every occurrence of 'tag' with the string representation of 'data'.
     * @param tag the tag to be replaced
     * @param data the data to substitute on the tag
     * @return the current object for chaining
     */
    public Renderer replace(String tag, char data) {
        return replace(tag, String.valueOf(data));
    }

    /**
     * Replaces every occurrence of 'tag' with the string representation of 'data'.
     * @param tag the tag to be replaced
     * @param data the data to substitute on the tag
     * @return the current object for chaining
     */
    public Renderer replace(String tag, double data) {
        return replace(tag, String.valueOf(data));
    }

    /**
     * Replaces every occurrence of 'tag' with the string representation of 'data'.
     * @param tag the tag to be replaced
     * @param data the data to substitute on the tag
     * @return the current object for chaining
     */
    public Renderer replace(String tag, float data) {
        return replace(tag, String.valueOf(data));
    }

    /**
     * Replaces every occurrence of 'tag' with the string representation of 'data'.
     * @param tag the tag to be replaced
     * @param data the data to substitute on the tag
     * @return the current object for chaining
     */
    public Renderer replace(String tag, int data) {
        return replace(tag, String.valueOf(data));
    }

    /**
     * Replaces every occurrence of 'tag' with the string representation of 'data'.
     * @param tag the tag to be replaced
     * @param data the data to substitute on the tag
     * @return the current object for chaining
     */
    public Renderer replace(String tag, long data) {
        return replace(tag, String.valueOf(data));
    }

    /**
     * Replaces every occurrence of 'tag' with the string representation of 'data'.
     * @param tag the tag to be replaced
     * @param data the data to substitute on the tag
     * @return the current object for chaining
     */
    public Renderer replace(String tag, short data) {
        return replace(tag, String.valueOf(data));
    }

    /**
     * Replaces every occurrence of 'tag' with the string representation of 'data'.
     * @param tag the tag to be replaced
     * @param data the data to substitute on the tag
     * @return the current object for chaining
     */
    public Renderer replace(String tag, Object data) {
        // A null object is passed on as null instead of becoming the text "null".
        String json = (data != null) ? (data.toString()) : null;
        return replace(tag, json);
    }

    /**
     * Replaces every occurrence of 'tag' with 'data'.
     * @param tag the tag to be replaced
     * @param data the data to substitute on the tag
     * @return the current object for chaining
     */
    public Renderer replace(String tag, String data) {
        // A null tag leaves the text unchanged.
        if (tag == null) {
            return this;
        }
        
        // A wrapped renderer does its own replacement. Otherwise the whole text is read, cleared
        // and appended again below, copying the full output on every call.
        if (appender instanceof Renderer) {
            return ((Renderer) appender).replace(tag, data);
        }
        
        String result = appender.toString();
    	appender.clear();
    	appender.append(StringUtil.replace(result, tag, data));
    	
    	return this;
    }
    
    public String reset() {
        return appender.reset();
    }

    /**
     * The null check is needed because AbstractAppender's constructor calls reset before this
     * class's constructor assigns appender. The cast assumes the wrapped appender extends
     * AbstractAppender.
     */
    protected void reset(int size) {
        if (appender == null) {
            return;
        }
        ((AbstractAppender) appender).reset(size);
    }

    /**
     * Same null guard and AbstractAppender assumption as reset(int).
     */
    protected void reset(String s) {
        if (appender == null) {
            return;
        }
        ((AbstractAppender) appender).reset(s);
    }

    /**
     * Forwards the template to the wrapped appender; that appender, not this object, restores it
     * on reset.
     */
    protected void setInitial(String s) {
        if (appender == null) {
            return;
        }
        ((AbstractAppender) appender).setInitial(s);
    }

    /**
     * Appends the text followed by a new line.
     * @param text text to be appended
     */
    public Renderer text(Object text) {
        // text must not be null.
        return text(text.toString());
    }

    /**
     * Appends the text followed by a new line.
     * @param text text to be appended
     */
    public Renderer text(String text) {
        return text(text, true);
    }

    /**
     * Appends the text, optionally followed by a new line.
     * @param text text to be appended
     * @param newLine whether a new line is appended
     */
    public Renderer text(String text, boolean newLine) {
        append(text);
        if (newLine) {
            newLine();
        }
        return this;
    }

    /**
     * Returns the current text.
     * @return the current text
     */
    public String toString() {
        // Null only while appender is still unset during construction.
        if (appender == null) {
            return null;
        }
        return appender.toString();
    }

    /**
     * Sets whether leftover tags are kept; only supported when the appender is a LazyRenderer.
     * @param newBehavior true to keep leftover tags
     */
    public void setKeepTags(boolean newBehavior) {
        // Only a LazyRenderer supports this; any other appender throws IllegalAccessError.
        if (appender instanceof LazyRenderer) {
            ((LazyRenderer) appender).setKeepTags(newBehavior);
        } else {
            throw new IllegalAccessError("not implemented!");
        }
    }
}
