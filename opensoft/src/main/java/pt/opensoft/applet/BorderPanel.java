/*
 * Container that paints an optional Border over its whole area, then places and paints each child
 * inside it, inset by the border width plus the padding. Child bounds are set on every paint
 * rather than by a layout manager. The string setters parse applet-style parameters. The font and
 * colour setters also pass the value to every current child, but children added later don't
 * receive it.
 */
package pt.opensoft.applet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

public class BorderPanel extends Container {

	protected Border border;
	protected int padding = 0;

	public BorderPanel() {
		this(null, 0);
	}

	public BorderPanel(Border border) {
		this(border, 0);
	}

	public BorderPanel(Border border, int padding) {

		/* constructor params init */
		this.border = border;
		this.padding = padding;
	}

	public void paint(Graphics g) {

		Dimension size = getSize();

		if (border != null) {
			// The border is resized to the panel on every paint, so it follows setBounds without a
			// layout of its own.
			synchronized (border.getTreeLock()) {
				border.setBounds(0, 0, size.width, size.height);
				border.paint(g);
			}
		}

		// With no border, only the padding insets the children.
		int borderSize = (border != null) ? border.getBorderSize() : 0;

		Component[] components = getComponents();

		for (int i = 0; i < components.length; i++) {

			Component component = components[i];

			synchronized (component.getTreeLock()) {

				// For example, border 1 and padding 3 give slide 4, so each child sits at (4,4)
				// and is 8 pixels narrower and shorter.
				int slide = borderSize + padding;

				component.setBounds(slide, slide, size.width - (2 * slide), size.height - (2 * slide));

				// The translated, clipped copy lets each child paint from its own origin without
				// drawing over the border; disposing it frees the copy once the child is done.
				Graphics gc = g.create(slide, slide, size.width - (2 * slide), size.height - (2 * slide));

				component.paint(gc);
				gc.dispose();
			}
		}
	}

	public void setBorderParams(String spec) {

		// The border is created on first use, so a panel built without one gets a default Border
		// here.
		if (border == null) {
			border = new Border();
		}

		border.setParams(spec);
	}

	public void setPadding(String padding) {

		// A missing parameter keeps the current padding; non-numeric text raises
		// NumberFormatException.
		if (padding == null) {
			return;
		}

		setPadding(Integer.parseInt(padding));
	}

	public void setPadding(int padding) {

		if (padding < 0) {
			throw new IllegalArgumentException("padding cannot be < 0: " + padding);
		}

		this.padding = padding;
		invalidate();
		repaint();
	}

	public void setFont(String spec) {

		Font font = FontUtil.getFont(spec, getFont());

		setFont(font);

		Component[] components = getComponents();

		for (int i = 0; i < components.length; i++) {

			Component component = components[i];

			component.setFont(font);
		}

		invalidate();
		repaint();
	}

	public void setBackground(String spec) {

		Color color = ColorUtil.getColor(spec, Color.white);

		super.setBackground(color);

		Component[] components = getComponents();

		for (int i = 0; i < components.length; i++) {

			Component component = components[i];

			component.setBackground(color);
		}

		invalidate();
		repaint();
	}

	public void setForeground(String spec) {

		Color color = ColorUtil.getColor(spec, Color.black);

		setForeground(color);

		Component[] components = getComponents();

		for (int i = 0; i < components.length; i++) {

			Component component = components[i];

			component.setForeground(color);
		}

		invalidate();
		repaint();
	}
}
