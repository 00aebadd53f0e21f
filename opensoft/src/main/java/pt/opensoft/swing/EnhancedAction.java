package pt.opensoft.swing;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Acção de menu e de barra de ferramentas, com um ícone pequeno (menus) e um grande (barras).
 */
public abstract class EnhancedAction extends AbstractAction {

    public static final String BIG_ICON = Action.LARGE_ICON_KEY;

    protected EnhancedAction(String name) {
        super(name);
    }

    protected EnhancedAction(String name, Icon smallIcon, Icon bigIcon) {
        super(name, smallIcon);
        putValue(BIG_ICON, bigIcon);
        putValue(SHORT_DESCRIPTION, name);
    }

    public Icon getSmallIcon() {
        return (Icon) getValue(SMALL_ICON);
    }

    public Icon getBigIcon() {
        return (Icon) getValue(BIG_ICON);
    }
}
