/*
 * Tests the file jobs of a declaration. Modelo37File writes a declaration to XML and reads it back
 * into a Rosto, using launch values to fill missing fields and to check the file. Malformed or
 * mismatched files are refused with InvalidMessageException. Modelo37Opensoft reads and writes the
 * name=value record. The declarations all come from DeclarationDataTest, so any change there also
 * changes the XML these tests search.
 */
package pt.prirotia.taxClient.v2008.modelo37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import pt.opensoft.util.NameValue;
import pt.prirotia.taxClient.v2008.common.data.Declaracao;
import pt.prirotia.taxClient.v2008.common.data.InvalidMessageException;
import pt.prirotia.taxClient.v2008.modelo37.data.DeclaracaoModelo37Params;
import pt.prirotia.taxClient.v2008.modelo37.data.Rosto;
import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_6;
import pt.prirotia.taxClient.v2008.modelo37.filereader.Modelo37File;
import pt.prirotia.taxClient.v2008.modelo37.opensoftreader.Modelo37Opensoft;

/**
 * The declaration's file jobs: save, open, the printed listing, the name=value record.
 */
public class DeclarationFileTest {

    /**
     * Writing to a StringWriter keeps the whole round trip in memory.
     */
    static String write(Declaracao declaracao) throws Exception {
        StringWriter out = new StringWriter();
        new Modelo37File(declaracao).write(out);
        return out.toString();
    }

    /**
     * Reading needs the launch values: they supply fields missing from the file, and the file's
     * NIF is checked against them.
     */
    static Rosto read(String xml, Map launchValues) throws Exception {
        Declaracao declaracao = new Declaracao();
        new Modelo37File(declaracao, launchValues).read(new StringReader(xml));
        return (Rosto) declaracao.getForm(DeclaracaoModelo37Params.ROSTO_ID);
    }

    /**
     * This passes only when read throws InvalidMessageException with the given text in its
     * message; any other exception fails the test.
     */
    static void refused(String xml, Map launchValues, String message) throws Exception {
        try {
            read(xml, launchValues);
            fail("taken: " + message);
        } catch (InvalidMessageException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf(message) != -1);
        }
    }

    @Test
    public void saveWritesTheRowsNumberedByPosition() throws Exception {
        Declaracao declaracao = DeclarationDataTest.declaration();
        Rosto rosto = (Rosto) declaracao.getForm(DeclaracaoModelo37Params.ROSTO_ID);
        // An empty line is inserted at index 1. The file leaves it out, yet the line after it
        // keeps numero="3", so lines are numbered by their position in the list.
        rosto.t6.lQ06_01.add(1, new Table_6.Line_Q06_01());
        String xml = write(declaracao);
        assertTrue(xml, xml.indexOf("<Modelo37 xmlns=\"http://www.dgci.gov.pt/2008/Modelo37\"") != -1);
        assertTrue(xml, xml.indexOf("<Q01-Declarante>504863797</Q01-Declarante>") != -1);
        assertTrue(xml, xml.indexOf("<Q06-01-l numero=\"3\">") != -1);
        assertTrue(xml, xml.indexOf("<Q06-01-l numero=\"2\">") == -1);
        assertTrue(xml, xml.indexOf("<Q06-01-09>AP &lt;1&gt; &amp; 2</Q06-01-09>") != -1);
        // Amounts are written in euros with a decimal point: 2505 cents becomes 25.05 and 5 cents
        // becomes 0.05.
        assertTrue(xml, xml.indexOf("<Q06-01-10>25.05</Q06-01-10>") != -1);
        assertTrue(xml, xml.indexOf("<Q07-01-15>0.05</Q07-01-15>") != -1);
        try {
            // Without a Rosto the write fails with an IOException rather than producing an empty
            // file.
            write(new Declaracao());
            fail("a declaration without its Rosto was saved");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to correctly save the file."));
        }
    }

    @Test
    public void openReadsBackWhatWasSaved() throws Exception {
        Declaracao declaracao = DeclarationDataTest.declaration();
        String xml = write(declaracao);
        Map launchValues = DeclarationDataTest.launchValues();
        Rosto rosto = read(xml, launchValues);
        // Equal hash codes are a first check. Rewriting the declaration read back must then
        // reproduce the saved text character for character.
        assertEquals(declaracao.getForm(DeclaracaoModelo37Params.ROSTO_ID).hashCode(), rosto.hashCode());
        Declaracao back = new Declaracao();
        back.addForm(DeclaracaoModelo37Params.ROSTO_ID, rosto);
        assertEquals(xml, write(back));

        // Values missing in the file come from the launch values.
        rosto = read(xml.replaceAll("<Q01-Declarante>.*</Q01-Declarante>", ""), launchValues);
        assertEquals(504863797L, rosto.t1.getFQ01_Declarante());
    }

    @Test
    public void openRefusesAWrongFile() throws Exception {
        String xml = write(DeclarationDataTest.declaration());
        Map launchValues = DeclarationDataTest.launchValues();
        // Each case damages the saved text in one way: a year the reader does not accept, codes
        // outside the accepted range in Quadros 6 and 7, and a non-numeric year, which is reported
        // with its line in the file. replaceAll turns every numero="2" into "1", so both quadros
        // get a repeated line number, and the message names Quadro 6.
        refused(xml.replaceAll("<Q02-Ano>2015<", "<Q02-Ano>2003<"), launchValues, "O Ano da declaração é inválido!");
        refused(xml.replaceAll("<Q06-01-08>5<", "<Q06-01-08>12<"), launchValues, "código inválido na leitura do Q06");
        refused(xml.replaceAll("<Q07-01-12>9<", "<Q07-01-12>1<"), launchValues, "código inválido na leitura do Q07");
        refused(xml.replaceAll("numero=\"2\"", "numero=\"1\""), launchValues, "Quadro 6");
        refused(xml.replaceAll("<Q02-Ano>2015<", "<Q02-Ano>20x5<"), launchValues, "Linha ");
        // The file stays the same while the launch NIF changes, so the declarant in the file no
        // longer matches the taxpayer.
        launchValues.put("Nif", "500000000");
        refused(xml, launchValues, "NIF do ficheiro: 504863797 diferente do NIF do contribuinte: 500000000");
    }

    @Test
    public void nameValueRecord() throws Exception {
        Declaracao declaracao = new Declaracao();
        // The record "RetIRS=01" alone is enough to create a Rosto, give the declaration the id
        // "Modelo37" and set a modification date.
        new Modelo37Opensoft(declaracao).read("RetIRS=01", new HashMap());
        assertTrue(declaracao.getForm(DeclaracaoModelo37Params.ROSTO_ID) instanceof Rosto);
        assertEquals("Modelo37", declaracao.getId());
        assertTrue(declaracao.getLastModificationDate() != null);

        NameValue nv = new NameValue();
        new Modelo37Opensoft(declaracao).writeToNv(nv);
        // Writing the record back produces exactly one RetIRS value. Version 02 is refused, and
        // the message names the accepted version 01.
        assertEquals(1, nv.getValueCount("RetIRS"));
        try {
            new Modelo37Opensoft(new Declaracao()).read("RetIRS=02", new HashMap());
            fail("version 02 taken");
        } catch (InvalidMessageException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("01") != -1);
        }
    }
}
