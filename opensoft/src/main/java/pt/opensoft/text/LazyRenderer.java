package pt.opensoft.text;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pt.opensoft.util.StringUtil;

/**
 * Renderer that only records the replace(tag, value) pairs and puts the values in when the text
 * is read, through toString(), reset() or clear().
 * Tags left in the text are written as &lt;%name%&gt;; with setKeepTags(false) they are removed
 * when the text is read.
 */
public class LazyRenderer extends DefaultRenderer {

    private static final String LEFT_TAG = "<%[^%<>]*%>";

    private List _tags = new ArrayList();

    private List _values = new ArrayList();

    private boolean _keepTags = true;

    public LazyRenderer(int size) {
        super(size);
    }

    /**
     * Loads the file, relative to DefaultRenderer.ROOT, as the template.
     */
    public LazyRenderer(String filename) throws IOException {
        super();
        loadTemplate(filename);
    }

    public void setKeepTags(boolean keepTags) {
        _keepTags = keepTags;
    }

    public Renderer replace(String tag, String data) {
        if (tag == null) {
            return this;
        }
        _tags.add(tag);
        _values.add(data);
        return this;
    }

    /**
     * Puts the recorded values in the text. Called from the constructors of the super classes
     * before the lists exist, when there is nothing to apply.
     */
    protected void apply() {
        if (appender == null || _tags == null || (_tags.isEmpty() && _keepTags)) {
            return;
        }
        String result = appender.toString();
        for (int i = 0; i < _tags.size(); i++) {
            result = StringUtil.replace(result, (String) _tags.get(i), (String) _values.get(i));
        }
        _tags.clear();
        _values.clear();
        if (!_keepTags) {
            result = result.replaceAll(LEFT_TAG, "");
        }
        appender.clear();
        appender.append(result);
    }

    public String toString() {
        apply();
        return super.toString();
    }

    public String reset() {
        apply();
        return super.reset();
    }

    public String clear() {
        apply();
        return super.clear();
    }
}
