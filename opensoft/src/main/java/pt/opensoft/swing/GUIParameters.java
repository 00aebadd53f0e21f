package pt.opensoft.swing;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.UIManager;

import pt.opensoft.applet.ColorUtil;
import pt.opensoft.logging.Logger;

/**
 * Parâmetros da interface gráfica da aplicação, lidos de ficheiros de propriedades do classpath.
 * Os valores com a forma de uma cor ("#RRGGBB" ou "r, g, b") vão também para as predefinições
 * do <code>UIManager</code>, sob a mesma chave (por exemplo
 * <code>FormPanelNomeAnexo.background</code>).
 */
public class GUIParameters {

    /** Nomes dos ícones das acções, carregados pelo <code>IconFactory</code>. */
    public static final String ICON_NOVO = "novo.gif";
    public static final String ICON_ABRIR = "abrir.gif";
    public static final String ICON_GRAVAR = "gravar.gif";
    public static final String ICON_GRAVAR_COMO = "gravarComo.gif";
    public static final String ICON_IMPRIMIR = "imprimir.gif";
    public static final String ICON_VALIDAR = "validar.gif";
    public static final String ICON_SUBMETER = "submeter.gif";
    public static final String ICON_AJUDA = "ajuda.gif";
    public static final String ICON_PROXY = "proxy.gif";

    private static final Properties parameters = new Properties();

    private GUIParameters() {
    }

    /**
     * Junta aos parâmetros os do recurso dado. Um recurso que não exista é ignorado.
     */
    public static void load(String resource) {
        InputStream in = GUIParameters.class.getResourceAsStream(resource);
        if (in == null) {
            Logger.getDefault().warning("GUIParameters: recurso inexistente " + resource);
            return;
        }
        Properties loaded = new Properties();
        try {
            try {
                loaded.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.getDefault().error("GUIParameters: erro a ler " + resource, e);
            return;
        }
        for (Enumeration keys = loaded.propertyNames(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            String value = loaded.getProperty(key).trim();
            parameters.setProperty(key, value);
            if (value.startsWith("#") || value.matches("\\d+\\s*,\\s*\\d+\\s*,\\s*\\d+")) {
                Color color = ColorUtil.getColor(value, null);
                if (color != null) {
                    UIManager.put(key, color);
                }
            }
        }
    }

    public static String getParameter(String key) {
        return parameters.getProperty(key);
    }

    public static String getParameter(String key, String defaultValue) {
        return parameters.getProperty(key, defaultValue);
    }
}
