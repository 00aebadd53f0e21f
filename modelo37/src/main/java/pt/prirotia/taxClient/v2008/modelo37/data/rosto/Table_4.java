package pt.prirotia.taxClient.v2008.modelo37.data.rosto;

import java.util.ArrayList;
import java.util.List;

import pt.prirotia.taxClient.common.data.DeclError;
import pt.prirotia.taxClient.common.data.ErrorInfo;

/**
 * Quadro 4: NIF do técnico oficial de contas. XmlWriter walks every declared field of this class by reflection (a private value, its
 * public has-flag and FractionDigits, the errors list), so it declares no other field.
 */
public class Table_4 implements ErrorInfo {

    private long fQ04_TOC;
    public boolean hasFQ04_TOC;
    public int fQ04_TOCFractionDigits = 0;

    private List errors;

    public long getFQ04_TOC() {
        return fQ04_TOC;
    }

    /**
     * Stores the value and marks it present. To clear it, callers set hasFQ04_TOC to false.
     */
    public void setFQ04_TOC(long value) {
        fQ04_TOC = value;
        hasFQ04_TOC = true;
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
        return hasFQ04_TOC ? 1 + (int) (fQ04_TOC ^ (fQ04_TOC >>> 32)) : 0;
    }
}
