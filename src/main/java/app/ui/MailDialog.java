/*
 * Lets the user choose mail recipients, a title, comments and an image size for a chart, then
 * calls ChartPrinter.printChart with mode 2. loadTarget must run first: it stores the target
 * panel, resets the fields and fills one list model from context.mailContacts. That model backs
 * both the recipient list and the list in the removal dialog, so adding or removing a contact
 * shows in both. Selecting recipients rewrites messageArea, and sending is refused while it still
 * shows the placeholder text. Adding and removing contacts also updates context.mailContacts and
 * the context's addedContacts and removedContacts lists.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class MailDialog extends ManagedWindow implements ActionListener, ListSelectionListener {
   /**
    * Read-only display of the selected contacts, joined by commas. When nothing is selected it
    * holds the localized placeholder, and send checks for that exact text to detect that no
    * recipient was chosen.
    */
   public JTextArea messageArea;
   public JTextArea commentArea;
   public JTextField titleField;
   /**
    * Multi-select recipient list. It shares contactModel with removeList, and each change of its
    * selection rebuilds messageArea through valueChanged.
    */
   ThemedList contactList;
   private ThemedList removeList;
   private JTextField widthField;
   private JTextField heightField;
   private JTextField newContactField;
   private ManagedDialog addContactFrame;
   private ManagedDialog removeContactFrame;
   private GraphPanel target;
   private JCheckBox sendAllCheck;
   /**
    * A single model for both lists, refilled by loadTarget from context.mailContacts and changed
    * in place by the add and remove actions.
    */
   private final DefaultListModel contactModel;
   /**
    * This class only clears this list, after every contact add or remove.
    */
   final List contacts;

   public MailDialog(ChartController controller) {
      super(controller, true);
      this.setResizable(true);
      this.contactModel = new DefaultListModel();
      this.contacts = new LinkedList();
      this.getContentPane().setLayout(new BorderLayout());
      this.setTitle(TextsManager.getString("mail.sendimage"));
      this.titleField = new ThemedTextField();
      JLabel commentsLabel = new JLabel(TextsManager.getString("mail.commentstitle"));
      this.commentArea = new JTextArea("", 10, 50);
      this.commentArea.setLineWrap(true);
      this.commentArea.setWrapStyleWord(true);
      JScrollPane commentScroll = new JScrollPane(this.commentArea);
      ImageButton sendButton = new ImageButton(TextsManager.getString("mail.sendtitle"), this.context);
      sendButton.setActionCommand("MODEACTIONSENDMAIL");
      sendButton.addActionListener(this);
      ImageButton cancelButton = new ImageButton(TextsManager.getString("common.canceltitle"), this.context);
      cancelButton.setActionCommand("MODEACTIONCANCELMAIL");
      cancelButton.addActionListener(this);
      this.sendAllCheck = new JCheckBox(" " + TextsManager.getString("mail.sendallgraphs"));
      JPanel bigPanel;
      (bigPanel = new JPanel(new GridBagLayout())).setName("bigPanel");
      JPanel northPanel;
      (northPanel = new JPanel(new GridBagLayout())).setName("northPanel");
      JPanel buttonPanel;
      (buttonPanel = new JPanel()).add(sendButton);
      buttonPanel.add(cancelButton);
      // Starts with the placeholder so that an untouched dialog cannot be sent.
      this.messageArea = new JTextArea(TextsManager.getString("mail.contactmessage"), 5, 30);
      this.messageArea.setLineWrap(true);
      this.messageArea.setWrapStyleWord(true);
      this.messageArea.setEditable(false);
      JPanel printPanel;
      (printPanel = new JPanel()).setName("printPanel");
      // Seeded from the static ChartPrinter print size. A successful send writes the parsed values
      // back to those statics, so later dialogs open with the last size used.
      this.widthField = new ThemedTextField(Integer.toString(ChartPrinter.printWidth), 4);
      this.heightField = new ThemedTextField(Integer.toString(ChartPrinter.printHeight), 4);
      printPanel.add(new JLabel(TextsManager.getString("common.widthtitle")));
      printPanel.add(this.widthField);
      printPanel.add(new JLabel(TextsManager.getString("common.heighttitle")));
      printPanel.add(this.heightField);
      JPanel mailPanel;
      (mailPanel = new JPanel(new GridBagLayout())).setName("mailPanel");
      JLabel recipientsLabel = new JLabel(TextsManager.getString("mail.recipients"));
      // Each component gets its own helper; only the fill mode, the weights and the insets change
      // from one component to the next.
      GridBagHelper gc = new GridBagHelper(-1, -1, 0, 1);
      int fillMode = 0;
      GridBagHelper recipientsGc = gc;
      gc.fill = fillMode;
      mailPanel.add(recipientsLabel, recipientsGc.setWeights(1.0D, 0.0D).setInsets(5, 10, 0, 10));
      JScrollPane recipientsScroll = new JScrollPane(this.messageArea);
      gc = new GridBagHelper(-1, -1, 0, 1);
      fillMode = 1;
      GridBagHelper recipientsScrollGc = gc;
      gc.fill = fillMode;
      mailPanel.add(recipientsScroll, recipientsScrollGc.setWeights(1.0D, 1.0D).setInsets(3, 10, 5, 10));
      JLabel titleLabel = new JLabel(TextsManager.getString("mail.title"));
      gc = new GridBagHelper(-1, -1, 0, 1);
      fillMode = 0;
      GridBagHelper titleLabelGc = gc;
      gc.fill = fillMode;
      mailPanel.add(titleLabel, titleLabelGc.setWeights(1.0D, 0.0D).setInsets(5, 10, 0, 10));
      JTextField titleText = this.titleField;
      gc = new GridBagHelper(-1, -1, 0, 1);
      fillMode = 2;
      GridBagHelper titleFieldGc = gc;
      gc.fill = fillMode;
      mailPanel.add(titleText, titleFieldGc.setWeights(1.0D, 0.0D).setInsets(3, 10, 5, 10));
      JLabel dimensionLabel = new JLabel(TextsManager.getString("mail.imagedimension"));
      gc = new GridBagHelper(-1, -1, 0, 1);
      fillMode = 0;
      GridBagHelper dimensionLabelGc = gc;
      gc.fill = fillMode;
      mailPanel.add(dimensionLabel, dimensionLabelGc.setWeights(1.0D, 0.0D).setInsets(5, 10, 0, 10));
      gc = new GridBagHelper(-1, -1, 0, 1);
      fillMode = 0;
      GridBagHelper printPanelGc = gc;
      gc.fill = fillMode;
      mailPanel.add(printPanel, printPanelGc.setWeights(1.0D, 0.0D).setInsets(3, 10, 0, 10));
      gc = new GridBagHelper(-1, -1, 1, 1);
      fillMode = 1;
      GridBagHelper mailPanelGc = gc;
      gc.fill = fillMode;
      bigPanel.add(mailPanel, mailPanelGc.setWeights(1.0D, 1.0D));
      JPanel managePanel;
      (managePanel = new JPanel(new GridBagLayout())).setName("managePanel");
      JPanel contactButtonPanel = new JPanel();
      ImageButton addContactButton = new ImageButton(TextsManager.getString("mail.addcontact"), this.context);
      addContactButton.setActionCommand("MODEACTIONADDCONTACT");
      addContactButton.addActionListener(this);
      ImageButton removeContactButton = new ImageButton(TextsManager.getString("mail.removecontact"), this.context);
      removeContactButton.setActionCommand("MODEACTIONREMOVECONTACT");
      removeContactButton.addActionListener(this);
      contactButtonPanel.add(addContactButton);
      contactButtonPanel.add(removeContactButton);
      this.contactList = new ThemedList(this.context);
      // The 21-character sample fixes the cell size, so the list's width does not depend on how
      // long the stored addresses are.
      this.contactList.setPrototypeCellValue("OOOOOOOOOOOOOOOOOOOOO");
      // Mode 2 allows several separate ranges to be selected, so the user can pick any set of
      // recipients.
      this.contactList.setSelectionMode(2);
      this.contactList.addListSelectionListener(this);
      ListSelectionToggler toggler = new ListSelectionToggler(this);
      this.contactList.addMouseListener(toggler);
      JLabel contactListLabel = new JLabel(TextsManager.getString("mail.contactlist"));
      gc = new GridBagHelper(-1, -1, 0, 1);
      fillMode = 0;
      GridBagHelper contactLabelGc = gc;
      gc.fill = fillMode;
      managePanel.add(contactListLabel, contactLabelGc.setWeights(1.0D, 0.0D).setInsets(5, 10, 0, 10));
      gc = new GridBagHelper(-1, -1, 0, -1);
      fillMode = 2;
      GridBagHelper contactButtonsGc = gc;
      gc.fill = fillMode;
      managePanel.add(contactButtonPanel, contactButtonsGc.setWeights(1.0D, 0.0D).setInsets(5, 10, 0, 10));
      JScrollPane contactScroll = new JScrollPane(this.contactList);
      gc = new GridBagHelper(-1, -1, 0, -1);
      fillMode = 1;
      GridBagHelper contactScrollGc = gc;
      gc.fill = fillMode;
      managePanel.add(contactScroll, contactScrollGc.setWeights(1.0D, 1.0D).setInsets(5, 10, 0, 10));
      gc = new GridBagHelper(-1, -1, 0, 1);
      fillMode = 1;
      GridBagHelper managePanelGc = gc;
      gc.fill = fillMode;
      bigPanel.add(managePanel, managePanelGc.setWeights(1.0D, 1.0D));
      gc = new GridBagHelper(-1, -1, 0, 1);
      fillMode = 1;
      GridBagHelper bigPanelGc = gc;
      gc.fill = fillMode;
      northPanel.add(bigPanel, bigPanelGc.setWeights(1.0D, 1.0D).setInsets(3, 10, 5, 10));
      gc = new GridBagHelper(-1, -1, 0, 1);
      fillMode = 0;
      GridBagHelper commentsLabelGc = gc;
      gc.fill = fillMode;
      northPanel.add(commentsLabel, commentsLabelGc.setWeights(1.0D, 0.0D).setInsets(5, 10, 0, 10));
      gc = new GridBagHelper(-1, -1, 0, 1);
      fillMode = 1;
      GridBagHelper commentScrollGc = gc;
      gc.fill = fillMode;
      northPanel.add(commentScroll, commentScrollGc.setWeights(1.0D, 1.0D).setInsets(3, 10, 5, 10));
      this.getContentPane().add("Center", northPanel);
      this.getContentPane().add("South", buttonPanel);
      // The main window is packed before the two sub-dialogs are built, and they are sized
      // separately.
      this.pack();
      this.addContactFrame = new ManagedDialog(this.context, this, true, true);
      this.addContactFrame.setResizable(false);
      this.addContactFrame.setTitle(TextsManager.getString("mail.addcontactframetitle"));
      this.addContactFrame.getContentPane().setLayout(new BorderLayout());
      ImageButton okButton = new ImageButton(TextsManager.getString("common.oktitle"), this.context);
      okButton.setActionCommand("MODEACTIONCONFIRMADDCONTACT");
      okButton.addActionListener(this);
      ImageButton closeAddButton = new ImageButton(TextsManager.getString("common.canceltitle"), this.context);
      closeAddButton.setActionCommand("MODEACTIONCLOSECREATECONTACT");
      closeAddButton.addActionListener(this);
      this.newContactField = new ThemedTextField(15);
      JLabel newContactLabel;
      (newContactLabel = new JLabel(TextsManager.getString("mail.enternewcontact"))).setHorizontalAlignment(0);
      GridBagLayout buttonLayout = new GridBagLayout();
      GridBagLayout fieldLayout = new GridBagLayout();
      GridBagConstraints constraints;
      (constraints = new GridBagConstraints()).fill = 0;
      constraints.weightx = 1.0D;
      constraints.weighty = 0.0D;
      constraints.insets = new Insets(10, 10, 10, 10);
      // GridBagLayout.setConstraints stores a copy, so the same constraints object can be changed
      // and reused. With a width of 1 the OK button shares its row, and the close button then
      // takes the remainder of that row.
      constraints.gridwidth = 1;
      buttonLayout.setConstraints(okButton, constraints);
      constraints.gridwidth = 0;
      fieldLayout.setConstraints(this.newContactField, constraints);
      buttonLayout.setConstraints(closeAddButton, constraints);
      // The label fills horizontally and has no bottom inset. Like the field it ends its row, so
      // adding the label before the field places it directly above.
      constraints.fill = 2;
      constraints.insets = new Insets(10, 10, 0, 10);
      fieldLayout.setConstraints(newContactLabel, constraints);
      JPanel fieldPanel;
      (fieldPanel = new JPanel()).setLayout(fieldLayout);
      fieldPanel.add(newContactLabel);
      fieldPanel.add(this.newContactField);
      JPanel addButtonPanel;
      (addButtonPanel = new JPanel()).setLayout(buttonLayout);
      addButtonPanel.add(okButton);
      addButtonPanel.add(closeAddButton);
      this.addContactFrame.getContentPane().add("Center", fieldPanel);
      this.addContactFrame.getContentPane().add("South", addButtonPanel);
      this.addContactFrame.validate();
      this.removeContactFrame = new ManagedDialog(this.context, this, true, true);
      this.removeContactFrame.setResizable(false);
      this.removeContactFrame.setTitle(TextsManager.getString("mail.deletiontitle"));
      GridBagLayout removeLayout = new GridBagLayout();
      this.removeContactFrame.getContentPane().setLayout(removeLayout);
      ImageButton deleteButton = new ImageButton(TextsManager.getString("mail.deletecontacts"), this.context);
      deleteButton.setActionCommand("MODEACTIONCONFIRMREMOVECONTACT");
      deleteButton.addActionListener(this);
      ImageButton closeRemoveButton = new ImageButton(TextsManager.getString("common.closetitle"), this.context);
      closeRemoveButton.setActionCommand("MODEACTIONCLOSEREMOVECONTACT");
      closeRemoveButton.addActionListener(this);
      this.removeList = new ThemedList(this.context);
      this.removeList.setPrototypeCellValue("OOOOOOOOOOOOOOOOOOOOO");
      this.removeList.setSelectionMode(2);
      JScrollPane removeScroll = new JScrollPane(this.removeList);
      GridBagConstraints removeConstraints;
      (removeConstraints = new GridBagConstraints()).fill = 0;
      removeConstraints.weightx = 1.0D;
      removeConstraints.weighty = 0.0D;
      removeConstraints.insets = new Insets(10, 10, 10, 10);
      // Every component in the removal dialog ends its row, so they stack in add order: the list,
      // then delete, then close.
      removeConstraints.gridwidth = 0;
      removeLayout.setConstraints(deleteButton, removeConstraints);
      removeLayout.setConstraints(removeScroll, removeConstraints);
      removeLayout.setConstraints(closeRemoveButton, removeConstraints);
      this.removeContactFrame.getContentPane().add(removeScroll);
      this.removeContactFrame.getContentPane().add(deleteButton);
      this.removeContactFrame.getContentPane().add(closeRemoveButton);
      this.removeContactFrame.validate();
   }

   /**
    * Does nothing when the panel has no main stock: the dialog stays hidden and the previous
    * target is kept. Otherwise it resets the size fields and the title, rebuilds the model from
    * context.mailContacts so that outside changes appear, points both lists at it and shows the
    * dialog.
    */
   public final void loadTarget(GraphPanel target) {
      if (target.mainStock != null) {
         this.target = target;
         this.widthField.setText(Integer.toString(ChartPrinter.printWidth));
         this.heightField.setText(Integer.toString(ChartPrinter.printHeight));
         this.titleField.setText(target.mainStock.name);
         this.commentArea.requestFocusInWindow();
         MailDialog dialog = this;
         this.contactModel.removeAllElements();

         for(int i = 0; i < dialog.context.mailContacts.size(); ++i) {
            dialog.contactModel.addElement(dialog.context.mailContacts.get(i));
         }

         dialog.removeList.setModel(dialog.contactModel);
         dialog.contactList.setModel(dialog.contactModel);
         super.setVisible(true);
      }

   }

   /**
    * Two selected values A and B give "A,B", with no spaces. An empty selection restores the
    * placeholder, which re-arms the send check.
    */
   private void refreshMessageText() {
      // The cast below assumes the model holds only strings, which holds because the values come
      // from mailContacts or the add action.
      Object[] selected = this.contactList.getSelectedValues();
      String text = "";
      if (selected.length == 0) {
         text = TextsManager.getString("mail.contactmessage");
      } else {
         for(int i = 0; i < selected.length; ++i) {
            text = text + (String)selected[i];
            if (i < selected.length - 1) {
               text = text + ",";
            }
         }
      }

      this.messageArea.setText(text);
   }

   /**
    * Skips intermediate events while a selection is still being dragged, so the text is rebuilt
    * once per finished change.
    */
   public final void valueChanged(ListSelectionEvent event) {
      if (!event.getValueIsAdjusting()) {
         this.refreshMessageText();
      }

   }

   /**
    * Dispatches on the action command strings that the constructor gave each button.
    */
   public final void actionPerformed(ActionEvent event) {
      int[] parsed;
      ChartController controller;
      if (event.getActionCommand().equals("MODEACTIONSENDMAIL")) {
         if (this.messageArea.getText().equals(TextsManager.getString("mail.contactmessage"))) {
            MessageDialog messageDialog = (controller = this.context).messageDialogs;
            String message = TextsManager.getString("mail.contactmessage");
            String title = TextsManager.getString("common.errortitle");
            messageDialog.showMessageDetailed(message, title, false, 2, null);
            return;
         }

         // readNumber writes into parsed[0] and returns false on bad input. The width is committed
         // to ChartPrinter.printWidth before the height is checked, so it stays changed even if
         // the height is then rejected.
         if (ChartController.readNumber(parsed = new int[1], this.context, this.widthField, false, false, TextsManager.getString("common.widthtitle"))) {
            ChartPrinter.printWidth = parsed[0];
            if (ChartController.readNumber(parsed, this.context, this.heightField, false, false, TextsManager.getString("common.heighttitle"))) {
               ChartPrinter.printHeight = parsed[0];
               // The dialog hides only after printChart returns. On a parse failure the early
               // returns keep it open so the user can correct the value.
               ChartPrinter.printChart(this.context, this.target, 2, "", this.sendAllCheck.isSelected());
            } else {
               return;
            }
         } else {
            return;
         }

         this.setVisible(false);
      } else if (event.getActionCommand().equals("MODEACTIONCANCELMAIL")) {
         this.setVisible(false);
      } else if (event.getActionCommand().equals("MODEACTIONADDCONTACT")) {
         // Clearing the field each time the dialog opens also wipes any earlier invalid-address
         // message left in it.
         this.newContactField.setText("");
         this.newContactField.requestFocusInWindow();
         this.addContactFrame.setVisible(true);
      } else if (event.getActionCommand().equals("MODEACTIONREMOVECONTACT")) {
         this.removeContactFrame.setVisible(true);
      } else if (event.getActionCommand().equals("MODEACTIONCONFIRMADDCONTACT")) {
         String address;
         // Accepts text that is non-empty, contains '@' (64) and '.' (46), and has no space (32).
         // For example, "ab" fails for lack of '@'. An address already in the list closes the
         // dialog without a change.
         if ((address = this.newContactField.getText()).length() != 0 && address.indexOf(64) != -1 && address.indexOf(46) != -1 && address.indexOf(32) == -1) {
            if (!this.context.mailContacts.contains(address)) {
               this.context.mailContacts.add(address);
               this.contactModel.addElement(address);
               this.contactList.setModel(this.contactModel);
               this.contacts.clear();
               this.removeList.setModel(this.contactModel);
               // The added and removed lists cancel each other out: re-adding an address that is
               // in removedContacts only takes it out of that list, so removing and then re-adding
               // leaves neither list holding it.
               if (this.context.removedContacts.contains(address)) {
                  this.context.removedContacts.remove(address);
               } else {
                  this.context.addedContacts.add(address);
               }
            }

            this.addContactFrame.setVisible(false);
         } else {
            // Invalid input is overwritten by the message in the field itself, and the dialog
            // stays open.
            this.newContactField.setText(TextsManager.getString("mail.invalidaddress"));
         }
      } else if (event.getActionCommand().equals("MODEACTIONCLOSECREATECONTACT")) {
         this.addContactFrame.setVisible(false);
      } else if (event.getActionCommand().equals("MODEACTIONCONFIRMREMOVECONTACT")) {
         // parsed[0] serves as the loop index here. Each address is taken from mailContacts and
         // the model, and is recorded as removed unless it was only in addedContacts.
         Object[] selected = this.removeList.getSelectedValues();

         for(parsed = new int[1]; parsed[0] < selected.length; ++parsed[0]) {
            this.context.mailContacts.remove(selected[parsed[0]]);
            this.contactModel.removeElement(selected[parsed[0]]);
            this.contactList.setModel(this.contactModel);
            this.contacts.clear();
            this.removeList.setModel(this.contactModel);
            if (this.context.addedContacts.contains(selected[parsed[0]])) {
               this.context.addedContacts.remove(selected[parsed[0]]);
            } else {
               this.context.removedContacts.add(selected[parsed[0]]);
            }
         }

         // Removed contacts may have been selected in the recipient list, so the recipient text is
         // rebuilt.
         this.refreshMessageText();
      } else if (event.getActionCommand().equals("MODEACTIONCLOSEREMOVECONTACT")) {
         this.removeContactFrame.setVisible(false);
      }

   }
}
