package eu.veltanix.xltp.oscilloscope.provider.fxOscilloscopeConfigurationModel;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeSelectableChannel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.paint.Color;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class JavaFXColorPalette {

	/**
	 * Static fields initialise in textual order, so allCustomColors must not read any static
	 * declared below this line.
	 */
	public static final List<Color> javaFXPalette = allCustomColors();

	/**
	 * This index is shared by all callers. It starts at 1, so the first assignment takes palette
	 * entry 1, and resetColorIndex returns to that start.
	 */
	private static int colorIndex = 1;

	private static final Color color0 = Color.web("#FFFF00");
	private static final Color color1 = Color.web("#00FFFF");
	private static final Color color2 = Color.web("#FF00FF");
	private static final Color color3 = Color.web("#00FF00");
	private static final Color color4 = Color.web("#FF0000");
	private static final Color color5 = Color.web("#FF8000");
	private static final Color color6 = Color.web("#8000FF");
	private static final Color color7 = Color.web("#00FF80");

	private static final List<Color> oscilloscopePalette = Arrays.asList(color0, color1, color2, color3, color4, color5,
			color6, color7);

	/**
	 * Collects all the named colors defined as public fields of {@link Color}
	 * @return the list of colors
	 */
	private static List<Color> allColors() {
		// Reflection collects every public field of Color whose value is a Color. Fields of other
		// types are skipped.
		List<Color> colors = new ArrayList<Color>();
		try {
			Class clazz = Class.forName("javafx.scene.paint.Color");
			if (clazz != null) {
				Field[] field = clazz.getFields();
				for (int i = 0; i < field.length; i++) {
					Field f = field[i];
					try {
						Object obj = f.get(null);
						if (obj instanceof Color) {
							colors.add((Color) obj);
						}
					} catch (IllegalAccessException e) {
						IStatus status = new Status(IStatus.ERROR, "", e.getMessage(), e);
						ResourcesPlugin.getPlugin().getLog().log(status);
						Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
					}
				}
			}
		} catch (ClassNotFoundException e) {
			IStatus status = new Status(IStatus.ERROR, "", e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		return colors;
	}

	/**
	 * Generates a list with 18 colors inside
	 * @return the list of colors
	 */
	private static List<Color> allCustomColors() {
		List<Color> colors = new ArrayList<Color>();
		// Six steps of three hues give 18 colours, all at saturation and brightness 0.5. For
		// example, index 1 gives hues 10, 80 and 170, and index 6 gives hues 60, 30 and 120.
		for (int index = 1; index <= 6; index++) {
			int offset  = index * 10;
			colors.add(Color.hsb(offset, 0.5, 0.5));
			colors.add(Color.hsb(90 - offset, 0.5, 0.5));
			colors.add(Color.hsb(180 - offset, 0.5, 0.5));
		}
		return colors;
	}

	public static void resetColorIndex() {
		colorIndex = 1;
	}

	/**
	 * Assign the next color of the palette to the {@link IOscilloscopeSelectableChannel}
	 *
	 * @param channel {@link IOscilloscopeSelectableChannel}
	 */
	public static void assignColor(IOscilloscopeSelectableChannel channel) {
		// Assign a color
		Color traceColor = javaFXPalette.get(colorIndex++ % javaFXPalette.size());
		// Stored as RGBA bytes. Values above 127 wrap to negative bytes, for example 1.0 becomes
		// 255 and then byte -1. convertColorComponent reads them back as unsigned.
		byte[] newColor = new byte[4];
		newColor[0] = (byte) (0xff & (int) (traceColor.getRed() * 255));
		newColor[1] = (byte) (0xff & (int) (traceColor.getGreen() * 255));
		newColor[2] = (byte) (0xff & (int) (traceColor.getBlue() * 255));
		newColor[3] = (byte) (0xff & (int) (traceColor.getOpacity() * 255));
		channel.setTraceColor(newColor);

	}
	/**
	 * Assign a color of the oscilloscope palette to the {@link IOscilloscopeSelectableChannel}
	 *
	 * @param channel {@link IOscilloscopeSelectableChannel}
	 * @param majorColor index of the color in the palette of 8 colors, starting with zero
	 * @param minorColor determines the brightness of the color, where 3 or more is the minimal brightness
	 */
	public static void assignColor(IOscilloscopeSelectableChannel channel,int majorColor, int minorColor) {
		// Assign a color
		Color traceColor = getOscillocopeColor(majorColor, minorColor);
		byte[] newColor = new byte[4];
		newColor[0] = (byte) (0xff & (int) (traceColor.getRed() * 255));
		newColor[1] = (byte) (0xff & (int) (traceColor.getGreen() * 255));
		newColor[2] = (byte) (0xff & (int) (traceColor.getBlue() * 255));
		newColor[3] = (byte) (0xff & (int) (traceColor.getOpacity() * 255));
		channel.setTraceColor(newColor);

	}

	/**
	 * Returns one of 32 colors: the palette contains 8 colors, each available in 4 different brightness levels
	 * (factors 1.0, 0.75, 0.5 and 0.25).
	 * @param majorColor index of the color in the palette, taken modulo the palette size
	 * @param minorColor brightness level, where 3 or more is the minimal brightness
	 * @return the derived color
	 */
	public static Color getOscillocopeColor(int majorColor, int minorColor) {
		// The major index wraps around the eight colours, so 9 selects color1.
		Color c = oscilloscopePalette.get(majorColor % oscilloscopePalette.size());
		// Brightness factor: minorColor 0 gives 1.0, 1 gives 0.75, 2 gives 0.5, and 3 or more
		// gives 0.25.
		double brightness = minorColor < 3 ? (1 - (minorColor * 0.25)) : 0.25;
		// Only the HSB brightness is scaled. Hue, saturation and opacity stay the same.
		return c.deriveColor(1.0, 1.0, brightness, 1.0);
	}
}
