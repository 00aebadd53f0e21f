package pt.opensoft.swing;

import java.awt.Color;

public class ColorUtil {

    private ColorUtil() {
    }

    /**
     * Multiplica cada componente RGB pelo factor dado (0.90 escurece 10%), mantendo a transparência.
     */
    public static Color darken(Color color, double factor) {
        return new Color(Math.max((int) (color.getRed() * factor), 0),
                         Math.max((int) (color.getGreen() * factor), 0),
                         Math.max((int) (color.getBlue() * factor), 0),
                         color.getAlpha());
    }
}
