package pt.opensoft.applet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * This class differs from <code>Border</code> in that it fills the box and anti-aliases it from the outside in.
 * 
 * @see Border
 */
public class Box extends Border {

	protected boolean antiAliasLeftRight = false;

	public Box() {
	}

	public void paint(Graphics g) {

		Rectangle bounds = getBounds();

		Color[] colors = ColorUtil.getFadingColors(getForeground(), getBackground(), antiAliasDepth);

		// Fills concentric rectangles, each shrunk by i top and bottom (and at the sides when
		// antiAliasLeftRight is set). The innermost fill gets the foreground.
		for (int i = 0; i <= antiAliasDepth; i++) {

			g.setColor(colors[antiAliasDepth - i]);

			int x = bounds.x + (antiAliasLeftRight ? i : 0);
			int width = antiAliasLeftRight ? bounds.width - (2 * i) : bounds.width;

			g.fillRoundRect(x, i, width, bounds.height - (2 * i), arc, arc);
		}
	}

	public void setAntiAlias(int depth) {
		// The line size is raised first so that Border's check of depth against lineSize passes.
		super.setLineSize(depth);
		super.setAntiAlias(depth);
	}
}
