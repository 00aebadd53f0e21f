/*
 * Keeps a single choice among radio buttons, each stored under a key with a byte value. A
 * ButtonGroup allows at most one selected button, and the value is read back by scanning the
 * choices in the order they were added. The panel in component does not hold the buttons; the
 * table places them, using getChoice. Listeners are attached only to buttons already in the group,
 * so every addChoice must come before addActionListener and addFocusListener.
 */
package pt.opensoft.swing.base;

import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Escolha única entre botões. Cada botão tem uma chave e um valor; o quadro coloca os botões.
 */
public class Radio_Field extends UIField {

    public static class Choice {
        public JRadioButton b;

        public byte value;

        Choice(JRadioButton b, byte value) {
            this.b = b;
            this.value = value;
        }
    }

    protected ButtonGroup group = new ButtonGroup();

    /**
     * Insertion order decides which button gets focus and the order in which choices are scanned.
     */
    protected Map choices = new LinkedHashMap();

    public Radio_Field(String description, String number) {
        super(description, number);
        component = new JPanel();
    }

    public void addChoice(String key, String description, byte value) {
        JRadioButton b = new JRadioButton(description);
        b.setOpaque(false);
        group.add(b);
        choices.put(key, new Choice(b, value));
    }

    public Choice getChoice(String key) {
        return (Choice) choices.get(key);
    }

    public JComponent getFocusableComponent() {
        // Focus goes to the first choice added, or to the empty panel when there is none.
        return choices.isEmpty() ? component : ((Choice) choices.values().iterator().next()).b;
    }

    public byte getValue() {
        // Requires a selected button: with none, getObjectValue returns null and this throws
        // NullPointerException.
        return ((Byte) getObjectValue()).byteValue();
    }

    public void setValue(byte value) {
        setObjectValue(new Byte(value));
    }

    public boolean isEmpty() {
        return group.getSelection() == null;
    }

    public void reset() {
        group.clearSelection();
    }

    public void setEditable(boolean editable) {
        for (Enumeration e = group.getElements(); e.hasMoreElements();) {
            ((JRadioButton) e.nextElement()).setEnabled(editable);
        }
    }

    public void setSize(int size) {
    }

    public void addActionListener(ActionListener l) {
        for (Enumeration e = group.getElements(); e.hasMoreElements();) {
            ((JRadioButton) e.nextElement()).addActionListener(l);
        }
    }

    public void addFocusListener(FocusListener l) {
        for (Enumeration e = group.getElements(); e.hasMoreElements();) {
            ((JRadioButton) e.nextElement()).addFocusListener(l);
        }
    }

    Object getObjectValue() {
        Object[] all = choices.values().toArray();
        for (int i = 0; i < all.length; i++) {
            Choice choice = (Choice) all[i];
            if (choice.b.isSelected()) {
                return new Byte(choice.value);
            }
        }
        return null;
    }

    /**
     * Selecciona o botão com esse valor (setSelected não gera acções).
     */
    void setObjectValue(Object value) {
        group.clearSelection();
        Object[] all = choices.values().toArray();
        for (int i = 0; i < all.length; i++) {
            Choice choice = (Choice) all[i];
            // A null value, or one that no choice has, leaves every button clear.
            if (value != null && ((Byte) value).byteValue() == choice.value) {
                choice.b.setSelected(true);
            }
        }
    }
}
