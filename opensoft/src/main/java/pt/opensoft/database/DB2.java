package pt.opensoft.database;

/**
 * This class provides DB2 static constants
 */
public class DB2 {

/* Date, Time, and Timestamp Formats */

/** format of DB2 date type yyyy-mm-dd */
public static final String DATE_FORMAT = "yyyy-MM-dd";

/** format of DB2 date time yyyy-mm-dd-hh.mm.ss */
public static final String DATE_TIME_FORMAT = "yyyy-MM-dd-HH.mm.ss";

/** format of DB2 timestamp yyyy-mm-dd-hh.mm.ss.ssssss */
public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd-HH.mm.ss.SSSSSS";

}
