/*
 * ItemTable, CatTable and ItemViewTable describe the ITEM_T and CAT_T tables and the ITEM_V view
 * that joins them. setUp rebuilds them on MariaDB for every test, with categories 1 and 2. Tests
 * build records with item, insert them, then read them by condition, page, neighbour and
 * enumeration, and update and delete them. Other tests check that TimestampTable refuses updates
 * whose STATUSDATE no longer matches, that MasterDetailTable writes changed, added and deleted
 * details, and that DBObject reads and writes by key. Every test closes its connection in
 * tearDown.
 */
package pt.opensoft.dbaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Table, TimestampTable, View, ViewTable, MasterDetailTable and DBObject on the local MariaDB.
 */
public class TableJobsTest {

	/**
	 * The key ID and the fields NAME and CAT match the ITEM_T columns that setUp creates.
	 */
	public static class ItemTable extends Table {
		public ItemTable() {
			super(ItemTable.class.getName(), "ITEM_T");
			addKeyName("ID", Types.INTEGER);
			addFieldName("NAME", Types.VARCHAR);
			addFieldName("CAT", Types.INTEGER);
		}
	}

	public static class CatTable extends Table {
		public CatTable() {
			super(CatTable.class.getName(), "CAT_T");
			addKeyName("CAT", Types.INTEGER);
			addFieldName("LABEL", Types.VARCHAR);
		}
	}

	/**
	 * Named ITEM_V and based on ItemTable, with LABEL drawn from CatTable; each view field maps to
	 * a field of its source table, and the update test writes through it to ITEM_T.
	 */
	public static class ItemViewTable extends ViewTable {
		public ItemViewTable() {
			super("ITEM_V", ItemViewTable.class.getName(), ItemTable.class.getName());
			addTable(CatTable.class.getName());
			addField("ID", ItemTable.class.getName(), "ID");
			addField("NAME", ItemTable.class.getName(), "NAME");
			addField("LABEL", CatTable.class.getName(), "LABEL");
		}
	}

	private DBConnect dbc;

	@Before
	public void setUp() throws Exception {
		dbc = LocalDB.mariadb();
		// The view is dropped before its tables and created after them and after the categories 1
		// 'tools' and 2 'food' are inserted.
		LocalDB.run(dbc, new String[] {
			"DROP VIEW IF EXISTS ITEM_V", "DROP TABLE IF EXISTS ITEM_T", "DROP TABLE IF EXISTS CAT_T",
			"CREATE TABLE CAT_T (CAT INT PRIMARY KEY, LABEL VARCHAR(20))",
			"CREATE TABLE ITEM_T (ID INT PRIMARY KEY, NAME VARCHAR(20), CAT INT)",
			"INSERT INTO CAT_T VALUES (1, 'tools'), (2, 'food')",
			"CREATE VIEW ITEM_V AS SELECT ITEM_T.ID, ITEM_T.NAME, CAT_T.LABEL FROM ITEM_T, CAT_T WHERE ITEM_T.CAT = CAT_T.CAT"});
	}

	@After
	public void tearDown() throws Exception {
		dbc.close();
	}

	/**
	 * The category alternates with the id: id 1 gives 1 + 1 % 2 = 2 (food), and id 2 gives 1 + 0 =
	 * 1 (tools).
	 */
	private Record item(Table table, int id, String name) {
		Record rec = table.newRecord();
		rec.setFieldValue("id", String.valueOf(id));
		rec.setFieldValue("name", name);
		rec.setFieldValue("cat", String.valueOf(1 + id % 2));
		return rec;
	}

	@Test
	public void readsAndWritesTableRows() throws Exception {
		Table table = Table.getTable(ItemTable.class);
		List items = new ArrayList();
		for (int i = 1; i <= 5; i++) items.add(item(table, i, "item " + i));
		// insertRecords returns the number of rows written, 5 here.
		assertEquals(5, table.insertRecords(dbc, items));
		dbc.commit();

		assertEquals("item 3", table.getRecord(dbc, "ID = 3").getString("NAME"));
		// With two rows per page over IDs 1 to 5 ordered by ID, the expected page is 3,4.
		List page = ViewTableUtil.getTableRecordsPerPage(dbc, table, null, "order by ID", 2, 2);
		assertEquals("3,4", ids(page));
		assertEquals("1", table.getFirstRecord(dbc).getString("ID"));
		assertEquals("5", table.getLastRecord(dbc).getString("ID"));
		Record two = table.getRecord(dbc, "ID = 2");
		assertEquals("3", table.getNextRecord(dbc, two).getString("ID"));
		assertEquals("1", table.getPreviousRecord(dbc, two).getString("ID"));
		// The list starts at the given record itself: from ID 2, three records give 2,3,4.
		assertEquals("2,3,4", ids(table.getNextRecords(dbc, two, 3)));

		// The condition ID > 1 leaves 2 to 5, and the last argument caps the enumeration, so it
		// yields only 2 and 3.
		RecordEnumeration en = table.getRecordsEnumeration(dbc, "ID > 1", "order by ID", 2);
		StringBuffer seen = new StringBuffer();
		while (en.hasMoreRecords()) seen.append(en.nextRecord().getString("ID"));
		assertEquals("23", seen.toString());

		two.setFieldValue("NAME", "renamed");
		assertEquals(1, table.updateRecord(dbc, two));
		assertEquals(1, table.deleteRecord(dbc, table.getRecord(dbc, "ID = 5")));
		dbc.commit();
		assertEquals("renamed", table.getRecord(dbc, "ID = 2").getString("NAME"));
		assertEquals(4, table.getRecords(dbc).size());
		// A condition that matches nothing gives an empty Record.
		assertTrue(table.getRecord(dbc, "ID = 5").isEmpty());
	}

	@Test
	public void nextAndPreviousFollowTheOrderOfTwoKeys() throws Exception {
		// A two-column key: order is by A and then by B.
		LocalDB.run(dbc, new String[] {"DROP TABLE IF EXISTS PAIR_T", "CREATE TABLE PAIR_T (A INT, B INT, PRIMARY KEY (A, B))",
			"INSERT INTO PAIR_T VALUES (1, 1), (1, 2), (2, 1), (2, 2)"});
		Table pairs = new Table("PAIR_T");
		pairs.addKeyName("A", Types.INTEGER);
		pairs.addKeyName("B", Types.INTEGER);
		// getHashString joins the key values, each followed by '|'; after (1,2) comes (2,1), and
		// before (2,1) comes (1,2).
		assertEquals("2|1|", pairs.getNextRecord(dbc, pairs.getRecord(dbc, "A = 1 AND B = 2")).getHashString());
		assertEquals("1|2|", pairs.getPreviousRecord(dbc, pairs.getRecord(dbc, "A = 2 AND B = 1")).getHashString());
		// From (1,1) the rows run (1,1), (1,2), (2,1), (2,2); two rows are expected, and the
		// second is (2,1).
		List page = pairs.getNextRecords(dbc, pairs.getRecord(dbc, "A = 1 AND B = 1"), 1, 2);
		assertEquals(2, page.size());
		assertEquals("2|1|", ((Record) page.get(1)).getHashString());
	}

	private static String ids(List records) {
		StringBuffer ids = new StringBuffer();
		for (int i = 0; i < records.size(); i++) {
			if (i > 0) ids.append(',');
			ids.append(((Record) records.get(i)).getString("ID"));
		}
		return ids.toString();
	}

	@Test
	public void timestampTableRefusesAStaleUpdate() throws Exception {
		// STATUS and STATUSDATE are only set on the record, never declared on the table; the
		// stale-update check compares STATUSDATE.
		LocalDB.run(dbc, new String[] {"DROP TABLE IF EXISTS DOC_T",
			"CREATE TABLE DOC_T (ID INT PRIMARY KEY, TITLE VARCHAR(20), STATUS INT, STATUSDATE DATETIME)"});
		TimestampTable table = new TimestampTable("DOC_T");
		table.addKeyName("ID", Types.INTEGER);
		table.addFieldName("TITLE", Types.VARCHAR);
		Record rec = table.newRecord();
		rec.setFieldValue("ID", "1");
		rec.setFieldValue("TITLE", "first");
		rec.setFieldValue("STATUS", "0");
		rec.setFieldValue(TimestampTable.STATUS_DATE, "2020-01-02 10:00:00");
		table.insertRecord(dbc, rec);
		dbc.commit();

		// Both copies are read with the same timestamp; the first update changes the stored one,
		// so the second copy is stale and must be refused, and the title stays "second".
		Record mine = table.getRecord(dbc, "ID = 1");
		Record theirs = table.getRecord(dbc, "ID = 1");
		mine.setFieldValue("TITLE", "second");
		assertEquals(1, table.updateRecord(dbc, mine));
		theirs.setFieldValue("TITLE", "third");
		try {
			table.updateRecord(dbc, theirs);
			fail("stale update accepted");
		} catch (DifferentTimestampException e) {
			assertTrue(e.getMessage().indexOf("DIFFERENT TIMESTAMPS") != -1);
		}
		assertEquals("second", table.getRecord(dbc, "ID = 1").getString("TITLE"));
	}

	@Test
	public void timestampTableReportsARowWithoutTimestampAsChanged() throws Exception {
		// The row is inserted with a NULL STATUSDATE, which must also count as a different
		// timestamp.
		LocalDB.run(dbc, new String[] {"DROP TABLE IF EXISTS DOC_T",
			"CREATE TABLE DOC_T (ID INT PRIMARY KEY, TITLE VARCHAR(20), STATUS INT, STATUSDATE DATETIME)",
			"INSERT INTO DOC_T VALUES (1, 'first', 0, NULL)"});
		TimestampTable table = new TimestampTable("DOC_T");
		table.addKeyName("ID", Types.INTEGER);
		table.addFieldName("TITLE", Types.VARCHAR);
		Record rec = table.getRecord(dbc, "ID = 1");
		rec.setFieldValue("TITLE", "second");
		try {
			table.updateRecord(dbc, rec);
			fail("update of a row without timestamp accepted");
		} catch (DifferentTimestampException e) {
			assertTrue(e.getMessage().indexOf("DIFFERENT TIMESTAMPS") != -1);
		}
	}

	@Test
	public void viewTableReadsJoinedRowsAndWritesTheBaseTable() throws Exception {
		Table items = Table.getTable(ItemTable.class);
		items.insertRecord(dbc, item(items, 1, "hammer"));
		items.insertRecord(dbc, item(items, 2, "bread"));
		dbc.commit();

		List rows = new View().getRecords(dbc, "SELECT ID, LABEL FROM ITEM_V ORDER BY ID");
		// Row 1 was inserted as an item in category 2, so its label is "food".
		assertEquals("food", ((Record) rows.get(0)).getString("LABEL"));
		// The enumeration is capped at one record, so after the first there are no more.
		RecordEnumeration en = new View().getRecordsEnumeration(dbc, "SELECT NAME FROM ITEM_V ORDER BY ID", 1);
		assertEquals("hammer", en.nextRecord().getString("NAME"));
		assertEquals(false, en.hasMoreRecords());
		ViewTable view = ViewTable.getViewTable(ItemViewTable.class.getName());
		Record bread = view.getRecord(dbc, "ID = 2", null);
		assertEquals("tools", bread.getString("LABEL"));
		bread.setFieldValue("NAME", "loaf");
		// Updating the joined record writes NAME to the base table ITEM_T, where it is read back.
		assertEquals(1, view.updateRecord(dbc, bread));
		assertEquals("loaf", items.getRecord(dbc, "ID = 2").getString("NAME"));
	}

	@Test
	public void masterDetailWritesChangedAddedAndDeletedDetails() throws Exception {
		Table lines = lineTable();
		MasterDetailTable md = orderSevenWithTwoLines(lines);
		assertEquals("ana", md.getMasterRecord().getString("CUSTOMER"));

		// Detail records are looked up by their key hash string, ORD and then LN.
		Record one = md.getDetailRecord("7|1|");
		one.setFieldValue("QTY", "11");
		md.deleteDetailRecord(md.getDetailRecord("7|2|"));
		Record three = md.newDetailRecord();
		three.setFieldValue("ORD", "7");
		three.setFieldValue("LN", "3");
		three.setFieldValue("QTY", "30");
		md.addDetailRecord(three);
		md.updateRecords(dbc);
		dbc.commit();
		assertEquals("1:11,3:30", lineQuantities(lines));
	}

	@Test
	public void masterDetailReplacesADeletedDetailByOneOfTheSameKey() throws Exception {
		Table lines = lineTable();
		MasterDetailTable md = orderSevenWithTwoLines(lines);

		// Deleting 7|2| and then adding a detail with the same key must write the new quantity,
		// which gives 2:25 and not a missing line.
		md.deleteDetailRecord(md.getDetailRecord("7|2|"));
		Record two = md.newDetailRecord();
		two.setFieldValue("ORD", "7");
		two.setFieldValue("LN", "2");
		two.setFieldValue("QTY", "25");
		md.addDetailRecord(two);
		md.updateRecords(dbc);
		dbc.commit();
		assertEquals("1:10,2:25", lineQuantities(lines));
	}

	private Table lineTable() {
		Table lines = new Table("LINE_T");
		lines.addKeyName("ORD", Types.INTEGER);
		lines.addKeyName("LN", Types.INTEGER);
		lines.addFieldName("QTY", Types.INTEGER);
		return lines;
	}

	private MasterDetailTable orderSevenWithTwoLines(Table lines) throws Exception {
		// Rebuilds the order and line tables with order 7 and two lines, then loads the master and
		// its details with ORD = 7.
		LocalDB.run(dbc, new String[] {"DROP TABLE IF EXISTS ORD_T", "DROP TABLE IF EXISTS LINE_T",
			"CREATE TABLE ORD_T (ORD INT PRIMARY KEY, CUSTOMER VARCHAR(20))",
			"CREATE TABLE LINE_T (ORD INT, LN INT, QTY INT, PRIMARY KEY (ORD, LN))",
			"INSERT INTO ORD_T VALUES (7, 'ana')", "INSERT INTO LINE_T VALUES (7, 1, 10), (7, 2, 20)"});
		Table orders = new Table("ORD_T");
		orders.addKeyName("ORD", Types.INTEGER);
		orders.addFieldName("CUSTOMER", Types.VARCHAR);
		MasterDetailTable md = new MasterDetailTable(orders, lines);
		md.getRecords(dbc, "ORD = 7");
		return md;
	}

	/**
	 * The lines ordered by LN, each written as LN:QTY and joined by commas.
	 */
	private String lineQuantities(Table lines) throws SQLException {
		List rows = lines.getRecords(dbc, null, "order by LN");
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < rows.size(); i++) {
			Record r = (Record) rows.get(i);
			s.append(i > 0 ? "," : "").append(r.getString("LN")).append(':').append(r.getString("QTY"));
		}
		return s.toString();
	}

	@Test
	public void dbObjectFetchesUpdatesInsertsAndDeletesByKey() throws Exception {
		// Keyed by CAT = 2; setField with only a name marks LABEL for reading, and getRecord fills
		// it.
		DBObject obj = new DBObject(dbc, "CAT_T", new String[] {"CAT"}, new String[] {"2"});
		obj.setField("LABEL");
		obj.getRecord();
		assertEquals("food", obj.getField("LABEL"));
		obj.setField("LABEL", "meals");
		obj.updateRecord();
		// After the key is changed to 3, insertRecord adds a second row with LABEL "meals"; once
		// CAT 1 is deleted, the rows are 2 and 3, and index 1 is the new one.
		obj.setField("CAT", "3");
		obj.insertRecord();
		DBObject.deleteRecord(dbc, "CAT_T", "where CAT = 1");
		List labels = new View().getRecords(dbc, "SELECT CAT, LABEL FROM CAT_T ORDER BY CAT");
		assertEquals(2, labels.size());
		assertEquals("meals", ((Record) labels.get(1)).getString("LABEL"));
	}

	/** Values go to the database as they are: a quote is text, not SQL. */
	@Test
	public void dbObjectWritesTextWithAQuote() throws Exception {
		DBObject obj = new DBObject(dbc, "CAT_T", new String[] {"CAT"}, new String[] {"2"});
		// A quote and non-ASCII letters must come back from the database unchanged.
		obj.setField("LABEL", "p\u00e3o d'\u00e1gua");
		obj.updateRecord();
		obj.setField("LABEL");
		obj.getRecord("CAT", "2");
		assertEquals("p\u00e3o d'\u00e1gua", obj.getField("LABEL"));
	}

	@Test
	public void dbObjectReadsTheRowOfAnotherKey() throws Exception {
		DBObject obj = new DBObject(dbc, "CAT_T", new String[] {"CAT"}, new String[] {"2"});
		obj.setField("LABEL");
		obj.getRecord();
		// Fetching by another key must replace the field with that row's value, "tools" for CAT 1.
		obj.getRecord("CAT", "1");
		assertEquals("tools", obj.getField("LABEL"));
	}

}
