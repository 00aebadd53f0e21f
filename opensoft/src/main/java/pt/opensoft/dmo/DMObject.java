/*
 * Base for data objects backed by one database row: _table describes the table and record holds
 * the row's field values. Field access, clause building and CSV conversion go through record,
 * while insert, update, delete, getById and exists pass record to the table, or build SQL from it,
 * over a DBConnect. Only the constructors that take a Table set _table, so table-based operations
 * need one of them. Several accessors return null, or treat the object as empty, while record is
 * null.
 */
package pt.opensoft.dmo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.dbaccess.Field;
import pt.opensoft.dbaccess.Record;
import pt.opensoft.dbaccess.Table;
import pt.opensoft.dbaccess.TableField;
import pt.opensoft.field.NamedSetter;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.Timestamp;

public class DMObject extends NamedSetter implements Serializable
{

  /**
   * Runs the query and returns column 1 of the first row as an int; the finally block closes the
   * result set even when reading fails.
   */
  public static int getIntValue( DBConnect dbc, String SQLstmt ) throws SQLException
  {
    ResultSet rs = dbc.executeQueryString( SQLstmt.toString() );
    try
    {
      rs.next();
      return rs.getInt( 1 );
    }
    finally
    {
      rs.close();
    }
  }

  /**
   * Single-letter status codes. Several share a letter (S for SIM, SUSPENSO and SUCESSO; E for
   * ELIMINADO and ERROR), so a stored code alone cannot tell them apart.
   */
  public static final String SIM = "S";

  public static final String NAO = "N";

  public static final String VERDADE = "V";

  public static final String FALSO = "F";

  public static final String ACTIVO = "A";

  public static final String ACTIVA = "A";

  public static final String ALTERADO = "C";

  public static final String ALTERADA = "C";

  public static final String CANCELADO = "K";

  public static final String CANCELADA = "K";

  public static final String DESACTIVADO = "D";

  public static final String DESACTIVADA = "D";

  public static final String ELIMINADO = "E";

  public static final String ELIMINADA = "E";

  public static final String EXPIRADO = "X";

  public static final String EXPIRADA = "X";

  public static final String SUSPENSO = "S";

  public static final String TERMINADO = "T";

  public static final String TERMINADA = "T";

  public static final String ERROR = "E";

  public static final String WARNING = "W";

  public static final String SUCESSO = "S";

  public static final Timestamp NULL_TIMESTAMP = Timestamp.NULL_TIMESTAMP;

  /**
   * Fixed lowest and highest dates; MAX_ANO matches the year of MAX_DATE.
   */
  public static final DateTime NULL_DATE = new DateTime( "0001-01-01 00:00:00" );

  public static final DateTime MAX_DATE = new DateTime( "9999-12-31 23:59:59" );

  public static final int MAX_ANO = 9999;

  protected Table _table;

  protected Record record;

  /**
   * The no-argument and Record-only constructors leave _table null, so copy, insert, update,
   * delete, lock and getTableName fail unless a subclass sets _table.
   */
  protected DMObject()
  {
  }

  protected DMObject( Record record )
  {
    this.record = record;
  }

  protected DMObject( Table table )
  {
    super( table.getTableName() );
    _table = table;
    record = null;
  }

  protected DMObject( Table table, Record record )
  {
    super( table.getTableName() );
    _table = table;
    this.record = record;
  }

  public DMObject copy() throws java.lang.InstantiationException, java.lang.IllegalAccessException
  {
    // Needs an accessible no-argument constructor on the runtime class; the new instance copies
    // into a record taken from its own _table.
    DMObject dmo = (DMObject)this.getClass().newInstance();
    dmo.copy( this );
    return dmo;
  }

  public void copy( DMObject dmo )
  {
    // Replaces the record with a fresh one and copies values by the new record's field names. The
    // source must hold a record, and the copy does not share the source Record object.
    record = _table.newRecord();
    Record srcRec = dmo.record;
    for( Iterator en = record.getFieldNames().iterator(); en.hasNext(); )
    {
      String name = (String)en.next();
      Object value = srcRec.getObject( name );
      record.setFieldValue( name, value );
    }
  }

  public int delete( DBConnect dbc ) throws SQLException
  {
    return _table.deleteRecord( dbc, record );
  }

  public boolean exists( DBConnect dbc ) throws SQLException
  {
    // The update count from lock decides existence: exactly one matching row gives true, while
    // none or several give false.
    return lock( dbc ) == 1;
  }

  public boolean getById( DBConnect dbc ) throws SQLException
  {
    return loadFromDB( dbc );
  }

  protected boolean loadFromDB( DBConnect dbc ) throws SQLException
  {
    // Uses the current record as the lookup key; an empty result keeps the old record and returns
    // false.
    Record r = _table.getRecord( dbc, record );
    boolean empty = r.isEmpty();
    if( ! empty )
    {
      this.record = r;
    }
    return ! empty;
  }

  public int getMaxValue( DBConnect dbc, String column, String criteria ) throws SQLException
  {
    // With column ID, criteria X=1 and table T, this builds SELECT NVL(MAX(ID),0) FROM T WHERE
    // X=1. NVL gives 0 when no row matches, and criteria is required because WHERE is always
    // written.
    StringBuffer stmt = new StringBuffer( "SELECT NVL(MAX(" );
    stmt.append( column );
    stmt.append( "),0) " );
    stmt.append( "FROM " ).append( getTableName() ).append( " " );
    stmt.append( "WHERE " );
    stmt.append( criteria );
    return DMObject.getIntValue( dbc, stmt.toString() );
  }

  public List getNames()
  {
    if( record == null )
    {
      return null;
    }
    return record.getFieldNames();
  }

  public String getTableName()
  {
    return _table.getTableName();
  }

  public Object getValue( String name )
  {
    if( record == null )
    {
      return null;
    }
    return record.getObject( name );
  }

  public List getValues()
  {
    if( record == null )
    {
      return null;
    }
    return record.getFields();
  }

  public Field getField( String name )
  {
    return record.getField( name );
  }

  public int insert( DBConnect dbc ) throws SQLException
  {
    return _table.insertRecord( dbc, record );
  }

  /**
   * Tests if this object is empty.
   * 
   * @return true if there is no record or the record is empty, false otherwise
   */
  public boolean isEmpty()
  {
    return record == null || record.isEmpty();
  }

  /**
   * Tests if the key is not mapped to any field or if the field it maps to
   * is empty.
   * 
   * @return true if this object is empty or the field is missing or empty, false otherwise
   */
  public boolean isEmpty( String key )
  {
    // getField is reached only when a record exists, because isEmpty() is checked first.
    return isEmpty() || getField( key ) == null || getField( key ).isEmpty();
  }

  public boolean isModified()
  {
    return record != null && record.isModified();
  }

  protected int lock( DBConnect dbc ) throws SQLException
  {
    // Sets the table's first field to itself, so no data changes, but every row that matches the
    // record's where clause is updated, and the update count is returned.
    String field = ( ( TableField )_table.getFields().get( 0 ) ).getName();
    StringBuffer SQLstmt = new StringBuffer( "UPDATE " );
    SQLstmt.append( _table.getTableName() );
    SQLstmt.append( " SET " );
    SQLstmt.append( field ).append( " = " ).append( field );
    SQLstmt.append( " WHERE " );
    SQLstmt.append( record.makeWhereClause() );
    return dbc.executeUpdateString( SQLstmt.toString() );
  }

  public String makeDeleteClause()
  {
    return ( record.makeDeleteClause() );
  }

  public String makeInsertClause()
  {
    return ( record.makeInsertClause() );
  }

  public String makeUpdateClause()
  {
    return ( record.makeUpdateClause() );
  }

  public String makeWhereClause()
  {
    return ( record.makeWhereClause() );
  }

  public Object remove( String key )
  {
    // Returns the old value, then sets the field to null instead of removing it from the record.
    Object ret = getValue( key );
    record.setFieldValue( key, (Object)null );
    return ret;
  }

  public void setModified( boolean modified )
  {
    record.setModified( modified );
  }

  public void setModified( String name, boolean modified )
  {
    record.setModified( name, modified );
  }

  public Object setValue( String key, Object value )
  {
    // Returns the value passed in, not the field's previous value.
    record.setFieldValue( key, value );
    return value;
  }

  public Object setValue( String key, String value, boolean trim )
  {
    record.setFieldValue( key, value, trim );
    return value;
  }

  public String toString()
  {
    if( record == null )
    {
      return null;
    }
    return ( record.toString() );
  }

  public int update( DBConnect dbc ) throws SQLException
  {
    return _table.updateRecord( dbc, record );
  }

  /**
   * Compares the specified object with this object for equality. Two
   * <code>DMObject</code> instances are equal if both have no record or
   * their records are equal.
   * 
   * @param o object to be compared for equality with this object
   * @return true if the specified object is equal to this object
   */
  public boolean equals( Object o )
  {
    if( o == null )
    {
      return false;
    }
    if( ! ( o instanceof DMObject ) )
    {
      return false;
    }
    DMObject other = (DMObject)o;
    Record otherrec = other.record;
    if( record == null && otherrec != null )
    {
      return false;
    }
    if( record != null && otherrec == null )
    {
      return false;
    }
    // Both records are null here, so two objects without records are equal, which matches the 0
    // that hashCode returns.
    if( record == null )
    {
      return true;
    }
    return record.equals( otherrec );
  }

  public int hashCode()
  {
    return record == null ? 0 : record.hashCode();
  }

  /**
   * Compares only the named fields of this object and obj, stopping at the first mismatch. A null
   * obj, a null or empty name array, or a name missing from either record gives false.
   */
  public boolean fieldEquals(String[] field, DMObject obj) {
      if (obj == null) {
          return false;
      }
      if (field == null || field.length == 0) {
          return false;
      }
      boolean equal = true;
      for (int i = 0; i < field.length; i++) {
          String n = field[i];
          Field f1 = record.getField(n);
          Field f2 = obj.record.getField(n);
          if ((f1 == null || f2 == null)) {
              return false;
          }
          // use specific types if possible, otherwise compare string values
          if (f1.getObject() instanceof BigDecimal && f2.getObject() instanceof BigDecimal) {
            equal &= f1.getBigDecimal().compareTo(f2.getBigDecimal()) == 0;
          
          } else if (f1.getObject() instanceof BigInteger && f2.getObject() instanceof BigInteger) {
            equal &= f1.getBigInteger().compareTo(f2.getBigInteger()) == 0;
          
          } else if (f1.getObject() instanceof Date && f2.getObject() instanceof Date) {
            equal &= f1.getDate().equals(f2.getDate());
          
          } else {
              String value1 = f1.getString();
              String value2 = f2.getString();
              // Two null strings count as equal; a null against a value does not.
              if (value1 == null && value2 != null) {
                return false;
              }
              if (value1 != null && value2 == null) {
                return false;
              }
              if (value1 != null && value2 != null) {
                  equal &= value1.equals(value2);
              }
          }
          if (!equal) {
            return false;
          }
      }
      return equal;
  }


    public String toCSV() throws Exception
    {
        return ( toCSV( "," ) );
    }

    public String toCSV( String separator) throws Exception
    {
      List fields = record.getFields();
      // Starts with room for 16 characters per field (the size shifted left by 4), for example 48
      // for three fields.
      StringBuffer ret = new StringBuffer(fields.size()<<4);
      for( int i = 0; i < fields.size(); i++ )
      {
        Field sqlfield = ((Field)fields.get(i));
        if( i > 0 ) {
            ret.append( separator );
        }
        ret.append( sqlfield.getString() );
      }
      return ret.toString();
    }

    public void fromCSV( String cvs) 
    {
      fromCSV( cvs, "," );
    }

    /**
     * Splits the text on separator and assigns the segments to the record fields in order. Extra
     * segments are ignored, and fields left over once the text runs out get the empty string: with
     * a,b and three fields, the fields get a, b and an empty string.
     */
    public void fromCSV( String cvs, String separator) 
    {
        List fields = record.getFields();
        int start = 0;
        for( int i = 0; i < fields.size(); i++ )
        {
          Field field = ( Field )fields.get( i );
          String val = "";
          if( start <= cvs.length() )
          {
            int end = cvs.indexOf( separator, start );
            if( end < 0 )
            {
              end = cvs.length();
            }
            val = cvs.substring( start, end );
            // Skipping the full separator length lets separators longer than one character work.
            start = end + separator.length();
          }
          setValue( field.getName(), val );
        }
      }

    
    public List getOrderedNames() {
      return record.getOrderedFieldNames();
    }

    /**
     * Returns the live record, so changes made through it change this object.
     */
    public Record getRecord() {
        return record;
    }
}
