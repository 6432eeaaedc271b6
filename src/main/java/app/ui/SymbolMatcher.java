/*
 * Named category entry with foreground and background colors and a keyword set for one category
 * id; loadKeywords rebuilds the set from the items of that category, and containsKeyword tests a
 * word against it.
 */
package app.ui;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

public final class SymbolMatcher {
    private String name;
    private int marketId;
    private Color foreground;
    private Color background;
    private Set keywords;

    public SymbolMatcher(String name, int categoryId) {
        this(name, ChartController.textColor, ChartController.backgroundColor, new HashSet());
        // The category id is set after delegating because the private constructor does not take
        // it; the colors start at the controller's text and background colors.
        this.marketId = categoryId;
    }

    private SymbolMatcher(String name, Color foreground, Color background, Set keywords) {
        this.name = name;
        this.keywords = keywords;
        this.foreground = foreground;
        this.background = background;
    }

    public final String getName() {
        return name;
    }

    public final Color getForeground() {
        return foreground;
    }

    public final Color getBackground() {
        return background;
    }

    public final void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    public final void setBackground(Color background) {
        this.background = background;
    }

    /**
     * Keywords are stored lower-cased, so a word with capitals never matches.
     */
    public final boolean containsKeyword(String keyword) {
        return keywords.contains(keyword);
    }

    /**
     * Collects the lower-cased words of the matching items, ignoring anything
     * from the first '[' or '(' onwards.
     */
    public final void loadKeywords(ListStack cacheIds) {
        // Clearing first makes each call replace the earlier keywords; a list with no item of this
        // category leaves the set empty.
        keywords.clear();
        for (int i = 0; i < cacheIds.size(); i++) {
            ProBuilderItem property = (ProBuilderItem) cacheIds.get(i);
            String value;
            if (property.categoryId == marketId) {
                value = property.tooltip.toLowerCase();
                // '[' is cut before '(', so "foo (bar) [x]" becomes "foo " and yields "foo" and an
                // empty word.
                if (value.indexOf('[') != -1) {
                    value = value.substring(0, value.indexOf('['));
                }
                if (value.indexOf('(') != -1) {
                    value = value.substring(0, value.indexOf('('));
                }
                // Splits on single spaces, so "abc  def" adds "abc", "" and "def".
                while (value.indexOf(' ') != -1) {
                    keywords.add(value.substring(0, value.indexOf(' ')));
                    value = value.substring(value.indexOf(' ') + 1);
                }
                keywords.add(value);
            }
        }
    }
}
