package pt.opensoft.database;

import java.sql.SQLException;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.dbaccess.Record;
import pt.opensoft.dbaccess.View;

/**
 * This class manages sequences on Oracle database
 */
public abstract class OracleSequence  {

/**
 * Gets sequence next value
 * @param  dbc    database connection
 * @return sequence next value (long)
 */
public long nextValue(DBConnect dbc) throws SQLException {
  View view = new View();
  Record rec = view.getRecord(dbc,"SELECT "+getName()+".NEXTVAL FROM DUAL");
  return rec.getLongValue("NEXTVAL");
   }

/**
 * Gets sequence current value
 * @param  dbc    database connection
 * @return sequence current value (long)
 */
public long currValue(DBConnect dbc) throws SQLException {
  View view = new View();
  Record rec = view.getRecord(dbc,"SELECT "+getName()+".CURRVAL FROM DUAL");
  return rec.getLongValue("CURRVAL");
   }

/**
 * Returns sequence name
 * Must be implemented by subclasses
 * @return sequence name
 */
public abstract String getName();

}
