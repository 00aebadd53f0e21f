/*
 * Runs SQL scripts from text files through a DBConnect, prints query results as aligned text
 * columns, and turns table rows into insert statements that are printed, executed on another
 * connection, or loaded back from files. The script readers build up lines in a buffer and run the
 * buffered text once a line marks the end of a statement. The dump and copy methods read every
 * column with getString and fill one Record of TableFields per row. Each then takes the Record's
 * insert clause, adding a ';' for Informix. Commits are batched by a count, with a final commit at
 * the end.
 */
package pt.opensoft.dbaccess;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Vector;

import pt.opensoft.util.StringUtil;

/**
* Miscellaneous utility methods
*/
public class JDBCUtilMethods {
	/**
	 * Passes catchException as false, so the first SQLException stops the script.
	 */
	public static void executeUpdate(DBConnect dbc, String filename, int rows) throws Exception {
		executeUpdate(dbc, filename, rows, false);
	}

	public static void executeUpdate(DBConnect dbc, String filename, int rows, boolean catchException) throws Exception {
        int rowCount = 1, tempRows = rows;
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = new BufferedReader(new FileReader(filename));
        try {
    		String line = reader.readLine();
    		while(line != null) {
    			rowCount++;
    			sb.append(line).append(" ");
    			// A statement ends only when ';' is the line's last character, so trailing spaces
    			// after it keep the buffer growing. The length check stops charAt from failing on
    			// blank lines, and the semicolon is sent along with the statement.
    			if(line.length() != 0 && line.charAt(line.length() - 1) == ';') {
    				// With catchException set, a failing statement is printed and skipped and the
    				// script goes on. Exceptions that are not SQLExceptions still propagate.
    				if(catchException) {
    					try {
    						dbc.executeUpdateString(sb.toString());
    					} catch (SQLException e) {
    						e.printStackTrace();
    					}
    				} else {
    					dbc.executeUpdateString(sb.toString());
    				}
    				// The buffer is emptied even after a caught failure, so a bad statement is
    				// never resent.
    				sb.setLength(0);
    				// The test runs before the decrement, so a commit comes after rows+1
    				// statements. With rows=2, tempRows goes 2→1, then 1→0, and the third
    				// statement commits and resets it. A negative rows never reaches 0, so nothing
    				// commits before the finally block.
    				if(tempRows-- == 0) {
    					dbc.commit();
    					tempRows = rows;
    				}
    			}
    			line = reader.readLine();
    		}			
	    } catch (SQLException e){
            // Only the original exception's toString goes into the new message, together with the
            // line count.
            throw new SQLException(e.toString() + " reading line:" + rowCount);
		} finally {
			// Closes the file and commits whatever has run, even while an exception is
			// propagating.
			reader.close();
			dbc.commit();
        }	   
	}

	public static void executeQuery(DBConnect dbc, String filename) throws Exception {
        StringBuffer sb = new StringBuffer();
        int rowCount = 1;
        ResultSet results = null;
        BufferedReader reader = new BufferedReader(new FileReader(filename));
        try {
    	    String line = reader.readLine();
    		while(line != null) {
    			rowCount++;
    			sb.append(line).append(" ");
                // Unlike executeUpdate, a ';' anywhere in the line ends the query, and any text
                // after it on that line is sent as well.
                if(line.indexOf(';') != -1) {
					results = dbc.executeQueryString(sb.toString());
                    try {
    					sb.setLength(0);
                        ResultSetMetaData rSetData = results.getMetaData();
                        int columns = rSetData.getColumnCount();
                        int[] columnLens = new int[columns];
                        for(int i=1;i<=columns;i++) {
                            String columnLabel = rSetData.getColumnLabel(i);
                            // Each column is as wide as the larger of its label and its display
                            // size. Every header and cell is then padded to that width plus one
                            // separating space.
                            columnLens[i-1] = Math.max(columnLabel.length(), rSetData.getColumnDisplaySize(i));
                            System.out.print(columnLabel +
                                    StringUtil.padSpaces("", columnLens[i-1]-columnLabel.length()+1));
                        }
                        System.out.println();
                        for(int i=1;i<=columns;i++) {
                            System.out.print(StringUtil.appendChars("", '-', columnLens[i-1]));
                            System.out.print(" ");
                        }
                        System.out.println();
                        while(results.next()) {
                            for(int i=1;i<=columns;i++) {
                                String columnValue = results.getString(i);
                                // SQL NULL prints as "NULL", which also gives the padding a string
                                // whose length can be taken.
                                if(columnValue == null) columnValue = "NULL";
                                System.out.print(columnValue +
                                        StringUtil.padSpaces("", columnLens[i-1]-columnValue.length()+1));
                            }
                            System.out.println();
                        }
                    } finally {
    					results.close();
    				}
    			}
    			line = reader.readLine();
    		}			
        }  catch (SQLException e){
            throw new SQLException(e.toString() + " reading line:" + rowCount);
		} finally {
			reader.close();
        }	   
	}

	/**
	 * Dumps one or more tables to System.out as insert statements 
	 */	
	public static void dumpTables(DBConnect dbc, String server) throws Exception {
        ResultSet results = null;
		// Get the table names from the system tables
        String select = "select name from sysobjects where type='u'";
        String columnName = "name";
        if (server.equals("informix")) {
            select = "select tabname,tabid from systables where tabid >= 100 order by tabid";
            columnName = "tabname";
        }  
        results = dbc.executeQueryString(select);		
        Vector tableNames;
        // All names are collected and the result set is closed before any table is dumped, so only
        // one query result is open at a time.
        try {
            tableNames = new Vector();
            while(results.next()) {
                tableNames.addElement(results.getString(columnName).trim());
            }
		} finally {
			results.close();
		}
	    Enumeration en = tableNames.elements();
		while(en.hasMoreElements()) {
            dumpTable(dbc, (String) en.nextElement(), server);
            System.out.println();
	    }
	}

    /**
     * Every element of tableNames must be a String, or the cast fails partway through the dump.
     */
    public static void dumpTables(DBConnect dbc, Vector tableNames, String server) throws Exception {
        Enumeration en = tableNames.elements();
		while(en.hasMoreElements()) {
            dumpTable(dbc, (String) en.nextElement(), server);
            System.out.println();
	    }
    }

    public static void dumpTables(DBConnect dbc, Vector tableNames, String server, String where) throws Exception {
        Enumeration en = tableNames.elements();
		while(en.hasMoreElements()) {
            dumpTable(dbc, (String) en.nextElement(), server, where);
            System.out.println();
	    }
    }

    public static void dumpTable(DBConnect dbc, String tableName, String server) throws Exception {
        dumpTable(dbc, tableName, server, null);
    }

	/**
	 * Dumps a table to system.out in insert statements
	 */
    public static void dumpTable(DBConnect dbc, String tableName, String server, String where) throws Exception {
        ResultSet results = null;
        try {
            // A null where selects all rows. Otherwise the given text is appended after WHERE
            // exactly as it is.
            if(where == null) {
                results = dbc.executeQueryString("select * from " + tableName);
            } else {
                results = dbc.executeQueryString("select * from " + tableName + " WHERE " + where);
            }
            ResultSetMetaData metaData = results.getMetaData();
            StringBuffer names = new StringBuffer();
            for (int i = 0; i < metaData.getColumnCount(); i++) {
                names.append(metaData.getColumnName(i+1));
                if (i + 1 < metaData.getColumnCount()) {
                    names.append(",");
                }
            }
            while (results.next()) {
                Record record = new Record(tableName);
                for (int i = 0; i < metaData.getColumnCount(); i++) {
                    String name = metaData.getColumnName(i+1);
                    int type = metaData.getColumnType(i+1);
                    // TIMESTAMP columns are given to the Record as DATE. Every value is read with
                    // getString, so the insert is built from the driver's text form of each value,
                    // and SQL NULL arrives as null.
                    if(type == Types.TIMESTAMP) {
                        type = Types.DATE;
                    }							
                    Object value = results.getString(i+1);                    
                    record.addField(new TableField(name, type));
                    record.setFieldValue(name, value);
                }
                record.setModified(true);
                String insert = record.makeInsertClause();
                // The trailing ';' on Informix output lets executeUpdate, which needs a line-final
                // ';', run the dump again. loadTables runs each line containing "insert" as it
                // stands.
                if(server.equalsIgnoreCase("informix")) {
                    System.out.println(insert + ";");
                } else {
                    System.out.println(insert);
                }
            }
        } finally {
            // results stays null if the query itself throws, so the close is guarded.
            if (results != null) {
                results.close();
            }
        }
    }

	/**
	 * Copy a table to another database
     * @param dbcIn DBConnect of the db we want to get
     * @param dbcOut DBConnect of the db we want to copy to
     * @param uncommitedEntrys to commit
     * @param tableName table we want to copy
     * @param server server that we want to copy to
     * @param where where clause
	 */
    public static void copyTable(DBConnect dbcIn, DBConnect dbcOut, int uncommitedEntrys, String tableName, String server, String where) throws Exception {
        ResultSet results = null;
        try {
            
	        long _startTime = System.currentTimeMillis();
    		long _stopTime = 0L;
            
            if(where == null) {
                results = dbcIn.executeQueryString("select * from " + tableName);
            } else {
                results = dbcIn.executeQueryString("select * from " + tableName + " WHERE " + where);
            }

		    _stopTime = System.currentTimeMillis();
		    System.out.println("SELECT " + tableName + " - " + (_stopTime-_startTime) + " ms.");
            
            ResultSetMetaData metaData = results.getMetaData();
            StringBuffer names = new StringBuffer();
            for (int i = 0; i < metaData.getColumnCount(); i++) {
                names.append(metaData.getColumnName(i+1));
                if (i + 1 < metaData.getColumnCount()) {
                    names.append(",");
                }
            }
            // _entry is 1 plus the number of rows inserted since the last commit.
            int _entry= 1;
            _startTime = System.currentTimeMillis();
		    while (results.next()) {
                Record record = new Record(tableName);
                for (int i = 0; i < metaData.getColumnCount(); i++) {
                    String name = metaData.getColumnName(i+1);
                    int type = metaData.getColumnType(i+1);
                    if(type == Types.TIMESTAMP) {
                        type = Types.DATE;
                    }							
                    Object value = results.getString(i+1);                    
                    record.addField(new TableField(name, type));
                    record.setFieldValue(name, value);
                }
                record.setModified(true);
                String insert = record.makeInsertClause();
                if(server.equalsIgnoreCase("informix")) {
                    dbcOut.executeUpdateString(insert + ";");
                } else {
                    dbcOut.executeUpdateString(insert);
                }
                // Commits every uncommitedEntrys rows; with 100, that is after rows 100 and 200. A
                // value of 0 or less never equals _entry, so only the final commit happens.
                if ( _entry == uncommitedEntrys )
                {
                    dbcOut.commit();
                    _stopTime = System.currentTimeMillis();
				    // Prints the average milliseconds per row for the batch, using integer
				    // division.
				    System.out.println("COMMIT " + tableName + " - Tmi/entrada -> " + ((_stopTime-_startTime)/_entry) + " ms.");
                    _startTime = _stopTime;
                    _entry = 1;
                }
                else
                {
                    _entry++;
                }
            }
            // Commits the leftover rows. For example, 250 rows with a batch of 100 leave _entry at
            // 51 for the last 50 rows. Because _entry is at least 1, the division never divides by
            // zero.
            dbcOut.commit();                  
            _stopTime = System.currentTimeMillis();
			System.out.println("COMMIT " + tableName + " - Tmi/entrada -> " + ((_stopTime-_startTime)/_entry) + " ms.");
        } finally {
            if (results != null) {
                results.close();
            }
        }
    }
	
	/**
	 * Execute a set of insert statements from a set of text files
	 */
	public static void loadTables(DBConnect dbc, Vector files) throws Exception {
		String filename, line;
		BufferedReader reader;
		
		Enumeration en = files.elements();
		while(en.hasMoreElements()) {
			filename = (String) en.nextElement();
			reader = new BufferedReader(new FileReader(filename));
			try {
			line = reader.readLine();
			while(line != null) {
				// Only lines containing lowercase "insert" somewhere are run, each as one whole
				// statement. Lines with only an uppercase INSERT are skipped.
				int insertInd = line.indexOf("insert");
				if (insertInd != -1) {
					dbc.executeUpdateString(line);
				}			
				line = reader.readLine();
			}			
			} finally {
				reader.close();
			}
		}
		// One commit covers all files. If a file fails earlier, this method commits none of the
		// statements already run.
		dbc.commit();
	}
	
}
