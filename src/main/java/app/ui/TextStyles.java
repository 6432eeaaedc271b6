/*
 * Keeps one static list of SymbolMatcher styles, one for each group name, in index order.
 * initStyles appends a matcher per name, colors indices 5 and 6 green and the rest blue on the
 * panel background, and loads each with the same keywords. applyStyles turns every matcher into a
 * named document style and adds a fixed Error style; findStyleName returns the name of the first
 * matcher holding the lowercased word. Because the list is static and initStyles only appends,
 * calling it again adds further matchers after the existing ones.
 */
package app.ui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
* Manages the keyword highlighting styles of a styled document.
*/
final public class TextStyles {
    private static ListStack styles;
    static
    {
        styles = new ListStack();
    }

    public static void initStyles(String as[], ListStack keywords)
    {
        for(int i = 0; i < as.length; i++)
        {
            SymbolMatcher symbolmatcher = new SymbolMatcher(as[i], i);
            styles.add(symbolmatcher);
            if(i == 5 || i == 6)
                symbolmatcher.setForeground(new Color(0, 160, 0));
            else
                symbolmatcher.setForeground(Color.BLUE);
            symbolmatcher.setBackground(ChartController.panelBackground);
            symbolmatcher.loadKeywords(keywords);
        }
    }

    public static void resetStyles()
    {
        for(int i = 0; i < styles.size(); i++)
        {
            SymbolMatcher symbolmatcher = (SymbolMatcher)styles.get(i);
            // Re-reads the current panel background; documents styled earlier keep their old
            // colors until applyStyles runs again.
            symbolmatcher.setBackground(ChartController.panelBackground);
        }
    }

    public static void setHighlightStyle(ListStack liststack)
    {
        // Index 6 is the seventh matcher, so this relies on initStyles having been given at least
        // seven names.
        SymbolMatcher symbolmatcher = (SymbolMatcher)styles.get(6);
        symbolmatcher.loadKeywords(liststack);
    }

    public static void applyStyles(Font font, StyledDocument styleddocument)
    {
        for(int i = 0; i < styles.size(); i++)
        {
            SymbolMatcher symbolmatcher = (SymbolMatcher)styles.get(i);
            String s = symbolmatcher.getName();
            Color color = symbolmatcher.getForeground();
            Color color1 = symbolmatcher.getBackground();
            Style style = styleddocument.addStyle(s, null);
            StyleConstants.setForeground(style, color);
            StyleConstants.setBackground(style, color1);
            StyleConstants.setFontFamily(style, font.getName());
            StyleConstants.setFontSize(style, font.getSize());
        }
        Style style1 = styleddocument.addStyle("Error", null);
        StyleConstants.setForeground(style1, Color.red);
        StyleConstants.setBackground(style1, new Color(230, 230, 230));
        StyleConstants.setFontFamily(style1, font.getName());
        StyleConstants.setFontSize(style1, font.getSize());
    }

    public static String findStyleName(String s)
    {
        for(int i = 0; i < styles.size(); i++)
        {
            SymbolMatcher symbolmatcher = (SymbolMatcher)styles.get(i);
            // The first group in index order that contains the word wins; null means no group
            // holds it.
            if(symbolmatcher.containsKeyword(s.toLowerCase()))
                return symbolmatcher.getName();
        }
        return null;
    }
}
