/*
 * Opens the frame's order popup when a mouse press or release is the platform's popup trigger,
 * unless the source is a GridTable, ChartPanel3 or JMenu. Both events are checked because
 * platforms differ in which one reports the trigger. A press also stops and drops the frame's
 * hover timer, and leaving a component clears the help tooltip's target if the tooltip points at
 * that component.
 */
package app.ui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;

/**
 * Mouse adapter that opens the popup menu on the platform's popup trigger.
 */
final class PopupMouseHandler extends MouseAdapter {
    private final ChartController frame;

    PopupMouseHandler(ChartController f) { frame = f; }

    public final void mouseReleased(MouseEvent e) {
        java.awt.Component src = e.getComponent();
        if (e.isPopupTrigger()) {
            if ((src instanceof GridTable) || (src instanceof ChartPanel3) || (src instanceof JMenu)) return;
            frame.orderPopup.open(e, null);
        }
    }

    public final void mousePressed(MouseEvent e) {
        if (frame.hoverTimer != null) {
            frame.hoverTimer.stop();
            frame.hoverTimer = null;
        }
        java.awt.Component src = e.getComponent();
        if (e.isPopupTrigger()) {
            if ((src instanceof GridTable) || (src instanceof ChartPanel3) || (src instanceof JMenu)) return;
            frame.orderPopup.open(e, null);
        }
    }

    public final void mouseExited(MouseEvent e) {
        if (frame.helpTooltip != null && frame.helpTooltip.target == e.getComponent())
            frame.helpTooltip.target = null;
    }
}
