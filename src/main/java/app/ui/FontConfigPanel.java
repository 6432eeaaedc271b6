/*
 * Edits a price text marker: its text, colour, underline and frame flags, and font face, size and
 * style. The constructor builds the controls, fills the font combos and arranges nested grid-bag
 * panels. bindTarget must run before the other methods, because it stores the marker and panel
 * they cast and read and loads the marker's values into the controls. applyChanges writes the
 * controls back to the marker. onClose may install a copy as the default marker and drops the
 * marker when it has no lines.
 */
package app.ui;

import General.TextsManager;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class FontConfigPanel extends ConfigPanel2 {
  public static final String[] FONT_FAMILIES = {"Dialog","Monospaced","Serif","SansSerif"};
  /**
   * Entry order in fontSizeBox follows this array, so selected index 0 is size 10 and index 10 is
   * size 30.
   */
  public static final int[] FONT_SIZES = {10,12,14,16,18,20,22,24,26,28,30};
  /**
   * These four styles follow the same order as the plain, bold, italic and bold-italic labels
   * added to fontStyleBox.
   */
  public static final int[] FONT_STYLES = {Font.PLAIN,Font.BOLD,Font.ITALIC,Font.BOLD|Font.ITALIC};
  private JTextArea textArea;
  private JCheckBox underlineBox;
  private JCheckBox outlineBox;
  private JCheckBox defaultBox;
  private SelectableComboBox colorBox;
  private SelectableComboBox fontNameBox;
  private SelectableComboBox fontSizeBox;
  private SelectableComboBox fontStyleBox;

  public FontConfigPanel(ChartController frame) {
    super();
    this.window = frame;
    GridBagLayout g = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    setLayout(g);

    JPanel pFonts = new JPanel();
    pFonts.setBorder(ChartController.getLightBorder());
    GridBagLayout gf = new GridBagLayout();
    pFonts.setLayout(gf);

    JPanel pOptions = new JPanel();
    pOptions.setBorder(ChartController.getLightBorder());
    GridBagLayout go = new GridBagLayout();
    pOptions.setLayout(go);

    JPanel pAux = new JPanel();
    pAux.setBorder(ChartController.getLightBorder());
    GridBagLayout ga = new GridBagLayout();
    pAux.setLayout(ga);

    defaultBox = new JCheckBox(" " + TextsManager.getString("common.setasdefaultconfig"));

    textArea = new JTextArea(5,40);
    textArea.setWrapStyleWord(true);
    // The panel itself listens to keys, so each key released in the text area reaches keyReleased
    // below.
    textArea.addKeyListener(this);
    JScrollPane pt = new JScrollPane(textArea);

    underlineBox = new JCheckBox(" " + TextsManager.getString("common.underlinetitle"));
    underlineBox.addItemListener(this);
    outlineBox = new JCheckBox(" " + TextsManager.getString("common.outlinetitle"));
    outlineBox.addItemListener(this);

    fontNameBox = new SelectableComboBox("MODEITEMFONTNAME");
    fontNameBox.addActionListener(this);
    JPanel pFontName = new JPanel(new GridLayout());
    pFontName.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.fontnametitle")));
    pFontName.add(fontNameBox);

    fontSizeBox = new SelectableComboBox("MODEITEMFONTSIZE");
    fontSizeBox.addActionListener(this);
    JPanel pFontSize = new JPanel(new GridLayout());
    pFontSize.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.fontsizetitle")));
    pFontSize.add(fontSizeBox);

    fontStyleBox = new SelectableComboBox("MODEITEMFONTSTYLE");
    fontStyleBox.addActionListener(this);
    JPanel pFontStyle = new JPanel(new GridLayout());
    pFontStyle.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.fontstyletitle")));
    pFontStyle.add(fontStyleBox);

    colorBox = buildColorMenu();
    JPanel pColor = new JPanel(new GridLayout());
    pColor.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.colortitle")));
    pColor.add(colorBox);

    // append fonts
    for (int i = 0; i < FONT_FAMILIES.length; i++) {
      // The index of each entry matches its position in FONT_FAMILIES, and this index is what
      // bindTarget selects and applyChanges reads.
      fontNameBox.addItemEntry(new IndicatorCell(new JLabel(FONT_FAMILIES[i])));
    }

    // append font sizes
    for (int i = 0; i < FONT_SIZES.length; i++) {
      fontSizeBox.addItemEntry(new IndicatorCell(new JLabel(String.valueOf(FONT_SIZES[i]))));
    }

    // append font styles
    fontStyleBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.fontplainstyletitle"))));
    fontStyleBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.fontboldstyletitle"))));
    fontStyleBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.fontitalicstyletitle"))));
    fontStyleBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.fontitalicboldstyletitle"))));

    JButton bOK = new ImageButton(TextsManager.getString("common.closetitle"), window);
    // This command is not one of the three font commands, so actionPerformed hands it to the
    // superclass.
    bOK.setActionCommand("MODEACTIONCLOSECONFIGURE");
    bOK.addActionListener(this);
    JPanel pb = new JPanel();
    pb.add(bOK);

    c.fill = GridBagConstraints.NONE;
    c.weightx = 1;
    c.weighty = 1;
    // REMAINDER makes each component the last one in its row, so components with this setting
    // stack vertically.
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.insets = new Insets(5,5,5,5);
    ga.setConstraints(pColor, c);
    ga.setConstraints(underlineBox, c);
    ga.setConstraints(outlineBox, c);
    g.setConstraints(pb, c);
    go.setConstraints(pFonts, c);
    g.setConstraints(pOptions, c);
    g.setConstraints(defaultBox, c);
    go.setConstraints(pt, c);

    // GridBagLayout stores a copy of the constraints on each setConstraints call, so changing c
    // here leaves the earlier components unchanged.
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(2,5,2,5);
    gf.setConstraints(pFontName, c);
    gf.setConstraints(pFontStyle, c);
    gf.setConstraints(pFontSize, c);

    c.insets = new Insets(5,5,5,5);
    c.fill = GridBagConstraints.NONE;
    // With width 1, pAux leaves its row open, so pFonts, which is added next with REMAINDER, sits
    // beside it below the text area.
    c.gridwidth = 1;
    go.setConstraints(pAux, c);

    pOptions.add(pt);
    pAux.add(pColor);
    pAux.add(underlineBox);
    pAux.add(outlineBox);
    pFonts.add(pFontName);
    pFonts.add(pFontStyle);
    pFonts.add(pFontSize);

    pOptions.add(pAux);
    pOptions.add(pFonts);

    add(pOptions);
    add(defaultBox);
    add(pb);
    validate();
  }

  public void onShow() {
    textArea.requestFocusInWindow();
  }

  /**
   * Every later call casts selection to PriceTextMarker, so obj must be one.
   */
  public void bindTarget(DrawObject obj, ChartPanel3 panel) {
    target = panel;
    selection = obj;
    PriceTextMarker marker = (PriceTextMarker)obj;
    defaultBox.setSelected(false);
    defaultBox.setText(obj.getName2() + ": " + TextsManager.getString("common.setasdefaultconfig"));
    // The colour is selected through colorIndexes. applyChanges writes colorOrder at the
    // selected index back into minIndex.
    colorBox.selectIndex(ChartController.colorIndexes[marker.minIndex]);
    textArea.setText(marker.text);
    // The item listener is removed while the stored flags are set, so loading doesn't reach this
    // panel's item handler. A single notifyChange follows once all controls are loaded.
    underlineBox.removeItemListener(this);
    underlineBox.setSelected(marker.underlined);
    underlineBox.addItemListener(this);
    outlineBox.removeItemListener(this);
    outlineBox.setSelected(marker.framed);
    outlineBox.addItemListener(this);

    // The marker's stored indexes are used directly as combo positions, and they match the array
    // orders above.
    fontNameBox.selectIndex(marker.fontFaceIndex);
    fontSizeBox.selectIndex(marker.fontSizeIndex);
    fontStyleBox.selectIndex(marker.fontStyleIndex);
    notifyChange();
  }

  public boolean hasChanges() {
    // Always reports changes, so applyChanges is never skipped because of this check.
    return true;
  }

  public void applyChanges() {
    PriceTextMarker tm = (PriceTextMarker) selection;
    if (tm != null) {
      tm.setText(textArea.getText());
      // colorOrder maps the combo position back to the marker's colour index and so undoes the
      // colorIndexes lookup made in bindTarget.
      tm.minIndex = ChartController.colorOrder[colorBox.getSelectedIndex()];
      tm.setFontStyle(fontNameBox.getSelectedIndex(), fontSizeBox.getSelectedIndex(), fontStyleBox.getSelectedIndex());
      tm.underlined = underlineBox.isSelected();
      tm.framed = outlineBox.isSelected();
    }
  }

  public void onClose() {
    PriceTextMarker layerSeg = (PriceTextMarker)selection;
    // Only one default exists per marker index: the marker found under that index is removed from
    // layer "99" before a copy bound to the default surface is added there.
    if (defaultBox.isSelected()) {
      PriceTextMarker previous = (PriceTextMarker)DrawObject.findByKey(window.textsByStock, 1, layerSeg.index);
      if (previous != null) {
        previous.removeFromLayer("99", previous.surface.isin);
      }

      PriceTextMarker newDefault = (PriceTextMarker)layerSeg.copy();
      newDefault.surface = window.defaultSurface;
      newDefault.addToLayer("99", newDefault.surface.isin);
    }

    // A marker left with no lines is removed from the layer named by the selected indicator's
    // type.
    if (layerSeg.lines.length == 0) {
      layerSeg.removeFromLayer(target.selectedIndicator.type, layerSeg.surface.isin);
    }
  }

  /**
   * @handles MODEITEMFONTNAME
   *          MODEITEMFONTSIZE
   *          MODEITEMFONTSTYLE
   */
  public void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();
    // A change to any of the three font combos only triggers notifyChange; every other command,
    // such as closing, goes to ConfigPanel2.
    if (command.equals("MODEITEMFONTNAME") || command.equals("MODEITEMFONTSIZE") || command.equals("MODEITEMFONTSTYLE")) {
      notifyChange();
    } else super.actionPerformed(e);
  }

  public void keyReleased(KeyEvent e) {
    // Called after each released key in the text area, so typed text is passed on key by key.
    notifyChange();
  }
}
