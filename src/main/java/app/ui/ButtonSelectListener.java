package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ButtonSelectListener implements ActionListener
{
	private final ListModePanel owner;

	private ButtonSelectListener(ListModePanel owner)
	{
		this.owner = owner;
	}

	/**
	 * Package-level entry to the private constructor; the marker argument is ignored.
	 */
	ButtonSelectListener(ListModePanel owner, AccessMarker marker)
	{
		this(owner);
	}

	public final void actionPerformed(final ActionEvent ev)
	{
		// Switches to the personal list, then lists the instruments currently shown in charts.
		owner.personalListRadio.setSelected(true);
		final ListStack sel = owner.parent.mainFrame.displayedFrames;

		owner.parent.resultView.setRows(sel);
	}
}
