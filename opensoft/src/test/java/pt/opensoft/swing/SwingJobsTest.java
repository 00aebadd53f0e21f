/*
 * Exercises the library's Swing components on real windows: message dialogs, a progress bar driven
 * by reading a file, a combo box wrapper, an error table fed by a validator, a table-like layout
 * panel, frame centring, opening a page through a browser command, and a file chooser. Dialogs
 * that block the calling thread are hidden from a second thread so the call can return. That
 * thread is either Dialogs, which waits for a given title, or an inline one that waits for any
 * FileDialog and records what it offers. The asserts then check what was recorded.
 */
package pt.opensoft.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.Test;

import pt.opensoft.field.AbstractValidator;
import pt.opensoft.field.MaxErrorsExceededException;
import pt.opensoft.field.ValidationException;

public class SwingJobsTest {

    /**
     * Creates a temporary file of size zero bytes, deleted when the JVM exits.
     */
    private static File tempFile(int size) throws Exception {
        File file = File.createTempFile("swing", ".bin");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    /** Each message box blocks until it is closed. */
    @Test(timeout = 30000)
    public void messageDialogsBlockUntilClosed() {
        // The closer starts before the dialog because the constructor only returns once the dialog
        // is hidden; seen being set afterwards shows that it was shown.
        Dialogs closer = new Dialogs("Erro");
        new ErrorDialog(null, "Erro", "Falhou");
        assertNotNull(closer.seen);
        closer = new Dialogs("Info");
        new InfoDialog(null, "Info", "Feito");
        assertNotNull(closer.seen);
        closer = new Dialogs("Aviso");
        new WarningDialog(null, "Aviso", "Cuidado");
        assertNotNull(closer.seen);
    }

    /** The bar follows the bytes read from the monitored file. */
    @Test
    public void fileProgressBarFollowsTheReading() throws Exception {
        FileProgressBar bar = new FileProgressBar("Ficheiro");
        // The stream returned by monitor moves the bar as it is read; the bar's maximum is the
        // file's length in bytes.
        InputStream in = bar.monitor(tempFile(5000));
        assertEquals(5000, bar.getMaximum());
        in.read(new byte[1000]);
        assertEquals(1000, bar.getValue());
        // Reads in 700-byte chunks to the end of the stream, so the bar must end at the full 5000.
        while (in.read(new byte[700]) != -1) {
        }
        in.close();
        assertEquals(5000, bar.getValue());
        bar.reset();
        assertEquals(0, bar.getValue());
    }

    @Test
    public void selectReportsTheChosenOption() {
        Select select = new Select("Tipo");
        select.addOption("A");
        select.addOption("B");
        final String[] chosen = new String[1];
        select.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The listener reads the selection from the combo box that is the event's source.
                chosen[0] = "" + ((JComboBox) e.getSource()).getSelectedItem();
            }
        });
        // Adding options does not select one.
        assertEquals(null, select.getSelectedItem());
        ((JComboBox) select.getSelect()).setSelectedIndex(1);
        // Changing the index on the underlying combo box both updates getSelectedItem and fires
        // the listener.
        assertEquals("B", select.getSelectedItem());
        assertEquals("B", chosen[0]);
    }

    /** A validator's errors become rows (line, column, message), long messages get taller rows, the maximum stops it. */
    @Test
    public void tabelaErrosListsAValidatorsErrors() {
        TabelaErros errors = new TabelaErros();
        // TabelaErros is a scroll pane, and the table is its viewport's view.
        JTable table = (JTable) errors.getViewport().getView();
        final StringBuffer longMessage = new StringBuffer();
        for (int i = 0; i < 40; i++) {
            longMessage.append("mensagem comprida ");
        }
        AbstractValidator validator = new AbstractValidator("teste") {
            public Vector validate(Object obj) {
                String[] lines = (String[]) obj;
                for (int i = 0; i < lines.length; i++) {
                    if (lines[i].length() > 0) {
                        error(new ValidationException("E01", lines[i], i + 1, 7));
                    }
                }
                return getErrors();
            }
        };
        // The table receives the validator's errors by being set as its error handler.
        validator.setErrorHandler(errors);
        validator.validate(new String[] {"NIF inválido", "", longMessage.toString()});
        assertEquals(2, table.getRowCount());
        assertEquals("1", table.getValueAt(0, 0));
        assertEquals("7", table.getValueAt(0, 1));
        assertEquals("NIF inválido", table.getValueAt(0, 2));
        assertEquals("3", table.getValueAt(1, 0));
        // The long message is 40 × 18 = 720 characters and needs a taller row than the short one.
        assertTrue(table.getRowHeight(1) > table.getRowHeight(0));

        validator.clear();
        // With a maximum of 2, the third input line throws MaxErrorsExceededException, and the
        // table holds two rows at that point.
        validator.setMaxErrors(2);
        try {
            validator.validate(new String[] {"um", "dois", "tres"});
            fail();
        } catch (MaxErrorsExceededException e) {
            assertEquals(2, table.getRowCount());
        }
    }

    @Test
    public void tablePanelLaysOutRowsAndCells() {
        // Two columns: a and b go in the first row, tr moves to the next row, and c is placed
        // there.
        TablePanel panel = new TablePanel(2);
        JLabel a = new JLabel("a");
        JLabel b = new JLabel("b");
        JButton c = new JButton("c");
        panel.td(a);
        panel.td(b);
        panel.tr();
        panel.td(c, 2, 1);
        panel.end();
        // The children only get positions once the panel has a size and has been laid out.
        panel.setSize(panel.getPreferredSize());
        panel.doLayout();
        assertEquals(a.getY(), b.getY());
        assertTrue(b.getX() > a.getX());
        assertTrue(c.getY() > a.getY());
    }

    @Test
    public void frameCentresOnResize() {
        Frame frame = new Frame("centrada");
        frame.setSize(300, 200);
        // Setting the size centres the frame horizontally; for example, on a 1920-pixel-wide
        // screen x is (1920 − 300) / 2 = 810.
        assertEquals((pt.opensoft.applet.Window.SCREEN_SIZE.width - 300) / 2, frame.getX());
        frame.dispose();
    }

    /** The page goes to the command named by the browser setting, as a proper file URL. */
    @Test
    public void browserControlOpensThePage() throws Exception {
        File page = File.createTempFile("pagina", ".html");
        page.deleteOnExit();
        // The script writes its first argument to this file, named after the page, so the test can
        // read what BrowserControl passed.
        File record = new File(page.getPath() + ".url");
        record.deleteOnExit();
        File script = File.createTempFile("browser", ".sh");
        script.deleteOnExit();
        // The browser command is a shell script that echoes its first argument into the record
        // file.
        Files.write(script.toPath(), ("#!/bin/sh\necho \"$1\" > " + record.getPath() + "\n").getBytes("US-ASCII"));
        script.setExecutable(true);
        // This system property picks the command that BrowserControl runs; it is cleared in
        // finally so later code sees no setting.
        System.setProperty(BrowserControl.BROWSER_COMMAND, script.getPath());
        try {
            BrowserControl.displayURL("file:///" + page.getCanonicalPath());
        } finally {
            System.clearProperty(BrowserControl.BROWSER_COMMAND);
        }
        // The command may finish later than displayURL returns, so this polls for up to about 5 s
        // (100 × 50 ms) until the record file is written.
        for (int i = 0; i < 100 && record.length() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(page.getCanonicalFile().toURI().toString(), new String(Files.readAllBytes(record.toPath()), "US-ASCII").trim());
    }

    /** Browsing opens the file dialog on the typed file; cancelling keeps it; check() warns about a missing file. */
    @Test(timeout = 30000)
    public void fileChooserBrowsesAndChecks() throws Exception {
        final File file = tempFile(10);
        final FileChooser chooser = new FileChooser("Ficheiro:", "Procurar...", "Abrir declaração");
        chooser.setFile(file.getPath());
        final String[] offered = new String[2];
        // Waits for a showing FileDialog, records the directory and file it offers, then hides it
        // on the event thread so doClick can return.
        new Thread() {
            public void run() {
                for (int i = 0; i < 200 && offered[1] == null; i++) {
                    java.awt.Window[] windows = java.awt.Window.getWindows();
                    for (int w = 0; w < windows.length; w++) {
                        if (windows[w] instanceof java.awt.FileDialog && windows[w].isShowing()) {
                            final java.awt.FileDialog dialog = (java.awt.FileDialog) windows[w];
                            offered[0] = dialog.getDirectory();
                            offered[1] = dialog.getFile();
                            java.awt.EventQueue.invokeLater(new Runnable() {
                                public void run() {
                                    dialog.setVisible(false);
                                }
                            });
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }.start();
        ((JButton) chooser.getButton()).doClick();
        // The dialog opened on the typed file's folder and name. Hiding it without a choice leaves
        // the chooser's file unchanged, so check still passes.
        assertEquals(file.getParent(), new File(offered[0]).getPath());
        assertEquals(file.getName(), offered[1]);
        assertEquals(file, chooser.getFile());
        assertTrue(chooser.check());

        // This path does not exist, so check returns false and shows a dialog titled Atenção!,
        // which the closer started just before it hides.
        chooser.setFile(file.getPath() + ".nao");
        Dialogs closer = new Dialogs("Atenção!");
        assertTrue(!chooser.check());
        assertNotNull(closer.seen);
    }
}
