/*
 * Defines the zoom and pan tools of a waveform editor toolbar as enum constants, each with a
 * description, a toolbar icon, cursors and a bit mask. Icons and axis cursors are loaded from
 * classpath resources next to this class when the constants are created, so the first use of the
 * enum reads all of those images. The plot-area cursor is built only when getCursor runs, from the
 * stored image name, in a light-background form and a pixel-inverted dark-background form. Callers
 * pick the tools that fit a context with useWithFlags and tell zoom tools from the others with
 * isZoom.
 */
package eu.veltanix.xltp.oscilloscope.provider.waveformEditor.zoomToolbar;

import javafx.scene.Cursor;
import javafx.scene.ImageCursor;
import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

public enum ZoomType {
	FULLSCALE_ZOOM("full scale", "AutoScale.png", "AutoScale.png", null, null,
			16, Cursor.DEFAULT),
	
	STAGGER_TRACES("stagger", "stagger.png", "stagger.png", null, null,
			16, Cursor.DEFAULT), 
	
	RUBBERBAND_ZOOM("rubberband zoom", "RubberbandZoom.png",
			"RubberbandZoomCursor.png", "HorizontalZoomCursorOnXAxis.png",
			"VerticalZoomCursorOnYAxis.png", -2147483646,
			Cursor.CROSSHAIR), 
	HORIZONTAL_BAND_ZOOM("horizontal band zoom", "HorizontalZoom.png",
			"HorizontalZoomCursor.png", "HorizontalZoomCursorOnXAxis.png",
			null, 2, Cursor.H_RESIZE),
	VERTICAL_BAND_ZOOM("vertical band zoom", "VerticalZoom.png",
			"VerticalZoomCursor.png", null, "VerticalZoomCursorOnYAxis.png",
			2, Cursor.V_RESIZE),

	ZOOM_IN("zoom in", "ZoomIn.png", "ZoomInCursor.png", "ZoomInCursorOnXAxis.png",
			"ZoomInCursorOnYAxis.png", -2147483644,
			Cursor.HAND),
	ZOOM_OUT(
			"zoom out",
			"ZoomOut.png",
			"ZoomOutCursor.png",
			"ZoomOutCursorOnXAxis.png",
			"ZoomOutCursorOnYAxis.png",
			-2147483644,
			Cursor.HAND),
	ZOOM_HORIZONTALLY("horizontal zoom in", "ZoomInHoriz.png",
			"ZoomInHorizCursor.png", "ZoomInCursorOnXAxis.png",
			null, -2147483616, Cursor.H_RESIZE),
	/**
	 * ZOOM_HORIZONTALLY and ZOOM_IN_HORIZONTALLY share their description and images and differ
	 * only in flags, so toString gives the same text for both, while name and getId tell them
	 * apart.
	 */
	ZOOM_IN_HORIZONTALLY("horizontal zoom in", "ZoomInHoriz.png",
			"ZoomInHorizCursor.png", "ZoomInCursorOnXAxis.png",
			null, -2147483644, Cursor.H_RESIZE),
	ZOOM_OUT_HORIZONTALLY("horizontal zoom out", "ZoomOutHoriz.png",
			"ZoomOutHorizCursor.png", "ZoomOutCursorOnXAxis.png",
			null, -2147483644, Cursor.H_RESIZE),
			
			ZOOM_VERTICALLY("vertical zoom", "ZoomInVert.png",
					"ZoomInVertCursor.png", null,
					"ZoomInCursorOnYAxis.png", -2147483616, Cursor.V_RESIZE),
			ZOOM_IN_VERTICALLY("vertical zoom in", "ZoomInVert.png",
					"ZoomInVertCursor.png", null,
					"ZoomInCursorOnYAxis.png", -2147483644, Cursor.V_RESIZE),
			ZOOM_OUT_VERTICALLY(
					"vertical zoom out",
					"ZoomOutVert.png",
					"ZoomOutVertCursor.png",
					null,
					"ZoomOutCursorOnYAxis.png",
					-2147483644,
					Cursor.V_RESIZE),
	/**
	 * PANNING and NONE pass false for isZoom through the eight-argument constructor. Every other
	 * constant gets true through the seven-argument one.
	 */
	PANNING("pan", "Panning.png", "PanningCursor.png", "PanningCursorOnAxis.png",
			"PanningCursorOnAxis.png", -2147483616,
			Cursor.DEFAULT, false), 
	NONE("none", "MouseArrow.png", "MouseArrow.png", null, null,
			1, Cursor.DEFAULT, false);

	private final Image iconImage;
	private final String description;
	/**
	 * Both hotspot offsets are fixed at 0, so every image cursor built from the default cursor
	 * image has its hotspot at the image's top-left pixel.
	 */
	private final int hotspotXOffset = 0;
	private final int hotspotYOffset = 0;

	/**
	 * Only the name is kept here. The image itself is resolved relative to this class in
	 * initializeCursors, which runs on each getCursor call.
	 */
	private String cursorImageName;
	private Cursor overrideCursor;
	private Cursor defaultCursorDarkBackground;
	private Cursor defaultCursorLightBackground;
	private Cursor cursorOnXAxis;
	private Cursor cursorOnYAxis;

	private final int flags;
	private final boolean isZoom;

	/**
	 * @param description
	 *            text shown for this zoom type
	 * @param iconImage
	 *            name of the icon image for the toolbar
	 * @param cursorImage
	 *            name of the image for the default cursor (of the specific
	 *            zoom)
	 * @param cursorImageOnXAxis
	 *            name of the image for the cursor for this zoom on the x axis
	 *            (if null, the backup cursor is used)
	 * @param cursorImageOnYAxis
	 *            name of the image for the cursor for this zoom on the y axis
	 *            (if null, the backup cursor is used)
	 * @param flags
	 *            bit mask checked by {@link #useWithFlags(int)}
	 * @param backupCursor
	 *            cursor used on an axis that has no cursor image
	 */
	private ZoomType(String description, String iconImage, String cursorImage,
			String cursorImageOnXAxis, String cursorImageOnYAxis, int flags, Cursor backupCursor) {
		this(description, iconImage, cursorImage, cursorImageOnXAxis,
				cursorImageOnYAxis, flags, backupCursor, true);
	}

	private ZoomType(String description, String iconImage, String cursorImageName,
			String cursorImageOnXAxis, String cursorImageOnYAxis, int flags, Cursor backupCursor,
			boolean isZoom) {
		this.description = description;
		this.iconImage = new Image(this.getClass().getResourceAsStream(
				iconImage));
		
		if(cursorImageName == null) {
			this.defaultCursorLightBackground = Cursor.DEFAULT;
		}
		else {
			this.cursorImageName = cursorImageName;
		}
		
		// An axis without its own image falls back to the backup cursor. For example,
		// HORIZONTAL_BAND_ZOOM has no Y-axis image, so its Y-axis cursor is Cursor.H_RESIZE.
		if(cursorImageOnXAxis == null) {
			this.cursorOnXAxis = backupCursor;
		}
		else {
			this.cursorOnXAxis = new ImageCursor(new Image(this.getClass().getResourceAsStream(
					cursorImageOnXAxis)));
		}
		
		if(cursorImageOnYAxis == null) {
			this.cursorOnYAxis = backupCursor;
		}
		else {
			this.cursorOnYAxis = new ImageCursor(new Image(this.getClass().getResourceAsStream(
					cursorImageOnYAxis)));
		}
		this.flags = flags;
		this.isZoom = isZoom;
	}
	
	private void initializeCursors() {
		// getResource resolves the relative name against this class's package, and toExternalForm
		// turns the result into the URL string that the Image constructor loads.
		Image image = new Image(getClass().getResource(this.cursorImageName).toExternalForm());
		this.defaultCursorLightBackground = new ImageCursor(image, hotspotXOffset, hotspotYOffset);
		createDarkBackgroundDefaultCursor(image);
	}
	
	// builds the dark background cursor from the color-inverted cursor image
	private void createDarkBackgroundDefaultCursor(Image image) {
	    int w = (int)image.getWidth();
	    int h = (int)image.getHeight();
	    PixelReader pixelReader = image.getPixelReader();
	    WritableImage wimg = new WritableImage(w, h);
	    PixelWriter pixelWriter = wimg.getPixelWriter();
	    for (int y = 0; y < h; y++) {
	        for (int x = 0; x < w; x++) {
	            Color color = pixelReader.getColor(x, y);
	            // Color.invert replaces each colour channel with one minus its value and keeps the
	            // opacity, so transparent areas stay transparent while a black outline becomes
	            // white.
	            pixelWriter.setColor(x, y, color.invert());
	        }
	    }
	    this.defaultCursorDarkBackground = new ImageCursor(wimg, hotspotXOffset, hotspotYOffset);
	}

	public Image getIconImage() {
		return iconImage;
	}

	public String getDescription() {
		return description;
	}

	public Cursor getCursor(boolean darkBackground) {
		if (overrideCursor != null) {
			return overrideCursor;
		}
		// Without an override, both the light and the dark cursor are rebuilt from the image on
		// every call, including the per-pixel inversion, even though only one of them is returned.
		initializeCursors();
		if(darkBackground) 
			return defaultCursorDarkBackground;
		else
			return defaultCursorLightBackground;
	}

	public Cursor getCursorOnAxis(boolean horizontalAxis) {
		if (overrideCursor != null) {
			return overrideCursor;
		}
		// A true argument selects the X-axis cursor. As in getCursor, a non-null override takes
		// precedence.
		if (horizontalAxis) {
			return cursorOnXAxis;
		} else {
			return cursorOnYAxis;
		}
	}

	/**
	 * Returns true when at least one bit is set in both masks. For example, HORIZONTAL_BAND_ZOOM
	 * (2) with useWithFlags(3) gives 2 & 3 = 2, so true, while NONE (1) with useWithFlags(2) gives
	 * 0, so false. An argument of 0 always yields false.
	 */
	public boolean useWithFlags(int flags) {
		if ((this.flags & flags) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		// The description is the display text, for example in toolbar lists.
		return description;
	}

	public String getId() {
		// The constants have no bodies, so getClass returns ZoomType itself. The id is therefore
		// the qualified enum name plus the constant name, such as "...ZoomType.PANNING", which is
		// unique per constant.
		String id = this.getClass().getName();
		id = id + "." + name();
		return id;
	}

	public boolean isZoom() {
		return isZoom;
	}
}
