/*
 * Builds a fixed-size dialog with a read-only, word-wrapped text area above two buttons. The close
 * button only hides the dialog, so the same instance and its messageArea can be filled and shown
 * again.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Message box of the search result dialog: the text, an "advanced search" button that opens the
 * search dialog itself, and a close button.
 */
public final class MessageDialog2 extends ManagedDialog implements ActionListener {
    public final SearchResultDialog parent;
    public final ChartController app;
    public JTextArea messageArea;
    public JButton closeButton;

    public MessageDialog2(SearchResultDialog parent, ChartController app, Frame frame, boolean hideOnClose, boolean modal) {
        // hideOnClose and modal are passed on unchanged to ManagedDialog.
        super(app, frame, hideOnClose, modal);
        this.parent = parent;
        this.app = app;
        setResizable(false);
        getContentPane().setLayout(new BorderLayout());
        messageArea = new JTextArea("", 8, 40);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        messageArea.setEditable(false);
        JScrollPane scroll = new JScrollPane(messageArea);
        // The search button takes its label and behaviour from AdvancedSearchAction, which is
        // given this dialog.
        JButton searchButton = new ImageButton(new AdvancedSearchAction(this), app);
        closeButton = new ImageButton(TextsManager.getString("common.closetitle"), app);
        // actionPerformed checks for this exact command string; changing one without the other
        // leaves close doing nothing.
        closeButton.setActionCommand("MODEACTIONCLOSEMESSAGEFRAME");
        closeButton.addActionListener(this);
        JPanel buttonsPanel = new JPanel(new GridBagLayout());
        GridBagConstraints con = new GridBagConstraints();
        // Equal horizontal weight gives each button half of the spare width, with 10-pixel
        // margins.
        con.weightx = 1.0D;
        con.insets = new Insets(10, 10, 10, 10);
        buttonsPanel.add(searchButton, con);
        buttonsPanel.add(closeButton, con);
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 0, 10));
        mainPanel.add(scroll, BorderLayout.CENTER);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
        // The size is computed once from the 8-row, 40-column text area, and it stays fixed
        // because the dialog is not resizable.
        pack();
    }

    public void actionPerformed(ActionEvent e) {
        if ("MODEACTIONCLOSEMESSAGEFRAME".equals(e.getActionCommand())) {
            setVisible(false);
        }
    }
}
