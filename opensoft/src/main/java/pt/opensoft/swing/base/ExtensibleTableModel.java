package pt.opensoft.swing.base;

import javax.swing.table.AbstractTableModel;

/**
 * Modelo das linhas de um quadro repetitivo: as subclasses lêem e escrevem as linhas nos
 * dados, inserem e removem linhas e somam colunas.
 */
public abstract class ExtensibleTableModel extends AbstractTableModel {

    public ExtensibleTableModel() {
        super();
    }

    public abstract void insertImpl(int row);

    public abstract boolean removeImpl(int row);

    public abstract long getSumAt(int column);

    /**
     * Insere uma linha em branco na posição dada (no fim, se esta passar o fim).
     *
     * @return a posição da nova linha.
     */
    public int insertRow(int row) {
        int count = getRowCount();
        insertImpl(row);
        if (row > count) {
            row = count;
        }
        fireTableRowsInserted(row, row);
        return row;
    }

    public boolean removeRow(int row) {
        if (!removeImpl(row)) {
            return false;
        }
        fireTableRowsDeleted(row, row);
        return true;
    }
}
