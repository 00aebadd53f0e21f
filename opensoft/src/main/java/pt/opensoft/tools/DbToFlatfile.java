/*
 * Exports one database table to a text file from the command line. main reads the table and file
 * names, takes the DB resource from ResourceManager and hands its connection to loadDbToFlatfile.
 * loadDbToFlatfile writes every row as one line through a VariableSizeWriter, formatting each
 * column by its SQL type. The resource is released in a finally block even when the export throws.
 */
package pt.opensoft.tools;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.io.VariableSizeWriter;
import pt.opensoft.logging.Level;
import pt.opensoft.logging.Logger;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.resource.ResourceManager;
import pt.opensoft.util.DateTime;

/**
 * Simple flatfile Load Program.
 */
public class DbToFlatfile {

  protected static final int REGISTER_SIZE = 999999;

  protected static final String DB_RESOURCE_NAME = "DB";

  protected static final long DB_RESOURCE_TIMEOUT = 30000L;

  public static void main(String[] args) throws IOException, ResourceException, SQLException {
    String tableToDb,fileFromDb;

    // With fewer than two arguments the program exits with status -1; arguments past the second
    // are ignored.
    if (args.length < 2) {
      System.err.println("Invalid Sintax:\n\tDbToFlatfile <table-name> <file-name>");
      System.exit(-1);
    }

    tableToDb = args[0];
    fileFromDb = args[1];

    Logger.getDefault().setLevel(Level.DEBUG);

    // ResourceManager must be initialised before get is called; it is given the default logger,
    // set to DEBUG just above.
    ResourceManager.init(Logger.getDefault());
    Resource resource = ResourceManager.get(DB_RESOURCE_NAME, DB_RESOURCE_TIMEOUT);
    try {
      DBConnect dbc = ((JDBCResource) resource).getDBConnect();
      // FileWriter creates the file or overwrites an existing one.
      FileWriter writer = new FileWriter(fileFromDb);
      loadDbToFlatfile(dbc, tableToDb, writer);
      writer.close();
    } finally{
      ResourceManager.release(DB_RESOURCE_NAME, resource);
    }

  }

  private static void loadDbToFlatfile(DBConnect dbc, String table, FileWriter fileWriter) throws SQLException, IOException {
    VariableSizeWriter writer = new VariableSizeWriter(fileWriter, REGISTER_SIZE);
    
    // The column order SELECT * returns fixes the field order of each output line.
    ResultSet rs = dbc.executeQueryString("SELECT * FROM " + table);
    try {
      ResultSetMetaData meta = rs.getMetaData();
      while (rs.next()) {
        for (int i = 1; i <= meta.getColumnCount(); i++) {
          switch (meta.getColumnType(i)) {
            case Types.BIT:
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.FLOAT:
            case Types.DOUBLE:
              writer.writeNumeric(rs.getString(i), meta.getColumnDisplaySize(i));
              break;
            case Types.DATE:
            case Types.TIMESTAMP:
              // rs.getDate drops any time of day, and the yyyyMMdd pattern keeps only year, month
              // and day, so DATE and TIMESTAMP columns come out alike.
              writer.writeDate(new DateTime(new Date(rs.getDate(i).getTime())), "yyyyMMdd");
              break;
            default:
              // Character types and every type not listed above are written as strings, passing
              // the column's display size.
              writer.writeString(rs.getString(i), meta.getColumnDisplaySize(i));
              break;
          }
        }
        writer.writeLine();
      }
    } finally {
      //resources cleanup
      rs.close();
    }
  }

}
