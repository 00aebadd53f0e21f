package pt.prirotia.taxClient.common.data;

import java.text.MessageFormat;

import pt.opensoft.util.Parameters;

/**
 * One validation error: its code, the links of the fields it points to (e.g.
 * "Rosto.t6.lQ06_01.l3.fQ06_01.cQ06_01_08", with a 0-based line) and the arguments of its message.
 */
public class DeclError {

    /**
     * The messages of all errors, by code; the client sets them at start.
     */
    private static Parameters errorMessages;

    private String code;
    private String[] fieldLinks;
    private String[] args;

    public DeclError(String code) {
        this(code, new String[0]);
    }

    public DeclError(String code, String[] fieldLinks) {
        this(code, fieldLinks, new String[0]);
    }

    public DeclError(String code, String[] fieldLinks, String[] args) {
        this.code = code;
        this.fieldLinks = fieldLinks;
        this.args = args;
    }

    public static void setParameters(Parameters parameters) {
        errorMessages = parameters;
    }

    /**
     * The message of the code with the arguments in place of {0}, {1}...; the code itself when no
     * message is known.
     */
    public String getMessage() {
        String message = errorMessages == null ? null : errorMessages.getString(code, null);
        if (message == null)
            return code;
        return MessageFormat.format(message, (Object[]) args);
    }

    public String getCode() {
        return code;
    }

    public String[] getFieldLinks() {
        return fieldLinks;
    }

    public String toString() {
        return getMessage();
    }
}
