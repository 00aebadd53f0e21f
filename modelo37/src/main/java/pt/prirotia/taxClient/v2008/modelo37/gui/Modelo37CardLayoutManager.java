package pt.prirotia.taxClient.v2008.modelo37.gui;

import java.awt.Component;
import java.awt.Container;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import pt.opensoft.swing.base.Form;
import pt.prirotia.taxClient.v2008.common.data.FormId;
import pt.prirotia.taxClient.v2008.common.gui.CardLayoutManager;
import pt.prirotia.taxClient.v2008.common.gui.DeclaracaoTreeModel;
import pt.prirotia.taxClient.v2008.common.gui.HelpManager;
import pt.prirotia.taxClient.v2008.modelo37.data.DeclaracaoModelo37Params;
import pt.prirotia.taxClient.v2008.modelo37.data.Rosto;
import pt.prirotia.taxClient.v2008.modelo37.ui.rosto.DefaultRosto_UI;
import pt.prirotia.taxClient.v2008.modelo37.ui.rosto.Rosto_UI;

/**
 * O formulário do Modelo 37: o Rosto, só de leitura quando os valores de arranque o dizem,
 * com o NIF, o ano e o serviço de finanças fixos quando há valores de arranque.
 */
public class Modelo37CardLayoutManager extends CardLayoutManager {

    private Map initialValues;

    public Modelo37CardLayoutManager(DeclaracaoTreeModel declaracao, HelpManager helpManager, Map initialValues) {
        super(declaracao, helpManager);
        this.initialValues = initialValues;
    }

    protected Form createForm(FormId id, Object data) {
        boolean readOnly = initialValues != null
                && DeclaracaoModelo37Params.READ_ONLY_FLAG.equals(initialValues.get(DeclaracaoModelo37Params.READ_WRITE));
        Form form = Rosto_UI.createRosto(this, DeclaracaoModelo37Params.ROSTO_NAME, (Rosto) data, this, readOnly);
        if (readOnly)
            setReadOnly(form);
        return DefaultRosto_UI.createRosto(form, initialValues);
    }

    /** Tira a edição a cada campo, escolha, tabela de linhas e botão (as barras de deslocamento ficam). */
    private static void setReadOnly(Container container) {
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component c = container.getComponent(i);
            if (c instanceof JTextComponent)
                ((JTextComponent) c).setEditable(false);
            else if (c instanceof JComboBox || c instanceof AbstractButton || c instanceof JTable)
                c.setEnabled(false);
            else if (c instanceof Container && !(c instanceof JScrollBar))
                setReadOnly((Container) c);
        }
    }
}
