/*
 * Tests the name utilities and the query-string container. It covers Name's console report, case
 * normalization, gender guess and length-bounded compression, and NameValue parsing, cloning and
 * rebuilding.
 */
package pt.opensoft.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class NameTest {

	@Test
	public void mainNormalizesAndSplitsTheName() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Captures standard output in buffer; the finally restores the original stream even if
		// main throws, so later tests still print to the console.
		System.setOut(new PrintStream(buffer));
		try {
			Name.main(new String[] {"JOAO", "DA", "SILVA"});
		} finally {
			System.setOut(out);
		}
		String text = buffer.toString();
		assertEquals(true, text.contains("Name       : Joao da Silva"));
		assertEquals(true, text.contains("Primeiro   : Joao"));
		assertEquals(true, text.contains("Apelido    : da Silva"));
		// The particle "da" turns lowercase, while the roman numeral XIX stays uppercase.
		assertEquals("Joao XIX Silva", Name.normalize("JOAO XIX SILVA"));
	}

	@Test
	public void genderAndCompress() {
		assertEquals(Name.FEMININO, Name.sexo(" Ana Silva"));
		assertEquals(Name.FEMININO, Name.sexo("Inês Sousa"));
		assertEquals(Name.MASCULINO, Name.sexo("Joao Sousa"));
		assertEquals(Name.DESCONHECIDO, Name.sexo(" "));
		// The 21-character name is longer than 15, so the middle names shrink to initials, giving
		// 13 characters; at 7 the first name also becomes an initial and the middle ones are
		// dropped.
		assertEquals("Ana M S Silva", Name.compress("Ana Maria Sousa Silva", 15));
		assertEquals("A Silva", Name.compress("Ana Maria Sousa Silva", 7));
	}

	@Test(expected = IllegalArgumentException.class)
	public void compressRefusesZeroLength() {
		Name.compress("Ana", 0);
	}

	@Test
	public void nameValueParsesAndBuilds() throws Exception {
		// A repeated name keeps every value, and c, which has an empty value, is not stored.
		NameValue nv = new NameValue("a=1&b=2&b=3&c=&=4");
		assertEquals("1", nv.getString("a"));
		assertEquals("2+3", nv.getValuesAsString("b"));
		assertEquals(false, nv.contains("c"));
		NameValue clone = (NameValue) nv.clone();
		clone.addNameValue("a", "9");
		assertEquals(1, nv.getValueCount("a"));
		nv.setNameValue("b", "5");
		// setNameValue replaces both b values. Once "a=1&" is removed only "b=5&" remains, so
		// every pair is written with a trailing "&".
		assertEquals("b=5&", new NameValue(nv.toMessage()).toMessage().replaceAll("a=1&", ""));
	}
}
