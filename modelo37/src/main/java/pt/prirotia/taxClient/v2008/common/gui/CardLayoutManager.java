package pt.prirotia.taxClient.v2008.common.gui;

import java.awt.CardLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import pt.opensoft.swing.base.Form;
import pt.opensoft.swing.base.FormContainer;
import pt.prirotia.taxClient.v2008.common.data.FormId;

/**
 * Uma carta por formulário da declaração. As cartas são reconstruídas sempre que o modelo
 * da declaração muda; cada subclasse constrói os seus formulários em createForm.
 */
public abstract class CardLayoutManager extends CardLayout implements FormContainer, ChangeListener, TreeModelListener {

    protected DeclaracaoTreeModel _declaracao;

    protected HelpManager _helpManager;

    private JPanel owner;

    private Map forms = new HashMap();

    protected CardLayoutManager(DeclaracaoTreeModel declaracao, HelpManager helpManager) {
        _declaracao = declaracao;
        _helpManager = helpManager;
        owner = new JPanel(this);
        declaracao.addTreeModelListener(this);
    }

    public JPanel getOwner() {
        return owner;
    }

    protected abstract Form createForm(FormId id, Object formData);

    public void treeStructureChanged(TreeModelEvent e) {
        owner.removeAll();
        forms.clear();
        for (Iterator it = _declaracao.getFormIds(); it.hasNext();) {
            FormId id = (FormId) it.next();
            Form form = createForm(id, _declaracao.getForm(id));
            forms.put(id.getFormType(), form);
            owner.add(new JScrollPane(form), id.getFormType());
        }
        owner.revalidate();
        owner.repaint();
    }

    public void treeNodesChanged(TreeModelEvent e) {
        treeStructureChanged(e);
    }

    public void treeNodesInserted(TreeModelEvent e) {
        treeStructureChanged(e);
    }

    public void treeNodesRemoved(TreeModelEvent e) {
        treeStructureChanged(e);
    }

    public void showForm(FormId id) {
        show(owner, id.getFormType());
    }

    /**
     * Mostra o formulário do primeiro elemento do caminho (por exemplo "Rosto" em
     * "Rosto.t1.fQ01_Declarante") e põe o foco no campo indicado pelo resto.
     */
    public void focus(String fieldPath) {
        int dot = fieldPath.indexOf('.');
        String formType = (dot < 0) ? fieldPath : fieldPath.substring(0, dot);
        Form form = (Form) forms.get(formType);
        if (form != null) {
            show(owner, formType);
            form.focus(fieldPath);
        }
    }

    /** Um campo de um formulário mudou: a declaração tem alterações por gravar. */
    public void stateChanged(ChangeEvent e) {
        _declaracao.setModified(true);
    }
}
