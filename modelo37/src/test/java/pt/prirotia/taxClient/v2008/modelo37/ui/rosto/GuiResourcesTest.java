/*
 * Checks the desktop client's shared resources on the classpath. GUIParameters loads a properties
 * file into Swing's UIManager, and IconFactory serves icons and images. The Quadro Inicio panel
 * built by Rosto_UI is then searched for its HtmlLinksPanel, whose HTML text, link target and link
 * action are checked. The Swing work runs on the event thread through invokeAndWait, and its
 * results are passed back in one-element arrays and asserted afterwards on the test thread.
 */
package pt.prirotia.taxClient.v2008.modelo37.ui.rosto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.FileNotFoundException;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.event.HyperlinkEvent;

import org.junit.Test;

import pt.opensoft.swing.GUIParameters;
import pt.opensoft.swing.IconFactory;
import pt.opensoft.swing.Util;
import pt.prirotia.taxClient.v2008.common.gui.HtmlLinksPanel;
import pt.prirotia.taxClient.v2008.modelo37.data.Rosto;

public class GuiResourcesTest {

    /** The client's GUI parameters reach the UIManager; missing art comes back blank, never null. */
    @Test
    public void guiParametersAndIcons() {
        // A path with no resource behind it must not throw, or the test would stop here before the
        // real file is loaded.
        GUIParameters.load("/v2008/inexistente.properties");
        GUIParameters.load("/v2008/modelo37-app.properties");
        assertNotNull(UIManager.getColor("FormPanelNomeAnexo.background"));
        Icon small = IconFactory.getIconSmall(GUIParameters.ICON_VALIDAR);
        Icon big = IconFactory.getIconBig(GUIParameters.ICON_VALIDAR);
        // The big variant of the same icon must be strictly wider than the small one.
        assertTrue(small.getIconWidth() > 0 && big.getIconWidth() > small.getIconWidth());
        Image logo = IconFactory.getImage("BigLogo_DE.gif");
        assertTrue(logo.getWidth(null) > 0);
    }

    /** Quadro Inicio shows its help text (with a charset tag); its "ajuda" link posts F1. */
    @Test
    public void helpTextWithLinks() throws Exception {
        // One-element arrays, because the anonymous Runnable can only capture final locals;
        // invokeAndWait returns only after run ends, so both slots are filled when they are read
        // below.
        final HtmlLinksPanel[] pane = new HtmlLinksPanel[1];
        final AWTEvent[] posted = new AWTEvent[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Container inicio = Rosto_UI.createRosto(null, "Rosto", new Rosto(), null).getTable("Inicio");
                pane[0] = find(inicio);
                HTMLDocument doc = (HTMLDocument) pane[0].getDocument();
                try {
                    assertTrue(doc.getText(0, doc.getLength()).contains("Antes de preencher a declaração"));
                } catch (BadLocationException e) {
                    throw new AssertionError(e);
                }
                // Reads the href of the document's first anchor element.
                String href = (String) doc.getIterator(HTML.Tag.A).getAttributes().getAttribute(HTML.Attribute.HREF);
                assertEquals("action://ajuda", href);
                pane[0].hyperlinkUpdate(new HyperlinkEvent(pane[0], HyperlinkEvent.EventType.ACTIVATED, null, href));
                // still on the event thread: the posted key press waits in the queue
                posted[0] = Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent(KeyEvent.KEY_PRESSED);
            }
        });
        assertEquals(KeyEvent.VK_F1, ((KeyEvent) posted[0]).getKeyCode());
        try {
            // A missing help page must surface as FileNotFoundException; the AssertionError below
            // fires only if the call returns normally.
            Util.getHtmlText(pane[0], "/v2008/Modelo37/ajuda/inexistente.htm");
            throw new AssertionError();
        } catch (FileNotFoundException expected) {
        }
    }

    /**
     * Depth-first search in component order; returns the first HtmlLinksPanel met, or null if
     * there is none, and never looks inside a panel it has already matched.
     */
    private static HtmlLinksPanel find(Container c) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            if (c.getComponent(i) instanceof HtmlLinksPanel) {
                return (HtmlLinksPanel) c.getComponent(i);
            }
            if (c.getComponent(i) instanceof Container) {
                HtmlLinksPanel found = find((Container) c.getComponent(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
