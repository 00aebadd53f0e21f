/*
 * Builds a Swing panel that shows and edits a repeating group of lines held in a Table_6 object,
 * each line having two NIF columns, a short code picked from a fixed list, a text column and a
 * money column. The constructor creates the five column fields, wraps them in a Group_Field whose
 * model is the inner Wrapper_fQ06_01, lays that group out above a stack of blank labels, and only
 * then fills dependencies, refreshes the view and registers listeners. The model keeps no rows of
 * its own and reads and writes data.lQ06_01 on every call, so replacing data through setData
 * changes what the table shows. Presence flags on each line decide whether a cell is null, and
 * only the money column is totalled. The focus handler commits any cell edit in progress when
 * focus leaves the table for another component.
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

import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_6;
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

public class UITable_6 extends UITable {
//----------------------------------------------------------------------------

  protected Table_6 data;

// Definicao dos Fields
  public Group_Field fQ06_01;

//----------------------------------------------------------------------------
// Construtores
//----------------------------------------------------------------------------
  public UITable_6(Form parent, Table_6 data, boolean readOnlyFlag) {
    super(parent, " Encargos/Aplicações ", " 6 ");

    // Stored before the fields are built because the table model created in initializeFields
    // resolves data.lQ06_01 through this field whenever the table asks for rows or values.
    this.data = data;

// Inicializacao dos fields
    initializeFields(readOnlyFlag);

// Criacao / Colocacao no painel dos edit fields

    setLayout(new BorderLayout());
    // The header goes in the NORTH slot, and the bordered main panel built below is later added to
    // the default CENTER slot, so it takes the remaining space.
    add(buildHeader(), BorderLayout.NORTH);
    JPanel main = new JPanel();
    main.setBorder(new LineBorder(Color.BLACK));
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.NONE;

    main.setLayout(new GridBagLayout());
    // The group field sits at the top of the grid, and the 25 passed here matches the 25 grid rows
    // that follow it: blank labels in rows 1 to 24 and a filler panel in row 25.
    setConstraints(constraints, 0, 0, 1, 25, 1.0d, 0d, 5, 5, 5, 5, GridBagConstraints.BOTH);
    main.add(fQ06_01.component, constraints);
    // Registers the group's focusable part under the same name as the field, so focus lookups by
    // "fQ06_01" reach the table rather than its outer wrapper.
    addFocusHook("fQ06_01", fQ06_01.getFocusableComponent());
 setConstraints(constraints, 0, 1, 1, 1, 1.0d, 0d, 5, 5, 5, 5, GridBagConstraints.BOTH);
    // Rows 1 through 24 all hold identical empty, centred labels with no border; they add no
    // content and only keep the grid positions below the group filled.
    main.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), constraints);
    setConstraints(constraints, 0, 2, 1, 1, 1.0d, 0d, 5, 5, 5, 5, GridBagConstraints.BOTH);
    main.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), constraints);
    setConstraints(constraints, 0, 3, 1, 1, 1.0d, 0d, 5, 5, 5, 5, GridBagConstraints.BOTH);
    main.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), constraints);
    setConstraints(constraints, 0, 4, 1, 1, 1.0d, 0d, 5, 5, 5, 5, GridBagConstraints.BOTH);
    main.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), constraints);
    setConstraints(constraints, 0, 5, 1, 1, 1.0d, 0d, 5, 5, 5, 5, GridBagConstraints.BOTH);
    main.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), constraints);
    setConstraints(constraints, 0, 6, 1, 1, 1.0d, 0d, 5, 5, 5, 5, GridBagConstraints.BOTH);
    main.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), constraints);
    setConstraints(constraints, 0, 7, 1, 1, 1.0d, 0d, 5, 5, 5, 5, GridBagConstraints.BOTH);
    main.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), constraints);
    setConstraints(constraints, 0, 8, 1, 1, 1.0d, 0d, 5, 5, 5, 5, GridBagConstraints.BOTH);
    main.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), constraints);
    setConstraints(constraints, 0, 9, 1, 1, 1.0d, 0d, 5, 5, 5, 5, GridBagConstraints.BOTH);
    main.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), constraints);
    setConstraints(constraints, 0, 10, 1, 1, 1.0d, 0d, 5, 5, 5, 5, GridBagConstraints.BOTH);
    main.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), constraints);
    setConstraints(constraints, 0, 11, 1, 1, 1.0d, 0d, 5, 5, 5, 5, GridBagConstraints.BOTH);
    main.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), constraints);
    setConstraints(constraints, 0, 12, 1, 1, 1.0d, 0d, 5, 5, 5, 5, GridBagConstraints.BOTH);
    main.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), constraints);
    setConstraints(constraints, 0, 13, 1, 1, 1.0d, 0d, 5, 5, 5, 5, GridBagConstraints.BOTH);
    main.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), constraints);
    setConstraints(constraints, 0, 14, 1, 1, 1.0d, 0d, 5, 5, 5, 5, GridBagConstraints.BOTH);
    main.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), constraints);
    setConstraints(constraints, 0, 15, 1, 1, 1.0d, 0d, 5, 5, 5, 5, GridBagConstraints.BOTH);
    main.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), constraints);
    setConstraints(constraints, 0, 16, 1, 1, 1.0d, 0d, 5, 5, 5, 5, GridBagConstraints.BOTH);
    main.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), constraints);
    setConstraints(constraints, 0, 17, 1, 1, 1.0d, 0d, 5, 5, 5, 5, GridBagConstraints.BOTH);
    main.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), constraints);
    setConstraints(constraints, 0, 18, 1, 1, 1.0d, 0d, 5, 5, 5, 5, GridBagConstraints.BOTH);
    main.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), constraints);
    setConstraints(constraints, 0, 19, 1, 1, 1.0d, 0d, 5, 5, 5, 5, GridBagConstraints.BOTH);
    main.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), constraints);
    setConstraints(constraints, 0, 20, 1, 1, 1.0d, 0d, 5, 5, 5, 5, GridBagConstraints.BOTH);
    main.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), constraints);
    setConstraints(constraints, 0, 21, 1, 1, 1.0d, 0d, 5, 5, 5, 5, GridBagConstraints.BOTH);
    main.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), constraints);
    setConstraints(constraints, 0, 22, 1, 1, 1.0d, 0d, 5, 5, 5, 5, GridBagConstraints.BOTH);
    main.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), constraints);
    setConstraints(constraints, 0, 23, 1, 1, 1.0d, 0d, 5, 5, 5, 5, GridBagConstraints.BOTH);
    main.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), constraints);
    setConstraints(constraints, 0, 24, 1, 1, 1.0d, 0d, 5, 5, 5, 5, GridBagConstraints.BOTH);
    main.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), constraints);
    // Unlike the label rows, the filler panel is given 1.0 for both numeric arguments, where every
    // earlier row passes 0 for the second one.
    setConstraints(constraints, 0, 25, 1, 1, 1.0d, 1.0d);
    main.add(new JPanel(), constraints);

    add(main);

// Preenchimento de combos dependentes
    fillDependencies();

// Escrita dos dados actuais nos editfields
    updateView();

    // Must come after initializeFields, because addListeners dereferences fQ06_01, which stays
    // null until getFQ06_01 has returned.
    addListeners();
  }

//----------------------------------------------------------------------------

  protected void initializeFields(boolean readOnlyFlag) {
// Inicializar cada um dos Fields
    NIF_Field col_fQ06_01_06 = new NIF_Field("NIF do Titular", "06");
    // Each column is hooked under the key "fQ06_01." plus its column id, the same ids later passed
    // to the group in the same order.
    addFocusHook("fQ06_01.Q06_01_06" , col_fQ06_01_06.component);
    NIF_Field col_fQ06_01_07 = new NIF_Field("NIF do Beneficiário", "07");
    addFocusHook("fQ06_01.Q06_01_07" , col_fQ06_01_07.component);
    DropDown_Field col_fQ06_01_08 = new DropDown_Field("Código", "08");
    addFocusHook("fQ06_01.Q06_01_08" , col_fQ06_01_08.component);
    // The first choice has a null value and a null label, so the drop-down offers an empty entry
    // ahead of the numeric codes.
    col_fQ06_01_08.addStringChoice(null, null);
    // Codes are stored as short values to match the Short that the model's column 2 reads and
    // writes; the list is not contiguous, so values such as 8 to 10, 12, 19 and 20 are never
    // offered.
    col_fQ06_01_08.addShortChoice((short)1, null);
    col_fQ06_01_08.addShortChoice((short)2, null);
    col_fQ06_01_08.addShortChoice((short)3, null);
    col_fQ06_01_08.addShortChoice((short)4, null);
    col_fQ06_01_08.addShortChoice((short)5, null);
    col_fQ06_01_08.addShortChoice((short)6, null);
    col_fQ06_01_08.addShortChoice((short)7, null);
    col_fQ06_01_08.addShortChoice((short)11, null);
    col_fQ06_01_08.addShortChoice((short)13, null);
    col_fQ06_01_08.addShortChoice((short)14, null);
    col_fQ06_01_08.addShortChoice((short)15, null);
    col_fQ06_01_08.addShortChoice((short)16, null);
    col_fQ06_01_08.addShortChoice((short)17, null);
    col_fQ06_01_08.addShortChoice((short)18, null);
    col_fQ06_01_08.addShortChoice((short)21, null);
    col_fQ06_01_08.addShortChoice((short)22, null);
    col_fQ06_01_08.addShortChoice((short)23, null);
    col_fQ06_01_08.addShortChoice((short)24, null);
    col_fQ06_01_08.addShortChoice((short)25, null);
    col_fQ06_01_08.addShortChoice((short)26, null);
    col_fQ06_01_08.addShortChoice((short)27, null);
    col_fQ06_01_08.addShortChoice((short)28, null);
    Alpha_Field col_fQ06_01_09 = new Alpha_Field("Número da Apólice", "09");
    addFocusHook("fQ06_01.Q06_01_09" , col_fQ06_01_09.component);
    col_fQ06_01_09.setSize(20);
    Money_Field col_fQ06_01_10 = new Money_Field("Valor", "10");
    addFocusHook("fQ06_01.Q06_01_10" , col_fQ06_01_10.component);
    col_fQ06_01_10.setSize(12);

    // Column order here fixes the model's column indices: NIF of holder is 0, NIF of beneficiary
    // is 1, code is 2, policy number is 3 and value is 4, and the ids array must list them in that
    // same order. No column groups are passed, and 9999999 is handed on as the line limit.
    fQ06_01 = getFQ06_01("", "1",
      new UIField[] {
        col_fQ06_01_06,
        col_fQ06_01_07,
        col_fQ06_01_08,
        col_fQ06_01_09,
        col_fQ06_01_10},
      new String[] {
      "Q06_01_06",
      "Q06_01_07",
      "Q06_01_08",
      "Q06_01_09",
      "Q06_01_10"},
      new Wrapper_fQ06_01(),
      new ColumnGroupModel[0], 9999999);
            // The whole group component is also hooked under the separate key "f1", in addition to
            // the per-column hooks and the "fQ06_01" hook added by the constructor.
            addFocusHook("f1", fQ06_01.component);
  }



  /**
   * Protected factory that only forwards its arguments to the Group_Field constructor; a subclass
   * can override it to supply a different Group_Field without changing initializeFields.
   */
  protected Group_Field getFQ06_01(String desc, String num, UIField[] columns, String[] ids, ExtensibleTableModel model, ColumnGroupModel[] columnGroupModels, int maxLines) {
    return new Group_Field(desc, num, columns, ids, model, columnGroupModels, maxLines);
  }


  protected void addListeners() {
    // The panel itself handles both kinds of event, which routes them to actionPerformed and
    // focusLost below.
    fQ06_01.addActionListener(this);
    fQ06_01.addFocusListener(this);
    }

//============================================================================
//============================================================================
//============================================================================

  final protected void updateData () {}


  protected void updateCrossBindings () {
      // Passing null means no particular component has focus for this update.
      updateCrossBindings(null);
  }


  protected void updateCrossBindings ( JComponent focusedComponent ) {}

  final protected void updateView () {
    // Returns early when no data object has been supplied; with data present there is currently
    // nothing more to copy into the fields.
    if (data == null) return;
  }

  final protected void applyValidationsAndBehaviour () {}

  void fillDependencies() {}

//============================================================================
//============================================================================
//============================================================================
  /**
   * Devolve o objecto que contem toda a informacao do quadro
   * @return Object Objecto que contem a informacao referente ao quadro actual
   */
  public Object getData() {
    return data;
  }

  /**
   * Actualiza o objecto que contem toda a informacao do quadro
   */
  public void setData(Object data) {
    // The cast throws ClassCastException for anything that is not a Table_6; a null argument is
    // accepted and leaves data null.
    this.data = (Table_6)data;
  }

//==============================================================================

  public void actionPerformed(ActionEvent e) {
    super.actionPerformed(e);
  }

  //==============================================================================
  // Metodos de interface
  //==============================================================================
  public void focusLost(java.awt.event.FocusEvent e) {
    //Check for exiting the field.
    focusLostRepetitiveGroup(e, fQ06_01);
    // The group's own edit handling runs first, before the inherited focus handling sees the
    // event.
    super.focusLost(e);
  }

  /**
   * Two cases commit the current edit. If focus moves to the group's remove button, any open
   * editor is stopped. Otherwise, when an editor is open, focus is going to a real component, and
   * the component losing focus is a direct child of the JTable such as the editor itself, the edit
   * is stopped unless focus goes to the JTable. For example, tabbing from an open value cell to a
   * button outside the group commits the typed value.
   */
  private void focusLostRepetitiveGroup(java.awt.event.FocusEvent e, Group_Field field) {
    JTable table = field.getJTable();
    TableCellEditor editor = table.getCellEditor();
    // Moving focus onto the remove button commits any edit in progress, leaving the row's values
    // in place until the button is actually pressed.
    if (field.getRemoveButton() == e.getOppositeComponent()) {
      if (editor != null) {
        editor.stopCellEditing();
      }
    }
		else if (editor != null && e.getOppositeComponent() != null &&
          componentInArray(table.getComponents(), e.getComponent())) {
      // The focus is leaving one of the components - unless the focus is
      // moving around between different components of the same table.
      if (e.getOppositeComponent() != field.getJTable()) {
        editor.stopCellEditing();
      }
    }
  }

  /**
   * Compares by reference, not equals, so it only matches the exact component instance; an empty
   * array gives false.
   */
  private boolean componentInArray(Component[] components, Component component) {
    for (int i = 0; i < components.length; i++) {
      if (components[i] == component)
        return true;
    }
    return false;
  }




    /**
     * A non-static inner class, so every method reaches the enclosing panel's current data field
     * rather than holding a copy of the line list.
     */
    class Wrapper_fQ06_01 extends ExtensibleTableModel {
      public Wrapper_fQ06_01() {
        super();
      }

// Definicao das propriedades da tabela

      public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Every column index, including any out of range, reports editable.
        switch (columnIndex) {
        case 0 :            return true;
 
        case 1 :            return true;
 
        case 2 :            return true;
 
        case 3 :            return true;
 
        case 4 :            return true;
 
        default: return true;
        }
      }

      public int getColumnCount() {
        return 5;
      }

      public int getRowCount() {
        // Row count is the live size of the line list, so rows added or removed through insertImpl
        // and removeImpl appear at once.
        return data.lQ06_01.size();
      }

//==============================================================================

      public Object getValueAt(int rowIndex, int columnIndex) {
        Table_6.Line_Q06_01 line = (Table_6.Line_Q06_01)data.lQ06_01.get(rowIndex);
        switch (columnIndex) {
        case 0:
          // A cleared flag makes the cell show null, whatever number is still stored on the line;
          // values are boxed again on each call.
          if (!line.hasFQ06_01_06) return null;
          return new Long(line.getFQ06_01_06());
            
        case 1:
          if (!line.hasFQ06_01_07) return null;
          return new Long(line.getFQ06_01_07());
            
        case 2:
          if (!line.hasFQ06_01_08) return null;
          return new Short(line.getFQ06_01_08());
            
        case 3:
          // The text column has no presence flag, and a null string on the line stands for an
          // unset cell.
          if (line.fQ06_01_09 == null) return null;
          return new String(line.getFQ06_01_09());
            
        case 4:
          if (!line.hasFQ06_01_10) return null;
          return new Long(line.getFQ06_01_10());
            
        }

        // Reached only for a column index outside 0 to 4.
        return null;
      }

//==============================================================================

      public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        Table_6.Line_Q06_01 line = (Table_6.Line_Q06_01)data.lQ06_01.get(rowIndex);
        switch (columnIndex) {
        case 0:
          // Null clears only the presence flag and does not overwrite the stored number, which
          // getValueAt then hides.
          if(aValue == null) {
            line.hasFQ06_01_06 = false;
            return;
          }

          // The cast expects a Long here; a value of any other type throws ClassCastException
          // before the line is changed.
          line.setFQ06_01_06((Long)aValue);
          return;

        case 1:
          if(aValue == null) {
            line.hasFQ06_01_07 = false;
            return;
          }

          line.setFQ06_01_07((Long)aValue);
          return;

        case 2:
          if(aValue == null) {
            line.hasFQ06_01_08 = false;
            return;
          }

          // The code column takes a Short, matching the short values given to the drop-down
          // choices.
          line.setFQ06_01_08((Short)aValue);
          return;

        case 3:
          if(aValue == null) {
            // Unlike the numeric columns, clearing the text column discards the value itself by
            // setting the field to null.
            line.fQ06_01_09 = null;
            return;
          }

          line.setFQ06_01_09((String)aValue);
          return;

        case 4:
          if(aValue == null) {
            line.hasFQ06_01_10 = false;
            return;
          }

          line.setFQ06_01_10((Long)aValue);
          return;

        }
      }

//==============================================================================

      // Soma da coluna; so a coluna do valor e totalizada
      public long getSumAt(int columnIndex) {
        // Columns 0 to 3 return 0 without reading the lines.
        long sum = 0L;
        switch (columnIndex) {
        case 0:
          return 0L;

        case 1:
          return 0L;

        case 2:
          return 0L;

        case 3:
          return 0L;

        case 4:
          Iterator i = data.lQ06_01.iterator();
          while (i.hasNext()) {
            Table_6.Line_Q06_01 line = (Table_6.Line_Q06_01)i.next();
            // Lines whose value flag is cleared are skipped. For example, lines holding 100, an
            // unset value and 250 give 350. The total is a plain long, so a sum beyond
            // Long.MAX_VALUE wraps around silently as Java long arithmetic does.
            if (line.hasFQ06_01_10) sum += line.getFQ06_01_10();
          }
          return sum;

        }

        return 0L;
      }

// Adiciona uma linha com propriedades default

      public void insertImpl(int row) {
        // An index past the end is clamped to the list size, so with 3 lines a request for row 7
        // appends the new line at index 3.
        if (row > data.lQ06_01.size())
          row = data.lQ06_01.size();
        // The new line is built with Table_6.Line_Q06_01's no-argument constructor, so its
        // presence flags and text start however that class initialises them.
        data.lQ06_01.add(row, new Table_6.Line_Q06_01());

      }

      public boolean removeImpl(int row) {
        // An index outside 0 to size minus 1 leaves the list untouched and reports false, so
        // removing from an empty group returns false.
        if (row < 0 || row >= data.lQ06_01.size()) return false;
        data.lQ06_01.remove(row);
        return true;
      }
    }

}
