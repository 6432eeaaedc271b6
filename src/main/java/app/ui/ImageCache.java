/*
 * Loads toolbar and chart images from class-path resources into a single shared cache, which is
 * built on the first getInstance call. The constructor fills a default set and a black set, both
 * indexed like IndicatorConstants.imageNames, plus a table of per-folder images keyed
 * "folder|file". applyImages then fills the active images array from those sets according to each
 * slot's tint flag. setupImages derives recoloured GridTable icons and writes recoloured copies
 * into a few active slots. Every load registers under MediaTracker ID 0 and blocks until the
 * tracker finishes.
 */
package app.ui;

import General.StartApplet;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ImageCache
{
	private static Object LOCK = new Object();

	/**
	 * The MediaTracker passed to the first getInstance call is the one kept for later recolouring
	 * and loads.
	 */
	private static ImageCache instance;

	private static final Logger LOGGER = Logger.getLogger(ImageCache.class.getName());

	/**
	 * Per-folder images keyed "folder|file", filled once in the constructor.
	 */
	private Hashtable cache;

	private Image[] blackImages;

	/**
	 * The set handed out by getImageAt, rebuilt by applyImages from defaultImages and blackImages.
	 */
	private Image[] images;

	private Image[] defaultImages;

	private MediaTracker tracker;

	/**
	 * The first three icons use the header text colour, and the rest use the cell colour once the
	 * filter's colour is switched. It writes straight into images, so a later applyImages call
	 * with its flag false replaces those slots.
	 */
	public static void setupImages(ChartController controller)
	{
		ImageCache instance;
		ChartController m;

		m = controller;
		ImageCache itemImages;
		instance = ImageCache.getInstance(m.mediaTracker);
		itemImages = instance;

		ColorReplaceFilter resFilter;
		resFilter = new ColorReplaceFilter(GridTable.HEADER_TEXT_COLOR);

		GridTable.SORT_ICON = resFilter.filterImage(m.mediaTracker, itemImages.defaultImages[82]);
		GridTable.EXPANDED_ICON = resFilter.filterImage(m.mediaTracker, itemImages.defaultImages[18]);
		GridTable.COLLAPSED_ICON = resFilter.filterImage(m.mediaTracker, itemImages.defaultImages[17]);
		resFilter.color = GridTable.CELL_COLOR;
		GridTable.NEW_CHART_ICON = resFilter.filterImage(m.mediaTracker, itemImages.defaultImages[20]);
		GridTable.BUY_ICON = resFilter.filterImage(m.mediaTracker, itemImages.defaultImages[50]);
		GridTable.SELL_ICON = resFilter.filterImage(m.mediaTracker, itemImages.defaultImages[51]);

		itemImages.images[64] = resFilter.filterImage(m.mediaTracker, itemImages.defaultImages[64]);
		itemImages.images[65] = resFilter.filterImage(m.mediaTracker, itemImages.defaultImages[65]);
		itemImages.images[55] = resFilter.filterImage(m.mediaTracker, itemImages.defaultImages[55]);
		itemImages.images[61] = resFilter.filterImage(m.mediaTracker, itemImages.defaultImages[61]);
		itemImages.images[57] = resFilter.filterImage(m.mediaTracker, itemImages.defaultImages[57]);
		itemImages.images[63] = resFilter.filterImage(m.mediaTracker, itemImages.defaultImages[63]);
		itemImages.images[56] = resFilter.filterImage(m.mediaTracker, itemImages.defaultImages[56]);
		itemImages.images[62] = resFilter.filterImage(m.mediaTracker, itemImages.defaultImages[62]);
		itemImages.images[14] = resFilter.filterImage(m.mediaTracker, itemImages.defaultImages[14]);
	}

	public static ImageCache getInstance(MediaTracker mediatracker)
	{
		// Once the instance exists, the mediatracker argument is ignored.
		if (ImageCache.instance == null)
		{
			synchronized (LOCK)
			{
				ImageCache.instance = new ImageCache(mediatracker);
			}
		}
		return ImageCache.instance;
	}

	public static Image loadImage(String s, MediaTracker mediatracker)
	{
		Image image = null;
		try
		{
			// The resource is read in chunks of up to 10000 bytes, and l grows by copying on each
			// chunk. A missing resource makes getResourceAsStream return null, and the resulting
			// exception is logged and yields a null image.
			byte image2[];
			image2 = new byte[10000];
			byte l[];
			l = new byte[0];
			InputStream in;
			in = StartApplet.class.getResourceAsStream(s);
			int l2;
			l2 = 0;
			// The loop ends when read reports end of stream or when the counter returned by
			// WorkspaceSync.retryDelay reaches 20.
			while (l2 < 20)
			{
				int i = in.read(image2, 0, image2.length);
				if (i < 0)
				{
					break;
				}
				l2 = WorkspaceSync.retryDelay(i, l2);
				byte ll[];
				ll = new byte[l.length + i];
				System.arraycopy(l, 0, ll, 0, l.length);
				System.arraycopy(image2, 0, ll, l.length, i);
				l = ll;
			}
			in.close();
			WorkspaceSync.checkReadCount(l2);
			image = Toolkit.getDefaultToolkit().createImage(l);
			mediatracker.addImage(image, 0);
			// Every image here is registered under ID 0, so this waits for all images still
			// pending under that ID on the tracker, not just this one.
			mediatracker.waitForID(0);
		}
		catch (Exception exception)
		{
			ErrorLog.logWarning(LOGGER, "Image " + s + " not loaded", exception);
			image = null;
		}
		return image;
	}

	public static Image loadImageFromUrl(String s, MediaTracker mediatracker)
	{
		Image image = null;
		try
		{
			URL url;
			url = new URL(s);
			// getImage loads lazily; the tracker wait below blocks until the URL image finishes or
			// fails.
			image = Toolkit.getDefaultToolkit().getImage(url);
			mediatracker.addImage(image, 0);
			mediatracker.waitForID(0);
		}
		catch (Exception exception)
		{
			ImageCache.LOGGER.warning("Image " + s + " not loaded");

			ImageCache.LOGGER.log(Level.FINE, "Image " + s + " not loaded - additionnal log info : " + exception.getMessage(), exception);
		}
		return image;
	}

	private ImageCache(MediaTracker mediatracker)
	{
		tracker = mediatracker;
		// All three arrays are sized by imageNames, so one index refers to the same image across
		// sets.
		images = new Image[IndicatorConstants.imageNames.length];
		blackImages = new Image[IndicatorConstants.imageNames.length];
		defaultImages = new Image[IndicatorConstants.imageNames.length];
		loadImageSet(defaultImages, "Images/", false);
		loadImageSet(blackImages, "Images/Black/", true);
		cache = new Hashtable();
		// Every folder is paired with every folder image name, giving folderNames.length ×
		// folderImageNames.length entries.
		for (int k = 0; k < IndicatorConstants.folderNames.length; k++)
		{
			for (int i = 0; i < IndicatorConstants.folderImageNames.length; i++)
			{
				cache.put(IndicatorConstants.folderNames[k] + "|" + IndicatorConstants.folderImageNames[i], loadImage("Images/" + IndicatorConstants.folderNames[k] + "/" + IndicatorConstants.folderImageNames[i], mediatracker));
			}
		}
	}

	/**
	 * flag marks the black set, whose tinted entries stay null.
	 */
	private void loadImageSet(Image aimage[], String s, boolean flag)
	{
		for (int i = 0; i < IndicatorConstants.imageNames.length; i++)
		{
			// tinted images are not loaded from the black set
			if (!flag || !IndicatorConstants.tinted[i])
			{
				aimage[i] = loadImage(s + IndicatorConstants.imageNames[i], tracker);
			}
		}
	}

	public final void applyImages(ColorReplaceFilter colorfilter, boolean flag)
	{
		// Tinted slots are recoloured from the default image with the given filter. When flag is
		// set, other slots take the black image if one loaded and otherwise keep their current
		// value. When flag is clear, they take the default image.
		for (int i = 0; i < images.length; i++)
		{
			if (IndicatorConstants.tinted[i])
			{
				images[i] = colorfilter.filterImage(tracker, defaultImages[i]);
			}
			else if (flag)
			{
				if (blackImages[i] != null)
				{
					images[i] = blackImages[i];
				}
			}
			else
			{
				images[i] = defaultImages[i];
			}
		}

		ColorReplaceFilter colorfilter2 = new ColorReplaceFilter(ChartController.blackColor);
		// Slots 69 to 80 are then recoloured with the controller's black colour from whichever set
		// flag picks, overriding the first loop for those slots.
		for (int i = 69; i <= 80; i++)
		{
			images[i] = colorfilter2.filterImage(tracker, flag ? blackImages[i] : defaultImages[i]);
		}
	}

	public final Image getChartImage(int i, int j)
	{
		// Uses the same "folder|file" key the constructor builds; an out-of-range i or j throws
		// ArrayIndexOutOfBoundsException.
		return (Image) cache.get(IndicatorConstants.folderNames[i] + "|" + IndicatorConstants.folderImageNames[j]);
	}

	public final Image getImageAt(int i)
	{
		// The slot is null until applyImages or setupImages has filled it.
		return images[i];
	}

}
