/*
 * Exercises field-level helpers of this package through their public entry points and compares the
 * results with fixed values. The cases are the CTT registration check digit, e-mail syntax, money
 * and percent formatting with a comma as decimal separator, RequestValidator over a SimpleRequest
 * parsed from name-value text, and the Record name and value store. RequestValidator reports each
 * failure as a ValidateException whose message names the field by its label. Record keeps its
 * names in insertion order and removes a name when its value is set to null.
 */
package pt.opensoft.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import pt.opensoft.msg.SimpleRequest;
import pt.opensoft.msg.ValidateException;

public class FieldJobsTest {

	@Test
	public void cttRegistration() {
		// The digit is calculated from the first eight digits; the same nine digits then validate
		// whether given as a long or as a String.
		assertEquals(9, RegistoPrivativoCTTValidator.calculateCheckDigit("47312482"));
		assertTrue(RegistoPrivativoCTTValidator.validateCheckDigit(473124829L));
		assertFalse(RegistoPrivativoCTTValidator.validateCheckDigit("473124828"));
		// A letter in place of the first digit makes the check fail instead of throwing.
		assertFalse(RegistoPrivativoCTTValidator.validateCheckDigit("B73124829"));
	}

	@Test
	public void email() {
		assertTrue(EmailField.validate("ana.silva@exemplo.pt"));
		assertFalse(EmailField.validate("ana@silva@exemplo.pt"));
		assertFalse(EmailField.validate("ana@exemplo"));
	}

	@Test
	public void moneyAndPercent() {
		assertEquals("1234$50", new PTEField("valor", "123450").toString());
		// The value is in cents: "123450" renders as 1234$50, and "5" is padded to 0$05, so two
		// decimal places always follow the separator.
		assertEquals("0$05", new PTEField("valor", "5").toString());
		// With one decimal place, "125" reads as 12,5 and the HTML form adds the percent sign.
		assertEquals("12,5%", new PercentField("taxa", "125", 1).toHtml());
		assertEquals("12,5", PercentField.fromValidPercent("taxa", "12,5").toString());
		assertTrue(PercentField.isValid("12,5", 1));
		// Only a comma is taken as decimal separator, so the dot form is refused.
		assertFalse(PercentField.isValid("12.5", 1));
		assertEquals("1234,56", new EuroField("montante", "123456").format());
		assertTrue(EuroField.isValid("10,5"));
		// At most two decimals are allowed, so three are refused.
		assertFalse(EuroField.isValid("10,555"));
	}

	@Test
	public void requestValidator() {
		SimpleRequest request = new SimpleRequest();
		// Pairs are split on ";" and each at "="; the comma inside "12,345" stays part of the
		// value.
		request.parseNameValue("nome=Ana;idade=42;valor=12,345", ";");
		RequestValidator validator = new RequestValidator(request);
		validator.checkNull("nome", "Nome");
		validator.checkNumeric("idade", "Idade");
		validator.checkMaxValue("idade", "Idade", 120);
		// The possible values are given as one comma-separated list.
		validator.checkPossibleValues("nome", "Nome", "Ana,Rui");
		try {
			// "morada" was never set, so checkNull must throw with a message built from the label
			// "Morada".
			validator.checkNull("morada", "Morada");
			fail();
		} catch (ValidateException e) {
			assertEquals("O campo Morada tem que estar preenchido.", e.getMessage());
		}
		try {
			// "12,345" has three decimals, which checkEuro refuses.
			validator.checkEuro("valor", "Valor");
			fail();
		} catch (ValidateException e) {
			assertEquals("O campo Valor deve conter um valor v\u00e1lido em euros.", e.getMessage());
		}
	}

	@Test
	public void record() {
		Record record = new Record("config");
		// A record without fields gives null here, not an empty list.
		assertNull(record.getNames());
		record.setValue("porto", "8080");
		record.addField(new StringField("anfitriao", "localhost"));
		// Names come back in the order they were added, whether through setValue or addField.
		assertEquals(Arrays.asList(new Object[] {"porto", "anfitriao"}), record.getNames());
		assertEquals(8080, record.getInt("porto"));
		assertEquals("localhost", record.getField("anfitriao").getString());
		// The second argument is returned when the name is absent.
		assertEquals(5, record.getInt("tentativas", 5));
		// Setting a null value removes the name rather than storing null.
		record.setValue("porto", null);
		assertFalse(record.containsName("porto"));
	}
}
