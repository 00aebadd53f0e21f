package pt.prirotia.taxClient.v2008.modelo37.data.rosto;

import java.util.ArrayList;
import java.util.List;

import pt.prirotia.taxClient.common.data.DeclError;
import pt.prirotia.taxClient.common.data.ErrorInfo;

/**
 * Quadro 1: NIF do declarante. XmlWriter walks every declared field of this class by reflection (a private value, its
 * public has-flag and FractionDigits, the errors list), so it declares no other field.
 */
public class Table_1 implements ErrorInfo {

    private long fQ01_Declarante;
    public boolean hasFQ01_Declarante;
    public int fQ01_DeclaranteFractionDigits = 0;

    private List errors;

    public long getFQ01_Declarante() {
        return fQ01_Declarante;
    }

    /**
     * Stores the value and marks it present. To clear it, callers set hasFQ01_Declarante to false.
     */
    public void setFQ01_Declarante(long value) {
        fQ01_Declarante = value;
        hasFQ01_Declarante = true;
    }

    public void addError(DeclError error) {
        if (errors == null)
            errors = new ArrayList();
        errors.add(error);
    }

    public boolean hasErrors() {
        return errors != null && !errors.isEmpty();
    }

    public List getErrors() {
        return errors;
    }

    public void resetErrors() {
        if (errors != null)
            errors.clear();
    }

    public List getChildren() {
        return null;
    }

    /**
     * Changes with the value: an absent value hashes as 0, whatever number is stored.
     */
    public int hashCode() {
        return hasFQ01_Declarante ? 1 + (int) (fQ01_Declarante ^ (fQ01_Declarante >>> 32)) : 0;
    }
}
