package app.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** selects the cash option when a key is released */
final class BookKeyListener extends KeyAdapter
{
	/** the quantity panel */
	private final QuantityPanel owner;

	BookKeyListener(QuantityPanel panel)
	{ owner = panel; }

	/**
	 * Any key release, arrows included, selects cash mode before refreshing.
	 */
	public final void keyReleased(KeyEvent keyevent)
	{
		owner.cashRadio.setSelected(true);
		owner.refresh();
	}
}
