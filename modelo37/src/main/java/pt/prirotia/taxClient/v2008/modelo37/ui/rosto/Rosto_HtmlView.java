/*
 * Renders a Rosto as HTML. Quadros 1 to 5 each become a small table of one field through
 * simpleTable, and Quadros 6 and 7 each become a table with numbered lines followed by a computed
 * total row. Every value passes through cell, which formats it with the Formatter, escapes it for
 * HTML and shows it either as text or as a named input field. header opens each table and leaves
 * it unclosed; the caller appends the rows and then closes it with "</table>".
 */
package pt.prirotia.taxClient.v2008.modelo37.ui.rosto;

import java.util.Iterator;

import pt.opensoft.io.Formatter;
import pt.opensoft.util.StringUtil;
import pt.prirotia.taxClient.v2008.modelo37.data.Rosto;
import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_6;
import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_7;

/**
 * The Rosto as HTML, for the printed listing: one table per quadro, in the order of the form, with
 * the style classes of Modelo37Html (TH.HDR, TD.IL, TD.DSC, TD.F).
 */
public class Rosto_HtmlView
{
	/**
	 * Values are plain text when readOnly, and input fields otherwise; formIndex and formNumber
	 * make the names of those fields unique.
	 */
	public static String getHTMLRosto(Rosto rosto, Formatter formatter, boolean readOnly, int formIndex, String formNumber) throws Exception
	{
		// Worked example: formNumber "1" and formIndex 0 give the prefix "Rosto1_0.", so the
		// declarant field is named "Rosto1_0.t1.fQ01_Declarante".
		String prefix = "Rosto" + formNumber + "_" + formIndex + ".";
		StringBuffer html = new StringBuffer();

		// Each value is passed as null when its has-flag is false, so an unset field shows as
		// blank rather than as the zero its getter would return.
		simpleTable(html, " 1 ", "Número de Identificação Fiscal do Declarante", "1", "NIF do Declarante",
			cell(formatter, rosto.t1.hasFQ01_Declarante ? Long.toString(rosto.t1.getFQ01_Declarante()) : null, Formatter.TEXT, prefix + "t1.fQ01_Declarante", readOnly));
		simpleTable(html, " 2 ", "Ano", "2", "Ano",
			cell(formatter, rosto.t2.hasFQ02_Ano ? Short.toString(rosto.t2.getFQ02_Ano()) : null, Formatter.TEXT, prefix + "t2.fQ02_Ano", readOnly));
		simpleTable(html, " 3 ", "Código do Serviço de Finanças da Sede ou Domicílio Fiscal", "3", "Código do Serviço de Finanças",
			cell(formatter, rosto.t3.hasFQ03_SF ? Short.toString(rosto.t3.getFQ03_SF()) : null, Formatter.TEXT, prefix + "t3.fQ03_SF", readOnly));
		simpleTable(html, " 4 ", "Identificação do CC", "4", "NIF do Contabilista Certificado",
			cell(formatter, rosto.t4.hasFQ04_TOC ? Long.toString(rosto.t4.getFQ04_TOC()) : null, Formatter.TEXT, prefix + "t4.fQ04_TOC", readOnly));

		// Quadro 5 type 1 and type 2 are shown as text, any other code is shown as its number, and
		// an unset type leaves tipo null, which gives a blank cell.
		String tipo = null;
		if (rosto.t5.hasFQ05_Tipo)
		{
			tipo = Byte.toString(rosto.t5.getFQ05_Tipo());
			if (rosto.t5.getFQ05_Tipo() == 1)
				tipo = "1ª Declaração do Ano";
			else if (rosto.t5.getFQ05_Tipo() == 2)
				tipo = "Declaração de Substituição";
		}
		simpleTable(html, " 5 ", "Tipo de Declaração", "5", "Tipo de Declaração",
			cell(formatter, tipo, Formatter.TEXT, prefix + "t5.fQ05_Tipo", readOnly));

		// Quadro 6
		header(html, " 6 ", "Encargos/Aplicações", 6);
		// The six columns are the line-number column plus fields 06 to 10, matching the colspan of
		// 6 given to header.
		html.append("<tr><td class=IL>&nbsp;</td><td class=DSC>06 NIF do Titular</td><td class=DSC>07 NIF do Beneficiário</td>"
			+ "<td class=DSC>08 Código</td><td class=DSC>09 Número da Apólice</td><td class=DSC>10 Valor</td></tr>");
		// The total adds the raw field-10 values, which are in cents, and lines without a value
		// add nothing. In the test data, 100000 + 2505 = 102505, which the listing shows as
		// "1.025,05".
		long total = 0;
		int n = 0;
		// n starts at 0 and numbers the field names (l0, l1, …), while the visible line number is
		// n + 1.
		for (Iterator it = rosto.t6.lQ06_01.iterator(); it.hasNext(); n++)
		{
			Table_6.Line_Q06_01 line = (Table_6.Line_Q06_01) it.next();
			String name = prefix + "t6.lQ06_01.l" + n + ".";
			html.append("<tr><td class=IL>").append(n + 1).append("</td>");
			html.append(cell(formatter, line.hasFQ06_01_06 ? Long.toString(line.getFQ06_01_06()) : null, Formatter.TEXT, name + "fQ06_01_06", readOnly));
			html.append(cell(formatter, line.hasFQ06_01_07 ? Long.toString(line.getFQ06_01_07()) : null, Formatter.TEXT, name + "fQ06_01_07", readOnly));
			html.append(cell(formatter, line.hasFQ06_01_08 ? Short.toString(line.getFQ06_01_08()) : null, Formatter.TEXT, name + "fQ06_01_08", readOnly));
			// Field 09 is already a string and is passed unchanged; null shows as blank.
			html.append(cell(formatter, line.fQ06_01_09, Formatter.TEXT, name + "fQ06_01_09", readOnly));
			html.append(cell(formatter, line.hasFQ06_01_10 ? Long.toString(line.getFQ06_01_10()) : null, Formatter.AMOUNT, name + "fQ06_01_10", readOnly));
			html.append("</tr>");
			if (line.hasFQ06_01_10)
				total += line.getFQ06_01_10();
		}
		// The label spans columns 2 to 5, so the total sits under the Valor column.
		html.append("<tr><td class=IL>&nbsp;</td><td class=DSC colspan=4 align=right>Total</td>");
		// The total is always read-only, even in the editable view, because it is computed and
		// never typed.
		html.append(cell(formatter, Long.toString(total), Formatter.AMOUNT, prefix + "t6.total", true)).append("</tr></table><br>");

		// Quadro 7
		header(html, " 7 ", "Incumprimento", 6);
		html.append("<tr><td class=IL>&nbsp;</td><td class=DSC>11 NIF do Sujeito Passivo</td><td class=DSC>12 Código</td>"
			+ "<td class=DSC>13 Número da Apólice</td><td class=DSC>14 Ano das Entregas</td><td class=DSC>15 Valor das Entregas</td></tr>");
		// Both counters are reset so that Quadro 7 numbers its lines from 1 and its total does not
		// carry Quadro 6's sum.
		total = 0;
		n = 0;
		// Here the total adds field 15. With the test data it is 12345 + 5 = 12350.
		for (Iterator it = rosto.t7.lQ07_01.iterator(); it.hasNext(); n++)
		{
			Table_7.Line_Q07_01 line = (Table_7.Line_Q07_01) it.next();
			String name = prefix + "t7.lQ07_01.l" + n + ".";
			html.append("<tr><td class=IL>").append(n + 1).append("</td>");
			html.append(cell(formatter, line.hasFQ07_01_11 ? Long.toString(line.getFQ07_01_11()) : null, Formatter.TEXT, name + "fQ07_01_11", readOnly));
			html.append(cell(formatter, line.hasFQ07_01_12 ? Short.toString(line.getFQ07_01_12()) : null, Formatter.TEXT, name + "fQ07_01_12", readOnly));
			html.append(cell(formatter, line.fQ07_01_13, Formatter.TEXT, name + "fQ07_01_13", readOnly));
			html.append(cell(formatter, line.hasFQ07_01_14 ? Short.toString(line.getFQ07_01_14()) : null, Formatter.TEXT, name + "fQ07_01_14", readOnly));
			html.append(cell(formatter, line.hasFQ07_01_15 ? Long.toString(line.getFQ07_01_15()) : null, Formatter.AMOUNT, name + "fQ07_01_15", readOnly));
			html.append("</tr>");
			if (line.hasFQ07_01_15)
				total += line.getFQ07_01_15();
		}
		html.append("<tr><td class=IL>&nbsp;</td><td class=DSC colspan=4 align=right>Total</td>");
		html.append(cell(formatter, Long.toString(total), Formatter.AMOUNT, prefix + "t7.total", true)).append("</tr></table><br>");

		return html.toString();
	}

	private static void header(StringBuffer html, String number, String title, int columns)
	{
		html.append("<table width=100% cellspacing=0 cellpadding=2><tr><th class=HDR colspan=").append(columns)
			.append(" align=left>").append(number).append(title).append("</th></tr>");
	}

	/**
	 * A quadro of one field: its number, label and value.
	 */
	private static void simpleTable(StringBuffer html, String number, String title, String field, String label, String value)
	{
		// The three columns are the field number, the label and the value cell.
		header(html, number, title, 3);
		html.append("<tr><td class=IL>").append(field).append("</td><td class=DSC>").append(label).append("</td>")
			.append(value).append("</tr></table><br>");
	}

	/**
	 * A value cell; a null value is blank. Amounts are in cents, as the tables hold them.
	 */
	private static String cell(Formatter formatter, String value, String type, String name, boolean readOnly) throws Exception
	{
		// Text is formatted first and escaped second. In the test, "AP <1> & 2" comes out as "AP
		// &lt;1&gt; &amp; 2", and "ª" in the Quadro 5 text appears as "&#170;".
		String text = value == null ? "" : StringUtil.toHtml(formatter.format(value, type), true);
		// A read-only empty value becomes &nbsp; so the cell is never empty. An editable value
		// becomes an input whose name is the full path built from the prefix.
		if (readOnly)
			return "<td class=F>" + (text.length() == 0 ? "&nbsp;" : text) + "</td>";
		return "<td class=F><input type=text name=\"" + name + "\" value=\"" + text + "\"></td>";
	}
}
