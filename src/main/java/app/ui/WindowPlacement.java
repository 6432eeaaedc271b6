/*
 * Groups a bounds rectangle, an index and a draw object, with no behaviour.
 */
package app.ui;

import java.awt.Rectangle;

public final class WindowPlacement {
    public Rectangle bounds;
    public int index;
    public DrawObject drawObject;
}
