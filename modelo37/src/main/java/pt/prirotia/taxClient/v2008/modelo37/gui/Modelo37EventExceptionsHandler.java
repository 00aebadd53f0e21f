/*
 * Logs an unexpected throwable and shows its message in an error dialog. When the throwable has no
 * message, its class name is shown instead.
 */
package pt.prirotia.taxClient.v2008.modelo37.gui;

import javax.swing.SwingUtilities;

import pt.opensoft.logging.Logger;
import pt.opensoft.swing.ErrorDialog;

/**
 * Um erro inesperado da janela: fica no registo e é mostrado ao utilizador.
 */
public class Modelo37EventExceptionsHandler {

    private static Logger logger = Logger.getDefault().getWrapper();

    public Modelo37EventExceptionsHandler() {
    }

    public void handle(Throwable t) {
        logger.error("Erro inesperado", t);
        final String message = (t.getMessage() == null) ? t.getClass().getName() : t.getMessage();
        Runnable show = new Runnable() {
            public void run() {
                new ErrorDialog(null, "Erro", "<html>Ocorreu um erro inesperado:<br>" + message + "</html>");
            }
        };
        // Swing components belong on the event dispatch thread, so a call from any other thread
        // queues the dialog there rather than building it directly.
        if (SwingUtilities.isEventDispatchThread())
            show.run();
        else
            SwingUtilities.invokeLater(show);
    }
}
