package pt.prirotia.taxClient.v2008.modelo37.data.rosto;

import java.util.ArrayList;
import java.util.List;

import pt.prirotia.taxClient.common.data.DeclError;
import pt.prirotia.taxClient.common.data.ErrorInfo;

/**
 * Quadro 2: ano. XmlWriter walks every declared field of this class by reflection (a private value, its
 * public has-flag and FractionDigits, the errors list), so it declares no other field.
 */
public class Table_2 implements ErrorInfo {

    private short fQ02_Ano;
    public boolean hasFQ02_Ano;
    public int fQ02_AnoFractionDigits = 0;

    private List errors;

    public short getFQ02_Ano() {
        return fQ02_Ano;
    }

    /**
     * Stores the value and marks it present. To clear it, callers set hasFQ02_Ano to false.
     */
    public void setFQ02_Ano(short value) {
        fQ02_Ano = value;
        hasFQ02_Ano = true;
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
        return hasFQ02_Ano ? 1 + (int) (fQ02_Ano ^ ((long) fQ02_Ano >>> 32)) : 0;
    }
}
