package pt.prirotia.taxClient.v2008.common.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import pt.prirotia.taxClient.v2008.common.data.Declaracao;
import pt.prirotia.taxClient.v2008.common.data.FormId;

/**
 * A declaração em edição, vista como árvore: a raiz é a declaração e as folhas são os seus
 * formulários, por ordem. Guarda também o ficheiro e se há alterações por gravar.
 */
public class DeclaracaoTreeModel extends Declaracao implements TreeModel {

    private List listeners = new ArrayList();

    private boolean modified;

    private File file;

    public DeclaracaoTreeModel() {
        super();
    }

    public void addForm(FormId id, Object form) {
        super.addForm(id, form);
        reload();
    }

    /** Avisa quem mostra a declaração de que deve reconstruir tudo a partir dos dados. */
    public void reload() {
        TreeModelEvent event = new TreeModelEvent(this, new Object[] {this});
        Object[] all = listeners.toArray();
        for (int i = 0; i < all.length; i++) {
            ((TreeModelListener) all[i]).treeStructureChanged(event);
        }
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /** Os formulários, pela ordem da declaração. */
    public List getForms() {
        List forms = new ArrayList();
        for (Iterator it = getFormIds(); it.hasNext();) {
            forms.add(getForm((FormId) it.next()));
        }
        return forms;
    }

    public Object getRoot() {
        return this;
    }

    public Object getChild(Object parent, int index) {
        return getForms().get(index);
    }

    public int getChildCount(Object parent) {
        return (parent == this) ? getForms().size() : 0;
    }

    public boolean isLeaf(Object node) {
        return node != this;
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public int getIndexOfChild(Object parent, Object child) {
        return (parent == this) ? getForms().indexOf(child) : -1;
    }

    public void addTreeModelListener(TreeModelListener l) {
        listeners.add(l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listeners.remove(l);
    }
}
