/*
 * Component that draws progress between a minimum and a maximum as one bar or a row of chunks,
 * with an optional centred percentage label. setProgress is the one place that clamps the value
 * and recomputes percent and the label text; paint reads that state, draws filled Box shapes, then
 * draws the label. The string setters parse applet parameters, ignore null and raise
 * NumberFormatException on bad numbers.
 */
package pt.opensoft.applet;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import pt.opensoft.io.ProgressObserver;

public class ProgressBar extends Component implements ProgressObserver {

	protected int antiAliasDepth = 0;
	protected long min = 0;
	protected long max = 100;
	protected long value = 0;
	/**
	 * Fraction of the range reached, from 0 to 1, kept in step with value by setProgress.
	 */
	protected float percent = 0;
	protected boolean drawLabel = true;
	protected NumberFormat format = new DecimalFormat("0 '%'");
	/**
	 * Rebuilt only by setProgress while the label is on, so turning the label on later shows the
	 * old text until the next update.
	 */
	protected String text;
	protected int arc = 2;
	protected int chunks = 1;
	protected int spacing = 0;

	public ProgressBar() {
		this(0, 100);
	}

	public ProgressBar(int max) {
		this(0, max);
	}

	public ProgressBar(int min, int max) {

		// The bounds are set in an order that keeps min <= max at every step, so ProgressBar(200, 300)
		// is accepted.
		if (min > this.max) {
			setMaximum(max);
			setMinimum(min);
		} else {
			setMinimum(min);
			setMaximum(max);
		}

		reset();
	}

	public long getProgress() {
		return value;
	}

	public void paint(Graphics g) {

		Rectangle bounds = getBounds();

		// Nothing is filled while the value is at the minimum.
		if (value > min) {
			paintProgress(g, bounds);
		}

		if (drawLabel) {
			paintLabel(g, bounds);
		}
	}

	protected void paintProgress(Graphics g, Rectangle bounds) {

		// With one chunk, a single box is drawn as wide as the fraction done. With several chunks,
		// each box is a fixed width minus one pixel and only whole chunks are drawn: width 100, 4
		// chunks and 60% draw two boxes 24 wide, at x 0 and 24 when spacing is 0.
		float fwidth = (chunks > 1) ? ((float) bounds.width) / chunks - 1 : (bounds.width * percent);
		int width = Math.round(fwidth);
		int total = (chunks > 1) ? Math.round((float) Math.floor(percent * chunks)) : 1;
		int height = bounds.height;

		for (int i = 0; i < total; i++) {

			Box box = new Box();

			// Box takes the depth as both its line size and its fade.
			box.setAntiAlias(antiAliasDepth);
			box.setBackground(getBackground());
			box.setForeground(getForeground());

			int x = Math.round((fwidth * i) + (i * spacing));
			
			// The last chunk, reached only at 100%, is stretched to the right edge to absorb
			// rounding.
			if (chunks > 1 && i == (chunks - 1)) {
				width = bounds.width - x + 1;
			}

			box.setBounds(x, 0, width, height);
			box.invalidate();
			box.paint(g);
		}
	}

	protected void paintLabel(Graphics g, Rectangle bounds) {

		g.setFont(getFont());
		// XOR against the background keeps the text visible over both the filled and the empty
		// parts of the bar.
		g.setXORMode(getBackground());

		FontMetrics metrics = g.getFontMetrics();
		
		int width = metrics.stringWidth(text);
		int height = metrics.getHeight();
		
		int x = (bounds.width - width) / 2;
		// The ascent is added because drawString places text by its baseline.
		int y = metrics.getAscent() + ((bounds.height - height) / 2);
			
		g.drawString(text, x, y);
	}

	/**
	 * Hook that receives the previous fraction; here it simply repaints the whole bar.
	 */
	protected void repaint(float oldPercent) {
		repaint();
	}

	public void reset() {
		setProgress(min);
	}

	public void setArc(String arc) {

		if (arc == null) {
			return;
		}

		setArc(Integer.parseInt(arc.trim()));
	}

	public void setArc(int arc) {
		
		this.arc = arc;
		
		invalidate();
		repaint();
	}

	public void setAntiAlias(String depth) {

		if (depth == null) {
			return;
		}

		setAntiAlias(Integer.parseInt(depth.trim()));
	}

	public void setAntiAlias(int depth) {
		
		antiAliasDepth = depth;
		
		invalidate();
		repaint();
	}

	public void setBackground(String color) {
		setBackground(ColorUtil.getColor(color));
	}

	public void setBackground(Color color) {
		
		super.setBackground(color);
		
		invalidate();
		repaint();
	}

	public void setChunks(String chunks) {

		if (chunks == null) {
			return;
		}

		setChunks(Integer.parseInt(chunks.trim()));
	}

	public void setChunks(int chunks) {

		this.chunks = chunks;

		invalidate();
		repaint();
	}

	public void setDrawLabel(String drawLabel) {

		if (drawLabel == null) {
			return;
		}
		
		// Only "true", in any case, turns the label on; any other text turns it off.
		setDrawLabel(new Boolean(drawLabel.trim()).booleanValue());
	}
	
	public void setDrawLabel(boolean drawLabel) {
		
		this.drawLabel = drawLabel;
		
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

	public void setMinimum(long min) {

		// Changing a bound does not recompute value or percent, so call setProgress or reset
		// afterwards.
		if (min > max) {
			throw new IllegalArgumentException("minimum cannot be > " + max);
		}
		
		this.min = min;
		
		invalidate();
		repaint();
	}

	public void setMaximum(long max) {

		if (max < min) {
			throw new IllegalArgumentException("maximum cannot be < " + min);
		}
		
		this.max = max;
		
		invalidate();
		repaint();
	}

	public void setSpacing(String spacing) {

		if (spacing == null) {
			return;
		}

		// Spacing is the gap in pixels between chunks.
		setPadding(Integer.parseInt(spacing));
	}
	
	public void setPadding(int padding) {
		spacing = padding;
	}

	public void setProgress(long value) {

		if (value < min) {
			value = min;
		}

		if (value > max) {
			value = max;
		}

		this.value = value;

		float oldPercent = percent;

		// For example, a range of 0 to 200 with value 50 gives 0.25 and the label "25 %".
		percent = ((float) (value - min)) / (max - min);

		if (drawLabel) {
			text = format.format(percent * 100);
		}

		invalidate();
		repaint(oldPercent);
	}
}
