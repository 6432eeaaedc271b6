/*
 * Lets the user choose, for each of five alert kinds, either the default sound or a sound file,
 * and whether alert sounds loop. Each row has a combo and a search button whose action command
 * ends with the row index. A file found for one row is offered in every combo. Showing the dialog
 * reloads the combos from the controller's saved names, OK writes the names and freshly loaded
 * clips back to the controller, and Cancel only hides the dialog, leaving the controller
 * unchanged.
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
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Options > alert sound selection: the sounds played when an alert is triggered (up, down, exit
 * with gain, exit with loss, neutral) and whether they loop. As in SoundSettingsDialog,
 * "NOFILENAME" stands for the default sound; the choices are saved with the model
 * (ALERTUPSONG ... ALERTLOOPSONG).
 */
public final class AlertSoundDialog extends ManagedDialog implements ActionListener {
    /**
     * The order of TITLES fixes the row index; choosers, names() and the assignments on OK must
     * all follow the same order.
     */
    private static final String[] TITLES = {"alerts.alertupsoundtitle", "alerts.alertdownsoundtitle",
        "alerts.alertexitgainsoundtitle", "alerts.alertexitlosssoundtitle", "alerts.alertneutralsoundtitle"};

    public JCheckBox loopBox;
    /**
     * One combo per title, all built in the constructor.
     */
    private final SelectableComboBox[] choosers = new SelectableComboBox[TITLES.length];
    /**
     * One chooser is reused for every search, so each search opens in the folder where the
     * previous one ended.
     */
    private final JFileChooser fileChooser = new JFileChooser();

    public AlertSoundDialog(ChartController app) {
        super(app, app.frame, true, true);
        setResizable(false);
        setTitle(TextsManager.getString("common.alertsoundselectiontitle"));
        // One grid row per sound plus one for the loop check box, with 10-pixel gaps.
        JPanel rows = new JPanel(new GridLayout(TITLES.length + 1, 1, 10, 10));
        for (int i = 0; i < TITLES.length; i++) {
            choosers[i] = new SelectableComboBox(null);
            // The first item of every combo is the localized default label, which stands for
            // NOFILENAME.
            choosers[i].addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.defaultsoundtitle"))));
            JButton searchButton = new ImageButton(TextsManager.getString("common.searchbuttontitle"), app);
            // The row index is appended to the command, for example "MODEACTIONSEARCH2" for the
            // third row, and parsed back in actionPerformed.
            searchButton.setActionCommand("MODEACTIONSEARCH" + i);
            searchButton.addActionListener(this);
            JPanel row = new JPanel();
            row.setBorder(ChartController.getTitleBorder(TextsManager.getString(TITLES[i])));
            row.add(choosers[i]);
            row.add(searchButton);
            rows.add(row);
        }
        loopBox = new JCheckBox(TextsManager.getString("alerts.alertloopsoundtitle"));
        rows.add(loopBox);
        JButton okButton = new ImageButton(TextsManager.getString("common.oktitle"), app);
        okButton.setActionCommand("MODEACTIONSOUNDAPPLY");
        okButton.addActionListener(this);
        JButton cancelButton = new ImageButton(TextsManager.getString("common.canceltitle"), app);
        cancelButton.setActionCommand("MODEACTIONSOUNDCANCEL");
        cancelButton.addActionListener(this);
        JPanel buttons = new JPanel();
        buttons.add(okButton);
        buttons.add(cancelButton);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add("North", rows);
        getContentPane().add("South", buttons);
        pack();
    }

    private String[] names() {
        // A new array on each call, so it always reflects the controller's current fields in
        // TITLES order.
        return new String[] {mainFrame.alertUpSongName, mainFrame.alertDownSongName, mainFrame.alertExitGainSongName,
            mainFrame.alertExitLossSongName, mainFrame.alertNeutralSongName};
    }

    /** Every chosen file is offered in all the combos, and each combo shows its current choice. */
    public final void setVisible(boolean visible) {
        if (visible) {
            String[] names = names();
            for (int i = 0; i < names.length; i++) {
                // Sentinel names are skipped, so NOFILENAME never appears as a combo item.
                if (!names[i].equals("NOFILENAME")) {
                    addFile(names[i]);
                }
            }
            for (int i = 0; i < names.length; i++) {
                // NOFILENAME maps back to the localized default label; any other name selects the
                // item with that file path.
                choosers[i].selectByText(names[i].equals("NOFILENAME") ? TextsManager.getString("common.defaultsoundtitle") : names[i]);
            }
            // The loop check box also shows the controller's saved value on every opening.
            loopBox.setSelected(mainFrame.alertLoopSong);
        }
        super.setVisible(visible);
    }

    private void addFile(String filename) {
        for (int i = 0; i < choosers.length; i++) {
            // The check is made per combo, so picking the same file for two rows still leaves one
            // entry for it in each combo.
            if (choosers[i].indexOfText(filename) == -1) {
                choosers[i].addItemEntry(new IndicatorCell(new JLabel(filename)));
            }
        }
    }

    /** The clip of a choice: the default clip, or the chosen file. */
    private Clip clip(String name, Clip defaultClip) {
        return name.equals("NOFILENAME") ? defaultClip : mainFrame.applet.loadClip("file:///" + name);
    }

    public final void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.startsWith("MODEACTIONSEARCH")) {
            // Pick a file, offer it everywhere, select it in this row and play it once.
            if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION && fileChooser.getSelectedFile() != null) {
                File file = fileChooser.getSelectedFile();
                String filename = file.getAbsolutePath();
                addFile(filename);
                // The row is taken from the command's suffix, for example "MODEACTIONSEARCH3"
                // gives choosers[3].
                choosers[Integer.parseInt(command.substring("MODEACTIONSEARCH".length()))].selectByText(filename);
                Clip clip = mainFrame.applet.loadClip("file:///" + filename);
                // When the clip cannot be loaded, there is no preview, but the file stays
                // selected.
                if (clip != null) {
                    // Rewinding first means a clip that was played before starts again from its
                    // beginning.
                    clip.setFramePosition(0);
                    clip.start();
                }
                // The dialog is packed again because a long path can widen the combos.
                pack();
            }
        } else if (command.equals("MODEACTIONSOUNDAPPLY")) {
            String[] names = new String[choosers.length];
            for (int i = 0; i < choosers.length; i++) {
                // A missing selection and the default label are both saved as NOFILENAME.
                String text = choosers[i].selectedText();
                names[i] = text == null || text.equals(TextsManager.getString("common.defaultsoundtitle")) ? "NOFILENAME" : text;
            }
            mainFrame.alertUpSongName = names[0];
            // clip() returns the controller's default clip for NOFILENAME and otherwise loads the
            // file again, so every kind keeps a name and a clip that agree.
            mainFrame.alertUpSound = clip(names[0], mainFrame.defaultUpSound);
            mainFrame.alertDownSongName = names[1];
            mainFrame.alertDownSound = clip(names[1], mainFrame.defaultDownSound);
            mainFrame.alertExitGainSongName = names[2];
            mainFrame.alertExitGainSound = clip(names[2], mainFrame.defaultExitGainSound);
            mainFrame.alertExitLossSongName = names[3];
            mainFrame.alertExitLossSound = clip(names[3], mainFrame.defaultExitLossSound);
            mainFrame.alertNeutralSongName = names[4];
            mainFrame.alertNeutralSound = clip(names[4], mainFrame.defaultNeutralSound);
            // The loop choice is stored only on OK; Cancel discards it, and the next opening
            // resets the box from the controller.
            mainFrame.alertLoopSong = loopBox.isSelected();
            setVisible(false);
        } else if (command.equals("MODEACTIONSOUNDCANCEL")) {
            setVisible(false);
        }
    }
}
