package app.ui;

import General.TextsManager;

import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class HelpSelectionListener implements ListSelectionListener {
	// Properties
	private JButton enableButton; // button enabling user indicator
	private JButton disableButton; // button disabling user indicator
	private final IndicatorSelectionPanel panel;
	// Constructor
	public HelpSelectionListener( final IndicatorSelectionPanel panel, final JButton enableButton, final JButton disableButton ) {
		this.panel = panel;
		this.enableButton = enableButton;
		this.disableButton = disableButton;
	}

	/**
	 * Called whenever the value of the selection changes.
	 *
	 * @param e the event that characterizes the change.
	 */
	public void valueChanged( final ListSelectionEvent e ) {
		// Intermediate events during a drag are skipped. Only the final selection is handled.
		if ( e.getValueIsAdjusting() )
			return;
		
		// -1 means the selection was cleared. Buttons and help text are left as they were.
		if ( panel.indicatorList.getSelectedIndex(  ) == -1 )
			return;

		// selected indicator name
		final String selIndic = ( String ) panel.indicatorNames.get( panel.indicatorList.getSelectedIndex(  ) );
		// user indicator
		if ( UserIndicator.isUserIndicator( selIndic ) ) {
			// For user indicators the disable button is always on. The enable button is on only
			// when the indicator is not read-only.
			disableButton.setEnabled( true );
			// not available for read-only indicators
			final UserIndicator d = ( UserIndicator ) panel.context.userIndicators.get( selIndic );
			enableButton.setEnabled( ! d.readOnly );
		} else {
			// For other indicators both buttons are off.
			enableButton.setEnabled( false );
			disableButton.setEnabled( false );
		}

		// get the help key
		final String key = ( String ) panel.context.indicatorNamesByClass.get( panel.indicatorNames.get( panel.indicatorList.getSelectedIndex(  ) ) );

		// Without a help key the default help message is shown.
		if (key!=null){
		// display the help tooltip
		panel.descriptionArea.setText( panel.context.helpTooltip.getHelpText(key) );
		}else{	
		// default message
		panel.descriptionArea.setText( TextsManager.getString( "help.HelpDefaultMessage" ) );
		}
		
		// Moves the caret to the start so the new text is shown from its top.
		panel.descriptionArea.setCaretPosition( 0 );
	}
}
