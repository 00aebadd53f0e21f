/*
 * Page event helper for iText that adds an optional header element at the start of every page.
 * When hasPageNumber is set, it also adds a footer reading "Página N de" followed by the total
 * page count. The total is unknown while pages are being written, so each footer places one shared
 * template, and onCloseDocument fills that template after the last page. onOpenDocument must run
 * first, since it creates the font, the direct content and the template that the other callbacks
 * use.
 */
package pt.opensoft.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;

/**
 * Page event that adds an optional header to each page and, if requested,
 * a "page N of M" footer.
 */

public class PDFHeaderFooterEvent extends PdfPageEventHelper
{
    private Element header;
    private boolean hasPageNumber;
    
    protected PdfContentByte _content = null;
    protected PdfTemplate _template = null;
    protected HeaderFooter _footer = null;
    protected BaseFont _font = null;    

    
    public PDFHeaderFooterEvent( Element header, boolean hasPageNumber )
    {
        this.header = header;
        this.hasPageNumber = hasPageNumber;
    }

    public PDFHeaderFooterEvent( boolean hasPageNumber )
    {
        this.hasPageNumber = hasPageNumber;
    }
    
    public void onOpenDocument( PdfWriter writer, Document document )
    {
        try 
        {
            _font = BaseFont.createFont( "Helvetica", BaseFont.CP1252 , false);
            _content = writer.getDirectContent();
            // A 15 by 6 box, matching the size 6 used for the footer text.
            _template = _content.createTemplate( 6 * 2.5f, 6);

       } 
        catch ( DocumentException de) 
        {
        }
        
        catch ( IOException ioe ) 
        {
        }
    }
    
    public void onStartPage( PdfWriter writer, Document document )
    {
        if ( header != null ) 
        {
            try 
            {    
                document.add( header );
            }
            catch( DocumentException de ) 
            {
                de.printStackTrace();
            }
        }
    }    
    
    
    public void onEndPage( PdfWriter writer, Document document ) 
    {
        if (hasPageNumber) 
        {
            int pageN = writer.getPageNumber();
            String text = "Página " + pageN + " de ";
            // Despite its name, this is the horizontal start: 63 units from the right edge, for
            // example 532 on a 595-wide page. The 12 passed below is the baseline height.
            int yPos = (int) document.getPageSize().width() - 63 ;
            
            float len = _font.getWidthPoint( text, 6 );
            
            _content.beginText();
            _content.setFontAndSize( _font, 6 );
            _content.setTextMatrix( yPos , 12);
            _content.showText( text );
            _content.endText();
            
            // The template is placed right after the measured text, so the count sits next to "de
            // ".
            _content.addTemplate( _template, yPos + len , 12);
        }
    }
    
    public void onCloseDocument( PdfWriter writer, Document document )
    {
        _template.beginText();
        _template.setFontAndSize( _font, 6 );
        // Written once; every page that shows the template shows this number.
        _template.showText( String.valueOf( writer.getPageNumber() - 1 ) );
        _template.endText();
    }
    

}
