/*
 * Shows the rows of an ExtensibleTableModel in a JTable. Column i is displayed and edited through
 * columns[i] and named by ids[i]; buttons add and remove rows, and a label shows the totals of the
 * Money_Field columns. Each committed cell edit, added row or removed row goes through fireAction,
 * which refreshes the totals, repaints and sends an ActionEvent to every registered listener; rows
 * removed by reset send nothing. Row values live only in the model, so the single-value methods of
 * UIField do nothing here. The table carries a client property pointing back to this object, which
 * lets UITable.focus reach focusCell.
 */
package pt.opensoft.swing.base;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * Quadro repetitivo: uma tabela sobre um <code>ExtensibleTableModel</code>, em que cada coluna
 * é mostrada e editada através do seu <code>UIField</code>, com botões para acrescentar e
 * remover linhas e os totais das colunas de montantes.
 */
public class Group_Field extends UIField implements ActionListener, TableModelListener {

    /**
     * One field per table column, in model column order; its component is reused as the editor for
     * every row of that column, and its num and label texts build the header.
     */
    protected UIField[] columns;

    /**
     * Column identifiers searched by focusCell; ids[i] names table column i.
     */
    protected String[] ids;

    protected ExtensibleTableModel model;

    protected ColumnGroupModel[] columnGroups;

    /**
     * Row limit, checked only when the add button is used.
     */
    protected int maxLines;

    protected JTable table;

    protected JButton addButton = new JButton("Adicionar Linha");

    protected JButton removeButton = new JButton("Remover Linha");

    protected JLabel sumLabel = new JLabel("", SwingConstants.RIGHT);

    /**
     * ActionListeners, called in the order they were added.
     */
    protected Vector listeners = new Vector();

    public Group_Field(String description, String number, UIField[] columns, String[] ids,
                       ExtensibleTableModel model, ColumnGroupModel[] columnGroups, int maxLines) {
        super(description, number);
        this.columns = columns;
        this.ids = ids;
        this.model = model;
        this.columnGroups = columnGroups;
        this.maxLines = maxLines;

        // Overriding editingStopped makes every committed edit notify listeners after JTable has
        // written the editor value into the model.
        table = new JTable(model) {
            public void editingStopped(ChangeEvent e) {
                super.editingStopped(e);
                fireAction("editar");
            }
        };
        // UITable.focus reads this property from the table registered as a focus hook to get back
        // to this Group_Field.
        table.putClientProperty(Group_Field.class, this);
        // Makes JTable stop the open edit when focus moves to another component, so a typed value
        // reaches the model without pressing Enter.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setRowHeight(Math.max(table.getRowHeight(), 22));
        // Assumes the model has at least columns.length columns, since getColumn fails for a
        // missing index.
        for (int i = 0; i < columns.length; i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            column.setHeaderValue("<html><center>" + columns[i].num.getText().trim() + "<br>" + columns[i].label.getText() + "</center></html>");
            column.setCellEditor(new FieldEditor(columns[i]));
            column.setCellRenderer(new FieldRenderer(columns[i]));
        }
        model.addTableModelListener(this);

        JScrollPane scroll = new JScrollPane(table);
        // Width follows the table's preferred width but is at least 600 pixels; the height is
        // fixed at 180.
        scroll.setPreferredSize(new Dimension(Math.max(600, table.getPreferredSize().width), 180));

        addButton.addActionListener(this);
        removeButton.addActionListener(this);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(addButton);
        buttons.add(removeButton);

        JPanel south = new JPanel(new BorderLayout());
        south.add(buttons, BorderLayout.WEST);
        south.add(sumLabel, BorderLayout.EAST);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(scroll, BorderLayout.CENTER);
        panel.add(south, BorderLayout.SOUTH);
        // The whole panel is what the form lays out, while the table is what receives focus.
        component = panel;
        // Fills the totals label for rows already in the model, since no model event has arrived
        // yet.
        updateSums();
    }

    public JTable getJTable() {
        return table;
    }

    public JButton getRemoveButton() {
        return removeButton;
    }

    public JButton getAddButton() {
        return addButton;
    }

    public JComponent getFocusableComponent() {
        return table;
    }

    /**
     * Junta o listener à tabela e ao componente de edição de cada coluna.
     */
    public void addFocusListener(FocusListener l) {
        table.addFocusListener(l);
        for (int i = 0; i < columns.length; i++) {
            columns[i].addFocusListener(l);
        }
    }

    /**
     * Avisado depois de acrescentar ou remover uma linha e de cada edição de uma célula.
     */
    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    public boolean isEmpty() {
        return model.getRowCount() == 0;
    }

    public void reset() {
        // Commits any open edit first so the editor is not left on a row that is about to
        // disappear.
        stopEditing();
        // Removes from the last row upward; the loop also ends if the model refuses a removal, so
        // it cannot spin on a row the model keeps.
        while (model.getRowCount() > 0 && model.removeRow(model.getRowCount() - 1)) {
        }
    }

    public void setEditable(boolean editable) {
        table.setEnabled(editable);
        addButton.setEnabled(editable);
        removeButton.setEnabled(editable);
    }

    public void setSize(int size) {
    }

    /**
     * The group has no single value: rows are read and written through the model, so this returns
     * null and setObjectValue does nothing.
     */
    Object getObjectValue() {
        return null;
    }

    void setObjectValue(Object value) {
    }

    /**
     * Selecciona a linha dada (a contar de zero) e, numa tabela activa, edita a coluna com esse identificador.
     */
    boolean focusCell(int row, String id) {
        if (row < 0 || row >= model.getRowCount()) {
            return false;
        }
        // Linear search of ids: with ids {"cA", "cB"} the id "cB" gives column 1, and an unknown
        // id runs to ids.length and returns false.
        int column = 0;
        while (column < ids.length && !ids[column].equals(id)) {
            column++;
        }
        if (column == ids.length) {
            return false;
        }
        table.changeSelection(row, column, false, false);
        // A disabled table only shows the selection; editing starts only when it is enabled.
        if (table.isEnabled()) {
            table.requestFocusInWindow();
            table.editCellAt(row, column);
        }
        return true;
    }

    protected void stopEditing() {
        if (table.getCellEditor() != null) {
            table.getCellEditor().stopCellEditing();
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Commits an open edit before row indices change, so the typed value lands in the row it
        // was typed in.
        stopEditing();
        int selected = table.getSelectedRow();
        if (e.getSource() == addButton) {
            // At the limit nothing is inserted and no action is sent.
            if (model.getRowCount() >= maxLines) {
                table.getToolkit().beep();
                return;
            }
            // The new row goes just below the selection, or at the end with none: with 3 rows and
            // row 1 selected it is inserted at 2. insertRow returns the row actually used.
            int row = model.insertRow(selected < 0 ? model.getRowCount() : selected + 1);
            table.changeSelection(row, 0, false, false);
            fireAction("adicionar");
        } else if (e.getSource() == removeButton && selected >= 0) {
            if (model.removeRow(selected)) {
                if (model.getRowCount() > 0) {
                    // Keeps the selection at the same index, or on the new last row: removing row
                    // 2 of 3 leaves 2 rows and selects row 1.
                    int row = Math.min(selected, model.getRowCount() - 1);
                    table.changeSelection(row, 0, false, false);
                }
                fireAction("remover");
            }
        }
    }

    /**
     * Any model change, including ones made by code, refreshes the totals; only fireAction
     * notifies listeners.
     */
    public void tableChanged(TableModelEvent e) {
        updateSums();
    }

    protected void updateSums() {
        StringBuffer sums = new StringBuffer();
        for (int i = 0; i < columns.length; i++) {
            // Money_Field columns numbered 1 and 3, with sums 123450 and 5, give "Total 1: 1234,50
            // 3: 0,05 "; with no such column the label holds a single space.
            if (columns[i] instanceof Money_Field) {
                sums.append(sums.length() == 0 ? "Total " : "  ").append(columns[i].num.getText().trim())
                        .append(": ").append(columns[i].format(new Long(model.getSumAt(i))));
            }
        }
        sumLabel.setText(sums.toString() + " ");
    }

    protected void fireAction(String command) {
        updateSums();
        table.repaint();
        // The table is the event source, so a UITable listener treats the JTable as the changed
        // component. The command is "editar", "adicionar" or "remover".
        ActionEvent event = new ActionEvent(table, ActionEvent.ACTION_PERFORMED, command);
        for (int i = 0; i < listeners.size(); i++) {
            ((ActionListener) listeners.get(i)).actionPerformed(event);
        }
    }

    /**
     * Edita uma célula com o componente do campo da coluna, devolvendo o valor no tipo da coluna.
     */
    static class FieldEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
        UIField field;

        FieldEditor(UIField field) {
            this.field = field;
            // Tells the combo box UI that it is working as a table cell editor.
            if (field.component instanceof JComboBox) {
                field.component.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
            }
            // An action from the field, such as Enter or a choice, ends editing and commits the
            // value, which then reaches listeners through editingStopped.
            field.addActionListener(this);
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // Loads the cell value into the shared field before handing out its component.
            field.setObjectValue(value);
            return field.component;
        }

        public Object getCellEditorValue() {
            return field.getObjectValue();
        }

        public boolean isCellEditable(EventObject e) {
            // Mouse edits need a double click, or one click for a DropDown_Field; other starts,
            // such as editCellAt from focusCell, are always allowed.
            return !(e instanceof MouseEvent) || ((MouseEvent) e).getClickCount() >= (field instanceof DropDown_Field ? 1 : 2);
        }

        public void actionPerformed(ActionEvent e) {
            stopCellEditing();
        }
    }

    static class FieldRenderer extends DefaultTableCellRenderer {
        UIField field;

        FieldRenderer(UIField field) {
            this.field = field;
            if (field instanceof Money_Field) {
                setHorizontalAlignment(JTextField.RIGHT);
            }
        }

        /**
         * Cells show the same text as the field: a Money_Field column shows 123450 as "1234,50"
         * and null as an empty cell.
         */
        protected void setValue(Object value) {
            setText(field.format(value));
        }
    }
}
