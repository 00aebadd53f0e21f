/*
 * Saves the declaration to the file it came from, or hands over to Save As when it has none.
 * Subclasses provide write, which saveTo calls on this action.
 */
package pt.prirotia.taxClient.v2008.common.gui.actions;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.Writer;

import pt.opensoft.swing.EnhancedAction;
import pt.opensoft.swing.GUIParameters;
import pt.opensoft.swing.IconFactory;
import pt.prirotia.taxClient.v2008.common.gui.DeclaracaoTreeModel;

/**
 * "Gravar": grava a declaração no seu ficheiro, ou pede um com "Gravar Como".
 */
public abstract class SaveFileAction extends EnhancedAction {

    protected DeclaracaoTreeModel _declaracao;

    protected SaveFileAsAction _saveAs;

    protected SaveFileAction(DeclaracaoTreeModel declaracao, SaveFileAsAction saveAs) {
        super("Gravar", IconFactory.getIconSmall(GUIParameters.ICON_GRAVAR), IconFactory.getIconBig(GUIParameters.ICON_GRAVAR));
        _declaracao = declaracao;
        _saveAs = saveAs;
    }

    public void actionPerformed(ActionEvent e) {
        save();
    }

    public boolean save() {
        // A new declaration has no file yet, so Save As picks one, records it and clears the
        // modified flag itself.
        if (_declaracao.getFile() == null)
            return _saveAs.saveAs();
        // Uses the Save As action's parent as dialog owner. On failure the modified flag stays
        // set.
        if (!SaveFileAsAction.saveTo(_saveAs._parent, _declaracao.getFile(), this))
            return false;
        _declaracao.setModified(false);
        return true;
    }

    protected abstract void write(Writer writer) throws IOException;
}
