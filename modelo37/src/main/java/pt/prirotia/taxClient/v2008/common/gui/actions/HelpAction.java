/*
 * Help action bound to F1 that asks the help manager to show help for the table that last had
 * focus.
 */
package pt.prirotia.taxClient.v2008.common.gui.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import pt.opensoft.swing.EnhancedAction;
import pt.opensoft.swing.GUIParameters;
import pt.opensoft.swing.IconFactory;
import pt.prirotia.taxClient.v2008.common.gui.HelpManager;

/**
 * "Ajuda de Preenchimento" (F1): a ajuda do último quadro que teve o foco.
 */
public class HelpAction extends EnhancedAction {

    private HelpManager helpManager;

    public HelpAction(HelpManager helpManager) {
        super("Ajuda de Preenchimento", IconFactory.getIconSmall(GUIParameters.ICON_AJUDA), IconFactory.getIconBig(GUIParameters.ICON_AJUDA));
        this.helpManager = helpManager;
        // F1 without modifiers is the accelerator.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
    }

    public void actionPerformed(ActionEvent e) {
        helpManager.showHelp();
    }
}
