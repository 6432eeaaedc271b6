package app.ui;

import General.TextsManager;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * Looks up localized texts in a resource bundle, falling back to the key
 * itself when no text is found.
 */
public final class LocalizedTexts {
	public final Locale locale;
	private final ResourceBundle bundle;

	/**
	 * Private; the public constructor delegates here and ignores its third argument.
	 */
	private LocalizedTexts(String name, Locale locale) {
		this.locale = locale;
		// getBundle throws MissingResourceException when no bundle exists for name, so
		// construction fails in that case.
		bundle = ResourceBundle.getBundle(name, locale);
		// Loads the texts bundle through the signed class loader; the result is not used
		ResourceBundle.getBundle(
			"texts.texts", locale, SignedClassLoader.getInstance());
	}

	/**
	 * A missing key logs a warning with the key and locale, and the key itself is returned as the
	 * text.
	 */
	public final String getText(final String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException exception) {
			final Logger logger = TextsManager.getLogger();
			logger.warning(
				"unable to load resource for key:" + key + " locale:" + locale);

			return key;
		}
	}

	public LocalizedTexts(String name, Locale locale, PlaceholderHolder ph) {
		this(name, locale);
	}
}
