/*
 * Hands out one shared DecimalFormat per pattern string. getInstance builds the single instance on
 * its first call under the class lock. getFormat looks the pattern up in a synchronized sorted map
 * and, on a miss, builds a DecimalFormat and stores it there.
 */
package app.ui;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FormatCache
{
	private static final Logger log = Logger.getLogger(FormatCache.class.getName());
	
	private static FormatCache instance = null;

	public static synchronized FormatCache getInstance()
	{
		if (instance == null) 
			instance = new FormatCache();
		return instance;
	}

	private Map cache;

	private FormatCache()
	{
		cache = Collections.synchronizedMap(new TreeMap(new LengthThenLexicalComparator(this)));
	}

	public final DecimalFormat getFormat(String s)
	{
		DecimalFormat decimalformat = (DecimalFormat) cache.get(s);
		if (decimalformat == null)
			synchronized(s)
			{
				if(log.isLoggable(Level.FINEST))
					log.log(Level.FINEST, "creating logger for pattern \""+s+"\"");
				// DecimalFormat throws IllegalArgumentException for a malformed pattern, so
				// nothing is stored for it and the exception reaches the caller.
				decimalformat = new DecimalFormat(s);
				cache.put(s, decimalformat);
			}
		return decimalformat;
	}

}
