package pt.opensoft.io;

/**
 * Implementations take one line and return its processed form.
 */
public interface LineProcessor {

    public String process(String str);
}
