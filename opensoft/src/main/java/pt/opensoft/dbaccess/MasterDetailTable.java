package pt.opensoft.dbaccess;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds a master record and its detail records for a master-detail relationship between 2 tables.
 */
public class MasterDetailTable {
	private Table _masterTable;
	private Table _detailTable;
	private Record _masterRecord;
	/**
	 * Detail records are keyed by Record.getHashString(). A record with the same hash string
	 * replaces the earlier one.
	 */
	private Map _detailRecords;
	/** Hash strings of the detail records read from the database, and those deleted since. */
	private Set _loadedKeys = new HashSet();
	private List _deletedRecords = new ArrayList();

	public MasterDetailTable(Table master, Table detail) {
		_masterTable = master;
		_detailTable = detail;
		_detailRecords = new HashMap();
	}
	
	/**
	 * Creates a new master record
	 */ 
	public Record newMasterRecord() {
		return _masterTable.newRecord();
	}
	
	/**
	 * Gets the current master record
	 */
	public Record getMasterRecord() {
		return _masterRecord;
	}

	/**
	 * Sets a master record as the current master record
	 * @param record record to be set as current master record
	 */
	public void setMasterRecord(Record record) {
		_masterRecord = record;
	}
	
	public Record getDetailRecord(String key) {
		return (Record) _detailRecords.get(key);
	}
	
	public Record getDetailRecord(Record record) {
		String key = record.getHashString();
		return (Record) _detailRecords.get(key);
	}
	
	public Record[] getDetailRecords() {
		// The order follows HashMap iteration, not insertion order.
		Record[] records = new Record[_detailRecords.size()];
		int i = 0;
		Iterator en = _detailRecords.keySet().iterator();
		while(en.hasNext()) {
			records[i] = (Record) _detailRecords.get(en.next());
			i++;
		}
		return records;
	}
	
	public void removeDetailRecord(Record record) { 
		String key = record.getHashString();
		_detailRecords.remove(key);
	}
	
	public void addDetailRecord(Record record) {
		String key = record.getHashString();
		_detailRecords.put(key, record);
	}
	
	public void deleteDetailRecord(Record record) {
		Record detail = getDetailRecord(record);
		if (detail == null) return;
		removeDetailRecord(detail);
		if (_loadedKeys.remove(detail.getHashString())) _deletedRecords.add(detail);
	}
	
	public void addDetailRecords(Record[] records) {
		for(int i = 0; i < records.length; i++) {
			addDetailRecord(records[i]);
		}
	}
	
	public void addDetailRecords(List records) {
		Iterator en = records.iterator();
		while(en.hasNext()) {			
			addDetailRecord((Record) en.next());
		}
	}
	
	/**
	 * Creates a new detail record without adding it to the internal collection of detail records. 
	 */
	public Record newDetailRecord() {
		return _detailTable.newRecord();
	}
	
	public void getRecords(DBConnect dbc, String where) throws SQLException {
		// The same where clause is applied to both the master and the detail table.
		_detailRecords.clear();
		_loadedKeys.clear();
		_deletedRecords = new ArrayList();
		setMasterRecord(this._masterTable.getRecord(dbc, where));
		List details = this._detailTable.getRecords(dbc, where);
		addDetailRecords(details);
		for (Iterator en = details.iterator(); en.hasNext();) {
			_loadedKeys.add(((Record) en.next()).getHashString());
		}
	}
	
	public void updateRecords(DBConnect dbc) throws SQLException {
		List updatedRecords = new ArrayList();
		List insertedRecords = new ArrayList();
		List deletedRecords = _deletedRecords;
		// Records read from the database are updated when changed; the others are inserted.
		for (Iterator en = _detailRecords.values().iterator(); en.hasNext();) {
			Record record = (Record) en.next();
			if (!_loadedKeys.contains(record.getHashString())) insertedRecords.add(record);
			else if (record.isModified()) updatedRecords.add(record);
		}
		
		_detailTable.deleteRecords(dbc, deletedRecords);
		_detailTable.updateRecords(dbc, updatedRecords);
		_detailTable.insertRecords(dbc, insertedRecords);
		_deletedRecords = new ArrayList();
		for (Iterator en = _detailRecords.values().iterator(); en.hasNext();) {
			Record record = (Record) en.next();
			record.setModified(false);
			_loadedKeys.add(record.getHashString());
		}
	}
}
