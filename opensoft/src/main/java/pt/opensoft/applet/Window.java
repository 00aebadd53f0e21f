/*
 * Static helpers that beep and that centre a component on the screen or over a parent's bounds.
 * The screen size is read once, when the class loads.
 */
package pt.opensoft.applet;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;

public class Window {

	public static final Toolkit DEFAULT_TOOLKIT = Toolkit.getDefaultToolkit();
	public static final Dimension SCREEN_SIZE = DEFAULT_TOOLKIT.getScreenSize();

	public static void beep() {
		DEFAULT_TOOLKIT.beep();
	}
	
	public static void center(Component child) {
		center(child, new Rectangle(0, 0, SCREEN_SIZE.width, SCREEN_SIZE.height));
	}

	public static void center(Component child, Component parent) {

		// No parent means centring on the screen.
		if (parent == null) {
			center(child);
			return;
		}
		
		center(child, parent.getBounds());
	}
	
	/**
	 * Puts the component's centre on the rectangle's centre, clamped so it never starts left of or
	 * above 0; a 200×100 component over an 800×600 screen lands at (300, 250).
	 */
	public static void center(Component component, Rectangle rect) {

		Dimension size = component.getSize();
		
		int cx = rect.width / 2;
		int cy = rect.height / 2;
		
		int x = rect.x + cx - (size.width / 2);
		int y = rect.y + cy - (size.height / 2);
		
		if (x < 0) {
			x = 0;
		}
		
		if (y < 0) {
			y = 0;
		}
		
		component.setLocation(x, y);
	}
	
	private Window() {
	}
}
