/*
 * Shows the declaration's forms as a tree with a hidden root and listens to its own selections.
 * Each selected form is handed to the card layout manager to be displayed.
 */
package pt.prirotia.taxClient.v2008.common.gui;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import pt.prirotia.taxClient.v2008.common.data.FormId;

/**
 * Árvore dos formulários da declaração: escolher um formulário mostra-o.
 */
public class FormTree extends JTree implements TreeSelectionListener {

    private DeclaracaoTreeModel model;

    private CardLayoutManager clm;

    public FormTree(DeclaracaoTreeModel model, CardLayoutManager clm) {
        super(model);
        this.model = model;
        this.clm = clm;
        setRootVisible(false);
        addTreeSelectionListener(this);
    }

    public void valueChanged(TreeSelectionEvent e) {
        int index = model.getForms().indexOf(e.getPath().getLastPathComponent());
        // A node that is not in the form list gives index -1 and is ignored.
        if (index < 0) {
            return;
        }
        java.util.Iterator ids = model.getFormIds();
        // Skips index ids, so index 2 skips two ids and shows the third. This relies on getForms
        // and getFormIds listing forms in the same order.
        for (int i = 0; i < index; i++) {
            ids.next();
        }
        clm.showForm((FormId) ids.next());
    }
}
