/*
 * Writes the declaration as an HTML page built by Modelo37Html to a temporary .html file, then
 * hands that file's URL to BrowserControl to open. Any failure, whether creating the file, writing
 * it or opening the browser, ends in an ErrorDialog that shows the exception message.
 */
package pt.prirotia.taxClient.v2008.modelo37.gui.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import pt.opensoft.swing.BrowserControl;
import pt.opensoft.swing.EnhancedAction;
import pt.opensoft.swing.ErrorDialog;
import pt.opensoft.swing.GUIParameters;
import pt.opensoft.swing.IconFactory;
import pt.prirotia.taxClient.v2008.common.gui.DeclaracaoTreeModel;
import pt.prirotia.taxClient.v2008.modelo37.ui.Modelo37Html;

/**
 * "Imprimir": abre no browser a listagem HTML da declaração, que pede a impressão ao abrir.
 */
public class Modelo37PrintAction extends EnhancedAction {

    /**
     * The declaration is read each time the action fires, so the listing shows the declaration as
     * it is at that moment.
     */
    private DeclaracaoTreeModel declaracao;

    public Modelo37PrintAction(DeclaracaoTreeModel declaracao) {
        super("Imprimir", IconFactory.getIconSmall(GUIParameters.ICON_IMPRIMIR), IconFactory.getIconBig(GUIParameters.ICON_IMPRIMIR));
        this.declaracao = declaracao;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            File file = File.createTempFile("modelo37", ".html");
            // The file is removed only when the JVM exits, because the browser still reads it
            // after this method returns.
            file.deleteOnExit();
            // The page declares ISO-8859-1.
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");
            try {
                writer.write(new Modelo37Html(declaracao, true).getHtml());
            } finally {
                // Closing in finally flushes the page to disk before the browser is pointed at it,
                // and it also releases the stream when the write fails.
                writer.close();
            }
            BrowserControl.displayURL("file:///" + file.getCanonicalPath());
        } catch (Exception ex) {
            // A null parent leaves the placement of the dialog to ErrorDialog; the message is
            // wrapped in HTML so the exception text goes on its own line.
            new ErrorDialog(null, "Imprimir", "<html>Não foi possível imprimir a declaração:<br>" + ex.getMessage() + "</html>");
        }
    }
}
