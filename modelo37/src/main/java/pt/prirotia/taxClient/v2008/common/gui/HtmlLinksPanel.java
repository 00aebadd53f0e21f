package pt.prirotia.taxClient.v2008.common.gui;

import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import pt.opensoft.swing.BrowserControl;

/**
 * Painel HTML só de leitura cujas ligações http:, https: e file: abrem no browser.
 * As subclasses tratam primeiro as suas próprias ligações (por exemplo action://).
 */
public class HtmlLinksPanel extends JEditorPane implements HyperlinkListener {

    public HtmlLinksPanel(String html) throws IOException {
        super("text/html", html);
        setEditable(false);
        addHyperlinkListener(this);
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
        }
        String link = e.getDescription();
        if (link.startsWith("http:") || link.startsWith("https:") || link.startsWith("file:")) {
            try {
                BrowserControl.displayURL(link);
            } catch (IOException ex) {
                getToolkit().beep();
            }
        }
    }
}
