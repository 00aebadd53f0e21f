/*
 * TableField whose constructors also mark it as key, after the superclass has set its defaults.
 */
package pt.opensoft.dbaccess;

public class TableKey extends TableField {

	public TableKey(String name) {
		super(name);
		setKey(true);
	}

	public TableKey(String name, int type) {
		super(name, type);
		setKey(true);
	}

	public TableKey(String name, int type, int size) {
		super(name, type, size);
		setKey(true);
	}

}
