package JalmeLia;

import General.AbstractPlugin;
import General.StartApplet;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import app.ui.ManagedDialog;
import app.ui.ReleaseInfo;
import app.ui.LinkLabel;

public final class JalmeLia_2 extends AbstractPlugin {
    

    public final boolean addCopyrightPanel(ManagedDialog jDialog) {
        JLabel copyRightLabel = new JLabel("Copyright (c) 2001-" + ReleaseInfo.currentYear + " Example Charts");
        jDialog.applyFontSize(copyRightLabel, 7);

        LinkLabel urlLabel = new LinkLabel("www.vendor.example",bourse.applet, StartApplet.getLinkTarget());
        jDialog.applyFontSize(urlLabel, 7);

        JLabel version = new JLabel("v6.70.73 - " + System.getProperty("java.version"));
        jDialog.applyFontSize(version, 7);

        JPanel panel = new JPanel();

        GridBagLayout gridBagLayout = new GridBagLayout();
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        panel.setLayout(gridBagLayout);
        // With gridwidth REMAINDER each label ends its row, so the three stack vertically; fill
        // NONE keeps their natural size and SOUTH anchors them.
        gridBagConstraints.weightx = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.fill = GridBagConstraints.NONE;

        gridBagConstraints.insets = new Insets(5, 10, 5, 10);
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER; //end row
        // GridBagLayout copies the constraints on each call, so one object can be shared by all
        // three labels.
        gridBagLayout.setConstraints(copyRightLabel, gridBagConstraints);
        gridBagLayout.setConstraints(urlLabel, gridBagConstraints);
        gridBagLayout.setConstraints(version, gridBagConstraints);
        panel.add(copyRightLabel);
        panel.add(urlLabel);
        panel.add(version);

        jDialog.lastSize = new Dimension(300, 250);
        // Removing the old content first makes the panel replace it rather than sit beside it;
        // validate then lays out the new content.
        jDialog.getContentPane().removeAll();
        jDialog.getContentPane().add(panel);
        jDialog.validate();

        return true;
    }



}
