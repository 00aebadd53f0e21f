/*
 * Tests the in-memory jobs of a declaration: building a new one from launch values, looking up
 * form names, validating with and without register checks, and producing the printed listing. Most
 * tests work on the complete declaration that declaration() builds, and DeclarationFileTest reuses
 * both declaration() and launchValues(). DeclError.setParameters is a static setting, so once a
 * test installs the error parameters they stay in place for the tests that run after it.
 */
package pt.prirotia.taxClient.v2008.modelo37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import pt.prirotia.taxClient.common.data.DeclError;
import pt.prirotia.taxClient.common.data.ErrorInfo;
import pt.prirotia.taxClient.v2008.common.data.Declaracao;
import pt.prirotia.taxClient.v2008.modelo37.app.Modelo37ErrorsParameters;
import pt.prirotia.taxClient.v2008.modelo37.data.DeclaracaoModelo37Params;
import pt.prirotia.taxClient.v2008.modelo37.data.DefaultRosto;
import pt.prirotia.taxClient.v2008.modelo37.data.Rosto;
import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_6;
import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_7;
import pt.prirotia.taxClient.v2008.modelo37.util.DBNifValidator;
import pt.prirotia.taxClient.v2008.modelo37.util.SFValidator;
import pt.prirotia.taxClient.v2008.modelo37.ui.Modelo37Html;
import pt.prirotia.taxClient.v2008.modelo37.validator.Modelo37Validator;

/**
 * The declaration's jobs: a new declaration from the launch values, the form names, validation,
 * the printed listing.
 */
public class DeclarationDataTest {

    /**
     * The keys Nif, Exerc and RepFin fill Quadros 1, 2 and 3. Each call returns a new map, so a
     * caller may change its copy without affecting others.
     */
    static Map launchValues() {
        Map values = new HashMap();
        values.put("Nif", "504863797");
        values.put("Exerc", "2015");
        values.put("RepFin", "1234");
        return values;
    }

    /**
     * A complete declaration: two lines in Quadro 6 and two in Quadro 7.
     */
    static Declaracao declaration() {
        // Quadros 1 to 3 come from the launch values; this method sets Quadros 4 and 5 itself.
        Rosto rosto = new DefaultRosto(launchValues());
        rosto.t4.setFQ04_TOC(111111110L);
        rosto.t5.setFQ05_Tipo((byte) 1);
        Table_6.Line_Q06_01 l6 = new Table_6.Line_Q06_01();
        l6.setFQ06_01_06(123456789L);
        l6.setFQ06_01_08((short) 1);
        // Amounts are in cents: 100000 appears as "1.000,00" in the listing, and in the file test
        // 2505 is written as 25.05.
        l6.setFQ06_01_10(100000L);
        rosto.t6.lQ06_01.add(l6);
        // The second line fills every field, while the first leaves 07 and 09 unset, so both the
        // set and the unset paths are exercised.
        l6 = new Table_6.Line_Q06_01();
        l6.setFQ06_01_06(200000004L);
        l6.setFQ06_01_07(100000002L);
        l6.setFQ06_01_08((short) 5);
        l6.setFQ06_01_09("AP <1> & 2");
        l6.setFQ06_01_10(2505L);
        rosto.t6.lQ06_01.add(l6);
        Table_7.Line_Q07_01 l7 = new Table_7.Line_Q07_01();
        l7.setFQ07_01_11(300000006L);
        l7.setFQ07_01_12((short) 8);
        l7.setFQ07_01_13("P-1");
        l7.setFQ07_01_14((short) 2014);
        l7.setFQ07_01_15(12345L);
        rosto.t7.lQ07_01.add(l7);
        // This line leaves field 13 unset; its amount of 5 cents is written as 0.05 in the file
        // test.
        l7 = new Table_7.Line_Q07_01();
        l7.setFQ07_01_11(123456789L);
        l7.setFQ07_01_12((short) 9);
        l7.setFQ07_01_14((short) 2010);
        l7.setFQ07_01_15(5L);
        rosto.t7.lQ07_01.add(l7);
        Declaracao declaracao = new Declaracao();
        declaracao.addForm(DeclaracaoModelo37Params.ROSTO_ID, rosto);
        return declaracao;
    }

    /**
     * Collects the error codes in the order they were recorded. An unset error list gives an empty
     * list, which prints as "[]".
     */
    static List codes(ErrorInfo info) {
        List codes = new ArrayList();
        if (info.getErrors() != null)
            for (int i = 0; i < info.getErrors().size(); i++)
                codes.add(((DeclError) info.getErrors().get(i)).getCode());
        return codes;
    }

    @Test
    public void newDeclarationTakesTheLaunchValues() {
        Rosto rosto = new DefaultRosto(launchValues());
        assertTrue(rosto.t1.hasFQ01_Declarante && rosto.t2.hasFQ02_Ano && rosto.t3.hasFQ03_SF);
        assertEquals(504863797L, rosto.t1.getFQ01_Declarante());
        assertEquals(2015, rosto.t2.getFQ02_Ano());
        assertEquals(1234, rosto.t3.getFQ03_SF());
        // Apart from the three launch values, nothing is filled: there is no TOC and Quadro 6 has
        // no lines.
        assertTrue(!rosto.t4.hasFQ04_TOC && rosto.t6.lQ06_01.isEmpty());

        Map bad = launchValues();
        // The year has the letter O in place of a zero. DefaultRosto has to let the
        // NumberFormatException through rather than accept or drop the value.
        bad.put("Exerc", "2O15");
        try {
            new DefaultRosto(bad);
            fail("a year with a letter O was taken");
        } catch (NumberFormatException e) {
            // expected
        }
    }

    @Test
    public void formNames() {
        DeclaracaoModelo37Params params = DeclaracaoModelo37Params.instance();
        assertEquals("Rosto", params.getFormName("Rosto"));
        assertEquals("Modelo 37", params.getDesignation("Rosto"));
        // Only the Rosto has a designation here, so an unknown form name gives null.
        assertNull(params.getDesignation("Anexo"));
        assertEquals(DeclaracaoModelo37Params.ROSTO_ID, DeclaracaoModelo37Params.IDS_MAP.get("Rosto"));
    }

    @Test
    public void validateACompleteDeclarationAndItsErrors() {
        Declaracao declaracao = declaration();
        // validate returns the number of errors, and a complete declaration has none.
        assertEquals(0, new Modelo37Validator(declaracao).validate());

        Rosto rosto = (Rosto) declaracao.getForm(DeclaracaoModelo37Params.ROSTO_ID);
        Table_7.Line_Q07_01 line = (Table_7.Line_Q07_01) rosto.t7.lQ07_01.get(1);
        // Four edits follow: an out-of-range code and a year after the 2015 exercise on the second
        // Quadro 7 line, an empty line inserted between the two Quadro 6 lines, and a changed
        // declarant NIF. Together they give five errors, each stored on the table it belongs to.
        line.setFQ07_01_12((short) 11);
        line.setFQ07_01_14((short) 2016);
        rosto.t6.lQ06_01.add(1, new Table_6.Line_Q06_01());
        rosto.t1.setFQ01_Declarante(504863798L);

        assertEquals(5, new Modelo37Validator(declaracao).validate());
        assertEquals("[E01]", codes(rosto.t1).toString());
        assertEquals("[E09, E98]", codes(rosto.t6).toString());
        assertEquals("[E30, E34]", codes(rosto.t7).toString());

        DeclError.setParameters(Modelo37ErrorsParameters.getInstance());
        // The first Quadro 7 error, E30, is the one for the invalid code.
        assertEquals("Quadro 7: o código é inválido.", ((DeclError) rosto.t7.getErrors().get(0)).getMessage());
    }

    @Test
    public void registerChecksHandedInByTheCaller() {
        Declaracao declaracao = declaration();
        // The register accepts every NIF except 300000006, which is field 11 of the first Quadro 7
        // line. The office check refuses every NIF for office "1234", the office from the launch
        // values. Exactly two errors follow, C02 on Quadro 1 and C06 on Quadro 7, so no other NIF
        // is checked against office "1234".
        Modelo37Validator validator = new Modelo37Validator(declaracao);
        validator.setDbNifValidator(new DBNifValidator() {
            public boolean validate(long nif) {
                return nif != 300000006L;
            }
        });
        validator.setSfValidator(new SFValidator() {
            public boolean hasNif(String sfCode, long nif) {
                return !"1234".equals(sfCode);
            }
        });
        assertEquals(2, validator.validate());
        Rosto rosto = (Rosto) declaracao.getForm(DeclaracaoModelo37Params.ROSTO_ID);
        assertEquals("[C02]", codes(rosto.t1).toString());
        assertEquals("[C06]", codes(rosto.t7).toString());
        DeclError.setParameters(Modelo37ErrorsParameters.getInstance());
        assertEquals("Quadro 7: o NIF do sujeito passivo 300000006 não consta do registo de contribuintes.",
            ((DeclError) rosto.t7.getErrors().get(0)).getMessage());
    }

    @Test
    public void printedListing() throws Exception {
        // "1.000,00" is the first Quadro 6 amount and "1.025,05" is the Quadro 6 total of 100000 +
        // 2505 cents. The last two checks cover the HTML escaping of field 09 and the text shown
        // for Quadro 5 type 1.
        String html = new Modelo37Html(DeclarationDataTest.declaration(), true).getHtml();
        assertTrue(html.startsWith(Modelo37Html.HEADER));
        assertTrue(html, html.indexOf("504863797") != -1);
        assertTrue(html, html.indexOf("1.000,00") != -1);
        assertTrue(html, html.indexOf("1.025,05") != -1);
        assertTrue(html, html.indexOf("AP &lt;1&gt; &amp; 2") != -1);
        assertTrue(html, html.indexOf("1&#170; Declara&#231;&#227;o do Ano") != -1);
    }
}
