/*
 * Tests the XML toolkit end to end. It covers a schema validator with its own element checks and
 * an error cap, and the event reader that feeds XmlProcessor callbacks. It also covers a grammar
 * pool that keeps only listed namespaces, the renderer for fields, records and JDOM documents, and
 * the JDOM builder with its element wrapper. Every test document is built by pessoas, and the
 * schema is pessoas.xsd, found beside this class.
 */
package pt.opensoft.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.xerces.parsers.SAXParser;
import org.apache.xerces.xni.grammars.XMLGrammarDescription;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.junit.Test;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import pt.opensoft.field.Field;
import pt.opensoft.field.NifValidator;
import pt.opensoft.field.Record;
import pt.opensoft.field.ValidationException;

public class XmlJobsTest {

	static final String NS = "urn:teste:pessoas";

	static String pessoas(String body) {
		return "<?xml version='1.0' encoding='ISO-8859-1'?>\n<pessoas xmlns='" + NS + "'>\n" + body + "</pessoas>\n";
	}

	/** Schema plus its own check: each nif must carry a valid check digit. */
	static class PessoasValidator extends XmlValidator {
		PessoasValidator() {
			super("pessoas");
			// The schema location is the namespace, a space, then the schema URL.
			setSchema(NS + " " + XmlJobsTest.class.getResource("pessoas.xsd"));
		}

		public void startElement(XmlElement element, int line, int column) {
		}

		public void endElement(XmlElement element, int line, int column) {
			// The check runs at the end tag, where the element text is complete, and the error
			// carries that tag's line and column.
			if (element.getName().equals("nif") && !NifValidator.validate(Long.parseLong(element.getText())))
				error(new ValidationException("E01", "NIF inv\u00e1lido " + element.getText(), line, column));
		}
	}

	@Test
	public void validatorOwnChecksAndCap() {
		String twoBad = pessoas("<pessoa><nome>Ana</nome><nif>501964843</nif></pessoa>\n"
				+ "<pessoa><nome>Rui</nome><nif>501964842</nif></pessoa>\n"
				+ "<pessoa><nome>Eva</nome><nif>123456788</nif></pessoa>\n");
		Vector errors = new PessoasValidator().validate(new StringReader(twoBad));
		assertEquals(2, errors.size());
		ValidationException first = (ValidationException) errors.get(0);
		assertEquals("E01", first.getErrorId());
		assertEquals(4, first.getLine());

		PessoasValidator capped = new PessoasValidator();
		capped.setMaxErrors(1);
		// With the cap at 1, only one of the two errors is kept.
		assertEquals(1, capped.validate(new StringReader(twoBad)).size());
	}

	@Test
	public void validatorSchemaError() {
		String noNome = pessoas("<pessoa><nif>501964843</nif></pessoa>\n<pessoa><nif>1</nif></pessoa>\n");
		Vector errors = new PessoasValidator().validate(new StringReader(noNome));
		// the parse stops at the first schema error
		assertEquals(1, errors.size());
		// Schema errors carry the id "XML", unlike the E01 errors of the validator's own check.
		assertEquals("XML", ((ValidationException) errors.get(0)).getErrorId());
	}

	@Test
	public void reader() throws Exception {
		final List seen = new ArrayList();
		XmlProcessor processor = new XmlProcessor() {
			public void startElement(XmlElement element, int line, int column) {
			}

			public void endElement(XmlElement element, int line, int column) {
				seen.add(element.getName() + "=" + element.getText() + ":" + element.getAttribute("tipo", true));
			}
		};
		new XmlReader(processor).parse(new StringReader(pessoas("<pessoa tipo=' singular '><nome lang='pt'> Ana </nome><nif>501964843</nif></pessoa>\n")));
		// endElement fires for a child before its parent. Text and attribute values come back
		// trimmed, and nome has no tipo attribute, so its lookup gives null.
		assertEquals("[nome=Ana:null, nif=501964843:null, pessoa=:singular, pessoas=:null]", seen.toString());
		try {
			new XmlReader(processor).parse(new StringReader("<?xml-stylesheet href='a.xsl'?><pessoas/>"));
			fail();
		} catch (SAXException e) {
			// A processing instruction, here a stylesheet link, makes the parse fail with this
			// message.
			assertEquals("Processing Instructions not allowed", e.getMessage());
		}
	}

	/** Each element gets its own text, also when it holds child elements. */
	@Test
	public void readerTextOfNestedElements() throws Exception {
		final List seen = new ArrayList();
		new XmlReader(new XmlProcessor() {
			public void startElement(XmlElement element, int line, int column) {
			}

			public void endElement(XmlElement element, int line, int column) {
				seen.add(element.getName() + "=" + element.getText());
			}
		}).parse(new StringReader("<a>x<b>y</b>z</a>"));
		// The text of a joins the pieces around its child, "x" and "z", without the child's "y".
		assertEquals("[b=y, a=xz]", seen.toString());
	}

	@Test
	public void grammarPoolKeepsListedNamespaces() throws Exception {
		String doc = pessoas("<pessoa><nome>Ana</nome><nif>501964843</nif></pessoa>\n");
		String[] listed = {NS, "urn:outro"};
		for (int i = 0; i < listed.length; i++) {
			SelectiveXMLGrammarPoolImpl pool = new SelectiveXMLGrammarPoolImpl(listed[i]);
			SAXParser parser = new SAXParser();
			parser.setProperty("http://apache.org/xml/properties/internal/grammar-pool", pool);
			XmlReader reader = new XmlReader(new PessoasValidator(), parser);
			reader.setSchema(NS + " " + getClass().getResource("pessoas.xsd"));
			reader.parse(new StringReader(doc));
			// The pool keeps the schema grammar only when its namespace is listed. That gives one
			// grammar for NS at i = 0 and none for urn:outro at i = 1.
			assertEquals(1 - i, pool.retrieveInitialGrammarSet(XMLGrammarDescription.XML_SCHEMA).length);
		}
	}

	@Test
	public void renderer() throws Exception {
		XmlRenderer renderer = new XmlRenderer();
		renderer.init();
		renderer.startTag("pessoa", "tipo='singular'");
		renderer.append(new Field("nif", "501964843"));
		// The empty field produces no element, as the expected output shows.
		renderer.append(new Field("obs", ""));
		Record morada = new Record("morada");
		morada.addField(new Field("rua", "Rua A"));
		morada.addField(new Field("cp", "1000"));
		renderer.append(morada);
		// tag writes its text as given, so the entities are escaped beforehand.
		renderer.tag("nome", XmlUtil.escapeElementEntities("Ana & <Rui>"));
		renderer.endTag("pessoa");
		assertEquals(XmlRenderer.XML_VERSION + "\n\n<pessoa tipo='singular'>\n<nif>501964843</nif>\n"
				+ "<morada>\n<rua>Rua A</rua>\n<cp>1000</cp>\n</morada>\n<nome>Ana &amp; &lt;Rui&gt;</nome>\n</pessoa>\n", renderer.toString().replaceAll("\r", ""));

		XmlRenderer doc = new XmlRenderer();
		Element raiz = new Element("raiz");
		raiz.addContent(new Element("filho").setText("x"));
		doc.text(new Document(raiz));
		// A JDOM document is printed with two-space indentation; the index is above 0 because the
		// XML declaration comes first.
		assertTrue(doc.toString().replaceAll("\r", "").indexOf("<raiz>\n  <filho>x</filho>\n</raiz>") > 0);
	}

	@Test
	public void jdomElementAndBuilder() throws Exception {
		XmlBuilder builder = new XmlBuilder(true);
		builder.setSchema(NS + " " + getClass().getResource("pessoas.xsd"), true);
		List errors = builder.parse(new StringReader(pessoas("<pessoa tipo='x'><nome>Ana</nome><nif>5019648A3</nif></pessoa>\n")));
		assertEquals(3, ((SAXParseException) errors.get(0)).getLineNumber());

		XmlBuilder plain = new XmlBuilder(false);
		// Without schema validation, nif 1 parses with no errors.
		assertTrue(plain.parse(new StringReader(pessoas("<pessoa tipo='x'><nome>Ana</nome><nif>1</nif></pessoa>"))).isEmpty());
		JdomElement root = new JdomElement(plain.getDocument().getRootElement());
		Namespace ns = Namespace.getNamespace(NS);
		JdomElement pessoa = root.getChild("pessoa", ns);
		assertEquals("x", pessoa.getAttributeValue("tipo"));
		assertEquals(1, pessoa.getChild("nif", ns).getIntValue());
		// Only the element children nome and nif are counted; the tipo attribute is not.
		assertEquals(2, pessoa.getChildren().size());
		assertNull(pessoa.getChild("morada", ns));
		// The children are in NS, so a lookup without a namespace finds nothing.
		assertNull(root.getChild("pessoa"));
	}
}
