package pt.opensoft.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base class for all building PDF may need using lowagie itext.
 */
public abstract class PDFRenderer
{
	public static final String EURO_SYMBOL = "\u20AC";

	/**
	 * Only compared against in initDocument, where it means no encryption.
	 */
	public static final int ALLOW_ALL = 1234567;
	public static final int ALLOW_READ = 16;
	public static final int ALLOW_PRINT = 2052;
	public static final int ALLOW_WRITE = 1320;

	/**
	 * Left, right, top, bottom, in points. This array is shared by every renderer using the
	 * defaults, so it must not be changed in place.
	 */
	protected static final float[] DEFAULT_MARGINS_SIZE =
	{10, 10, 10, 10};

	protected Document _document = null;
	protected OutputStream _stream = null;
	protected PdfWriter _writer = null;

	protected PDFPageNumberEvent _event = null;

	protected boolean _landscape = false;
	protected float[] _margins = DEFAULT_MARGINS_SIZE;
	protected HeaderFooter _header = null;
	protected HeaderFooter _footer = null;

	/**
	 * creates a renderer without document, writer or stream.
	 */
	protected PDFRenderer() {
	}

	/**
	 * creates a PDF stream without encryption, and with page numbers.
	 * @param stream OutputStream to write result.
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	protected PDFRenderer( OutputStream stream ) throws FileNotFoundException, DocumentException
	{
		this( stream, (String) null, ALLOW_ALL );
	}


	/**
	 * creates a PDF stream without encryption, optionally with page numbers.
	 * @param stream OutputStream to write result.
	 * @param hasPageNumber
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	protected PDFRenderer( OutputStream stream, boolean hasPageNumber ) throws FileNotFoundException, DocumentException
	{
		this( stream, hasPageNumber, null, ALLOW_ALL );
	}

	/**
	 * creates a PDF stream with page numbers, and with specific permissions.
	 * @param stream OutputStream to write result.
	 * @param password
	 * @param permissions
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	protected PDFRenderer( OutputStream stream, String password, int permissions )
	throws FileNotFoundException, DocumentException
	{
		this( stream, true, password, permissions );
	}

	/**
	 * creates a PDF stream, optionally with page numbers, and with specific permissions.
	 * @param stream OutputStream to write result.
	 * @param hasPageNumber
	 * @param password
	 * @param permissions
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	protected PDFRenderer( OutputStream stream, boolean hasPageNumber, String password, int permissions )
	throws FileNotFoundException, DocumentException
	{
		this( stream, hasPageNumber, password, permissions, false );
	}

	/**
	 * creates a PDF stream, optionally with page numbers, and with specific permissions.
	 * @param stream OutputStream to write result.
	 * @param hasPageNumber
	 * @param password
	 * @param permissions
	 * @param landscape
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	protected PDFRenderer( OutputStream stream, boolean hasPageNumber, String password, int permissions, boolean landscape )
	throws FileNotFoundException, DocumentException
	{
		this( stream, hasPageNumber, password, permissions, landscape, DEFAULT_MARGINS_SIZE );
	}

	/**
	 * creates a PDF stream, optionally with page numbers, and with specific permissions.
	 * @param stream OutputStream to write result.
	 * @param hasPageNumber
	 * @param password
	 * @param permissions
	 * @param landscape
	 * @param margins
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	protected PDFRenderer( OutputStream stream, boolean hasPageNumber, String password, int permissions, boolean landscape, float[] margins )
	throws FileNotFoundException, DocumentException
	{
		this( stream, hasPageNumber, password, permissions, landscape, margins, null, null );
	}

	/**
	 * creates a PDF stream, optionally with page numbers, and with specific permissions.
	 * @param stream OutputStream to write result.
	 * @param hasPageNumber
	 * @param password
	 * @param permissions
	 * @param landscape
	 * @param header
	 * @param footer
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	protected PDFRenderer( OutputStream stream, boolean hasPageNumber, String password, int permissions, boolean landscape,
			HeaderFooter header, HeaderFooter footer )
	throws FileNotFoundException, DocumentException
	{
		this( stream, hasPageNumber, password, permissions, landscape, DEFAULT_MARGINS_SIZE, header, footer );
	}

	/**
	 * Fields are assigned before init because createDocument reads _landscape through getPageSize
	 * and getMargins, and setHeaderFooter reads _header. Overrides of those methods run during
	 * this constructor, before subclass fields are set.
	 */
	protected PDFRenderer( OutputStream stream, boolean hasPageNumber, String password, int permissions,
			boolean landscape, float[] margins, HeaderFooter header, HeaderFooter footer )
	throws FileNotFoundException, DocumentException
	{
		_landscape = landscape;
		_margins = margins;

		_header = header;
		_footer = footer;
		init( stream, hasPageNumber, password, permissions );
	}

	/**
	 * The order matters. The writer needs the stream and the document. Encryption and page events
	 * must be set on the writer before the document opens. Header and footer are set before
	 * opening so the first page gets them too.
	 */
	protected void init( OutputStream stream, boolean hasPageNumber, String password, int permissions )
	throws FileNotFoundException, DocumentException
	{
		setStream( stream );
		createDocument();
		initDocument( hasPageNumber, password, permissions );
		setHeaderFooter( _header, _footer );
		openDocument();
	}

	/**
	 * The new renderer writes to the same document, writer and stream. Landscape, margins, header,
	 * footer and the page event are not carried over.
	 */
	protected PDFRenderer( PDFRenderer render )
	{
		this._document = render._document;
		this._writer = render._writer;
		this._stream = render._stream;
	}

	protected abstract Document buildDocument() throws Exception;

	protected void setStream( OutputStream stream )
	{
		this._stream = stream;
	}

	protected void createDocument()
	{
		float[] margins = getMargins();
		_document = new Document( getPageSize(), margins[0], margins[1], margins[2], margins[3] );
	}

	protected Rectangle getPageSize()
	{
		if ( _landscape )
		{
			return PageSize.A4.rotate();
		}
		else
		{
			return PageSize.A4;
		}
	}

	protected void initDocument( boolean hasPageNumber, String password, int permissions ) throws DocumentException
	{
		_writer = PdfWriter.getInstance( _document, _stream );
		// ALLOW_ALL is a sentinel: any other value turns on encryption, with password as the owner
		// password and no user password.
		if ( permissions != PDFRenderer.ALLOW_ALL )
		{
			_writer.setEncryption( false, null, password, permissions );
		}
		_writer.setViewerPreferences( 2048 );
		if ( hasPageNumber )
		{
			_event = new PDFPageNumberEvent();
			_writer.setPageEvent( _event );
		}
	}

	protected void setHeaderFooter( HeaderFooter header, HeaderFooter footer )
	{
		if ( header != null )
		{
			_document.setHeader( header );
		}
		if ( footer != null )
		{
			_document.setFooter( footer );
		}
	}

	protected void openDocument()
	{
		_document.open();
	}

	protected void closeDocument() throws IOException
	{
		if ( _document != null )
		{
			// This is a static flag, so it affects every document closed afterwards in the JVM,
			// not just this one.
			Document.compress = false;
			_document.close();
		}
	}

	/**
	 * Whatever buildDocument returns is ignored; only its side effects on _document count.
	 */
	protected void finalizeDocument() throws Exception
	{
		buildDocument();
		closeDocument();
	}

	/**
	 * Closes only the stream. closeDocument must run first, or the document's remaining output is
	 * never written to it.
	 */
	public void close() throws IOException
	{
		_stream.close();
	}

	protected float[] getMargins()
	{
		return _margins;
	}

	public void addPage( PdfReader reader, int currentPage ) throws DocumentException
	{
		addPage( this._writer.getDirectContent(), reader, currentPage );
	}

	/**
	 * The page size is set before newPage so the new page takes the imported page's size,
	 * including rotation.
	 */
	public void addPage( PdfContentByte cb, PdfReader reader, int currentPage ) throws DocumentException
	{
		_document.setPageSize( reader.getPageSizeWithRotation( currentPage ) );
		_document.newPage();

		PdfImportedPage _page = _writer.getImportedPage( reader, currentPage );
		int rotation = reader.getPageRotation( currentPage );
		// For a page rotated 90 or 270, the matrix maps (x, y) to (y, h - x). For a rotated A4
		// page, h = 595.
		if ( rotation == 90 || rotation == 270 )
		{
			cb.addTemplate( _page, 0, -1f, 1f, 0, 0, reader.getPageSizeWithRotation( currentPage ).height() );
		}
		else
		{
			cb.addTemplate( _page, 1f, 0, 0, 1f, 0, 0 );
		}

	}

	public void addPages( PdfReader reader ) throws DocumentException
	{
		addPages( this._writer.getDirectContent(), reader );
	}

	public void addPages( PdfContentByte cb, PdfReader reader ) throws DocumentException
	{
		int numPages = reader.getNumberOfPages();
		// The counter is incremented first, so the reader's 1-based pages 1 to numPages are
		// visited.
		for ( int currentPage = 0; currentPage < numPages; )
		{
			currentPage++;

			_document.setPageSize( reader.getPageSizeWithRotation( currentPage ) );
			_document.newPage();

			PdfImportedPage _page = _writer.getImportedPage( reader, currentPage );
			int rotation = reader.getPageRotation( currentPage );
			if ( rotation == 90 || rotation == 270 )
			{
				cb.addTemplate( _page, 0, -1f, 1f, 0, 0, reader.getPageSizeWithRotation( currentPage ).height() );
			}
			else
			{
				cb.addTemplate( _page, 1f, 0, 0, 1f, 0, 0 );
			}
		}
	}

	public void newPage() throws DocumentException
	{
		_document.newPage();
	}

	public void setPageEvent( PdfPageEventHelper pageEvent )
	{
		_writer.setPageEvent( pageEvent );
	}

	public void add( Element element ) throws DocumentException
	{
		_document.add( element );
	}

	/**
	 * Counts the page in progress as well as completed ones.
	 */
	public int getNumPages()
	{
		return _writer.getPageNumber();
	}

	/**
	 * Takes effect on the next page created, not the current one.
	 */
	public void rotatePage()
	{
		_document.setPageSize( _document.getPageSize().rotate() );
	}

}
