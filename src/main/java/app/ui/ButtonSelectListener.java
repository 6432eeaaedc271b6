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

	 
	public final void actionPerformed(final ActionEvent ev)
	{
		// Switches to the personal list, then selects the frames currently shown on the desktop.
		owner.personalListRadio.setSelected(true);
		final ListStack sel = owner.parent.desktop.displayedFrames;

		owner.parent.frameSelector.selectFrames(sel);
	}
}
