package app.ui;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Maps the window arrangement modes to their text keys.
 */
public final class WindowTitles {

  /**
   * The keys in the map, one for each arrangement mode.
   */
  public static final Integer firstKey = new Integer(0), secondKey = new Integer(1);

  /**
   * The map associating text keys to the modes.
   */
  public static Map titles;

  static {

    // A TreeMap keeps the keys in numeric order, so menus built from this map list the modes in
    // key order.
    final Map titleMap;

    (titleMap = new TreeMap()).put(WindowTitles.firstKey, "common.fitting.itcharts");
    titleMap.put(WindowTitles.secondKey, "common.fitting.mosaic");
    WindowTitles.titles = Collections.unmodifiableMap(titleMap);
  }
}
