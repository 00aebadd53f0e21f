/*
 * Text input widget that renders itself with a fresh HtmlRenderer and returns the resulting markup
 * as a string.
 */
package pt.opensoft.html;

public class Input extends HtmlObject {
    protected String value;

    protected int size;

    protected int max;

    public Input(String id, String value, int size, int max) {
        super(id);
        this.value = value;
        this.size = size;
        this.max = max;
    }

    public Input(String id, String attributes, String value, int size, int max) {
        super(id, attributes);
        this.value = value;
        this.size = size;
        this.max = max;
    }

    public String renderHtml() {
        HtmlRenderer html = new HtmlRenderer();
        if (isEnabled())
            html.input(this.getId(), value, size, max, false, this.getAttributes());
        else {
            // Disabled inputs are not submitted by browsers. So a visible DISABLED copy named
            // m_<id> is shown, and a hidden input carries the real id and value into the request.
            html.input("m_" + this.getId(), value, size, max, true, this.getAttributes());
            html.inputHidden(this.getId(), value);
        }
        return html.toString();
    }

}
