package pt.prirotia.taxClient.v2008.modelo37.ui.rosto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.io.FileNotFoundException;

import javax.swing.Icon;
import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.junit.Test;

import pt.opensoft.swing.GUIParameters;
import pt.opensoft.swing.IconFactory;
import pt.opensoft.swing.Util;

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

    /** The face page's help text is read despite its charset tag and keeps its action links. */
    @Test
    public void helpTextWithLinks() throws Exception {
        JEditorPane pane = new JEditorPane();
        pane.setEditorKit(new HTMLEditorKit());
        pane.setText(Util.getHtmlText(pane, "/v2008/Modelo37/ajuda/Rosto/alerta_Rosto.htm"));
        HTMLDocument doc = (HTMLDocument) pane.getDocument();
        assertTrue(doc.getText(0, doc.getLength()).contains("Antes de preencher a declaração"));
        int links = 0;
        for (HTMLDocument.Iterator i = doc.getIterator(HTML.Tag.A); i.isValid(); i.next()) {
            String href = (String) i.getAttributes().getAttribute(HTML.Attribute.HREF);
            links += href.startsWith("action://") ? 1 : 0;
        }
        assertEquals(2, links);
        try {
            Util.getHtmlText(pane, "/v2008/Modelo37/ajuda/inexistente.htm");
            throw new AssertionError();
        } catch (FileNotFoundException expected) {
        }
    }
}
