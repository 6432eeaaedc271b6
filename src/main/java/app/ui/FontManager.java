package app.ui;

import General.TextsManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JSpinner;

/**
 * Singleton caching nine font variants for each of four slots. While fixedSlot is true, every slot
 * uses the settings of slot 3.
 */
public class FontManager {
    /**
     * Logger of this class.
     */
    private static final Logger logger = Logger.getLogger(FontManager.class.getName());

    /**
     * Singleton.
     */
    public static final FontManager INSTANCE =
            new FontManager();

    /**
     * Font metrics of the base font of each slot.
     */
    public static int[] ascents = {10, 10, 10, 10};
    /**
     * These defaults are indexed by slot from 0 to 3 and are overwritten by measureFonts.
     */
    public static int[] descents = {3, 3, 3, 3};
    public static int[] heights = {13, 13, 13, 13};

    static {
        // Pixel sizes in increasing order
        int[] pixelSizes = {8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 22, 24, 26, 28};
    }

    /**
     * Sizes of various fonts used in the interface.
     */
    private Font[] smallFonts;
    private Font[] italicFonts;
    private Font[] boldFonts;
    private Font[] largeFonts;
    private Font[] largeItalicFonts;
    private Font[] largeBoldFonts;
    private Font[] extraLargeItalicFonts;
    private Font[] baseFonts;
    private Font[] tinyFonts;

    /**
     * sizes, styles and families are indexed by slot and always have length 4.
     */
    protected int[] sizes;
    private int[] styles;
    private String[] families;

    /**
     * Default plain and italic fonts.
     */
    private Font plainFont;
    private Font italicFont;

    /**
     * Whether every slot uses the settings of slot 3.
     */
    private boolean fixedSlot;

    /**
     * After construction, listUsableFonts leaves at least one family here.
     */
    private List usableFamilies = new ArrayList();

    /**
     * Create a new instance of the font manager with the default
     * family, size and style in every slot.
     */
    private FontManager() {
        // Build a list of the font families available on this platform
        // that can display our languages
        listUsableFonts();

        // Every per-slot array has length 4, so a slot above 3 fails in getFont.
        sizes = new int[4];
        styles = new int[4];
        families = new String[4];

        smallFonts = new Font[4];
        italicFonts = new Font[4];
        boldFonts = new Font[4];
        largeFonts = new Font[4];
        largeItalicFonts = new Font[4];
        largeBoldFonts = new Font[4];
        extraLargeItalicFonts = new Font[4];
        baseFonts = new Font[4];
        tinyFonts = new Font[4];

        // These fonts read ChartDefaults after listUsableFonts, which may have replaced
        // defaultFontName, so that call must come first.
        plainFont = new Font(
                ChartDefaults.defaultFontName,
                Font.PLAIN,
                ChartDefaults.defaultFontSize);
        italicFont = new Font(
                ChartDefaults.defaultFontName,
                Font.ITALIC,
                ChartDefaults.defaultFontSize);

        // Prepare the default font sizes
        for (int i = 0; i < 4; i++) {
            // Get the default size and style
            families[i] = ChartDefaults.defaultFontName;
            sizes[i] = ChartDefaults.defaultFontSize;
            styles[i] = Font.PLAIN;
        }

        // Every slot uses the settings of slot 3
        fixedSlot = true;
    }

    /**
     * Get the default italic font.
     *
     * @return the italic font.
     */
    public final Font getBoldFont() {
        return italicFont;
    }

    /**
     * Get the default plain font.
     *
     * @return the plain font.
     */
    public final Font getPlainFont() {
        return plainFont;
    }

    /**
     * Get the font family of the second slot, or of the last slot
     * when every slot uses its settings.
     *
     * @return the name of the font family.
     */
    public final String getFamily2(int dynamic) {
        // While fixedSlot is set, as the constructor does, this returns families[3].
        int slot = (fixedSlot) ? 3 : 1;
        return families[slot];
    }

    /**
     * Get a label font, rebuilding the cached fonts when the
     * family, size or style of the slot changed.
     *
     * @param style   the kind of font: 0 for a font 2 points smaller
     *                than the base font, 1 for 1 point smaller, 2 for
     *                a bold one, 4 for an italic one, 5 for 1 point
     *                larger, 6 for a bold one 1 point larger, 7 for an
     *                italic one 1 point larger, 8 for a bold one 2
     *                points larger, any other value for the base font.
     * @param dynamic the font slot, from 0 to 3.
     * @return the Font to use.
     */
    public final Font getFont(int style, int dynamic) {
        // Force one font slot only
        int slot = (fixedSlot) ? 3 : dynamic;

        // The requested slot's base font is compared with the effective slot's settings. Any
        // difference rebuilds all four slots, so edits to families, sizes or styles show on the
        // next call.
        if (baseFonts[dynamic] == null
                || !baseFonts[dynamic].getName().equals(families[slot])
                || baseFonts[dynamic].getSize() != sizes[slot]
                || baseFonts[dynamic].getStyle() != styles[slot]) {
            boolean bd;
            boolean it;

            // Rebuild the font list
            for (int i = 0; i < 4; i++) {
                // With fixedSlot, every slot i is built from slot 3, so all four slots hold equal
                // fonts.
                int index = (fixedSlot) ? 3 : i;

                // Bold and italic flags of the slot style
                bd = (styles[index] == Font.BOLD
                        || styles[index] == (Font.BOLD | Font.ITALIC));
                it = (styles[index] == Font.ITALIC
                        || styles[index] == (Font.BOLD | Font.ITALIC));

                // Example: for a size of 12, tiny is 10, small 11, base 12, large 13 and extra
                // large 14 points.
                tinyFonts[i] = new Font(
                        families[index],
                        styles[index],
                        sizes[index] - 2);

                smallFonts[i] = new Font(
                        families[index],
                        styles[index],
                        sizes[index] - 1);

                // Entries here are BOLD, or BOLD|ITALIC when the slot style is italic. boldFonts
                // entries are ITALIC, or BOLD|ITALIC when the slot is bold.
                italicFonts[i] = new Font(
                        families[index],
                        (it) ? (Font.BOLD | Font.ITALIC) : Font.BOLD,
                        sizes[index]);

                boldFonts[i] = new Font(
                        families[index],
                        (bd) ? (Font.BOLD | Font.ITALIC) : Font.ITALIC,
                        sizes[index]);

                largeFonts[i] = new Font(
                        families[index],
                        styles[index],
                        sizes[index] + 1);

                largeItalicFonts[i] = new Font(
                        families[index],
                        (it) ? (Font.BOLD | Font.ITALIC) : Font.BOLD,
                        sizes[index] + 1);

                largeBoldFonts[i] = new Font(
                        families[index],
                        (bd) ? (Font.BOLD | Font.ITALIC) : Font.ITALIC,
                        sizes[index] + 1);

                extraLargeItalicFonts[i] = new Font(
                        families[index],
                        (it) ? (Font.BOLD | Font.ITALIC) : Font.BOLD,
                        sizes[index] + 2);

                baseFonts[i] = new Font(
                        families[index],
                        styles[index],
                        sizes[index]);
            }
        }

        // Kind 3 and any unlisted value return the base font. measureFonts relies on 3.
        switch (style) {
            case 0:
                return tinyFonts[dynamic];
            case 1:
                return smallFonts[dynamic];
            case 2:
                return italicFonts[dynamic];
            case 4:
                return boldFonts[dynamic];
            case 5:
                return largeFonts[dynamic];
            case 6:
                return largeItalicFonts[dynamic];
            case 7:
                return largeBoldFonts[dynamic];
            case 8:
                return extraLargeItalicFonts[dynamic];
            default:
                return baseFonts[dynamic];
        }
    }

    /**
     * Measure the base font of each slot and update the sizes
     * that depend on it.
     *
     * @param manager the application controller.
     */
    public final void measureFonts(ChartController manager) {
        FontMetrics[] metrics = new FontMetrics[4];

        // Retrieve font metrics
        for (int i = 0; i < 4; i++) {
            // Each slot is measured with its base font. metrics[1] sizes the scales, metrics[2]
            // the grid and metrics[0] the lists.
            metrics[i] = manager.applet.getFontMetrics(
                    getFont(3, i));

            ascents[i] = metrics[i].getAscent();
            descents[i] = metrics[i].getDescent();
            heights[i] = metrics[i].getHeight();
        }

        // Scale width
        ScaleCanvas.scaleWidth
                = metrics[1].stringWidth(
                NumberFormatter.formatValue(9999.99, 2, true, false, false)) + 7;

        // Time scale height
        ChartPanel2.minHeight =
                heights[1] + 4;
        // Example: ascent 10 and height 13 give labelY 14 and minHeight 17.
        ChartPanel2.labelY =
                ascents[1] + 4;

        // Minor and major steps
        ChartPanel2.minorStep =
                metrics[1].stringWidth(" 99:99:99");
        // Both steps are the pixel widths of sample time strings in slot 1.
        ChartPanel2.majorStep =
                metrics[1].stringWidth(" 99:99");

        // Set grid table base width
        GridTable.BASE_WIDTH =
                metrics[2].stringWidth("OOOOO");

        // Setup the list width
        if (ChartDefaults.alertsEnabled) {
            // A row of "O" characters serves as a wide sample for the cell widths.
            IndicatorCreationFrame.listCellWidth =
                    metrics[0].stringWidth("OOOOOOOOOOOO");
            IndicatorCreationFrame.functionListCellWidth =
                    metrics[0].stringWidth("OOOOOOOO") * 4;
        }

        // Get the cell size for the program and function lists
        if (ChartDefaults.autoScale) {
            // Base the parameter cell width on a 12 chars long
            // string
            BacktestCreateDialog.paramCellWidth = metrics[0].stringWidth("OOOOOOOOOOOO");

            // The width of a function table cell is four times
            // the width of an 8 chars long string
            BacktestCreateDialog.functionCellWidth =
                    metrics[0].stringWidth("OOOOOOOO") * 4;
        }

        // Let the registered calculators recompute their widths
        if (manager.labelWidthCalculators != null) {
            // This runs after every static width above is updated, so calculators read the new
            // values.
            for (int i = 0; i < manager.labelWidthCalculators.size(); i++) {
                ((LabelWidthCalculator) manager.labelWidthCalculators.get(i)).computeWidth();
            }
        }
    }

    /**
     * Replaces ChartDefaults.defaultFontName when that font cannot show the translated test
     * string. canDisplayUpTo returns -1 when every character can be shown.
     */
    public static void detectDefaultFont() {
        Font f = new Font(ChartDefaults.defaultFontName, Font.PLAIN, ChartDefaults.defaultFontSize);

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Default font is : " +
                    ChartDefaults.defaultFontName);
        }

        String teststring = TextsManager.getString("common.fontteststring");

        // Verify that we can display some text in UTF-8 with this
        // font
        if (f.canDisplayUpTo(teststring) != -1) {
            // The current font cannot display this language
            int idx = -1;

            // Prefer Arial or Verdana if they can display the
            // test string
            Font[] all = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
            for (int i = 0; i < all.length; i++) {
                if (all[i].canDisplayUpTo(teststring) == -1) {
                    // The face name must equal ARIAL or VERDANA exactly after uppercasing. The
                    // family, not the face name, is stored.
                    if (all[i].getFontName().toUpperCase().equals("ARIAL")
                            || all[i].getFontName().toUpperCase().equals("VERDANA")) {
                        // Use this font
                        idx = i;
                        break;
                    }
                }
            }
            // Without Arial or Verdana, the first capable font in getAllFonts order is used.
            if (idx == -1) {
                for (int i = 0; i < all.length; i++) {
                    if (all[i].canDisplayUpTo(teststring) == -1) {
                        // Use the first font that can display
                        // the test string
                        idx = i;
                        break;
                    }
                }
            }

            if (idx != -1) {
                ChartDefaults.defaultFontName = all[idx].getFamily();

                if (logger.isLoggable(Level.FINER)) {
                    logger.log(Level.FINER, "New default font is : " + all[idx].getFontName());
                }
            } else {
                // When no font works, the default stays unchanged and only a severe message is
                // logged.
                logger.severe("No available fonts can display correctly this language");
            }
        }
    }

    /**
     * Build an internal list of the font family names available on
     * this platform that can display the translated strings.
     */
    private void listUsableFonts() {
        // This must run first, so the fallback below and the constructor's fonts use the adjusted
        // default.
        detectDefaultFont();

        List usableFonts = new ArrayList();
        Font[] allFonts = GraphicsEnvironment.
                getLocalGraphicsEnvironment().
                getAllFonts();

        final String teststring = TextsManager.getString("common.fontteststring");

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Sample font test is : " + teststring);
        }

        // Verify that we can display some text in UTF-8
        for (int i = 0; i < allFonts.length; i++) {
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, "Font available : " +
                        allFonts[i].getFontName());
            }

            if (allFonts[i].canDisplayUpTo(teststring) == -1) {
                // The current font can display available translations
                usableFonts.add(allFonts[i]);

                if (logger.isLoggable(Level.FINER)) {
                    logger.log(Level.FINER, "Font usable : " +
                            allFonts[i].getFontName());
                }
            }
        }

        // When no font passes the test, the default font is added anyway so the list is never
        // empty.
        if (usableFonts.size() == 0) {
            // Try to make sure that there is at least one available font
            usableFonts.add(new Font(ChartDefaults.defaultFontName,
                    Font.PLAIN, ChartDefaults.defaultFontSize));
        }

        // Build the list of usable font families
        usableFamilies = new ArrayList();
        // Families are deduplicated in order of first appearance. The linear contains check grows
        // quadratically with many fonts.
        for (int i = 0; i < usableFonts.size(); i++) {
            if (!usableFamilies.contains(((Font) usableFonts.get(i)).getFamily())) {
                usableFamilies.add(((Font) usableFonts.get(i)).getFamily());
            }
        }
    }

    /**
     * Apply a font to a component and all its sub components.
     *
     * @param comp    the component to change.
     * @param font    the new font.
     * @param manager the application controller.
     */
    public final void applyFont(
            Component comp, Font font, ChartController manager) {
        // A null component is ignored, which also ends the recursion.
        if (comp == null) {
            return;
        }

        // Apply the font to the sub components
        if (comp instanceof JMenu) {
            // Apply the new font to all the child
            // components
            JMenu menu = (JMenu) comp;
            // Menu items live in the popup, so they are reached through getMenuComponent rather
            // than getComponent.
            for (int i = 0; i < menu.getMenuComponentCount(); i++) {
                applyFont(menu.getMenuComponent(i), font, manager);
            }
        } else if (comp instanceof Container) {
            Container container = (Container) comp;
            Component child;
            for (int i = 0; i < container.getComponentCount(); i++) {
                applyFont((child = container.getComponent(i)), font, manager);
            }
        }

        // Children are changed before the component itself. Combo boxes receive the font through
        // applyItemFont instead of setFont.
        if (comp instanceof SelectableComboBox) {
            // A changeable combo box
            ((SelectableComboBox)
                    comp).applyItemFont(font);
        } else if (comp instanceof JSpinner) {
            // Set the font
            comp.setFont(font);

            // Adapt the editor size to the font height
            if (((JSpinner) comp).getEditor()
                    instanceof JSpinner.NumberEditor) {
                JSpinner.NumberEditor editor =
                        (JSpinner.NumberEditor)
                                ((JSpinner) comp).getEditor();
                Dimension d =
                        editor.getTextField().getPreferredSize();

                // The width is kept and the height becomes the slot 0 height plus 4. Example:
                // height 13 gives 17.
                editor.getTextField().setPreferredSize(
                        new Dimension(d.width, heights[0] + 4));
            } else if (((JSpinner) comp).getEditor()
                    instanceof JSpinner.ListEditor) {
                JSpinner.ListEditor editor =
                        (JSpinner.ListEditor)
                                ((JSpinner) comp).getEditor();
                // The width comes from the editor's current text in the slot 0 base font, plus 10
                // pixels. Later text changes do not resize it.
                int width = manager.applet.getFontMetrics(
                        getFont(3, 0)).stringWidth(
                        editor.getTextField().getText());

                editor.getTextField().setPreferredSize(
                        new Dimension(width + 10,
                                heights[0] + 4));
            }
        } else {
            // A static label
            comp.setFont(font);
        }
    }
}
