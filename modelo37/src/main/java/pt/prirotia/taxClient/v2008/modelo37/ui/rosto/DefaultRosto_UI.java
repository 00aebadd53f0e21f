/*
 * Builds the rosto form and, when initial values are supplied, locks the fields that identify the
 * declaration: the declarant NIF in table 1, the year in table 2 and the SF field in table 3.
 */
package pt.prirotia.taxClient.v2008.modelo37.ui.rosto;

import java.util.Map;

import javax.swing.event.ChangeListener;

import pt.prirotia.taxClient.v2008.modelo37.data.Rosto;
import pt.opensoft.swing.base.Form;
import pt.opensoft.swing.base.FormContainer;

public class DefaultRosto_UI extends Rosto_UI
{
    public static Form createRosto(FormContainer parent,
                                      String name,
                                      Rosto data,
                                      ChangeListener listener,
                                      Map initialValues)
    {
        Form rostoForm = Rosto_UI.createRosto(parent, name, data, listener);
        return createRosto(rostoForm, initialValues);
    }

    public static Form createRosto(Form rostoForm,
                                      Map initialValues)
    {
        // Only whether the map is null matters; its contents are not consulted. The casts rely on
        // Rosto_UI registering tables under the keys "1", "2" and "3" as UITable_1, a UITable_2
        // subclass and UITable_3.
        if (initialValues != null)
        {
            // Retirar editabilidade do NIF na tabela Q01
            ((UITable_1)rostoForm.getTable("1")).fQ01_Declarante.setEditable(false);
        	
            // Retirar editabilidade do ano para tabela Q02 e do SF para tabela Q03
            ((UITable_2)rostoForm.getTable("2")).fQ02_Ano.setEditable(false);
            ((UITable_3)rostoForm.getTable("3")).fQ03_SF.setEditable(false);
        	
        }
        return rostoForm;
    }
}
