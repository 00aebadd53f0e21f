/*
 * Wraps a JTextField whose document refuses any insertion that holds a character outside
 * accepted_field or would take the text past size_field characters, beeping instead of inserting.
 * Subclasses read the trimmed text through getText and convert it themselves.
 */
package pt.opensoft.swing.base;

import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Campo de texto com tamanho máximo e, opcionalmente, só com os caracteres dados.
 */
abstract class Text_Field extends UIField {

    protected JTextField text;

    /**
     * Maximum length; 0 means no limit. The field shows size + 1 columns.
     */
    protected int size_field;

    /** Caracteres aceites, ou null para qualquer um. */
    protected String accepted_field;

    protected Text_Field(String description, String number, int size, String accepted) {
        super(description, number);
        this.size_field = size;
        this.accepted_field = accepted;
        text = new JTextField(new LimitedDocument(), "", size + 1);
        component = text;
    }

    public void addActionListener(ActionListener l) {
        text.addActionListener(l);
    }

    public boolean isEmpty() {
        return text.getText().trim().length() == 0;
    }

    public void reset() {
        text.setText("");
    }

    public void setEditable(boolean editable) {
        text.setEditable(editable);
    }

    public void setSize(int size) {
        // The new limit holds for later insertions only; text that is already longer is kept.
        size_field = size;
        text.setColumns(size + 1);
    }

    protected String getText() {
        return text.getText().trim();
    }

    class LimitedDocument extends PlainDocument {
        /**
         * Typing and pasting both pass here, and each string is checked as a whole: with size 9
         * and 8 characters in place, pasting "12" is refused entirely rather than cut to one
         * digit.
         */
        public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
            if (str == null) {
                return;
            }
            if (accepted_field != null) {
                for (int i = 0; i < str.length(); i++) {
                    if (accepted_field.indexOf(str.charAt(i)) < 0) {
                        text.getToolkit().beep();
                        return;
                    }
                }
            }
            if (size_field > 0 && getLength() + str.length() > size_field) {
                text.getToolkit().beep();
                return;
            }
            super.insertString(offset, str, a);
        }
    }
}
