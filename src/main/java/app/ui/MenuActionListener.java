package app.ui;

import General.Broker;
import General.TextsManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class is the callback invoked from a pop up menu. It redirects to the owner frame.
 */
public final class MenuActionListener
    implements ActionListener {
  // Properties
  private final ChartPopupMenu owner;
  private int actionType; // action type
  private Broker broker;
  private Account listener;
  private int index;

  /**
   * Construct the listener.
   *
   * @param b PopupMenu
   * @param type int
   */
  public MenuActionListener( final ChartPopupMenu b, final int type ) {
    // The given type is stored as is.
    owner = b;
    // save action type
    actionType = type;
  }

  /**
   * Show the view at the given index.
   *
   * @param b PopupMenu
   * @param index
   */
  public MenuActionListener( final ChartPopupMenu b, final int type, final int index ) {
    // The type argument is not stored. This constructor always selects action 1, showing the view
    // at index.
    owner = b;
    // save action type
    actionType = 1;
    this.index = index;
  }

  /**
   * Broker action with an account.
   *
   * @param b PopupMenu
   * @param type int
   */
  public MenuActionListener( final ChartPopupMenu b, final int type, final Broker broker, final Account listener ) {
    // Always action 12, whatever type is passed.
    owner = b;
    // save action type
    actionType = 12;
    this.broker = broker;
    this.listener = listener;
  }

  /**
   * Broker action.
   *
   * @param b PopupMenu
   * @param type int
   */
  public MenuActionListener( final ChartPopupMenu b, final int type, final Broker broker ) {
    owner = b;
    // save action type
    actionType = 12;
    this.broker = broker;
  }

  /**
   * Called when an action is performed.
   * @param e ActionEvent
   */
  public void actionPerformed( final ActionEvent e ) {
    // perform request on the parent
    switch ( actionType ) {
      // show a view
      case 1:
        ( ( ToggleableFrame ) owner.host.getViews().get( index ) ).setVisible( true );
        break;
      // Types 3 to 7, 9, 17 to 20 and any unknown type do nothing.
      case 3:
        break;
      case 4:
        break;
      case 5:
        break;
      case 6:
        break;
      case 7:
        break;
      // security search
      case 8: {
        // Mode 5 searches without a chart. Mode 7 is used when the menu belongs to a chart frame,
        // which is then handed to the search frame. Earlier results are cleared first.
        int searchMode = 5;
        owner.host.searchDialog.results = null;
        if ( owner.chartFrame != null ) {
          searchMode = 7;
          owner.host.searchDialog.statusBar = owner.chartFrame;
        }/* end if */
        owner.host.searchDialog.show( TextsManager.getString( "common.searchvaluetitle" ), // title
                              "", // no search token
                              searchMode, 0
        );
      }

      break;
      case 9:
        break;
      case 10:
      case 11: {
        // Types 10 and 11 share this call. The flag is true only for 10.
        owner.host.startOrder( owner.order, actionType == 10, owner.threshold );
      }
      break;
      // broker frame
      case 12:
        // The broker frame opens when push is not opened, or when no account was given, as with
        // the three-argument constructor.
        if ( !broker.isPushOpened() || listener == null ) {
          broker.getGuiManager().getBrokerFrame().setVisible( true );
        }/* end if */
        break;
      case 13: {
        // The chart-panel actions 13 to 16 do nothing when the menu has no chart panel.
        if ( owner.chartPanel != null ) {
          owner.chartPanel.controller.drawingLayer.openFor( owner.chartPanel, true );
        }/* end if */
      }
      break;
      case 14: {
        if ( owner.chartPanel != null ) {
          owner.chartPanel.controller.toggleFocus( owner.chartPanel );
        }/* end if */
      }
      break;
      case 15: {
        if ( owner.chartPanel != null ) {
          // remove panel
          owner.chartPanel.removeFromChart( false );
        }/* end if */
      }
      break;
      case 16: {
        // The selected indicator is cast to BacktestPanel.
        if ( owner.chartPanel != null ) {
          ( ( BacktestPanel ) owner.chartPanel.selectedIndicator ).optimize( false );
        }
      }
      break;
      case 17:
        break;
      case 18:
        break;
      case 19:
        break;
      case 20: {
        break;
      }

      default:
        break;
    }
  }
}
