package pt.prirotia.taxClient.common.data;

/**
 * One validation error: its code, the links of the fields it points to (e.g.
 * "Rosto.t6.lQ06_01.l3.fQ06_01.cQ06_01_08", with a 0-based line) and the arguments of its message.
 */
public class DeclError {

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

    public String getCode() {
        return code;
    }

    public String[] getFieldLinks() {
        return fieldLinks;
    }

    public String[] getArgs() {
        return args;
    }

    public String toString() {
        return code;
    }
}
