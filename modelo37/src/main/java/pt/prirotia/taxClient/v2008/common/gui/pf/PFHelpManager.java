/*
 * Drives the help and error panel: an HTML pane in a scroll pane, created on first use, shows
 * either a help page or a numbered list of validation errors. The help page is chosen from the
 * table that last had keyboard focus, and each error link moves focus to the field the error
 * points to. A global focus listener tracks that table. showErrors keeps the list so that a
 * clicked link can be mapped back to its error.
 */
package pt.prirotia.taxClient.v2008.common.gui.pf;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import pt.opensoft.swing.Util;
import pt.opensoft.swing.base.UITable;
import pt.opensoft.util.StringUtil;
import pt.prirotia.taxClient.common.data.DeclError;
import pt.prirotia.taxClient.v2008.common.data.FormId;
import pt.prirotia.taxClient.v2008.common.gui.DeclaracaoTreeModel;
import pt.prirotia.taxClient.v2008.common.gui.HelpManager;
import pt.prirotia.taxClient.v2008.common.gui.HtmlLinksPanel;

/**
 * Ajuda das declarações de pessoas singulares (folha de estilos ajudaPF.css). As páginas
 * de cada quadro estão em /v2008/&lt;declaração&gt;/ajuda/&lt;formulário&gt;/Quadro&lt;número&gt;.htm
 * e a página inicial de cada formulário em alerta_&lt;formulário&gt;.htm.
 */
public class PFHelpManager extends HelpManager {

    /**
     * Prefix of error links; the rest of the link is the error's position in errors.
     */
    private static final String ERROR_LINK = "action://erro/";

    private HelpPane pane;

    private JScrollPane component;

    /**
     * Last list given to showErrors. Error links index into it, so it must be the list the pane
     * shows.
     */
    private List errors;

    /** O último quadro que teve o foco: um menu limpa o foco e um botão da barra toma-o. */
    private UITable lastTable;

    private class HelpPane extends HtmlLinksPanel {

        HelpPane() throws IOException {
            super("");
            StyleSheet css = new StyleSheet();
            // The style sheet path uses the declaration id, for example
            // /v2008/<id>/ajuda/ajudaPF.css; when that resource is missing the style sheet stays
            // empty.
            URL cssUrl = PFHelpManager.class.getResource(getHelpPath() + "ajudaPF.css");
            if (cssUrl != null)
                css.importStyleSheet(cssUrl);
            HTMLEditorKit kit = new HTMLEditorKit();
            kit.setStyleSheet(css);
            setEditorKit(kit);
            setDocument(new HTMLDocument(css));
        }

        public void hyperlinkUpdate(HyperlinkEvent e) {
            String link = e.getDescription();
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && link.startsWith(ERROR_LINK)) {
                DeclError error = (DeclError) errors.get(Integer.parseInt(link.substring(ERROR_LINK.length())));
                // Does nothing when there is no card layout manager or when the error has no field
                // links.
                if (_cardLayoutManager != null && error.getFieldLinks().length > 0)
                    _cardLayoutManager.focus(error.getFieldLinks()[0]);
            } else {
                // Other links and events go to the base handler, which opens http, https and file
                // links.
                super.hyperlinkUpdate(e);
            }
        }
    }

    public PFHelpManager(DeclaracaoTreeModel declaracao) {
        super(declaracao);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                Component focused = (Component) e.getNewValue();
                // Focus moving to a component outside any UITable, or to nothing, keeps the
                // previous table.
                UITable table = (focused == null) ? null : (UITable) SwingUtilities.getAncestorOfClass(UITable.class, focused);
                if (table != null)
                    lastTable = table;
            }
        });
    }

    private String getHelpPath() {
        return "/v2008/" + _declaracao.getId() + "/ajuda/";
    }

    public JComponent getComponent() {
        // Pane and scroll pane are created once, and later calls return the same scroll pane. An
        // IO error becomes an IllegalStateException.
        if (component == null) {
            try {
                pane = new HelpPane();
            } catch (IOException e) {
                throw new IllegalStateException(e.getMessage());
            }
            component = new JScrollPane(pane);
        }
        return component;
    }

    public void showHelp() {
        getComponent();
        UITable table = lastTable;
        String form = (table != null) ? table.getForm().getFormId() : firstForm();
        String page = null;
        if (table != null)
            page = getHelpPath() + form + "/Quadro" + table.getNumber().trim() + ".htm";
        if (page == null || PFHelpManager.class.getResource(page) == null)
            page = getHelpPath() + form + "/alerta_" + form + ".htm";
        try {
            pane.setText(Util.getHtmlText(pane, page));
        } catch (IOException e) {
            pane.setText("<html><body><p>Sem ajuda para este quadro.</p></body></html>");
        }
        pane.setCaretPosition(0);
    }

    private String firstForm() {
        Iterator ids = _declaracao.getFormIds();
        // Without a focused table, uses the form type of the first form id.
        return ids.hasNext() ? ((FormId) ids.next()).getFormType() : "";
    }

    public void showErrors(List errors) {
        getComponent();
        this.errors = errors;
        StringBuffer html = new StringBuffer("<html><body>");
        // An empty list writes an empty body, which clears the panel.
        if (!errors.isEmpty())
            html.append("<p><b>Erros da declara&ccedil;&atilde;o (").append(errors.size()).append(")</b></p><ol>");
        for (int i = 0; i < errors.size(); i++) {
            DeclError error = (DeclError) errors.get(i);
            // Each link carries its list position i, which hyperlinkUpdate maps back to the error;
            // the message is escaped for HTML.
            html.append("<li><a href=\"").append(ERROR_LINK).append(i).append("\">").append(error.getCode())
                .append("</a> ").append(StringUtil.toHtml(error.getMessage(), true)).append("</li>");
        }
        if (!errors.isEmpty())
            html.append("</ol>");
        pane.setText(html.append("</body></html>").toString());
        pane.setCaretPosition(0);
    }
}
