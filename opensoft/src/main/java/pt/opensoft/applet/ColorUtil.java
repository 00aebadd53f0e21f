/*
 * Static helpers that parse colour specs and build a gradient between two colours, which the
 * borders and boxes use for their faded edges.
 */
package pt.opensoft.applet;

import java.awt.Color;
import java.util.StringTokenizer;

public class ColorUtil {

	/**
	 * Returns steps + 1 colours, running from start toward end.
	 */
	public static Color[] getFadingColors(Color start, Color end, int steps) {

		Color[] colors = new Color[steps + 1];

		colors[0] = start;

		if (steps == 0) {
			return colors;
		}

		int aR = start.getRed();
		int aG = start.getGreen();
		int aB = start.getBlue();

		int bR = end.getRed();
		int bG = end.getGreen();
		int bB = end.getBlue();

		// Per-channel steps are truncated, so the last colour can fall short of end: red from 0 to
		// 255 over 2 steps moves by 127, giving 127 and then 254.
		int stepR = Math.abs(bR - aR) / steps;
		int stepG = Math.abs(bG - aG) / steps;
		int stepB = Math.abs(bB - aB) / steps;

		for (int i = 1; i <= steps; i++) {

			int distR = stepR * i;
			int distG = stepG * i;
			int distB = stepB * i;

			// Clamps the channel so it never passes end, whichever way it moves.
			int red = (aR < bR) ? Math.min(aR + distR, bR) : Math.max(aR - distR, bR);
			int green = (aG < bG) ? Math.min(aG + distG, bG) : Math.max(aG - distG, bG);
			int blue = (aB < bB) ? Math.min(aB + distB, bB) : Math.max(aB - distB, bB);

			colors[i] = new Color(red, green, blue);
		}

		return colors;
	}

	public static Color getColor(String color) {
		return getColor(color, null);
	}

	public static Color getColor(String color, Color defaultValue) {

		if (color == null || color.trim().length() == 0) {
			return defaultValue;
		}

		// Accepts hex through Color.decode and "r, g, b" decimal triples; anything else, such as a
		// colour name, returns the default. A triple with fewer than three numbers, or a value
		// outside 0 to 255, throws.
		if (color.startsWith("#")) {
			return Color.decode(color);
		}

		if (color.indexOf(",") != -1) {

			StringTokenizer st = new StringTokenizer(color, ",");

			int red = Integer.parseInt(st.nextToken().trim());
			int green = Integer.parseInt(st.nextToken().trim());
			int blue = Integer.parseInt(st.nextToken().trim());

			return new Color(red, green, blue);
		}

		return defaultValue;
	}

	private ColorUtil() {
	}
}
