package pt.opensoft.swing;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;

public class Util {

    private static final Pattern CHARSET = Pattern.compile("charset=[\"']?([-\\w]+)", Pattern.CASE_INSENSITIVE);

    private Util() {
    }

    /**
     * Lê o recurso HTML do classpath, no conjunto de caracteres que este declara (ISO-8859-1 se
     * não declarar nenhum), e prepara o documento do painel para o receber: a declaração de
     * charset é ignorada e as ligações relativas resolvem-se a partir do recurso.
     *
     * @throws FileNotFoundException se o recurso não existir.
     */
    public static String getHtmlText(JEditorPane pane, String resource) throws IOException {
        URL url = Util.class.getResource(resource);
        if (url == null) {
            throw new FileNotFoundException(resource);
        }
        InputStream in = url.openStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        String text = bytes.toString("ISO-8859-1");
        Matcher m = CHARSET.matcher(text);
        if (m.find() && !m.group(1).equalsIgnoreCase("ISO-8859-1")) {
            text = bytes.toString(m.group(1));
        }
        Document document = pane.getDocument();
        document.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        if (document instanceof HTMLDocument) {
            ((HTMLDocument) document).setBase(url);
        }
        return text;
    }
}
