/*
 * Drives the running application through AssertJ Swing the way a user would. start calls
 * Modelo37App.main and finds its frame, and the tests then click menus, fill fields and answer
 * dialogs. Before each test, BrowserControl is pointed at a shell script that appends every URL it
 * receives to a log, so the print and receipt tests read the page the browser was given from that
 * log. The submit test runs a local Modelo37SubmitServer and steers the client to it through the
 * modelo37.submit.url system property.
 */
package pt.prirotia.taxClient.v2008.modelo37.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.JTextComponent;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.matcher.JButtonMatcher;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.edt.GuiQuery;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JButtonFixture;
import org.assertj.swing.fixture.JComboBoxFixture;
import org.assertj.swing.fixture.JFileChooserFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.fixture.JRadioButtonFixture;
import org.assertj.swing.fixture.JTableFixture;
import org.assertj.swing.fixture.JTextComponentFixture;
import org.assertj.swing.junit.testcase.AssertJSwingJUnitTestCase;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pt.opensoft.swing.BrowserControl;
import pt.opensoft.swing.base.Group_Field;
import pt.opensoft.swing.base.UITable;
import pt.prirotia.taxClient.v2008.common.data.Declaracao;
import pt.prirotia.taxClient.v2008.modelo37.data.DeclaracaoModelo37Params;
import pt.prirotia.taxClient.v2008.modelo37.data.DefaultRosto;
import pt.prirotia.taxClient.v2008.modelo37.data.Rosto;
import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_6;
import pt.prirotia.taxClient.v2008.modelo37.filereader.Modelo37File;
import pt.prirotia.taxClient.v2008.modelo37.ui.rosto.UITable_1;
import pt.prirotia.taxClient.v2008.modelo37.ui.rosto.UITable_2;
import pt.prirotia.taxClient.v2008.modelo37.ui.rosto.UITable_4;
import pt.prirotia.taxClient.v2008.modelo37.ui.rosto.UITable_5;
import pt.prirotia.taxClient.v2008.modelo37.ui.rosto.UITable_6;
import pt.prirotia.taxClient.v2008.modelo37.ui.rosto.UITable_7;
import taxserver.Modelo37SubmitServer;

/**
 * The client's window jobs, done through its menus as a person would.
 */
public class Modelo37GUITest extends AssertJSwingJUnitTestCase {

    /**
     * The same NIF the data and file tests use; it is both a launch value and the value typed into
     * the form.
     */
    static final String NIF = "504863797";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by start, so every test has to call start before touching the window.
     */
    FrameFixture window;

    /**
     * Holds one line per URL handed to the browser, appended in call order.
     */
    File browserLog;

    protected void onSetUp() {
        try {
            browserLog = tmp.newFile("urls.txt");
            File browser = tmp.newFile("browser.sh");
            Writer w = new OutputStreamWriter(new FileOutputStream(browser), "ISO-8859-1");
            // The script appends its first argument, the URL, to the log.
            w.write("#!/bin/sh\necho \"$1\" >> " + browserLog.getPath() + "\n");
            w.close();
            // The script must be executable before the browser command can run it.
            browser.setExecutable(true);
            System.setProperty(BrowserControl.BROWSER_COMMAND, browser.getPath());
        } catch (Exception e) {
            // onSetUp declares no checked exceptions, so setup failures are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * main may return before the frame appears, so WindowFinder waits up to 20 s for a frame of
     * class Modelo37App. Focusing the frame sends later keystrokes to it.
     */
    void start(String[] args) {
        Modelo37App.main(args);
        window = WindowFinder.findFrame(Modelo37App.class).withTimeout(20000).using(robot());
        window.moveTo(new java.awt.Point(0, 0));
        window.focus();
    }

    /** A declaration made in code and written with Modelo37File: Q06 with one line. */
    File declarationFile(String year) throws Exception {
        Map values = new HashMap();
        values.put("Nif", NIF);
        values.put("Exerc", year);
        values.put("RepFin", "1234");
        Rosto rosto = new DefaultRosto(values);
        rosto.t5.setFQ05_Tipo((byte) 1);
        Table_6.Line_Q06_01 line = new Table_6.Line_Q06_01();
        line.setFQ06_01_06(123456789L);
        line.setFQ06_01_08((short) 1);
        line.setFQ06_01_10(100000L);
        rosto.t6.lQ06_01.add(line);
        Declaracao declaracao = new Declaracao();
        declaracao.addForm(DeclaracaoModelo37Params.ROSTO_ID, rosto);
        File file = tmp.newFile("decl" + year + ".xml");
        new Modelo37File(declaracao).write(new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1"));
        return file;
    }

    /**
     * The matcher filters by class and accepts any instance, so the lookup expects a single panel
     * of that class in the window.
     */
    UITable table(final Class type) {
        return (UITable) window.panel(new GenericTypeMatcher(type) {
            protected boolean isMatching(Component c) {
                return true;
            }
        }).target();
    }

    JTextComponentFixture nifField() {
        return new JTextComponentFixture(robot(), (JTextComponent) ((UITable_1) table(UITable_1.class)).fQ01_Declarante.component);
    }

    void open(File file) {
        open(file, false);
    }

    /**
     * Pass true when the application is expected to ask about saving first; "Não" discards the
     * current declaration and the open continues.
     */
    void open(File file, boolean askedToSave) {
        window.focus();
        window.menuItemWithPath("Ficheiro", "Abrir").click();
        if (askedToSave)
            window.optionPane().buttonWithText("Não").click();
        JFileChooserFixture chooser = window.fileChooser();
        chooser.setCurrentDirectory(file.getParentFile());
        chooser.selectFile(file);
        chooser.approve();
    }

    /**
     * The help pane is found by the suffix of its class name, and its text is read on the event
     * thread through GuiActionRunner.
     */
    String helpText() {
        final JEditorPane pane = window.robot().finder().find(new GenericTypeMatcher<JEditorPane>(JEditorPane.class) {
            protected boolean isMatching(JEditorPane p) {
                return p.getClass().getName().endsWith("HelpPane");
            }
        });
        return GuiActionRunner.execute(new GuiQuery<String>() {
            protected String executeInEDT() {
                return pane.getText();
            }
        });
    }

    @Test
    public void startsStandaloneWithItsMenusAndAnEmptyFaceForm() {
        // Without arguments the client starts standalone: the proxy, submit and help items are
        // enabled and the NIF field is empty and editable.
        start(new String[0]);
        assertEquals("Modelo 37 " + Modelo37ApplicationParameters.APP_VERSION, window.target().getTitle());
        window.menuItemWithPath("Ficheiro", "Configurar Proxy").requireEnabled();
        window.menuItemWithPath("Funções", "Submeter").requireEnabled();
        window.menuItemWithPath("Ajuda", "Ajuda de Preenchimento").requireEnabled();
        nifField().requireEditable().requireText("");
    }

    @Test
    public void launchValuesFillAndLockTheFieldsAndThePageHostHasNoProxyItem() {
        // Applet=ON takes "Configurar Proxy" out of the Ficheiro menu, so the test checks every
        // item of the first menu instead of looking the item up by path.
        start(new String[] {"Nif=" + NIF, "Exerc=2007", "RepFin=1234", "Applet=ON", "ReadWrite=N"});
        nifField().requireNotEditable().requireText(NIF);
        JMenuBar bar = window.robot().finder().findByType(JMenuBar.class);
        JMenu file = bar.getMenu(0);
        for (int i = 0; i < file.getItemCount(); i++)
            assertFalse("Configurar Proxy".equals(file.getItem(i).getText()));
    }

    @Test
    public void readOnlyLocksTheFieldsChoicesLinesAndLineButtons() {
        // ReadWrite=N alone, without Applet, locks the text fields, the Quadro 5 choices, the
        // Quadro 6 table and the buttons that add and remove Quadro 7 lines.
        start(new String[] {"Nif=" + NIF, "Exerc=2007", "RepFin=1234", "ReadWrite=N"});
        new JTextComponentFixture(robot(), (JTextComponent) ((UITable_4) table(UITable_4.class)).fQ04_TOC.component).requireNotEditable();
        new JRadioButtonFixture(robot(), ((UITable_5) table(UITable_5.class)).fQ05_Tipo.getChoice("1").b).requireDisabled();
        new JTableFixture(robot(), ((UITable_6) table(UITable_6.class)).fQ06_01.getJTable()).requireDisabled();
        Group_Field lines = ((UITable_7) table(UITable_7.class)).fQ07_01;
        new JButtonFixture(robot(), lines.getAddButton()).requireDisabled();
        new JButtonFixture(robot(), lines.getRemoveButton()).requireDisabled();
    }

    @Test
    public void savesAsOpensAndRefusesABadFile() throws Exception {
        start(new String[0]);
        // A year is picked from the Quadro 2 combo before the NIF is typed.
        new JComboBoxFixture(robot(), (JComboBox) ((UITable_2) table(UITable_2.class)).fQ02_Ano.component).selectItem(6);
        nifField().enterText(NIF);
        window.menuItemWithPath("Ficheiro", "Gravar Como").click();
        JFileChooserFixture chooser = window.fileChooser();
        chooser.setCurrentDirectory(tmp.getRoot());
        // The name is typed without an extension, and the application saves it as minha.xml and
        // shows that name in the title.
        chooser.fileNameTextBox().setText("minha");
        chooser.approve();
        File saved = new File(tmp.getRoot(), "minha.xml");
        assertTrue(saved.exists());
        assertTrue(window.target().getTitle().endsWith(" - minha.xml"));

        // Novo straight after saving asks nothing and clears the form.
        window.menuItemWithPath("Ficheiro", "Novo").click();
        nifField().requireText("");
        open(saved);
        nifField().requireText(NIF);
        // TAB moves the focus away so the new NIF reaches the declaration before Gravar writes to
        // the same file without a chooser.
        nifField().deleteText().enterText("504863800").pressAndReleaseKeys(KeyEvent.VK_TAB);
        window.menuItemWithPath("Ficheiro", "Gravar").click();
        assertTrue(new String(java.nio.file.Files.readAllBytes(saved.toPath()), "ISO-8859-1").contains("504863800"));

        // A truncated file must give an error dialog titled "Abrir" and leave the form empty.
        File bad = tmp.newFile("bad.xml");
        Writer w = new OutputStreamWriter(new FileOutputStream(bad), "ISO-8859-1");
        w.write("<Modelo37><Rosto>");
        w.close();
        open(bad);
        window.optionPane().requireTitle("Abrir").requireErrorMessage().okButton().click();
        nifField().requireText("");
    }

    @Test
    public void novoAsksToSaveUnsavedChanges() {
        start(new String[0]);
        // TAB commits the edit, so Novo sees unsaved changes and asks. Cancelar keeps the NIF, and
        // Não drops it.
        nifField().enterText(NIF).pressAndReleaseKeys(KeyEvent.VK_TAB);
        window.menuItemWithPath("Ficheiro", "Novo").click();
        JOptionPaneFixture question = window.optionPane();
        question.requireMessage("Deseja gravar as alterações?");
        question.buttonWithText("Cancelar").click();
        nifField().requireText(NIF);
        window.menuItemWithPath("Ficheiro", "Novo").click();
        window.optionPane().buttonWithText("Não").click();
        nifField().requireText("");
    }

    @Test
    public void validatesListingErrorsThatLeadToTheirFields() throws Exception {
        start(new String[0]);
        // An empty declaration validates with a warning, and the help pane lists E01.
        window.menuItemWithPath("Funções", "Validar").click();
        window.optionPane().requireWarningMessage().okButton().click();
        assertTrue(helpText(), helpText().contains("E01"));

        final JEditorPane pane = window.robot().finder().find(new GenericTypeMatcher<JEditorPane>(JEditorPane.class) {
            protected boolean isMatching(JEditorPane p) {
                return p.getClass().getName().endsWith("HelpPane");
            }
        });
        GuiActionRunner.execute(new GuiQuery<Object>() {
            protected Object executeInEDT() {
                // The href of the E01 entry is pulled from the pane's HTML, and an ACTIVATED
                // hyperlink event is fired with it on the event thread, as a click would do.
                String link = pane.getText().replaceAll("(?s).*?href=\"(action://erro/\\d+)\">E01<.*", "$1");
                pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, link));
                return null;
            }
        });
        // Waiting for idle lets the focus change finish before the focus owner is read; it must be
        // the Quadro 1 field.
        robot().waitForIdle();
        Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        assertEquals(((UITable_1) table(UITable_1.class)).fQ01_Declarante.component, focused);

        // A complete 2007 declaration validates without errors, and the error codes disappear from
        // the help pane.
        open(declarationFile("2007"), true);
        window.menuItemWithPath("Funções", "Validar").click();
        window.optionPane().requireInformationMessage().requireMessage("A declaração não contém erros.").okButton().click();
        assertFalse(helpText().contains("E0"));
    }

    @Test
    public void f1ShowsTheHelpOfTheTableInFocus() {
        start(new String[0]);
        // F1 pressed on the Quadro 6 table shows that quadro's help.
        new JTableFixture(robot(), ((UITable_6) table(UITable_6.class)).fQ06_01.getJTable()).focus().pressAndReleaseKeys(KeyEvent.VK_F1);
        assertTrue(helpText(), helpText().contains("Quadro 6"));
    }

    @Test
    public void helpMenuAndButtonShowTheHelpOfTheLastTableInFocus() {
        start(new String[0]);
        // The menu item and the help button show the help of the table that last had the focus,
        // Quadro 4 and then Quadro 6, even though clicking them moves the focus away.
        new JTextComponentFixture(robot(), (JTextComponent) ((UITable_4) table(UITable_4.class)).fQ04_TOC.component).focus();
        window.menuItemWithPath("Ajuda", "Ajuda de Preenchimento").click();
        assertTrue(helpText(), helpText().contains("Quadro 4"));
        new JTableFixture(robot(), ((UITable_6) table(UITable_6.class)).fQ06_01.getJTable()).focus();
        window.button(JButtonMatcher.withText("Ajuda de Preenchimento")).click();
        assertTrue(helpText(), helpText().contains("Quadro 6"));
    }

    @Test
    public void printsTheListingThroughTheBrowser() throws Exception {
        start(new String[0]);
        open(declarationFile("2007"));
        window.menuItemWithPath("Ficheiro", "Imprimir").click();
        // The browser script runs on its own, so the log is polled up to 50 times at 100 ms
        // intervals. trim drops the newline that echo adds before the URL is turned into a file.
        String url = null;
        for (int i = 0; i < 50 && (url = new String(java.nio.file.Files.readAllBytes(browserLog.toPath()))).length() == 0; i++)
            Thread.sleep(100);
        assertTrue(url, url.startsWith("file:"));
        String html = new String(java.nio.file.Files.readAllBytes(new File(new java.net.URI(url.trim())).toPath()), "ISO-8859-1");
        assertTrue(html.contains(NIF));
    }

    @Test
    public void anUnexpectedErrorIsShownInADialog() {
        start(new String[0]);
        // An exception thrown on the event thread must end up in an error dialog that shows its
        // message.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                throw new IllegalStateException("avaria de teste");
            }
        });
        window.optionPane().requireErrorMessage().requireMessage("<html>Ocorreu um erro inesperado:<br>avaria de teste</html>").okButton().click();
    }

    /** Funções › Submeter with the given passwords typed in the password dialog. */
    void submit(String[] passwords) {
        window.menuItemWithPath("Funções", "Submeter").click();
        JOptionPaneFixture dialog = window.optionPane();
        java.util.Collection fields = robot().finder().findAll(dialog.target(), new GenericTypeMatcher<JPasswordField>(JPasswordField.class) {
            protected boolean isMatching(JPasswordField f) {
                return true;
            }
        });
        assertEquals(passwords.length, fields.size());
        java.util.Iterator it = fields.iterator();
        for (int i = 0; i < passwords.length; i++) {
            JPasswordField field = (JPasswordField) it.next();
            if (passwords[i].length() > 0)
                new JTextComponentFixture(robot(), field).enterText(passwords[i]);
        }
        dialog.okButton().click();
    }

    @Test
    public void submitsAndPrintsTheReceiptOrShowsWhyNot() throws Exception {
        // Port 0 lets the system choose a free port, and getUrl reports the address; the finally
        // block stops the server whatever the outcome.
        Modelo37SubmitServer server = new Modelo37SubmitServer(0);
        try {
            System.setProperty("modelo37.submit.url", server.getUrl());
            start(new String[0]);

            // Submitting the empty declaration is stopped with a warning before any password is
            // asked for.
            window.menuItemWithPath("Funções", "Submeter").click();
            window.optionPane().requireWarningMessage().okButton().click();

            open(declarationFile("2007"));
            // A blank password comes back refused, with a message that names the NIF.
            submit(new String[] {""});
            window.optionPane().requireErrorMessage().requireMessage("<html>A declaração não foi aceite:<br>Falta a senha do NIF " + NIF + ".</html>").okButton().click();

            // Once accepted, the client offers the receipt. Answering yes sends it to the browser,
            // and the log is still empty at this point because this test printed nothing before.
            // The receipt must contain the identification taken from the acceptance message, the
            // NIF and the year.
            submit(new String[] {"segredo"});
            JOptionPaneFixture accepted = window.optionPane().requireInformationMessage();
            String message = accepted.target().getMessage().toString();
            accepted.okButton().click();
            window.optionPane().requireMessage("Deseja imprimir o comprovativo?").yesButton().click();
            String url = null;
            for (int i = 0; i < 50 && (url = new String(java.nio.file.Files.readAllBytes(browserLog.toPath()))).length() == 0; i++)
                Thread.sleep(100);
            String receipt = new String(java.nio.file.Files.readAllBytes(new File(new java.net.URI(url.trim())).toPath()), "ISO-8859-1");
            String declId = message.replaceAll("(?s).*Identificação: ([^<]+)<.*", "$1");
            assertTrue(receipt, receipt.contains(declId) && receipt.contains(NIF) && receipt.contains("2007"));

            // getSubmitUrl reads the property on every submission, so this unreachable address
            // takes effect at once and the submission fails with a communication error.
            System.setProperty("modelo37.submit.url", "http://declaracoes.invalid/modelo37/submit");
            submit(new String[] {"segredo"});
            JOptionPaneFixture failed = window.optionPane().requireErrorMessage();
            assertTrue(failed.target().getMessage().toString().contains("Erro de comunicação"));
            failed.okButton().click();

            // Through the proxy set in Configurar Proxy (the stand-in answers proxied requests too).
            window.menuItemWithPath("Ficheiro", "Configurar Proxy").click();
            // The proxy dialog's plain text fields, ordered top to bottom, are the host and then
            // the port; password fields are left out. The submit URL still points to the
            // unreachable address, so acceptance shows the request went through the proxy.
            JOptionPaneFixture proxy = window.optionPane();
            java.util.List boxes = new java.util.ArrayList(robot().finder().findAll(proxy.target(), new GenericTypeMatcher<JTextField>(JTextField.class) {
                protected boolean isMatching(JTextField f) {
                    return !(f instanceof JPasswordField);
                }
            }));
            java.util.Collections.sort(boxes, new java.util.Comparator() {
                public int compare(Object a, Object b) {
                    return ((Component) a).getY() - ((Component) b).getY();
                }
            });
            new JTextComponentFixture(robot(), (JTextField) boxes.get(0)).enterText("localhost");
            new JTextComponentFixture(robot(), (JTextField) boxes.get(1)).enterText(String.valueOf(new java.net.URL(server.getUrl()).getPort()));
            proxy.okButton().click();
            submit(new String[] {"segredo"});
            window.optionPane().requireInformationMessage().okButton().click();
            // This time the receipt is declined, so nothing more is sent to the browser.
            window.optionPane().requireMessage("Deseja imprimir o comprovativo?").noButton().click();
        } finally {
            server.stop();
        }
    }
}
