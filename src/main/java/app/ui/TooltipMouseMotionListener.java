package app.ui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;

/**
 * On each mouse move, hides the shown tooltip, restarts its delay and records the hovered
 * component for the next display.
 */
final class TooltipMouseMotionListener
        extends MouseMotionAdapter {
    private final ChartController context;

    TooltipMouseMotionListener(ChartController frame) {
        this.context = frame;
    }

    public final void mouseMoved(MouseEvent ev) {
        // Look if there is a tooltip displayed
        if (context.helpTooltip != null) {
            HelpTooltip tooltip = context.helpTooltip;

            // Restart the delay and hide the current tooltip
            tooltip.hideTimer.restart();
            tooltip.setVisible(false);

            // Remember the hovered component if it can show a tooltip
            if (tooltip.tooltipEnabled && ev.getComponent() instanceof GridTable
                    || tooltip.tooltipEnabled && tooltip.context.registeredComponents.containsKey(ev.getComponent())) {
                tooltip.target = (JComponent) ev.getComponent();
                tooltip.offsetX = ev.getX();
                tooltip.offsetY = ev.getY();
            } else {
                tooltip.target = null;
            }

            // This runs whenever a tooltip exists, whether or not a component was recorded.
            context.resumeFromPause();
        }
    }
}
