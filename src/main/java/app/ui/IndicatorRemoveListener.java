/*
 * When a row is selected in the owner's indicator list, the remove action only shows a warning
 * carrying the delete-help text key and the remove-validation command; with no selection it does
 * nothing.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class IndicatorRemoveListener implements ActionListener
{
	private final IndicatorSelectionPanel owner;
	
	IndicatorRemoveListener(IndicatorSelectionPanel owner) {
		this.owner = owner;
	}
	
    public final void actionPerformed(ActionEvent event)
    {   IndicatorSelectionPanel owner2 = owner;
        IndicatorSelectionPanel owner3 = owner2;
        if(owner2.indicatorList.getSelectedIndex() != -1)
            owner3.session.showWarning("indicatorcreation.HelpDeleteIndicator", "MODEACTIONVALIDATEREMOVEINDICATOR");
    }
	
}
