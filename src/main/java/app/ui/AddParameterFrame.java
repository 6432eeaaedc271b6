/*
 * Builds a modal, non-resizable dialog that defines one indicator parameter: five label and field
 * rows in a two-column grid, above OK and Cancel buttons. The fields are public so that the
 * listeners built with this frame can reach them: IndicatorTypeListener on the type combo,
 * CreateIndicatorListener on OK and HideDialogListener on Cancel. The default-value cell is a
 * BorderLayout panel that starts with the text field. The check box and the average-type combo are
 * created here but not added anywhere.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * "Add parameter" dialog of IndicatorCreationFrame: name, label, type (0 integer, 1 decimal, 2
 * true/false, 3 average type), restriction (0 "> 0", 1 ">= 0", 2 none) and default value. OK hands
 * the new parameter to the owner through CreateIndicatorListener.
 */
public final class AddParameterFrame extends ManagedDialog {
    /**
     * The creation frame this dialog belongs to; its context supplies the controller and the
     * parent frame.
     */
    public IndicatorCreationFrame owner;
    public ThemedTextField nameField;
    public ThemedTextField labelField;
    public SelectableComboBox typeCombo;
    public SelectableComboBox restrictionCombo;
    public JPanel defaultPanel;
    public ThemedTextField defaultField;
    public JCheckBox defaultCheckBox;
    public SelectableComboBox defaultPicker;

    public AddParameterFrame(IndicatorCreationFrame owner) {
        super(owner.context, owner.context.frame, true, true);
        this.owner = owner;
        setResizable(false);
        setTitle(TextsManager.getString("indicatorcreation.addparameterframetitle"));
        nameField = new ThemedTextField(10);
        labelField = new ThemedTextField(15);
        // The combos start empty and receive their items one by one, so an item's index in the
        // combo is the type number the class comment lists.
        typeCombo = new SelectableComboBox(null);
        typeCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.integertypetitle"))));
        typeCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.decimaltypetitle"))));
        typeCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.booleantypetitle"))));
        typeCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.MAmethodparameter"))));
        // Selecting a type in this combo calls IndicatorTypeListener with this frame.
        typeCombo.addActionListener(new IndicatorTypeListener(this));
        // Item order again gives the index: 0 for " > 0", 1 for ">= 0", 2 for no restriction.
        restrictionCombo = new SelectableComboBox(null);
        restrictionCombo.addItemEntry(new IndicatorCell(new JLabel(" > 0")));
        restrictionCombo.addItemEntry(new IndicatorCell(new JLabel(">= 0")));
        restrictionCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.norestrictiontitle"))));
        defaultField = new ThemedTextField(10);
        defaultCheckBox = new JCheckBox();
        defaultPicker = Indicator.createMovingAverageCombo(new NoOpListener(this));
        defaultPanel = new JPanel(new BorderLayout());
        // Added without a constraint, the field goes to BorderLayout.CENTER and fills the cell;
        // BorderLayout lays out only one component per region.
        defaultPanel.add(defaultField);

        // Zero rows means as many rows as needed, with two columns and 2-pixel gaps; cells fill
        // left to right, so the order of the adds below pairs each label with its field.
        JPanel fields = new JPanel(new GridLayout(0, 2, 2, 2));
        fields.add(new JLabel(TextsManager.getString("indicatorcreation.parameternametitle")));
        fields.add(nameField);
        fields.add(new JLabel(TextsManager.getString("indicatorcreation.parameterlabeltitle")));
        fields.add(labelField);
        fields.add(new JLabel(TextsManager.getString("indicatorcreation.parametertypetitle")));
        fields.add(typeCombo);
        fields.add(new JLabel(TextsManager.getString("indicatorcreation.parameterrestrictiontitle")));
        fields.add(restrictionCombo);
        fields.add(new JLabel(TextsManager.getString("indicatorcreation.defaultvaluetitle")));
        fields.add(defaultPanel);

        // Both buttons are ImageButtons built with the controller.
        JButton okButton = new ImageButton(TextsManager.getString("common.oktitle"), mainFrame);
        okButton.addActionListener(new CreateIndicatorListener(this));
        JButton cancelButton = new ImageButton(TextsManager.getString("common.canceltitle"), mainFrame);
        cancelButton.addActionListener(new HideDialogListener(this));
        JPanel buttons = new JPanel();
        buttons.add(okButton);
        buttons.add(cancelButton);

        getContentPane().setLayout(new BorderLayout());
        // "Center" and "South" are the BorderLayout constraint strings, so the grid sits above the
        // button row.
        getContentPane().add("Center", fields);
        getContentPane().add("South", buttons);
        // pack sizes the dialog to its preferred size once; since it is not resizable, that size
        // stays.
        pack();
    }
}
