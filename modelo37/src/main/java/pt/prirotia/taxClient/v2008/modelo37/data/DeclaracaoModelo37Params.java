/*
 * Holds the Modelo 37 constants and the keys read from the initial-values map. It also acts,
 * through one shared instance, as the designation table for its single form, Rosto. IDS_MAP links
 * that form name to ROSTO_ID, and the DesignationTable methods accept only that name.
 */
package pt.prirotia.taxClient.v2008.modelo37.data;

import java.util.HashMap;
import java.util.Map;

import pt.prirotia.taxClient.v2008.common.data.DesignationTable;
import pt.prirotia.taxClient.v2008.common.data.FormId;

public class DeclaracaoModelo37Params implements DesignationTable {

    private static DeclaracaoModelo37Params _instance = new DeclaracaoModelo37Params();

    public static DeclaracaoModelo37Params instance() {
        return _instance;
    }

    public static final String TAX = "Modelo37";
    public static final String TAX_NAME = "Modelo37";
    public static final int MAX_SIZE = 4000000;

    public static final String APPLET = "Applet";

    public static final String ROSTO = "Rosto";
    public static final String ROSTO_NAME = "Rosto";
    public static final FormId ROSTO_ID = new FormId(ROSTO, TAX);

    public static final String NIF = "Nif";
    public static final String NOME = "Nome";
    public static final String REP_FIN = "RepFin";
    public static final String EXERCICIO = "Exerc";
    public static final String REGIAO = "Regiao";
    public static final String IMPRESSOS = "Impressos";

    public static final String READ_WRITE = "ReadWrite";
    public static final String READ_ONLY_FLAG = "N";

    public static final String NIF_TOC = "TOC";
    public static final String ON_FLAG = "ON";

    public static final String MOD_ENTREGA = "modoEntrega";

    /**
     * Must stay below ROSTO_ID: static fields initialise in source order, so getIdsMap would
     * otherwise store a null FormId.
     */
    public static final Map IDS_MAP = getIdsMap();
    public static final String PACKAGE_BASE = "pt.prirotia.taxClient.v2008.modelo37.data";

    private static Map getIdsMap() {
        HashMap map = new HashMap();
        map.put(ROSTO, ROSTO_ID);
        return map;
    }

    /**
     * Any formType other than "Rosto" throws, and a null formType fails on the equals call.
     */
    public String getFormName(String formType) {
        if(formType.equals(ROSTO))
            return ROSTO;

        throw new RuntimeException("Invalid formType:" + formType);
    }

    /**
     * Unlike getFormName, an unknown or null type returns null instead of throwing.
     */
    public String getDesignation(String type) {
        if (ROSTO.equals(type))
            return "Modelo 37";
        return null;
    }

}
