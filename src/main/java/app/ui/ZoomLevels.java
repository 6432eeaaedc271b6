/*
 * Holds a nine-entry zoom table and a count derived from it.
 */
package app.ui;

public final class ZoomLevels {
   static final int[] zoomLevels = new int[]{25, 30, 50, 75, 100, 120, 150, 200, 500};
   public static final int zoomCount;

   static {
      // 9 entries plus 11 gives 20.
      zoomCount = zoomLevels.length + 11;
   }
}
