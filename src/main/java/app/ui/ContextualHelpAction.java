/*
 * Frame action that turns the controller's help tooltip on or off, storing the result of
 * resolveChecked for the triggering event in the tooltip's enabled flag.
 */
package app.ui;

import java.awt.event.ActionEvent;

final public class ContextualHelpAction extends FrameAction {

    public ContextualHelpAction(final ChartController  frame){
        super(frame, "common.contextualhelptitle");
    }

    @Override
    public void actionPerformed(ActionEvent evt){
        HelpTooltip ht = frame.helpTooltip;
        boolean enable = resolveChecked(evt, false);
        ht.tooltipEnabled = enable;
    }
}
