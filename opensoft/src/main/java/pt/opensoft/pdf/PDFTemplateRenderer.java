/*
 * Lets callers append single-page PDF templates and fill in their fields. Each addAndReplacePage
 * call reads the template's in-memory bytes, imports its first page onto the writer's direct
 * content, and then hands that same content, reader and spec to PDFFiller to write the values over
 * the page. The base constructors have already opened the document, so pages can be added right
 * after construction. render ends the sequence by closing the document.
 */
package pt.opensoft.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import pt.opensoft.util.ListMap;

/**
 * Builds a PDF by adding template pages and filling in their fields, using lowagie itext.
 */
public class PDFTemplateRenderer extends PDFRenderer
{
	/**
	 * creates a PDF stream without encryption, and with page numbers.
	 * @param stream OutputStream to write result.
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	public PDFTemplateRenderer( OutputStream stream ) throws FileNotFoundException, DocumentException
	{
		super( stream );
	}

	public PDFTemplateRenderer( OutputStream stream, boolean hasPageNumber ) throws FileNotFoundException, DocumentException
	{
		// Permissions of 0 differ from ALLOW_ALL, so the base initDocument calls setEncryption
		// with a null password and this permission value.
		super( stream, hasPageNumber, null, 0 );
	}

	public PDFTemplateRenderer( OutputStream stream, String password, int permissions )
	throws FileNotFoundException, DocumentException
	{
		super( stream, password, permissions );
	}

	public PDFTemplateRenderer( OutputStream stream, boolean hasPageNumber, String password, int permissions )
	throws FileNotFoundException, DocumentException
	{
		super( stream, hasPageNumber, password, permissions );
	}

	public PDFTemplateRenderer( OutputStream stream, boolean hasPageNumber, String password, int permissions, boolean landscape )
	throws FileNotFoundException, DocumentException
	{
		super( stream, hasPageNumber, password, permissions, landscape );
	}

	public PDFTemplateRenderer( OutputStream stream, boolean hasPageNumber, String password, int permissions, boolean landscape, float[] margins )
	throws FileNotFoundException, DocumentException
	{
		super( stream, hasPageNumber, password, permissions, landscape, margins );
	}

	public PDFTemplateRenderer( OutputStream stream, boolean hasPageNumber, String password, int permissions, boolean landscape,
			HeaderFooter header, HeaderFooter footer )
	throws FileNotFoundException, DocumentException
	{
		super( stream, hasPageNumber, password, permissions, landscape, header, footer );
	}

	public PDFTemplateRenderer( OutputStream stream, boolean hasPageNumber, String password, int permissions,
			boolean landscape, float[] margins, HeaderFooter header, HeaderFooter footer )
	throws FileNotFoundException, DocumentException
	{
		super( stream, hasPageNumber, password, permissions, landscape, margins, header, footer );
	}

	public PDFTemplateRenderer( PDFRenderer render )
	{
		super( render );
	}

	protected Document buildDocument() throws Exception
	{
		// Nothing is built here: content comes from the addAndReplacePage calls made before
		// render.
		return null;
	}


	public void addAndReplacePage( PDFTemplate template, ListMap values ) throws Exception
	{
		addAndReplacePage( template, values, null, null );
	}

	public void addAndReplacePage( PDFTemplate template, ListMap values,
			ListMap fieldsWithSpecialFont, ListMap fieldsWithColor ) throws Exception
	{
		PdfContentByte cb = this._writer.getDirectContent();

		//template
		org.jdom.Document specTemplate = template.pdfSpec;
		PdfReader _reader = new PdfReader( template.pdfFileCb );

		// Only page 1 of the template is used; addPage first resizes the document to that page and
		// starts a new page.
		addPage( cb, _reader, 1 );

		PDFFiller filler = new PDFFiller( specTemplate );
		// The filler draws on the same content after the imported page, so the values land on top
		// of it.
		filler.replaceAll( cb, _reader, 1, values, fieldsWithSpecialFont, fieldsWithColor );
	}


	public OutputStream render() throws IOException
	{
		// Closing writes the remaining output to _stream but leaves the stream open; close()
		// closes it.
		closeDocument();
		return _stream;
	}

	/**
	 * The base createDocument calls this during construction, so any margins argument is ignored
	 * and every page gets 3 on each side.
	 */
	protected float[] getMargins()
	{
		return new float[]
		                 {3, 3, 3, 3};
	}
}
