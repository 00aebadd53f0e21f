package pt.opensoft.dbaccess;

import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.util.Date;

import pt.opensoft.util.DateTime;

/**
 * <p> Subclasse de Table que implementa a logica da coluna de timestamping.
 * Esta coluna (date type) serve para tratar de forma automatica o full
 * concurrency control.
 * 
 * 
 * <p> Esta classe foi concebida para ser usada por tabelas que tenham um campo
 * com o nome definido pela constante STATUS_DATE e que seja do tipo
 * java.sql.Types.DATE.
 *  
 *
 */
public class TimestampTable extends Table {
	public static final String STATUS = "status";
	public static final String STATUS_DATE = "statusDate";
	/** The field's name as upper-cased by TableField, under which the generated DMOs read it. */
	public static final String STATUSDATE = STATUS_DATE;
	
	public TimestampTable(String tableName) {
		super(tableName);
		addField(new TableField(STATUS, Types.INTEGER), true);
		addField(new TableField(STATUS_DATE, Types.DATE), true);
		
	}

	public TimestampTable(String className, String tableName) {
		super(className, tableName);
		addField(new TableField(STATUS, Types.INTEGER), true);
		addField(new TableField(STATUS_DATE, Types.DATE), true);
		
	}
	
	public int updateRecord(DBConnect dbc, Record record) throws SQLException {
		Date statusDate = record.getDate("statusDate");
		if (statusDate == null)
			statusDate = new Date();
		DateFormat df = DateTime.getFormater("yyyy-MM-dd HH:mm:ss", true);
		String timestamp = df.format(statusDate);
		
		// Actualiza o campo com a data actual para o novo timestamp do registo.
		record.setFieldValue("statusDate", new Date());
		
		int rows = update(dbc, record.makeUpdateClause() + " and " + STATUS_DATE + " = '" + timestamp + "'");
		if (rows == 0) {
			int rows2 = update(dbc, "update " + record.getTableName() +
								" set " + STATUS + " = " + STATUS + " + 0" +
								" where " + record.makeWhereClause());
			if (rows2 == 0) {
				record.setFieldValue("statusDate", timestamp);
				throw new SQLException("Tried to update inexistent record '" +
					record.makeWhereClause() + "' in table '" + record.getTableName() + "'");
			} else if (rows2 == 1) {
				/*
				 * Nao se pode assumir que o timestamp da bd e' null, ser for embora
				 * temos de ver se' e' null na bd e tb se' tem um timestamp diferente
				 * de null.
				 */
				Record realRecord = getRecord(dbc, record.makeWhereClause());
				String realTimestamp = realRecord.getDate(STATUS_DATE) == null ? null : df.format(realRecord.getDate(STATUS_DATE));
				if (timestamp == null || !timestamp.equals(realTimestamp)) {
					record.setFieldValue("statusDate", timestamp);
					throw new DifferentTimestampException("Tried to update record '" +
						record.makeWhereClause() + "' in table '" + record.getTableName() +
						"' with DIFFERENT TIMESTAMPS. '" + timestamp + "' != '" + realTimestamp + "'",
						realRecord);
				}
			}
		}
		return rows;
	}

	public int insertRecord(DBConnect dbc, Record record) throws SQLException {
		Date statusDate = record.getDate(STATUS_DATE);
		if (statusDate == null)
			statusDate = new Date();
		record.setFieldValue(STATUS_DATE, statusDate);
        int rows = update(dbc, record.makeInsertClause());
		return rows;
	}
	
	public int deleteRecord(DBConnect dbc, Record record) throws SQLException {
		Date statusDate = record.getDate("statusDate");
		if (statusDate == null)
			statusDate = new Date();
		DateFormat df = DateTime.getFormater("yyyy-MM-dd HH:mm:ss", true);
		String timestamp = df.format(statusDate);
        int rows = update(dbc, record.makeDeleteClause() + " and " + STATUS_DATE + " = '" + timestamp + "'");
		if (rows == 0) {
			Record realRecord = getRecord(dbc, record);
			if (!realRecord.isEmpty()) {
				String realTimestamp = realRecord.getDate(STATUS_DATE) == null ? null : df.format(realRecord.getDate(STATUS_DATE));
				if (!timestamp.equals(realTimestamp)) {
					throw new DifferentTimestampException("Tried to delete record '" +
						record.makeWhereClause() + "' in table '" + record.getTableName() +
						"' with DIFFERENT TIMESTAMPS. '" + timestamp + "' != '" + realTimestamp + "'",
						realRecord);
				}
			}
		}
		return rows;
	}
}
