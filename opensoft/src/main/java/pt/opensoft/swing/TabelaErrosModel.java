package pt.opensoft.swing;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import pt.opensoft.field.ErrorHandler;
import pt.opensoft.field.ListErrorHandler;
import pt.opensoft.field.ValidationException;

/**
 * Modelo de dados para emular de uma tabela os erros a apresentar.<br> Este é
 * associado a um componente <code>JTable</code> quer é apresentado através do <code>JScrollPane</code>.<br> Em principio,
 * este é associado automaticamente através da sua notificação em <code>ErrorHandler</code>, ao registar este como
 * notificador
 * @see
 * ErrorHandler @see
 * javax.swing.JTable
 * @see javax.swing.JScrollPane
 */
public class TabelaErrosModel extends AbstractTableModel implements ErrorHandler, TableModelListener {
    /**
     * These four arrays are parallel, one entry per column: line, column, message.
     */
    private static final String[] COLUMN_NAMES = {"Linha", "Coluna", "Erro"};

    private static final Class[] COLUMN_CLASSES = {Integer.class, Integer.class, String.class};

    /**
     * A width of -1 means no fixed width, so the message column takes the remaining space.
     */
    private static final int[] COLUMN_WIDTHS = {60, 60, -1};

    private static final boolean[] COLUMN_RESIZABLE = {false, false, true};

    /** Reference to the error list. */
    protected ErrorHandler errors = new ListErrorHandler();
    /** Reference to table containing the data. */
    protected JTable table;
    /** Reference to table header. */
    protected JTableHeader header;

    /**
     * Permite criar um modelo de dados para ser associado a uma tabela, e apresentar
     * neste os erros de notificação de indicador de erros.
     */
    public TabelaErrosModel() {
        super();
        // The model listens to its own events so it can recompute row heights whenever rows
        // change.
        addTableModelListener(this);
    }

    /**
     * Outro objecto que necessário para o seu funcionamento. É a tabela para a qual os
     * valores são associados, e por este são apresentados.
     *
     * @param table A tabela a associar aos valores a registar.
     */
    public void setTable(JTable table) {
        // setTable must be called before any error is reported, since tableChanged uses the table.
        this.table = table;
        table.setSelectionMode(getListSelectionModel());
        // Registered for Number, so the Integer columns find it through JTable's superclass
        // lookup.
        table.setDefaultRenderer(Number.class, new NumberRenderer());
        table.setDefaultRenderer(String.class, new ErrosRenderer());
        // header must be set before getTableHeaderFont and formatColumns, which both read it.
        header = table.getTableHeader();
        header.setReorderingAllowed(getReorderingAllowed());
        header.setFont(getTableHeaderFont());
        formatColumns();
    }

    /**
     * Formata as colunas da tabela
     */
    protected void formatColumns() {
        TableColumnModel columns = header.getColumnModel();
        for (int i = 0; i < COLUMN_WIDTHS.length; i++) {
            int w = COLUMN_WIDTHS[i];
            TableColumn column = columns.getColumn(i);

            // Resizability is applied even to columns that have no fixed width.
            boolean r = COLUMN_RESIZABLE[i];
            column.setResizable(r);

            // Columns with a width of 0 or less keep Swing's default sizing.
            if (w <= 0) continue;

            if (!r) {
                // Fixed columns are pinned, with min = max = preferred = 60.
                column.setMinWidth(w);
                column.setMaxWidth(w);
            };

            column.setPreferredWidth(w);
        };
    }

    /**
     * Returns the reordering allowed for this TableModel.
     */
    public boolean getReorderingAllowed() {
        // A hook read once in setTable; subclasses may override it.
        return false;
    }

    /**
     * Returns the selection mode for this TableModel.
     */
    public int getListSelectionModel() {
        // A hook read once in setTable; subclasses may override it.
        return ListSelectionModel.SINGLE_SELECTION;
    }

    /**
     * Returns the Table Header Font.
     */
    public Font getTableHeaderFont() {
        Font f = header.getFont();
        // Keeps the current header font and size but makes it bold.
        return new Font(f.getName(), Font.BOLD, f.getSize());
    }

    /**
     * Determina se uma determinada célula é editável.
     *
     * @param row    A linha a que a célula se refere.
     * @param column A coluna a que a célula se refere.
     *
     * @return True se a célula é editável.
     */
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Obtém a classe da coluna.
     *
     * @param column A coluna a que a célula se refere.
     *
     * @return A classe associada à coluna.
     */
    public Class getColumnClass(int column) {
        return COLUMN_CLASSES[column];
    }

    /**
     * Obtém o nome da coluna indicada.
     *
     * @param column A coluna a que a célula se refere.
     *
     * @return O nome a utilizar para nomear a coluna.
     */
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    /**
     * Obtém o número de colunas deste quadro de erros. Este valor é constante, ou seja
     * não depende do número de erros. De facto o número de colunas é sempre 3: linha,
     * coluna, descrição do erro.
     *
     * @return O número de colunas. 3.
     */
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    /**
     * Obtém o número de linhas da tabela. Este devolve o número de linhas dependendo do
     * número de erros notificados.
     *
     * @return O número de erros.
     *
     * @see #getErrors
     */
    public int getRowCount() {
        if (errors == null) return -1;
        return errors.getErrors().size();
    }

    /**
     * Obtém o valor de uma determinada célula da tabela.
     *
     * @param rowIndex    A linha da célula a que se pede o valor.
     * @param columnIndex A coluna da célula a que se pede o valor.
     *
     * @return O valor da célula na posição especificada.
     *
     * @throws ArrayIndexOutOfBoundsException If the row or column doesn't
     *                                        exist.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Only columns 0..2 and existing rows are accepted.
        if ((columnIndex < 0) || (columnIndex > 2)) throw new ArrayIndexOutOfBoundsException(columnIndex);
        if ((rowIndex < 0) || (rowIndex >= errors.getErrors().size())) throw new ArrayIndexOutOfBoundsException(rowIndex);

        // Every stored error must be a ValidationException, or this cast throws.
        ValidationException error = (ValidationException) errors.getError(rowIndex);

        switch (columnIndex) {
            case 0:
                return String.valueOf(error.getLine());
            case 1:
                return String.valueOf(error.getColumn());
            case 2:
                return error.getMessage();
            default:
                return null;
        }
    }

    /**
     * Notificação de alterações feitas na tabela.
     */
    public void tableChanged(TableModelEvent e) {
        // Deleted rows need no height, so those events are ignored.
        int type = e.getType();
        if (type == TableModelEvent.DELETE) return;

        int first = e.getFirstRow();
        int last = e.getLastRow();
        // fireTableDataChanged reports Integer.MAX_VALUE as the last row. Replacing it with the
        // row count makes the loop cover every row.
        if (last == Integer.MAX_VALUE) last = getRowCount();

        for (int i = first; i < last; i++) {
            String s = (String) getValueAt(i, 2);
            if (s == null) continue;
            // The width is read again for each row, so heights follow the current width of the
            // message column.
            int w = table.getTableHeader().getColumnModel().getColumn(2).getWidth();
            table.setRowHeight(i, getRowHeight(s, w));
        };
    }

    /**
     * Limpa os erros registados.
     *
     * @see
     * ErrorHandler#clear()
     */
    public void clear() {
        errors.clear();
        fireTableDataChanged();
    }

    /**
     * *Lança* para este validador um erro para notificação.
     *
     * @param error O erro a notificar.
     */
    public void error(Object error) {
        try {
            // The table is refreshed even if the handler throws, so the rows it already accepted
            // are shown.
            errors.error(error);
        } finally {
            fireTableDataChanged();
        };
    }

    /**
     * Determina a altura da linha para o texto indicado.
     * @param text - O texto a apresentar na linha.
     * @param width - A largura da celula de apresentação.
     * @return A respectiva altura de linha.
     */
    private int getRowHeight(String text, int width) {
        Font font = table.getFont();
        FontMetrics fm = table.getFontMetrics(font);
        int w = fm.stringWidth(text);
        // Estimates wrapped lines from the text width. For example, a width of 250 in a 100-pixel
        // column gives 250/100 + 1 = 3 lines, and with a font height of 16 the row is 3*16 + 7 =
        // 55.
        int lines = (w / width) + 1;
        return lines * fm.getHeight() + 7;
    }

    /**
     * Obtém o erro indicado pelo índice.
     *
     * @param index O índice do erro a obter.
     */
    public Object getError(int index) {
        return errors.getError(index);
    }

    /**
     * Obtém todos os erros notificados.
     */
    @SuppressWarnings("unchecked")
    public Vector getErrors() {
        return errors.getErrors();
    }

    /**
     * Obtém o número máximo de erros permitidos.
     */
    public int getMaxErrrors() {
        return errors.getMaxErrrors();
    }

    /**
     * Modifica o número máximo de erros que este poderá acumular.
     *
     * @param max O número máximo de erros a acumular.
     */
    public void setMaxErrors(int max) {
        errors.setMaxErrors(max);
    }

    class ErrosRenderer extends JTextArea implements TableCellRenderer {
        ErrosRenderer() {
            super();
            // Word wrapping lets long messages fill the extra height computed by getRowHeight.
            setWrapStyleWord(true);
            setLineWrap(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column) {
            // One component instance is reused for every cell, so the colors are reset on each
            // call.
            if (isSelected) {
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            } else {
                setBackground(table.getBackground());
                setForeground(table.getForeground());
            };

            Font font = table.getFont();
            setFont(font);
            // Errors without a message are shown as an empty cell
            setText(value == null ? "" : value.toString());
            return this;
        }
    };

    class NumberRenderer extends DefaultTableCellRenderer {
        NumberRenderer() {
            super();
            setHorizontalAlignment(JLabel.RIGHT);
            // Top alignment keeps the numbers level with the first line of a wrapped message.
            setVerticalAlignment(JLabel.TOP);
        }
    }
}
