package pt.prirotia.taxClient.v2008.common.gui;

import javax.swing.JMenu;

/**
 * Menu para acrescentar e apagar anexos da declaração.
 */
public class AnexosMenu extends JMenu {

    public AnexosMenu() {
        super("Anexos");
    }
}
