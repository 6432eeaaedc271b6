package app.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

public class PrtTexts {

	private static final Logger logger = Logger
			.getLogger(PrtTexts.class.getName());
	/**
	 * Must precede the bundle fields: static initialisers run in order, so bundleName() sees "EN".
	 */
	private static String language = "EN";
	private static ResourceBundle bundle = ResourceBundle
			.getBundle(bundleName());
	/**
	 * Built once at class load and never reassigned, so it always holds the English texts.
	 */
	private static final ResourceBundle fallbackBundle = ResourceBundle
			.getBundle(bundleName());

	private static String bundleName() {
		return "RalviDor.texts" + language;
	}

	/**
	 * Private default constructor
	 */
	private PrtTexts() {
	}

	/**
	 * Set the current language. If not called, English ("EN") is used.
	 * @param language_pTxt language indicator
	 */
	public static void setLanguage(String language_pTxt)
	{
		// Upper-casing maps "en" and "EN" to the same bundle name. If no bundle is found,
		// getBundle throws and the current bundle is kept.
		language = language_pTxt.toUpperCase();
		try {
			bundle = ResourceBundle.getBundle(bundleName());
		} catch (MissingResourceException ex) {
			ErrorLog.logWarning(logger, "no texts for language " + language + " - ", ex);
		}
	}

	/**
	 * Retrieve the text corresponding to the requested key for the current language
	 * @param key_pTxt the key that corresponds to the requested text item
	 * @return the requested text if found, or a default value indicating that a
	 * translation is missing
	 */
	public static String getText(String key_pTxt) {
		String result;
		try {
			result = bundle.getString(key_pTxt);
		} catch (MissingResourceException ex) {
			// A missing key is logged and then looked up in English. If still missing, a marker
			// text is returned, so callers never see the exception.
			try {
				ErrorLog.logWarning(logger, "unable to find resource " + key_pTxt
						+ " - ", ex);
				result = fallbackBundle.getString(key_pTxt);
			} catch (MissingResourceException ex2) {
				result = new String("Missing translation for key : " + key_pTxt);
			}
		}
		return result;
	}

}
