/*
 * A clickable rectangle on a chart pane together with the drawing and the action code a press
 * inside it triggers.
 */
package app.ui;

import java.awt.Rectangle;

/**
 * A click area painted on a chart pane, such as the modify icon of an order line. The pane keeps
 * them in ChartPanel3.orderLines, clears them before each paint, and in tool 11 a press inside
 * bounds hands action to target.
 */
public final class Hotspot {
    public Rectangle bounds;
    public DrawObject target;
    public int action;
}
