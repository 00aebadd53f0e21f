package pt.opensoft.swing.base;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Um campo de um quadro, composto pela descrição (<code>label</code>), pelo número
 * (<code>num</code>) e pelo componente de introdução (<code>component</code>), que o quadro
 * dispõe em separado.<br>
 * Os valores colocados por código (<code>setValue</code>, <code>reset</code>, ...) não são
 * comunicados aos <code>ActionListener</code>: só as alterações do utilizador o são.
 */
public abstract class UIField {

    public JLabel label;

    public JLabel num;

    public JComponent component;

    protected UIField(String description, String number) {
        label = new JLabel(description);
        num = new JLabel(number, SwingConstants.CENTER);
        num.setOpaque(true);
        num.setBackground(Color.WHITE);
        num.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK),
                BorderFactory.createEmptyBorder(1, 3, 1, 3)));
    }

    public JComponent getFocusableComponent() {
        return component;
    }

    public void addFocusListener(FocusListener l) {
        getFocusableComponent().addFocusListener(l);
    }

    public abstract void addActionListener(ActionListener l);

    public abstract boolean isEmpty();

    public abstract void reset();

    public abstract void setEditable(boolean editable);

    /**
     * Largura do campo e, nos campos de texto, o número máximo de caracteres.
     */
    public abstract void setSize(int size);

    /**
     * O valor como objecto do tipo da coluna (Long, Short ou String), ou null se vazio.
     */
    abstract Object getObjectValue();

    abstract void setObjectValue(Object value);

    /**
     * O texto com que o valor é mostrado numa tabela.
     */
    String format(Object value) {
        return value == null ? "" : value.toString();
    }
}
