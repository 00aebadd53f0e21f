package pt.opensoft.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;

/**
 * Event to add page numbers, in the predefined place.
 * The string written is: "Página xx de ZZ"
 */
public class PDFPageNumberEvent extends PdfPageEventHelper
{
	protected PdfContentByte _content = null;
	protected PdfTemplate _template = null;
	protected HeaderFooter _footer = null;
	protected BaseFont _font = null;

	/**
	 * default constructor
	 */
	public PDFPageNumberEvent()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see com.lowagie.text.pdf.PdfPageEventHelper#onOpenDocument(com.lowagie.text.pdf.PdfWriter, com.lowagie.text.Document)
	 */
	public void onOpenDocument( PdfWriter writer, Document document )
	{
		try
		{
			_font = BaseFont.createFont( "Helvetica", "Cp1252", false );
			_content = writer.getDirectContent();
			// Reserves a 15 by 6 point template for the total page count, which is only known when
			// the document closes.
			_template = _content.createTemplate( 15, 6 );
		}
		catch ( DocumentException de )
		{
		}
		catch ( IOException ioe )
		{

		}
	}

	public void onEndPage( PdfWriter writer, Document document )
	{
		int pageN = writer.getPageNumber();
		String text = "Página " + pageN + " de ";
		// The value is a horizontal offset from the left edge, 63 points in from the right. On A4
		// portrait, 595 - 63 = 532.
		int yPos = (int)document.getPageSize().width() - 63;
		// The prefix is measured at the same size 6 font, so the template can be placed right
		// after it.
		float len = _font.getWidthPoint( text, 6 );
		_content.beginText();
		_content.setFontAndSize( _font, 6 );
		// The text sits 12 points above the bottom edge.
		_content.setTextMatrix( yPos, 12 );
		_content.showText( text );
		_content.endText();
		// the total page count is written into the template when the document closes
		_content.addTemplate( this._template, yPos + len, 12 );
	}

	/**
	 * Called when a document is closed.
	 *
	 * @param writer
	 *            the <CODE>PdfWriter</CODE> for this document
	 * @param document
	 *            the document
	 */
	public void onCloseDocument( PdfWriter writer, Document document )
	{
		_template.beginText();
		_template.setFontAndSize( _font, 6 );
		// At close the writer's page counter is one past the last written page, so one is
		// subtracted.
		_template.showText( String.valueOf( writer.getPageNumber() - 1 ) );
		_template.endText();
	}
}
