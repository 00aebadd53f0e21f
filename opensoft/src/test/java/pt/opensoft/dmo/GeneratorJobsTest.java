/*
 * Once per class, a temporary directory gets the DDL script; ParseDDL runs in a separate JVM and
 * writes table and view classes under src/shop/tables, which are compiled into classes and loaded
 * through one URLClassLoader. Later tests write more sources into that tree or into sibling ones:
 * DMOs, business classes and a stored-procedure caller. Those under src are compiled into the same
 * classes directory and loaded by the same loader, so they depend on the table classes from the
 * setup. Generated classes are not on the test's compile-time class path, so their methods are
 * reached through the reflective call helpers.
 */
package pt.opensoft.dmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.ToolProvider;

import org.apache.tools.ant.Project;
import org.junit.BeforeClass;
import org.junit.Test;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.dbaccess.LocalDB;
import pt.opensoft.dbaccess.Table;

/**
 * ParseDDL.main writes table and view classes from a DDL script with the shipped templates;
 * DMOGenerator.main and Generate.main write DMO classes from them; the generated classes compile
 * and the DMOs find, list, insert, update and delete rows of the local MariaDB.
 */
public class GeneratorJobsTest {

	/**
	 * Invoice has status and statusDate columns, and the test expects its class to extend
	 * TimestampTable; the primary keys come from ALTER TABLE, and the view joins the two tables.
	 */
	private static final String DDL = "CREATE TABLE Customer (\n id int NOT NULL,\n name varchar(40) NULL,\n"
			+ " credit decimal(10,2) NULL,\n since datetime NULL\n);\nALTER TABLE Customer ADD PRIMARY KEY (id);\n"
			+ "CREATE TABLE Invoice (\n num int NOT NULL,\n custId int NOT NULL,\n status int NULL,\n statusDate datetime NULL\n);\n"
			+ "ALTER TABLE Invoice ADD PRIMARY KEY (num);\n"
			+ "CREATE VIEW InvoiceView (num, custName) AS SELECT Invoice.num, Customer.name FROM Invoice, Customer"
			+ " WHERE Invoice.custId = Customer.id;\n";

	private static File dir, src, classes;
	/** One loader for all the generated classes: Table keeps one instance per class name. */
	private static ClassLoader loader;

	@BeforeClass
	public static void parseDDL() throws Exception {
		// The unique temporary file is deleted so its name can serve as the directory; creating
		// classes with mkdirs also creates that directory.
		dir = File.createTempFile("dmo", "");
		dir.delete();
		src = new File(dir, "src");
		classes = new File(dir, "classes");
		classes.mkdirs();
		File ddl = new File(dir, "shop.sql");
		write(ddl, DDL);
		// The templates and the types file are found beside the types.prp resource of Table.
		String res = new File(Table.class.getResource("types.prp").toURI()).getParent() + "/";
		run("pt.opensoft.dbaccess.ParseDDL", new String[] {"-p", "shop.tables", "-d", src + "/shop/tables", "-server",
				"mysql", "-template", res + "Table.java.template", "-vtemplate", res + "ViewTable.java.template",
				"-types", res + "types.prp", ddl.getPath()});
		compile(new File(src, "shop/tables"));
		// The test's own loader is the parent, so generated classes resolve library types such as
		// Table; classes compiled into the directory later are found when first requested.
		loader = new URLClassLoader(new URL[] {classes.toURI().toURL()}, GeneratorJobsTest.class.getClassLoader());
	}

	private static void write(File file, String text) throws Exception {
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	/**
	 * Runs the main with dir as the working directory and classes on the class path, so the
	 * generators can load the compiled table classes.
	 */
	private static String run(String main, String[] args) throws Exception {
		return LocalDB.runMain(dir, classes.getPath(), main, args);
	}

	private static void compile(File sources) {
		compile(classes, new File[] {sources});
	}

	/**
	 * Compiles the files listed directly in each source directory against the test class path plus
	 * classes, so DMOs see the table classes; the compiler returns 0 on success.
	 */
	private static void compile(File out, File[] sources) {
		out.mkdirs();
		List args = new ArrayList(Arrays.asList(new String[] {"-nowarn", "-d", out.getPath(), "-cp",
				System.getProperty("java.class.path") + File.pathSeparator + classes}));
		for (int d = 0; d < sources.length; d++) {
			File[] files = sources[d].listFiles();
			for (int i = 0; i < files.length; i++) args.add(files[i].getPath());
		}
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, (String[]) args.toArray(new String[0])));
	}

	/**
	 * Tries each public method with the right name and argument count in turn; if invoke rejects
	 * the argument types with IllegalArgumentException, the next overload is tried. Reflection
	 * unboxes an Integer argument for an int parameter. The target is null for static methods.
	 */
	private static Object call(Object target, Class clazz, String name, Object[] args) throws Exception {
		Method[] methods = clazz.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (!methods[i].getName().equals(name) || methods[i].getParameterTypes().length != args.length) continue;
			try {
				return methods[i].invoke(target, args);
			} catch (IllegalArgumentException wrongTypes) {
				// another overload
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Object call(Object target, String name, Object arg) throws Exception {
		return call(target, target.getClass(), name, new Object[] {arg});
	}

	@Test
	public void parseDDLWritesTableAndViewClasses() throws Exception {
		Table invoice = (Table) loader.loadClass("shop.tables.InvoiceTable").newInstance();
		// The generated names are upper-cased: the key column num becomes "NUM".
		assertEquals("TimestampTable", invoice.getClass().getSuperclass().getSimpleName());
		assertEquals("NUM", invoice.getKeyNames(","));
		assertEquals("ID", ((Table) loader.loadClass("shop.tables.CustomerTable").newInstance()).getKeyNames(","));
		assertTrue(new File(classes, "shop/tables/InvoiceViewViewTable.class").exists());
	}

	/** A view column of a table that another script defines keeps that table's name. */
	@Test
	public void parseDDLWritesAViewOverATableOfAnotherScript() throws Exception {
		File ddl = new File(dir, "other.sql");
		// This script defines Invoice but not Payment, yet the generated view class must refer to
		// PaymentTable.
		write(ddl, "CREATE TABLE Invoice (\n num int NOT NULL,\n payId int NOT NULL\n);\n"
				+ "CREATE VIEW PaidView (num, amount) AS SELECT Invoice.num, Payment.amount FROM Invoice, Payment"
				+ " WHERE Invoice.payId = Payment.id;\n");
		String res = new File(Table.class.getResource("types.prp").toURI()).getParent() + "/";
		run("pt.opensoft.dbaccess.ParseDDL", new String[] {"-p", "other", "-d", src + "/other", "-server", "mysql",
				"-template", res + "Table.java.template", "-vtemplate", res + "ViewTable.java.template",
				"-types", res + "types.prp", ddl.getPath()});
		assertTrue(new String(Files.readAllBytes(new File(src, "other/PaidViewViewTable.java").toPath())).indexOf("PaymentTable") != -1);
	}

	@Test
	public void generatedDMOsReadAndWriteRows() throws Exception {
		// Writes DMOs for Customer and Invoice under src/shop/dmo, which are then compiled against
		// the table classes.
		run("pt.opensoft.dmo.DMOGenerator", new String[] {src.getPath(), "shop", "-includes", "Customer", "Invoice"});
		compile(new File(src, "shop/dmo"));
		DBConnect dbc = LocalDB.mariadb();
		// The table is recreated with the DDL's columns, so the DMO finds an empty table.
		LocalDB.run(dbc, new String[] {"DROP TABLE IF EXISTS Customer",
				"CREATE TABLE Customer (id INT PRIMARY KEY, name VARCHAR(40), credit DECIMAL(10,2), since DATETIME)"});
		Class customer = loader.loadClass("shop.dmo.Customer");
		Object ana = customer.newInstance();
		call(ana, "setId", new Integer(1));
		call(ana, "setName", "Ana");
		call(ana, "setCredit", "12.50");
		assertEquals(new Integer(1), call(ana, "insert", dbc));

		Object found = call(null, customer, "findByPK", new Object[] {dbc, new Integer(1)});
		assertEquals("Ana", call(found, customer, "getName", new Object[0]));
		// toCSV writes the fields in column order, with the unset since column as null.
		assertEquals("1,Ana,12.50,null", call(found, customer, "toCSV", new Object[0]));
		call(found, "setName", "Bea");
		assertEquals(new Integer(1), call(found, "update", dbc));
		List list = (List) call(null, customer, "getListByQuery", new Object[] {dbc, "id > 0"});
		assertEquals("Bea", call(list.get(0), customer, "getName", new Object[0]));
		assertEquals(Boolean.TRUE, call(found, "exists", dbc));
		// The largest id among rows with the updated name, which is the single row, 1.
		assertEquals(new Integer(1), call(found, customer, "getMaxValue", new Object[] {dbc, "id", "name = 'Bea'"}));
		// The static table field of the DMO class feeds DMOEnumeration, which turns each record
		// into a Customer object.
		Table table = (Table) customer.getField("table").get(null);
		DMOEnumeration en = new DMOEnumeration(customer, table.getRecordsEnumeration(dbc));
		assertEquals("Bea", call(en.nextObject(), customer, "getName", new Object[0]));
		assertEquals(false, en.hasMoreObjects());
		assertEquals(new Integer(1), call(found, "delete", dbc));
		// Once the row is deleted, findByPK returns null.
		assertNull(call(null, customer, "findByPK", new Object[] {dbc, new Integer(1)}));
		dbc.close();
	}

	@Test
	public void generateWritesCompilingDMOs() throws Exception {
		File src2 = new File(dir, "src2");
		new File(src2, "shop/tables").mkdirs();
		// An empty CustomerTable.java is enough for Generate, which writes sources under both
		// shop/dmo and shop/biz; both are compiled into classes2.
		new File(src2, "shop/tables/CustomerTable.java").createNewFile();
		run("pt.opensoft.dmo.Generate", new String[] {src2.getPath(), "shop", "shop.biz", "tables", "Customer"});
		File out = new File(dir, "classes2");
		compile(out, new File[] {new File(src2, "shop/dmo"), new File(src2, "shop/biz")});
		assertTrue(new File(out, "shop/biz/Customer.class").exists());
	}

	@Test
	public void generateKeepsTheDMOOfATableClassThatCannotBeLoaded() throws Exception {
		File src3 = new File(dir, "src3");
		File dmo = new File(src3, "shop/dmo/GhostDMO.java");
		dmo.getParentFile().mkdirs();
		write(dmo, "// kept\n");
		try {
			// There is no class for Ghost, so any exception is ignored; the existing DMO file must
			// keep its content.
			new Generate().generate(src3, "shop", null, "Ghost", "tables");
		} catch (Exception e) {
			// nothing to generate from
		}
		assertEquals("// kept\n", new String(Files.readAllBytes(dmo.toPath())));
	}

	/** An empty value stays in its own field, also with a separator of two characters. */
	@Test
	public void fromCSVReadsBackAnEmptyValue() throws Exception {
		Table table = new Table("CsvLine");
		table.addFieldName("A", Types.VARCHAR);
		table.addFieldName("B", Types.VARCHAR);
		table.addFieldName("C", Types.VARCHAR);
		DMObject line = new DMObject(table, table.newRecord());
		line.fromCSV("x,,z");
		assertEquals("x,,z", line.toCSV());
		// "x; ; z" split at each "; " gives x, an empty value and z, and it is written back the
		// same.
		line.fromCSV("x; ; z", "; ");
		assertEquals("x; ; z", line.toCSV("; "));
	}

	@Test
	public void storedProcedureGeneratorWritesACallingClass() throws Exception {
		File xml = new File(dir, "tax.xml");
		// Two in parameters and one out; procedurePackage is set to the test database's name.
		write(xml, "<procedure name=\"addTax\" package=\"shop.proc\" description=\"Adds the tax.\" procedureName=\"add_tax\""
				+ " procedurePackage=\"" + LocalDB.NAME + "\"><parameter name=\"amount\" index=\"1\" type=\"in\" sqltype=\"decimal\"/>"
				+ "<parameter name=\"rate\" index=\"2\" type=\"in\" sqltype=\"int\"/>"
				+ "<parameter name=\"total\" index=\"3\" type=\"out\" sqltype=\"decimal\"/></procedure>");
		StoredProcedureGenerator task = new StoredProcedureGenerator();
		// The Ant task needs a Project before execute; its output goes under src, so the shared
		// loader can load the compiled class.
		task.setProject(new Project());
		task.setDescriptorInput(xml);
		task.setGenerateOutputDirectory(src);
		task.setServer("mysql");
		task.setTypesFile(new File(Table.class.getResource("types.prp").toURI()).getPath());
		task.execute();
		compile(new File(src, "shop/proc"));

		DBConnect dbc = LocalDB.mariadb();
		// The procedure computes amount * (100 + rate) / 100: 100.00 * 123 / 100 = 123.00.
		LocalDB.run(dbc, new String[] {"DROP PROCEDURE IF EXISTS add_tax", "CREATE PROCEDURE add_tax(IN amount DECIMAL(10,2),"
				+ " IN rate INT, OUT total DECIMAL(10,2)) BEGIN SET total = amount * (100 + rate) / 100; END"});
		Object call = loader.loadClass("shop.proc.AddTax").newInstance();
		call(call, "setAmount", new BigDecimal("100.00"));
		call(call, "setRate", new Integer(23));
		call(call, "execute", dbc);
		// BigDecimal.equals also compares scale, so the result must come back as 123.00 with two
		// decimals.
		assertEquals(new BigDecimal("123.00"), call(call, call.getClass(), "getTotal", new Object[0]));
		dbc.close();
	}
}
