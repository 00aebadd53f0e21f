/*
 * Exercises the small utility classes with literal inputs. It covers string replacing, padding,
 * escaping and code-page conversion; list, set and map helpers; paging from request fields; class
 * and number formatting; and zip extraction. It also covers wrapped exceptions, the timer, random
 * values and SimpleLog's on/off switch.
 */
package pt.opensoft.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import pt.opensoft.msg.SimpleRequest;
import pt.opensoft.msg.ValidateException;

public class HelpersTest {

	@Test
	public void textHelpers() {
		// Inserted text is not scanned again: each @ in a@b@ becomes x@ once, giving ax@bx@.
		assertEquals("ax@bx@", StringUtil.replace("a@b@", "@", "x@"));
		assertEquals("1 and ?", StringUtil.replaceFirst("? and ?", "?", "1"));
		assertEquals("dd/MM/0000", StringUtil.replaceIgnoreCase("dd/MM/yyYY", "y", "0"));
		// padChars with true pads on the left, so 12 becomes 00012 for width 5; padSpaces pads on
		// the right.
		assertEquals("00012", StringUtil.padChars("12", '0', 5, true));
		assertEquals("TRX   ", StringUtil.padSpaces("TRX", 6));
		// trimRight drops every trailing 0, so 500 becomes 5.
		assertEquals("5", StringUtil.trimRight("500", '0'));
		assertEquals("acao Joao", StringUtil.normalize("a\u00e7\u00e3o Jo\u00e3o"));
		// With true the markup characters are escaped too. Without it only á becomes &#225; and <
		// and > stay as they are.
		assertEquals("&lt;&#225; &amp;&gt;", StringUtil.toHtml("<\u00e1 &>", true));
		assertEquals("<&#225;>", StringUtil.toHtml("<\u00e1>"));
		assertTrue(StringUtil.isSignedNumeric("-12"));
		assertFalse(StringUtil.isNumeric("1a"));
		assertTrue(StringUtil.isText("A123"));
		// ç becomes 0x87 in code page 850 and converts back to ISO-8859-1 unchanged.
		String host = StringUtil.toString_CP_850("a\u00e7");
		assertEquals(0x87, host.charAt(1));
		assertEquals("a\u00e7", StringUtil.toString_ISO_8859_1(host));
		// Bytes map one to one to ISO-8859-1 chars, both ways: 0xE7 is ç and 65 is A.
		assertEquals("\u00e7A", ByteUtil.toString(new byte[] {(byte) 0xE7, 65}));
		assertArrayEquals(new byte[] {(byte) 0xE7, 65}, StringUtil.toByteArray("\u00e7A"));
		assertEquals("&lt;b&gt;&amp;&quot;", new VelocityUtil().escape("<b>&\""));
	}

	@Test
	public void listAndMapHelpers() {
		// toList splits on commas and trims the spaces after them.
		assertEquals(Arrays.asList(new String[] {"a", "b", "c"}), ListUtil.toList("a, b,c"));
		assertNull(ListUtil.toList(new String[] {"x"}, 1));
		// union keeps first-seen order and drops the duplicate b.
		assertEquals("a;b;c", ListUtil.toString(ListUtil.union(ListUtil.toList("a,b"), ListUtil.toList("b,c")), ";"));
		// The comparator gets the list element and then the key, and 0 means a match; cd is found
		// inside xcdx.
		assertTrue(ListUtil.contains(ListUtil.toList("ab,cd"), "xcdx", new java.util.Comparator() {
			public int compare(Object element, Object key) {
				return ((String) key).indexOf((String) element) != -1 ? 0 : 1;
			}
		}));
		// The text null is kept as a string, not turned into a null value.
		assertEquals("null", MapUtil.toMap("a=1;b=null", ";", "=").get("b"));
		// This is the length of the joined text: ab, the two-char separator and c make 5.
		assertEquals(5, StringUtil.length(ListUtil.toList("ab,c"), ", "));
		// FIFOSet keeps insertion order and ignores the second b.
		assertEquals("[b, a]", setOf("b", "a", "b"));
		assertTrue(SetUtil.intersects(SetUtil.toSet("a, b,a"), SetUtil.toSet("c,b")));
		Matrix matrix = new Matrix(2, 2);
		matrix.put(0, 0, "a");
		matrix.put(1, 1, "d");
		assertFalse(matrix.isEmpty());
		assertTrue(matrix.isEmpty(0, 1));
		// The comparator is given map entries, not values; reversed by key, b=2 sorts before a=1.
		SortedValuesHashMap map = new SortedValuesHashMap(Collections.reverseOrder(new java.util.Comparator() {
			public int compare(Object a, Object b) {
				return ((String) ((java.util.Map.Entry) a).getKey()).compareTo((String) ((java.util.Map.Entry) b).getKey());
			}
		}));
		map.put("a", "1");
		map.put("b", "2");
		assertEquals("[b=2, a=1]", map.getSortedValues().toString());
		SortedValuesHashMap plain = new SortedValuesHashMap();
		plain.put("a", "1");
		assertEquals("[a=1]", plain.getSortedValues().toString());
	}

	@Test
	public void listHashMapKeepsKeysAndElementsTogether() {
		// keysSorted sorts the keys, while getKey, getElement, toString and elements keep
		// insertion order; keys filters by regex. The NamedObject is stored under its name, c.
		ListHashMap map = new ListHashMap();
		map.put("b", "x");
		map.put("a", "y");
		map.put("ab", "x");
		map.put(new NamedObject("c") {
		});
		assertEquals("[a, ab, b, c]", map.keysSorted().toString());
		assertEquals("b", map.getKey(0));
		assertEquals("x", map.getElement(0));
		assertEquals("[a, ab]", map.keys("^a").toString());
		map.remove("ab");
		map.remove("c");
		assertEquals("b=x,a=y", map.toString());
		assertEquals("[x, y]", map.elements().toString());
	}

	@Test
	public void pagesFromTheRequest() {
		SimpleRequest request = new SimpleRequest();
		request.parseNameValue("page=3&x=null", "&");
		PageManager pages = new PageManager(request, 10);
		assertEquals(3, pages.getPageNumber());
		// 25 items at 10 a page need 3 pages. The offset of page 3 is (3 - 1) * 10 = 20, and page
		// 9, past those 3 pages, yields the same 20.
		assertEquals(3, pages.getTotalNumberOfPages(25));
		assertEquals(20, pages.getOffset(pages.getPageNumber(), 3));
		assertEquals(20, pages.getOffset(9, 3));
		// With no page field the page number is 1.
		assertEquals(1, new PageManager(new SimpleRequest(), 10).getPageNumber());
		// Reparsing the same request changes what pages sees, so getPageNumber reads the field on
		// each call and refuses x3 with ValidateException.
		request.parseNameValue("page=x3", "&");
		try {
			pages.getPageNumber();
			throw new AssertionError("page x3 accepted");
		} catch (ValidateException expected) {
		}
	}

	private static String setOf(String a, String b, String c) {
		// Returns the set's text to show its order after a duplicate add.
		FIFOSet set = new FIFOSet();
		set.add(a);
		set.add(b);
		set.add(c);
		return set.toString();
	}

	@Test
	public void classAndNumberHelpers() {
		assertEquals("String", ClassUtil.getClassName(String.class));
		// The simple name GenericBean gets a lower-case first letter.
		assertEquals("genericBean", ClassUtil.getVariableFormatClassName(ClassUtil.getClassName("pt.opensoft.beans.GenericBean")));
		assertTrue(ClassUtil.newInstance("java.util.ArrayList") instanceof java.util.ArrayList);
		// size(100) is its digit count, 3, so 7 pads to 007.
		assertEquals("007", NumberUtil.toString(7, NumberUtil.size(100)));
		// The int is read with 2 implied decimals: 12345 gives 123.45, and 5 gives 0.05 with zeros
		// padded.
		assertEquals("123.45", NumberUtil.toXSDNumericType(12345, 2, '.'));
		assertEquals("0.05", NumberUtil.toXSDNumericType(5, 2, '.'));
		assertEquals("3.5", NumberUtil.getNumberFormat("0.0", false).format(3.5));
		assertEquals(3.5, ((Number) parse(NumberUtil.getNumberFormat(3, 1), 3.5)).doubleValue(), 0);
	}

	/**
	 * Round-trips a value through the format and turns ParseException into an unchecked
	 * WrappedRuntimeException.
	 */
	private static Object parse(java.text.NumberFormat format, double value) {
		try {
			return format.parse(format.format(value));
		} catch (java.text.ParseException e) {
			throw new WrappedRuntimeException(e);
		}
	}

	@Test(expected = WrappedRuntimeException.class)
	public void newInstanceOfAMissingClass() {
		ClassUtil.newInstance("no.such.Class");
	}

	@Test
	public void zipEntryIsCopied() throws IOException {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry("other.txt"));
		out.write("no".getBytes());
		out.putNextEntry(new ZipEntry("decl.xml"));
		out.write("<a/>".getBytes());
		out.close();
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		// Only the named entry's bytes are copied and the other entries are skipped; a missing
		// name throws IOException.
		ZipUtil.getContentFromZip(new ByteArrayInputStream(zip.toByteArray()), content, "decl.xml");
		assertEquals("<a/>", content.toString());
		try {
			ZipUtil.getContentFromZip(new ByteArrayInputStream(zip.toByteArray()), content, "x.xml");
			throw new AssertionError("missing entry accepted");
		} catch (IOException expected) {
		}
	}

	@Test
	public void wrappersShowTheWrappedThrowable() {
		IOException cause = new IOException("disco cheio");
		// The wrappers show the cause's message and toString as their own.
		RuntimeException wrapped = new WrappedRuntimeException(cause);
		assertEquals("disco cheio", wrapped.getMessage());
		assertEquals(cause.toString(), wrapped.toString());
		assertEquals(cause.toString(), new WrappedError(cause).toString());
		// StringUtil.toString of a throwable holds its stack trace, which names this test class.
		assertTrue(StringUtil.toString(wrapped).contains("HelpersTest"));
	}

	@Test
	public void timerRandomAndSimpleLog() throws Exception {
		Timer timer = new Timer();
		timer.start();
		Thread.sleep(20);
		long stop = timer.stop();
		// A second stop returns the first stop value, and the elapsed time covers the 20 ms sleep.
		assertEquals(stop, timer.stop());
		assertTrue(timer.ellapsed() >= 20);
		long nif = RandomUtil.randomNif();
		// randomNif gives a nine-digit number, and randomString gives 4 chars taken only from A
		// and B.
		assertTrue(nif >= 100000000L && nif <= 999999999L);
		assertEquals(4, RandomUtil.randomString("AB", 4).replaceAll("[^AB]", "").length());
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			// SimpleLog starts disabled, so escondido is not printed. The finally disables it
			// again and restores System.out for later tests.
			SimpleLog.log("escondido");
			SimpleLog.setEnabled(true);
			SimpleLog.log("ola");
		} finally {
			SimpleLog.setEnabled(false);
			System.setOut(out);
		}
		assertFalse(Profiler.isEnabled());
		// With the profiler off, CPU time reads 0.
		assertEquals(0, Profiler.getCurrentCpuTime());
		// The whole trimmed buffer must be one line: the time with milliseconds, the thread name,
		// then ola.
		assertTrue(buffer.toString().trim().matches("\\[\\d\\d:\\d\\d:\\d\\d,\\d{3}\\] \\[" + Thread.currentThread().getName() + "\\] - ola"));
	}

	/**
	 * Calling ellapsed before start throws IllegalStateException.
	 */
	@Test(expected = IllegalStateException.class)
	public void timerNotStarted() {
		new Timer().ellapsed();
	}
}
