package pt.prirotia.taxClient.v2008.modelo37.ui.rosto;

import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_2;
import pt.opensoft.swing.base.DropDown_Field;
import pt.opensoft.swing.base.Form;
import pt.opensoft.util.Year;

public class EnhancedUITable_2
extends UITable_2
{
	public EnhancedUITable_2(Form parent, Table_2 data, boolean readOnlyFlag)
	{
		super(parent, data, readOnlyFlag);
	}

	/**
	 * Override de metodo de inicializacao de campos, de forma a disponibilizar
	 * um suporte diferente para o campo Q02_Ano
	 * 
	 * @param readOnlyFlag Indica se o Form se encontra no modo Read Only
	 */
	protected void initializeFields(boolean readOnlyFlag)
	{
		// Replaces the default field setup. No super call is made, so only Q02_Ano is initialized
		// here.
		fQ02_Ano = new DropDown_Field("Ano", "2 ");

		fQ02_Ano.setSize(4);
		// The blank first choice allows no year to be selected.
		fQ02_Ano.addStringChoice(null, null);
		// Anos desde o ano anterior ao corrente ate' 2004
		for (int i = new Year().getYear() - 1; i >= 2004; i--)
		{
			// Years run from last year down to 2004, e.g. 2009 gives 2008..2004. If the current
			// year is 2004 or earlier, only the blank choice exists.
			fQ02_Ano.addShortChoice((short) i, null);
		}
	}

}
