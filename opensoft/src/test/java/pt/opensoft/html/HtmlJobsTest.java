/*
 * Builds HTML through the renderer, the form widgets, the form validators and the repost renderer,
 * and compares the output text exactly after dropping carriage returns. The widget cases show how
 * a disabled control is drawn under an m_ prefixed name with a hidden input that carries its value
 * under the real name. The validator cases run plain and prefixed field sets over a SimpleRequest,
 * read the first failure from the returned InvalidRequest, and compare the generated JavaScript
 * define calls.
 */
package pt.opensoft.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.SimpleRequest;

public class HtmlJobsTest {

	/**
	 * Drops carriage returns so the expected strings only need "\n" line ends.
	 */
	static String out(String html) {
		return html.replaceAll("\r", "");
	}

	@Test
	public void renderer() {
		HtmlRenderer html = new HtmlRenderer();
		html.startTable();
		html.startTR().td("Ana").th("NIF").endTR();
		html.endTable();
		html.a("/inicio.jsp", "In\u00edcio");
		// reset returns everything rendered so far and empties the buffer, as the next assertion
		// shows.
		assertEquals("<TABLE border=0>\n<TR>\n<TD>Ana</TD>\n<TH>NIF</TH>\n</TR>\n</TABLE>\n<a href='/inicio.jsp'>In\u00edcio</a>\n", out(html.reset()));
		assertEquals("", html.toString());
		// Non-ASCII characters become decimal character references.
		assertEquals("a&#231;&#227;o", HtmlRenderer.toHtml("a\u00e7\u00e3o"));
	}

	@Test
	public void widgets() {
		Select select = new Select("distrito");
		select.addOption("11", "Lisboa");
		select.addOption("13", "Porto", true);
		assertEquals("<SELECT name='distrito'>\n<OPTION value='11'>Lisboa</OPTION>\n<OPTION value='13' selected>Porto</OPTION>\n</SELECT>\n",
				out(select.renderHtml()));
		select.setSelected("11");
		select.setEnabled(false);
		// Browsers do not submit disabled controls, so the value travels in the hidden input under
		// the real name while the visible one is renamed m_distrito.
		assertEquals("<SELECT name='m_distrito' DISABLED>\n<OPTION value='11' selected>Lisboa</OPTION>\n<OPTION value='13'>Porto</OPTION>\n</SELECT>\n"
				+ "<INPUT  type='hidden' name='distrito' value='11'>\n", out(select.renderHtml()));

		CheckBox box = new CheckBox("aceito");
		box.setChecked(true);
		box.setEnabled(false);
		// The hidden input carries the checked state as the text "true".
		assertEquals("<INPUT  type='checkbox' name='m_aceito' CHECKED DISABLED>\n<INPUT  type='hidden' name='aceito' value='true'>\n",
				out(box.renderHtml()));

		CheckBoxWithValue withValue = new CheckBoxWithValue("residente", "S", "N");
		withValue.setValue("S");
		// The checkbox is rendered with its checked value, "S", as its value attribute.
		assertEquals("<INPUT  type='checkbox' name='residente' CHECKED value='S'>\n", out(withValue.renderHtml()));
		withValue.setValue("X");
		// A value matching neither the checked nor the unchecked value reads back as the unchecked
		// one.
		assertEquals("N", withValue.getValue());

		// The attribute text is appended last, after size and maxLength.
		Input input = new Input("nome", "class='campo'", "Ana", 20, 40);
		assertEquals("<INPUT name='nome' value='Ana' size=20 maxLength=40 class='campo'>", out(input.renderHtml()));
		Text text = new Text("nif", "501964843", 9, 9);
		text.setEnabled(false);
		assertEquals("<INPUT name='m_nif' value='501964843' size=9 maxLength=9 DISABLED><INPUT  type='hidden' name='nif' value='501964843'>\n",
				out(text.renderHtml()));
	}

	@Test
	public void formValidators() {
		FormValidator form = new FormValidator();
		form.addField(new FormField("nome", "O nome", 3, 40, true));
		form.addField(new NumericFormField("nif", "O NIF", 9, 9, true));
		SimpleRequest request = new SimpleRequest();
		request.parseNameValue("nome=Ana;nif=50196484X", ";");
		// "Ana" meets the 3-character minimum, so the first failure is the non-numeric NIF,
		// reported as "input, warning".
		InvalidRequest invalid = form.validateRequest(request);
		assertEquals("nif, O NIF dever\u00e1 ser num\u00e9rico", invalid.toString());
		request.setValue("nome", "Al");
		// "Al" has two characters, under the minimum of 3; fields are checked in the order added,
		// so nome is reported first.
		assertEquals("nome, O nome deve ter pelo menos 3 caracteres", form.validateRequest(request).toString());
		assertEquals("define('nome','string','O nome','3','40',false);\n\ndefine('nif','num','O NIF','9','9',false);\n\n",
				form.getJSValidationCode("f"));

		PrefixFormValidator prefixed = new PrefixFormValidator();
		prefixed.addField(new NumericPrefixFormField("nif", "NIF", 9, true, false));
		prefixed.addField(new FloatPrefixFormField("valor", "valor", 12, false, true));
		// The copy holds the same fields; the prefix then goes in front of every name and the
		// designation in front of every label.
		PrefixFormValidator titular = prefixed.newInstance();
		titular.setPrefixName("t1_");
		titular.setPrefixDesignation("Titular 1: ");
		assertEquals(Arrays.asList(new String[] {"t1_nif", "t1_valor"}), titular.getFields());
		// The dot in "12.5" is refused because only a comma separates decimals.
		request.parseNameValue("t1_nif=501964843;t1_valor=12.5", ";");
		invalid = titular.validateRequest(request);
		assertEquals("t1_valor", invalid.getInput());
		assertEquals("Titular 1: valor dever\u00e1 ser num\u00e9rico (eventualmente com parte decimal, separada por v\u00edrgula)", invalid.getWarning());
		request.setValue("t1_valor", "-12,5");
		// null means every field passed; the minus sign is accepted because valor is a signed
		// float, as its JavaScript type shows.
		assertNull(titular.validateRequest(request));
		// Prefixed fields define a minimum length of 0 in the JavaScript.
		assertEquals("define('t1_nif','num','Titular 1: NIF','0','9',false);\n\n"
				+ "define('t1_valor','signedFloat','Titular 1: valor','0','12',true);\n\n", titular.getJSValidationCode("f"));
	}

	@Test
	public void repostData() {
		SimpleRequest saved = new SimpleRequest();
		saved.setValue("REQUEST_URI", "/app/entregar.do");
		saved.setValue("nif", "501964843");
		// REQUEST_URI becomes the form action; every other value becomes a hidden input.
		assertEquals("<form name=\"repost\" action=\"/app/entregar.do\" method=\"POST\">\n"
				+ "<INPUT  type='hidden' name='nif' value='501964843'>\n</form>\n",
				out(new RepostDataRenderer().render(saved, "repost")));
	}
}
