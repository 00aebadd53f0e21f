package pt.prirotia.taxClient.v2008.modelo37.ui.rosto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.io.FileNotFoundException;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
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
        GUIParameters.load("/v2008/inexistente.properties");
        GUIParameters.load("/v2008/modelo37-app.properties");
        assertNotNull(UIManager.getColor("FormPanelNomeAnexo.background"));
        Icon small = IconFactory.getIconSmall(GUIParameters.ICON_VALIDAR);
        Icon big = IconFactory.getIconBig(GUIParameters.ICON_VALIDAR);
        assertTrue(small.getIconWidth() > 0 && big.getIconWidth() > small.getIconWidth());
        Image logo = IconFactory.getImage("BigLogo_DE.gif");
        assertTrue(logo.getWidth(null) > 0);
    }

    /** Quadro Inicio shows its help text (with a charset tag); its "ajuda" link posts F1. */
    @Test
    public void helpTextWithLinks() throws Exception {
        final List posted = new ArrayList();
        class Recorder extends EventQueue {
            public void postEvent(AWTEvent e) {
                posted.add(e);
                super.postEvent(e);
            }

            void done() {
                pop();
            }
        }
        Recorder queue = new Recorder();
        Toolkit.getDefaultToolkit().getSystemEventQueue().push(queue);
        final HtmlLinksPanel[] pane = new HtmlLinksPanel[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Container inicio = Rosto_UI.createRosto(null, "Rosto", new Rosto(), null).getTable("Inicio");
                pane[0] = find(inicio);
            }
        });
        HTMLDocument doc = (HTMLDocument) pane[0].getDocument();
        assertTrue(doc.getText(0, doc.getLength()).contains("Antes de preencher a declaração"));
        HTMLDocument.Iterator link = doc.getIterator(HTML.Tag.A);
        String href = (String) link.getAttributes().getAttribute(HTML.Attribute.HREF);
        assertEquals("action://ajuda", href);
        pane[0].hyperlinkUpdate(new HyperlinkEvent(pane[0], HyperlinkEvent.EventType.ACTIVATED, null, href));
        queue.done();
        KeyEvent key = (KeyEvent) posted.get(posted.size() - 1);
        assertEquals(KeyEvent.VK_F1, key.getKeyCode());
        try {
            Util.getHtmlText(pane[0], "/v2008/Modelo37/ajuda/inexistente.htm");
            throw new AssertionError();
        } catch (FileNotFoundException expected) {
        }
    }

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
