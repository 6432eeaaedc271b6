/*
 * Lets the user pick the sounds played for executed, cancelled and pending orders, one combo box
 * each, and writes the choice back into the controller's sound file names and clips. A file name
 * of "NOFILENAME" stands for the default sound, shown as the localized default entry in each box.
 * Showing the dialog loads the controller's current names into the boxes and selects them, and the
 * search buttons add a picked file to all boxes and play it. OK writes the selection back; Cancel
 * only hides, so unapplied selections are replaced from the controller the next time the dialog
 * opens.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.sound.sampled.Clip;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class SoundSettingsDialog
      extends ManagedDialog
      implements ActionListener {
   /**
    * All three boxes hold the same file entries, so a file chosen for one event can be picked for
    * the others.
    */
   private SelectableComboBox executedSoundChooser, cancelledSoundChooser,
         pendingSoundChooser;
   /**
    * Shared by the three search buttons and set up to offer only files accepted by
    * AudioFileFilter.
    */
   private JFileChooser fileChooser;

   /**
    * Runs before showing so the boxes reflect the controller's current settings, including files
    * stored the last time the dialog was applied.
    */
   public final void setVisible(boolean b) {
      if (b) {
         // make sure the lists contain everything
         if (! (mainFrame.executedSoundFile.equals("NOFILENAME"))) {
            // Each configured file is added to all three boxes unless a box already has an entry
            // with that text, so opening the dialog again adds no duplicates.
            if (this.executedSoundChooser.indexOfText(mainFrame.
                  executedSoundFile) == -1) {
               this.executedSoundChooser.addItemEntry(new IndicatorCell(new
                     JLabel(mainFrame.executedSoundFile)));
            }
            if (this.cancelledSoundChooser.indexOfText(mainFrame.
                  executedSoundFile) == -1) {
               this.cancelledSoundChooser.addItemEntry(new IndicatorCell(new
                     JLabel(mainFrame.executedSoundFile)));
            }
            if (this.pendingSoundChooser.indexOfText(mainFrame.
                  executedSoundFile) == -1) {
               this.pendingSoundChooser.addItemEntry(new IndicatorCell(new
                     JLabel(mainFrame.executedSoundFile)));
            }
         }
         if (! (mainFrame.cancelledSoundFile.equals("NOFILENAME"))) {
            if (this.executedSoundChooser.indexOfText(mainFrame.
                  cancelledSoundFile) == -1) {
               this.executedSoundChooser.addItemEntry(new IndicatorCell(new
                     JLabel(mainFrame.cancelledSoundFile)));
            }
            if (this.cancelledSoundChooser.indexOfText(mainFrame.
                  cancelledSoundFile) == -1) {
               this.cancelledSoundChooser.addItemEntry(new IndicatorCell(new
                     JLabel(mainFrame.cancelledSoundFile)));
            }
            if (this.pendingSoundChooser.indexOfText(mainFrame.
                  cancelledSoundFile) == -1) {
               this.pendingSoundChooser.addItemEntry(new IndicatorCell(new
                     JLabel(mainFrame.cancelledSoundFile)));
            }
         }
         if (! (mainFrame.pendingSoundFile.equals("NOFILENAME"))) {
            if (this.executedSoundChooser.indexOfText(mainFrame.pendingSoundFile) ==
                -1) {
               this.executedSoundChooser.addItemEntry(new IndicatorCell(new
                  JLabel(mainFrame.pendingSoundFile)));
            }
            if (this.cancelledSoundChooser.indexOfText(mainFrame.pendingSoundFile) ==
                -1) {
               this.cancelledSoundChooser.addItemEntry(new IndicatorCell(new
                  JLabel(mainFrame.pendingSoundFile)));
            }
            if (this.pendingSoundChooser.indexOfText(mainFrame.pendingSoundFile) ==
                -1) {
               this.pendingSoundChooser.addItemEntry(new IndicatorCell(new
                  JLabel(mainFrame.pendingSoundFile)));
            }
         }
         // select the current sounds
         if (mainFrame.executedSoundFile.equals("NOFILENAME")) {
            // Selection follows the controller's value, not the box's previous selection, which
            // undoes changes left after a Cancel.
            this.executedSoundChooser.selectByText(TextsManager.getString(
                  "common.defaultsoundtitle"));
         }
         else {
            this.executedSoundChooser.selectByText(mainFrame.executedSoundFile);
         }
         if (mainFrame.cancelledSoundFile.equals("NOFILENAME")) {
            this.cancelledSoundChooser.selectByText(TextsManager.getString(
                  "common.defaultsoundtitle"));
         }
         else {
            this.cancelledSoundChooser.selectByText(mainFrame.cancelledSoundFile);
         }
         if (mainFrame.pendingSoundFile.equals("NOFILENAME")) {
            this.pendingSoundChooser.selectByText(TextsManager.getString(
                  "common.defaultsoundtitle"));
         }
         else {
            this.pendingSoundChooser.selectByText(mainFrame.pendingSoundFile);
         }
      }
      super.setVisible(b);
   }

   public SoundSettingsDialog(ChartController mf) {
      super(mf, mf.frame, true, true);
      locked = true;
      this.setResizable(false);
      this.setTitle(TextsManager.getString("order.ordersoundframetitle"));
      final SoundSettingsDialog frame = this;
      // An Error while building the chooser is printed, and construction goes on with the rest of
      // the dialog.
      try {
         frame.fileChooser = new JFileChooser();
         AudioFileFilter audioFilter = new AudioFileFilter(frame, null);
         frame.fileChooser.addChoosableFileFilter(audioFilter);
         // Turning off the accept-all filter leaves the audio filter as the only one offered.
         frame.fileChooser.setAcceptAllFileFilterUsed(false);
      }
      catch (Error e) {
         e.printStackTrace();
      }

      frame.executedSoundChooser = new SelectableComboBox(null);
      // Each box starts with the default entry, which apply maps back to "NOFILENAME".
      frame.executedSoundChooser.addItemEntry(new IndicatorCell(new JLabel(TextsManager.
            getString("common.defaultsoundtitle"))));
      JButton soundSearchButton = new ImageButton(TextsManager.getString(
            "common.searchbuttontitle"), mainFrame);
      // The action command tells actionPerformed which box should select the picked file.
      soundSearchButton.setActionCommand("MODEACTIONEXECUTEDSEARCH");
      soundSearchButton.addActionListener(frame);
      JPanel executedSoundPanel = new JPanel();
      executedSoundPanel.setBorder(ChartController.getTitleBorder(
            TextsManager.getString("common.orderexecutedtitle")));
      executedSoundPanel.add(frame.executedSoundChooser);
      executedSoundPanel.add(soundSearchButton);

      frame.cancelledSoundChooser = new SelectableComboBox(null);
      frame.cancelledSoundChooser.addItemEntry(new IndicatorCell(new JLabel(
            TextsManager.getString("common.defaultsoundtitle"))));
      soundSearchButton = new ImageButton(TextsManager.getString(
            "common.searchbuttontitle"), mainFrame);
      soundSearchButton.setActionCommand("MODEACTIONCANCELLEDSEARCH");
      soundSearchButton.addActionListener(frame);
      JPanel cancelledSoundPanel = new JPanel();
      cancelledSoundPanel.setBorder(ChartController.getTitleBorder(
            TextsManager.getString("common.ordercancelledtitle")));
      cancelledSoundPanel.add(frame.cancelledSoundChooser);
      cancelledSoundPanel.add(soundSearchButton);

      frame.pendingSoundChooser = new SelectableComboBox(null);
      frame.pendingSoundChooser.addItemEntry(new IndicatorCell(new JLabel(
            TextsManager.getString("common.defaultsoundtitle"))));
      soundSearchButton = new ImageButton(TextsManager.getString(
            "common.searchbuttontitle"), mainFrame);
      soundSearchButton.setActionCommand("MODEACTIONPENDINGSEARCH");
      soundSearchButton.addActionListener(frame);
      JPanel pendingSoundPanel = new JPanel();
      pendingSoundPanel.setBorder(ChartController.getTitleBorder(TextsManager.
            getString("order.pendingorderstitle")));
      pendingSoundPanel.add(frame.pendingSoundChooser);
      pendingSoundPanel.add(soundSearchButton);
      // Three rows with 10-pixel gaps, one titled panel per order event.
      JPanel soundChoosers = new JPanel(new GridLayout(3, 1, 10, 10));
      soundChoosers.add(executedSoundPanel);
      soundChoosers.add(cancelledSoundPanel);
      soundChoosers.add(pendingSoundPanel);

      JPanel soundButtonBar = new JPanel();
      JButton okButton = new ImageButton(TextsManager.getString(
            "common.oktitle"), mainFrame);
      okButton.setActionCommand("MODEACTIONSOUNDAPPLY");
      okButton.addActionListener(frame);
      JButton cancelButton = new ImageButton(TextsManager.getString(
            "common.canceltitle"), mainFrame);
      cancelButton.setActionCommand("MODEACTIONSOUNDCANCEL");
      cancelButton.addActionListener(frame);
      soundButtonBar.add(okButton);
      soundButtonBar.add(cancelButton);
      // The string constraints "North" and "South" are BorderLayout's: the choosers go on top and
      // OK and Cancel below.
      frame.getContentPane().setLayout(new BorderLayout());
      frame.getContentPane().add("North", soundChoosers);
      frame.getContentPane().add("South", soundButtonBar);
   }

   public final void actionPerformed(ActionEvent e) {
      // All three search commands share one path and differ only in which box selects the new
      // file.
      if (e.getActionCommand().equals("MODEACTIONEXECUTEDSEARCH") ||
          e.getActionCommand().equals("MODEACTIONCANCELLEDSEARCH") ||
          e.getActionCommand().equals("MODEACTIONPENDINGSEARCH")) {
         // let the user pick a sound file, then play it
         int returnVal;
         returnVal = this.fileChooser.showOpenDialog(this);
         if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = this.fileChooser.getSelectedFile();
            if (file != null) {
               String filename = file.getAbsolutePath();
               // The absolute path becomes the entry text and later the stored file name; it is
               // added to every box lacking it, so the three boxes stay in step.
               if (this.executedSoundChooser.indexOfText(filename) == -1) {
                  this.executedSoundChooser.addItemEntry(new IndicatorCell(new JLabel(filename)));
               }
               if (this.pendingSoundChooser.indexOfText(filename) == -1) {
                  this.pendingSoundChooser.addItemEntry(new IndicatorCell(new JLabel(filename)));
               }
               if (this.cancelledSoundChooser.indexOfText(filename) == -1) {
                  this.cancelledSoundChooser.addItemEntry(new IndicatorCell(new JLabel(filename)));
               }
               if (e.getActionCommand().equals("MODEACTIONEXECUTEDSEARCH")) {
                  this.executedSoundChooser.selectByText(filename);
               }
               else if (e.getActionCommand().equals("MODEACTIONCANCELLEDSEARCH")) {
                  this.cancelledSoundChooser.selectByText(filename);
               }
               else if (e.getActionCommand().equals("MODEACTIONPENDINGSEARCH")) {
                  this.pendingSoundChooser.selectByText(filename);
               }
               Clip clip = mainFrame.applet.loadClip("file:///" + filename);
               if (clip != null) {
                  clip.setFramePosition(0);
                  clip.start();
               }
               // The dialog is not resizable, so pack is what lets it grow to fit a longer path.
               this.pack();
            }
         }
      }
      else if (e.getActionCommand().equals("MODEACTIONSOUNDAPPLY")) {
         // apply settings and close the window
         if (this.executedSoundChooser.selectedText().equals(TextsManager.getString(
               "common.defaultsoundtitle"))) {
            mainFrame.executedSoundClip = mainFrame.defaultExecutedClip;
            mainFrame.executedSoundFile = "NOFILENAME";
         }
         else {
            mainFrame.executedSoundFile = this.executedSoundChooser.selectedText();
            mainFrame.executedSoundClip = mainFrame.applet.loadClip("file:///" +
                  mainFrame.executedSoundFile);
         }
         if (this.cancelledSoundChooser.selectedText().equals(TextsManager.
               getString("common.defaultsoundtitle"))) {
            mainFrame.cancelledSoundClip = mainFrame.defaultCancelledClip;
            mainFrame.cancelledSoundFile = "NOFILENAME";
         }
         else {
            mainFrame.cancelledSoundFile = this.cancelledSoundChooser.selectedText();
            mainFrame.cancelledSoundClip = mainFrame.applet.loadClip("file:///" +
                  mainFrame.cancelledSoundFile);
         }
         if (this.pendingSoundChooser.selectedText().equals(TextsManager.
               getString("common.defaultsoundtitle"))) {
            mainFrame.pendingSoundClip = mainFrame.defaultPendingClip;
            mainFrame.pendingSoundFile = "NOFILENAME";
         }
         else {
            mainFrame.pendingSoundFile = this.pendingSoundChooser.selectedText();
            mainFrame.pendingSoundClip = mainFrame.applet.loadClip("file:///" +
                  mainFrame.pendingSoundFile);
         }
         // Hiding goes through the overridden setVisible, which does its extra work only when
         // showing.
         this.setVisible(false);
      }
      else if (e.getActionCommand().equals("MODEACTIONSOUNDCANCEL")) {
         // close the window without applying
         this.setVisible(false);
      }
   }

}
