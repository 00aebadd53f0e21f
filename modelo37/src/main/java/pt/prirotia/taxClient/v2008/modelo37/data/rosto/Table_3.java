package pt.prirotia.taxClient.v2008.modelo37.data.rosto;

import java.util.ArrayList;
import java.util.List;

import pt.prirotia.taxClient.common.data.DeclError;
import pt.prirotia.taxClient.common.data.ErrorInfo;

/**
 * Quadro 3: código do serviço de finanças. XmlWriter walks every declared field of this class by reflection (a private value, its
 * public has-flag and FractionDigits, the errors list), so it declares no other field.
 */
public class Table_3 implements ErrorInfo {

    private short fQ03_SF;
    public boolean hasFQ03_SF;
    public int fQ03_SFFractionDigits = 0;

    private List errors;

    public short getFQ03_SF() {
        return fQ03_SF;
    }

    /**
     * Stores the value and marks it present. To clear it, callers set hasFQ03_SF to false.
     */
    public void setFQ03_SF(short value) {
        fQ03_SF = value;
        hasFQ03_SF = true;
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
        return hasFQ03_SF ? 1 + (int) (fQ03_SF ^ ((long) fQ03_SF >>> 32)) : 0;
    }
}
