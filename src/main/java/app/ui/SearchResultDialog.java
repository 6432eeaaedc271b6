/*
 * Modal, resizable dialog for search results, with a criteria area on top, the result table in the
 * middle and action and cancel buttons below. search shows the rows already held in
 * mainFrame.searchResults, puts the query text into the criteria panel's field and opens the
 * dialog. showInfo reuses a single message dialog for notices.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;

public final class SearchResultDialog extends ManagedDialog {
   public int searchMode;
   public int selectionIndex;
   public SelectionUpdate source;
   public GridTable resultView;
   private MessageDialog2 infoDialog;
   public MarketSearchPanel criteriaPanel;
   private ListModePanel hiddenPanel;
   private JButton actionButton;
   private ButtonGroup buttonGroup;
   public final SearchManager context;
   public final Integer defaultCode = new Integer(123);
   public GraphPanel results;
   public ManagedWindow statusBar;
   /** The window that hid itself to open this dialog in mode 4, shown again when it closes. */
   public java.awt.Window caller;

   public SearchResultDialog(ChartController controller) {
      super(controller, controller.frame, true, true);
      this.context = controller.search;
      this.setResizable(true);
      this.getContentPane().setLayout(new BorderLayout(0, 10));
      // The criteria panel and the hidden panel share this group, so their radio buttons exclude
      // each other even while the hidden panel is not shown.
      this.buttonGroup = new ButtonGroup();
      this.criteriaPanel = new MarketSearchPanel(this, this.buttonGroup);
      this.hiddenPanel = new ListModePanel(this, this.buttonGroup);
      this.hiddenPanel.setVisible(false);
      this.setTitle(TextsManager.getString("common.searchresult"));
      this.actionButton = new ImageButton(new OkAction(this), this.mainFrame);
      ImageButton cancelButton = new ImageButton(new CancelAction2(this), this.mainFrame);
      JPanel buttonPanel;
      GridBagLayout buttonLayout;
      GridBagConstraints constraints;
      (buttonPanel = new JPanel()).setLayout(buttonLayout = new GridBagLayout());
      constraints = new GridBagConstraints();
      JPanel criteriaHolder;
      GridBagLayout criteriaLayout;
      (criteriaHolder = new JPanel()).setLayout(criteriaLayout = new GridBagLayout());
      constraints.fill = 0;
      constraints.weightx = 1.0D;
      constraints.weighty = 0.0D;
      constraints.insets = new Insets(2, 10, 2, 10);
      constraints.gridwidth = 1;
      // The action button gets gridwidth 1 and cancel gets REMAINDER, so both buttons share one
      // row.
      buttonLayout.setConstraints(this.actionButton, constraints);
      constraints.gridwidth = 0;
      buttonLayout.setConstraints(cancelButton, constraints);
      // fill 2 is HORIZONTAL, so the criteria panels stretch to the holder's width.
      constraints.fill = 2;
      criteriaLayout.setConstraints(this.criteriaPanel, constraints);
      criteriaLayout.setConstraints(this.hiddenPanel, constraints);
      buttonPanel.add(this.actionButton);
      buttonPanel.add(cancelButton);
      criteriaHolder.add(this.criteriaPanel);
      criteriaHolder.add(this.hiddenPanel);
      this.resultView = new InstrumentListPanel(this.mainFrame);
      this.getContentPane().add("North", criteriaHolder);
      this.getContentPane().add("Center", this.resultView.getPanel());
      this.getContentPane().add("South", buttonPanel);
      this.validate();
      // Created once and reused by every showInfo call.
      this.infoDialog = new MessageDialog2(this, this.mainFrame, this.mainFrame.frame, true, true);
      this.addWindowListener(new ShutdownListener(this, null));
   }

   public final void showInfo(String text, String title, boolean closable) {
      MessageDialog2 dialog = this.infoDialog;
      dialog.messageArea.setText(text);
      // Moving the caret to 0 makes a long message open scrolled to its start.
      dialog.messageArea.setCaretPosition(0);
      dialog.parent.setTitle(title);
      // The close button is shown only when closable is true.
      dialog.closeButton.setVisible(closable);
      dialog.setVisible(true);
      dialog.parent.setModal(false);
   }

   public final void show(String title, String query, int mode, int scrollOffset) {
      // Passes no SelectionUpdate, so source becomes null.
      this.search(title, query, mode, null, scrollOffset);
   }

   public final void search(String title, String query, int mode, SelectionUpdate update, int scrollOffset) {
      Object selected = null;
      // source, searchMode and the instrument slot are kept for later use.
      this.source = update;
      this.searchMode = mode;
      // The same offset also sets the result view's scroll position below.
      this.selectionIndex = scrollOffset;
      // mode 3 allows selecting several rows and confirming them
      if (mode == 3) {
         this.actionButton.setVisible(true);
         this.resultView.multiSelect = true;
      } else {
         this.actionButton.setVisible(false);
         this.resultView.multiSelect = false;
      }

      // Every search selects the criteria panel's radio button, which takes the shared group's
      // choice away from the hidden panel.
      this.criteriaPanel.radioButton.setSelected(true);
      // No query runs here: the table shows whatever rows mainFrame.searchResults holds now, and
      // query only fills the text field.
      ListStack rows = this.mainFrame.searchResults;
      this.resultView.setRows(rows);
      this.setTitle(title);
      this.resultView.setScrollOffset(scrollOffset);
      MarketSearchPanel panel = this.criteriaPanel;
      panel.searchField.setText(query);
      panel.searchField.requestFocusInWindow();
      // Repaints with the new rows before the dialog is shown.
      this.resultView.paintTable();
      this.setVisible(true);
   }
}
