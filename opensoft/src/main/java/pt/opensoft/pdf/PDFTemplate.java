package pt.opensoft.pdf;

import java.io.File;
import java.io.IOException;

import org.jdom.Document;

import pt.opensoft.io.FileUtil;

/**
 * A PDF file together with the specification of its fields.
 */
public class PDFTemplate
{
	public File pdfFile;
	public Document pdfSpec;
	public byte[] pdfFileCb;

	public PDFTemplate( File pdfFile, Document pdfSpec )
	throws IOException
	{
		this.pdfFile = pdfFile;
		this.pdfSpec = pdfSpec;
		// The whole file is read into memory once, so readers can be built from the bytes without
		// reopening the file.
		this.pdfFileCb = FileUtil.readBinaryFile( pdfFile );
	}
}
