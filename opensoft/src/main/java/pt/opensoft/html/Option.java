/*
 * Select-list entry: getValue is the submitted value, getDescr the visible text.
 */
package pt.opensoft.html;

public interface Option {
    public String getValue();

    public String getDescr();
}
