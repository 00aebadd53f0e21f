package pt.opensoft.swing.base;

import javax.swing.JTextField;

/**
 * Montante em euros, com duas casas decimais, guardado como <code>long</code> em cêntimos
 * (por exemplo "1234,50" vale 123450). <code>setSize</code> dá o número máximo de algarismos.
 */
public class Money_Field extends Text_Field {

    public Money_Field(String description, String number) {
        super(description, number, 0, "0123456789,");
        text.setHorizontalAlignment(JTextField.RIGHT);
    }

    public void setSize(int size) {
        // the separator takes one more character
        super.setSize(size + 1);
    }

    Object getObjectValue() {
        if (isEmpty()) {
            return null;
        }
        String value = getText();
        int comma = value.indexOf(',');
        String euros = comma < 0 ? value : value.substring(0, comma);
        String cents = comma < 0 ? "" : value.substring(comma + 1).replaceAll(",", "");
        cents = (cents + "00").substring(0, 2);
        return new Long(Long.parseLong("0" + euros) * 100 + Long.parseLong(cents));
    }

    void setObjectValue(Object value) {
        text.setText(format(value));
    }

    String format(Object value) {
        if (value == null) {
            return "";
        }
        long cents = ((Long) value).longValue();
        String sign = cents < 0 ? "-" : "";
        cents = Math.abs(cents);
        long rest = cents % 100;
        return sign + (cents / 100) + "," + (rest < 10 ? "0" : "") + rest;
    }
}
