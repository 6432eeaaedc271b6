/*
 * On each property change, reads the broker status. Codes -2 through 1 hide the order list and
 * broker frames, first storing in their displayed and initialized fields whether each was showing,
 * but only when the last call saw status 2. Status 2 restores each frame to the stored visibility.
 * Any other code changes nothing.
 */
package app.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class StatusVisibilityListener implements PropertyChangeListener {

    private final OrderWindowManager panel;
    private boolean wasShowing;

    StatusVisibilityListener(OrderWindowManager panel) {
        wasShowing = false;
        this.panel = panel;
    }

    public final void propertyChange(PropertyChangeEvent event) {
        switch (panel.getBroker().getStatus()) {
            case -2:
            case -1:
            case 0:
            case 1:
                // The wasShowing guard keeps repeated non-2 events from overwriting the stored
                // visibility with false after the frames are hidden.
                if (wasShowing) {
                    panel.getOrderListFrame().displayed = panel.getOrderListFrame().isShowing();
                    panel.getOrderListFrame().setVisible(false);
                    panel.getBrokerFrame().initialized = panel.getBrokerFrame().isShowing();
                    panel.getBrokerFrame().setVisible(false);
                }
                wasShowing = false;
                return;
            case 2:
                panel.getOrderListFrame().setVisible(panel.getOrderListFrame().displayed);
                panel.getBrokerFrame().setVisible(panel.getBrokerFrame().initialized);
                wasShowing = true;
                return;
        }
    }
}
