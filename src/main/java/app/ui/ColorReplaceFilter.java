/*
 * Recolours images by replacing every pixel whose RGB is exactly 134, 164, 189 with a chosen
 * colour, keeping each pixel's alpha. filterImage runs the filter through the AWT toolkit and
 * blocks on a MediaTracker until the new image has loaded.
 */
package app.ui;

import java.awt.Color;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

public final class ColorReplaceFilter extends RGBImageFilter {
	public Color color;

	public ColorReplaceFilter(final Color color) {
		this.color = color;
		// The result depends only on the colour and not on position, so the filter may be applied
		// to palette entries instead of each pixel.
		this.canFilterIndexColorModel = true;
	}

	public final int filterRGB(final int x, final int y, final int rgb) {
		if ((rgb >> 16 & 0xFF) == 134 && (rgb >> 8 & 0xFF) == 164 && (rgb & 0xFF) == 189) {
			return (rgb & 0xFF000000) | this.color.getRed() << 16 | this.color.getGreen() << 8 | this.color.getBlue();
		}
		return rgb;
	}

	public final Image filterImage(final MediaTracker mediaTracker, final Image image) {
		try {
			final Image filtered;
			mediaTracker.addImage(filtered = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(image.getSource(), this)), 0);
			mediaTracker.waitForID(0);
			return filtered;
		} catch (Exception ex) {
			return image;
		}
	}
}
