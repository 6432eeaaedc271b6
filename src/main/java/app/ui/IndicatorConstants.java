/*
 * Static lookup tables of image file names, built once when the class loads and never
 * instantiated.
 */
package app.ui;

/**
 * Names of the image files that ImageCache loads: the shared icon set (slots 0 to 100, read
 * through getImageAt) under Images/ and Images/Black/, and the button pieces of each button style
 * under Images/&lt;folder&gt;/ (left, middle and right piece for the normal, pressed and disabled
 * state, read through getChartImage).
 */
final class IndicatorConstants {
    /** File names of the shared icon slots. */
    static final String[] imageNames = new String[101];
    /** Slots recoloured from the default set instead of being loaded from the black set. */
    static final boolean[] tinted = new boolean[imageNames.length];
    /** One folder per button style (ImageButton.setIconIndex). */
    static final String[] folderNames = {"button0", "button1", "button2", "button3", "button4"};
    /** The nine pieces of a button style. */
    static final String[] folderImageNames = {
        "left.gif", "middle.gif", "right.gif",
        "leftpressed.gif", "middlepressed.gif", "rightpressed.gif",
        "leftdisabled.gif", "middledisabled.gif", "rightdisabled.gif"};

    static {
        // Fills the slots as icon0.gif through icon100.gif, so slot i is "icon" + i + ".gif".
        for (int i = 0; i < imageNames.length; i++) {
            imageNames[i] = "icon" + i + ".gif";
        }
    }

    /**
     * Private, so the class serves only as a holder of its static tables.
     */
    private IndicatorConstants() {
    }
}
