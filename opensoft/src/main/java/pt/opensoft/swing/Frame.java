/*
 * A JFrame that registers itself as its own window listener, recentres itself each time its size
 * is set, repaints on most window events and ends the whole program when the user closes it.
 */
package pt.opensoft.swing;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

import pt.opensoft.applet.Window;

public class Frame extends JFrame implements WindowListener {
    public Frame() {
        super();
        init();
    }
    
    public Frame(String title) {
        super(title);
        init();
    }
    
    protected void init() {
        addWindowListener(this);
    }
    
    public void center() {
        Window.center(this, getParent());
    }
    
    public void setSize(int width, int height) {
        super.setSize(width, height);
        center();
    }
    
    public void windowActivated(WindowEvent evt) { repaint(); }
    public void windowClosed(WindowEvent evt) { repaint(); }
    /**
     * Closing this window stops the JVM with status 0, so other open windows and unsaved state end
     * with it.
     */
    public void windowClosing(WindowEvent evt) { System.exit(0); }
    public void windowDeactivated(WindowEvent evt) { repaint(); }
    public void windowDeiconified(WindowEvent evt) { repaint(); }
    public void windowIconified(WindowEvent evt) { repaint(); }
    public void windowOpened(WindowEvent evt) { repaint(); }
};
