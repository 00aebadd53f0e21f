/*
 * Command-line check of a PDF placement XML file: execute validates it against the PDF_Placer.xsd
 * schema and, only when no errors come back, fills origPdf with PDFFiller and writes the result to
 * finalPdf. Validation errors are printed with their line numbers, and then no output file is
 * created.
 */
package pt.opensoft.tools;

import com.lowagie.text.DocumentException;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.JDOMException;
import org.xml.sax.SAXParseException;

import pt.opensoft.pdf.PDFFiller;
import pt.opensoft.xml.XmlBuilder;

public class PDFFillerTester {

   public static void execute(String xmlFile, String origPdf, String finalPdf) throws IOException, JDOMException, DocumentException{
      XmlBuilder builder = new XmlBuilder(true);
      builder.setSchema("PDF_Placer.xsd", false);
      List errors = builder.parse(new FileReader(xmlFile));
      // Errors are cast to SAXParseException; a null or empty list counts as a valid document.
      if(errors!=null && !errors.isEmpty()){
         System.out.println("O ficheiro " + xmlFile + " contém erros:");
         Iterator errorIt = errors.iterator();
         while(errorIt.hasNext()){
            SAXParseException saxpe = (SAXParseException)errorIt.next();
            System.out.println("[" + saxpe.getLineNumber() + "]: " + saxpe.getLocalizedMessage()); 
         }
      } else {
         PDFFiller filler = new PDFFiller(builder.getDocument());
         filler.fill(origPdf, new FileOutputStream(finalPdf),  new HashMap());
      }
         
   }

   public static void main(String[] args) throws IOException, JDOMException, DocumentException {
      // Fewer than three arguments prints usage and exits with -1; extra arguments are ignored.
      if(args.length < 3){
         System.err.println("Incorrect sintax: PDFFillerTester <xmlFile> <origPdf> <finalPdf>");
         System.exit(-1);
      }
      execute(args[0], args[1], args[2]);
   }
}
