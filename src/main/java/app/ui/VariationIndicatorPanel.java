package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * One curve: the change of each value from the previous bar, in points or in percent.
 */
final public class VariationIndicatorPanel extends Indicator implements ActionListener {
    // properties
    private ButtonGroup modeGroup; // link group for modes, percentage or point
    private JRadioButton percentButton;	// link for percentage mode
    private JRadioButton pointButton; // link for point mode
    private boolean percentMode;		// flag: percent mode
	/**
	 * Initialize the indicator.
	 *
	 * @param model An object describing the current view mode.
	 * @param params The parameters for the input screen.
	 */
	public void init( GraphPanel model, Hashtable params ) {
		// save model
		dataModel = model;
		// save graph
		chart = dataModel.app;
		// indicator ID
		type = "13";
		savedParams = params;
		// now build
		title = TextsManager.getString( "indicatorcreation.Variationtitle" );
		names = new String[1];
		names[0] = TextsManager.getString( "indicatorcreation.Variationcourbe0title" );
		isCourbeSource = true;

		initParams( 0 );
		initialize( 1 );
		// minimum bars for computation
		startIndices[0] = 1;
		// "t" selects percent mode. Any other value selects points. actionPerformed writes "t" or
		// "f".
		percentMode = extraParams[0].equals( "t" );
		// The buttons are created in buildHeaderPanel, which must run before init.
		percentButton.setSelected( percentMode );
		pointButton.setSelected( !percentMode );
		resetDisplayNames();
	}

	/**
	 * Create the data input panel.
	 */
	public void buildHeaderPanel(  ) {
		// panel
		contentPanel = new JPanel( new GridLayout( 0, 1 ) );

		// modes
		modeGroup = new ButtonGroup();
		percentButton = new JRadioButton( " " + TextsManager.getString( "indicatorcreation.pricepercentmethod" ), false );
		modeGroup.add( percentButton );
		percentButton.addActionListener( this );

		pointButton = new JRadioButton( " " + TextsManager.getString( "indicatorcreation.pricepointmethod" ), true );
		modeGroup.add( pointButton );
		pointButton.addActionListener( this );

		JPanel modePanel = new JPanel();
		modePanel.add( percentButton );
		modePanel.add( pointButton );
		contentPanel.add( modePanel );

		// create the sub panel
		courbePanel = new JPanel();
		courbePanel.add( new JLabel( TextsManager.getString( "common.relatedcourbetitle" ) ) );
		courbePanel.add( courbeCombo );
		contentPanel.add( courbePanel );

		// buttons
		buttonPanel = new JPanel();
		buttonPanel.add( deleteButton );
		contentPanel.add( buttonPanel );
	}

	/**
	 * Compute the indicator start indices.
	 */
	public void computeValues(  ) {
		// Index 0 has no previous bar, so values start at index 1.
		startIndices[0] = 1;
	}

	/**
	 * Rebuild indicator display names.
	 */
	public void resetDisplayNames(  ) {
		if ( percentMode )
			displayNames[0] = "%" + TextsManager.getString( "indicatorcreation.Variationcourbe0title" );
		else
			displayNames[0] = TextsManager.getString( "indicatorcreation.Variationcourbe0title" );
	}

	/**
	 * The routine to calculate the variation.
	 *
	 * @param quotes An array of price data used in the calculation.
	 */
	public void calculate( final Quote[][] quotes ) {
		// allocate the array for values
		allocateValues( quotes );

		// get one set of values
		final float[] data = getValuesForQuotes( quotes );
		// loop through the data
		for ( int i = 1; i < quotes[0].length; i++ ) {
			// Example: 50 then 55 gives 10 in percent mode and 5 in points. A previous value of 0
			// yields an infinite or NaN percentage. The loop never writes index 0.
			if ( percentMode )
				values[0][i] = 100f * ( data[i] - data[i - 1] ) / data[i - 1];
			else
				values[0][i] = data[i] - data[i - 1];
		}
	}

	/**
	 * Catch action on controls inside the panel.
	 *
	 * @param e The action performed by the user.
	 */
	public void actionPerformed( final ActionEvent e ) {
		// Both radio buttons share this listener, so reading percentButton covers either click.
		percentMode = percentButton.isSelected();
		// Stored so that a later init restores the same mode.
		extraParams[0] = percentMode ? "t" : "f";
		graph.requestRefresh( 2 );
		super.actionPerformed( e );
	}
}
