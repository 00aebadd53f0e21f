/*
 * Opens the QueryTransformer window from its main and drives it on the Swing event thread: Java
 * code that builds a query goes into the first text area, and a button turns it into plain SQL in
 * the second.
 */
package pt.opensoft.tools;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class QueryTransformerTest {

  /**
   * Walks the component tree depth-first, each parent before its children, so text areas and
   * buttons are found in layout order.
   */
  private static void collect(Container container, List found) {
    Component[] components = container.getComponents();
    for (int i = 0; i < components.length; i++) {
      found.add(components[i]);
      if (components[i] instanceof Container) {
        collect((Container) components[i], found);
      }
    }
  }

  /** The window from main: java query in, one button per mode, SQL out. */
  @Test
  public void windowTurnsJavaQueriesIntoSql() throws Exception {
    QueryTransformer.main(new String[0]);
    final List found = new ArrayList();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        Frame[] frames = Frame.getFrames();
        // The last frame is taken as the one main just opened.
        JFrame frame = (JFrame) frames[frames.length - 1];
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        collect(frame.getContentPane(), found);
        JTextArea in = null, out = null;
        List buttons = new ArrayList();
        for (int i = 0; i < found.size(); i++) {
          if (found.get(i) instanceof JTextArea) {
            // The first text area found is the input, the next one the output.
            if (in == null) in = (JTextArea) found.get(i); else out = (JTextArea) found.get(i);
          } else if (found.get(i) instanceof JButton) {
            buttons.add(found.get(i));
          }
        }
        in.setText("\"select * from \" + ClienteDMO.TABLE_NAME + \" where nome = 'O''Neil' and id = \" + Cliente.ID;");
        ((JButton) buttons.get(0)).doClick();
        // The string pieces are joined, ClienteDMO.TABLE_NAME is written as Cliente, Cliente.ID as
        // ID, and the doubled quote in O''Neil becomes single.
        assertEquals("select * from Cliente where nome = 'O'Neil' and id = ID", out.getText());
        in.setText("sb.append(\"select a from \").append(ClienteDMO.TABLE_NAME).append(\" where x = \\\"y\\\"\");");
        ((JButton) buttons.get(1)).doClick();
        assertEquals("select a from Cliente where x = \"y\"", out.getText());
        frame.dispose();
      }
    });
  }
}
