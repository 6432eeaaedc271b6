/*
 * Lazily builds one number format per index 0 to 9 from the pattern a subclass returns, then
 * reuses it.
 */
package app.ui;

import java.text.DecimalFormat;
import java.text.NumberFormat;

abstract class NumberFormatCache
{
  private final DecimalFormat[] formats;
  
  private NumberFormatCache()
  {
    super();
    this.formats = new DecimalFormat[10];
  }
  
  protected abstract String formatPattern(final int p0);
  
  /**
   * An index outside 0 to 9 throws, and formatPattern is called only on the first request for an
   * index.
   */
  public final NumberFormat formatFor(final int n)
  {
    if (this.formats[n] == null) 
    {
      final String formatPattern = this.formatPattern(n);
      this.formats[n] = NumberFormatter.getFormat(formatPattern);
    }
    return this.formats[n];
  }
  
  NumberFormatCache(final UnusedPlaceholder placeholder)
  {
    this();
  }
}
