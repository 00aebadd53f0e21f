/*
 * Combo model over a growing list of strings. The selection is held apart from the list and may be
 * any object, including one not among the options.
 */
package pt.opensoft.swing;

import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Modelo das opções de um <code>Select</code>. Começa sem nenhuma opção seleccionada.
 */
public class SelectModel extends AbstractListModel implements ComboBoxModel {

    protected Vector options = new Vector();

    protected Object selected;

    public SelectModel() {
        super();
    }

    public void addOption(String option) {
        options.add(option);
    }

    public int getSize() {
        return options.size();
    }

    public Object getElementAt(int index) {
        return options.get(index);
    }

    public Object getSelectedItem() {
        return selected;
    }

    public void setSelectedItem(Object item) {
        selected = item;
        // The index pair -1, -1 is the combo-box convention for a change of selection.
        fireContentsChanged(this, -1, -1);
    }
}
