package pt.prirotia.taxClient.v2008.common.data;

/**
 * The names of the forms of one tax.
 */
public interface DesignationTable {

    /**
     * The name of the form of that type; an unknown type throws a RuntimeException.
     */
    public String getFormName(String formType);

    /**
     * The name shown to the user for that type, or null when the type is unknown.
     */
    public String getDesignation(String type);
}
