package pt.opensoft.swing;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * Abre um endereço no browser do utilizador.<br>
 * O comando do browser pode ser dado na propriedade de sistema <code>browser.command</code>
 * (recebe o endereço como argumento); sem ela usa-se o browser do ambiente de trabalho.
 */
public class BrowserControl {

    public static final String BROWSER_COMMAND = "browser.command";

    private BrowserControl() {
    }

    public static void displayURL(String url) throws IOException {
        String address = normalize(url);
        String command = System.getProperty(BROWSER_COMMAND);
        if (command != null && command.trim().length() > 0) {
            Runtime.getRuntime().exec(new String[] {command.trim(), address});
        } else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(URI.create(address));
        } else if (File.separatorChar == '\\') {
            Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", address});
        } else if (System.getProperty("os.name").startsWith("Mac")) {
            Runtime.getRuntime().exec(new String[] {"open", address});
        } else {
            Runtime.getRuntime().exec(new String[] {"xdg-open", address});
        }
    }

    /**
     * "file:///" seguido de um caminho do sistema (com barras a mais, ou invertidas) passa a um
     * endereço file: válido.
     */
    static String normalize(String url) {
        if (!url.regionMatches(true, 0, "file:", 0, 5)) {
            return url;
        }
        String path = url.substring(5);
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (File.separatorChar == '/') {
            path = "/" + path;
        }
        return new File(path).toURI().toString();
    }
}
