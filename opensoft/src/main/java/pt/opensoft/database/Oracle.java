package pt.opensoft.database;

import java.sql.SQLException;

import pt.opensoft.dbaccess.DBConnect;

/**
 * This class provides methods to relating with Oracle database
 */
public class Oracle {

/** format of Oracle date field format */
public static final String DEFAULT_DATE_FORMAT = "YYYY-MM-DD HH24:MI:SS";

/* -------------- static -------------- */

/**
 * Sets (on Oracle database) date format.
 * @param   dbc   database connection
 * @exception SQLException
 */
public static void setDateFormat(DBConnect dbc) throws SQLException {
  setDateFormat(dbc,DEFAULT_DATE_FORMAT); }

/**
 * Sets (on Oracle database) specified date format.
 * @param   dbc    database connection
 * @param   format specified format
 * @exception SQLException
 */
public static void setDateFormat(DBConnect dbc,String format) throws SQLException {
  dbc.executeUpdateString("ALTER SESSION SET NLS_DATE_FORMAT='"+format+"'"); }

/**
 * Sets (on Oracle database) rollback segment must be called in the
 * beginning of transaction, right after a commit or rollback.
 * Example Call after new DBConnect:
 *  Oracle.setRollbackSegment(dbc,"read_only");
 * @param   dbc    database connection
 * @param   rbs    Oracle rollback segment name
 * @exception SQLException
 */

public static void setRollbackSegment(DBConnect dbc, String rbs) throws SQLException {
  if   (rbs==null) return;
  dbc.rollback();
  dbc.executeUpdateString("SET TRANSACTION USE ROLLBACK SEGMENT "+rbs);
   }

}
