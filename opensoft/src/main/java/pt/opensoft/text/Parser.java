package pt.opensoft.text;

/**
 * Parses a string.
 * 
 */

public interface Parser {
    /**
     * Takes the whole text in a single call and returns nothing.
     */
    public void parse(String text);
}
