/*
 * Draws a rectangular, optionally rounded frame of a given line width whose outer rings fade from
 * the foreground toward the background colour. Settings come from the setters or from one
 * comma-separated string in setParams, and each setter revalidates and repaints. paint draws
 * within the component's own bounds, so a container such as BorderPanel sets those bounds before
 * calling it.
 */
package pt.opensoft.applet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.StringTokenizer;

public class Border extends Component {

	protected int lineSize = 1;
	protected int arc = 0;
	protected int antiAliasDepth = 0;

	public Border() {
	}

	public Border(String params) {
		this();
		setParams(params);
	}

	public int getBorderSize() {
		return lineSize;
	}

	public void paint(Graphics g) {

		Rectangle bounds = getBounds();

		if (lineSize > 0) {

			// colors[0] is the foreground, and higher indexes move toward the background.
			Color[] colors = ColorUtil.getFadingColors(getForeground(), getBackground(), antiAliasDepth);

			// Each pass redraws the rings from i inward in a colour one step closer to the
			// foreground, so ring k ends in colors[depth - min(k, depth)]. With lineSize 3 and
			// depth 1, ring 0 keeps colors[1] and rings 1 and 2 end in the foreground.
			for (int i = 0; i <= antiAliasDepth; i++) {

				g.setColor(colors[antiAliasDepth - i]);

				for (int j = i; j < lineSize; j++) {
					g.drawRoundRect(j, j, bounds.width - (2 * j) - 1, bounds.height - (2 * j) - 1, arc, arc);
				}
			}
		}
	}

	public void setAntiAlias(int depth) {

		// Depth may equal the line size but not exceed it, which is why setParams sets the line
		// size before the depth.
		if (depth > lineSize) {
			throw new IllegalArgumentException("depth cannot be > " + lineSize + ": " + depth);
		}

		antiAliasDepth = depth;
		invalidate();
		repaint();
	}

	public void setArc(int arc) {

		if (arc < 0) {
			throw new IllegalArgumentException("arc cannot be < 0: " + arc);
		}

		this.arc = arc;
		invalidate();
		repaint();
	}

	/**
	 * A spec that ColorUtil cannot read yields null.
	 */
	public void setBackground(String color) {
		setBackground(ColorUtil.getColor(color));
	}

	public void setBackground(Color color) {
		super.setBackground(color);
		invalidate();
		repaint();
	}

	public void setForeground(String color) {
		setForeground(ColorUtil.getColor(color));
	}

	public void setForeground(Color color) {
		super.setForeground(color);
		invalidate();
		repaint();
	}

	public void setLineSize(int size) {

		if (size < 0) {
			throw new IllegalArgumentException("lineSize cannot be < 0: " + size);
		}

		lineSize = size;
		invalidate();
		repaint();
	}

	/**
	 * The format is "background, foreground, lineSize, arc, depth". Parsing stops at the first
	 * missing field, and a non-numeric number raises NumberFormatException.
	 */
	public void setParams(String params) {

		if (params == null) {
			return;
		}

		StringTokenizer st = new StringTokenizer(params, ",");

		if (!st.hasMoreTokens()) {
			return;
		}

		setBackground(st.nextToken().trim());

		if (!st.hasMoreTokens()) {
			return;
		}

		setForeground(st.nextToken().trim());

		if (!st.hasMoreTokens()) {
			return;
		}

		setLineSize(Integer.parseInt(st.nextToken().trim()));

		if (!st.hasMoreTokens()) {
			return;
		}

		setArc(Integer.parseInt(st.nextToken().trim()));

		if (!st.hasMoreTokens()) {
			return;
		}

		setAntiAlias(Integer.parseInt(st.nextToken().trim()));
	}

	protected String paramString() {
		return getBackground() + ", " + getForeground() + ", " + lineSize + ", " + arc + ", " + antiAliasDepth;
	}
}
