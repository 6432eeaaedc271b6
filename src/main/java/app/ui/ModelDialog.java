/*
 * Builds a dialog for saving, deleting and exporting named models, plus a separate
 * delete-confirmation dialog; the constructor builds both once and they are reused. refreshList
 * fills the list from mainFrame.modelList. Picking an entry copies its name into nameField, the
 * one value that save, delete and the confirmation all act on. Save (button or Enter) passes the
 * field value to mainFrame.openModel, while delete first asks for confirmation and then calls
 * mainFrame.deleteModel; both then call mainFrame.sortModels. actionPerformed routes each button
 * by comparing its action command with fixed strings.
 */
package app.ui;

import General.TextsManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class ModelDialog extends ManagedDialog implements ActionListener,
		KeyListener, WindowListener, ListSelectionListener {

	/**
	 * Holds the model names put there by refreshList; its selection drives the contents of
	 * nameField.
	 */
	public ThemedList modelList;
	private JLabel confirmLabel;
	/**
	 * The name every save and delete acts on, set either by typing or by choosing a list entry.
	 */
	public JTextField nameField;
	private JPanel buttonPanel;
	/**
	 * Built once in the constructor and shown again for each delete; only its label text changes
	 * between showings.
	 */
	private ManagedDialog confirmDialog;

	public ModelDialog(ChartController mainFrame) {
		super(mainFrame, mainFrame.frame, true, true);
		locked = true;

		setResizable(false);
		setTitle(TextsManager.getString("common.modeltitle"));
		GridBagLayout gridBagLayout = new GridBagLayout();
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		getContentPane().setLayout(gridBagLayout);
		JLabel label = new JLabel(TextsManager.getString("common.listmodeltitle") + " :");
		JLabel label2 = new JLabel(TextsManager.getString("common.actionmodeltitle") + " :");
		modelList = new ThemedList(this.mainFrame);
		modelList.addListSelectionListener(this);
		JScrollPane jScrollPane = new JScrollPane(modelList);
		nameField = new ThemedTextField(25);
		nameField.addKeyListener(this);

			JButton jButton1 = new ImageButton(TextsManager
					.getString("common.savebuttontitle"), this.mainFrame);
			// These command strings must match the branches in actionPerformed exactly, or the
			// button silently does nothing.
			jButton1.setActionCommand("MODEACTIONSAVEMODELBUTTON");
			jButton1.addActionListener(this);
			this.mainFrame.registerComponentTitle(jButton1,
					"savebuttontemplate");

			JButton jButton2 = new ImageButton(TextsManager
					.getString("common.deletebuttontitle"), this.mainFrame);
			jButton2.setActionCommand("MODEACTIONDELETEMODELBUTTON");
			jButton2.addActionListener(this);
			this.mainFrame.registerComponentTitle(jButton2,
					"removebuttontemplate");

			JButton jButton3 = new ImageButton(TextsManager
					.getString("common.canceltitle"), this.mainFrame);
			jButton3.setActionCommand("MODEACTIONCANCELMODELBUTTON");
			jButton3.addActionListener(this);

			JButton jButton4 = new ImageButton(TextsManager
					.getString("common.exportbuttontitle") + "...", this.mainFrame);
			jButton4.setActionCommand("MODEACTIONEXPORTMODEL");
			jButton4.addActionListener(this);

		buttonPanel = new JPanel();

			buttonPanel.add(jButton1);
			buttonPanel.add(jButton2);
			buttonPanel.add(jButton3);

		JPanel jPanel2 = new JPanel();

			jPanel2.add(jButton4);
		// fill 0 is GridBagConstraints.NONE and gridwidth 0 is REMAINDER, so each component ends
		// its own row and the dialog stacks them vertically in the order they are added.
		gridBagConstraints.fill = 0;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 10, 5, 0);
		gridBagConstraints.gridwidth = 0;
		// GridBagLayout stores a copy of the constraints, so the later changes to insets and fill
		// affect only components registered after them.
		gridBagLayout.setConstraints(label, gridBagConstraints);
		gridBagLayout.setConstraints(label2, gridBagConstraints);
		gridBagConstraints.insets = new Insets(5, 20, 5, 20);
		gridBagLayout.setConstraints(buttonPanel, gridBagConstraints);
		gridBagLayout.setConstraints(jPanel2, gridBagConstraints);
		// fill 2 is HORIZONTAL, so the text field and the list stretch to the dialog's width while
		// labels and button panels keep their natural size.
		gridBagConstraints.fill = 2;
		gridBagLayout.setConstraints(nameField, gridBagConstraints);
		gridBagLayout.setConstraints(jScrollPane, gridBagConstraints);
		// The add order fixes the top-to-bottom order: list label, list, action label, name field,
		// save/delete/cancel row, export row.
		getContentPane().add(label);
		getContentPane().add(jScrollPane);
		getContentPane().add(label2);
		getContentPane().add(nameField);
		getContentPane().add(buttonPanel);
		getContentPane().add(jPanel2);

		validate();
		addWindowListener(this);
		confirmDialog = new ManagedDialog(this.mainFrame, this.mainFrame.frame, true, true);
		confirmDialog.setResizable(false);

		confirmDialog.setTitle(TextsManager.getString("common.modeltitle"));
		GridBagLayout gridBagLayout2 = new GridBagLayout();
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		confirmDialog.getContentPane().setLayout(gridBagLayout2);
		confirmLabel = new JLabel(TextsManager
				.getString("common.HelpRemoveModelMessage"));

				JButton jButton5 = new ImageButton(TextsManager
						.getString("common.deletebuttontitle"), this.mainFrame);
				jButton5.setActionCommand("MODEACTIONCONFIRMDELETEMODEL");
				jButton5.addActionListener(this);

				JButton jButton6 = new ImageButton(TextsManager
						.getString("common.canceltitle"), this.mainFrame);
				jButton6.setActionCommand("MODEACTIONCLOSECONFIRMMODEL");
				jButton6.addActionListener(this);

		// One row with two equal-width cells and a 5-pixel horizontal gap, so Delete and Cancel
		// have the same width.
		JPanel jPanel4 = new JPanel(new GridLayout(1, 2, 5, 0));

			jPanel4.add(jButton5);
			jPanel4.add(jButton6);
		gridBagConstraints2.fill = 0;
		gridBagConstraints2.weightx = 1.0;
		gridBagConstraints2.weighty = 1.0;
		gridBagConstraints2.insets = new Insets(5, 10, 5, 10);
		gridBagConstraints2.gridwidth = 0;
		gridBagLayout2.setConstraints(confirmLabel, gridBagConstraints2);
		gridBagConstraints2.insets = new Insets(5, 20, 5, 20);
		gridBagLayout2.setConstraints(jPanel4, gridBagConstraints2);
		confirmDialog.getContentPane().add(confirmLabel);
		confirmDialog.getContentPane().add(jPanel4);
		confirmDialog.validate();
	}

	/**
	 * Lists the names of the saved models, the default model excepted.
	 */
	public final void refreshList() {
		// A Vector is used because setListData has a Vector overload; the list is rebuilt from
		// scratch on every call.
		final java.util.Vector names = new java.util.Vector();
		for (int i = 0; i < mainFrame.modelList.size(); i++) {
			final ModelState model = (ModelState) mainFrame.modelList.get(i);
			// Reference comparison: only the exact defaultModel object is skipped, so a different
			// model object with the same name is still listed.
			if (model != mainFrame.defaultModel)
				names.add(model.name);
		}
		modelList.setListData(names);
	}

	public final void valueChanged(ListSelectionEvent event) {
		// Skips the intermediate events fired while a selection is still being dragged, so the
		// field is updated once per final choice.
		if (event.getValueIsAdjusting())
			return;

		if (event.getSource() == modelList) {
			// Setting new list data clears the selection and fires an event with index -1;
			// returning here keeps whatever the field already holds.
			if (modelList.getSelectedIndex() == -1)
				return;

			nameField.setText((String) modelList.getSelectedValue());
		}
	}

	private void saveModel() {
		// An empty result shows an error and leaves the dialog open; any other result hides the
		// dialog, opens the model under that name and re-sorts.
		final String string = WindowUtils.getFieldValue(nameField, 20);

		if (string.length() == 0)
			mainFrame.messageDialogs.showMessageDetailed(TextsManager.getString("common.templatenameempty"),
					TextsManager.getString("common.errortitle"), false, 2, null);
		else {
			setVisible(false);
			mainFrame.openModel(string);
			mainFrame.sortModels();
		}
	}

	public final void actionPerformed(ActionEvent event) {
		if (event.getActionCommand().equals("MODEACTIONSAVEMODELBUTTON")) {
			saveModel();
		} else if (event.getActionCommand().equals("MODEACTIONCONFIRMDELETEMODEL")) {
			// Both dialogs are hidden before the delete. The name comes straight from
			// nameField.getText(), not through WindowUtils.getFieldValue as on save.
			confirmDialog.setVisible(false);
			setVisible(false);
			mainFrame.deleteModel(nameField.getText());
			mainFrame.sortModels();
		} else if (event.getActionCommand().equals(
				"MODEACTIONCLOSECONFIRMMODEL")) {
			confirmDialog.setVisible(false);
		} else if (event.getActionCommand().equals(
				"MODEACTIONDELETEMODELBUTTON")) {
			// With an empty field the button does nothing and no confirmation appears.
			if (nameField.getText().length() > 0) {
				// The label is rebuilt each time from the base message, so names don't pile up:
				// for a field holding Trend it reads the message followed by " : Trend".
				confirmLabel.setText(TextsManager
						.getString("common.HelpRemoveModelMessage")
						+ " : " + nameField.getText());
				confirmDialog.setVisible(true);
			}
		} else if (event.getActionCommand().equals(
				"MODEACTIONCANCELMODELBUTTON")) {
			setVisible(false);
		} else if (event.getActionCommand().equals(
				"MODEACTIONEXPORTMODEL")) {
			setVisible(false);
			// The export dialog is shown without passing any model name; nameField is not
			// consulted here.
			mainFrame.exportDialog.setVisible(true);
		}
	}

	public final void keyPressed(KeyEvent event) {
	}

	public final void keyReleased(KeyEvent event) {
	}

	public final void keyTyped(KeyEvent event) {
		// Enter in a text field arrives as a typed '\n', so pressing Enter takes the same path as
		// the Save button, including the empty-name error.
		if (event.getKeyChar() == '\n')
			saveModel();
	}

	/**
	 * WindowListener requires all seven methods; only windowActivated does anything.
	 */
	public final void windowClosed(WindowEvent event) {}
	public final void windowDeactivated(WindowEvent event) {}
	public final void windowDeiconified(WindowEvent event) {}
	public final void windowIconified(WindowEvent event) {}
	public final void windowOpened(WindowEvent event) {}
	public final void windowClosing(WindowEvent event) {}

	public final void windowActivated(WindowEvent event) {
		// Runs on each activation, so the cursor lands in the name field every time the dialog is
		// shown again.
		nameField.requestFocusInWindow();
	}
}
