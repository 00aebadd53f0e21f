/*
 * Turns the tail of a log file into an HTML table. renderTail writes a seven-column header, has
 * FileUtil feed lines to process, closes the table and returns what reset() yields. process keeps
 * a row counter across lines for alternate gray shading. Bracketed header lines become one cell
 * per field, coloured by message type. Other lines become full-width rows, and stack-frame lines
 * are appended to the current row.
 */
package pt.opensoft.html;

import java.io.File;
import java.util.StringTokenizer;

import pt.opensoft.io.FileUtil;
import pt.opensoft.io.LineProcessor;
import pt.opensoft.util.StringUtil;

public class LogRenderer extends HtmlRenderer implements LineProcessor {
    protected static final char ERROR = 'E';

    protected static final char WARNING = 'W';

    protected static final char INFO = 'I';

    protected int lineNum = 0;

    public LogRenderer() {

    }

    public String renderTail(File file, int kbytes) throws Exception {
        startTable("border=0 cellpadding=2 cellspacing=1 width=100%");
        startTR();
        th("style='background: darkblue;'", "");
        th("style='background: darkblue; color: white;'", "Date / Time");
        th("style='background: darkblue; color: white;'", "Ellapsed");
        th("style='background: darkblue; color: white;'", "App");
        th("style='background: darkblue; color: white;'", "Trx");
        th("style='background: darkblue; color: white;'", "Utilizador");
        th("align=left style='background: darkblue; color: white;'", "&nbsp;&nbsp;Message");
        endTR();

        // The size is passed to processTail in bytes, so kbytes=4 asks for 4096.
        FileUtil.processTail(file, kbytes * 1024, this, false);

        endTable();
        return reset();
    }

    public String process(String line) {
        if (line == null || line.trim().length() == 0)
            return line;

        String color = "style='color: black;'";
        // A header line starts with '[' and has at least two ']' characters: "[I] [12:00:01] msg"
        // qualifies, "[x] text" does not.
        if (line.charAt(0) == '[' && line.indexOf(']') != line.lastIndexOf(']')) {
            lineNum++;
            startTR((lineNum % 2 == 0) ? "style='background: #CCCCCC;'" : "");

            String tag = line.substring(0, line.indexOf("]") + 1);
            char type = Character.toUpperCase(tag.charAt(1));

            switch (type) {
            case ERROR:
                color = "style='color: red;'";
                break;
            case INFO:
                color = "style='color: blue;'";
                break;
            case WARNING:
                color = "style='color: orange;'";
                break;
            default:
                color = "style='color: gray;'";
            }

            int pos = line.lastIndexOf(']');
            // Bracketed header fields alternate with the tokens found between them
            StringTokenizer st = new StringTokenizer(line.substring(0, pos + 1), "[]");

            td("align=center nowrap " + color, toHtml(st.nextToken(), true));
            st.nextToken();
            td("align=center nowrap " + color, toHtml(st.nextToken(), true));

            // Caso não existam os tokens (ex: mensagem injectada) inserir
            // tds vazios.
            if (st.hasMoreTokens()) {
                st.nextToken();
                String token = st.nextToken(); // Tempo ellapsed
                // A numeric token is the elapsed time, and the next field is then read as the
                // application name. Otherwise the elapsed cell is blank and the same token is
                // tried as the application.
                if (StringUtil.isNumeric(token.trim())) {
                    td("align=right nowrap " + color, toHtml(token, true));
                    if (st.hasMoreTokens()) {
                        st.nextToken();
                        token = st.nextToken(); // Nome da Aplicação
                    } else
                        token = "";
                } else
                    td("nowrap", "&nbsp;");
                // An all-uppercase token with fields still to come fills the application cell, and
                // the next field becomes Trx. Otherwise the application cell is blank and the
                // token is shown as Trx.
                if (token.toUpperCase().equals(token) && st.hasMoreTokens()) // TODO Melhorar isto
                {
                    td("nowrap " + color, toHtml(token, true));
                    st.nextToken();
                    token = st.nextToken(); // Trx
                } else
                    td("nowrap", "&nbsp;");
                td("nowrap " + color, toHtml(token, true));// Trx

                // The user cell is filled only for a plain number or two numbers joined by a
                // slash, e.g. "123" or "501/7". Anything else leaves it blank.
                if (st.hasMoreTokens()) {
                    st.nextToken();
                    token = st.nextToken();
                    if (token.indexOf("/") == -1 && StringUtil.isNumeric(token.trim())) {
                        td("nowrap " + color, toHtml(token, true)); // user
                    } else if (token.indexOf("/") != -1
                            && StringUtil.isNumeric(token.substring(token.indexOf("/") + 1))
                            && StringUtil.isNumeric(token.substring(0, token.indexOf("/")))) {
                        td("nowrap " + color, toHtml(token, true)); // user
                    } else
                        td("nowrap", "&nbsp;"); // user
                } else
                    td("nowrap", "&nbsp;"); // user

            } else {
                // Four blank cells keep the row at seven columns when only the type and date
                // fields exist.
                td("nowrap", "&nbsp;");
                td("nowrap", "&nbsp;");
                td("nowrap", "&nbsp;");
                td("nowrap", "&nbsp;");
            }

            // Everything after the last ']' becomes the message cell.
            td(color, toHtml(line.substring(pos + 1), true));
        } else {
            // Lines mentioning Exception, or containing a tab followed by "at ", are shown in red.
            if (line.indexOf("Exception") != -1 || line.indexOf("\tat ") != -1)
                color = "style='color: red;'";

            // Stack-frame lines ("\tat") open no new row and are appended to the open cell.
            // Because this branch excludes "\tat", only an Exception line triggers the <PRE>
            // below.
            if (line.indexOf("\tat") == -1) {
                lineNum++;
                startTR((lineNum % 2 == 0) ? "style='background: #CCCCCC;'" : "");
                startTD("colspan=7 " + color);

                if (line.indexOf("Exception") != -1 || line.indexOf("\tat") != -1)
                    text("<PRE>", false); // Mantém os espaços iniciais das linhas
            }
            text(line);
        }

        // The line is returned unchanged; the HTML builds up inside the renderer.
        return line;
    }
}
