/*
 * Builds the Swing panel for table 7, which holds one repeatable group of five columns bound to
 * the row list `lQ07_01` of a `Table_7`. The constructor first creates the column fields and the
 * group in `initializeFields`, then lays out the group with spacer labels and a filler panel, and
 * then calls `fillDependencies`, `updateView` and `addListeners` in that order. The inner
 * `Wrapper_fQ07_01` model reads and edits that row list in place through `UITable_7.this.data` on
 * every call, so the model needs a non-null data object before the table asks it for rows. Focus
 * handling stops an active cell edit when focus leaves the table, so the typed value reaches the
 * row.
 */
package pt.prirotia.taxClient.v2008.modelo37.ui.rosto;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;

import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_7;
import pt.opensoft.swing.base.Alpha_Field;
import pt.opensoft.swing.base.ColumnGroupModel;
import pt.opensoft.swing.base.DropDown_Field;
import pt.opensoft.swing.base.ExtensibleTableModel;
import pt.opensoft.swing.base.Form;
import pt.opensoft.swing.base.Group_Field;
import pt.opensoft.swing.base.Money_Field;
import pt.opensoft.swing.base.NIF_Field;
import pt.opensoft.swing.base.UIField;
import pt.opensoft.swing.base.UITable;

public class UITable_7
extends UITable
{
	//Data Members
	protected Table_7 data;
	//UI Features
	public Group_Field fQ07_01;

	/**
	 * Builds the panel with the repetitive group of table 7.
	 */
	public UITable_7 (Form parent, Table_7 data, boolean readOnlyFlag)
	{
		super(parent,  " Incumprimento ", " 7 ");

		this.data = data;

		// This must run before the layout code, because it creates `fQ07_01`. Without it, the
		// `fQ07_01.component` used below would still be null.
		initializeFields(readOnlyFlag);

		setLayout(new BorderLayout());
		add(buildHeader(),BorderLayout.NORTH);

		JPanel main = new JPanel();
		main.setBorder(new LineBorder(Color.BLACK));
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.fill = GridBagConstraints.NONE;
		main.setLayout(new GridBagLayout());

		// The group field goes in first with the fourth argument 25, unlike the value 1 used for
		// every spacer below.
		this.setConstraints(constraints,0,0,1,25,1.0,0.0,5,5,5,5,GridBagConstraints.BOTH);
		main.add(fQ07_01.component,constraints);
		// The group's focusable component is registered under "fQ07_01". `initializeFields`
		// already registered "f1" for its outer component and "fQ07_01.Q07_01_xx" for each column.
		this.addFocusHook("fQ07_01",fQ07_01.getFocusableComponent());
		this.setConstraints(constraints,0,1,1,1,1.0,0.0,5,5,5,5,GridBagConstraints.BOTH);
		// Each of the following 24 pairs adds an empty, borderless, centred label, with the second
		// setConstraints argument stepping from 1 to 24.
		main.add(this.localLabel("",SwingConstants.CENTER,BorderFactory.createEmptyBorder()),constraints);
		this.setConstraints(constraints,0,2,1,1,1.0,0.0,5,5,5,5,GridBagConstraints.BOTH);
		main.add(this.localLabel("",SwingConstants.CENTER,BorderFactory.createEmptyBorder()),constraints);
		this.setConstraints(constraints,0,3,1,1,1.0,0.0,5,5,5,5,GridBagConstraints.BOTH);
		main.add(this.localLabel("",SwingConstants.CENTER,BorderFactory.createEmptyBorder()),constraints);
		this.setConstraints(constraints,0,4,1,1,1.0,0.0,5,5,5,5,GridBagConstraints.BOTH);
		main.add(this.localLabel("",SwingConstants.CENTER,BorderFactory.createEmptyBorder()),constraints);
		this.setConstraints(constraints,0,5,1,1,1.0,0.0,5,5,5,5,GridBagConstraints.BOTH);
		main.add(this.localLabel("",SwingConstants.CENTER,BorderFactory.createEmptyBorder()),constraints);
		this.setConstraints(constraints,0,6,1,1,1.0,0.0,5,5,5,5,GridBagConstraints.BOTH);
		main.add(this.localLabel("",SwingConstants.CENTER,BorderFactory.createEmptyBorder()),constraints);
		this.setConstraints(constraints,0,7,1,1,1.0,0.0,5,5,5,5,GridBagConstraints.BOTH);
		main.add(this.localLabel("",SwingConstants.CENTER,BorderFactory.createEmptyBorder()),constraints);
		this.setConstraints(constraints,0,8,1,1,1.0,0.0,5,5,5,5,GridBagConstraints.BOTH);
		main.add(this.localLabel("",SwingConstants.CENTER,BorderFactory.createEmptyBorder()),constraints);
		this.setConstraints(constraints,0,9,1,1,1.0,0.0,5,5,5,5,GridBagConstraints.BOTH);
		main.add(this.localLabel("",SwingConstants.CENTER,BorderFactory.createEmptyBorder()),constraints);
		this.setConstraints(constraints,0,10,1,1,1.0,0.0,5,5,5,5,GridBagConstraints.BOTH);
		main.add(this.localLabel("",SwingConstants.CENTER,BorderFactory.createEmptyBorder()),constraints);
		this.setConstraints(constraints,0,11,1,1,1.0,0.0,5,5,5,5,GridBagConstraints.BOTH);
		main.add(this.localLabel("",SwingConstants.CENTER,BorderFactory.createEmptyBorder()),constraints);
		this.setConstraints(constraints,0,12,1,1,1.0,0.0,5,5,5,5,GridBagConstraints.BOTH);
		main.add(this.localLabel("",SwingConstants.CENTER,BorderFactory.createEmptyBorder()),constraints);
		this.setConstraints(constraints,0,13,1,1,1.0,0.0,5,5,5,5,GridBagConstraints.BOTH);
		main.add(this.localLabel("",SwingConstants.CENTER,BorderFactory.createEmptyBorder()),constraints);
		this.setConstraints(constraints,0,14,1,1,1.0,0.0,5,5,5,5,GridBagConstraints.BOTH);
		main.add(this.localLabel("",SwingConstants.CENTER,BorderFactory.createEmptyBorder()),constraints);
		this.setConstraints(constraints,0,15,1,1,1.0,0.0,5,5,5,5,GridBagConstraints.BOTH);
		main.add(this.localLabel("",SwingConstants.CENTER,BorderFactory.createEmptyBorder()),constraints);
		this.setConstraints(constraints,0,16,1,1,1.0,0.0,5,5,5,5,GridBagConstraints.BOTH);
		main.add(this.localLabel("",SwingConstants.CENTER,BorderFactory.createEmptyBorder()),constraints);
		this.setConstraints(constraints,0,17,1,1,1.0,0.0,5,5,5,5,GridBagConstraints.BOTH);
		main.add(this.localLabel("",SwingConstants.CENTER,BorderFactory.createEmptyBorder()),constraints);
		this.setConstraints(constraints,0,18,1,1,1.0,0.0,5,5,5,5,GridBagConstraints.BOTH);
		main.add(this.localLabel("",SwingConstants.CENTER,BorderFactory.createEmptyBorder()),constraints);
		this.setConstraints(constraints,0,19,1,1,1.0,0.0,5,5,5,5,GridBagConstraints.BOTH);
		main.add(this.localLabel("",SwingConstants.CENTER,BorderFactory.createEmptyBorder()),constraints);
		this.setConstraints(constraints,0,20,1,1,1.0,0.0,5,5,5,5,GridBagConstraints.BOTH);
		main.add(this.localLabel("",SwingConstants.CENTER,BorderFactory.createEmptyBorder()),constraints);
		this.setConstraints(constraints,0,21,1,1,1.0,0.0,5,5,5,5,GridBagConstraints.BOTH);
		main.add(this.localLabel("",SwingConstants.CENTER,BorderFactory.createEmptyBorder()),constraints);
		this.setConstraints(constraints,0,22,1,1,1.0,0.0,5,5,5,5,GridBagConstraints.BOTH);
		main.add(this.localLabel("",SwingConstants.CENTER,BorderFactory.createEmptyBorder()),constraints);
		this.setConstraints(constraints,0,23,1,1,1.0,0.0,5,5,5,5,GridBagConstraints.BOTH);
		main.add(this.localLabel("",SwingConstants.CENTER,BorderFactory.createEmptyBorder()),constraints);
		this.setConstraints(constraints,0,24,1,1,1.0,0.0,5,5,5,5,GridBagConstraints.BOTH);
		main.add(this.localLabel("",SwingConstants.CENTER,BorderFactory.createEmptyBorder()),constraints);

		// A blank `JPanel` after the last spacer closes the grid, placed with the shorter
		// `setConstraints` overload.
		this.setConstraints(constraints,0,25,1,1,1.0,1.0);
		main.add(new JPanel(),constraints);

		add(main);

		// Listeners are attached last, so no action or focus event from the group reaches this
		// panel while it is still being built and filled.
		fillDependencies();
		updateView();
		addListeners();
	}

	/**
	 * Creates the five column fields and registers each under the key "fQ07_01.<column id>".
	 * `readOnlyFlag` is not read here.
	 */
	protected void initializeFields(boolean readOnlyFlag) {
		//11 - NIF do Sujeito Passivo - NIF Field
		NIF_Field col_fQ07_01_11 = new NIF_Field( "NIF do Sujeito Passivo", "11");
		this.addFocusHook("fQ07_01.Q07_01_11",col_fQ07_01_11.component);

		//12 - Código - DropDown Field
		DropDown_Field col_fQ07_01_12 = new DropDown_Field( "Código", "12");
		this.addFocusHook("fQ07_01.Q07_01_12",col_fQ07_01_12.component);

		// Every choice list starts with a null entry so a cell can be left empty. The model turns
		// null into clearing the matching flag on the line.
		col_fQ07_01_12.addStringChoice(null,null);
		col_fQ07_01_12.addShortChoice((short)8,null);
		col_fQ07_01_12.addShortChoice((short)9,null);
		col_fQ07_01_12.addShortChoice((short)10,null);
		col_fQ07_01_12.addShortChoice((short)12,null);
		col_fQ07_01_12.addShortChoice((short)19,null);
		col_fQ07_01_12.addShortChoice((short)20,null);

		//13 - Número da Apólice - Alpha Field
		Alpha_Field col_fQ07_01_13 = new Alpha_Field( "Número da Apólice", "13");
		this.addFocusHook("fQ07_01.Q07_01_13",col_fQ07_01_13.component);

		col_fQ07_01_13.setSize(20);

		//14 - Ano das Entregas - DropDown Field
		DropDown_Field col_fQ07_01_14 = new DropDown_Field( "Ano das Entregas", "14");
		this.addFocusHook("fQ07_01.Q07_01_14",col_fQ07_01_14.component);

		// The year choices run downward from 2012 to 1989, giving 24 years after the empty entry.
		col_fQ07_01_14.addStringChoice(null,null);
		col_fQ07_01_14.addShortChoice((short)2012,null);
		col_fQ07_01_14.addShortChoice((short)2011,null);
		col_fQ07_01_14.addShortChoice((short)2010,null);
		col_fQ07_01_14.addShortChoice((short)2009,null);
		col_fQ07_01_14.addShortChoice((short)2008,null);
		col_fQ07_01_14.addShortChoice((short)2007,null);
		col_fQ07_01_14.addShortChoice((short)2006,null);
		col_fQ07_01_14.addShortChoice((short)2005,null);
		col_fQ07_01_14.addShortChoice((short)2004,null);
		col_fQ07_01_14.addShortChoice((short)2003,null);
		col_fQ07_01_14.addShortChoice((short)2002,null);
		col_fQ07_01_14.addShortChoice((short)2001,null);
		col_fQ07_01_14.addShortChoice((short)2000,null);
		col_fQ07_01_14.addShortChoice((short)1999,null);
		col_fQ07_01_14.addShortChoice((short)1998,null);
		col_fQ07_01_14.addShortChoice((short)1997,null);
		col_fQ07_01_14.addShortChoice((short)1996,null);
		col_fQ07_01_14.addShortChoice((short)1995,null);
		col_fQ07_01_14.addShortChoice((short)1994,null);
		col_fQ07_01_14.addShortChoice((short)1993,null);
		col_fQ07_01_14.addShortChoice((short)1992,null);
		col_fQ07_01_14.addShortChoice((short)1991,null);
		col_fQ07_01_14.addShortChoice((short)1990,null);
		col_fQ07_01_14.addShortChoice((short)1989,null);

		//15 - Valor das Entregas - Money Field
		Money_Field col_fQ07_01_15 = new Money_Field( "Valor das Entregas", "15");
		this.addFocusHook("fQ07_01.Q07_01_15",col_fQ07_01_15.component);

		col_fQ07_01_15.setSize(12);

		//Q07_01 - Group_Field
		fQ07_01 = this.getFQ07_01("", "1", new UIField[] {col_fQ07_01_11,col_fQ07_01_12,col_fQ07_01_13,col_fQ07_01_14,col_fQ07_01_15},new String[] {"Q07_01_11","Q07_01_12","Q07_01_13","Q07_01_14","Q07_01_15"},new Wrapper_fQ07_01(),new ColumnGroupModel[]{},9999999);
		this.addFocusHook("f1",fQ07_01.component);
	}

	/**
	 * Allows subclasses to supply another Group_Field implementation
	 */
	protected Group_Field  getFQ07_01(String desc, String num, UIField[] columns, String[] ids, ExtensibleTableModel model, ColumnGroupModel[] columnGroupModels, int maxLines)
	{
		// The arguments are passed through unchanged, so an override receives exactly the columns,
		// ids, model and limit built in `initializeFields`.
		return new Group_Field(desc, num,  columns, ids, model,columnGroupModels,maxLines);
	}

	/**
	 * Overridable method for adding listeners
	 */
	protected void addListeners()
	{
		// The panel itself is the listener, so the group's events arrive at `actionPerformed` and
		// `focusLost` below.
		fQ07_01.addActionListener(this);
		fQ07_01.addFocusListener(this);
	}

	/**
	 * Updates the data with form values.  Should be called when data needs to be sent back.
	 */
	final protected void updateData()
	{
	}

	/**
	 * Updates data on depending fields which is based on information provided by this form.
	 */
	protected void updateCrossBindings ()
	{
		// Delegates with a null focused component. The one-argument version below does nothing in
		// this class.
		updateCrossBindings(null);
	}

	protected void updateCrossBindings (JComponent focusedComponent)
	{
	}

	/**
	 * Updates the view with data values.  Should be called when data is on screen.
	 */
	final protected void updateView ()
	{
		// Nothing is copied into fields here, because the group shows rows by reading the model
		// directly.
		if (data == null) return;
	}

	/**
	 * Applies different validation and behaviour to the different form fields.
	 */
	final protected void applyValidationsAndBehaviour ()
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
		// The cast throws `ClassCastException` for any other type. Since the model reaches the
		// data through this field each time, the table shows the new object's rows from the next
		// call onward.
		this.data = (Table_7) data;
	}

	/**
	 * Adapter between the group's `JTable` and `data.lQ07_01`, in which each row is a
	 * `Table_7.Line_Q07_01` and columns 0 to 4 map to fields 11 to 15.
	 */
	class Wrapper_fQ07_01 extends ExtensibleTableModel {
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Every column, and any index beyond them, reports editable.
			switch(columnIndex) {
				case 0: return true;
				case 1: return true;
				case 2: return true;
				case 3: return true;
				case 4: return true;
				default: return true;
			}

		}
		public int getColumnCount() {
			return 5;
		}
		public int getRowCount () {
		// The size is read live on each call, so rows added or removed through the data object
		// show up without any cached count.
		return UITable_7.this.data.lQ07_01.size();
		}
		public Object getValueAt (int rowIndex, int columnIndex) {
			// The numeric columns report "not set" as null using the line's has-flags. The text
			// column uses its null reference instead. Set values are returned as new boxed objects
			// of the type each field edits.
			Table_7.Line_Q07_01 line = (Table_7.Line_Q07_01)UITable_7.this.data.lQ07_01.get(rowIndex);
			switch(columnIndex) {
			case 0:
				if (!line.hasFQ07_01_11) return null;
				return new Long(line.getFQ07_01_11());
			case 1:
				if (!line.hasFQ07_01_12) return null;
				return new Short(line.getFQ07_01_12());
			case 2:
				if (line.fQ07_01_13 == null) return null;
				return new String(line.getFQ07_01_13());
			case 3:
				if (!line.hasFQ07_01_14) return null;
				return new Short(line.getFQ07_01_14());
			case 4:
				if (!line.hasFQ07_01_15) return null;
				return new Long(line.getFQ07_01_15());
			default: return null;
			}
		}

		/**
		 * For a null value, a numeric column only clears its has-flag and leaves the stored number
		 * untouched, while the text column is set to null. A non-null value is cast to `Long`,
		 * `Short` or `String` to match the column's field, so any other type throws
		 * `ClassCastException`.
		 */
		public void setValueAt (Object aValue, int rowIndex, int columnIndex) {
		 Table_7.Line_Q07_01 line = (Table_7.Line_Q07_01)UITable_7.this.data.lQ07_01.get(rowIndex);
			switch(columnIndex) {
			case 0:
				if (aValue == null) {
					line.hasFQ07_01_11 = false;
					break;
				}else{
					line.setFQ07_01_11(((Long)aValue).longValue());
				}
				break;
			case 1:
				if (aValue == null) {
					line.hasFQ07_01_12 = false;
					break;
				}else{
					line.setFQ07_01_12(((Short)aValue).shortValue());
				}
				break;
			case 2:
				if (aValue == null) {
					line.fQ07_01_13 = null;
					break;
				}else{
					line.setFQ07_01_13((String)aValue);
				}
				break;
			case 3:
				if (aValue == null) {
					line.hasFQ07_01_14 = false;
					break;
				}else{
					line.setFQ07_01_14(((Short)aValue).shortValue());
				}
				break;
			case 4:
				if (aValue == null) {
					line.hasFQ07_01_15 = false;
					break;
				}else{
					line.setFQ07_01_15(((Long)aValue).longValue());
				}
				break;
			}
		}
		/**
		 * Only column 4, the money column, is totalled, and lines whose flag is clear are skipped.
		 * For example, rows with 100, unset and 250 give 350. Every other column yields 0.
		 */
		public long getSumAt(int columnIndex) {
			long sum = 0L;
			switch(columnIndex) {
				case 0:
					return 0L;
				case 1:
					return 0L;
				case 2:
					return 0L;
				case 3:
					return 0L;
				case 4:
					Iterator i = UITable_7.this.data.lQ07_01.iterator();
					while(i.hasNext()) {
						Table_7.Line_Q07_01 line = (Table_7.Line_Q07_01)i.next();
						if(line.hasFQ07_01_15) sum += line.getFQ07_01_15();
					}
					return sum;
				default: return 0L;
			}
		}

		public void insertImpl(int row) {
			// A row past the end is clamped to the size, so the new line is appended. For example,
			// with 3 lines, row 7 inserts at index 3.
			if (row >UITable_7.this.data.lQ07_01.size())
				row= UITable_7.this.data.lQ07_01.size();
			UITable_7.this.data.lQ07_01.add(row, new Table_7.Line_Q07_01());
		}
		public boolean removeImpl(int row) {
			// An out-of-range row returns false and leaves the list unchanged. Otherwise the line
			// is removed and true is returned.
			if (row<0 || row>= UITable_7.this.data.lQ07_01.size() )
				return false;
			UITable_7.this.data.lQ07_01.remove(row);
			return true;
		}

	}

	//Click Listener
	public void actionPerformed(ActionEvent e) {
		// No table-specific handling is done, so every action goes straight to the base class.
		super.actionPerformed(e);
	}

	public void focusLost(FocusEvent e){
		// The pending cell edit is settled before the base class handles the focus change.
		focusLostRepetitiveGroup(e,fQ07_01);
		super.focusLost(e);
	}

	/**
	 * When focus moves to the remove button, an active edit is committed and the row keeps its
	 * values until the button is pressed. Otherwise, an active edit is stopped when focus leaves
	 * a component inside the table for something other than the table.
	 */
	private void focusLostRepetitiveGroup(FocusEvent e,Group_Field field){
		JTable table=field.getJTable();
		TableCellEditor editor= table.getCellEditor();
		// The opposite component is compared by identity with the group's remove button.
		if (field.getRemoveButton()==e.getOppositeComponent())
		{
			// Stopping the edit here commits the typed value to its row before the click on the
			// remove button is handled.
			if(editor!=null){
				editor.stopCellEditing();
			}
		}
		else
		{
			// All four conditions must hold. An edit must be active, and focus must be going to a
			// known component (the opposite component is null when focus leaves the window). The
			// losing component must be a direct child of the table, such as a cell editor. The new
			// owner must not be the table itself, so moving between cells keeps the edit.
			if(editor!=null && e.getOppositeComponent()!=null && componentInArray(table.getComponents(),e.getComponent()) && e.getOppositeComponent()!=field.getJTable())
			{
				editor.stopCellEditing();
			}
		}
	}

	/**
	 * Uses an identity check over direct children only, so nested components do not match. An
	 * empty array returns false.
	 */
	private boolean componentInArray(Component[] components, Component component){
		for (int i=0; i<components.length; i++){
			if (components[i]==component){
				return true;
			}
		}
		return false;
	}
}
