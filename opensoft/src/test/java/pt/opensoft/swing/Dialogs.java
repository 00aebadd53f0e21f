package pt.opensoft.swing;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;

/**
 * Closes the next modal dialog with the given title from another thread, so that a test can
 * run code that blocks on it; remembers whether the dialog was seen.
 */
public class Dialogs extends Thread {

    private final String title;

    public volatile Dialog seen;

    public Dialogs(String title) {
        this.title = title;
        setDaemon(true);
        start();
    }

    public void run() {
        for (int i = 0; i < 200 && seen == null; i++) {
            Window[] windows = Window.getWindows();
            for (int w = 0; w < windows.length; w++) {
                if (windows[w] instanceof Dialog && windows[w].isShowing() && title.equals(((Dialog) windows[w]).getTitle())) {
                    seen = (Dialog) windows[w];
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        if (seen != null) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    seen.setVisible(false);
                }
            });
        }
    }
}
