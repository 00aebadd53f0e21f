package pt.opensoft.swing.base;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Uma página de uma declaração: os seus quadros (<code>UITable</code>), de cima para baixo,
 * pela ordem em que são adicionados.
 */
public class Form extends JPanel implements Scrollable {

    protected String formId;

    protected ChangeListener listener;

    protected FormContainer parent;

    protected Map tables = new LinkedHashMap();

    public Form(String formId, String name, ChangeListener listener, FormContainer parent) {
        super();
        this.formId = formId;
        setName(name);
        this.listener = listener;
        this.parent = parent;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    public String getFormId() {
        return formId;
    }

    public FormContainer getFormContainer() {
        return parent;
    }

    /**
     * Regista o quadro sob o identificador dado e coloca-o no fim da página.
     */
    public void add(String id, String name, UITable table) {
        tables.put(id, table);
        add(table);
    }

    public UITable getTable(String id) {
        return (UITable) tables.get(id);
    }

    /**
     * Coloca o foco no campo indicado pelo caminho de um erro, por exemplo
     * "Rosto.t1.fQ01_Declarante" ou "Rosto.t6.lQ06_01.l3.fQ06_01.cQ06_01_08" (o prefixo do
     * formulário é opcional).
     *
     * @return false se o caminho não corresponder a nenhum campo.
     */
    public boolean focus(String fieldPath) {
        String path = fieldPath;
        if (path.startsWith(formId + ".")) {
            path = path.substring(formId.length() + 1);
        }
        int dot = path.indexOf('.');
        if (dot < 2 || path.charAt(0) != 't') {
            return false;
        }
        UITable table = getTable(path.substring(1, dot));
        return table != null && table.focus(path.substring(dot + 1));
    }

    /*
     * Dentro de um JScrollPane a página acompanha a largura da janela (os textos dobram) e
     * desloca-se na vertical.
     */
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 16;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return orientation == SwingConstants.VERTICAL ? visibleRect.height - 16 : visibleRect.width - 16;
    }

    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    /**
     * Avisa o listener da página de que o utilizador alterou um valor.
     */
    void fireStateChanged() {
        if (listener != null) {
            listener.stateChanged(new ChangeEvent(this));
        }
    }
}
