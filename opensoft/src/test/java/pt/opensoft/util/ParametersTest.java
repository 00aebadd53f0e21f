/*
 * Tests the read-only system parameter set and the typed getters of Parameters. The getters run
 * over an OrderedProperties loaded from a temporary file. The test checks key order as written in
 * the file, trimming, list splitting, name matching by regular expression, time parsing and
 * instance creation. It also checks the defaults or nulls returned for missing keys.
 */
package pt.opensoft.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class ParametersTest {

	@Test
	public void systemParameters() {
		assertEquals(System.getProperty("line.separator"), SystemParameters.LINE_SEPARATOR);
		assertEquals(8192, SystemParameters.FILE_BLOCK_SIZE);
		// Locale normalizes the case of its arguments, so this expects pt_PT as the default
		// locale.
		assertEquals(new Locale("PT", "pt"), Locale.getDefault());
		assertTrue(SystemParameters.isJavaVersionGreaterThan("1.4"));
		assertEquals(System.getProperty("os.name"), SystemParameters.OS_NAME);
	}

	@Test(expected = UnsupportedOperationException.class)
	public void systemParametersAreReadOnly() {
		SystemParameters.instance.setValue("a", "b");
	}

	@Test
	public void typedSettingsFromAFile() throws Exception {
		File file = File.createTempFile("parameters", ".properties");
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		// The values carry surrounding spaces and an uppercase TRUE, which the getters below must
		// trim and accept.
		writer.write("z.last = 3\na.list = x, y ,z\ndaemon.d1.class = java.util.ArrayList\n"
			+ "daemon.d1.startAt = 10:30:00\nflag = TRUE\nmails = a@x;b@x\n");
		writer.close();

		OrderedProperties properties = OrderedProperties.load(file.getPath());
		List keys = new ArrayList();
		for (Iterator it = properties.getKeysIterator(); it.hasNext();) {
			keys.add(it.next());
		}
		// Keys come back in file order, with z.last first, not sorted.
		assertEquals("[z.last, a.list, daemon.d1.class, daemon.d1.startAt, flag, mails]", keys.toString());

		Parameters parameters = new Parameters("test", properties);
		assertEquals(3, parameters.getIntValue("z.last", 0));
		assertEquals(7, parameters.getInt("none", 7));
		assertEquals(true, parameters.getBooleanValue("flag", false));
		assertEquals("[x, y, z]", parameters.getVector("a.list").toString());
		assertEquals("[a@x, b@x]", parameters.getVector("mails", ";").toString());
		// The regular expression matches daemon.d1.class but not daemon.d1.startAt.
		assertEquals("[daemon.d1.class]", parameters.getNamesVector("daemon\\..*?\\.class").toString());
		assertEquals("10:30:00", parameters.getTime("daemon.d1.startAt", true).toString());
		assertTrue(parameters.getInstance("daemon.d1.class") instanceof ArrayList);
		// Missing keys give the supplied default for the int getters but null for vector, time and
		// instance.
		assertNull(parameters.getVector("none"));
		assertNull(parameters.getTime("none", true));
		assertNull(parameters.getInstance("none"));
	}
}
