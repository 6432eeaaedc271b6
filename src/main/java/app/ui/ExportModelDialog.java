/*
 * Runs a modal dialog that collects a model name, an optional password and a help text, then
 * exports the model under that name. The Export button checks the name length and the help text,
 * then opens a second modal dialog that asks for confirmation. Confirming runs submitExport, which
 * stores the password choice in the controller's hasPassword and password fields before calling
 * renameModel. Both dialogs are built once in the constructor and reused each time they are shown,
 * so only their field contents change between uses.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The dialog registers itself as the listener for its buttons, the help area's focus, its own
 * window events and keys typed in the name and password fields.
 */
public final class ExportModelDialog extends ManagedDialog implements ActionListener, FocusListener, KeyListener, WindowListener {

    private JTextField nameField;
    private JPanel buttonPanel;
    private JTextArea helpArea;
    private JCheckBox passwordCheckBox;
    private PaintablePasswordField passwordField;
    /**
     * Built and laid out once in the constructor; the Export button sets confirmLabel's text each
     * time before showing it.
     */
    private ManagedDialog confirmDialog;
    private JLabel confirmLabel;

    public ExportModelDialog(ChartController mainFrame) {
        super(mainFrame, mainFrame.frame, true, true);

        locked = true;
        setResizable(false);

        GridBagLayout mainLayout = new GridBagLayout();
        GridBagConstraints mainConstraints = new GridBagConstraints();
        getContentPane().setLayout(mainLayout);

        // The GridLayout given here is replaced by the GridBagLayout set a few lines below, so
        // only the GridBagLayout governs this panel.
        JPanel fieldsPanel = new JPanel(new GridLayout(/*rows*/ 1, /*cols*/ 3, /*hgap*/ 5, /*vgap*/0));

        GridBagLayout fieldsLayout = new GridBagLayout();
        GridBagConstraints fieldsConstraints = new GridBagConstraints();
        fieldsPanel.setLayout(fieldsLayout);

        JLabel nameTemplateLabel = new JLabel(TextsManager.getString("common.templatenametitle") + " : ");
        passwordCheckBox = new JCheckBox(TextsManager.getString("common.usepasswordforexporttitle") + " : ");
        passwordField = new PaintablePasswordField(10);
        passwordField.addKeyListener(this);

        helpArea = new JTextArea(TextsManager.getString("common.exportmodelhelpdefaultmessage"), 6, 0);
        helpArea.setLineWrap(true);
        helpArea.setWrapStyleWord(true);
        helpArea.addFocusListener(this);

        JScrollPane scrollPane = new JScrollPane(helpArea);

        JPanel helpPanel = new JPanel(new BorderLayout());
        helpPanel.setBorder(ChartController.getTitleBorder(TextsManager.getString("common.modelhelptitle")));
        helpPanel.add("Center", scrollPane);

        JPanel passwordPanel = new JPanel();
        passwordPanel.setLayout(new BoxLayout(passwordPanel, BoxLayout.X_AXIS));
        passwordPanel.add(passwordCheckBox);
        passwordPanel.add(passwordField);

        fieldsConstraints.fill = GridBagConstraints.NONE;
        fieldsConstraints.anchor = GridBagConstraints.WEST;
        fieldsConstraints.weightx = 1;
        fieldsConstraints.weighty = 1;
        fieldsConstraints.gridwidth = GridBagConstraints.REMAINDER;
        fieldsConstraints.insets = new Insets(2, 2, 2, 2);
        fieldsLayout.setConstraints(passwordPanel, fieldsConstraints);

        fieldsPanel.add(passwordPanel);

        setTitle(TextsManager.getString("common.exportmodelframetitle"));

        nameField = new ThemedTextField(20);
        nameField.addKeyListener(this);

        JButton exportButton = new ImageButton(TextsManager.getString("common.exportbuttontitle"), this.mainFrame);
        exportButton.setActionCommand("MODEACTIONEXPORTMODELBUTTON");
        exportButton.addActionListener(this);

        JButton cancelButton = new ImageButton(TextsManager.getString("common.canceltitle"), this.mainFrame);
        cancelButton.setActionCommand("MODEACTIONCANCELMODELBUTTON");
        cancelButton.addActionListener(this);

        buttonPanel = new JPanel(new GridLayout(/*rows*/ 1, /*cols*/ 3, /*hgap*/ 5, /*vgap*/0));

        buttonPanel.add(exportButton);
        buttonPanel.add(cancelButton);

        JPanel namePanel = new JPanel();
        namePanel.add(nameTemplateLabel);
        namePanel.add(nameField);

        mainConstraints.fill = GridBagConstraints.NONE;
        mainConstraints.weightx = 1;
        mainConstraints.weighty = 1;
        mainConstraints.insets = new Insets(5, 10, 5, 10);
        mainConstraints.gridwidth = GridBagConstraints.REMAINDER;
        // This second insets value replaces the first one. GridBagLayout copies the constraints on
        // each setConstraints call, so every component below keeps these insets and REMAINDER
        // width.
        mainConstraints.insets = new Insets(5, 20, 5, 20);
        mainLayout.setConstraints(buttonPanel, mainConstraints);

        // Every panel but the button row stretches horizontally, while the buttons keep their
        // preferred size.
        mainConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainLayout.setConstraints(passwordPanel, mainConstraints);
        mainLayout.setConstraints(namePanel, mainConstraints);
        mainLayout.setConstraints(fieldsPanel, mainConstraints);
        mainLayout.setConstraints(helpPanel, mainConstraints);

        // Each panel spans the remaining width and so takes its own row, which makes the add order
        // the top-to-bottom order: name, help, password, buttons.
        getContentPane().add(namePanel);
        getContentPane().add(helpPanel);
        getContentPane().add(fieldsPanel);
        getContentPane().add(buttonPanel);

        validate();

        addWindowListener(this);

        //Create the confirm dialog
        confirmDialog = new ManagedDialog(this.mainFrame, this.mainFrame.frame, true, true);
        confirmDialog.setResizable(false);
        confirmDialog.setTitle(TextsManager.getString("common.modeltitle"));
        GridBagLayout confirmLayout = new GridBagLayout();
        GridBagConstraints confirmConstraints = new GridBagConstraints();
        confirmDialog.getContentPane().setLayout(confirmLayout);

        // The confirm dialog holds only this label and the two buttons below, and its buttons
        // report to this class's actionPerformed.
        confirmLabel = new JLabel(TextsManager.getString("common.HelpExportModelMessage"));

        JButton button1 = new ImageButton(TextsManager.getString("common.exportbuttontitle"), this.mainFrame);
        button1.setActionCommand("MODEACTIONCONFIRMEXPORTMODEL");
        button1.addActionListener(this);
        JButton button2 = new ImageButton(TextsManager.getString("common.canceltitle"), this.mainFrame);
        button2.setActionCommand("MODEACTIONCLOSECONFIRMMODEL");
        button2.addActionListener(this);
        JPanel confirmButtonsPanel = new JPanel(new GridLayout(/*rows*/ 1, /*cols*/ 2, /*hgap*/ 5, /*vgap*/0));
        confirmButtonsPanel.add(button1);
        confirmButtonsPanel.add(button2);

        confirmConstraints.fill = GridBagConstraints.NONE;
        confirmConstraints.weightx = 1;
        confirmConstraints.weighty = 1;
        confirmConstraints.insets = new Insets(5, 10, 5, 0);
        confirmConstraints.gridwidth = GridBagConstraints.REMAINDER;
        confirmLayout.setConstraints(confirmLabel, confirmConstraints);
        confirmConstraints.insets = new Insets(5, 20, 5, 20);
        confirmLayout.setConstraints(confirmButtonsPanel, confirmConstraints);

        confirmDialog.getContentPane().add(confirmLabel);
        confirmDialog.getContentPane().add(confirmButtonsPanel);

        confirmDialog.validate();
    }

    /**
     * Each time the dialog is shown, the name, password and help text are cleared, so no values
     * carry over from an earlier export. The help area is left empty rather than reset to its
     * default message.
     */
    public final void setVisible(boolean flag) {
        super.setVisible(flag);

        if (flag) {
            nameField.setText("");
            passwordField.setText("");
            helpArea.setText("");
        }
    }

    /**
     * Reached from the confirm button or from Enter in the name or password field. If the name
     * read through WindowUtils.getFieldValue is empty, an error message is shown and the dialog
     * stays open with nothing stored.
     */
    private void submitExport() {
        //Check for empty model name
        String templateName = WindowUtils.getFieldValue(nameField, 20);

        if (templateName.length() == 0) {
            mainFrame.messageDialogs.showMessageDetailed(TextsManager.getString("common.templatenameempty"), TextsManager.getString("common.errortitle"), false, -1, null);
            return;
        }

        // The dialog is hidden before the controller fields are set and renameModel runs.
        setVisible(false);

        // When the box is unchecked, the password is set to "" so that a password from an earlier
        // export is not reused.
        mainFrame.hasPassword = passwordCheckBox.isSelected();
        if (passwordCheckBox.isSelected()) {
            mainFrame.password = WindowUtils.getFieldValue(passwordField, 20);
        } else
            mainFrame.password = "";

        mainFrame.renameModel(templateName, helpArea.getText());
    }

    /**
     * Dispatches on the action command strings that were set on the four buttons in the
     * constructor.
     */
    public final void actionPerformed(ActionEvent ae) {
        if (ae.getActionCommand().equals("MODEACTIONCONFIRMEXPORTMODEL")) {
            confirmDialog.setVisible(false);

            submitExport();
        } else if (ae.getActionCommand().equals("MODEACTIONCLOSECONFIRMMODEL")) {
            confirmDialog.setVisible(false);
        } else if (ae.getActionCommand().equals("MODEACTIONEXPORTMODELBUTTON")) {
            // Names longer than 18 characters are rejected, and the field is cleared before the
            // error is shown. For example, a 19-character name empties the field, and the confirm
            // dialog never opens.
            if (nameField.getText().length() > 18) {
                nameField.setText("");
                mainFrame.messageDialogs.showMessageDetailed(TextsManager.getString("common.modelnametoolongText"), TextsManager.getString("common.errortitle"), false, 2, null);
                return;
            }

            // The help text must not be empty before confirmation is offered.
            if (helpArea.getText().length() == 0) {
                mainFrame.messageDialogs.showMessageDetailed(TextsManager.getString("common.helpnullText"), TextsManager.getString("common.errortitle"), false, 2, null);
                return;
            }

            // The confirmation text repeats the typed name in quotes so that the user can check it
            // before exporting.
            confirmLabel.setText(TextsManager.getString("common.HelpExportModelMessage") + " : '" + nameField.getText() + "'.");

            confirmDialog.setVisible(true);
        } else if (ae.getActionCommand().equals("MODEACTIONCANCELMODELBUTTON"))
            setVisible(false);
        else if (ae.getActionCommand().equals("MODEACTIONCANCELCONFIRMMODELBUTTON")) {
            confirmDialog.setVisible(false);
        }
    }

    /**
     * Enter in either field calls submitExport directly. This skips the 18-character check, the
     * help-text check and the confirmation dialog, leaving only the empty-name check.
     */
    public final void keyTyped(KeyEvent ke) {
        if (ke.getKeyChar() == '\n')
            submitExport();
    }

    public final void keyPressed(KeyEvent ke) {
        passwordCheckBox.isSelected();
    }

    public final void keyReleased(KeyEvent ke) {
    }

    public final void windowOpened(WindowEvent we) {
    }

    /**
     * The default help message is removed on focus only while it is still unchanged, so text the
     * user typed is kept.
     */
    public final void focusGained(FocusEvent fe) {
        if (fe.getComponent() == helpArea)
            if (helpArea.getText().equals(TextsManager.getString("common.exportmodelhelpdefaultmessage")))
                helpArea.setText("");
    }

    public final void focusLost(FocusEvent fe) {
    }

    public final void windowClosing(WindowEvent we) {
    }

    public final void windowClosed(WindowEvent we) {
    }

    public final void windowIconified(WindowEvent we) {
    }

    public final void windowDeiconified(WindowEvent we) {
    }

    /**
     * Focus returns to the name field on every activation, including when the dialog is
     * reactivated after the confirm or message dialogs close.
     */
    public final void windowActivated(WindowEvent we) {
        nameField.requestFocusInWindow();
    }

    public final void windowDeactivated(WindowEvent we) {
    }
}
