/*
 * Modal dialog for printing a chart or exporting it as an image. The width and height fields start
 * from ChartPrinter.printWidth and printHeight, and there is an all-graphs checkbox. Each button's
 * action command is routed by actionPerformed to print(0) for printing, print(1) for image export,
 * or to hiding the dialog. print validates both sizes and writes them back to ChartPrinter. For
 * export it first asks for a file with a save chooser. It then hides the dialog and passes
 * printable to ChartPrinter.printChart.
 */
package app.ui;

import General.TextsManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class PrintDialog extends ManagedDialog implements ActionListener
{
    /**
     * Graph panel handed unchanged to ChartPrinter.printChart.
     */
    public GraphPanel printable;
    /**
     * When non-null, this path is preselected in the save chooser on image export.
     */
    String targetFile;
    JTextField widthField;
    JTextField heightField;
    private JCheckBox allGraphsBox;
    private JFileChooser fileChooser;
    
    public PrintDialog(final ChartController app) {
        super(app, app.frame, true, true);
        this.setResizable(false);
        final PrintDialog this2;
        (this2 = this).setTitle(TextsManager.getString("common.printingtitle"));
        // An Error raised while building the chooser is printed and leaves fileChooser null. Only
        // the image export path uses it.
        try {
            this2.fileChooser = new JFileChooser();
        }
        catch (Error error) {
            error.printStackTrace();
        }
        final GridBagLayout layout = new GridBagLayout();
        final GridBagConstraints c = new GridBagConstraints();
        this2.getContentPane().setLayout(layout);
        final JLabel label = new JLabel(TextsManager.getString("common.printdimensiontitle") + " :");
        this2.mainFrame.registerComponentTitle(label, "printdimension");
        final JLabel label2 = new JLabel(TextsManager.getString("common.widthtitle"));
        final JLabel label3 = new JLabel(TextsManager.getString("common.heighttitle"));
        this2.widthField = new ThemedTextField(Integer.toString(ChartPrinter.printWidth), 4);
        // Alignment 4 is SwingConstants.RIGHT, so the numbers are right-aligned.
        this2.widthField.setHorizontalAlignment(4);
        this2.heightField = new ThemedTextField(Integer.toString(ChartPrinter.printHeight), 4);
        this2.heightField.setHorizontalAlignment(4);
        this2.allGraphsBox = new JCheckBox(" " + TextsManager.getString("mail.printallgraphs"));
        final JButton button;
        (button = new ImageButton(TextsManager.getString("common.printtitle"), this2.mainFrame)).setActionCommand("MODEACTIONCONFIRMPRINT");
        button.addActionListener(this2);
        final JButton button2;
        (button2 = new ImageButton(TextsManager.getString("common.exportimagetitle"), this2.mainFrame)).setActionCommand("MODEACTIONIMAGEPRINT");
        button2.addActionListener(this2);
        final JButton button3;
        (button3 = new ImageButton(TextsManager.getString("common.canceltitle"), this2.mainFrame)).setActionCommand("MODEACTIONCANCELPRINT");
        button3.addActionListener(this2);
        final JPanel panel;
        (panel = new JPanel(new GridLayout(1, 3, 5, 0))).add(button);
        panel.add(button2);
        panel.add(button3);
        final JPanel panel2;
        (panel2 = new JPanel(new GridLayout(0, 1))).add(label);
        final JPanel panel3;
        (panel3 = new JPanel()).add(label2);
        panel3.add(this2.widthField);
        panel3.add(label3);
        panel3.add(this2.heightField);
        final JPanel panel4;
        (panel4 = new JPanel()).add(label);
        panel2.add(panel4);
        panel2.add(panel3);
        // fill 0 is NONE. gridwidth 0 is REMAINDER, so each panel takes its own row: the size
        // panel on top and the buttons below.
        c.fill = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.insets = new Insets(5, 20, 5, 20);
        c.gridwidth = 0;
        layout.setConstraints(panel2, c);
        layout.setConstraints(panel, c);
        this2.getContentPane().add(panel2);
        this2.getContentPane().add(panel);
        this2.validate();
    }
    
    /**
     * n is 0 to print and 1 to export an image. If the width is invalid nothing changes. If only
     * the height is invalid, the new width has already been stored in ChartPrinter.printWidth
     * before the method returns.
     */
    private void print(final int n) {
        // Stays true, meaning nothing is output, only when the export chooser is not approved or
        // returns no file.
        boolean b = true;
        String absolutePath = "";
        final int[] array;
        if (ChartController.readNumber(array = new int[1], this.mainFrame, this.widthField, false, false, TextsManager.getString("common.widthtitle"))) {
            ChartPrinter.printWidth = array[0];
            if (ChartController.readNumber(array, this.mainFrame, this.heightField, false, false, TextsManager.getString("common.heighttitle"))) {
                ChartPrinter.printHeight = array[0];
                if (n == 1) {
                    if (this.mainFrame.lastDirectory != null) {
                        this.fileChooser.setCurrentDirectory(new File(this.mainFrame.lastDirectory));
                    }
                    if (this.targetFile != null) {
                        this.fileChooser.setSelectedFile(new File(this.targetFile));
                    }
                    final int showSaveDialog;
                    final File selectedFile;
                    // A return value of 0 is JFileChooser.APPROVE_OPTION. The chooser's directory
                    // is remembered in mainFrame.lastDirectory so the next export opens there.
                    if ((showSaveDialog = this.fileChooser.showSaveDialog(this)) == 0 && (selectedFile = this.fileChooser.getSelectedFile()) != null) {
                        this.mainFrame.lastDirectory = this.fileChooser.getCurrentDirectory().getAbsolutePath();
                        absolutePath = selectedFile.getAbsolutePath();
                        b = false;
                    }
                }
                else {
                    b = false;
                }
                if (!b) {
                    // The dialog is hidden before output starts. For printing, absolutePath is
                    // still the empty string.
                    this.setVisible(false);
                    ChartPrinter.printChart(this.mainFrame, this.printable, n, absolutePath, this.allGraphsBox.isSelected());
                }
                return;
            }
            return;
        }
    }
    
    /**
     * Commands other than the three button commands are ignored.
     */
    public final void actionPerformed(final ActionEvent actionEvent) {
        if (actionEvent.getActionCommand().equals("MODEACTIONCONFIRMPRINT")) {
            this.print(0);
            return;
        }
        if (actionEvent.getActionCommand().equals("MODEACTIONIMAGEPRINT")) {
            this.print(1);
            return;
        }
        if (actionEvent.getActionCommand().equals("MODEACTIONCANCELPRINT")) {
            this.setVisible(false);
        }
    }
}
