/*
 * Builds a fixed-size window that lists credit figures as title and value label pairs, with a
 * close button below them. The constructor makes each title from a localized text key followed by
 * a colon and pairs it with an empty value label. The pairs go into a two-column grid, which sits
 * between a broker panel and the close panel in one vertical GridBagLayout column. The close
 * button reaches actionPerformed through its command string and only hides the window, so the same
 * instance and its labels remain for later display.
 */
package app.ui;

import General.Broker;
import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class renders a set of credit properties from the current broker.
 */
public final class CreditsFrame extends ManagedWindow implements ActionListener
{
  // Properties
  JPanel brokerPanel;  // broker panel
  /**
   * Each value label below starts with no text and goes in the right-hand column beside its title.
   * Its row follows the order of the add calls, not the order of these fields.
   */
  JLabel currencyValue; // amounts currency
  JLabel balanceValue;   // security account balance
  JLabel moneyTransfersValue;    // money transfers
  JLabel coverValue;    // cover
  JLabel liabilityValue;    // liability value
  JLabel securitiesValue;    // securities
  JLabel letterOfCreditValue;    // letters of credit
  JLabel warrantiesValue;    // warranties
  JLabel outstandingOrdersValue;    // orders at stake
  JLabel marginValue; // required margin
  JLabel dispositionSpaceValue;    // money available for orders
  /**
   * Set once from the constructor argument.
   */
  Broker broker;    // current broker
  Account creditInfo;    // credit properties
  // Constructor

  /**
   * build the dialog
   * @param fr ChartController
   * @param br Broker
   */
  public CreditsFrame( final ChartController fr, final Broker br )
  {
    super( fr, true );
    pendingFlag = true;
    // The window keeps its laid-out size; the user cannot resize it.
    setResizable( false );
    broker = br;
    // General panel
    getContentPane(  ).setLayout( new BorderLayout(  ) );

    // panel title
    this.setTitle( TextsManager.getString( "order.creditsframetitle" ) );

    // transmission currency
    final JLabel currencyLabel = new JLabel( TextsManager.getString( "order.creditcurrencytitle" ) + " :" );
    currencyValue = new JLabel(  );

    // balance
    final JLabel balanceLabel = new JLabel( TextsManager.getString( "order.creditbalancetitle" ) + " :" );
    balanceValue = new JLabel(  );

    // money transfers
    final JLabel transferLabel = new JLabel( TextsManager.getString( "order.creditmoneytransferstitle" ) + " :" );
    moneyTransfersValue = new JLabel(  );

    // cover
    final JLabel coverLabel = new JLabel( TextsManager.getString( "order.creditcovertitle" ) + " :" );
    coverValue = new JLabel(  );

    // letter of credit
    final JLabel letterLabel = new JLabel( TextsManager.getString( "order.creditletterofcredittitle" ) + " :" );
    letterOfCreditValue = new JLabel(  );

    // warranties
    final JLabel warrantLabel = new JLabel( TextsManager.getString( "order.creditwarrantiestitle" ) + " :" );
    warrantiesValue = new JLabel(  );

    // securities value
    final JLabel securitiesLabel = new JLabel( TextsManager.getString( "order.creditsecuritiestitle" ) + " :" );
    securitiesValue = new JLabel(  );

    // outstanding orders
    final JLabel ordersLabel = new JLabel( TextsManager.getString( "order.creditoutstandingorderstitle" ) + " :" );
    outstandingOrdersValue = new JLabel(  );

    // margin
    final JLabel marginLabel = new JLabel( TextsManager.getString( "order.creditmargintitle" ) + " :" );
    marginValue = new JLabel(  );

    // liability
    final JLabel liabilityLabel = new JLabel( TextsManager.getString( "order.creditliabilitytitle" ) + " :" );
    liabilityValue = new JLabel(  );

    // disposition amount
    final JLabel dispositionLabel = new JLabel( TextsManager.getString( "order.creditdispositionspacetitle" ) + " :" );
    dispositionSpaceValue = new JLabel(  );

    // parameters panel
    final JPanel fieldsPanel = new JPanel(  );
    fieldsPanel.setBorder( ChartController.getLightBorder() );

    // Zero rows lets the grid grow by one row for every two adds, with two columns and a 4-pixel
    // horizontal gap. The eleven title and value pairs below therefore give eleven rows, each
    // title directly left of its value.
    fieldsPanel.setLayout( new GridLayout( 0, 2, 4, 0 ) );

    fieldsPanel.add( currencyLabel );
    fieldsPanel.add( currencyValue );

    fieldsPanel.add( balanceLabel );
    fieldsPanel.add( balanceValue );

    fieldsPanel.add( transferLabel );
    fieldsPanel.add( moneyTransfersValue );

    fieldsPanel.add( coverLabel );
    fieldsPanel.add( coverValue );

    fieldsPanel.add( letterLabel );
    fieldsPanel.add( letterOfCreditValue );

    fieldsPanel.add( securitiesLabel );
    fieldsPanel.add( securitiesValue );

    fieldsPanel.add( warrantLabel );
    fieldsPanel.add( warrantiesValue );

    fieldsPanel.add( ordersLabel );
    fieldsPanel.add( outstandingOrdersValue );

    fieldsPanel.add( marginLabel );
    fieldsPanel.add( marginValue );

    fieldsPanel.add( liabilityLabel );
    fieldsPanel.add( liabilityValue );

    fieldsPanel.add( dispositionLabel );
    fieldsPanel.add( dispositionSpaceValue );

    // action button
    final ImageButton clickClose = new ImageButton( TextsManager.getString( "common.closetitle" ), context );
    // actionPerformed compares against this exact string, so both must change together.
    clickClose.setActionCommand( "MODEACTIONCLOSEWINDOW" );
    clickClose.addActionListener( this );

    final JPanel closePanel = new JPanel(  );
    closePanel.add( clickClose );

    // broker panel
    brokerPanel = new JPanel(  );

    // general panel
    final GridBagLayout gbp = new GridBagLayout();
    final GridBagConstraints gbcp = new GridBagConstraints();
    // This GridBagLayout replaces the BorderLayout set at the start of the constructor, so only
    // these constraints place the panels below.
    getContentPane().setLayout(gbp);

    // Adjust constraints
    gbcp.fill = GridBagConstraints.NONE;
    gbcp.weightx = 1.0;
    gbcp.weighty = 0.0;
    // REMAINDER ends the row after each component, so the broker panel, field grid and close panel
    // stack top to bottom. With fill NONE and weightx 1.0, each keeps its preferred size and is
    // centred horizontally.
    gbcp.gridwidth = GridBagConstraints.REMAINDER;
    gbcp.insets = new Insets( 5, 5, 2, 5 );
    gbp.setConstraints( brokerPanel, gbcp );
    // setConstraints stores a copy, so changing gbcp here leaves the broker panel's constraints
    // alone. The first row gets the larger gap (5) above it and the later rows get it below.
    gbcp.insets = new Insets( 2, 5, 5, 5 );
    gbp.setConstraints( fieldsPanel, gbcp );
    gbcp.insets = new Insets( 2, 5, 5, 5 );
    gbp.setConstraints( closePanel, gbcp );
    getContentPane(  ).add( brokerPanel );
    getContentPane(  ).add( fieldsPanel );
    getContentPane(  ).add( closePanel );
    // display controls
    this.validate(  );
  }

  /**
   * Called when an action is performed
   * @param e ActionEvent
   */
  public void actionPerformed( final ActionEvent e )
  {
    if ( e.getActionCommand(  ).equals( "MODEACTIONCLOSEWINDOW" ) )
    {
      // Hides rather than disposes, so the window can be shown again with its components intact.
      this.setVisible( false );
    }
  }
}
