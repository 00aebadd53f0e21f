package pt.opensoft.dbaccess;

/**
 * <p> Representa um campo da ViewTable. Tem um nome (que pode ou nao ser igual ao 
 * nome real na tabela) e o campo que lhe esta associado.
 * 
 *  
 */
public class ViewTableField {
    protected String _name = null;
    protected TableField _tableField = null;
    protected Table _table = null;
    
    public ViewTableField(String name, Table table, String tableFieldName)	{
		_table = table;
		_tableField = _table.getTableField(tableFieldName);
		if (_tableField == null)
			throw new NullPointerException("Campo '" + tableFieldName + "' inexistente na tabela '" + table.getTableName() + "'");
		_name = name;
    }

	public String getName() {
		return _name;
	}
	
    public TableField getTableField() {
		return _tableField;
    }
    
	public String getTableFieldName() {
		return _tableField.getName();
	}

	public Table getTable() {
		return _table;
	}
	
	public String getTableName() {
		return _table.getTableName();
	}
}
