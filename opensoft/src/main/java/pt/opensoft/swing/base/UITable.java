package pt.opensoft.swing.base;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Um quadro de um formulário. Cada subclasse cria os seus campos, dispõe-nos e chama, por esta
 * ordem, <code>fillDependencies</code>, <code>updateView</code> e <code>addListeners</code>; o
 * construtor desta classe não chama nenhum destes métodos.<br>
 * Cada alteração feita pelo utilizador (acção ou perda de foco de um campo) passa os valores
 * dos campos para os dados e é comunicada ao <code>Form</code>.
 */
public abstract class UITable extends JPanel implements ActionListener, FocusListener {

    protected Form parent;

    protected String title;

    protected String number;

    /** Caminho da célula de uma linha: "lQ06_01.l3.fQ06_01.cQ06_01_08". */
    private static final Pattern LINE_PATH = Pattern.compile("l\\w+\\.l(\\d[^a-zA-Z]*)\\.(\\w+)\\.c(\\w+)");

    /** Componentes que recebem o foco, pelo nome do campo. */
    protected Map focusHooks = new HashMap();

    protected UITable(Form parent, String title, String number) {
        super();
        this.parent = parent;
        this.title = title;
        this.number = number;
    }

    public Form getForm() {
        return parent;
    }

    public String getTitle() {
        return title;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Cabeçalho do quadro: o número numa caixa, seguido do título.
     */
    protected JComponent buildHeader() {
        JPanel header = new JPanel(new BorderLayout());
        header.setBackground(new Color(0, 51, 102));
        header.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Color.BLACK));
        JLabel num = new JLabel(number, SwingConstants.CENTER);
        num.setOpaque(true);
        num.setBackground(Color.WHITE);
        num.setForeground(Color.BLACK);
        num.setFont(num.getFont().deriveFont(Font.BOLD));
        num.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK),
                BorderFactory.createEmptyBorder(2, 4, 2, 4)));
        JLabel text = new JLabel(title);
        text.setForeground(Color.WHITE);
        text.setFont(text.getFont().deriveFont(Font.BOLD));
        text.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
        header.add(num, BorderLayout.WEST);
        header.add(text, BorderLayout.CENTER);
        return header;
    }

    /**
     * Escreve os valores em <code>c</code>; as margens são dadas pela ordem esquerda, direita,
     * cima, baixo.
     */
    protected void setConstraints(GridBagConstraints c, int gridx, int gridy, int gridwidth, int gridheight,
                                  double weightx, double weighty, int left, int right, int top, int bottom, int fill) {
        c.gridx = gridx;
        c.gridy = gridy;
        c.gridwidth = gridwidth;
        c.gridheight = gridheight;
        c.weightx = weightx;
        c.weighty = weighty;
        c.insets = new Insets(top, left, bottom, right);
        c.fill = fill;
    }

    protected void setConstraints(GridBagConstraints c, int gridx, int gridy, int gridwidth, int gridheight,
                                  double weightx, double weighty) {
        setConstraints(c, gridx, gridy, gridwidth, gridheight, weightx, weighty, 0, 0, 0, 0, GridBagConstraints.BOTH);
    }

    protected JLabel localLabel(String text, int horizontalAlignment, Border border) {
        JLabel label = new JLabel(text, horizontalAlignment);
        label.setBorder(border);
        return label;
    }

    protected JLabel localLabel(String text, int horizontalAlignment, Border border, boolean opaque) {
        JLabel label = localLabel(text, horizontalAlignment, border);
        label.setOpaque(opaque);
        return label;
    }

    protected void addFocusHook(String name, JComponent component) {
        focusHooks.put(name, component);
    }

    public JComponent getFocusHook(String name) {
        return (JComponent) focusHooks.get(name);
    }

    /**
     * Coloca o foco no campo indicado pelo resto do caminho de um erro: o nome do campo
     * ("fQ01_Declarante") ou a célula de uma linha ("lQ06_01.l3.fQ06_01.cQ06_01_08", linha a
     * contar de zero).
     */
    public boolean focus(String path) {
        JComponent component = getFocusHook(path);
        Matcher line = LINE_PATH.matcher(path);
        if (component == null && line.matches()) {
            JComponent table = getFocusHook(line.group(2));
            Group_Field group = table == null ? null : (Group_Field) table.getClientProperty(Group_Field.class);
            // the line number is written by MessageFormat, which may group thousands ("l1.234")
            return group != null && group.focusCell(Integer.parseInt(line.group(1).replaceAll("\\D", "")), line.group(3));
        }
        if (component == null) {
            return false;
        }
        component.scrollRectToVisible(new Rectangle(component.getSize()));
        component.requestFocusInWindow();
        return true;
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        userChanged(source instanceof JComponent ? (JComponent) source : null);
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
        if (e.isTemporary()) {
            return;
        }
        userChanged(e.getComponent() instanceof JComponent ? (JComponent) e.getComponent() : null);
    }

    private void userChanged(JComponent source) {
        updateData();
        updateCrossBindings(source);
        applyValidationsAndBehaviour();
        if (parent != null) {
            parent.fireStateChanged();
        }
    }

    protected abstract void initializeFields(boolean readOnlyFlag);

    protected abstract void addListeners();

    protected abstract void updateData();

    protected abstract void updateCrossBindings();

    protected abstract void updateCrossBindings(JComponent component);

    protected abstract void updateView();

    protected abstract void applyValidationsAndBehaviour();

    public abstract Object getData();

    public abstract void setData(Object data);
}
