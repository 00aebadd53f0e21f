/*
 * Top-level frame that ends the whole program when its window is closed and centres itself again
 * whenever its size is set.
 */
package pt.opensoft.applet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class Frame extends java.awt.Frame {

	public Frame() {
		init();
	}
	
	public Frame(String title) {
		
		super(title);
		
		init();
	}
	
	protected void init() {
		
		addWindowListener(new WindowAdapter() {
			
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
	}
	
	public void center() {
		// A top-level frame normally has no parent, so this centres it on the screen.
		Window.center(this, getParent());
	}
	
	public void setSize(int width, int height) {
		super.setSize(width, height);
		center();
	}
}
