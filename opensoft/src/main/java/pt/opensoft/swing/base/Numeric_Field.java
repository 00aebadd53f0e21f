package pt.opensoft.swing.base;

/**
 * Número inteiro sem sinal (por exemplo um código de serviço de finanças).
 */
public class Numeric_Field extends Text_Field {

    protected int decimals;

    protected boolean flag;

    /**
     * @param decimals casas decimais; os quadros desta declaração só usam 0.
     */
    public Numeric_Field(String description, String number, int decimals, boolean flag) {
        super(description, number, 0, "0123456789");
        this.decimals = decimals;
        this.flag = flag;
    }

    public short getShortValue() {
        return Short.parseShort(getText());
    }

    public void setShortValue(short value) {
        text.setText(Short.toString(value));
    }

    Object getObjectValue() {
        return isEmpty() ? null : new Short(getShortValue());
    }

    void setObjectValue(Object value) {
        text.setText(value == null ? "" : value.toString());
    }
}
