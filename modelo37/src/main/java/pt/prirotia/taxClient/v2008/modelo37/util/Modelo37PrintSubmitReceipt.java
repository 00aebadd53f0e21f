/*
 * Builds an HTML receipt for a submitted declaration and opens it in the browser, where the page's
 * onload handler starts printing. print first saves the logo as a JPEG in the user's home
 * directory, then writes the page to a temporary HTML file in that same directory and passes its
 * file URL to the browser. The page's img tag names the JPEG by bare file name, so the two files
 * must sit side by side. generateHtmlFromReceipt wraps the body built by getHtmlFromReceipt
 * between HEADER and TRAILER, and createHtmlRow formats each two-column row. After the null check,
 * any failure is logged instead of being thrown.
 */
package pt.prirotia.taxClient.v2008.modelo37.util;

import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import pt.prirotia.taxClient.v2008.common.gui.actions.SubmitAction;
import pt.prirotia.taxClient.v2008.common.http.SubmitReceipt;
import pt.prirotia.taxClient.v2008.common.http.SubmitResponse;
import pt.prirotia.taxClient.v2008.common.http.SubmitUser;
import pt.opensoft.field.EuroField;
import pt.opensoft.logging.Logger;
import pt.opensoft.swing.BrowserControl;
import pt.opensoft.swing.IconFactory;

public class Modelo37PrintSubmitReceipt {

	private static final String IMAGE_FILE_NAME = "BigLogo_DE.gif";

	private static final String TMP_FILE_NAME = "BigLogo_DE.jpeg";

	private static Logger logger = Logger.getDefault().getWrapper();

	/**
	 * STYLE_SHEET is declared further down but is qualified with the class name here, which the
	 * compiler allows. Because it is a compile-time constant its text is inlined, so HEADER never
	 * picks up a null.
	 */
	private static final String HEADER = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">"
			+ "<title>Imprima usando a fun&ccedil;&atilde;o do browser</title>"
			+ Modelo37PrintSubmitReceipt.STYLE_SHEET
			+ "</head><body onload=\"print()\"><br>";

	private static final String STYLE_SHEET = "<style type=\"text/css\"><!--"
			+ "BODY { font-family: Verdana, Arial, Helvetica, Geneva, Swiss, SunSans-Regular; font-weight: normal; font-size: 10pt; padding: 0px; color: #002f55; text-align: left;} TABLE { padding: 0px; witdh: 100%; font-size: 10pt;  } P { color: #4E6784; font-size: 10pt; text-align: left; line-height: 1.5em; }"
			+ ".bH,.body-header { font-size: 10pt; background: #4E6784; color: #D2DFEF; border-left: solid 1px #193A61; border-bottom: solid 1px #193A61;}"
			+ ".bCN,.body-cell-name { font-size: 10pt; color: #D2DFEF; background: #4E6784; white-space: nowrap; border-left: solid 1px #193A61;\tborder-bottom: solid 1px #193A61; padding: 5px; } "
			+ ".bCV,.body-cell-value { font-size: 10pt; background-color: #D2DFEF; color: #000000; border-left: solid 1px #93b1db; border-bottom: solid 1px #93b1db;}--></style>";

	private static final String TRAILER = "</body></html>";

	/**
	 * Only a null response reaches the caller, as a RuntimeException. Every later exception is
	 * caught and logged, so the caller gets no sign that the receipt was not shown.
	 */
	public static void print(SubmitAction submitAction,
                             SubmitResponse submitResponse) {

		if (submitResponse == null)
			throw new RuntimeException("SubmitResponse to print is null!");
		try {
			Image image = IconFactory.getImage(IMAGE_FILE_NAME);
			RenderedImage rendImage = toBufferedImage(image);
			// The JPEG write has its own try so that a failure there is only logged. The HTML page
			// is still written and opened, just with the logo missing.
			try {
				File file = new File(System.getProperty("user.home"),
						TMP_FILE_NAME);
				ImageIO.write(rendImage, "jpeg", file);
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
			// The temporary page is created in the home directory so that the relative image
			// reference resolves to the JPEG written above. deleteOnExit removes only the HTML
			// file when the JVM exits; the JPEG stays behind.
			File tempFile = File.createTempFile("printComp", ".html", new File(
					System.getProperty("user.home")));
			tempFile.deleteOnExit();
			// The page declares iso-8859-1, which browsers read as windows-1252, the charset that
			// also holds the euro sign of the amount.
			Writer fWriter = new OutputStreamWriter(new FileOutputStream(tempFile), "windows-1252");
			try {
				String html = generateHtmlFromReceipt(submitAction, submitResponse);
				fWriter.write(html);
			} finally {
				fWriter.close();
			}
			// The URL is built from the canonical path of the temporary file, prefixed with the
			// file scheme.
			BrowserControl.displayURL("file:///" + tempFile.getCanonicalPath());

		} catch (Exception execp) {
			logger.error(execp.getMessage(), execp);
		}
	}

	private static String generateHtmlFromReceipt(SubmitAction submitAction, SubmitResponse submitResponse) {

		StringBuffer html = new StringBuffer();
		html.append(HEADER);
		html.append(getHtmlFromReceipt(submitAction, submitResponse));
		html.append(TRAILER);
		return html.toString();
	}

	/**
	 * Produces the page body: a logo table, one row per submitting user, and rows for year,
	 * declaration id and reception time. If the response carries a non-empty optional-field map,
	 * payment rows are added from its NUM_DUC and VALOR_MONTANTE entries. Fixed footer paragraphs
	 * come last.
	 */
	private static String getHtmlFromReceipt(SubmitAction submitAction, SubmitResponse response) {
		SubmitReceipt submitReceipt = response.getSubmitReceipt();

		StringBuffer receipt = new StringBuffer();

		// CABECALHO
		receipt
				.append("<table border=\"0\"><tr><td><a href=\"http://www.e-financas.gov.pt\"><img src=\"BigLogo_DE.jpeg\" alt=\"P\u00e1gina das Declara\u00e7\u00f5es Electr\u00f3nicas\" border=\"0\"></a></td></tr></table><br>");
		receipt
				.append("<table border=\"0\" align=\"center\"><th class=body-header>Dados de Declara\u00e7\u00e3o Modelo 37</th>");
		// RECIBO
		receipt
				.append("<tr><td><table cellpadding=\"4\" id=\"Dados_Decl\" border=\"0\" align=\"center\">");

		// USERS
		for (Object userObject : submitReceipt.getUsers()) {
			// The users collection is untyped, so each element is cast to SubmitUser. Its row
			// label comes from submitAction and its value is the user's NIF.
			SubmitUser submitUser = (SubmitUser) userObject;

			receipt.append(createHtmlRow(submitAction.getUserDescFromId(submitUser), submitUser.getNif()));
		}
		receipt.append(createHtmlRow("  Ano do Exerc\u00edcio:  ",
				submitReceipt.getYear()));
		receipt.append(createHtmlRow("  Identifica\u00e7\u00e3o da Declara\u00e7\u00e3o:  ",
				submitReceipt.getDeclId()));
		receipt.append(createHtmlRow("  Data e Hora de Recep\u00e7\u00e3o:  ",
						submitReceipt.getDate().formatDateTime()));
		Map optionalFields = response.getOptionalFields();
		// Both payment rows are added together whenever the map holds any entry at all. The amount
		// string is formatted through EuroField, and a space and the euro sign are appended.
		if (optionalFields != null && !optionalFields.isEmpty()) {
			receipt
					.append(createHtmlRow(
							"  Refer\u00eancia para Pagamento:  ",
							(String) optionalFields.get("NUM_DUC")));
			receipt
					.append(createHtmlRow(
							"  Import\u00e2ncia a Pagar:  ",
							new EuroField(
									"  Import\u00e2ncia a Pagar:  ",
									(String) optionalFields
											.get("VALOR_MONTANTE")).format()
									+ " \u20ac"));
		}
		receipt.append("</table></td></tr></table>");
		// RODAPE
		receipt
				.append("<br><p align=\"center\">A declara&ccedil;&atilde;o foi submetida e provisoriamente aceite pela DGCI.</p>");
		receipt
				.append("<p align=\"center\">Deve imprimir esta informa&ccedil;&atilde;o (utilizando a fun&ccedil;&atilde;o do browser), para poder ");
		receipt
				.append("utiliz&aacute;-la em contactos posteriores com a Administra&ccedil;&atilde;o Fiscal.</p>");
		receipt
				.append("<p align=\"center\">Consulte a situa&ccedil;&atilde;o da declara&ccedil;&atilde;o dois dias ap&oacute;s ");
		receipt
				.append("a submiss&atilde;o, se esta tiver erros centrais dever&aacute; corrigi-la num prazo de trinta dias, utilizando a op&ccedil;&atilde;o Entregar Modelo 37 ");
		receipt
				.append("dispon\u00edvel no s\u00edtio das <a href=\"http://www.portaldasfinancas.gov.pt/\">Portal das Finan&ccedil;as</a>.</p>");
		return receipt.toString();
	}

	/**
	 * createHtmlRow("Ano", "2008") returns "<tr><td class=body-cell-name>Ano</td><td
	 * class=body-cell-value>2008</td></tr>". Those class names match the rules declared in
	 * STYLE_SHEET.
	 */
	private static String createHtmlRow(String col1, String col2) {
		return "<tr><td class=body-cell-name>" + col1
				+ "</td><td class=body-cell-value>" + col2 + "</td></tr>";
	}

	/**
	 * Returns the argument itself when it is already a BufferedImage. Otherwise it copies the
	 * image into a new one, which ImageIO.write needs as a RenderedImage.
	 */
	private static BufferedImage toBufferedImage(Image image) {
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}

		// This code ensures that all the pixels in the image are loaded
		image = new ImageIcon(image).getImage();

		// Create a buffered image with a format that's compatible with the
		// screen
		BufferedImage bimage = null;
		// In a headless environment the screen lookup throws HeadlessException, which is
		// swallowed. bimage then stays null and the fallback below builds the image without a
		// screen configuration.
		GraphicsEnvironment ge = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		try {
			// Determine the type of transparency of the new buffered image
			int transparency = 1;

			// Create the buffered image
			GraphicsDevice gs = ge.getDefaultScreenDevice();
			GraphicsConfiguration gc = gs.getDefaultConfiguration();
			bimage = gc.createCompatibleImage(image.getWidth(null), image
					.getHeight(null), transparency);
		} catch (HeadlessException e) {
			// The system does not have a screen
		}

		if (bimage == null) {
			// Create a buffered image using the default color model
			int type = 1;
			bimage = new BufferedImage(image.getWidth(null), image
					.getHeight(null), type);
		}

		// Copy image to buffered image
		Graphics g = bimage.createGraphics();

		// Paint the image onto the buffered image
		g.drawImage(image, 0, 0, null);
		// Disposing the Graphics releases its resources once the single drawImage call has copied
		// the pixels.
		g.dispose();

		return bimage;
	}
}
