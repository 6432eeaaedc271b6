/*
 * Caches one LocalizedTexts per bundle name and answers locale and text lookups from it, using the
 * bundle texts.texts when no name is given. getBundle builds a missing bundle through init with
 * DEFAULT_LOCALE on first use. init(Locale) changes DEFAULT_LOCALE and rebuilds only the default
 * bundle, so bundles already cached under other names keep their old locale.
 */
package General;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import app.ui.LocalizedTexts;

public final class TextsManager 
{
    // default locale
    public static Locale DEFAULT_LOCALE = Locale.ENGLISH;
    private static final Logger logger;
	private static Map bundles = new TreeMap();
 
    static 
    {
        // loggerClass is still null here, so the class is loaded by name and cached; its later
        // declaration has no initializer and does not reset it.
        logger = Logger.getLogger( TextsManager.loggerClass == null ? (TextsManager.loggerClass = TextsManager.loadClass( "General.TextsManager" )).getName() : TextsManager.loggerClass.getName() );
    }
    
    private static Class loggerClass;

    public static LocalizedTexts getBundle( ) 
    {
        return getBundle( "texts.texts" );
    }

    public static LocalizedTexts getBundle( String bundleName ) 
    {
    	if( !bundles.containsKey(bundleName))
    		init(bundleName, DEFAULT_LOCALE);
    	
        return (LocalizedTexts)bundles.get( bundleName );
    }
    
    public static Locale getLocale( )
    {
    	return getLocale( "texts.texts" );
    }

    public static Locale getLocale( String bundleName ) 
    {
    	return getBundle(bundleName).locale;
    }
    
    public static String getLocaleString( )
    {
    	return getLocaleString( "texts.texts" );
    }

    public static String getLocaleString( String bundleName ) 
    {
    	StringBuffer buf = new StringBuffer();
    	Locale loc = getBundle(bundleName).locale;
    	buf.append(loc.getLanguage());
    	// Only Chinese gets the country appended, e.g. zh with CN gives zh_CN, while en with US
    	// gives just en.
    	if (loc.getLanguage().equals("zh") && (loc.getCountry()!=null) && (!"".equals(loc.getCountry())))
    		buf.append("_").append(loc.getCountry());
    	return buf.toString();
    }

    public static String getString( String key) 
    {
    	return getString( "texts.texts", key );
    }

    public static String getString( String bundleName, String key ) 
    {
    	return getBundle( bundleName ).getText( key );
    }

	public static void init( final Locale locale )
	{
		DEFAULT_LOCALE = locale;
		init( "texts.texts", locale );
	}

	public static LocalizedTexts init( final String bundleName, final Locale locale )
	{
		logger.info("init bundle "+bundleName+" with locale "+locale);
		LocalizedTexts txt = new LocalizedTexts( bundleName, locale, null ); 
		bundles.put( bundleName, txt );

		return txt;
	}
	
    private TextsManager() { }

    public static Logger getLogger( )
	{
		return logger;
	}

	static Class loadClass( String s ) 
    {
        try 
        {
            return Class.forName(s);
        } 
        catch (ClassNotFoundException ex) {
            // Turns the checked lookup failure into an Error and keeps the original as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
}
