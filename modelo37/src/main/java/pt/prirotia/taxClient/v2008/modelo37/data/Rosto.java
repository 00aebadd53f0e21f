/*
 * Groups the eight tables of the Rosto form and collects the validation errors raised against it.
 * getChildren lists the tables in a fixed order, which hashCode also follows.
 */
package pt.prirotia.taxClient.v2008.modelo37.data;

import java.util.ArrayList;
import java.util.List;

import pt.prirotia.taxClient.common.data.DeclError;
import pt.prirotia.taxClient.common.data.ErrorInfo;
import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_1;
import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_2;
import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_3;
import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_4;
import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_5;
import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_6;
import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_7;
import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_Inicio;

public class Rosto implements ErrorInfo {
    public Table_Inicio tInicio = new Table_Inicio();
    public Table_1 t1 = new Table_1();
    public Table_2 t2 = new Table_2();
    public Table_3 t3 = new Table_3();
    public Table_4 t4 = new Table_4();
    public Table_5 t5 = new Table_5();
    public Table_6 t6 = new Table_6();
    public Table_7 t7 = new Table_7();

    /**
     * Created on the first addError. Until then getErrors returns null, while hasErrors copes with
     * both null and empty.
     */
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

    /**
     * Clears in place, so a list obtained earlier from getErrors is emptied too; a form that never
     * had errors stays at null.
     */
    public void resetErrors() {
        if (errors != null)
            errors.clear();
    }

    /**
     * Builds a new list on each call, with tInicio first and then t1 to t7.
     */
    public List getChildren() {
        List tables = new ArrayList();

        tables.add(tInicio);
        tables.add(t1);
        tables.add(t2);
        tables.add(t3);
        tables.add(t4);
        tables.add(t5);
        tables.add(t6);
        tables.add(t7);

        return tables;
    }

    public String getName() {
        return "Rosto";
    }

    public String toString() {
        return "Rosto";
    }

    /**
     * Folds the table hashes with multiplier 29 in child order. For example, if only two tables
     * hashed to 1 and 2, the result would be 29*1+2 = 31, so swapping tables changes the value.
     */
    public int hashCode() {
        int result = 0;
        result = 29 * result + tInicio.hashCode();
        result = 29 * result + t1.hashCode();
        result = 29 * result + t2.hashCode();
        result = 29 * result + t3.hashCode();
        result = 29 * result + t4.hashCode();
        result = 29 * result + t5.hashCode();
        result = 29 * result + t6.hashCode();
        result = 29 * result + t7.hashCode();
        return result;
    }
}
