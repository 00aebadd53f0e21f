package pt.opensoft.swing.base;

/**
 * Agrupamento de colunas sob um cabeçalho comum de um <code>Group_Field</code>.
 * Os quadros desta declaração não agrupam colunas: o cabeçalho é de uma só linha.
 */
public class ColumnGroupModel {
}
