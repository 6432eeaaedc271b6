package app.ui;

import General.TextsManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Lets the user choose among market time, computer time and a fixed GMT offset, using three radio
 * buttons in one ButtonGroup so only one is selected. The panel listens to its own buttons and
 * enables the offset spinner for the offset choice. Market time starts selected.
 */
public final class TimeZonePanel extends JPanel implements ItemListener {
    JRadioButton marketTimeButton;
    JRadioButton computerTimeButton;
    JRadioButton gmtOffsetButton;
    JSpinner gmtOffsetSpinner;

    public TimeZonePanel() {
        ButtonGroup button = new ButtonGroup();
        JSpinner.NumberEditor editor;

        marketTimeButton = new JRadioButton(" " + TextsManager.getString("common.markettimetitle"), true);

        marketTimeButton.addItemListener(this);
        button.add(marketTimeButton);

        computerTimeButton = new JRadioButton(" " + TextsManager.getString("common.computertimetitle"), false);
        computerTimeButton.addItemListener(this);
        button.add(computerTimeButton);

        gmtOffsetButton = new JRadioButton(" " + TextsManager.getString("common.setatimezonetitle") + ": " + TextsManager.getString("common.GMTtitle"), false);
        gmtOffsetButton.addItemListener(this);
        button.add(gmtOffsetButton);

        // Whole-hour offsets from -12 to +13, starting at 0.
        gmtOffsetSpinner = new JSpinner(new SpinnerNumberModel(0, -12, 13, 1));
        editor = (JSpinner.NumberEditor) gmtOffsetSpinner.getEditor();
        Dimension dim = editor.getTextField().getPreferredSize();
        // Keeps the default width but sets the height to the first font height plus 4 pixels.
        editor.getTextField().setPreferredSize(new Dimension(dim.width, FontManager.heights[0] + 4));
        // Positive values display with a sign, so 5 shows as "+5".
        editor.getFormat().setPositivePrefix("+");

        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridBag);
        setBorder(ChartController.getLightBorder());
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.weighty = 0.0;
        // REMAINDER makes each of the first two buttons and the spinner end its row.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(5, 5, 5, 5); // top, left, bottom, right
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(marketTimeButton, c);
        gridBag.setConstraints(computerTimeButton, c);
        gridBag.setConstraints(gmtOffsetSpinner, c);
        // Width 1 leaves the offset button's row open, so the spinner, added right after it, sits
        // beside it.
        c.gridwidth = 1;
        gridBag.setConstraints(gmtOffsetButton, c);

        // GridBagLayout places these cells in the order they are added, so this order sets the
        // layout.
        add(marketTimeButton);
        add(computerTimeButton);
        add(gmtOffsetButton);
        add(gmtOffsetSpinner);
    }

    /**
     * Deselection events also arrive here and the state is not examined, so the spinner's enabled
     * flag follows whichever button's event is handled last.
     */
    public final void itemStateChanged(ItemEvent e) {
        if (e.getSource() == gmtOffsetButton)
            gmtOffsetSpinner.setEnabled(true);
        else if ((e.getSource() == marketTimeButton) || (e.getSource() == computerTimeButton))
            gmtOffsetSpinner.setEnabled(false);
    }
}
