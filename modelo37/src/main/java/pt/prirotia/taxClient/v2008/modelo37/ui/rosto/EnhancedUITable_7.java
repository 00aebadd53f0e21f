/*
 * Builds the column fields of table 7's grid, where each row holds a taxpayer NIF, a code, a
 * policy number, the year of payments and their amount. It registers focus hooks for each column
 * and for the grid as a whole.
 */
package pt.prirotia.taxClient.v2008.modelo37.ui.rosto;

import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_7;
import pt.opensoft.swing.base.Alpha_Field;
import pt.opensoft.swing.base.ColumnGroupModel;
import pt.opensoft.swing.base.DropDown_Field;
import pt.opensoft.swing.base.Form;
import pt.opensoft.swing.base.Money_Field;
import pt.opensoft.swing.base.NIF_Field;
import pt.opensoft.swing.base.UIField;
import pt.opensoft.util.Year;

/**
 * Form para dados do quadro 7
 * 
 */
public class EnhancedUITable_7 extends UITable_7
{
	public EnhancedUITable_7(Form parent, Table_7 data, boolean readOnlyFlag)
	{
		super(parent, data, readOnlyFlag);
	}

	protected void initializeFields(boolean readOnlyFlag)
	{
		NIF_Field col_fQ07_01_11 = new NIF_Field("NIF do Sujeito Passivo", "11");
		addFocusHook("fQ07_01.Q07_01_11", col_fQ07_01_11.component);
		
		// The code choices are a blank entry followed by 8, 9, 10, 12, 19 and 20, in that order.
		DropDown_Field col_fQ07_01_12 = new DropDown_Field("Código", "12");
		addFocusHook("fQ07_01.Q07_01_12", col_fQ07_01_12.component);
		col_fQ07_01_12.addStringChoice(null, null);
	    col_fQ07_01_12.addShortChoice((short)8,null);
	    col_fQ07_01_12.addShortChoice((short)9,null);
	    col_fQ07_01_12.addShortChoice((short)10,null);
	    col_fQ07_01_12.addShortChoice((short)12,null);
	    col_fQ07_01_12.addShortChoice((short)19,null);
	    col_fQ07_01_12.addShortChoice((short)20,null);

		Alpha_Field col_fQ07_01_13 = new Alpha_Field("Número da Apólice", "13");
		addFocusHook("fQ07_01.Q07_01_13", col_fQ07_01_13.component);
		col_fQ07_01_13.setSize(20);

		DropDown_Field col_fQ07_01_14 = new DropDown_Field("Ano das Entregas", "14");
		addFocusHook("fQ07_01.Q07_01_14", col_fQ07_01_14.component);
		col_fQ07_01_14.addStringChoice(null, null);
	    // After a blank choice, the years run from the one before the current year down to 1989
	    // inclusive, newest first, so the range moves with the system clock.
	    for (int i=new Year().getYear()-1; i>=1989; i--)
	    {
	      col_fQ07_01_14.addShortChoice((short)i,null);
	    }
		
		Money_Field col_fQ07_01_15 = new Money_Field("Valor das Entregas", "15");
		addFocusHook("fQ07_01.Q07_01_15", col_fQ07_01_15.component);
		col_fQ07_01_15.setSize(12);

		// The field array and the name array are matched by position, so a column added to one
		// must be added to the other at the same index.
		fQ07_01 =
				getFQ07_01(
					"",
					"1",
				new UIField[] { col_fQ07_01_11, col_fQ07_01_12, col_fQ07_01_13, col_fQ07_01_14,
						col_fQ07_01_15 },
				new String[] { "Q07_01_11", "Q07_01_12", "Q07_01_13", "Q07_01_14", "Q07_01_15" },
				new Wrapper_fQ07_01(),
				new ColumnGroupModel[] {},
				9999999);
		
		// The whole grid is hooked under "f1", separate from the per-column keys of the form
		// "fQ07_01.<column>".
		addFocusHook("f1", fQ07_01.component);
	}


}
