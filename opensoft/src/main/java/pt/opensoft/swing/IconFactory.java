package pt.opensoft.swing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Ícones e imagens da aplicação, lidos da pasta <code>/icons/</code> do classpath.
 * Uma imagem que não exista é substituída por uma imagem em branco do tamanho esperado.
 */
public class IconFactory {

    public static final String ICONS_PATH = "/icons/";

    public static final int SMALL_SIZE = 16;

    public static final int BIG_SIZE = 24;

    private IconFactory() {
    }

    /** Ícone para menus. */
    public static Icon getIconSmall(String name) {
        return new ImageIcon(load(name, SMALL_SIZE, SMALL_SIZE, true));
    }

    /** Ícone para barras de ferramentas. */
    public static Icon getIconBig(String name) {
        return new ImageIcon(load(name, BIG_SIZE, BIG_SIZE, true));
    }

    /** Imagem pelo seu tamanho natural (um logótipo de 200x60 se não existir). */
    public static Image getImage(String fileName) {
        return load(fileName, 200, 60, false);
    }

    private static Image load(String name, int width, int height, boolean scale) {
        URL url = name == null ? null : IconFactory.class.getResource(ICONS_PATH + name);
        if (url != null) {
            ImageIcon icon = new ImageIcon(url);
            if (icon.getIconWidth() > 0) {
                Image image = icon.getImage();
                if (scale && (icon.getIconWidth() != width || icon.getIconHeight() != height)) {
                    image = image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
                }
                return image;
            }
        }
        BufferedImage blank = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        if (!scale) {
            Graphics g = blank.getGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
            g.dispose();
        }
        return blank;
    }
}
