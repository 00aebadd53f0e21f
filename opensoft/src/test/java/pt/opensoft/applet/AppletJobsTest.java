package pt.opensoft.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import pt.opensoft.swing.Dialogs;
import stubs.browser.AppletHost;

public class AppletJobsTest {

    private static BufferedImage paint(java.awt.Component c, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        c.paint(g);
        g.dispose();
        return image;
    }

    /** The applet, hosted like in a page, is found by name and follows the reading of a file to 100 %. */
    @Test
    public void fileProgressBarAppletFollowsTheReading() throws Exception {
        File file = File.createTempFile("progress", ".bin");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[3000]);
        out.close();
        Map params = new HashMap();
        params.put("name", "barra");
        params.put("foreground", "0, 0, 255");
        params.put("chunks", "5");
        params.put("pause", "0");
        AppletHost host = new AppletHost(params);
        try {
            FileProgressBarApplet applet = (FileProgressBarApplet) host.load(FileProgressBarApplet.class.getName());
            assertSame(applet, Applet.getApplet("barra"));
            assertEquals(3000, host.read(Applet.getApplet("barra"), file, 700));
            assertEquals(3000, applet.progress.getProgress());
            assertEquals("100 %", applet.progress.text);
            applet.reset();
            assertEquals(0, applet.progress.getProgress());
        } finally {
            host.getFrame().dispose();
        }
    }

    /** A single bar fills its share of the width; chunks fill only whole boxes. */
    @Test
    public void progressBarPaintsItsShare() {
        ProgressBar bar = new ProgressBar(0, 200);
        bar.setBounds(0, 0, 100, 20);
        bar.setForeground(Color.BLUE);
        bar.setBackground(Color.WHITE);
        bar.setDrawLabel(false);
        bar.setProgress(100);
        BufferedImage image = paint(bar, 100, 20);
        assertEquals(Color.BLUE.getRGB(), image.getRGB(25, 10));
        assertEquals(Color.WHITE.getRGB(), image.getRGB(75, 10));

        bar.setChunks(4);
        bar.setProgress(160);
        image = paint(bar, 100, 20);
        assertEquals(Color.BLUE.getRGB(), image.getRGB(60, 10));
        assertEquals(Color.WHITE.getRGB(), image.getRGB(90, 10));
    }

    /** A range wholly above the default maximum of 100 is taken as given. */
    @Test
    public void progressBarTakesARangeAbove100() {
        ProgressBar bar = new ProgressBar(200, 300);
        bar.setProgress(250);
        assertEquals("50 %", bar.text);
    }

    /** The border panel paints its border and fits its child inside border plus padding. */
    @Test
    public void borderPanelFitsItsChildInside() {
        BorderPanel panel = new BorderPanel();
        panel.setBorderParams("#FFFFFF, #FF0000, 2, 0");
        panel.setPadding(4);
        Label child = new Label("x");
        panel.add(child);
        panel.setSize(100, 50);
        BufferedImage image = paint(panel, 100, 50);
        assertEquals(new Rectangle(6, 6, 88, 38), child.getBounds());
        assertEquals(Color.RED.getRGB(), image.getRGB(50, 0));
    }

    @Test
    public void colourAndFontSpecs() {
        assertEquals(new Color(255, 0, 16), ColorUtil.getColor("#FF0010"));
        assertEquals(new Color(1, 2, 3), ColorUtil.getColor("1, 2, 3"));
        assertSame(Color.PINK, ColorUtil.getColor(null, Color.PINK));
        Color[] fade = ColorUtil.getFadingColors(Color.BLACK, new Color(100, 100, 100), 4);
        assertEquals(new Color(100, 100, 100), fade[4]);
        Font font = FontUtil.getFont("Dialog, BOLD, 14");
        assertEquals(Font.BOLD, font.getStyle());
        assertEquals(14, font.getSize());
    }

    /** The warning blocks until it is closed; windows are centred, clamped at the top left. */
    @Test(timeout = 30000)
    public void warningDialogAndCentring() {
        Dialogs closer = new Dialogs("Atenção!");
        new WarningDialog("Ficheiro inexistente");
        assertNotNull(closer.seen);
        assertEquals("Ficheiro inexistente", ((Label) closer.seen.getComponent(0)).getText());

        Label c = new Label();
        c.setSize(200, 100);
        Window.center(c, new Rectangle(0, 0, 800, 600));
        assertEquals(300, c.getX());
        assertEquals(250, c.getY());
        c.setSize(1000, 100);
        Window.center(c, new Rectangle(0, 0, 800, 600));
        assertEquals(0, c.getX());

        Frame frame = new Frame("centrada");
        frame.setSize(200, 100);
        assertEquals((Window.SCREEN_SIZE.width - 200) / 2, frame.getX());
        frame.dispose();
    }
}
