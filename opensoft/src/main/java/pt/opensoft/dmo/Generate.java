/*
 * Generates Java data-access classes from table classes found in a source tree, writing one
 * generated DMO class per table and, if it is absent, one subclass beside it. The main entry point
 * lists the table directory, and processFiles calls generate for each matching "XTable.java" file.
 * generate works out packages and directories, then writes the DMO file through generateClass and
 * the subclass through generateDMOImplFile. Each generateX method appends one block of Java source
 * to a shared PrintWriter, so the order of calls fixes the layout of the output file.
 */
package pt.opensoft.dmo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;

import pt.opensoft.dbaccess.Table;
import pt.opensoft.dbaccess.TableField;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.ListUtil;
import pt.opensoft.util.RandomUtil;
import pt.opensoft.util.StringUtil;

public class Generate {
    protected static final String DEFAULT_TABLE_SUFFIX = "tables";
    protected static final String DEFAULT_DMO_SUFFIX = "dmo";

    /**
     * Derives every package and path from the prefix. For example, prefix "a.b" with tableSuffix
     * "tables" gives objectPackage "a.b.dmo", objectDir "a/b/dmo" and tablePackage "a.b.tables".
     */
    protected void generate(File dir, String prefix, String implPackage, String name, String tableSuffix)
            throws IOException {
        String objectPackage = prefix + "." + DEFAULT_DMO_SUFFIX;
        String objectDir = StringUtil.replace(objectPackage, ".", "/");
        String implDir = StringUtil.replace(implPackage, ".", "/");
        String tablePackage = prefix + "." + tableSuffix;

        // The DMO file is written first, and if its table cannot be loaded the IOException stops
        // the run before the subclass is written.
        generateDMOFile(name, tablePackage, dir, objectDir, objectPackage, implPackage);

        // Without an impl package the subclass goes in the same package and directory as its DMO,
        // so objectDir and objectPackage are passed twice.
        if (implPackage == null) {
            generateDMOImplFile(name, dir, objectDir, objectPackage, objectPackage);
        } else {
            generateDMOImplFile(name, dir, implDir, implPackage, objectPackage);
        }
    }

    /**
     * Writes a minimal subclass named after the table, extending nameDMO and offering a no-arg
     * constructor and a Record constructor.
     */
    protected void generateDMOImplFile(String name, File dir, String implDir, String implPackage, String objectPackage)
            throws IOException {
        File outDir = new File(dir, implDir);
        if (!outDir.exists()) {
            outDir.mkdirs();
        }
        File file = new File(outDir, name + ".java");
        // An existing file is never overwritten, so rerunning the generator keeps whatever is
        // already in that class.
        if (!file.exists()) {
            PrintWriter writer = new PrintWriter(new FileWriter(file));

            generateCopyright(writer);
            writer.println( "package " + implPackage + ";");
            writer.println();
            writer.println("import pt.opensoft.dbaccess.Record;");
            // The DMO import is needed only when the subclass lives in a different package from
            // nameDMO.
            if (!implPackage.equals(objectPackage)) {
                writer.println("import " + objectPackage + "." + name + "DMO;");
            }

            writer.println();
            writer.println("public class " + name + " extends " + name + "DMO {");

            generateSerialVersionUID(writer);
            generateBusinessObjectDefaultConstructor(writer, name);
            writer.println();
            writer.println("\tpublic " + name + " (Record record) {");
            writer.println("\t\tsuper(record);");
            writer.println("\t}");
            writer.println();
            writer.println("}");

            writer.close();
            System.out.println("INFO : generated " + name + ".java ...");
        }
    }

    protected void generateBusinessObjectDefaultConstructor(PrintWriter writer, String name) {
        writer.println("\tpublic " + name + " () {");
        writer.println("\t}");
    }

    /**
     * Loads the table class by its full name and writes nameDMO.java, replacing any existing file
     * on every run.
     */
    protected void generateDMOFile(String name, String tablePackage, File dir, String objectDir, String objectPackage,
            String implPackage) throws IOException {
        String tableName = name + "Table";
        String tableFullName = tablePackage + "." + tableName;
        File outDir = new File(dir, objectDir);
        if (!outDir.exists()) {
            outDir.mkdirs();
        }
        File file = new File(outDir, name + "DMO.java");
        // The lookup happens before the FileWriter is opened, so a failed lookup leaves any
        // earlier generated file untouched rather than truncated.
        Table table = Table.getTable(tableFullName);
        if (table == null) {
            // processFiles catches this and prints an error, then continues with the next table.
            throw new IOException("could not load " + tableFullName);
        }
        PrintWriter writer = new PrintWriter(new FileWriter(file));

        // The generated finders must name the concrete subclass: the simple name is enough when it
        // shares the DMO package, otherwise the fully qualified name is used.
        String implClassName;
        if (implPackage == null) {
            implClassName = name;
        } else {
            implClassName = implPackage + "." + name;
        }

        try {
            generateClass(writer, objectPackage, tablePackage, name, tableName, table, implClassName);
        } finally {
            writer.close();
        }
        System.out.println("INFO : generated " + name + "DMO.java ...");
    }

    /**
     * The emitted sections depend on one another: getters, setters and finders use the column
     * constants from generateFields and the static table field from generateStaticFields. The
     * package line must come before everything else.
     */
    protected void generateClass(PrintWriter writer, String objectPackage, String tablePackage, String name,
            String tableName, Table table, String implClassName) {
        generatePackage(writer, objectPackage);
        generateImports(writer, tablePackage);
        generateCopyright(writer);
        generateClassDeclaration(writer, name);
        generateSerialVersionUID(writer);
        generateStaticFields(writer, tableName);
        generateFields(table, writer, tableName);
        generateConstructors(writer, name);
        generateFindByPK(writer, implClassName, table);
        generateFindByPKForUpdate(writer, implClassName, table);
        generateGetters(table, writer);
        generateHas(table, writer);
        generateSetters(table, writer);
        generateClassEndDeclaration(writer);

    }

    protected void generateClassEndDeclaration(PrintWriter writer) {
        writer.println("}");
    }

    protected void generateClassDeclaration(PrintWriter writer, String name) {
        writer.println("public class " + name + "DMO extends DMObject {");
        writer.println();
    }

    /**
     * A new random value is produced on each run, so every regeneration gives the class a
     * different serialVersionUID.
     */
    protected void generateSerialVersionUID(PrintWriter writer) {
        writer.println("\tprivate static final long serialVersionUID = " + RandomUtil.randomLong() + "L;");
        writer.println();
    }

    protected void generateCopyright(PrintWriter writer) {
        writer.println("// Automagically Generated by DMOGenerator on " + new DateTime());
        writer.println();
    }

    /**
     * Emits a static table instance, cast to the concrete table class, which the generated
     * constructors pass to DMObject. TABLE_NAME is re-exported from the table class.
     */
    protected void generateStaticFields(PrintWriter writer, String tableName) {
        writer.println("\tpublic static final " + tableName + " table = (" + tableName + ") Table.getTable("
                + tableName + ".class);");
        writer.println();
        writer.println("\tpublic static final String TABLE_NAME = " + tableName + ".TABLE_NAME;");
        writer.println();
    }

    /**
     * Emits one typed setter per column, plus a String overload for INTEGER, NUMERIC, DECIMAL and
     * TIMESTAMP columns. For example, an INTEGER column QTY yields setQty(String qty) and
     * setQty(int qty), both calling setValue(QTY, qty).
     */
    protected void generateSetters(Table table, PrintWriter writer) {
        for (Iterator en = table.getFields().iterator(); en.hasNext();) {
            TableField field = (TableField)en.next();
            // The lower-cased name is used for parameters and method names, while the unchanged
            // column name refers to the constant emitted by generateFields.
            String fieldName = field.getName().toLowerCase();
            String fieldNameC = StringUtil.capitalize(fieldName);

            String type = "String";
            switch (field.getType()) {
                case (Types.INTEGER):
                    writer.println("\tpublic void set" + fieldNameC + " (String " + fieldName + ") {");
                    writer.println("\t\tsetValue(" + field.getName() + ", " + fieldName + ");");
                    writer.println("\t}");
                    writer.println();
                    type = "int";
                    break;
                case (Types.NUMERIC):
                    writer.println("\tpublic void set" + fieldNameC + " (String " + fieldName + ") {");
                    writer.println("\t\tsetValue(" + field.getName() + ", " + fieldName + ");");
                    writer.println("\t}");
                    writer.println();
                    type = "long";
                    break;
                case (Types.DECIMAL):
                    writer.println("\tpublic void set" + fieldNameC + " (String " + fieldName + ") {");
                    writer.println("\t\tsetValue(" + field.getName() + ", " + fieldName + ");");
                    writer.println("\t}");
                    writer.println();
                    type = "Number";
                    break;
                // A DATE column gets only the DateTime setter, with no String overload.
                case (Types.DATE):
                    type = "DateTime";
                    break;
                case (Types.TIMESTAMP):
                    writer.println("\tpublic void set" + fieldNameC + " (String " + fieldName + ") {");
                    writer.println("\t\tsetValue(" + field.getName() + ", " + fieldName + ");");
                    writer.println("\t}");
                    writer.println();
                    type = "DateTime";
                    break;

            }
            // Column types outside the switch keep type "String", so they get a single String
            // setter.
            writer.println("\tpublic void set" + fieldNameC + " (" + type + " " + fieldName + ") {");
            writer.println("\t\tsetValue(" + field.getName() + ", " + fieldName + ");");
            writer.println("\t}");
            writer.println();
        }
    }

    /**
     * Emits hasX methods that report whether the column value is not empty, using the column
     * constant.
     */
    protected void generateHas(Table table, PrintWriter writer) {
        for (Iterator en = table.getFields().iterator(); en.hasNext();) {
            TableField field = (TableField)en.next();
            String fieldName = field.getName().toLowerCase();
            String fieldNameC = StringUtil.capitalize(fieldName);

            writer.println("    public boolean has" + fieldNameC + " () {");
            writer.println("        return !isEmpty(" + field.getName() + ");");
            writer.println("    }");
            writer.println();
        }
    }

    /**
     * Maps each column's SQL type to a return type and the DMObject accessor that reads it.
     * Unmapped types fall back to String via getString.
     */
    protected void generateGetters(Table table, PrintWriter writer) {
        for (Iterator en = table.getFields().iterator(); en.hasNext();) {
            TableField field = (TableField)en.next();
            String fieldName = field.getName().toLowerCase();
            String fieldNameC = StringUtil.capitalize(fieldName);

            String type = "String";
            String method = "getString";
            String format = "";
            switch (field.getType()) {
                case (Types.INTEGER):
                    type = "int";
                    method = "getIntValue";
                    break;
                case (Types.NUMERIC):
                    type = "long";
                    method = "getLongValue";
                    break;
                case (Types.DECIMAL):
                    type = "Number";
                    method = "getNumber";
                    break;
                case (Types.DATE):
                    type = "DateTime";
                    method = "getDateTime";
                    break;
                case (Types.TIMESTAMP):
                    type = "DateTime";
                    method = "getDateTime";
                    // Only TIMESTAMP passes the column's date format as an extra quoted argument.
                    // For example, a format of yyyy-MM-dd HH:mm produces getDateTime(COL,
                    // "yyyy-MM-dd HH:mm").
                    format = ", \"" + field.getDateFormat() + "\"";
                    break;

            }

            writer.println("\tpublic " + type + " get" + fieldNameC + " () {");
            writer.println("\t\treturn " + method + "(" + field.getName() + format + ");");
            writer.println("\t}");
            writer.println();
        }
    }

    /**
     * Each constant aliases the same-named constant on the table class, so the generated code
     * refers to columns only through these names.
     */
    protected void generateFields(Table table, PrintWriter writer, String tableName) {
        for (Iterator en = table.getFields().iterator(); en.hasNext();) {
            TableField field = (TableField)en.next();
            writer.println("\tpublic static final String " + field.getName() + " = " + tableName + "."
                    + field.getName() + ";");
        }

        writer.println();
    }

    protected void generateImports(PrintWriter writer, String tablePackage) {
        generateImports(writer, tablePackage, true);
    }

    /**
     * The wildcard import of tablePackage brings the concrete table class into scope for the
     * static field and column constants. includeUtil controls whether pt.opensoft.util is
     * imported; the two-argument overload always passes true.
     */
    protected void generateImports(PrintWriter writer, String tablePackage, boolean includeUtil) {
        writer.println("import " + tablePackage + ".*;");
        writer.println();
        writer.println("import pt.opensoft.dbaccess.*;");
        writer.println("import pt.opensoft.dbaccess.Record;");
        writer.println("import pt.opensoft.dmo.*;");
        if (includeUtil) {
            writer.println("import pt.opensoft.util.*;");
        }
        writer.println();
        writer.println("import java.sql.*;");
        writer.println("import java.util.*;");
        writer.println();
    }

    protected void generatePackage(PrintWriter writer, String objectPackage) {
        writer.println("package " + objectPackage + ";");
        writer.println();
    }

    /**
     * Emits a query method that fetches Records through the static table and replaces each list
     * element in place with a new subclass instance. The shorter overloads default rest to null
     * and max to -1.
     */
    protected void generateGetListByQuery(PrintWriter writer, String implClassName) {
        writer.println();
        writer
                .println("    public static List getListByQuery(DBConnect dbc, String where, String rest, int max) throws SQLException {");
        writer.println("        List list = table.getRecords(dbc, where, rest, max);");
        writer.println();
        writer.println("        Iterator it = list.iterator();");
        writer.println("        int i = 0;");
        writer.println("        while(it.hasNext()) {");
		writer.println("\t         Record record = (Record) it.next();");
        // Index i advances in step with the iterator, so each Record is swapped for its wrapper at
        // the same position.
        writer.println("             list.set(i++, new " + implClassName + "(record));");
        writer.println("        }");

        writer.println("        return list;");
        writer.println("    }");
        writer.println();
        writer
                .println("    public static List getListByQuery(DBConnect dbc, String where, String rest) throws SQLException {");
        writer.println("        return \tgetListByQuery(dbc, where, rest, -1);");
        writer.println("    }");
        writer.println();
        writer.println("    public static List getListByQuery(DBConnect dbc, String where) throws SQLException {");
        writer.println("        return \tgetListByQuery(dbc, where, null, -1);");
        writer.println("    }");
        writer.println();
    }

    /**
     * Both DMO constructors are protected and pass the static table to DMObject, so instances are
     * meant to be created through the subclass.
     */
    protected void generateConstructors(PrintWriter writer, String name) {
        writer.println("\tprotected " + name + "DMO () {");
        writer.println("\t\tsuper(table);");
        writer.println("\t}");
        writer.println();
		
        writer.println("\tprotected " + name + "DMO (Record record) {");
        writer.println("\t\tsuper(table, record);");
        writer.println("\t}");
        writer.println();
		
    }

    /**
     * Emits a locking finder. The key parameters are set through the generated setters, and the
     * row is loaded only if lock returns exactly 1.
     */
    protected void generateFindByPKForUpdate(PrintWriter writer, String implClassName, Table table) {
        writer.println();
        writer.println("    public static " + implClassName + " findByPKForUpdate (DBConnect dbc"
                + getKeysWithTypes(table) + ") throws SQLException {");
        writer.println("        " + implClassName + " dmo = new " + implClassName + "();");
		// Each setter call passes the parameter named by getKeysWithTypes, so both must lower-case
		// key names the same way. The call resolves against the setter overloads written by
		// generateSetters.
		for (Iterator keysIterator = table.getKeys().iterator(); keysIterator.hasNext(); ) {
        	TableField key = (TableField)keysIterator.next();
        	String fieldNameC = StringUtil.capitalize(key.getName().toLowerCase());
			writer.println("\t    dmo.set"+fieldNameC+"("  + key.getName().toLowerCase() + ");");
		}
		// With &&, a lock result other than 1 skips loadFromDB and the method returns null.
		writer.println("        if (dmo.lock(dbc) == 1 && dmo.loadFromDB(dbc)) {");
        writer.println("            return dmo;");
        writer.println("        } else {");
        writer.println("            return null;");
        writer.println("        }");
        writer.println("    }");
        writer.println();
    }

    /**
     * Emits a finder that fills the key fields on a new subclass instance. It returns the instance
     * if loadFromDB succeeds, otherwise null.
     */
    protected void generateFindByPK(PrintWriter writer, String implClassName, Table table) {
		writer.println();
        writer.println("    public static " + implClassName + " findByPK (DBConnect dbc"
                + getKeysWithTypes(table) + ") throws SQLException {");
        writer.println("        " + implClassName + " dmo = new " + implClassName + "();");
		for (Iterator keysIterator = table.getKeys().iterator(); keysIterator.hasNext(); ) {
        	TableField key = (TableField)keysIterator.next();
        	String fieldNameC = StringUtil.capitalize(key.getName().toLowerCase());
			writer.println("\t    dmo.set"+fieldNameC+"("  + key.getName().toLowerCase() + ");");
		}
		writer.println("        if (dmo.loadFromDB(dbc)) {");
        writer.println("            return dmo;");
        writer.println("        } else {");
        writer.println("            return null;");
        writer.println("        }");
        writer.println("    }");
        writer.println();
		
    }

    /**
     * Emits a finder that returns null when the query yields an empty Record, and otherwise wraps
     * the Record in the subclass.
     */
    protected void generateFindByQuery(PrintWriter writer, String implClassName) {
        writer.println();
        writer.println("    public static " + implClassName + " findByQuery (DBConnect dbc, String where) throws SQLException {");
        writer.println("        Record record = table.getRecord(dbc, where);");
        writer.println("        if (record.isEmpty()) {");
        writer.println("             return null;");
        writer.println("        }");
        writer.println("        return new " + implClassName + "(record);");
        writer.println("    }");
        writer.println();

    }

    /**
     * Each key adds a leading comma because the result is appended after "DBConnect dbc" in a
     * signature. If getJavaType gives int for key ID, the result is ", int id". A table without
     * keys gives "", leaving only the connection parameter.
     */
    protected String getKeysWithTypes(Table table) {
        StringBuffer buffer = new StringBuffer();

        for (Iterator keysIterator = table.getKeys().iterator(); keysIterator.hasNext();) {
            TableField key = (TableField)keysIterator.next();
            buffer.append(", " + key.getJavaType() + " " + key.getName().toLowerCase());
        }

        return buffer.toString();
    }

    /**
     * Joins lower-cased key names with commas and no leading separator. For example, keys A and B
     * give "a, b", and no keys give "".
     */
    protected String getKeys(Table table) {
        StringBuffer buffer = new StringBuffer();

        for (Iterator keysIterator = table.getKeys().iterator(); keysIterator.hasNext();) {
            TableField key = (TableField)keysIterator.next();
            if (buffer.length() != 0) {
                buffer.append(", ");
            }
            buffer.append(key.getName().toLowerCase());
        }

        return buffer.toString();
    }

    /**
     * Echoes the resolved arguments to standard output before processing starts.
     */
    protected static void printParams(File srcDir, File dir, String basePackage, String implPackage, String tableSuffix,
            List includes) {
        System.out.println("srcDir = " + srcDir);
        System.out.println("class dir:" + dir);
        System.out.println("basePackage = " + basePackage);
        System.out.println("implPackage = " + implPackage);
        System.out.println("tableSuffix = " + tableSuffix);
        System.out.println("includes = " + includes);
    }

    /**
     * 1- Source Dir. root of the source structure
     * 2- base package
	 * 3- implementation package (optional)
	 * 4- table package suffix (defaults to tables)
	 * rest - tables included
     * @param args
     */
    public static void main(String[] args) throws Exception {
        // args[0] and args[1] are required, so fewer than two arguments ends in an
        // ArrayIndexOutOfBoundsException.
        File src = new File(args[0]);
        String base = args[1];
        String implBase = (args.length > 2 ? args[2] : null);
        String tableSuffix = (args.length > 3 ? args[3] : DEFAULT_TABLE_SUFFIX);
        // Arguments from index 4 onward name the tables to generate; processFiles treats a null
        // list as all tables.
        List includes = ListUtil.toList(args, 4);
        // The table sources are read from the base package path under the source root. For
        // example, src "src", base "a.b" and suffix "tables" give src/a/b/tables.
        File dir = new File(src, StringUtil.replace(base, ".", "/") + "/" + tableSuffix);

        printParams(src, dir, base, implBase, tableSuffix, includes);
        Generate generate = new Generate();

        processFiles(dir, includes, generate, src, base, implBase, tableSuffix);

    }

    /**
     * Generates a DMO for each plain file ending in "Table.java" whose stripped name passes the
     * includes filter.
     */
    protected static void processFiles(File dir, List includes, Generate generator, File src, String base,
            String implBase, String tableSuffix) {
        File[] files = dir.listFiles();
        // listFiles returns null when dir does not exist or is not a directory, and then nothing
        // is generated and no error is shown.
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (!file.isDirectory()) {
                String filename = file.getName();
                if (filename.endsWith("Table.java")) {
                    // The stripped name is the base for every generated name. For example,
                    // OrderTable.java gives Order, which produces OrderDMO.java and Order.java.
                    filename = StringUtil.remove(filename, "Table.java");
                    if (includes == null || includes.contains(filename)) {
                        try {
                            generator.generate(src, base, implBase, filename, tableSuffix);
                        } catch (IOException e) {
                            System.err.println("ERROR: " + filename + "DMO.java: " + e.getMessage());
                        }
                    }
                }
            }
        }
    }

}
