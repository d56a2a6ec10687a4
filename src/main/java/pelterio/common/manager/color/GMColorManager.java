/*
 * Converts AWT colours to "#RRGGBB" strings and to and from "red-green-blue" decimal strings.
 */
package pelterio.common.manager.color;

import java.awt.Color;
import java.util.StringTokenizer;

/**
 * Manager for colors. Translates Java colors to HTML colors, and Java colors
 * to and from "red-green-blue" strings.
 */
public class GMColorManager
{
	private static GMColorManager INSTANCE = null;

	public static GMColorManager getInstance()
	{
		if (INSTANCE == null)
			INSTANCE = new GMColorManager();
		return INSTANCE;
	}

	/**
	 * Each channel is padded to two uppercase hex digits, and alpha is ignored, so Color(10, 200,
	 * 255) gives "#0AC8FF".
	 */
	public String getHTMLColor(Color javaColor)
	{
		String res = "";

		final String red = Integer.toHexString(javaColor.getRed()).toUpperCase();
		if (red.length() == 1)
			res += "#0" + red;
		else
			res += "#" + red;

		final String green = Integer.toHexString(javaColor.getGreen()).toUpperCase();
		if (green.length() == 1)
			res += "0" + green;
		else
			res += green;

		final String blue = Integer.toHexString(javaColor.getBlue()).toUpperCase();
		if (blue.length() == 1)
			res += "0" + blue;
		else
			res += blue;

		return res;
	}

	public Color getJavaFromRGB(String rgb)
	{
		// A string with fewer than three tokens throws NoSuchElementException, and tokens after
		// the third are ignored.
		StringTokenizer st = new StringTokenizer(rgb, "-");
		int red = Integer.parseInt(st.nextToken());
		int green = Integer.parseInt(st.nextToken());
		int blue = Integer.parseInt(st.nextToken());
		// Channel values outside 0–255 make the Color constructor throw IllegalArgumentException.
		return new Color(red, green, blue);
	}

	public String getRGBFromJava(Color c)
	{
		return c.getRed() + "-" + c.getGreen() + "-" + c.getBlue();
	}
}
