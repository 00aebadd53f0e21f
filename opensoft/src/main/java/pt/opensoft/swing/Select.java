package pt.opensoft.swing;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListDataEvent;

/**
 * Disponibiliza um componente de uma selecção, composto por uma etiqueta de texto, e
 * por um campo de selecção rápida.<br>
 * Utilize este selector em vez do <code>JComboBox</code> para poder associar etiquetas
 * aos campos de selecção tal como acontece com os restantes componentes desta
 * biblioteca ( Tab, Field, Select ), pois segue o padrão de utilização dos
 * campos de introdução ( elementos compostos por etiqueta + selecção / campo ).
 */
public class Select extends JPanel {
    /**
     * Reference to text label.
     */
    protected JLabel label = new JLabel("", JLabel.RIGHT);
    /**
     * Reference to selection field.
     */
    protected JComboBox select;
    /**
     * Reference to selection model.
     */
    protected SelectModel model;

    /**
     * Cria um campo de de selecção inicialmente vazio
     */
    public Select() {
        // init runs after field initializers, so the label already exists when setLabelFor is
        // called.
        super();
        init();
    }

    /**
     * Cria um campo de de selecção inicialmente vazio
     *
     * @param label Texto do campo de selecção
     */
    public Select(String label) {
        super();
        init();
        // The label is never added to this panel. Callers place it and the combo box through the
        // getters.
        this.label.setText(label);
    }

    /**
     * Inicializa um campo de de selecção
     */
    protected void init() {
        model = new SelectModel();
        // The combo box reads options and the selection from this shared model.
        select = new JComboBox(model);
        label.setLabelFor(select);
    }

    /**
     * Coloca um listener no controlador de selecção
     *
     * @param l a instância do listener
     */
    public void addActionListener(ActionListener l) {
        select.addActionListener(l);
    }

    /**
     * Adiciona uma opção ao campo de selecção
     *
     * @param option Opção String para adicionar
     */
    public void addOption(String option) {
        model.addOption(option);
        // Tells the combo box directly about the new last index. For example, after the third
        // option the interval is 2..2.
        ListDataEvent event = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, model.getSize() - 1, model.getSize() - 1);
        select.contentsChanged(event);
    }

    /**
     * Obtém a etiqueta de texto associada ao campo de selecção
     */
    public Component getLabel() {
        return label;
    }

    /**
     * Obtém o campo se selecção.
     */
    public Component getSelect() {
        return select;
    }

    /**
     * Obtém a opção seleccionada.
     */
    public Object getSelectedItem() {
        return model.getSelectedItem();
    }

    /**
     * Coloca uma opção seleccionada
     *
     * @param item O objecto String das opções
     */
    public void setSelectedItem(Object item) {
        model.setSelectedItem(item);
    }

    /**
     * Habilita / desabilita o campo de selecção.
     */
    public void setEnabled(boolean b) {
        select.setEnabled(b);
        // The label is left as it is; only the combo box and the panel change.
        super.setEnabled(b);
    }
}
