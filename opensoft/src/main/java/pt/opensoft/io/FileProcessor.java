/*
 * Single-method contract that maps one input string to an output string.
 */
package pt.opensoft.io;

public interface FileProcessor {
    public String process(String str);
}
