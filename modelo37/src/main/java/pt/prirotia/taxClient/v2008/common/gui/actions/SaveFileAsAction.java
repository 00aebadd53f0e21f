/*
 * Asks for an XML file, writes the declaration there, and supplies saveTo, the write routine
 * shared with the plain save action. saveAs normalizes the chosen name, confirms overwriting,
 * calls saveTo, and on success records the file, clears the modified flag and sets the title.
 * saveTo writes to a temporary file in ISO-8859-1 and only then moves it into place.
 */
package pt.prirotia.taxClient.v2008.common.gui.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import pt.opensoft.swing.EnhancedAction;
import pt.opensoft.swing.ErrorDialog;
import pt.opensoft.swing.GUIParameters;
import pt.opensoft.swing.IconFactory;
import pt.prirotia.taxClient.v2008.common.gui.DeclaracaoTreeModel;
import pt.prirotia.taxClient.v2008.common.gui.Titleable;

/**
 * "Gravar Como": escolhe um ficheiro XML e grava nele a declaração.
 */
public abstract class SaveFileAsAction extends EnhancedAction {

    /** A codificação dos ficheiros da declaração, a que o cabeçalho XML declara. */
    public static final String ENCODING = "ISO-8859-1";

    protected Titleable _parent;

    protected DeclaracaoTreeModel _declaracao;

    /**
     * Title at construction, before any file name is added.
     */
    private String baseTitle;

    protected SaveFileAsAction(Titleable parent, DeclaracaoTreeModel declaracao) {
        super("Gravar Como", IconFactory.getIconSmall(GUIParameters.ICON_GRAVAR_COMO), IconFactory.getIconBig(GUIParameters.ICON_GRAVAR_COMO));
        _parent = parent;
        _declaracao = declaracao;
        baseTitle = (parent == null) ? null : parent.getTitle();
    }

    public void actionPerformed(ActionEvent e) {
        saveAs();
    }

    public boolean saveAs() {
        Component owner = (_parent instanceof Component) ? (Component) _parent : null;
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("Declarações (*.xml)", new String[] {"xml"}));
        if (chooser.showSaveDialog(owner) != JFileChooser.APPROVE_OPTION)
            return false;
        File file = chooser.getSelectedFile();
        // Adds ".xml" unless the name already ends with it in any case: "decl" becomes "decl.xml",
        // and "DECL.XML" stays as it is.
        if (!file.getName().toLowerCase().endsWith(".xml"))
            file = new File(file.getPath() + ".xml");
        // An existing file is replaced only after Yes; No or closing the dialog returns false.
        if (file.exists() && JOptionPane.showConfirmDialog(owner, "O ficheiro " + file.getName() + " já existe. Deseja substituí-lo?",
                "Gravar Como", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return false;
        // The model and the title change only after a successful write.
        if (!saveTo(_parent, file, this))
            return false;
        _declaracao.setFile(file);
        _declaracao.setModified(false);
        if (_parent != null)
            _parent.setTitle(baseTitle + " - " + file.getName());
        return true;
    }

    /**
     * Grava a declaração num ficheiro temporário, que só substitui o ficheiro quando a escrita
     * termina; um erro é mostrado ao utilizador.
     */
    static boolean saveTo(Titleable parent, File file, EnhancedAction action) {
        // The temporary name is the target plus ".tmp", for example "a.xml.tmp".
        File temp = new File(file.getPath() + ".tmp");
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(temp), ENCODING);
            try {
                // Calls the write of the action that asked, so plain save and Save As each use
                // their own subclass output.
                if (action instanceof SaveFileAction)
                    ((SaveFileAction) action).write(writer);
                else
                    ((SaveFileAsAction) action).write(writer);
            } finally {
                // Closed before the swap, so all buffered text reaches the temporary file.
                writer.close();
            }
            // Reads as (exists and delete fails) or rename fails. A failed delete throws without
            // trying the rename; otherwise the rename is tried, and if it fails the method throws.
            if (file.exists() && !file.delete() || !temp.renameTo(file))
                throw new IOException("Não foi possível gravar " + file.getPath());
            return true;
        } catch (IOException e) {
            // Removes the temporary file and shows the message. The false result tells callers not
            // to clear the modified flag.
            temp.delete();
            new ErrorDialog((parent instanceof Component) ? (Component) parent : null, "Gravar", e.getMessage());
            return false;
        }
    }

    protected abstract void write(Writer writer) throws IOException;
}
