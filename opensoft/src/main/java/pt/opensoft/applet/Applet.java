/*
 * Applet that wraps its content in one BorderPanel, styles it from applet parameters in init, and
 * registers itself by name so others can find it with getApplet. Content goes in through
 * getContainer, so it sits inside the panel's border and padding. Colour, font and bounds changes
 * on the applet are passed on to the panel so both stay in step.
 */
package pt.opensoft.applet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.util.Hashtable;

public class Applet extends java.applet.Applet {

	/**
	 * Shared by every instance; an applet is entered only once setName gets a non-empty name, and
	 * a later applet with the same name replaces the earlier entry.
	 */
	protected static final Hashtable applets = new Hashtable();

	/**
	 * Returns null when no applet has registered under the name.
	 */
	public static Applet getApplet(String name) {
		return (Applet) applets.get(name);
	}
	
	protected BorderPanel borderPanel;

	public Applet() {
		this(new BorderLayout());
	}

	public Applet(LayoutManager mgr) {
		setLayout(mgr);
		add(borderPanel = new BorderPanel());
	}

	public void destroy() {
		remove(borderPanel);
		borderPanel = null;
	}

	public Container getContainer() {
		return borderPanel;
	}

	public void paint(Graphics g) {

		// destroy sets the panel to null, so a paint that arrives afterwards is skipped.
		if (borderPanel == null) {
			return;
		}

		borderPanel.paint(g);
	}

	public void init() {

		/* applet level init */
		setName(getParameter("name"));
		// A missing or unreadable spec falls back to white here and to black for the foreground; a
		// missing font spec keeps the current font.
		setBackground(getParameter("background"));
		setForeground(getParameter("foreground"));
		setFont(getParameter("font"));

		/* border panel init */
		borderPanel.setPadding(getParameter("padding"));
		borderPanel.setBorderParams(getParameter("border"));
		// The panel takes the applet's size so that its border covers the whole applet area.
		borderPanel.setBounds(0, 0, getWidth(), getHeight());
	}

	/**
	 * Registers the applet inside the applets list
	 */
	public void setName(String name) {

		// An absent or empty "name" parameter leaves both the component name and the registry
		// untouched.
		if (name == null || name.equals("")) {
			return;
		}

		super.setName(name);

		applets.put(name, this);
	}

	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// Keeps the panel filling the applet whenever the applet is resized.
		borderPanel.setBounds(0, 0, width, height);
	}

	public void setFont(String spec) {
		super.setFont(FontUtil.getFont(spec, getFont()));
		borderPanel.setFont(getFont());
		invalidate();
		repaint();
	}

	public void setBackground(String spec) {
		Color color = ColorUtil.getColor(spec, Color.white);
		super.setBackground(color);
		borderPanel.setBackground(color);
		invalidate();
		repaint();
	}

	public void setForeground(String spec) {
		Color color = ColorUtil.getColor(spec, Color.black);
		super.setForeground(color);
		borderPanel.setForeground(color);
		invalidate();
		repaint();
	}
}
