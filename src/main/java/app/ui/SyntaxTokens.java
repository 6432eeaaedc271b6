/*
 * Keeps an ordered list of syntax token kinds, each with a name, a regular expression and an
 * optional color. applyStyles adds one document style per colored kind, named after the kind.
 * buildPattern joins every expression into one alternation, so the outer group of kind i is group
 * i+1; the only other capturing group sits inside the last kind.
 */
package app.ui;

import java.awt.Color;
import java.awt.Font;
import java.util.LinkedList;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public final class SyntaxTokens {
    private LinkedList tokens = new LinkedList();

    public SyntaxTokens() {
        // Token kinds with their patterns and colors
        addToken("linecomment", "//[^\n]*", Color.gray);
        addToken("remcomment", "[rR][eE][mM][^\n]*", Color.gray);
        addToken("text", "\"(?:\\\\.|[^\"\\\\])*\"", Color.red);
        addToken("char", "'(?:\\\\[^']+|[^'])'", Color.red);
        addToken("block", "[{}]+", null);
        addToken("atom", "[a-zA-Z]\\w*", null);
        addToken("number", "[0-9]+(\\.[0-9]+)?", Color.magenta);
    }

    private void addToken(String title, String subtitle, Color color) {
        tokens.add(new LegendEntry(title, subtitle, color));
    }

    public final int getTokenCount() {
        return tokens.size();
    }

    private LegendEntry getToken(int index) {
        return (LegendEntry) tokens.get(index);
    }

    public final String getTokenName(int index) {
        return getToken(index).title;
    }

    public final Color getTokenColor(int index) {
        return getToken(index).color;
    }

    public final void applyStyles(Font baseFont,
                                  StyledDocument document) {
        for (int i = 0; i < tokens.size(); i++) {
            String tokenName = getTokenName(i);
            Color tokenColor = getTokenColor(i);
            // Kinds with a null color, block and atom, get no style in the document.
            if (tokenColor != null) {
                Style style = document.addStyle(tokenName, null);
                StyleConstants.setForeground(style, tokenColor);
                StyleConstants.setFontFamily(style,
                        baseFont.getName());
                StyleConstants.setFontSize(style, baseFont.getSize());
            }
        }
    }

    public final String buildPattern() {
        StringBuffer tokensPattern = new StringBuffer();
        for (int i = 0; i < tokens.size(); i++) {
            if (i > 0) {
                tokensPattern.append('|');
            }

            String pattern = getToken(i).subtitle;
            tokensPattern.append('(');
            tokensPattern.append(pattern);
            tokensPattern.append(')');
        }
        return tokensPattern.toString();
    }
}
