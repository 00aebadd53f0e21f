package pt.opensoft.swing.base;

/**
 * Número de identificação fiscal: até 9 algarismos, guardado como <code>long</code>.
 * O dígito de controlo é verificado pelo validador da declaração, não pelo campo.
 */
public class NIF_Field extends Text_Field {

    public NIF_Field(String description, String number) {
        super(description, number, 9, "0123456789");
    }

    public long getValue() {
        return Long.parseLong(getText());
    }

    public void setValue(long value) {
        text.setText(Long.toString(value));
    }

    Object getObjectValue() {
        return isEmpty() ? null : new Long(getValue());
    }

    void setObjectValue(Object value) {
        text.setText(value == null ? "" : value.toString());
    }
}
