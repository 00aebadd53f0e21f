package pt.prirotia.taxClient.v2008.common.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Identifies a form type within a tax, e.g. ("Rosto", "Modelo37"). Two ids are equal when both
 * parts are, so an id serves as a map key.
 */
public class FormId {

    /**
     * Designation table of each tax, registered by the client at start.
     */
    private static Map designations = new HashMap();

    private String formType;
    private String tax;

    public FormId(String formType, String tax) {
        this.formType = formType;
        this.tax = tax;
    }

    public static void addFormDesignation(String tax, DesignationTable table) {
        designations.put(tax, table);
    }

    /**
     * The table registered for the tax, or null.
     */
    public static DesignationTable getFormDesignation(String tax) {
        return (DesignationTable) designations.get(tax);
    }

    public String getFormType() {
        return formType;
    }

    public String getTax() {
        return tax;
    }

    public boolean equals(Object o) {
        if (!(o instanceof FormId))
            return false;
        FormId other = (FormId) o;
        return formType.equals(other.formType) && tax.equals(other.tax);
    }

    public int hashCode() {
        return 29 * formType.hashCode() + tax.hashCode();
    }

    public String toString() {
        return formType;
    }
}
