package pt.prirotia.taxClient.v2008.modelo37.ui.rosto;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_Inicio;
import pt.opensoft.swing.base.Form;
import pt.opensoft.swing.base.UITable;

/**
 * Start panel of the form. It has no fields and keeps its Table_Inicio only to return it through
 * getData.
 */
public class UITable_Inicio
extends UITable
{
	//Data Members
	protected Table_Inicio data;

	/**
	 * Builds the (empty) start panel.
	 */
	public UITable_Inicio (Form parent, Table_Inicio data, boolean readOnlyFlag)
	{
		super(parent,  " Inicio ", " Inicio ");

		this.data = data;

		// Overrides of initializeFields run here, inside this constructor, before any subclass
		// field initializers.
		initializeFields(readOnlyFlag);

		setLayout(new BorderLayout());
		add(buildHeader(),BorderLayout.NORTH);

		JPanel main = new JPanel();
		main.setBorder(new LineBorder(Color.BLACK));

		// The main panel stays empty, so only its black border and the header are shown.
		main.setLayout(new BorderLayout());
		add(main);

		fillDependencies();
		updateView();
		addListeners();
	}

	protected void initializeFields(boolean readOnlyFlag) {
	}

	/**
	 * Overridable method for adding listeners
	 */
	protected void addListeners()
	{
	}

	/**
	 * Updates the data with form values.  Should be called when data needs to be sent back.
	 */
	protected void updateData()
	{
	}

	/**
	 * Updates data on depending fields which is based on information provided by this form.
	 */
	protected void updateCrossBindings ()
	{
		updateCrossBindings(null);
	}

	protected void updateCrossBindings (JComponent focusedComponent)
	{
	}

	/**
	 * Updates the view with data values.  Should be called when data is on screen.
	 */
	protected void updateView ()
	{
		if (data == null) return;
	}

	/**
	 * Applies different validation and behaviour to the different form fields.
	 */
	protected void applyValidationsAndBehaviour ()
	{
	}

	void fillDependencies ()
	{
	}

	public Object getData ()
	{
		return (data);
	}

	public void setData (Object data)
	{
		// Null is accepted. A value that is not a Table_Inicio throws ClassCastException.
		this.data = (Table_Inicio) data;
	}


	//Click Listener
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
	}


}
