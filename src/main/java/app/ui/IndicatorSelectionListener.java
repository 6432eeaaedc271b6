/*
 * Fills the dialog's help area with the description of the function selected in functionList,
 * matched by label against selectedFunctions. When nothing is selected, it clears the help area.
 */
package app.ui;

import java.util.Enumeration;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class IndicatorSelectionListener implements ListSelectionListener {
	private final IndicatorFunctionDialog dialog;
	private IndicatorSelectionListener(IndicatorFunctionDialog dialog) {
		this.dialog = dialog;
	}
	public final void valueChanged(ListSelectionEvent paramListSelectionEvent) {
		// Skips events while the selection is still changing, so the text is set once for each
		// settled selection.
		if(paramListSelectionEvent.getValueIsAdjusting() == true)
			return;
		if(dialog.functionList.getSelectedIndex() != -1) {
			String label = (String)dialog.functionList.getSelectedValue();
			// Find the function the user has selected
			for(int i = 0; i < dialog.selectedFunctions.size(); i++) {
				ProBuilderItem item = (ProBuilderItem)dialog.selectedFunctions.get(i);
				if(item.label.equals(label)) {
					// Category 6 items take their description from the
					// indicator of the same name
					if(item.categoryId == 6) {
						// The first indicator with a matching name supplies the text. If none
						// matches, the help area keeps its previous text.
						Enumeration en = dialog.mainFrame.userIndicators.elements();
						while(en.hasMoreElements()) {
							UserIndicator indicator = (UserIndicator)(en.nextElement());
							if(indicator.name.equals(item.label)) {
								dialog.helpArea.setText(indicator.description);
								break;
							}
						}
					}
					else
						// Get the description of the item itself
						dialog.helpArea.setText(item.description);
					break;
				}
			}
		}
		else
			dialog.helpArea.setText("");
		// Scrolls the help text back to its start after every update.
		dialog.helpArea.setCaretPosition(0);
	}
	/**
	 * The RefreshListener2 argument is ignored.
	 */
	IndicatorSelectionListener(IndicatorFunctionDialog paramIndicatorFunctionDialog, RefreshListener2 paramRefreshListener2) {
		this(paramIndicatorFunctionDialog);
	}
}
