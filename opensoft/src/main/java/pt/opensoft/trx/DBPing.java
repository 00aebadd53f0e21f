/*
 * Checks that a database answers by running one cheap statement on the connection from its
 * resource and replying with an OK or NOK text. The request's update flag chooses between a select
 * on one row and an update that writes a column onto itself. Table, column and value come from
 * setters and default to dual, dummy and 'X'. SQL errors become a NOK response rather than an
 * exception.
 */
package pt.opensoft.trx;

import java.sql.ResultSet;
import java.sql.SQLException;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.http.HtmlResponse;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;

public class DBPing extends DBTransaction {

  public static final String DEFAULT_TABLE_NAME = "dual";
  public static final String DEFAULT_COLUMN_NAME = "dummy";
  /**
   * Inserted verbatim into the SQL text, so a string value needs its own quotes, as here.
   */
  public static final String DEFAULT_COLUMN_VALUE = "'X'";
  /**
   * Number of rows the update must report for an OK answer.
   */
  public static final int DEFAULT_ROW_COUNT = 1;

  protected String tableName = DEFAULT_TABLE_NAME;
  protected String columnName = DEFAULT_COLUMN_NAME;
  protected String columnValue = DEFAULT_COLUMN_VALUE;
  protected int expectedRowCount = DEFAULT_ROW_COUNT;

  public DBPing(String app, String name, String resourceName) {
    // Uses a resource timeout of 60000.
    this(app, name, resourceName, 60000L);
  }

  public DBPing(String app, String name, String resourceName, long resourceTimeout) {
    super(app, name, resourceName, resourceTimeout);
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public void setColumnName(String columnName) {
    this.columnName = columnName;
  }

  public void setColumnValue(String columnValue) {
    this.columnValue = columnValue;
  }

  public void setExpectedRowCount(int expectedRowCount) {
    this.expectedRowCount = expectedRowCount;
  }

  @Override
  protected Response process(DBConnect dbc, Request request) throws Exception {

    Response response = null;

    // A request without the update parameter gets the select.
    boolean update = request.getBooleanValue("update", false);
    if (update) {
      response = this.processUpdate(dbc);
    }
    else {
      response = this.processSelect(dbc);
    }
    return response;
  }

  protected Response processSelect(DBConnect dbc) throws Exception {

    try {
      // With defaults the statement is select * from dual where dummy = 'X'; the cursor moves once
      // and the result set is closed in finally, whether or not a row came back.
      ResultSet results = dbc.executeQueryString("select * from " + tableName +
                                                 " where " + columnName + " = " + columnValue);
      try {
        results.next();
      }
      finally {
        results.close();
      }

    }
    catch (SQLException e) {
      return new HtmlResponse("NOK " + e);
    }
    // Elapsed time comes from the inherited processTimer.
    return new HtmlResponse("OK " + processTimer.ellapsed() + "ms");
  }

  protected Response processUpdate(DBConnect dbc) throws Exception {
    try {
      // Setting the column to its own value changes no data; with defaults this is update dual set
      // dummy = dummy where dummy = 'X'.
      int rows = dbc.executeUpdateString("update " + tableName + " set " + columnName + " = " + columnName +
                                         " where " + columnName + " = " + columnValue);
      // Any count other than the expected one, zero included, yields NOK without an exception.
      if (rows != this.expectedRowCount) {
        return new HtmlResponse("NOK row count <> " + this.expectedRowCount);
      }
    }
    catch (SQLException e) {
      return new HtmlResponse("NOK " + e);
    }
    return new HtmlResponse("OK " + processTimer.ellapsed() + "ms");
  }

  @Override
  public Response renderNotLoggedIn(Request request, String appName, String trxName) throws Exception {
    return null;
  }

  @Override
  protected Response render(DBConnect dbc, Request request, InvalidRequest invalid) throws Exception {
    return null;
  }

  @Override
  protected InvalidRequest validate(DBConnect dbc, Request request) throws Exception {
    return null;
  }
}
