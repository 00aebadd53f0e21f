/*
 * Command-line generator that writes data-object classes for database tables. main takes the
 * source directory and the base package from the first two arguments, reads the options into the
 * shared static flags, builds the directory of table classes and passes it, with a new
 * DMOGenerator, to the inherited processFiles. For each table, generate works out the package
 * names and folders, writes the data-object file and, when the business flag is on, an
 * implementation file. generateClass writes the class body section by section and skips the groups
 * that the flags turn off. Because flags is static and is read during generation, it must be set
 * before processFiles runs.
 */
package pt.opensoft.dmo;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;

import pt.opensoft.dbaccess.Table;
import pt.opensoft.dbaccess.TableField;
import pt.opensoft.util.ListUtil;
import pt.opensoft.util.StringUtil;

public class DMOGenerator extends Generate
{


  // Implementation base package
  public static String IMPLBASE = "-implbase";

  // Table suffix package
  public static String TABLE_SUFFIX = "-tablesuffix";
  
  // Include list
  public static String INCLUDES = "-includes";

  // Finders
  public static String FINDERS = "-finders";

  // Getters
  public static String GETTERS = "-getters";

  // Setters
  public static String SETTERS = "-setters";

  // Get list
  public static String GETLIST = "-getlist";

  // Has
  public static String HAS = "-has";
  
  // Business
  public static String BUSINESS = "-business";
  
  /**
   * Shared by main and the generation methods; every switch stays true until main overrides it.
   */
  public static Flags flags = new Flags();
  
  public static void main( String[] args ) throws Exception
  {
    int n = args.length;
    // With fewer than two arguments there is no source directory or base package, so only the
    // usage text is printed.
    if( n < 2 )
    {
      printHelp();
      return;
    }

    File src = new File( args[ 0 ] );
    String base = args[ 1 ];
    try
    {
      String implbase = getParameter( IMPLBASE, args, null );
      String table_suffix = getParameter( TABLE_SUFFIX, args, "tables" );
      // Any value other than yes, in any case, turns the option off. With arguments src pt.x
      // -finders no, getParameter returns no, equalsIgnoreCase fails and finders becomes false.
      flags.setFinders(getParameter( FINDERS, args, "YES" ).equalsIgnoreCase( "YES" ));
      flags.setGetters(getParameter( GETTERS, args, "YES" ).equalsIgnoreCase( "YES" ));
      flags.setSetters(getParameter( SETTERS, args, "YES" ).equalsIgnoreCase( "YES" ));
      flags.setGetList(getParameter( GETLIST, args, "YES" ).equalsIgnoreCase( "YES" ));
      flags.setHas(getParameter( HAS, args, "YES" ).equalsIgnoreCase( "YES" ));
      flags.setBusiness(getParameter( BUSINESS, args, "YES" ).equalsIgnoreCase( "YES" ));
      List includes = getIncludes( args );
      // Table classes are read from the source-tree path of the base package plus the table
      // suffix: src, pt.x and the default tables give src/pt/x/tables.
      File dir = new File( src, StringUtil.replace( base, ".", "/" ) + "/" + table_suffix);
      printParams( src, dir, base, implbase, table_suffix, includes );
      System.out.println(flags);
      Generate generate = new DMOGenerator();
      processFiles( dir, includes, generate, src, base, implbase, table_suffix );
    }
    catch( ArrayIndexOutOfBoundsException e )
    {
      // If an argument index goes out of range during setup, the usage text is printed.
      printHelp();
    }
  }

  protected void generate( File sourcedir, String basepackage, String implbase, String table, String table_suffix ) throws IOException
  {
    // With base package pt.x and suffix tables, this gives package pt.x.dmo in folder pt/x/dmo and
    // table package pt.x.tables.
    String dmopackage = basepackage + "." + "dmo";
    String dmodir = StringUtil.replace( dmopackage, ".", "/" );
    String implbasedir = StringUtil.replace( implbase, ".", "/" );
    String tablepackage = basepackage + "." + table_suffix;
    generateDMOFile( table, tablepackage, sourcedir, dmodir, dmopackage, implbase );
    if (flags.isBusiness()) {
      // Without an implementation base package, the implementation file goes into the data-object
      // package and folder itself.
      if( implbase == null )
      {
        generateDMOImplFile( table, sourcedir, dmodir, dmopackage, dmopackage );
      }
      else
      {
        generateDMOImplFile( table, sourcedir, implbasedir, implbase, dmopackage );
      }
    }
  }

  protected void generateClass( PrintWriter writer, String dmopackage, String tablepackage, String table, String name, Table tb, String implbase )
  {
    generatePackage( writer, dmopackage );
    // Scans the table fields only until the first DATE or TIMESTAMP column, since one such column
    // is enough to request the date import.
    boolean dateImport = false;
    Iterator itf = tb.getFields().iterator();
    while (itf.hasNext()) {
      TableField field = (TableField) itf.next();
      if (field.getType() == Types.DATE ||
          field.getType() == Types.TIMESTAMP) {
        dateImport = true;
        break;
      }
    }
    // The calls below run in the same order as the sections of the written source file, so moving
    // a call moves its code in the output.
    generateImports( writer, tablepackage, dateImport );
    generateCopyright( writer );
    generateClassDeclaration( writer, table );
    generateSerialVersionUID( writer );
    generateStaticFields( writer, name );
    generateFields( tb, writer, name );
    generateConstructors( writer, table );
    // Each flag check below leaves out its whole group of generated methods when that option is
    // off.
    if (flags.isFinders()) {
        generateFindByPK( writer, implbase, tb );
        generateFindByPKForUpdate( writer, implbase, tb );
        generateFindByQuery( writer, implbase );      
    }
    if (flags.isGetList()) {
        generateGetListByQuery( writer, implbase );
    }
    if (flags.isGetters()) {
        generateGetters( tb, writer );
    }
    if (flags.isHas()) {
        generateHas(tb, writer );
    }
    if (flags.isSetters()) {
        generateSetters( tb, writer );
    }
    generateClassEndDeclaration( writer );
  }

  protected void generateBusinessObjectDefaultConstructor( PrintWriter writer, String table )
  {
      // With setters off, the inherited constructor is written; with setters on, the written
      // no-argument constructor passes super a fresh record from the generated class's table.
      if(!flags.isSetters()) {
          super.generateBusinessObjectDefaultConstructor(writer, table);
      }
      else {
          writer.println( "\tpublic " + table + " () {" );
          writer.println( "\t    super(table.newRecord());" );
          writer.println( "\t}" );
      }
  }
  
  /**
   * Returns the word after the first occurrence of the option among the arguments from index 2 on,
   * or def when the option is absent or is the last argument.
   */
  public static String getParameter( String value, String[] args, String def )
  {
    String res = def;

    // First two args are not arguments
    for( int i = 2; i < args.length; i++ )
    {
      // The bound check stops a trailing option that has no value from reading past the end of the
      // array.
      if( value.equals( args[ i ] ) && i + 1 < args.length )
      {
        res = args[ i + 1 ];
        break;
      }
    }
    return res;
  }

  public static void printParameters( String[] args )
  {
    for( int i = 0; i < args.length; i++ )
    {
      System.out.println( args[ i ] );
    }
  }

  /**
   * Finds the first -includes at index 2 or later and passes ListUtil the argument array and the
   * index just after it; returns null when -includes is absent or is the last argument.
   */
  public static List getIncludes( String[] args )
  {
    List list = null;
    
    // First two args are not arguments
    for( int i = 2; i < args.length; i++ )
    {
      if( "-includes".equals( args[ i ] ) && i + 1 < args.length )
      {
        list = ListUtil.toList(args, i + 1);
        break;
      }
    }
    return list;
  }

  public static void printHelp()
  {
      System.out.println( "Usage: DMOGenerator <srcdir> <basepackage> [options] [-includes File1 File2 ... FileN]" );
      System.out.println( "<srcdir>    base directory of the project sources" );
      System.out.println( "<base>      base package of the project sources" );
      System.out.println( INCLUDES + " list of files to include in generation (if empty generate for all)" );
      System.out.println( "Options:" );
      System.out.println( IMPLBASE + " package of dmo implementations (default=business)" );
      System.out.println( TABLE_SUFFIX + " package of table implementations (default=tables)" );
      System.out.println( FINDERS + " <yes|no> default=yes (if yes business must also be yes)" );
      System.out.println( SETTERS + " <yes|no> default=yes" );
      System.out.println( HAS + " <yes|no> default=yes" );
      System.out.println( GETTERS + " <yes|no> default=yes " );
      System.out.println( GETLIST + " <yes|no> default=yes (if yes business must also be yes)" );
      System.out.println( BUSINESS + " <yes|no> default=yes (if yes business must also be yes)" );
  }

  /**
   * Holds one switch per group of generated output; toString gives the one-line summary that main
   * prints before generating.
   */
  protected static class Flags {
      boolean finders = true;
      boolean getList = true;
      boolean getters = true;
      boolean setters = true;
      boolean has     = true;
      boolean business = true;
      
      public boolean isFinders() {
        return finders;
    }
    
    public void setFinders(boolean finders) {
        this.finders = finders;
    }
    
    public boolean isGetList() {
        return getList;
    }
    
    public void setGetList(boolean getList) {
        this.getList = getList;
    }
    
    public boolean isGetters() {
        return getters;
    }
    
    public void setGetters(boolean getters) {
        this.getters = getters;
    }
    
    public boolean isSetters() {
        return setters;
    }
    
    public void setSetters(boolean setters) {
        this.setters = setters;
    }
    
    public boolean isHas() {
        return has;
    }
    
    public void setHas(boolean has) {
        this.has = has;
    }
    
    public boolean isBusiness() {
        return business;
    }
    
    public void setBusiness(boolean business) {
        this.business = business;
    }
    
    public String toString() {
          StringBuffer sb = new StringBuffer();
          sb.append("Flags{");
          sb.append("finders=");
          sb.append(finders);
          sb.append(", getList=");
          sb.append(getList);
          sb.append(", getters=");
          sb.append(getters);
          sb.append(", setters=");
          sb.append(setters);
          sb.append(", has=");
          sb.append(has);
          sb.append(", business=");
          sb.append(business);
          sb.append("}");
          return sb.toString();
      }
  }
}
