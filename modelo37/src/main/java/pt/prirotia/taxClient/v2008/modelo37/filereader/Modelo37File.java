/*
 * Reads a Modelo 37 declaration from schema-checked XML into a Declaracao and writes it back out.
 * read builds a handler chain of the XML reader handler, then the Q06 line validator, then the Q07
 * one, and runs it through the XmlProcessor from getFileProcessor. It raises
 * InvalidMessageException for the first stage that reports errors, and then validateInitialValues
 * checks codes and merges caller-supplied values into the Rosto form. write serialises that same
 * Rosto form through XmlWriter. Both methods work on the Declaracao given to the constructor: read
 * fills it and write reads it.
 */
package pt.prirotia.taxClient.v2008.modelo37.filereader;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

import pt.prirotia.taxClient.common.util.XmlProcessor;
import pt.prirotia.taxClient.common.util.XmlProcessorHandler;
import pt.prirotia.taxClient.v2008.common.data.Declaracao;
import pt.prirotia.taxClient.v2008.common.data.InvalidMessageException;
import pt.prirotia.taxClient.v2008.modelo37.data.DeclaracaoModelo37Params;
import pt.prirotia.taxClient.v2008.modelo37.data.Rosto;
import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_6;
import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_7;
import pt.prirotia.taxClient.v2008.modelo37.validator.Modelo37Validator;
import pt.opensoft.io.ClasspathResourceFactory;
import pt.opensoft.io.ResourceLoader;
import pt.opensoft.io.WriterAppender;
import pt.opensoft.util.ListUtil;
import pt.opensoft.util.SimpleLog;
import pt.opensoft.util.StringUtil;

public class Modelo37File {

    private final Declaracao declaracao;
    /**
     * Caller-supplied values keyed "Nif", "Exerc" and "RepFin", held as numeric strings; the
     * two-argument constructor accepts null, in which case validateInitialValues skips the merge
     * entirely.
     */
    private final Map initialValues;

    protected Map attributes;

    public Modelo37File(Declaracao declaracao) {
        this(declaracao, new HashMap());
    }

    public Modelo37File(Declaracao declaracao, Map initialValues) {
        this.declaracao = declaracao;
        this.initialValues = initialValues;
        attributes = new HashMap();
    }

    public void read(Reader reader) throws IOException {
        Modelo37LineQ07ValidatorHandler validatorQ07Handler = new Modelo37LineQ07ValidatorHandler();
        Modelo37LineQ06ValidatorHandler validatorQ06Handler = new Modelo37LineQ06ValidatorHandler(validatorQ07Handler);
        // Each handler is given the next one in the chain, so the XML reader handler feeds the Q06
        // validator, which feeds the Q07 validator; true is the stop-chain-on-error argument of
        // the reader handler's constructor.
        Modelo37XmlReaderHandler xmlReaderHandler = new Modelo37XmlReaderHandler(validatorQ06Handler, true, "pt.prirotia.taxClient.v2008.modelo37.data", declaracao);

        XmlProcessor xmlReader = getFileProcessor(xmlReaderHandler);
        List readerErrors = null;
        try {
            // Parse or schema failures arrive as SAXException and are rethrown with the message
            // HTML-escaped, while errors collected by the reader handler come back as the returned
            // list.
            readerErrors = xmlReader.read(reader);
        } catch (SAXException e) {
            SimpleLog.log(e.getMessage());
            throw new InvalidMessageException(StringUtil.toHtml(e.getMessage()), e);
        }
        if (!ListUtil.isEmpty(readerErrors)) {
            throw new InvalidMessageException(xmlReaderHandler.getErrorListAsString(readerErrors));
        }

        // Validator errors are examined only after the whole document has been read, and in chain
        // order, so Q06 errors are reported even when Q07 also has errors.
        List validatorQ06Errors = validatorQ06Handler.getErrors();
        if (!ListUtil.isEmpty(validatorQ06Errors)) {
            throw new InvalidMessageException(validatorQ06Handler.getErrorListAsString(validatorQ06Errors));
        }

        List validatorQ07Errors = validatorQ07Handler.getErrors();
        if (!ListUtil.isEmpty(validatorQ07Errors)) {
            throw new InvalidMessageException(validatorQ07Handler.getErrorListAsString(validatorQ07Errors));
        }

        // Must run last because it reads the Rosto form that the reader handler has just added to
        // declaracao.
        validateInitialValues();
    }

    /**
     * Every check throws on its first failure, and a Modelo37Validator method counts as failing
     * when it returns a positive number. Each initial value is merged by one rule: if the file
     * left the field unset, the caller's value fills it; if the file set it, the two must match.
     * For example, Nif "123" with no declarant in the file sets the declarant to 123, while a file
     * declarant of 456 throws.
     */
    private void validateInitialValues() {

        Rosto rosto = (Rosto) declaracao.getForm(DeclaracaoModelo37Params.ROSTO_ID);
        Modelo37Validator validator = new Modelo37Validator(declaracao);

        if (validator.validate_Q02_Ano(rosto) > 0)
            throw new InvalidMessageException("O Ano da declaração é inválido!");

        // *************************************************************************
        // Q06
        // *************************************************************************
        Iterator it = rosto.t6.lQ06_01.iterator();
        while (it.hasNext()) {
            Table_6.Line_Q06_01 line = (Table_6.Line_Q06_01) it.next();
            if (validator.validateQ6Codes(rosto, line, "") > 0)
                throw new InvalidMessageException("Encontrado um código inválido na leitura do Q06.");
        }

        // *************************************************************************
        // Q07
        // *************************************************************************
        Iterator it1 = rosto.t7.lQ07_01.iterator();
        while (it1.hasNext()) {
            Table_7.Line_Q07_01 line = (Table_7.Line_Q07_01) it1.next();
            if (validator.validateQ7Codes(rosto, line, "") > 0)
                throw new InvalidMessageException("Encontrado um código inválido na leitura do Q07.");
        }

        if (validator.validate_Q05_Tipo(rosto, false) > 0)
            throw new InvalidMessageException(
                "Encontrado um código inválido na leitura do Q05 - Tipo de Declaração inválida.");


        if (initialValues != null) {
            String nifStr = (String) initialValues.get("Nif");
            if (nifStr != null) {
                // A non-numeric string here, or in the year and office values below, throws
                // NumberFormatException rather than InvalidMessageException.
                long nif = Long.parseLong(nifStr);
                if (!rosto.t1.hasFQ01_Declarante) {
                    rosto.t1.setFQ01_Declarante(nif);
                } else {
                    if (nif != rosto.t1.getFQ01_Declarante()) {
                        throw new InvalidMessageException("NIF do ficheiro: " + rosto.t1.getFQ01_Declarante() + " diferente do NIF do contribuinte: " + nif);
                    }
                }
            }

            String anoStr = (String) initialValues.get("Exerc");
            if (anoStr != null) {
                short ano = Short.parseShort(anoStr);
                if (!rosto.t2.hasFQ02_Ano) {
                    rosto.t2.setFQ02_Ano(ano);
                } else {
                    if (ano != rosto.t2.getFQ02_Ano()) {
                        throw new InvalidMessageException("Ano do ficheiro: " + rosto.t2.getFQ02_Ano() + " diferente do escolhido pelo contribuinte: " + ano);
                    }
                }
            }

            String repFinStr = (String) initialValues.get("RepFin");
            if (repFinStr != null) {
                short repFin = Short.parseShort(repFinStr);
                if (!rosto.t3.hasFQ03_SF) {
                    rosto.t3.setFQ03_SF(repFin);
                } else {
                    if (repFin != rosto.t3.getFQ03_SF()) {
                        throw new InvalidMessageException("Repartição de Finanças do ficheiro: " + rosto.t3.getFQ03_SF() + " diferente da do contribuinte: " + repFin);
                    }
                }
            }
        }

    }

    public void write(Writer writer) throws IOException {

        // Only the Rosto form is written; it is wrapped in a list because XmlWriter writes one
        // form element per list entry.
        Rosto rosto = (Rosto) declaracao.getForm(DeclaracaoModelo37Params.ROSTO_ID);

        List anexos = new ArrayList();
        anexos.add(rosto);

        try {
            XmlWriter xmlWriter = new XmlWriter();
            // Row tags then end in "-l" and every row carries a numero attribute, the same
            // attribute name the line validators use when reading.
            xmlWriter.setROW_SUFFIX("-l");
            xmlWriter.setNumberedList(true);
            xmlWriter.write(new WriterAppender(writer), anexos, "Modelo37", new HashMap());
        } catch (Exception e) {
            SimpleLog.log(e.getMessage());
            // Any failure, including reflection errors from XmlWriter, becomes an IOException
            // whose message includes the original exception's text.
            throw new IOException("Unable to correctly save the file." + e);
        }
    }

    /**
     * Runs once per read and is protected so a subclass can supply another processor. It registers
     * a classpath resource factory with ResourceLoader before building a processor whose schema
     * directory is /v2008/xsd/ and whose schema location pairs the Modelo37 namespace with
     * Modelo37.xsd.
     */
    protected XmlProcessor getFileProcessor(XmlProcessorHandler xmlReaderHandler) {

        XmlProcessor.initStaticInformation("http://www.dgci.gov.pt/2008/Modelo37");

        ResourceLoader.addResourceFactory(new ClasspathResourceFactory());

        return new XmlProcessor(
            "/v2008/xsd/",
            "http://www.dgci.gov.pt/2008/Modelo37 Modelo37.xsd",
            xmlReaderHandler);
    }
}
