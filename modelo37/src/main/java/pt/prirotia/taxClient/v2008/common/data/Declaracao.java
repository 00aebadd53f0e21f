package pt.prirotia.taxClient.v2008.common.data;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import pt.opensoft.util.DateTime;

/**
 * A declaration in memory: its forms, keyed by FormId in the order they were first added.
 */
public class Declaracao {

    private Map forms = new LinkedHashMap();
    private String id;
    private DateTime lastModificationDate;

    /**
     * The form stored under that id, or null.
     */
    public Object getForm(FormId id) {
        return forms.get(id);
    }

    /**
     * Stores the form, in place of any other form with the same id.
     */
    public void addForm(FormId id, Object form) {
        forms.put(id, form);
    }

    /**
     * The ids of the forms, in order.
     */
    public Iterator getFormIds() {
        return forms.keySet().iterator();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public DateTime getLastModificationDate() {
        return lastModificationDate;
    }

    public void setLastModificationDate(DateTime date) {
        lastModificationDate = date;
    }
}
