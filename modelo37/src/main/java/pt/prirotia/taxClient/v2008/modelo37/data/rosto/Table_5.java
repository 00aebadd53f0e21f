package pt.prirotia.taxClient.v2008.modelo37.data.rosto;

import java.util.ArrayList;
import java.util.List;

import pt.prirotia.taxClient.common.data.DeclError;
import pt.prirotia.taxClient.common.data.ErrorInfo;

/**
 * Quadro 5: tipo de declaração (1 = primeira do ano, 2 = de substituição). XmlWriter walks every declared field of this class by reflection (a private value, its
 * public has-flag and FractionDigits, the errors list), so it declares no other field.
 */
public class Table_5 implements ErrorInfo {

    private byte fQ05_Tipo;
    public boolean hasFQ05_Tipo;
    public int fQ05_TipoFractionDigits = 0;

    private List errors;

    public byte getFQ05_Tipo() {
        return fQ05_Tipo;
    }

    /**
     * Stores the value and marks it present. To clear it, callers set hasFQ05_Tipo to false.
     */
    public void setFQ05_Tipo(byte value) {
        fQ05_Tipo = value;
        hasFQ05_Tipo = true;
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
        return hasFQ05_Tipo ? 1 + (int) (fQ05_Tipo ^ ((long) fQ05_Tipo >>> 32)) : 0;
    }
}
