/*
 * Base Swing action that takes its display name from a localized text key and gives subclasses a
 * helper for reading a check-box menu item's state.
 */
package app.ui;

import General.TextsManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

public abstract class CheckableAction extends AbstractAction
{

    public CheckableAction() {
    }

    public CheckableAction(String name) {
        setDisplayName(name);
    }

    protected final void setDisplayName(String title) {
        putValue(Action.NAME, TextsManager.getString(title));
    }

    /**
     * Returns the source item's selection when the event comes from a JCheckBoxMenuItem, otherwise
     * fallback; a plain button event with fallback false yields false.
     */
    public static boolean resolveChecked(ActionEvent event, boolean fallback) {
        boolean checked = fallback;
        if(event.getSource() instanceof JCheckBoxMenuItem) {
            checked = ((JCheckBoxMenuItem)event.getSource()).isSelected();
        }
        return checked;
    }
}
