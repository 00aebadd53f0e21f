/*
 * Loads a declaration from an XML file the user chooses into the shared model. actionPerformed
 * first asks the new-file action whether unsaved changes may be dropped, then shows a file
 * chooser. open resets the model, lets the subclass read the file in the declaration encoding, and
 * on success records the file, clears the modified flag and adds the file name to the title.
 */
package pt.prirotia.taxClient.v2008.common.gui.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import pt.opensoft.swing.EnhancedAction;
import pt.opensoft.swing.ErrorDialog;
import pt.opensoft.swing.GUIParameters;
import pt.opensoft.swing.IconFactory;
import pt.prirotia.taxClient.v2008.common.data.InvalidMessageException;
import pt.prirotia.taxClient.v2008.common.gui.DeclaracaoTreeModel;
import pt.prirotia.taxClient.v2008.common.gui.Titleable;

/**
 * "Abrir": lê uma declaração de um ficheiro XML; um ficheiro inválido é recusado com a
 * sua mensagem e fica uma declaração nova.
 */
public abstract class OpenFileAction extends EnhancedAction {

    protected Titleable _parent;

    protected DeclaracaoTreeModel _declaracao;

    protected SaveFileAction _save;

    protected NewFileAction _newFile;

    private String baseTitle;

    protected OpenFileAction(Titleable parent, DeclaracaoTreeModel declaracao, SaveFileAction save, NewFileAction newFile) {
        super("Abrir", IconFactory.getIconSmall(GUIParameters.ICON_ABRIR), IconFactory.getIconBig(GUIParameters.ICON_ABRIR));
        _parent = parent;
        _declaracao = declaracao;
        _save = save;
        _newFile = newFile;
        baseTitle = (parent == null) ? null : parent.getTitle();
    }

    public void actionPerformed(ActionEvent e) {
        // Stops here if the user cancels or a requested save fails.
        if (!_newFile.confirmDiscard())
            return;
        Component owner = (_parent instanceof Component) ? (Component) _parent : null;
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("Declarações (*.xml)", new String[] {"xml"}));
        if (chooser.showOpenDialog(owner) != JFileChooser.APPROVE_OPTION)
            return;
        open(chooser.getSelectedFile());
    }

    /** Lê o ficheiro para a declaração. @return false se foi recusado. */
    public boolean open(File file) {
        // Reset first, so reading starts from a fresh declaration.
        _newFile.newDeclaration();
        try {
            // Decodes with the same encoding that saving writes.
            Reader reader = new InputStreamReader(new FileInputStream(file), SaveFileAsAction.ENCODING);
            try {
                read(reader);
            } finally {
                // Closed in finally, so the file is released also when reading fails.
                reader.close();
            }
        } catch (IOException e) {
            // Read, format and number errors all go to refuse, which leaves a fresh declaration
            // and returns false.
            return refuse(e);
        } catch (InvalidMessageException e) {
            return refuse(e);
        } catch (NumberFormatException e) {
            return refuse(e);
        }
        _declaracao.reload();
        _declaracao.setFile(file);
        _declaracao.setModified(false);
        if (_parent != null)
            _parent.setTitle(baseTitle + " - " + file.getName());
        return true;
    }

    private boolean refuse(Exception e) {
        // Uses the exception class name when the exception has no message.
        String message = (e.getMessage() == null) ? e.getClass().getName() : e.getMessage();
        new ErrorDialog((_parent instanceof Component) ? (Component) _parent : null, "Abrir", "<html>" + message + "</html>");
        // Resets again so a partly read file does not stay in the model.
        _newFile.newDeclaration();
        return false;
    }

    protected abstract void read(Reader reader) throws IOException;
}
