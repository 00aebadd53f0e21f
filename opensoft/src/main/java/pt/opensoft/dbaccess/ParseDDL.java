/*
 * Turns a SQL DDL script into Java source files, one class for each table and one for each view.
 * The whole script is read as a single line and split into statements. CREATE TABLE, CREATE VIEW
 * and ALTER TABLE statements then fill shared Hashtable models: a name, class names, a field map,
 * the column order, the longest field id length and a table type. The table and view templates are
 * filled from these models and written out. The options are static fields that getParams sets
 * before start runs. Statements are handled in script order, so a table must be created before an
 * ALTER TABLE or a view refers to it.
 */
package pt.opensoft.dbaccess;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import pt.opensoft.io.FileUtil;
import pt.opensoft.text.Regex;
import pt.opensoft.util.RandomUtil;
import pt.opensoft.util.StringUtil;

/**
* Reads a DDL of tables and views and creates the Java code of the classes
* that represent each table and view.
*/
public class ParseDDL
{
    /**
     * Default template and types file names. getParams compares the current value against these to
     * reject an option that is given twice.
     */
    private static final String TABLE_TEMPLATE_FILENAME = "Table.java.template";
    private static final String VIEW_TABLE_TEMPLATE_FILENAME = "ViewTable.java.template";
    private static final String TYPES_FILENAME = "types.prp";

    /**
     * Used both to join generated declarations and, in readFile, to keep a template's line breaks.
     */
    private static final String lineSeparator = System.getProperty("line.separator");
    private static final String fileSeparator = System.getProperty("file.separator");

    /**
     * DDL path taken from the first argument that is not an option; it stays null until getParams
     * finds one.
     */
    private static String filename = null;
    /**
     * When null, generated classes get no package: the packageDeclaration tag is removed from the
     * templates and fullClassName is the bare class name.
     */
    private static String packageName = null;

    /**
     * getParams treats any value other than "." as already set. A first "-d ." therefore does not
     * block a second -d.
     */
    private static String destinationDir = ".";

	private static String templateFilename = TABLE_TEMPLATE_FILENAME;
	private static String vtemplateFilename = VIEW_TABLE_TEMPLATE_FILENAME;
	private static String typesFilename = TYPES_FILENAME;
	/**
	 * getParams lowercases a value given with -server. getJdbcType uses it to choose the keys of
	 * the types file, and alterTable uses it to choose the primary key syntax.
	 */
	private static String server = "sqlServer";
	
    /**
     * At 0, parseDDL prints one dot per statement. Higher levels add more trace output, and at 9
     * writeFile also prints each generated file.
     */
    private static int debug = 0;
    /**
     * When true, createTableFields may turn a table with status and statusDate columns into a
     * TimestampTable.
     */
    private static boolean timestamps = true;
    /**
     * When true, writeFile prints generated code to standard output and creates no files.
     */
    private static boolean console = false;
    /**
     * When true, each field's size fills the <fieldSize> tag. Otherwise the ", <fieldSize>"
     * fragment is removed from add-field declarations.
     */
    private static boolean sizes = false;
    
    /**
     * Prints the usage text and an optional error, then ends the process with status 1. Callers
     * rely on it never returning, so an about call needs no else branch.
     */
    private static void about(String msg)
    {
		System.out.println();
		System.out.println("USAGE: ParseDDL [options] <DDL filename>");
		System.out.println();
		System.out.println("OPTIONS:");
		System.out.println("  -p              package-name  package name, e.g.: pt.opensoft.dbaccess");
		System.out.println("  -d              dir-name      destination directory name, e.g.: "+fileSeparator+"tmp");
		System.out.println("  -c                            generate files to console"+fileSeparator+"tmp");
		System.out.println("  -template       filename      filename of table template: default '"+templateFilename+"'");
		System.out.println("  -vtemplate      filename      filename of view table template: default '"+vtemplateFilename+"'");
		System.out.println("  -types          filename      filename of the types conversion file: default '"+typesFilename+"'");
		System.out.println("  -server         name          default: sqlServer");
		System.out.println("  -sizes                        adds field size information");
		System.out.println("  -notimestamps                 no timestamp tables");
		System.out.println("  -debug          level         debug level 1 (less verbose) .. 9 (more verbose)");
		System.out.println();
		if (msg != null && !msg.equals("")) System.err.println(lineSeparator +"ERROR: "+ msg);
		System.exit(1);
    }

    /**
     * Exits with usage when there are no arguments. Otherwise it loads the options into the static
     * fields and then runs the whole generation.
     */
    public static void main(String[] args)
    {
		if(args.length == 0) about("missing DDL filename");
		getParams(args);
		start();
    }

    /**
     * Walks the arguments left to right. Each option consumes itself and, where needed, its value;
     * any other argument is taken as the DDL filename. For example, "-p pt.x -d out schema.sql"
     * sets packageName to pt.x, destinationDir to out and filename to schema.sql. -server and
     * -sizes may be repeated, and the last -server value is the one kept.
     */
    public static void getParams(String[] args)
    {
		int pos = 0;
		for(;pos < args.length;) {
			if(args.length == pos) about("missing DDL filename");
			if(args[pos].equals("-p")) {
				// Only one -p is allowed, because packageName starts null and is set only here.
				if(packageName != null) about("two package names not allowed");
				pos++;
				if(args.length <= pos) about("missing package name");
				packageName = args[pos++];
			} else if(args.length == pos) about("missing DDL filename");
			else if(args[pos].equals("-d")) {
				if(!destinationDir.equals(".")) about("two destination directory names not allowed");
				pos++;
				if(args.length <= pos) about("missing destination directory name");
				destinationDir = args[pos++];
			} else if(args.length == pos) about("missing DDL filename");
			else if(args[pos].equals("-template")) {
				if(!templateFilename.equals(TABLE_TEMPLATE_FILENAME)) about("two table template filenames not allowed");
				pos++;
				if(args.length <= pos) about("missing table template filename");
				templateFilename = args[pos++];
			} else if(args.length == pos) about("missing DDL filename");
			else if(args[pos].equals("-vtemplate")) {
				if(!vtemplateFilename.equals(VIEW_TABLE_TEMPLATE_FILENAME)) about("two view table template filenames not allowed");
				pos++;
				if(args.length <= pos) about("missing view table template filename");
				vtemplateFilename = args[pos++];
			} else if(args.length == pos) about("missing DDL filename");
			else if(args[pos].equals("-types")) {
				if(!typesFilename.equals(TYPES_FILENAME)) about("two types filenames not allowed");
				pos++;
				if(args.length <= pos) about("missing types filename");
				typesFilename = args[pos++];
			} else if(args.length == pos) about("missing DDL filename");
			else if(args[pos].equals("-server")) {
				pos++;
				if(args.length <= pos) about("missing server name");
				server = args[pos++];
				// Lowercased so that alterTable's equalsIgnoreCase checks and getJdbcType's key
				// matching see a single form of the name.
				server = server.toLowerCase();
			} else if(args.length == pos) about("missing DDL filename");
			else if(args[pos].equals("-sizes")) {
				sizes = true;
				pos++;
			} else if(args.length == pos) about("missing DDL filename");
			else if(args[pos].equals("-debug")) {
				if(debug != 0) about("two debug levels not allowed");
				pos++;
				if(args.length <= pos) about("missing debug level");
				try {
					// A value that is not a number ends the run through about. The pos++ below
					// then moves past the value.
					debug = Integer.parseInt(args[pos]);
				} catch(NumberFormatException e) {
					about("debug level must be a number: '"+ args[pos] +"'");
				}
				pos++;
			} else if(args.length == pos) about("missing DDL filename");
			else if(args[pos].equals("-notimestamps")) {
				timestamps = false;
				pos++;
			} else if(args.length == pos) about("missing DDL filename");
			else if(args[pos].equals("-c")) {
				console = true;
				pos++;
			} else {
				// A second bare argument is rejected, and the message names the filename that was
				// found first.
				if(filename != null) about("unknown option "+ filename);
				//no more argument options, so this must be the filename
				filename = args[pos++];
			}
		}
		// Runs after the loop, so a command line made only of options still ends with usage.
		if(filename == null) about("missing DDL filename");
    }

    /**
     * Order matters here. parseDDL must fill tables before either template pass, because
     * makeViewTableTemplates looks up each view's main table in that map. The view template is
     * read only when the DDL declared at least one view. readTypes returns a Properties object,
     * which is a Hashtable, so it can be passed to parseDDL directly.
     */
    public static void start()
    {
		System.out.println("Readind DDL schema file '"+ filename +"'...");
		String ddl = readDDL(filename);
		System.out.println("Readind types file '"+ typesFilename +"'...");
		Properties types = readTypes(typesFilename);
		Hashtable tables = new Hashtable();
		Hashtable views = new Hashtable();
		System.out.println("Parsing DDL...");
		parseDDL(tables, views, types, ddl);
		
		System.out.println("Reading Tables Java Template '"+ templateFilename +"'...");
		String tableTemplate = readTableTemplate(templateFilename);
		System.out.println("Making Tables Java...");
		makeTableTemplates(tableTemplate, tables, destinationDir);
	
		if(views.isEmpty()) return;
		System.out.println("Reading View Tables Java Template '"+ vtemplateFilename +"'...");
		String viewTableTemplate = readTableTemplate(vtemplateFilename);
		System.out.println("Making View Tables Java...");
		makeViewTableTemplates(viewTableTemplate, tables, views, destinationDir);
	}

	/**
	 * Splits the one-line script at "go" surrounded by whitespace, or at ";". readDDL replaced
	 * line breaks with spaces, so a "go" on a line of its own becomes " go ". Each statement goes
	 * to the first handler whose phrase it contains, checked in the order create table, create
	 * view, alter table. Any other statement is skipped.
	 */
	public static void parseDDL(Hashtable tables, Hashtable views, Hashtable types, String ddl)
	{
		try {
			Regex regex = new Regex("\\sgo\\s|;", 1);
			List commands = regex.split(ddl);
			Iterator it = commands.iterator();
			for(; it.hasNext();) {
				String command = (String)it.next();
				if(debug == 0) System.out.print(".");
				// A statement that contains both "create table" and "alter table" goes to
				// createTable only, because of this order of tests.
				if((new Regex("create table", 1)).contains(command)) {
					createTable(types, tables, command);
				} else if((new Regex("create view", 1)).contains(command)) {
					createView(tables, views, command);
				} else if((new Regex("alter table", 1)).contains(command)) {
					alterTable(tables, command);
				}
			}
			
		} catch(Exception e) {
			System.err.println("ERROR: "+ e.getMessage());
			e.printStackTrace(System.err);
			System.exit(1);
		}
	}
	
	
	/**
	 * Matches the statement only if it ends with ")" plus optional whitespace. Group 1 is the name
	 * and group 2 is everything from the first "(" to that last ")". For example, "CREATE TABLE
	 * Person (id int NOT NULL, name varchar(40) NULL)" gives the name Person, the class name
	 * PersonTable and the column text "id int NOT NULL, name varchar(40) NULL". A statement that
	 * does not match is ignored.
	 */
	public static void createTable(Hashtable types, Hashtable tables, String ddl)
	{
		String tableName;
		String fieldsDDL;
		Hashtable table;
		Regex regex;
		
		try {
			regex = new Regex("CREATE\\s+TABLE\\s+(\\S+)\\s*\\((.*)\\)\\s*$", 1);
			if(regex.contains(ddl)) tableName = regex.getGroup(1);
			else return;
			
			fieldsDDL = regex.getGroup(2);
			
			table = new Hashtable();
			table.put("name", tableName);
			table.put("className", tableName+"Table");
			if (packageName == null) table.put("fullClassName", tableName+"Table");
			else table.put("fullClassName", packageName +"."+ tableName+"Table");
			if(debug >= 1) System.out.println(lineSeparator +"  Creating Table '"+ tableName +"'...");
			createTableFields(types, table, fieldsDDL);
			// Tables are keyed by the name exactly as written, so a later CREATE TABLE with the
			// same name replaces the earlier model.
			tables.put(tableName, table);
		} catch(Exception e) {
			System.out.println("createTable::"+ e);
			e.printStackTrace(System.err);
			System.exit(1);
		}
	}
	
	
	/**
	 * Splits the column text on commas and reads each column's name, nullability, type and size.
	 * For example, " amount decimal(10;2) NOT NULL" gives the name amount, the id AMOUNT, NOT
	 * NULL, the type decimal and the size 12. " name varchar(40) NULL" gives NULL, varchar and 40.
	 * The raw type is then mapped through getJdbcType, and the results are stored in the table
	 * model.
	 */
	public static void createTableFields(Hashtable types, Hashtable table, String fieldsDDL)
	{
		Vector orderedFields = new Vector();
		Hashtable fields = new Hashtable();
		Hashtable field;
		
		Regex regex;
		Regex fieldDDLRegex1;
		Regex fieldDDLRegex2;
		Regex fieldDDLRegex3;
		Regex fieldDDLRegex4;
		Regex fieldDDLRegex5;
		Regex fieldDDLRegex6;

		String fieldName;
		String fieldId;
		String fieldSize;
		String fieldType;
		String fieldNulls;
		String fieldDDL;
		int max = 0;
		
		try {
			// Replaces the comma inside a two-number size with ";", e.g. " amount decimal(10,2) "
			// becomes " amount decimal(10;2) ", so the split on "," below does not cut the column
			// in two. The rewrite only applies when whitespace precedes the type.
			regex = new Regex("(\\s+\\S+\\(\\d+)\\,(\\d+\\))");
			fieldsDDL = regex.substitute(fieldsDDL, "$1;$2", -1);
			
			// Needs whitespace after the name, so a column with nothing after its name fails here
			// and ends the run with a syntax error.
			fieldDDLRegex1 = new Regex("^\\s*(\\S+)\\s+");
			fieldDDLRegex2 = new Regex("(.*)\\s+NOT\\s+NULL", 1);
			fieldDDLRegex3 = new Regex("(.*)\\s+NULL", 1);
			fieldDDLRegex5 = new Regex("(.*)\\((\\d+)\\)");
			fieldDDLRegex6 = new Regex("(.*)\\((\\d+)\\;(\\d+)\\)");
			
			List list = (new Regex(",")).split(fieldsDDL);
			Iterator it = list.iterator();
			for (;it.hasNext();) {
				fieldDDL = (String)it.next();
				
				// get the field name
				if(!fieldDDLRegex1.contains(fieldDDL)) throw new Exception("createFields::incorrect syntax::missing column name::"+ fieldDDL);
				fieldName = fieldDDLRegex1.getGroup(1);
				fieldId = getFieldId(fieldName);
				// Tracks the longest id in the table. The generator uses it as the padding width
				// for field ids.
				if(fieldId.length() > max) max = fieldId.length();
				
				// get field nullability
				fieldNulls = "NULL";
				// NOT NULL must be tested before NULL, because "(.*)\s+NULL" also matches "id int
				// NOT NULL" and would leave "id int NOT" marked as nullable.
				if(fieldDDLRegex2.contains(fieldDDL)) { fieldDDL = fieldDDLRegex2.getGroup(1); fieldNulls = "NOT NULL"; }
				else if(fieldDDLRegex3.contains(fieldDDL)) fieldDDL = fieldDDLRegex3.getGroup(1);
				// "-1" marks a column declared without a parenthesised size.
				fieldSize = "-1";
				
				// get field type				
				fieldType = "integer";
				// Built for each column because the pattern starts with that column's own name,
				// which comes before the type text.
				fieldDDLRegex4 = new Regex(fieldName +"\\s+(.*)\\s*$");
				if(fieldDDLRegex4.contains(fieldDDL)) fieldType = fieldDDLRegex4.getGroup(1).trim();
				// A plain size such as varchar(40) matches here. A rewritten pair such as (10;2)
				// fails this pattern because of the ";" and falls through to the two-number case.
				if(fieldDDLRegex5.contains(fieldType)) {
					fieldType = fieldDDLRegex5.getGroup(1);
					fieldSize = fieldDDLRegex5.getGroup(2);
				} else if(fieldDDLRegex6.contains(fieldType)) {
					fieldType = fieldDDLRegex6.getGroup(1);
					int size1 = Integer.parseInt(fieldDDLRegex6.getGroup(2));
					int size2 = Integer.parseInt(fieldDDLRegex6.getGroup(3));
					// The two numbers are added, so decimal(10;2) gets the size "12".
					fieldSize = Integer.toString(size1 + size2);
				}
				field = new Hashtable();
				if(debug >= 2) System.out.println(lineSeparator +"    Creating field: "+ fieldName);
				if(debug >= 3) System.out.println("      "+ fieldId +"  "+ fieldType +"  "+ fieldSize +"  "+ fieldNulls);
				
				// convert from raw sql data type to jdbc data type
				fieldType = getJdbcType(types, server, fieldType);
				
				if(debug >= 3) System.out.println("      "+ fieldId +"  "+ fieldType +"  "+ fieldSize +"  "+ fieldNulls);
				
				field.put("id", fieldId);
				field.put("size", fieldSize);
				field.put("nulls", fieldNulls);
				field.put("type", fieldType);
				
				// The Hashtable keeps no order, so orderedFields records the DDL column order used
				// for code generation. A duplicate column name would appear twice here but only
				// once in fields.
				orderedFields.addElement(fieldName);
				fields.put(fieldName, field);
			}
		} catch(Exception e) {
			System.err.println("ERROR: "+ e.getMessage());
			e.printStackTrace(System.err);
			System.exit(1);
		}
		
		// max is stored as a string; makeTableTemplates parses it back with Integer.parseInt.
		table.put("max", ""+ max);
		table.put("fields", fields);
		table.put("orderedFields", orderedFields);
		table.put("type", "Table");
		// A table becomes a TimestampTable only when it has columns named exactly status and
		// statusDate (the lookup is case-sensitive), its name is not Session in any case, and its
		// name does not end in "Log" in any case. For example, AuditLog stays a Table.
		if(timestamps) {
			String tableName = (String)table.get("name");
			Object status = fields.get("status");
			Object statusDate = fields.get("statusDate");
			if(status == null || statusDate == null || tableName.equalsIgnoreCase("Session")) return;
			// For a name shorter than three characters the offset is negative and regionMatches
			// returns false, so such a table is not excluded here.
			if(tableName.regionMatches(true, tableName.length()-3, "Log", 0, 3)) return;
			table.put("type", "TimestampTable");
			
			// remove "status" and "statusDate" fields from orderedFields
			orderedFields.removeElement("status");
			orderedFields.removeElement("statusDate");
		}
	}


	/**
	 * Reads the view name, the optional column list, the select expressions and the table list.
	 * For example, "CREATE VIEW PersonView AS SELECT Person.id, Person.name FROM Person WHERE
	 * Person.id > 0" gives no column list, the select text "Person.id, Person.name" and the tables
	 * [Person]. The first listed table becomes the view's main table.
	 */
	public static void createView(Hashtable tables, Hashtable views, String ddl)
	{
		Regex viewDDLRegex1;
		Regex viewDDLRegex2;
		Regex viewDDLRegex3;
		Regex viewDDLRegex4;
		Regex viewDDLRegex5;
		Regex viewDDLRegex6;
		Regex viewDDLRegex7;
		
		Hashtable view;
		String viewName;
		String selectFields;
		String columnNames;
		String tableNames;
		Vector vTables;
        String tableName;
		
		try {
			viewDDLRegex1 = new Regex("CREATE\\s+VIEW\\s+(\\S+)", 1);
			if(!viewDDLRegex1.contains(ddl)) throw new Exception("undefined view name in ddl: "+ ddl);
			viewName = viewDDLRegex1.getGroup(1);
			if(debug >= 1) System.out.println(lineSeparator +"  Creating View '"+ viewName +"'...");
			
			view = new Hashtable();
			// The view is registered before its fields are built. If field building fails, the run
			// ends anyway.
			views.put(viewName, view);
			
			view.put("name", viewName);
			view.put("className", viewName +"ViewTable");
			view.put("type", "ViewTable");
			if (packageName == null) view.put("fullClassName", viewName +"ViewTable");
			else view.put("fullClassName", packageName +"."+ viewName +"ViewTable");
            
			columnNames = null;
			//regexp that extracts column names
			viewDDLRegex2 = new Regex("CREATE\\s+VIEW\\s+\\S+\\s*\\((.*)\\)", 1);
			if(viewDDLRegex2.contains(ddl)) columnNames = viewDDLRegex2.getGroup(1);
			if(debug >= 2) System.out.println(lineSeparator +"    Columns '"+ columnNames +"'");
			
			//regexps that extract field names
			viewDDLRegex3 = new Regex("SELECT\\s+DISTINCT\\s+(.*)\\s+FROM", 1);
			viewDDLRegex4 = new Regex("SELECT\\s+(.*)\\s+FROM", 1);
			if(viewDDLRegex3.contains(ddl)) selectFields = viewDDLRegex3.getGroup(1);
			else if(viewDDLRegex4.contains(ddl)) selectFields = viewDDLRegex4.getGroup(1);
			else throw new Exception("no select columns in create view ddl: "+ ddl);
			if(debug >= 2) System.out.println(lineSeparator +"    Select Fields '"+ selectFields +"'");
			
			//regexps that extract table names
			viewDDLRegex5 = new Regex("FROM\\s+(.*)\\s+WHERE", 1);
			viewDDLRegex6 = new Regex("FROM\\s+(.*)", 1);
			if(viewDDLRegex5.contains(ddl)) tableNames = viewDDLRegex5.getGroup(1);
			else if(viewDDLRegex6.contains(ddl)) tableNames = viewDDLRegex6.getGroup(1);
			else throw new Exception("no tables in create view ddl: "+ ddl);
			viewDDLRegex7 = new Regex(",", 1);
			List vTableNames = viewDDLRegex7.split(tableNames);
			vTables = new Vector();

			Iterator it = vTableNames.iterator();
			for(; it.hasNext();) {
				tableName = (String)it.next();
				// Entries are trimmed but otherwise kept as written, and later lookups use them as
				// table names.
				tableName = tableName.trim();
				vTables.addElement(tableName);
			}
			if(debug >= 2) System.out.println("    View Tables: "+ vTables);
			view.put("tables", vTables);
			// makeViewTableTemplates uses this first table for the view's <className>, and for
			// fields whose select expression has no table prefix.
			view.put("tableName", vTables.elementAt(0));

			createViewFields(tables, view, columnNames, selectFields);
			
		} catch(Exception e) {
			System.err.println("ERROR: "+ e);
			e.printStackTrace(System.err);
			System.exit(1);
		}
	}
	
	
	/**
	 * Pairs each column name with the select expression at the same position. For example, the
	 * select text "Person.id, Person.name" with no column list gives the field id (id ID) from
	 * Person.id and the field name from Person.name. The column list must not be longer than the
	 * select list, or the get(i) lookup fails and the run ends.
	 */
	public static void createViewFields(Hashtable tables, Hashtable view, String columnNames, String selectFields)
	{
		Vector orderedFields = new Vector();
		Hashtable fields = new Hashtable();
		Hashtable field;
		
		Regex regex1;
		Regex regex2;
        Regex regex3;
        
		String fieldName;
		String columnName;
		String selectColumn;
        String tableName;
        String tableFieldName;
        Hashtable table;
        Hashtable tableField;
        Hashtable tableFields;
		String fieldId;
		int max = 0;
		
		// Without an explicit column list, the select expressions themselves name the fields.
		if(columnNames == null) columnNames = selectFields;
		try {
			List columns = (new Regex(",")).split(columnNames);
            List selectColumns = (new Regex(",")).split(selectFields);
            int i = 0;
			Iterator it = columns.iterator();
			for (;it.hasNext();) {
				columnName = (String)it.next();
                selectColumn = (String)selectColumns.get(i);
				
				// get the field name
				regex1 = new Regex("(\\S+)");
				if(!regex1.contains(columnName)) throw new Exception("incorrect syntax::missing column name::"+ columnNames);
				fieldName = regex1.getGroup(1);
				
				// Drops a "table." prefix, so Person.id becomes id.
				regex2 = new Regex("\\S+\\.(\\S+)");
				if (regex2.contains(fieldName)) fieldName = regex2.getGroup(1);

				field = new Hashtable();
				fieldId = getFieldId(fieldName);
				field.put("name", fieldName);
				field.put("id", fieldId);
				
				if(fieldId.length() > max) max = fieldId.length();
				
				tableName = null;
                tableFieldName = null;
                // Takes the source table and column from the select expression. An expression
                // without a dot leaves both null.
                regex3 = new Regex("(\\S+)\\.(\\S+)");
                if(regex3.contains(selectColumn)) {
                    tableName = regex3.getGroup(1);
                    tableFieldName = regex3.getGroup(2);
                }
                
				if(debug >= 2) System.out.println("    Adding field: "+ fieldName +" "+ tableName +" "+ tableFieldName);
                if(tableName != null) {
                    field.put("tableName", tableName);
                    field.put("tableFieldName", tableFieldName);
                    // A table that another script defines is not in tables; the view keeps its name.
                    table = (Hashtable)tables.get(tableName);
                    // tableField is set only when the source column name matches a key of the
                    // table's field map exactly, case included.
                    if(table != null) {
                        field.put("table", table);
                        tableFields = (Hashtable)table.get("fields");
                        tableField = (Hashtable)tableFields.get(tableFieldName);
                        if(tableField != null) field.put("tableField", tableField);
                    }
                }
				
				// As in createTableFields, orderedFields keeps the select order, which the
				// Hashtable cannot keep.
				fields.put(fieldName, field);
				orderedFields.addElement(fieldName);
                i++;
			}
		} catch(Exception e) {
			System.err.println("ERROR: "+ e);
			e.printStackTrace(System.err);
			System.exit(1);
		}
		
		view.put("fields", fields);
		view.put("max", Integer.toString(max));
		view.put("orderedFields", orderedFields);
		view.put("type", "ViewTable");
	}
	
	
	/**
	 * Marks primary key columns on a table that was already created. The key clause's pattern
	 * depends on server: the clause must include CLUSTERED for sqlserver (which includes the
	 * default sqlServer), must be wrapped in ADD ( ... ) for oracle, and otherwise follows a
	 * generic ADD ... PRIMARY KEY form. ALTER statements that do not match, such as foreign keys,
	 * leave the table unchanged. The table must already be in tables; otherwise table.get throws
	 * and the run ends.
	 */
	public static void alterTable(Hashtable tables, String ddl)
	{
		String tableName;
		String expr;
        String keyFieldsDDL;
		Hashtable table;
		Hashtable fields;
		Hashtable field;
		Regex tableNameRegex;
		Regex regex1;
		Regex regex2;
		List keyFields;
		Iterator it;
		String fieldName;
		
		try {
			tableNameRegex = new Regex("ALTER\\s+TABLE\\s+(\\w+)", 1);
			if(!tableNameRegex.contains(ddl)) throw new Exception("missing table name::"+ ddl);
			tableName = tableNameRegex.getGroup(1);
			table = (Hashtable)tables.get(tableName);
			fields = (Hashtable)table.get("fields");

			expr = "ADD\\s.*PRIMARY\\s+KEY\\s*\\((.*)\\)";
			if (server.equalsIgnoreCase("ORACLE")) expr = "ADD\\s*\\(\\s*PRIMARY\\s+KEY\\s*\\((.*)\\)\\s*\\)";
			else if (server.equalsIgnoreCase("SQLSERVER")) expr = "ADD\\s.*PRIMARY\\s+KEY\\s+CLUSTERED\\s*\\((.*)\\)";
            regex1 = new Regex(expr, 1);
			if(regex1.contains(ddl)) {
				if(debug >= 1) System.out.println(lineSeparator +"  Altering table '"+ tableName +"'");
                // For example, "ALTER TABLE Person ADD CONSTRAINT PK PRIMARY KEY CLUSTERED (id,
                // code)" gives "id, code", which splits and trims to id and code.
                keyFieldsDDL = regex1.getGroup(1);
				regex2 = new Regex(",");
				keyFields = regex2.split(keyFieldsDDL);
		
				it = keyFields.iterator();
				for (;it.hasNext();) { 
					fieldName = ((String)it.next()).trim();
					// Matched without regard to case, because key clauses may spell columns
					// differently from the CREATE TABLE. A key column that cannot be found gives
					// null, and put then throws and ends the run.
					field = getFieldIgnoreCase(fields, fieldName);
					if(debug >= 2) System.out.println("    "+ fieldName +" PRIMARY KEY");
					field.put("key", "true");
				}
			}
		} catch(Exception e) {
			System.err.println("ERROR: "+ e);
			e.printStackTrace(System.err);
			System.exit(1);
		}
	}


	/**
	 * Tries an exact lookup first, then a linear scan ignoring case. If several keys differ only
	 * in case, the one returned depends on Hashtable enumeration order. Returns null when nothing
	 * matches.
	 */
	private static Hashtable getFieldIgnoreCase(Hashtable fields, String fieldName)
	{
		Hashtable field = (Hashtable)fields.get(fieldName);
		if(field != null) return field;
		Enumeration keys = fields.keys();
		for(; keys.hasMoreElements();) {
			String key = (String)keys.nextElement();
			if(key.equalsIgnoreCase(fieldName)) return (Hashtable)fields.get(key);
		}
		return null;
	}


    /**
     * Fills the table template once per table. The per-field patterns are first cut out of the
     * <fieldDeclaration ...;> and <addFieldDeclaration ...;> tags, leaving empty
     * <fieldDeclaration> and <addFieldDeclaration> placeholders. For each table, a copy of the
     * template gets the name tags, then one line per field for each pattern, and is written as
     * <tableName>Table.java in destinationDir.
     */
    public static void makeTableTemplates(String tableTemplate, Hashtable tables, String destinationDir)
    {
        try {
            if(debug >= 1) System.out.println("  Inserting package name in template...");
            // With no package the whole tag is removed. Otherwise the tag is replaced by its inner
            // text and <packageName> is filled in. For example, "<packageDeclaration package
            // <packageName>;>" with the package pt.x becomes "package pt.x;".
            if (packageName == null) tableTemplate = (new Regex("\\<packageDeclaration.*;\\s*\\>")).substitute(tableTemplate, "");
            else {
                tableTemplate = (new Regex("\\<packageDeclaration\\s*(.*;\\s*)\\>")).substitute(tableTemplate, "$1");
                tableTemplate = (new Regex("\\<packageName\\>")).substitute(tableTemplate, packageName, -1);
            }
            if(debug >= 1) System.out.println("  Reading field declaration from template...");
            Regex regex = new Regex("\\<fieldDeclaration(.*;)\\>");
			if(!regex.contains(tableTemplate)) throw new Exception("invalid syntax in template::field declaration");
            String fieldDeclaration = regex.getGroup(1);
            if(debug >= 1) System.out.println("  Replacing field declaration in template...");
            // The pattern text is removed and only the bare tag is kept, so the filled
            // declarations can replace it per table. Without this step, the pattern itself would
            // stay in every generated file.
            tableTemplate = (new Regex("(\\<fieldDeclaration).*;(\\>)")).substitute(tableTemplate, "$1$2");
            
            if(debug >= 1) System.out.println("  Reading addField declaration from template...");
            Regex regex2 = new Regex("\\<addFieldDeclaration(.*;)\\>");
			if(!regex2.contains(tableTemplate)) throw new Exception("invalid syntax in template::add field declaration");
            String addFieldDeclaration = regex2.getGroup(1);
            if(debug >= 1) System.out.println("  Replacing addField declaration in template...");
            tableTemplate = (new Regex("(\\<addFieldDeclaration).*;(\\>)")).substitute(tableTemplate, "$1$2");
		    
            if(debug >= 1) System.out.println("  Making templates for each table...");
            String className;
            String fullClassName;
            
            // Tables are visited in Hashtable order. That only affects the order of output
            // messages, since each table goes to its own file.
            Enumeration keys = tables.keys();
            for(; keys.hasMoreElements();) {
                String newTable = tableTemplate;
                
                String tableName = (String)keys.nextElement();
                newTable = (new Regex("\\<tableName\\>", 0)).substitute(newTable, tableName, -1);
                
                Hashtable table = (Hashtable)tables.get(tableName);
                className = tableName +"Table";
                fullClassName = (String)table.get("fullClassName");
                newTable = (new Regex("\\<className\\>", 0)).substitute(newTable, className, -1);
                newTable = (new Regex("\\<fullClassName\\>", 0)).substitute(newTable, fullClassName, -1);
				// A new random value is drawn for each class on each run, so regenerated classes
				// do not keep their earlier serialVersionUID.
				newTable = (new Regex("\\<serialVersionUID\\>", 0)).substitute(newTable, String.valueOf(RandomUtil.randomLong()), -1);
                String tableType = (String)table.get("type");
                newTable = (new Regex("\\<tableType\\>", 0)).substitute(newTable, tableType, -1);
                
                int max = Integer.parseInt((String)table.get("max"));
                Hashtable fields = (Hashtable)table.get("fields");
                Vector orderedFields = (Vector)table.get("orderedFields");
                Enumeration fieldElements;
                String fieldName;
                String fieldId;
                String fieldType;
				String fieldKey;
				String fieldSize;
                String newFieldDeclaration;
                String newAddFieldDeclaration;
                Hashtable field;
				StringBuffer fieldDeclarations = new StringBuffer();
				StringBuffer addKeyDeclarations = new StringBuffer();
				StringBuffer addFieldDeclarations = new StringBuffer();
                // Walks orderedFields, so TimestampTable classes get no declarations for status
                // and statusDate, and columns come out in DDL order.
                fieldElements = orderedFields.elements();
                for(; fieldElements.hasMoreElements();) {
					fieldName = (String)fieldElements.nextElement();
					field = (Hashtable)fields.get(fieldName);
					
					fieldId = (String)field.get("id");
					fieldId = StringUtil.appendChars(fieldId, ' ', max);
					
					newFieldDeclaration = (new Regex("<fieldId>")).substitute(fieldDeclaration, fieldId);
					newFieldDeclaration = (new Regex("<fieldName>")).substitute(newFieldDeclaration, fieldName);
					newAddFieldDeclaration = (new Regex("<fieldId>")).substitute(addFieldDeclaration, fieldId);

					fieldType = (String)field.get("type");
					newAddFieldDeclaration = (new Regex("<fieldType>")).substitute(newAddFieldDeclaration, fieldType);
					
					if(sizes) {
						fieldSize = (String)field.get("size");
						// createTableFields always stores a size ("-1" when none was declared), so
						// this fallback only matters for models built elsewhere.
						if(fieldSize == null) fieldSize = "";
						newAddFieldDeclaration = (new Regex("<fieldSize>")).substitute(newAddFieldDeclaration, fieldSize);
					} else {
						// Removes the comma together with the tag, so the generated call has one
						// argument less instead of a dangling comma.
						newAddFieldDeclaration = (new Regex(",\\s+<fieldSize>")).substitute(newAddFieldDeclaration, "");
					}
					fieldKey = (String)field.get("key");
                    // A separator is added only between entries, so no block starts or ends with
                    // an empty line.
                    if(fieldDeclarations.length() != 0) fieldDeclarations.append(lineSeparator);
                    fieldDeclarations.append(newFieldDeclaration);
					// Key fields get "Key  ", padded to the five letters of "Field", and go into a
					// separate buffer. For example, with key id and plain name, the id line comes
					// first, then a blank line, then the name line.
					if(fieldKey != null && fieldKey.equals("true")) {
						newAddFieldDeclaration = (new Regex("<fieldKey>")).substitute(newAddFieldDeclaration, "Key  ");
                        if(addKeyDeclarations.length() != 0) addKeyDeclarations.append(lineSeparator);
                        addKeyDeclarations.append(newAddFieldDeclaration);
					} else {
						newAddFieldDeclaration = (new Regex("<fieldKey>")).substitute(newAddFieldDeclaration, "Field");
                        if(addFieldDeclarations.length() != 0) addFieldDeclarations.append(lineSeparator);
                        addFieldDeclarations.append(newAddFieldDeclaration);
					}
                }
                // Two separators leave a blank line between the key block and the other fields,
                // and only when there is at least one key.
                if(addKeyDeclarations.length() != 0) addKeyDeclarations.append(lineSeparator + lineSeparator);
                newTable = (new Regex("<fieldDeclaration>")).substitute(newTable, fieldDeclarations.toString());
                newTable = (new Regex("<addFieldDeclaration>")).substitute(newTable, addKeyDeclarations.toString()+ addFieldDeclarations.toString());
                writeFile(destinationDir + fileSeparator + tableName +"Table.java", newTable);
            }
        } catch(Exception e) {
            System.err.println("ERROR: "+ e);
            e.printStackTrace(System.err);
            System.exit(1);
        }
    }


	/**
	 * Works like makeTableTemplates with four cut-out patterns: field, tableField, addTable and
	 * addField. For each view it fills the name tags, one addTable line for each table after the
	 * first, and three lines per field, then writes <viewName>ViewTable.java. Each view's main
	 * table must be in tables; otherwise table.get throws and the run ends.
	 */
	public static void makeViewTableTemplates(String tableTemplate, Hashtable tables, Hashtable views, String destinationDir)
	{
        try {
            if(debug >= 1) System.out.println("  Inserting package name in template...");
            if (packageName == null) tableTemplate = (new Regex("\\<packageDeclaration.*;\\s*\\>")).substitute(tableTemplate, "");
            else {
                tableTemplate = (new Regex("\\<packageDeclaration\\s*(.*;\\s*)\\>")).substitute(tableTemplate, "$1");
                tableTemplate = (new Regex("\\<packageName\\>", 0)).substitute(tableTemplate, packageName, -1);
            }
			if(debug >= 1) System.out.println("  Reading field declaration from template...");
			Regex regex1 = new Regex("\\<fieldDeclaration(.*;)\\>");
			if(!regex1.contains(tableTemplate)) throw new Exception("invalid syntax in template::field declaration");
			String fieldDeclaration = regex1.getGroup(1);
			if(debug >= 1) System.out.println("  Replacing field declaration in template...");
			tableTemplate = (new Regex("(\\<fieldDeclaration).*;(\\>)")).substitute(tableTemplate, "$1$2");
            
			if(debug >= 1) System.out.println("  Reading tableField declaration from template...");
			Regex regex2 = new Regex("\\<tableFieldDeclaration(.*;)\\>");
			if(!regex2.contains(tableTemplate)) throw new Exception("invalid syntax in template::table field declaration");
			String tableFieldDeclaration = regex2.getGroup(1);
			if(debug >= 1) System.out.println("  Replacing tableField declaration in template...");
			tableTemplate = (new Regex("(\\<tableFieldDeclaration).*;(\\>)")).substitute(tableTemplate, "$1$2");
			
			if(debug >= 1) System.out.println("  Reading addTable declaration from template...");
			Regex regex3 = new Regex("\\<addTableDeclaration(.*;)\\>");
			if(!regex3.contains(tableTemplate)) throw new Exception("invalid syntax in template::add table declaration");
			String addTableDeclaration = regex3.getGroup(1);
			if(debug >= 1) System.out.println("  Replacing table declaration from template...");
			// All four patterns are cut out before the per-view substitution below. Because of
			// this, the <className> tags inside the addTable and addField patterns survive the
			// view-level <className> replacement and can be filled per entry.
			tableTemplate = (new Regex("(\\<addTableDeclaration).*;(\\>)")).substitute(tableTemplate, "$1$2");

			if(debug >= 1) System.out.println("  Reading addField declaration from template...");
			Regex regex4 = new Regex("\\<addFieldDeclaration(.*;)\\>");
			if(!regex4.contains(tableTemplate)) throw new Exception("invalid syntax in template::add field declaration");
			String addFieldDeclaration = regex4.getGroup(1);
			if(debug >= 1) System.out.println("  Replacing addField declaration from template...");
			tableTemplate = (new Regex("(\\<addFieldDeclaration).*;(\\>)")).substitute(tableTemplate, "$1$2");
		    
			if(debug >= 1) System.out.println("  Making templates for each view...");
			String viewClassName;
			String tableClassName;
			String fullViewClassName;
			String newTable;

			Enumeration viewKeys = views.keys();
			for(; viewKeys.hasMoreElements();) {
				newTable = tableTemplate;
				
				String viewName = (String)viewKeys.nextElement();
				if(debug >= 2) System.out.println("    Replacing view name tag by: '"+ viewName +"'...");
				newTable = (new Regex("\\<viewName\\>", 0)).substitute(newTable, viewName, -1);

				if(debug >= 2) System.out.println("    Getting view '"+ viewName +"'...");
				Hashtable view = (Hashtable)views.get(viewName);

				if(debug >= 2) System.out.println("    Getting view table name...");
				String tableName = (String)view.get("tableName");
				if(debug >= 2) System.out.println("    Getting table '"+ tableName +"'...");
				Hashtable table = (Hashtable)tables.get(tableName);
				if(debug >= 2) System.out.println("    Getting table class name...");
				// The view-level <className> becomes the main table's class, for example
				// PersonTable.
				tableClassName = (String)table.get("className");

				if(debug >= 2) System.out.println("    Getting view class name...");
				viewClassName = (String)view.get("className");
				
				if(debug >= 2) System.out.println("    Getting view full class name...");
				fullViewClassName = (String)view.get("fullClassName");

				if(debug >= 2) System.out.println("    Replacing viewClassName tag '"+ viewClassName +"'...");
				newTable = (new Regex("<viewClassName>", 0)).substitute(newTable, viewClassName, -1);
				
				if(debug >= 2) System.out.println("    Replacing fullViewClassName tag '"+ fullViewClassName +"'...");
				newTable = (new Regex("<fullViewClassName>", 0)).substitute(newTable, fullViewClassName, -1);
				
				if(debug >= 2) System.out.println("    Replacing className tag '"+ tableClassName +"'...");
				newTable = (new Regex("<className>", 0)).substitute(newTable, tableClassName, -1);
				
				String viewType = (String)view.get("type");
				newTable = (new Regex("<viewType>", 0)).substitute(newTable, viewType, -1);
                
                int max = Integer.parseInt((String)view.get("max"));
                Hashtable fields = (Hashtable)view.get("fields");
                Vector orderedFields = (Vector)view.get("orderedFields");
                Vector viewTables = (Vector)view.get("tables");
                Enumeration fieldElements;
                String fieldName;
                String fieldId;
                String tableFieldId;
                String newFieldDeclaration;
                String newAddFieldDeclaration;
                String newTableFieldDeclaration;
                String newAddTableDeclaration;
                Hashtable field;
				StringBuffer fieldDeclarations = new StringBuffer();
				StringBuffer tableFieldDeclarations = new StringBuffer();
				StringBuffer addTableDeclarations = new StringBuffer();
				StringBuffer addFieldDeclarations = new StringBuffer();
				
                // Starts at 1 because the first table is already covered by <className>. For
                // example, the tables [Person, Address] give a single addTable line with
                // AddressTable.
                for(int i = 1; i < viewTables.size(); i++) {
                    
                    String thisTableName = (String)viewTables.elementAt(i);
                    newAddTableDeclaration = (new Regex("<className>", 0)).substitute(addTableDeclaration, thisTableName +"Table", -1);
                    if(addTableDeclarations.length() != 0) addTableDeclarations.append(lineSeparator);
                    addTableDeclarations.append(newAddTableDeclaration);
                }

				String fieldTableName;
                fieldElements = orderedFields.elements();
                for(; fieldElements.hasMoreElements();) {
					fieldName = (String)fieldElements.nextElement();
					field = (Hashtable)fields.get(fieldName);
					fieldId = (String)field.get("id");
                    fieldTableName = (String)field.get("tableName");
                    // Fields of views whose select expression had no table part have no
                    // tableFieldName; they use the view's main table and their own id.
                    if(fieldTableName == null) fieldTableName = tableName;
                    // The source column's id is used when the select expression named one. For
                    // example, the field pid from Person.id has the fieldId PID, the tableFieldId
                    // ID and the table PersonTable.
                    tableFieldId = field.get("tableFieldName") == null ? fieldId : getFieldId((String)field.get("tableFieldName"));
					fieldId = StringUtil.appendChars(fieldId, ' ', max);
					newFieldDeclaration = (new Regex("<fieldId>")).substitute(fieldDeclaration, fieldId);
					newFieldDeclaration = (new Regex("<fieldName>")).substitute(newFieldDeclaration, fieldName);
					newTableFieldDeclaration = (new Regex("<fieldId>")).substitute(tableFieldDeclaration, fieldId);
					newTableFieldDeclaration = (new Regex("<tableName>")).substitute(newTableFieldDeclaration, fieldTableName +"Table");
					newTableFieldDeclaration = (new Regex("<tableFieldId>")).substitute(newTableFieldDeclaration, tableFieldId);
                    newAddFieldDeclaration = (new Regex("<fieldId>", 0)).substitute(addFieldDeclaration, fieldId, -1);
                    newAddFieldDeclaration = (new Regex("<className>", 0)).substitute(newAddFieldDeclaration, fieldTableName +"Table", -1);
					if(sizes) {
						// createViewFields never stores a size, so with -sizes this tag is always
						// filled with an empty string.
						String fieldSize = (String)field.get("size");
						if(fieldSize == null) fieldSize = "";
						newAddFieldDeclaration = (new Regex("<fieldSize>")).substitute(newAddFieldDeclaration, fieldSize);
					} else {
						newAddFieldDeclaration = (new Regex(",\\s+<fieldSize>")).substitute(newAddFieldDeclaration, "");
					}
                    if(fieldDeclarations.length() != 0) fieldDeclarations.append(lineSeparator);
                    fieldDeclarations.append(newFieldDeclaration);
                    if(tableFieldDeclarations.length() != 0) tableFieldDeclarations.append(lineSeparator);
                    tableFieldDeclarations.append(newTableFieldDeclaration);
					if(addFieldDeclarations.length() != 0) addFieldDeclarations.append(lineSeparator);
                    addFieldDeclarations.append(newAddFieldDeclaration);
                }

				// Unlike the table generator, the field block here is followed by an extra line
				// separator.
				newTable = (new Regex("<fieldDeclaration>")).substitute(newTable, fieldDeclarations.toString()+ lineSeparator);
                newTable = (new Regex("<tableFieldDeclaration>")).substitute(newTable, tableFieldDeclarations.toString());
                newTable = (new Regex("<addTableDeclaration>")).substitute(newTable, addTableDeclarations.toString());
                newTable = (new Regex("<addFieldDeclaration>")).substitute(newTable, addFieldDeclarations.toString());
				writeFile(destinationDir + fileSeparator + viewName +"ViewTable.java", newTable);
			}
		} catch(Exception e) {
			System.err.println("ERROR: "+ e.getMessage());
			e.printStackTrace(System.err);
			System.exit(1);
		}
	}

	
    /**
     * Maps a raw SQL type to the text placed in <fieldType> in two steps. Only keys containing the
     * server name are tried. The part of the key after its last "." is used as a pattern against
     * the type, so that pattern cannot itself contain a dot. A value containing "Types" is
     * returned as it is; any other value is looked up again as a key. For example, with
     * sqlserver.varchar=STRING and STRING=Types.VARCHAR, varchar maps to Types.VARCHAR. When
     * several keys match, Hashtable order decides which one wins.
     */
    public static String getJdbcType(Hashtable types, String server, String type)
	{
        try {
			if(type == null) throw new Exception("unknown type::"+ type);
			Enumeration en = types.keys();
			for(; en.hasMoreElements();) {
                String key = (String)en.nextElement();
				if(!(new Regex(server, 1)).contains(key)) continue;
				if(debug >= 5) System.out.println("        searching key: "+ key +"  "+ server +"  "+ type);
                String expression = key.substring(key.lastIndexOf(".") + 1);
				if((new Regex(expression, 1)).matches(type)) {
					String value = (String)types.get(key);
					if(debug >= 4) System.out.print("        "+ server +": "+ type +" =~ "+ expression +" -> "+ value);
					if(value == null) throw new Exception("unknown type::"+ type);
					//assumes it's a jdbc type
					type = value;
					//identifies jdbc prepared types, which will have no more conversions
					if((new Regex("Types")).contains(type)) return type;
					
					value = (String)types.get(type);
					// The second lookup has to exist. An alias with no entry of its own ends the
					// run.
					if(value == null) throw new Exception("unknown type::"+ type);
					if(debug >= 4) System.out.println(" -> "+ value);
					type = value;
					return type;
				}
            }
        } catch(Exception e) {
            System.err.println("ERROR: "+ e.getMessage());
			e.printStackTrace(System.err);
			System.exit(1);
        }
        // Reached when no key matched, so an unknown type is passed through unchanged.
        return type;
    }

    
    /**
     * Field ids are the name in upper case. For example, statusDate becomes STATUSDATE, which is
     * also the length counted for max.
     */
    public static String getFieldId(String fieldName)
	{
        return fieldName.toUpperCase();
    }
    
    
    /**
     * In console mode the content is printed and nothing is written. Otherwise an existing
     * read-only file is skipped with a warning, missing parent directories are created, and any
     * other existing file is overwritten. A write error ends the run.
     */
    public static void writeFile(String filename, String content)
	{
        if(debug >= 1) System.out.println("WRITING FILE: "+ filename);
        if(debug >= 9 && !console) System.out.println(content);
        if(console) {
            System.out.println(content);
            return;
        }
        File file = new File(filename);
        if(file.exists() && !file.canWrite())
        {
            System.err.println("WARNING: "+ filename +" (Access is denied)!");
            return;
        }
        File dir = new File(FileUtil.getDirectory(file.getPath()));
        if(!dir.exists()) dir.mkdirs();
        try {
            FileWriter fwriter = new FileWriter(filename);
            try {
                BufferedWriter out = new BufferedWriter(fwriter);
                try {
                    out.write(content, 0, content.length());
                } finally {
                    out.close();
                }
            } finally {
                fwriter.close();
            }
            System.out.println("GENERATED: "+ filename);
        } catch(Exception e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }

    
    /**
     * Reads the file line by line and puts a separator after every line, the last one included.
     * For templates the separator is the platform line break. For DDL it is a single space, so the
     * whole script becomes one line that the DDL patterns can span, and a "go" line becomes " go
     * ".
     */
    public static String readFile(String filename, boolean preserveLineBreaks)
	{
        StringBuffer str = new StringBuffer();
		BufferedReader in = null;
		
		try {
            in = new BufferedReader(new FileReader(filename));
            String buffer = null;
            while(null != (buffer = in.readLine())) {
				str.append(buffer);
                if(preserveLineBreaks) str.append(lineSeparator);
                else str.append(" ");
            }
            in.close();
        } catch(IOException e) {
            System.err.println("ERROR: "+ e.getMessage());
			e.printStackTrace(System.err);
			System.exit(1);
        }
        return str.toString();
    }


    /**
     * Read without line breaks, so statements spread over several lines still match the
     * single-line patterns in createTable, createView and alterTable.
     */
    public static String readDDL(String filename)
	{
        return readFile(filename, false);
    }


    /**
     * Reads the types file in Properties key=value form. getJdbcType consumes it as
     * server-qualified type patterns plus alias entries.
     */
    public static Properties readTypes(String filename)
	{
        Properties types = new Properties();
        InputStream in = null;
        
        try {
            in = new FileInputStream(filename);
            types.load(in);
            in.close();
        } catch(Exception e) {
           System.out.println("readTypes::"+ e);
		   e.printStackTrace(System.err);
		   System.exit(1);
        }
        return types;
    }
    
    
    /**
     * Read with line breaks kept, so the generated classes keep the template's line layout.
     */
    public static String readTableTemplate(String filename)
	{
        return readFile(filename, true);
    }
}
