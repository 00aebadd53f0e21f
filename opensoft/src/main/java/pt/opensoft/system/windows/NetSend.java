/*
 * Builds a net send call through cmd. The constructor adds the escaped target name and opens a
 * quoted message in buffer. append and newLine add escaped text to it, and execute closes the
 * quote and adds the message as the last argument before running.
 */
package pt.opensoft.system.windows;

import pt.opensoft.system.ExecException;

public class NetSend extends Cmd {

    private StringBuffer buffer = new StringBuffer();

    public NetSend(String computer) {
        super("net send");
        addArgument(escapeUnquoted(computer));
        buffer.append("\"");
    }

    private static String escapeUnquoted(String s) {
        StringBuffer result = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Prefixes each cmd metacharacter with a caret, e.g. a&b becomes a^&b.
            if ("&|<>^()\"".indexOf(c) >= 0) {
                result.append('^');
            }
            result.append(c);
        }
        return result.toString();
    }

    private static String escapeQuoted(String s) {
        StringBuffer result = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"') {
                // A quote inside the quoted message becomes "^"" : the quote is closed, a
                // caret-escaped quote follows, and the quote is reopened.
                result.append("\"^\"\"");
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    public void append(String message) {
        append(message, false);
    }

    public void append(String message, boolean newLine) {
        // Line breaks are replaced with the same character that newLine adds.
        message = message.replace('\n', '\024');
        buffer.append(escapeQuoted(message));
        if (newLine) {
            newLine();
        }
    }

    public void newLine() {
        buffer.append('\024');
    }

    public int execute() throws ExecException {
        buffer.append("\"");
        addArgument(buffer.toString());
        return super.execute();
    }
}
