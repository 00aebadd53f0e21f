package pt.opensoft.swing;

import java.awt.Component;
import java.awt.Toolkit;

import javax.swing.JOptionPane;

/**
 * Base para notificadores de mensagens.<br>
 * Este notificador permite notificar ao utilizador uma determinada mensagem através
 * de uma caixa de diálogo, baseando-se no <code>JOptionPane</code>.
 *
 * @see javax.swing.JOptionPane
 */
public class MessageDialog {
    /**
     * Cria uma caixa de diálogo de mensagem associado a um componente.
     *
     * @param parent  - Componente que vai conter a caixa de diálogo.
     * @param title   - Titulo da caixa de diálogo.
     * @param message - Mensagem a notificar.
     * @param type    - Tipo de mensagem.
     */
    protected MessageDialog(Component parent, String title, String message, int type) {
        // Defaults to silent; subclasses choose whether to beep.
        this(parent, title, message, type, false);
    }

    /**
     * Cria uma caixa de diálogo de mensagem associado a um componente.
     *
     * @param parent  - Componente que vai conter a caixa de diálogo.
     * @param title   - Titulo da caixa de diálogo.
     * @param message - Mensagem a notificar.
     * @param type    - Tipo de mensagem.
     * @param beep    - True se devemos emitir um beep sonoro.
     */
    protected MessageDialog(Component parent, String title, String message, int type, boolean beep) {
        // The beep comes before showing, because the modal call below blocks until the dialog is
        // closed.
        if (beep) Toolkit.getDefaultToolkit().beep();
        // All the work happens in the constructor, and the object keeps no state.
        JOptionPane.showMessageDialog(parent, message, title, type);
        // Returns focus to the parent after closing, so the user goes back to the field that
        // raised the message.
        if (parent != null) parent.requestFocus();
    }
}
