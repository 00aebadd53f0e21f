package pt.opensoft.swing;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Barra de ferramentas cujos botões mostram o ícone grande e o nome de cada acção.
 */
public class EnhancedToolBar extends JToolBar {

    protected int textPosition;

    public EnhancedToolBar(int orientation) {
        this(orientation, SwingConstants.BOTTOM);
    }

    /**
     * @param textPosition posição do texto em relação ao ícone (SwingConstants.BOTTOM, RIGHT, ...)
     */
    public EnhancedToolBar(int orientation, int textPosition) {
        super(orientation);
        this.textPosition = textPosition;
        setFloatable(false);
    }

    public JButton add(Action action) {
        JButton button = new JButton(action);
        Object big = action.getValue(EnhancedAction.BIG_ICON);
        if (big != null) {
            button.setIcon((Icon) big);
        }
        if (textPosition == SwingConstants.BOTTOM || textPosition == SwingConstants.TOP) {
            button.setVerticalTextPosition(textPosition);
            button.setHorizontalTextPosition(SwingConstants.CENTER);
        } else {
            button.setHorizontalTextPosition(textPosition);
        }
        add(button);
        return button;
    }
}
