package app.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** selects the quantity option when a key is released */
final class TicketKeyListener extends KeyAdapter
{
	/** the quantity panel */
	private final QuantityPanel owner;

	TicketKeyListener(QuantityPanel panel)
	{ owner = panel; }

	/**
	 * Any key release, arrows included, selects quantity mode and then refreshes.
	 */
	public final void keyReleased(KeyEvent keyevent)
	{
		owner.quantityRadio.setSelected(true);
		owner.refresh();
	}
}
