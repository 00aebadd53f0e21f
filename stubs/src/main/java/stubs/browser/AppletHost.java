/*
 * Stand-in for the Java plug-in of a web browser, which current Java runtimes no longer have: it
 * hosts one applet in a window, hands it the page's <param> values (AppletStub) and lets it find
 * the other applets of the page by name (AppletContext), then runs init() and start().
 * The optional parameter "read" names a file that the page then reads through the applet's
 * monitor(File), as another applet or page script of the page would, a few bytes at a time.
 */
package stubs.browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class AppletHost implements AppletStub, AppletContext {

    protected final Map params;

    protected final Vector applets = new Vector();

    protected final Frame frame;

    /**
     * java stubs.browser.AppletHost class=pt.opensoft.applet.FileProgressBarApplet width=300 height=40 name=barra chunks=10 read=/some/file
     */
    public static void main(String[] args) throws Exception {
        Map params = new HashMap();
        for (int i = 0; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            params.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
        }
        AppletHost host = new AppletHost(params);
        Applet applet = host.load((String) params.get("class"));
        if (params.get("read") != null) {
            host.read(applet, new File((String) params.get("read")), 64);
        }
    }

    public AppletHost(Map params) {
        this.params = params;
        frame = new Frame(String.valueOf(params.get("class")));
        frame.setLayout(new BorderLayout());
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                for (int i = 0; i < applets.size(); i++) {
                    ((Applet) applets.get(i)).stop();
                    ((Applet) applets.get(i)).destroy();
                }
                frame.dispose();
            }
        });
    }

    /** Creates the applet, sizes it from width and height, shows it and runs init() and start(). */
    public Applet load(String className) throws Exception {
        Applet applet = (Applet) Class.forName(className).newInstance();
        applet.setStub(this);
        applets.add(applet);
        int width = Integer.parseInt(getParam("width", "300"));
        int height = Integer.parseInt(getParam("height", "40"));
        applet.setSize(width, height);
        frame.add(applet, BorderLayout.CENTER);
        frame.pack();
        frame.setSize(width + frame.getInsets().left + frame.getInsets().right,
                      height + frame.getInsets().top + frame.getInsets().bottom);
        frame.setVisible(true);
        applet.init();
        applet.start();
        applet.repaint();
        return applet;
    }

    /** Reads the file to its end through the applet's monitor(File), pausing between blocks. */
    public long read(Applet applet, File file, int block) throws Exception {
        InputStream in = (InputStream) applet.getClass().getMethod("monitor", new Class[] {File.class})
                .invoke(applet, new Object[] {file});
        long total = 0;
        try {
            byte[] buffer = new byte[block];
            int n;
            while ((n = in.read(buffer)) != -1) {
                total += n;
                Thread.sleep(Long.parseLong(getParam("pause", "20")));
            }
        } finally {
            in.close();
        }
        return total;
    }

    public Frame getFrame() {
        return frame;
    }

    protected String getParam(String name, String defaultValue) {
        String value = (String) params.get(name.toLowerCase());
        return value == null ? defaultValue : value;
    }

    // AppletStub

    public boolean isActive() {
        return frame.isVisible();
    }

    public URL getDocumentBase() {
        try {
            return new File(".").getAbsoluteFile().toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public URL getCodeBase() {
        return getDocumentBase();
    }

    public String getParameter(String name) {
        return (String) params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        frame.setSize(width, height);
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        for (Iterator i = applets.iterator(); i.hasNext();) {
            Applet applet = (Applet) i.next();
            if (name.equals(applet.getName())) {
                return applet;
            }
        }
        return null;
    }

    public Enumeration getApplets() {
        return applets.elements();
    }

    public void showDocument(URL url) {
        System.out.println("showDocument " + url);
    }

    public void showDocument(URL url, String target) {
        showDocument(url);
    }

    public void showStatus(String status) {
        System.out.println(status);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator getStreamKeys() {
        return new Vector().iterator();
    }
}
