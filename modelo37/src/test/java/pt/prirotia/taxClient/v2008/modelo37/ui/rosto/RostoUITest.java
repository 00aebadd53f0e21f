/*
 * Exercises the face page of declaration modelo 37 through its Swing widgets. Each test builds the
 * form from a Rosto data object with Rosto_UI or DefaultRosto_UI, drives fields, combos, choices
 * and table rows on the event thread, and checks what reaches the Rosto fields. A ChangeListener
 * passed at build time counts the reported changes in the changes field. focusLost is called
 * directly to trigger the write-back of text fields, so the tests need no real keyboard focus.
 */
package pt.prirotia.taxClient.v2008.modelo37.ui.rosto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.FocusEvent;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.Test;

import pt.opensoft.swing.base.ExtensibleTableModel;
import pt.opensoft.swing.base.Form;
import pt.prirotia.taxClient.v2008.modelo37.data.Rosto;
import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_6;

public class RostoUITest {

    /**
     * Counts stateChanged calls; JUnit 4 makes a new instance for each test method, so the count
     * starts at 0 in every test.
     */
    int changes;

    Form build(Rosto data) {
        ChangeListener listener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                changes++;
            }
        };
        Form form = Rosto_UI.createRosto(null, "Rosto", data, listener);
        return form;
    }

    /**
     * Blocks until r ends on the event thread; an assertion that fails inside comes back wrapped
     * in InvocationTargetException, so the test still fails.
     */
    private static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** The face page shows its data, and user edits of single fields, the choice and the rows are written back. */
    @Test
    public void editsReachTheDeclarationData() throws Exception {
        final Rosto data = new Rosto();
        // Values set before build must appear in the widgets, and filling the widgets from them
        // must not count as a change, as the check that changes stays 0 shows.
        data.t1.setFQ01_Declarante(123456789L);
        data.t3.setFQ03_SF((short) 1234);
        onEdt(new Runnable() {
            public void run() {
                Form form = build(data);
                UITable_1 t1 = (UITable_1) form.getTable("1");
                JTextField nif = (JTextField) t1.fQ01_Declarante.component;
                assertEquals("123456789", nif.getText());
                assertEquals("1234", ((JTextField) ((UITable_3) form.getTable("3")).fQ03_SF.component).getText());
                assertEquals(0, changes);

                nif.setText("501234567");
                t1.focusLost(new FocusEvent(nif, FocusEvent.FOCUS_LOST));
                assertEquals(501234567L, data.t1.getFQ01_Declarante());
                assertTrue(changes > 0);
                // Emptying the field clears the value's has-flag instead of storing 0.
                nif.setText("");
                t1.focusLost(new FocusEvent(nif, FocusEvent.FOCUS_LOST));
                assertFalse(data.t1.hasFQ01_Declarante);

                JComboBox year = (JComboBox) ((UITable_2) form.getTable("2")).fQ02_Ano.component;
                year.setSelectedItem("2005");
                assertEquals(2005, data.t2.getFQ02_Ano());

                ((UITable_5) form.getTable("5")).fQ05_Tipo.getChoice("2").b.doClick();
                assertEquals(2, data.t5.getFQ05_Tipo());

                UITable_6 t6 = (UITable_6) form.getTable("6");
                JTable table = t6.fQ06_01.getJTable();
                // Each Add appends a line straight to data.t6.lQ06_01, so the table and the data
                // list stay the same size.
                t6.fQ06_01.getAddButton().doClick();
                t6.fQ06_01.getAddButton().doClick();
                assertEquals(2, data.t6.lQ06_01.size());
                // Column 4 takes a decimal comma and is stored in hundredths: 12,5 becomes 1250
                // and 100 becomes 10000, so the column sum checked below is 11250.
                table.editCellAt(0, 4);
                ((JTextField) table.getEditorComponent()).setText("12,5");
                table.getCellEditor().stopCellEditing();
                table.editCellAt(1, 4);
                ((JTextField) table.getEditorComponent()).setText("100");
                table.getCellEditor().stopCellEditing();
                // Picking an item in the column 2 combo editor commits the edit by itself, with no
                // stopCellEditing call, as the isEditing check shows.
                table.editCellAt(0, 2);
                ((JComboBox) table.getEditorComponent()).setSelectedItem("13");
                assertFalse(table.isEditing());
                Table_6.Line_Q06_01 line = (Table_6.Line_Q06_01) data.t6.lQ06_01.get(0);
                assertEquals(1250L, line.getFQ06_01_10());
                assertEquals(13, line.getFQ06_01_08());
                assertEquals(11250L, ((ExtensibleTableModel) table.getModel()).getSumAt(4));
                assertEquals("12,50", ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 4), 0, 4)).getText());

                table.changeSelection(1, 0, false, false);
                t6.fQ06_01.getRemoveButton().doClick();
                assertEquals(1, data.t6.lQ06_01.size());

                // a validation error's path leads to its cell
                assertTrue(form.focus("Rosto.t6.lQ06_01.l0.fQ06_01.cQ06_01_09"));
                assertEquals(3, table.getEditingColumn());
                assertFalse(form.focus("Rosto.t6.lQ06_01.l5.fQ06_01.cQ06_01_09"));
            }
        });
    }

    /** One choice, one year or one new line is one change, reported once. */
    @Test
    public void oneUserActionIsReportedOnce() throws Exception {
        // changes is cumulative, so each action must raise it by exactly one.
        onEdt(new Runnable() {
            public void run() {
                Form form = build(new Rosto());
                ((UITable_5) form.getTable("5")).fQ05_Tipo.getChoice("1").b.doClick();
                assertEquals(1, changes);
                ((JComboBox) ((UITable_2) form.getTable("2")).fQ02_Ano.component).setSelectedItem("2005");
                assertEquals(2, changes);
                ((UITable_7) form.getTable("7")).fQ07_01.getAddButton().doClick();
                assertEquals(3, changes);
            }
        });
    }

    /** Tabbing onto Remover Linha without pressing it leaves the selected line as it was, in quadros 6 and 7. */
    @Test
    public void focusOnTheRemoveButtonKeepsTheLine() throws Exception {
        final Rosto data = new Rosto();
        onEdt(new Runnable() {
            public void run() {
                Form form = build(data);
                UITable_6 t6 = (UITable_6) form.getTable("6");
                t6.fQ06_01.getAddButton().doClick();
                JTable table = t6.fQ06_01.getJTable();
                table.setValueAt(new Long(1250), 0, 4);
                table.changeSelection(0, 0, false, false);
                // The focus event names the Remove button as the component gaining focus; that
                // alone must not remove or clear the selected line.
                t6.focusLost(new FocusEvent(table, FocusEvent.FOCUS_LOST, false, t6.fQ06_01.getRemoveButton()));
                assertEquals(new Long(1250), table.getValueAt(0, 4));

                UITable_7 t7 = (UITable_7) form.getTable("7");
                t7.fQ07_01.getAddButton().doClick();
                table = t7.fQ07_01.getJTable();
                table.setValueAt("A1", 0, 2);
                table.changeSelection(0, 0, false, false);
                t7.focusLost(new FocusEvent(table, FocusEvent.FOCUS_LOST, false, t7.fQ07_01.getRemoveButton()));
                assertEquals("A1", table.getValueAt(0, 2));
                // The data list also keeps its single line, not only the table cell.
                assertEquals(1, data.t7.lQ07_01.size());
            }
        });
    }

    /** Only digits reach a NIF field, nine at most; a wrong check digit is left to the validator. */
    @Test
    public void nifFieldTakesDigitsOnly() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                Rosto data = new Rosto();
                UITable_1 t1 = (UITable_1) build(data).getTable("1");
                JTextField nif = (JTextField) t1.fQ01_Declarante.component;
                // A text with a letter, or with ten digits, is refused whole and leaves the field
                // empty, instead of keeping a valid prefix.
                nif.setText("12a4");
                assertEquals("", nif.getText());
                nif.setText("1234567890");
                assertEquals("", nif.getText());
                nif.setText("123456780");
                t1.focusLost(new FocusEvent(nif, FocusEvent.FOCUS_LOST));
                assertEquals(123456780L, data.t1.getFQ01_Declarante());
            }
        });
    }

    /** With launch values the NIF, the year and the tax office cannot be changed. */
    @Test
    public void launchValuesLockTheIdentification() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // An empty launch map is enough to lock the fields, while the TOC field in quadro
                // 4 stays editable; the year is a combo, so it is checked through isEnabled
                // instead of isEditable.
                Form form = DefaultRosto_UI.createRosto(null, "Rosto", new Rosto(), null, new HashMap());
                assertFalse(((JTextField) ((UITable_1) form.getTable("1")).fQ01_Declarante.component).isEditable());
                assertFalse(((UITable_2) form.getTable("2")).fQ02_Ano.component.isEnabled());
                assertFalse(((JTextField) ((UITable_3) form.getTable("3")).fQ03_SF.component).isEditable());
                assertTrue(((JTextField) ((UITable_4) form.getTable("4")).fQ04_TOC.component).isEditable());
            }
        });
    }
}
