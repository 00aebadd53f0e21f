package pt.opensoft.pdf;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;

import pt.opensoft.io.FileUtil;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.NumberUtil;
import pt.opensoft.xml.JdomElement;

public class PDFFiller 
{
	
	// Permission constants
	public final static int ALLOW_ALL = 1234567;  // not a real value
	/**
	 * These constants are passed unchanged as the permissions argument of PdfWriter.setEncryption.
	 */
	public final static int ALLOW_READ = 0x10;
	public final static int ALLOW_PRINT = 0x804;
	public final static int ALLOW_WRITE = 0x528;
	

    protected Document _metadata;  
    /**
     * The text baseline sits this many points above the template origin. Placement subtracts it
     * again, so the baseline lands at pageHeight - Y.
     */
    protected final static int Y_OFFSET = 10;
    /**
     * Internal codes returned by getAlignCode. They are mapped to iText constants where used,
     * never passed directly.
     */
    protected final static int ALIGN_LEFT = 1;
    protected final static int ALIGN_CENTER = 2;
    protected final static int ALIGN_RIGHT = 3;
    protected final static int ALIGN_JUSTIFIED = 4;

    // Constructor

    public PDFFiller( Document metadata )
    {
        _metadata = metadata;
    }

    /**
     *  Fill the PDF using the values provided in the Map and metadata in the constructor
     *  @param originalPdf Location of the original PDF
     *  @param values The map of values to replace in the original PDF
     *  @param permissions The permissionsto set in the PDF ( see ALLOW_... statics  )
     *  @param outStream The OutputStream for the filled PDF
     */
    public void fill( String originalPdf, OutputStream outStream, Map values, String password , int permissions ) 
    	throws IOException, DocumentException
    {
        
    	// Initialize reader
        PdfReader reader = new PdfReader( originalPdf );
        
        // Fill the pdf
        fillWithPDFReader( reader, outStream, values, password, permissions );
    }

    
    /**
     *  Fill the PDF using the values provided in the Map and metadata in the constructor
     *  @param originalPdf InputStream of the original PDF
     *  @param values The map of values to replace in the original PDF
     *  @param permissions The permissionsto set in the PDF ( see ALLOW_... statics  )
     *  @param outStream The OutputStream for the filled PDF
     */
    public void fill( InputStream originalPdfStream, OutputStream outStream, Map values, String password , int permissions ) 
    	throws IOException, DocumentException
    {
    	// Initialize reader
        PdfReader reader = new PdfReader( originalPdfStream );
        
        // Fill the pdf
        fillWithPDFReader( reader, outStream, values, password, permissions );
    }    
	
	/**
	 *  Fill a pdf from a pdf reader using the values provided in the Map and metadata in the constructor
     *  @param reader the Pdf reader to be filled
     *  @param outStream The output OutputStream
     *  @param values The map of values to replace in the original PDF
	 *  @param permissions The permissions to limit the filled PDF output. Default is none
	 * 
	 * */
	private void fillWithPDFReader(PdfReader reader, OutputStream outStream, Map values,
			String password, int permissions) throws DocumentException,
			IOException {
		 
        // Generate full document output
        com.lowagie.text.Document document = new com.lowagie.text.Document( reader.getPageSizeWithRotation( 1 ) );
        // Only page 1 of the source is copied; the output document starts at that page's rotated
        // size.
        PdfWriter writer = PdfWriter.getInstance( document, outStream );
        
        // Encyption
        if( permissions != ALLOW_ALL )
        {
        	// This must come before document.open(). With no user password the file opens freely;
        	// password is the owner password that guards the permissions.
        	writer.setEncryption(true, null, password, permissions);
        }
                       
        document.open();
        
        PdfContentByte cb = writer.getDirectContent();
        
        // Only one page
        int currentPage = 1;
        
        document.setPageSize( reader.getPageSizeWithRotation( currentPage ) );
        document.newPage();
        
        //import the page from source pdf
        PdfImportedPage page = writer.getImportedPage( reader, currentPage );
        
        //add the page to the destination pdf
        
        
        int rotation = reader.getPageRotation( currentPage );
        // For a page rotated 90 or 270, the matrix (0,-1,1,0,0,h) maps (x,y) to (y, h - x) and
        // turns the imported page upright. Here h is the rotated page height.
        if ( rotation == 90 || rotation == 270 ) {
            cb.addTemplate( page, 0, -1f, 1f, 0, 0, reader.getPageSizeWithRotation( currentPage ).height() );
        } else {
            cb.addTemplate( page, 1f, 0, 0, 1f, 0, 0 );
        }
        
        // Fields are drawn after the page template so they appear on top of it.
        replaceAll( cb, reader, currentPage, values );        
        // Closing writes the finished PDF to outStream.
        document.close();
        
	}

    /**
     *  Fill the PDF using the values provided in the Map and metadata in the constructor.
     *  No encryption is added to the file
     *  @param originalPdf Location of the original PDF
     *  @param values The map of values to replace in the original PDF
     *  @param outStream The OutputStream for the filled PDF*
     */
    public void fill( String originalPdf, OutputStream outStream, Map values ) 
    	throws IOException, DocumentException
    {
        // ALLOW_ALL with a null password means no encryption.
        this.fill( originalPdf, outStream, values, null, ALLOW_ALL );
    }
    
    
    /**
     *  Fill the PDF using the values provided in the Map and metadata in the constructor. 
     *  No encryption is added to the file
     *  @param originalPdf InputStream of the original PDF
     *  @param outStream The OutputStream for the filled PDF
     *  @param values The map of values to replace in the original PDF
     */
    public void fill( InputStream originalPdf, OutputStream outStream, Map values ) 
    	throws IOException, DocumentException
    {
        this.fill( originalPdf, outStream, values, null, ALLOW_ALL );
    }
    
    
    

    /**
     * Fills the fields of the page with the given values, without special fonts or colors.
     */
    public void replaceAll( PdfContentByte cb, PdfReader reader, int currentPage, Map values ) 
    	throws DocumentException, IOException
    {
      // No special fonts, no colors and no renderer, so phrase overflow gets no new page.
      this.replaceAll( cb, reader, currentPage, values, null, null, null);
    }


    /**
     * Fills the fields of the page with the given values; pdfRender is asked for a new page
     * when a phrase field runs out of column space.
     */
    public void replaceAll( PdfContentByte cb, PdfReader reader,int currentPage, Map values, PDFRenderer pdfRender)
        throws DocumentException, IOException
    {
        this.replaceAll( cb, reader, currentPage, values, null, null, pdfRender);
    }

    /**  Use the following to try setting a diferent font type and color for some the fields**/
    public void replaceAll( PdfContentByte cb, PdfReader reader,int currentPage, Map values, Map fieldsWithSpecialFont, Map fieldsWithColors )
        throws DocumentException, IOException
    {
        this.replaceAll( cb, reader, currentPage, values, fieldsWithSpecialFont, fieldsWithColors, null);
    }

    /** 
     * All in one method to call it. 
     */
    public void replaceAll( PdfContentByte cb, PdfReader reader, int currentPage, Map values, Map fieldsWithSpecialFont, Map fieldsWithColors, PDFRenderer pdfRender )       
        throws DocumentException, IOException
    {
        // The metadata root holds one Field element per fillable area; fields are drawn in
        // document order.
        JdomElement doc = new JdomElement( _metadata.getRootElement() );
        GlobalConfig globalData = this.getGlobalConfig( doc );  // Common elements to all the zones
        List fields = doc.getChildren("Field");
        

        for (Iterator iterator = fields.iterator(); iterator.hasNext(); ) 
        {
            JdomElement element = (JdomElement) iterator.next();
            // isPhrase fields take a Phrase from values, not a String. Their Sample is used when
            // no Phrase is given, and they are skipped when neither exists.
            if ( element.getAttributeValue("isPhrase", "false").equals("true") ) 
            {
                Phrase phrase = (Phrase) values.get( element.getChild("Name").getString() );
    
                JdomElement sampleElement = element.getChild("Sample"); 
                
                if(phrase == null && sampleElement == null )
                {
                	continue;
                } 
                else if (phrase == null )
                {
                	phrase = new Phrase( sampleElement.getString() );	
                }
                
                // The column keeps any text that did not fit, so each replacePhrase call continues
                // where the previous one stopped.
                ColumnText column = new ColumnText(cb);
                column.addText(phrase);
                int status = 0;
                // This loops until all text is laid out, or stops when the column is full and no
                // pdfRender is set. When the column is full and pdfRender is set, a page is added
                // before the same rectangle is filled again.
                while ((status & ColumnText.NO_MORE_TEXT) == 0) 
                {
                    status = replacePhrase(reader, currentPage, element, globalData, column);
                    
                    if ((status & ColumnText.NO_MORE_COLUMN) != 0)
                    {
                        if(pdfRender != null)
                        {
                            // Need to append new page
                            pdfRender.addPage( cb, reader, currentPage );
                        } 
                        else
                        {
                            break;
                        }

                    }
                }
            } 
            else {
        
                // Non-phrase fields expect a String; fonts and colors are looked up by the same
                // Name.
                String value = (String) values.get( element.getChild("Name").getString() );
    
    
                BaseFont font = null;
                if ( fieldsWithSpecialFont != null ) 
                {
                    font = (BaseFont) fieldsWithSpecialFont.get( element.getChild("Name").getString() );
                }
    
                Color color = null;
                if ( fieldsWithColors != null ) 
                {
                    color = (Color) fieldsWithColors.get( element.getChild("Name").getString() );
                }
    
                // Flags are checked in this order and the first true one wins: image, barcode,
                // wrapped, plain text.
                if ( element.getAttributeValue("isImage", "false").equals("true") ) 
                { 
                    // For images the value is a file path, or the Sample when no value is given; it is trimmed.
                    if ( value == null && element.getChild("Sample") != null )
                    {
                        value = element.getChild("Sample").getString();
                    }
                    if ( value == null )
                    {
                        continue;
                    }
                    byte[] img = FileUtil.readBinaryFile( new File(value.trim()) );
                    replaceImage( cb, reader, currentPage, element, globalData, Image.getInstance(img) );
                } 
                else if ( element.getAttributeValue("isBarcode", "false").equals("true") ) 
                {
                    replaceBarcode(cb, reader, currentPage, element, globalData, value );
                } 
                else if ( element.getAttributeValue("isWrap", "false").equals("true") ) 
                {
                	// Wrapped text takes the special font but not the color.
                	replaceWrapped( cb, reader, currentPage, element, globalData, value, font );
                }        
                else 
                {
                    replace(cb, reader, currentPage, element, globalData, value, font, color );
                }
                    
            }
          }
    }

    /**
     * Add text to the PDF. 
     */
    private void replace( PdfContentByte cb, PdfReader reader, int currentPage, JdomElement element, GlobalConfig globalData, String value, BaseFont font, Color color )
        throws DocumentException, IOException 
    {
        
        // A blank value leaves the field empty, a null value falls back to Sample, and with
        // neither the field is skipped.
        if (value != null && value.trim().equals("")) 
        {
            return; // user does not want to replace the field
        }
    
        JdomElement sampleElement = element.getChild("Sample"); 
        if (value == null && sampleElement == null) 
        {
            return; // value not given
        } 
    
        // Get attributes
        int width = element.getChild("Width").getIntValue();
        int height = element.getChild("Height").getIntValue();
    
        // The second argument is the document-level element from getGlobalConfig, used as the
        // fallback.
        int fontSize = element.getChild("FontSize", globalData.fontSize).getIntValue();

        // Fonts
        BaseFont bf = null;
        if ( font != null ) 
        {
            bf = font;
        } 
        else 
        {   
        	String fontName = element.getChild("Font", globalData.font).getString();
        	// CP1252 encoding, and the font is not embedded.
        	bf = BaseFont.createFont(fontName, BaseFont.CP1252 , false );
        }
        
        // Using a template
        PdfTemplate template = cb.createTemplate( width, height);
        template.beginText();
        
            
        template.setFontAndSize(bf, fontSize);

        if ( color != null )
        {
            template.setColorFill( color );
        }
    
        // Correct the format
        String text = transform( value == null ? sampleElement.getString() : value,
                            	 element.getChild("Type").getString(),
                            	 element.getChild("Format") != null ? element.getChild("Format").getString() : null
                               );
        
        // Write the text
        int alignCode = this.getAlignCode( element.getChild("HAlign") );
        // The anchor x is 0, width / 2 or width, which aligns the text within the field's width.
        // The baseline is at Y_OFFSET inside the template.
        switch (alignCode) 
        {
        	case ALIGN_JUSTIFIED:
        	case ALIGN_LEFT:
        		template.showTextAligned( PdfContentByte.ALIGN_LEFT, text, 0, Y_OFFSET, 0 );
        		break;
        	case ALIGN_CENTER:
        		template.showTextAligned( PdfContentByte.ALIGN_CENTER, text, width / 2 , Y_OFFSET , 0 ) ;
        		break;
        	case ALIGN_RIGHT:
        		template.showTextAligned( PdfContentByte.ALIGN_RIGHT, text, width,  Y_OFFSET, 0 );
        		break;
        }                
            
        template.endText();
        
        Rectangle pageSize = reader.getPageSizeWithRotation( currentPage );
        // Y counts down from the top of the page, and the factor multiplies the already-offset
        // value. Example with page height 842, Y 100 and factors 1: the origin is at 842 - 100 -
        // 10 = 732 and the baseline at 742 = 842 - 100.
        cb.addTemplate( template, element.getChild("X").getIntValue() * globalData.xFactor , (((int) pageSize.height() - element.getChild("Y").getIntValue()) - Y_OFFSET) *  globalData.yFactor); 
    }


    /**
     * Lays the text out over several lines. The column top is at (pageHeight - Y - Y_OFFSET) *
     * yFactor, and the column extends Height points down from it.
     */
    private void replaceWrapped( PdfContentByte cb, PdfReader reader, int currentPage, JdomElement element, GlobalConfig globalData, String value, BaseFont valueFont ) 
    	throws DocumentException, IOException 
    {
        
        if (value != null && value.trim().equals("")) 
        {
            return; // user does not want to replace the field
        }
    
        JdomElement sampleElement = element.getChild("Sample"); 
        if (value == null && sampleElement == null) 
        {
            return; // value not given
        } 
    
        // Get attributes
        int width = element.getChild("Width").getIntValue();
        int height = element.getChild("Height").getIntValue();
    
        int fontSize = element.getChild("FontSize", globalData.fontSize).getIntValue();
        String fontName = element.getChild("Font", globalData.font).getString(); 
     
        // Fonts
        BaseFont bf = null;
        if ( valueFont != null ) 
        {
            bf = valueFont;
        } 
        else 
        {   
        	bf = BaseFont.createFont(fontName, BaseFont.CP1252 , false );
        }
        
        Font font = new Font( bf , fontSize, Font.NORMAL );
        
        // Correct the format
        String text = transform( value == null ? sampleElement.getString() : value,
                            	 element.getChild("Type").getString(),
                            	 element.getChild("Format") != null ? element.getChild("Format").getString() : null
                               );
        
        Rectangle pageSize = reader.getPageSizeWithRotation( currentPage );
        
        // Using 4 methods to simulate the 4 alignments
        ColumnText ct = new ColumnText( cb );
        
        int x = element.getChild("X").getIntValue() * globalData.xFactor;
        int y = (((int) pageSize.height() - element.getChild("Y").getIntValue()) - Y_OFFSET) *  globalData.yFactor;
        
        ct.addText(new Phrase( text, font ));
        
        int alignCode = this.getAlignCode( element.getChild("HAlign") );
        switch (alignCode) 
        {
        	case ALIGN_LEFT:
        	    // Leading is fontSize + 1, e.g. 9 points for size 8.
        	    ct.setSimpleColumn(x, y, x + width, y - height , fontSize + 1, Element.ALIGN_LEFT );
        		break;
        	case ALIGN_CENTER:
        	    ct.setSimpleColumn(x, y, x + width, y - height , fontSize + 1, Element.ALIGN_CENTER );
        		break;
        	case ALIGN_RIGHT:
        	    ct.setSimpleColumn(x, y, x + width, y - height , fontSize + 1, Element.ALIGN_RIGHT );
        		break;
        	case ALIGN_JUSTIFIED:
        	    ct.setSimpleColumn(x, y, x + width, y - height , fontSize + 1, Element.ALIGN_JUSTIFIED );
        		break;
        }                
        
        int status;
        
        // A single go() call: text that does not fit the rectangle is not drawn, only reported on
        // stderr.
        status = ct.go();
        
        if ((status & ColumnText.NO_MORE_COLUMN) != 0)
        {
            System.err.println( "No more column!!" );
        }
    }


    /**
     * Add an image to the PDF. 
     */
    private void replaceImage(PdfContentByte cb, PdfReader reader, int currentPage, JdomElement element, GlobalConfig globalData, Image image ) 
		throws DocumentException 
    {
	    int width = element.getChild("Width").getIntValue();
	    int height = element.getChild("Height").getIntValue();
	
	    Rectangle pageSize = reader.getPageSizeWithRotation( currentPage );
	    // The matrix (width,0,0,height) scales the image to exactly Width x Height points whatever
	    // its own proportions. Its lower-left corner goes at the computed point.
	    cb.addImage( image, width, 0, 0, height, element.getChild("X").getIntValue() * globalData.xFactor, (pageSize.height() - element.getChild("Y").getIntValue() - Y_OFFSET) * globalData.yFactor );
    }

    /**
     * Add a barcode to the PDF. 
     */
    private void replaceBarcode(PdfContentByte cb, PdfReader reader, int currentPage, JdomElement element, GlobalConfig globalData, String value ) 
    	throws DocumentException 
    {
    	
	    Barcode128 barCode = new Barcode128();
	    // value is the Code 128 payload; the resulting image is then placed like any image field.
	    barCode.setCode( value); 
	    Image image = barCode.createImageWithBarcode( cb, null, null );
	   
	    this.replaceImage(cb, reader, currentPage, element, globalData, image);
    }


    /**
     * Add text to the PDF using a Phrase. 
     */
    private int replacePhrase(PdfReader reader, int currentPage,
            JdomElement element, GlobalConfig globalData, ColumnText column ) 
    	throws DocumentException 
    {

	    int width = element.getChild("Width").getIntValue();
	    int height = element.getChild("Height").getIntValue();
	    // Leading is required for phrase fields, unlike other field types.
	    int leading = element.getChild("Leading").getIntValue();
	
	    int alignCode = this.getAlignCode( element.getChild("HAlign") );
	    // Maps internal codes to iText Element constants. getAlignCode returns only 1 to 4, so
	    // every case is covered.
	    switch (alignCode) 
        {
        	case ALIGN_LEFT:
        		alignCode = Element.ALIGN_LEFT;
        		break;
        	case ALIGN_CENTER:
        		alignCode = Element.ALIGN_CENTER;
        		break;
        	case ALIGN_RIGHT:
        		alignCode = Element.ALIGN_RIGHT;
        		break;
        	case ALIGN_JUSTIFIED:
        		alignCode = Element.ALIGN_JUSTIFIED;
        		break;
        }                
	    
	    Rectangle pageSize = reader.getPageSizeWithRotation( currentPage );
	    // The field's top edge is at (pageHeight - Y - Y_OFFSET) * yFactor, and Height extends
	    // downward from it.
	    column.setSimpleColumn(
	      element.getChild("X").getIntValue() * globalData.xFactor,								// llx 
	      (((int) pageSize.height() - element.getChild("Y").getIntValue()) - Y_OFFSET) *  globalData.yFactor -  height,		// lly
	      element.getChild("X").getIntValue() * globalData.xFactor + width,						// urx
	      (((int) pageSize.height() - element.getChild("Y").getIntValue()) - Y_OFFSET) *  globalData.yFactor  	,		// ury
	      leading, alignCode
	    );
	    

        // Returns the ColumnText status bits; the caller tests NO_MORE_TEXT and NO_MORE_COLUMN.
        return column.go();
    }


	/**
	 * A missing element, or any value other than exactly L, R, C or J, gives left alignment.
	 */
	private int getAlignCode(JdomElement element) {
	  // in the case no align tag is given, then use the default align = L
	  if ( element == null ) {
		  return ALIGN_LEFT;
	  }
	  
	  String align = element.getString();
	  
	  if (align.equals("L")) 
	  {
	    return ALIGN_LEFT;
	  } else if (align.equals("R"))
	  {
	    return ALIGN_RIGHT;
	  } else if (align.equals("C"))
	  {
	    return ALIGN_CENTER;
	  } else if (align.equals("J")) 
	  {
		  return ALIGN_JUSTIFIED;
	  } else
	  {
	    return ALIGN_LEFT;
	  }
	}

    /**
     * "S" or null returns the value unchanged, and so does any unknown type.
     */
    private String transform( String value, String type, String format ) 
    {
        // Library does not know how to transform it
        if (type == null || type.equals("S") ) 
        {
            return value;
        } 
        
        if (type.equals("N")) 
        {
            // A non-numeric value throws NumberFormatException here.
            double fValue = Double.parseDouble(value);
            NumberFormat nf = NumberUtil.getNumberFormat( format, true );

            return nf.format(fValue);                                
        } 
        else if (type.equals("D") ) 
        {
	        // The same format is used for parsing and for output.
	        DateTime date = new DateTime( value, format );
	        return date.format( format ); 
	    } 
        else 
        {
	        return value;
	    }

    }

    /**
     * X_Factor and Y_Factor default to 1 and are integers, so scaling is only by whole multiples.
     */
    private GlobalConfig getGlobalConfig ( JdomElement doc ) {
        GlobalConfig globalData = new GlobalConfig();
    
        // These stay null when the document has no top-level FontSize or Font; the fields then
        // have no fallback.
        globalData.fontSize = doc.getChild("FontSize"); 
        globalData.font = doc.getChild("Font");
        
        if(doc.getChild("X_Factor") != null)
        {
            globalData.xFactor = doc.getChild("X_Factor").getIntValue();
        }
        else
        {
            globalData.xFactor = 1;
        }
        if(doc.getChild("Y_Factor") != null)
        {
            globalData.yFactor = doc.getChild("Y_Factor").getIntValue();
        }
        else
        {
            globalData.yFactor = 1;
        }
        
        return globalData;
    }

    class GlobalConfig 
    {
        /**
         * Document-level defaults shared by every field.
         */
        public JdomElement font;
        public JdomElement fontSize;
        public int xFactor;
        public int yFactor;
    }




}
