/*
 * Builds printable HTML for a Modelo37 declaration from its rosto form. getHtml wraps the output
 * of getHtmlFromDecl between HEADER and TRAILER, giving a full page that opens the browser's print
 * dialog on load. getHtmlFromDecl emits its own style block, a hidden Rosto marker input and the
 * HTML produced by Rosto_HtmlView for the stored Rosto, passing on the read-only flag given at
 * construction.
 */
package pt.prirotia.taxClient.v2008.modelo37.ui;

import pt.prirotia.taxClient.v2008.common.data.Declaracao;
import pt.prirotia.taxClient.v2008.modelo37.data.DeclaracaoModelo37Params;
import pt.prirotia.taxClient.v2008.modelo37.data.Rosto;
import pt.prirotia.taxClient.v2008.modelo37.ui.rosto.Rosto_HtmlView;
import pt.opensoft.io.DefaultFormatter;
import pt.opensoft.io.Formatter;

/**
 * Class to manipulate Html data for form Modelo37
 */
public class Modelo37Html
{
    /**
     * Source of the Rosto form; it must hold a Rosto under ROSTO_ID, or the cast in
     * getHtmlFromDecl fails.
     */
    protected Declaracao _declaracao;
    protected boolean _readOnly;
    
    public Modelo37Html(Declaracao declaracao, boolean readOnly)
    {
        _declaracao = declaracao;
        _readOnly = readOnly;
    }
    
    /**
     * retorna o HTML da declaraçao
     * 
     * @return html
     * @throws Exception
     */
    public String getHtml() throws Exception
    {
        // Order matters: HEADER opens html, head and body, the content follows, and TRAILER closes
        // body and html. A full page thus carries the style rules twice, once in HEADER and once
        // in STYLE_SHEET.
        StringBuffer html = new StringBuffer();
        
        html.append(HEADER);
        
        html.append(getHtmlFromDecl());
        
        html.append(TRAILER);
                
        return html.toString();
    }

    /**
     * retorna o HTML do conteudo da declaraçao
     * 
     * @return html
     * @throws Exception
     */
    public String getHtmlFromDecl() throws Exception
    {
    	Formatter fomatter = new DefaultFormatter();
    	
        StringBuffer html = new StringBuffer();
        
    	// The style rules travel with the content, so the content still renders styled when it is
    	// used without HEADER.
    	html.append(STYLE_SHEET);

        html.append("<input type=hidden name=Rosto value=1>");
        // The read-only flag chosen in the constructor is passed on; the remaining arguments 0 and
        // "1" are handed to Rosto_HtmlView as they stand.
        html.append(Rosto_HtmlView.getHTMLRosto((Rosto)_declaracao.getForm(DeclaracaoModelo37Params.ROSTO_ID), fomatter, _readOnly, 0, "1"));

        return html.toString();
    }


    /**
     * Page start: it declares ISO-8859-1, holds the same CSS rules as STYLE_SHEET, calls print()
     * when the body loads and shows a heading saying the listing is not a proof of submission.
     */
    public static final String HEADER = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"><title>Imprima usando a fun&ccedil;&atilde;o do browser</title><style type=\"text/css\"><!--"+
    "TD.NRM { font-size: 8pt;"+
	"font-family: Arial, Helvetica, sans-serif;"+
	"}"+
	"INPUT { font-size: 8pt;"+
	"font-family: Arial, Helvetica, sans-serif;"+
	"}"+
	"TH.HDR { font-size: 8pt;"+
	"font-family: Arial, Helvetica, sans-serif;"+
	"background-color: #DDDDDD;"+
	"border: solid 1px #DDDDDD; }"+
	"TD.DSC { font-size: 8pt;"+
	"font-family: Arial, Helvetica, sans-serif;"+
	"color: blue;"+
	"background-color: #EEEEEE;"+
	"border-left: solid 1px #EEEEEE;"+
	"border-bottom: solid 1px #EEEEEE; }"+
	"TD.IL { font-size: 8pt;"+
	"font-family: Arial, Helvetica, sans-serif;"+
	"color: white;"+
	"width: 8pt;"+
	"background-color: black;"+
	"text-align: center;"+
	"vertical-align: center;"+
	"border-top: solid 1px #000000;"+
	"border-left: solid 1px #000000; }"+
	"TD.F { font-size: 8pt;"+
	"font-family: Arial, Helvetica, sans-serif;"+
	"border-top: solid 1px #000000;"+
	"border-left: solid 1px #000000; }"+
	"--></style></head>"+
	""+
	"<body onload=\"print()\"><br>"+
    "<H2 align=center>Esta Listagem n\u00e3o serve como Comprovativo</H2><br>";

    public static final String TRAILER = "</body></html>";

    public static final String SEPARATOR ="<hr>";

    public static final String STYLE_SHEET ="<style type=\"text/css\"><!--"+
    "TD.NRM { font-size: 8pt;"+
	"font-family: Arial, Helvetica, sans-serif;"+
	"}"+
	"INPUT { font-size: 8pt;"+
	"font-family: Arial, Helvetica, sans-serif;"+
	"}"+
	"TH.HDR { font-size: 8pt;"+
	"font-family: Arial, Helvetica, sans-serif;"+
	"background-color: #DDDDDD;"+
	"border: solid 1px #DDDDDD; }"+
	"TD.DSC { font-size: 8pt;"+
	"font-family: Arial, Helvetica, sans-serif;"+
	"color: blue;"+
	"background-color: #EEEEEE;"+
	"border-left: solid 1px #EEEEEE;"+
	"border-bottom: solid 1px #EEEEEE; }"+
	"TD.IL { font-size: 8pt;"+
	"font-family: Arial, Helvetica, sans-serif;"+
	"color: white;"+
	"width: 8pt;"+
	"background-color: black;"+
	"text-align: center;"+
	"vertical-align: center;"+
	"border-top: solid 1px #000000;"+
	"border-left: solid 1px #000000; }"+
	"TD.F { font-size: 8pt;"+
	"font-family: Arial, Helvetica, sans-serif;"+
	"border-top: solid 1px #000000;"+
	"border-left: solid 1px #000000; }"+
	"--></style>";

}
