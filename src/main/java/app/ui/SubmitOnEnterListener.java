package app.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * <code>SubmitOnEnterListener</code> deals with start searching when typing enter
 */
final class SubmitOnEnterListener extends KeyAdapter implements KeyListener
{
	/** the panel owning text field */
	private final MarketSearchPanel panel;

	/**
	 * Constructor
	 * 
	 * @param panel the owning panel
	 */
	SubmitOnEnterListener(MarketSearchPanel panel)
	{
		// init
		this.panel=panel;
	}
	
	/**
	 * Trigger a search if user pressed the enter key
	 */
	public void keyTyped(KeyEvent k)
	{
		// Only Enter typed in the search field starts a search; the text is trimmed and sent with
		// the current market, begin and match choices.
		if((k.getSource()!=panel.searchField) || (k.getKeyChar()!=KeyEvent.VK_ENTER))
		{
			return;
		}
		
		// send a search to the main frame
		panel.owner.context.search(panel.searchField.getText().trim(),panel.marketList.getSelectedIndex(),
				panel.beginList.selectedText(),panel.matchList.getSelectedIndex(),panel.owner.searchMode);
	}

}
