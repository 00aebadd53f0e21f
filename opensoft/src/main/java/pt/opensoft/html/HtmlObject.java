/*
 * Base for HTML widgets that carry an id, an optional raw attribute string and an enabled flag,
 * and that produce markup through renderHtml(). The name is the id unless a subclass overrides
 * getName().
 */
package pt.opensoft.html;

public abstract class HtmlObject {

    private String id;

    private String attributes;

    private boolean enabled = true;

    protected static final String DISABLED = " DISABLED";

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public HtmlObject(String id) {
        this.id = id;
    }

    public HtmlObject(String id, String attributes) {
        this.id = id;
        this.attributes = attributes;
    }

    public abstract String renderHtml();

    public String getId() {
        return id;
    }

    public String getName() {
        return getId();
    }

    public String getAttributes() {
        return attributes;
    }

}
