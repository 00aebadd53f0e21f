/*
 * Keeps a Vector of values parallel, by index, to the combo's items. Reading maps the selected
 * index to its value. Writing maps a value to an index, falling back to the choice whose value is
 * null. Each change made from code sets adjusting, so the listeners registered here hear only the
 * user's selections. Those listeners receive copies of the events with the combo as source.
 */
package pt.opensoft.swing.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * Lista de escolhas não editável. Cada escolha tem um valor (null na escolha em branco).
 */
public class DropDown_Field extends UIField implements ActionListener {

    protected JComboBox combo = new JComboBox();

    /** Valores das escolhas, pela ordem da lista. */
    protected Vector values = new Vector();

    /**
     * Listeners are called in the order they were added.
     */
    protected Vector listeners = new Vector();

    /** Verdadeiro enquanto a escolha é mudada por código. */
    protected boolean adjusting;

    public DropDown_Field(String description, String number) {
        super(description, number);
        combo.addActionListener(this);
        component = combo;
    }

    public void addStringChoice(String value, String description) {
        addChoice(value, description);
    }

    public void addShortChoice(short value, String description) {
        addChoice(new Short(value), description);
    }

    protected void addChoice(Object value, String description) {
        values.add(value);
        // Adding the first item makes the combo select it and fire an action event; adjusting
        // keeps that event from reaching the listeners.
        adjusting = true;
        try {
            // The label is the description, else the value's text, else a single space for a blank
            // choice with no description.
            combo.addItem(description != null ? description : value != null ? value.toString() : " ");
        } finally {
            adjusting = false;
        }
    }

    public short getShortValue() {
        // Throws when nothing is chosen (null) or the chosen value is not a Short.
        return ((Short) getObjectValue()).shortValue();
    }

    public void setShortValue(short value) {
        setObjectValue(new Short(value));
    }

    public boolean isEmpty() {
        return getObjectValue() == null;
    }

    public void reset() {
        setObjectValue(null);
    }

    public void setEditable(boolean editable) {
        combo.setEnabled(editable);
    }

    public void setSize(int size) {
        StringBuffer prototype = new StringBuffer();
        // Example: size 3 gives the prototype "0000", one character more than the size.
        for (int i = 0; i <= size; i++) {
            prototype.append('0');
        }
        combo.setPrototypeDisplayValue(prototype.toString());
    }

    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    public void actionPerformed(ActionEvent e) {
        if (adjusting) {
            return;
        }
        // Copies the id, command, time and modifiers, with the combo as source.
        ActionEvent event = new ActionEvent(combo, e.getID(), e.getActionCommand(), e.getWhen(), e.getModifiers());
        for (int i = 0; i < listeners.size(); i++) {
            ((ActionListener) listeners.get(i)).actionPerformed(event);
        }
    }

    Object getObjectValue() {
        int index = combo.getSelectedIndex();
        return index < 0 ? null : values.get(index);
    }

    /**
     * Escolhe o valor dado, ou a escolha em branco se nenhuma tiver esse valor.
     */
    void setObjectValue(Object value) {
        // Example: with values [null, "A", "B"], setting "C" finds -1 and falls back to index 0,
        // the blank choice. With no null value the index stays -1 and the selection is cleared.
        int index = values.indexOf(value);
        if (index < 0) {
            index = values.indexOf(null);
        }
        adjusting = true;
        try {
            combo.setSelectedIndex(index);
        } finally {
            adjusting = false;
        }
    }

    String format(Object value) {
        int index = values.indexOf(value);
        // Turns a value into its label. A value not among the choices gives "".
        return index < 0 ? "" : combo.getItemAt(index).toString();
    }
}
