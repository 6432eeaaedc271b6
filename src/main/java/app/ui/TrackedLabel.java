/*
 * Label that shares one width with other labels through a LabelWidthCalculator. Each text it shows
 * is entered once, with its font, in the owner's parallel texts and fonts lists, and computeWidth
 * runs when a new text is added. Replacing the text removes the old entry first. Minimum and
 * preferred sizes take owner.width with the label's own height, so all labels under one owner line
 * up.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;

public final class TrackedLabel extends JLabel
{
    private LabelWidthCalculator owner;

    public TrackedLabel(LabelWidthCalculator owner) {
        this.owner = owner;
    }

    public final void setText(String text) {
        // JLabel's constructor calls setText before owner is assigned, so both null checks are
        // needed.
        if(owner != null) {
            // forget the previous text so it no longer counts for the shared width
            String oldText = getText();
            if(oldText != null && oldText.length() != 0) {
                // Only the first matching entry is removed, and texts and fonts shrink at the same
                // index to stay paired.
                for(int i = 0; i < owner.texts.size(); i++) {
                    if(((String)owner.texts.get(i)).equals(oldText)) {
                        owner.texts.remove(i);
                        owner.fonts.remove(i);
                        break;
                    }
                }
            }
        }
        super.setText(text);
        if(owner != null) {
            Font font = getFont();
            // Empty or null text is shown but not registered, so it does not affect the shared
            // width.
            if(text == null || text.length() == 0) {
                return;
            }
            boolean found = false;
            // A text already present is not added again, so its first font is the one the width
            // uses.
            for(int i = 0; i < owner.texts.size() && !found; i++) {
                if(((String)owner.texts.get(i)).equals(text)) {
                    found = true;
                }
            }
            if(!found) {
                owner.texts.add(text);
                owner.fonts.add(font);
                owner.computeWidth();
            }
        }
    }

    /**
     * Re-running setText removes the current text's entry and adds it back with the new font, so
     * the shared width follows font changes.
     */
    public final void setFont(Font font) {
        super.setFont(font);
        setText(getText());
    }

    /**
     * Needs a non-null owner; the width is shared and only the height is this label's own.
     */
    public final Dimension getMinimumSize() {
        return new Dimension(owner.width, super.getMinimumSize().height);
    }

    public final Dimension getPreferredSize() {
        return new Dimension(owner.width, super.getPreferredSize().height);
    }
}
