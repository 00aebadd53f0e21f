package pt.prirotia.taxClient.v2008.modelo37.data.rosto;

import java.util.ArrayList;
import java.util.List;

import pt.prirotia.taxClient.common.data.DeclError;
import pt.prirotia.taxClient.common.data.ErrorInfo;

/**
 * Quadro 6: encargos/aplicações, one line per holder. XmlWriter walks every declared field of this
 * class and of its line by reflection, so they declare no other field.
 */
public class Table_6 implements ErrorInfo {

    /**
     * The lines (Line_Q06_01). It must stay an ArrayList: XmlWriter writes no other List.
     */
    public List lQ06_01 = new ArrayList();

    private List errors;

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

    public int hashCode() {
        return lQ06_01.hashCode();
    }

    /**
     * One line of Quadro 6. Values are absent while their has-flag is false; the policy number is
     * absent while null. The value is in euro cents.
     */
    public static class Line_Q06_01 {

        private long fQ06_01_06;
        public boolean hasFQ06_01_06;
        public int fQ06_01_06FractionDigits = 0;

        private long fQ06_01_07;
        public boolean hasFQ06_01_07;
        public int fQ06_01_07FractionDigits = 0;

        private short fQ06_01_08;
        public boolean hasFQ06_01_08;
        public int fQ06_01_08FractionDigits = 0;

        public String fQ06_01_09;

        private long fQ06_01_10;
        public boolean hasFQ06_01_10;
        public int fQ06_01_10FractionDigits = 2;

        public long getFQ06_01_06() {
            return fQ06_01_06;
        }

        public void setFQ06_01_06(long value) {
            fQ06_01_06 = value;
            hasFQ06_01_06 = true;
        }

        public long getFQ06_01_07() {
            return fQ06_01_07;
        }

        public void setFQ06_01_07(long value) {
            fQ06_01_07 = value;
            hasFQ06_01_07 = true;
        }

        public short getFQ06_01_08() {
            return fQ06_01_08;
        }

        public void setFQ06_01_08(short value) {
            fQ06_01_08 = value;
            hasFQ06_01_08 = true;
        }

        public String getFQ06_01_09() {
            return fQ06_01_09;
        }

        public void setFQ06_01_09(String value) {
            fQ06_01_09 = value;
        }

        public long getFQ06_01_10() {
            return fQ06_01_10;
        }

        public void setFQ06_01_10(long value) {
            fQ06_01_10 = value;
            hasFQ06_01_10 = true;
        }

        /**
         * True when nothing was filled in. An empty policy string counts as filled.
         */
        public boolean isEmpty() {
            return !hasFQ06_01_06 && !hasFQ06_01_07 && !hasFQ06_01_08 && fQ06_01_09 == null && !hasFQ06_01_10;
        }

        public int hashCode() {
            int result = 0;
            result = 29 * result + (hasFQ06_01_06 ? 1 + (int) (fQ06_01_06 ^ (fQ06_01_06 >>> 32)) : 0);
            result = 29 * result + (hasFQ06_01_07 ? 1 + (int) (fQ06_01_07 ^ (fQ06_01_07 >>> 32)) : 0);
            result = 29 * result + (hasFQ06_01_08 ? 1 + fQ06_01_08 : 0);
            result = 29 * result + (fQ06_01_09 != null ? 1 + fQ06_01_09.hashCode() : 0);
            result = 29 * result + (hasFQ06_01_10 ? 1 + (int) (fQ06_01_10 ^ (fQ06_01_10 >>> 32)) : 0);
            return result;
        }
    }
}
