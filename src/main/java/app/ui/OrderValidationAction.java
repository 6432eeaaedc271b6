/*
 * An action, labelled by a text key, that shows the controller's order validation frame when
 * fired.
 */
package app.ui;

import java.awt.event.ActionEvent;

public final class OrderValidationAction extends FrameAction
{

	public OrderValidationAction(ChartController frame)
	{
		super(frame, "order.ordervalidationframetitle");
	}

	public final void actionPerformed(ActionEvent e)
	{
		frame.orderValidationFrame.setVisible(true);
	}
}
