/*
 * Starts a new declaration after offering to save unsaved changes. The open action also calls
 * confirmDiscard before loading a file and reuses newDeclaration to reset state. Subclasses supply
 * only createNewDeclaration, which builds the fresh data before the shared model is cleared,
 * reloaded and marked unmodified.
 */
package pt.prirotia.taxClient.v2008.common.gui.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import pt.opensoft.swing.EnhancedAction;
import pt.opensoft.swing.GUIParameters;
import pt.opensoft.swing.IconFactory;
import pt.prirotia.taxClient.v2008.common.gui.DeclaracaoTreeModel;
import pt.prirotia.taxClient.v2008.common.gui.Titleable;

/**
 * "Novo": começa uma declaração nova, depois de perguntar se grava as alterações.
 */
public abstract class NewFileAction extends EnhancedAction {

    protected Titleable _parent;

    protected DeclaracaoTreeModel _declaracao;

    protected SaveFileAction _save;

    /**
     * Window title taken at construction, before any file name is added; newDeclaration restores
     * it.
     */
    private String baseTitle;

    protected NewFileAction(Titleable parent, DeclaracaoTreeModel declaracao, SaveFileAction save) {
        super("Novo", IconFactory.getIconSmall(GUIParameters.ICON_NOVO), IconFactory.getIconBig(GUIParameters.ICON_NOVO));
        _parent = parent;
        _declaracao = declaracao;
        _save = save;
        baseTitle = (parent == null) ? null : parent.getTitle();
    }

    public void actionPerformed(ActionEvent e) {
        if (confirmDiscard())
            newDeclaration();
    }

    /**
     * Com alterações por gravar pergunta se as grava: Sim grava (e pára se não gravar),
     * Cancelar pára.
     *
     * @return true para continuar.
     */
    public boolean confirmDiscard() {
        // An unmodified declaration continues at once, without a dialog.
        if (!_declaracao.isModified())
            return true;
        int answer = JOptionPane.showOptionDialog((_parent instanceof Component) ? (Component) _parent : null,
                "Deseja gravar as alterações?", "Modelo", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, new Object[] {"Sim", "Não", "Cancelar"}, "Sim");
        // Yes continues only if the save succeeds, so a cancelled Save As returns false and stops.
        if (answer == JOptionPane.YES_OPTION)
            return _save.save();
        // No continues; Cancel or closing the dialog gives any other answer and stops.
        return answer == JOptionPane.NO_OPTION;
    }

    public void newDeclaration() {
        createNewDeclaration();
        _declaracao.setFile(null);
        _declaracao.reload();
        _declaracao.setModified(false);
        // Clears the file and then the modified flag after reload, so the new declaration starts
        // with no file and unmodified.
        if (_parent != null)
            _parent.setTitle(baseTitle);
    }

    protected abstract void createNewDeclaration();
}
