/*
 * Assembles the rosto form from eight tables, Inicio and 1 to 7, each added under a key equal to
 * its label and bound to the matching table of the Rosto data. Tables 2, 7 and Inicio use the
 * Enhanced subclasses. The shorter overload builds the form editable.
 */
package pt.prirotia.taxClient.v2008.modelo37.ui.rosto;

import javax.swing.event.ChangeListener;

import pt.prirotia.taxClient.v2008.modelo37.data.Rosto;
import pt.opensoft.swing.base.Form;
import pt.opensoft.swing.base.FormContainer;

public class Rosto_UI
{
	public static Form createRosto(FormContainer parent, String name, Rosto data,
			ChangeListener listener)
	{
		return createRosto(parent, name, data, listener, false);
	}

	public static Form createRosto(FormContainer parent, String name, Rosto data,
			ChangeListener listener, boolean readOnlyFlag)
	{
		Form Rosto_form = new Form("Rosto", name, listener, parent);

		// The keys given here are the ones DefaultRosto_UI looks up with getTable.
		Rosto_form.add("Inicio", "Inicio", new EnhancedUITable_Inicio(Rosto_form, data.tInicio, readOnlyFlag));
		Rosto_form.add("1", "1", new UITable_1(Rosto_form, data.t1, readOnlyFlag));
		Rosto_form.add("2", "2", new EnhancedUITable_2(Rosto_form, data.t2, readOnlyFlag));
		Rosto_form.add("3", "3", new UITable_3(Rosto_form, data.t3, readOnlyFlag));
		Rosto_form.add("4", "4", new UITable_4(Rosto_form, data.t4, readOnlyFlag));
		Rosto_form.add("5", "5", new UITable_5(Rosto_form, data.t5, readOnlyFlag));
		Rosto_form.add("6", "6", new UITable_6(Rosto_form, data.t6, readOnlyFlag));
		Rosto_form.add("7", "7", new EnhancedUITable_7(Rosto_form, data.t7, readOnlyFlag));
		
		return Rosto_form;
	}

}
