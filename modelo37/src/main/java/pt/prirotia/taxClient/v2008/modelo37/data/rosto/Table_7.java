package pt.prirotia.taxClient.v2008.modelo37.data.rosto;

import java.util.ArrayList;
import java.util.List;

import pt.prirotia.taxClient.common.data.DeclError;
import pt.prirotia.taxClient.common.data.ErrorInfo;

/**
 * Quadro 7: incumprimento, one line per taxpayer. XmlWriter walks every declared field of this
 * class and of its line by reflection, so they declare no other field.
 */
public class Table_7 implements ErrorInfo {

    /**
     * The lines (Line_Q07_01). It must stay an ArrayList: XmlWriter writes no other List.
     */
    public List lQ07_01 = new ArrayList();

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
        return lQ07_01.hashCode();
    }

    /**
     * One line of Quadro 7. Values are absent while their has-flag is false; the policy number is
     * absent while null. The value is in euro cents.
     */
    public static class Line_Q07_01 {

        private long fQ07_01_11;
        public boolean hasFQ07_01_11;
        public int fQ07_01_11FractionDigits = 0;

        private short fQ07_01_12;
        public boolean hasFQ07_01_12;
        public int fQ07_01_12FractionDigits = 0;

        public String fQ07_01_13;

        private short fQ07_01_14;
        public boolean hasFQ07_01_14;
        public int fQ07_01_14FractionDigits = 0;

        private long fQ07_01_15;
        public boolean hasFQ07_01_15;
        public int fQ07_01_15FractionDigits = 2;

        public long getFQ07_01_11() {
            return fQ07_01_11;
        }

        public void setFQ07_01_11(long value) {
            fQ07_01_11 = value;
            hasFQ07_01_11 = true;
        }

        public short getFQ07_01_12() {
            return fQ07_01_12;
        }

        public void setFQ07_01_12(short value) {
            fQ07_01_12 = value;
            hasFQ07_01_12 = true;
        }

        public String getFQ07_01_13() {
            return fQ07_01_13;
        }

        public void setFQ07_01_13(String value) {
            fQ07_01_13 = value;
        }

        public short getFQ07_01_14() {
            return fQ07_01_14;
        }

        public void setFQ07_01_14(short value) {
            fQ07_01_14 = value;
            hasFQ07_01_14 = true;
        }

        public long getFQ07_01_15() {
            return fQ07_01_15;
        }

        public void setFQ07_01_15(long value) {
            fQ07_01_15 = value;
            hasFQ07_01_15 = true;
        }

        /**
         * True when nothing was filled in. An empty policy string counts as filled.
         */
        public boolean isEmpty() {
            return !hasFQ07_01_11 && !hasFQ07_01_12 && fQ07_01_13 == null && !hasFQ07_01_14 && !hasFQ07_01_15;
        }

        public int hashCode() {
            int result = 0;
            result = 29 * result + (hasFQ07_01_11 ? 1 + (int) (fQ07_01_11 ^ (fQ07_01_11 >>> 32)) : 0);
            result = 29 * result + (hasFQ07_01_12 ? 1 + fQ07_01_12 : 0);
            result = 29 * result + (fQ07_01_13 != null ? 1 + fQ07_01_13.hashCode() : 0);
            result = 29 * result + (hasFQ07_01_14 ? 1 + fQ07_01_14 : 0);
            result = 29 * result + (hasFQ07_01_15 ? 1 + (int) (fQ07_01_15 ^ (fQ07_01_15 >>> 32)) : 0);
            return result;
        }
    }
}
