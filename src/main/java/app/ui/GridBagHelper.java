/*
 * Shortens GridBag layouts to one expression per component, for example new GridBagHelper(0,
 * 1).setWeights(1, 0).span(2, 1); every setter returns the same object.
 */
package app.ui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * GridBagConstraints built from a grid position, with chainable setters for the weights, the
 * insets and the span.
 */
public final class GridBagHelper extends GridBagConstraints {

    public GridBagHelper(int x, int y) {
        // Shortcut for a single cell, the same as (x, y, 1, 1).
        this(x, y, 1, 1);
    }

    public GridBagHelper(int x, int y, int width, int height) {
        super();
        gridx = x;
        gridy = y;
        gridwidth = width;
        gridheight = height;
    }

    public final GridBagHelper setGridPosition(int x, int y) {
        gridx = x;
        gridy = y;
        return this;
    }

    public final GridBagHelper setWeights(double x, double y) {
        weightx = x;
        weighty = y;
        return this;
    }

    public final GridBagHelper setInsets(int top, int left, int bottom, int right) {
        // A new Insets object is assigned on every call rather than the existing one being
        // changed.
        insets = new Insets(top, left, bottom, right);
        return this;
    }

    public final GridBagHelper span(int width, int height) {
        gridwidth = width;
        gridheight = height;
        return this;
    }
}
