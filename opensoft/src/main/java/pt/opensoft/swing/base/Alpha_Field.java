/*
 * Text field whose value is its text, null when blank. Setting null clears the text.
 */
package pt.opensoft.swing.base;

/**
 * Texto livre. Em branco vale null.
 */
public class Alpha_Field extends Text_Field {

    public Alpha_Field(String description, String number) {
        super(description, number, 0, null);
    }

    Object getObjectValue() {
        return isEmpty() ? null : text.getText();
    }

    void setObjectValue(Object value) {
        text.setText(value == null ? "" : value.toString());
    }
}
