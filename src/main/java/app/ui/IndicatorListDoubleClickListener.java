/*
 * Handles double clicks on the owner's indicator list. It always hides the session's edit dialog
 * first. Then, if the click maps to a row, it adds the indicator named at that row to the current
 * model.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class IndicatorListDoubleClickListener extends MouseAdapter
{
	private final IndicatorSelectionPanel owner;
	
	IndicatorListDoubleClickListener(IndicatorSelectionPanel owner) {
		super();
		this.owner = owner;
	}
	
    public final void mouseClicked(MouseEvent e)
    {
        if(e.getClickCount() == 2)
        {
            IndicatorSelectionPanel owner2;
            // locationToIndex gives -1 when no row can be found, such as for an empty list. The
            // index also reads indicatorNames, so both must keep the same order.
            int index = (owner2 = owner).indicatorList.locationToIndex(e.getPoint());
            IndicatorSelectionPanel owner3;
            (owner3 = owner).session.editDialog.setVisible(false);
            if(index != -1)
            {   IndicatorSelectionPanel owner4;
                ModelPanel session;
                (session = (owner4 = owner).session).currentModel.addIndicatorNamed((String)(owner4 = owner).indicatorNames.get(index), true, -1);
            }
        }
    }
}
