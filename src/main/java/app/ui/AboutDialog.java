/*
 * Builds a modal, non-resizable About dialog with two centred labels stacked by GridBagLayout: the
 * application name in a larger font, then a version line that ends with the running Java version.
 * Each time the hidden dialog is opened, every loaded plug-in is first given the chance to add its
 * panel.
 */
package app.ui;

import General.PlugInInterface;
import General.TextsManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The About window of the Help menu: the program's name and version. Each time it opens, the
 * loaded plug-ins may put their own copyright panel in its place (addCopyrightPanel).
 */
public final class AboutDialog extends ManagedDialog {

    public AboutDialog(ChartController app) {
        super(app, app.frame, true, true);
        setResizable(false);
        setTitle(TextsManager.getString("common.abouttitle"));
        JLabel nameLabel = new JLabel(ChartDefaults.appName);
        applyFontSize(nameLabel, 8);
        // The java.version system property of the running JVM is appended to the fixed version
        // text.
        JLabel versionLabel = new JLabel("v6.70.73 - " + System.getProperty("java.version"));
        applyFontSize(versionLabel, 7);
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        // REMAINDER makes each label end its row, so the name and version labels stack vertically;
        // the insets give 5 pixels above and below and 10 on each side.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.insets = new Insets(5, 10, 5, 10);
        panel.add(nameLabel, constraints);
        panel.add(versionLabel, constraints);
        getContentPane().add(panel);
        pack();
    }

    public void setVisible(boolean visible) {
        // Plug-ins are called only on a change from hidden to shown, so calling setVisible(true)
        // on a dialog that is already showing does not ask them again.
        if (visible && !isShowing()) {
            for (int i = 0; i < mainFrame.plugIns.size(); i++) {
                ((PlugInInterface) mainFrame.plugIns.get(i)).addCopyrightPanel(this);
            }
        }
        super.setVisible(visible);
    }
}
