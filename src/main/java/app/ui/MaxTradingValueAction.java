/*
 * An action titled from a text key; when fired, it shows the frame's maxTradingValueFrame.
 */
package app.ui;

import java.awt.event.ActionEvent;

public final class MaxTradingValueAction
	extends FrameAction {

	public MaxTradingValueAction(final ChartController parent) {
		super(parent, "order.maxtradingvalueframetitle");
	}

	public final void actionPerformed(final ActionEvent actionEvent) {
		frame.maxTradingValueFrame.setVisible(true);
	}
}
