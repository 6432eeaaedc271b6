/*
 * Builds the dialog in which a user writes, edits and saves a scripted indicator: a name field, a
 * tab-stopped program editor, a parameter list with its own editor dialog, a help text and export
 * options. openIndicator resets the form and fills it from a stored indicator, or leaves it empty
 * for a new one. Parameters live in two structures kept in step: a list model that fixes their
 * order and a name-keyed table that holds the objects. The validate action checks the form, builds
 * a UserIndicator, parses its code and, on success, stores it in the shared context and either
 * adds it to the current chart or rebuilds every chart instance through replaceSeries.
 * saveWindowBounds and restoreWindowBounds carry the window's saved location and size through a
 * string table under four keys.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

/**
 * The frame handles its own events: it is the ActionListener of every ImageButton, dispatching on
 * the action command string, the ItemListener of the three export checkboxes and the KeyListener
 * of the password field.
 */
public final class IndicatorCreationFrame extends ManagedWindow implements ActionListener, ItemListener, KeyListener {
    private static final Logger logger = Logger.getLogger(IndicatorCreationFrame.class.getName());
    /**
     * Applied as the fixed cell width of the parameter list each time openIndicator runs.
     */
    public static int listCellWidth;
    /**
     * Applied to the function chooser's list each time the use-function action opens it.
     */
    public static int functionListCellWidth;
    /**
     * When selected at validation, the frame stays visible and currentIndicator becomes the saved
     * indicator, so the next validation under the same name replaces it instead of adding another.
     */
    public JCheckBox keepWindowOpenCheckBox;
    public JTextPane programPane;
    private JTextArea helpArea;
    private ThemedTextField nameField;
    private GraphPanel currentChart;
    private AddParameterFrame parameterEditor;
    private IndicatorFunctionDialog functionChooser;
    /**
     * Holds parameter names in display order; validation walks it to order the parameters, so it
     * must list exactly the names that parametersByName holds.
     */
    private DefaultListModel parameterListModel;
    /**
     * Maps each parameter name to its IndicatorParameter; names are unique keys, so adding an
     * existing name replaces the object.
     */
    private Hashtable parametersByName;
    private JCheckBox exportCheckBox;
    private ThemedList parameterList;
    /**
     * Null while creating a new indicator; otherwise the stored indicator being edited, which
     * decides between replacing and adding at validation.
     */
    private UserIndicator currentIndicator;
    /**
     * The plot on which a replaced instance is opened in the drawing layer after validation; may
     * be null.
     */
    private ChartPanel3 currentPlot;
    private JCheckBox readOnlyCheckBox;
    private JCheckBox passwordCheckBox;
    private PaintablePasswordField passwordField;

    /**
     * Lays out the name on top, the program editor in the center, parameters and help stacked on
     * the right, and the display and export panels at the bottom, then creates the parameter
     * editor and function chooser once for reuse.
     */
    public IndicatorCreationFrame(ChartController controller) {
        super(controller, true);
        this.setResizable(true);
        this.setTitle(TextsManager.getString("indicatorcreation.createindicatorframetitle"));
        this.parameterListModel = new DefaultListModel();
        this.parametersByName = new Hashtable();
        this.getContentPane().setLayout(new BorderLayout());
        JScrollPane programScroll = this.createProgramPane();
        // The command strings passed to ImageButton.create must match the strings compared in
        // actionPerformed, or the button does nothing but log.
        ImageButton useFunctionButton = ImageButton.create("indicatorcreation.usefunctiontitle", "MODEACTIONUSEFUNCTION", this.context, this);
        ImageButton programHelpButton = ImageButton.create("indicatorcreation.programhelptitle", "MODEACTIONPROGRAMHELP", this.context, this);
        JPanel programButtonsPanel = new JPanel();
        programButtonsPanel.add(useFunctionButton);
        programButtonsPanel.add(programHelpButton);
        JPanel programPanel = new JPanel(new BorderLayout());
        programPanel.setBorder(ChartController.getTitleBorder("1 - " + TextsManager.getString("indicatorcreation.indicatorprogramtitle")));
        programPanel.add("North", programButtonsPanel);
        programPanel.add("Center", programScroll);
        JPanel programSection = programPanel;
        this.helpArea = new JTextArea("");
        this.helpArea.setLineWrap(true);
        this.helpArea.setWrapStyleWord(true);
        this.helpArea.addFocusListener(new HelpTextFocusHandler(this));
        JScrollPane helpScroll = new JScrollPane(this.helpArea);
        JPanel helpPanel = new JPanel(new BorderLayout());
        helpPanel.setBorder(ChartController.getTitleBorder(TextsManager.getString("indicatorcreation.indicatorhelptitle")));
        helpPanel.add("Center", helpScroll);
        JPanel helpSection = helpPanel;
        this.nameField = new ThemedTextField(20);
        JLabel nameLabel = new JLabel(TextsManager.getString("indicatorcreation.indicatornametitle") + " : ");
        JPanel namePanel = new JPanel();
        namePanel.add(nameLabel);
        namePanel.add(this.nameField);
        JPanel nameSection = namePanel;
        this.parameterList = new ThemedList(this.context);
        this.parameterList.setVisibleRowCount(5);
        // Mode 0 is single selection, so the modify and delete actions each work on one selected
        // index.
        this.parameterList.setSelectionMode(0);
        JScrollPane parameterScroll = new JScrollPane(this.parameterList);
        ImageButton addParameterButton = ImageButton.create("indicatorcreation.addparametertitle", "MODEACTIONADDPARAMETER", this.context, this);
        ImageButton modifyParameterButton = ImageButton.create("indicatorcreation.modifyparametertitle", "MODEACTIONMODIFYPARAMETER", this.context, this);
        ImageButton deleteParameterButton = ImageButton.create("indicatorcreation.deleteparametertitle", "MODEACTIONDELETEPARAMETER", this.context, this);
        JPanel parameterButtonsPanel = new JPanel();
        GridBagLayout parameterButtonsLayout = new GridBagLayout();
        GridBagConstraints parameterButtonsConstraints = new GridBagConstraints();
        parameterButtonsPanel.setLayout(parameterButtonsLayout);
        // Fill 0 keeps the buttons at their natural size, and gridwidth 0 (remainder) ends the row
        // after each one, so the three buttons stack vertically.
        parameterButtonsConstraints.fill = 0;
        parameterButtonsConstraints.weightx = 1.0D;
        parameterButtonsConstraints.weighty = 0.0D;
        parameterButtonsConstraints.insets = new Insets(3, 3, 3, 3);
        parameterButtonsConstraints.gridwidth = 0;
        parameterButtonsLayout.setConstraints(addParameterButton, parameterButtonsConstraints);
        parameterButtonsLayout.setConstraints(modifyParameterButton, parameterButtonsConstraints);
        parameterButtonsLayout.setConstraints(deleteParameterButton, parameterButtonsConstraints);
        parameterButtonsPanel.add(addParameterButton);
        parameterButtonsPanel.add(modifyParameterButton);
        parameterButtonsPanel.add(deleteParameterButton);
        JPanel parametersPanel = new JPanel();
        parametersPanel.setBorder(ChartController.getTitleBorder("2 - " + TextsManager.getString("indicatorcreation.parameterstitle")));
        // Axis 0 lays the list and its button column side by side.
        parametersPanel.setLayout(new BoxLayout(parametersPanel, 0));
        parametersPanel.add(parameterScroll);
        parametersPanel.add(parameterButtonsPanel);
        // One column with any number of rows, so the parameter and help panels split the right
        // side's height equally.
        JPanel eastPanel = new JPanel(new GridLayout(0, 1));
        eastPanel.add(parametersPanel);
        eastPanel.add(helpSection);
        this.exportCheckBox = new JCheckBox(" " + TextsManager.getString("indicatorcreation.exportindicatortitle"), false);
        this.exportCheckBox.addItemListener(this);
        JPanel exportPanel = new JPanel();
        exportPanel.setBorder(ChartController.getTitleBorder(TextsManager.getString("common.exportindicatorbordertitle")));
        GridBagLayout exportLayout = new GridBagLayout();
        GridBagConstraints exportConstraints = new GridBagConstraints();
        exportPanel.setLayout(exportLayout);
        this.readOnlyCheckBox = new JCheckBox(" " + TextsManager.getString("common.readonlyexporttitle"));
        this.readOnlyCheckBox.addItemListener(this);
        this.passwordCheckBox = new JCheckBox(" " + TextsManager.getString("common.usepasswordforexporttitle") + " :");
        this.passwordCheckBox.addItemListener(this);
        this.passwordField = new PaintablePasswordField(10);
        this.passwordField.addKeyListener(this);
        JPanel passwordPanel = new JPanel();
        passwordPanel.setLayout(new BoxLayout(passwordPanel, 0));
        passwordPanel.add(this.passwordCheckBox);
        passwordPanel.add(this.passwordField);
        exportConstraints.fill = 0;
        // Anchor 17 pins each export control to the left edge of its cell.
        exportConstraints.anchor = 17;
        exportConstraints.weightx = 1.0D;
        exportConstraints.weighty = 1.0D;
        exportConstraints.gridwidth = 0;
        exportConstraints.insets = new Insets(2, 2, 2, 2);
        exportLayout.setConstraints(this.exportCheckBox, exportConstraints);
        exportLayout.setConstraints(this.readOnlyCheckBox, exportConstraints);
        exportLayout.setConstraints(passwordPanel, exportConstraints);
        exportPanel.add(this.exportCheckBox);
        exportPanel.add(this.readOnlyCheckBox);
        exportPanel.add(passwordPanel);
        ImageButton cancelButton = ImageButton.create("common.canceltitle", "MODEACTIONCREATEINDICATORCANCEL", this.context, this);
        ImageButton validateButton = ImageButton.create("indicatorcreation.validateprogramtitle", "MODEACTIONCREATEINDICATOROK", this.context, this);
        this.keepWindowOpenCheckBox = new JCheckBox(" " + TextsManager.getString("indicatorcreation.keepwindowopentitle"), false);
        JPanel displayPanel = new JPanel();
        displayPanel.setBorder(ChartController.getTitleBorder("3 - " + TextsManager.getString("indicatorcreation.indicatordisplaytitle")));
        GridBagLayout displayLayout = new GridBagLayout();
        GridBagConstraints displayConstraints = new GridBagConstraints();
        displayPanel.setLayout(displayLayout);
        JPanel displayButtonsPanel = new JPanel();
        displayButtonsPanel.add(validateButton);
        displayButtonsPanel.add(cancelButton);
        displayConstraints.fill = 0;
        displayConstraints.weightx = 0.0D;
        displayConstraints.weighty = 0.0D;
        displayConstraints.insets = new Insets(0, 3, 3, 3);
        displayConstraints.gridwidth = 0;
        displayLayout.setConstraints(this.keepWindowOpenCheckBox, displayConstraints);
        displayLayout.setConstraints(displayButtonsPanel, displayConstraints);
        displayPanel.add(this.keepWindowOpenCheckBox);
        displayPanel.add(displayButtonsPanel);
        JPanel displaySection = displayPanel;
        JPanel southPanel = new JPanel();
        GridBagLayout southLayout = new GridBagLayout();
        GridBagConstraints southConstraints = new GridBagConstraints();
        southPanel.setLayout(southLayout);
        // Fill 2 stretches horizontally; the display section takes one cell and all extra width,
        // and the export panel, with gridwidth 0 and no weight, closes the row at its natural
        // width.
        southConstraints.fill = 2;
        southConstraints.weightx = 1.0D;
        southConstraints.weighty = 1.0D;
        southConstraints.insets = new Insets(2, 2, 2, 2);
        southConstraints.gridwidth = 1;
        southLayout.setConstraints(displaySection, southConstraints);
        southConstraints.weightx = 0.0D;
        southConstraints.gridwidth = 0;
        southLayout.setConstraints(exportPanel, southConstraints);
        southPanel.add(displaySection);
        southPanel.add(exportPanel);
        this.getContentPane().add("North", nameSection);
        this.getContentPane().add("Center", programSection);
        this.getContentPane().add("East", eastPanel);
        this.getContentPane().add("South", southPanel);
        this.validate();
        this.parameterEditor = new AddParameterFrame(this);
        this.functionChooser = new IndicatorFunctionDialog(this);
        // Default size used unless restoreWindowBounds later loads a stored one.
        savedSize = new Dimension(700, 600);
    }

    private JScrollPane createProgramPane() {
        this.programPane = new JTextPane();
        // Styles are initialized from the category names and the linker's current instruction list
        // before the editor kit that uses the pane is created.
        TextStyles.initStyles(ProBuilderItem.CATEGORY_NAMES, ((FunctionLinker) this.context.linker).buildInstructions());
        MonoDocumentEditorKit editorKit = new MonoDocumentEditorKit(FontManager.INSTANCE.getFont(3, 0), this.programPane);
        this.programPane.setEditorKit(editorKit);
        JScrollPane scrollPane = new JScrollPane(this.programPane);
        FontMetrics fontMetrics = this.programPane.getFontMetrics(this.programPane.getFont());
        int charWidth = fontMetrics.charWidth('O');
        // one tab stop every three characters
        int tabWidth = charWidth * 3;
        TabStop[] tabStops = new TabStop[10];
        int index = 0;

        TabStop tabStop;
        for(int count = tabStops.length; index < count; ++index) {
            tabStop = new TabStop((index + 1) * tabWidth);
            tabStops[index] = tabStop;
        }

        TabSet tabSet = new TabSet(tabStops);
        SimpleAttributeSet attributes;
        StyleConstants.setTabSet(attributes = new SimpleAttributeSet(), tabSet);
        // The document is still empty here, so the range covers only its first paragraph; the tab
        // set is applied with replace set to true.
        int length = this.programPane.getDocument().getLength();
        this.programPane.getStyledDocument().setParagraphAttributes(0, length, attributes, true);
        return scrollPane;
    }

    public final void openIndicator(GraphPanel chart, ChartPanel3 plot, String indicatorId) {
        // Cleared first so that a null id, or an id missing from userIndicators, leaves the form
        // in new-indicator mode.
        this.currentIndicator = null;
        this.currentChart = chart;
        this.currentPlot = plot;
        // Password, read-only and password flags come from the context, shared by all indicators,
        // while export always starts unchecked.
        this.passwordField.setText(this.context.password);
        this.passwordCheckBox.setSelected(this.context.hasPassword);
        this.readOnlyCheckBox.setSelected(this.context.readOnly);
        this.exportCheckBox.setSelected(false);
        if (indicatorId != null) {
            this.currentIndicator = (UserIndicator) this.context.userIndicators.get(indicatorId);
        }

        // Both parameter structures are emptied and refilled together in the indicator's parameter
        // order, keeping them in step.
        this.parametersByName.clear();
        this.parameterListModel.removeAllElements();
        this.parameterList.setFixedCellWidth(listCellWidth);
        if (this.currentIndicator != null) {
            IndicatorParameter[] params = this.currentIndicator.getParams();
            int i = 0;

            for(int count = params.length; i < count; ++i) {
                this.parametersByName.put(params[i].getName4(), params[i]);
                this.parameterListModel.addElement(params[i].getName4());
            }
        }

        this.parameterList.setModel(this.parameterListModel);
        // Passes the linker's current instruction list to the highlight style on every open.
        TextStyles.setHighlightStyle(((FunctionLinker) this.context.linker).buildInstructions());
        // An empty description falls back to the default help message, which validation later
        // treats as no help at all.
        if (this.currentIndicator != null && this.currentIndicator.description.length() > 0) {
            this.helpArea.setText(this.currentIndicator.description);
        } else {
            this.helpArea.setText(TextsManager.getString("indicatorcreation.indicatorhelpdefaultmessage"));
        }

        // Moves the caret to the start so the help text shows from its top.
        this.helpArea.setCaretPosition(0);
        this.programPane.setText(this.currentIndicator != null ? this.currentIndicator.code : "");
        ((ScriptDocument) this.programPane.getStyledDocument()).autoIndent(this.programPane.getCaretPosition());
        this.nameField.setText(this.currentIndicator != null ? this.currentIndicator.name : "");
        this.setVisible(true);
        WindowUtils.bringToFront(this);
    }

    /** Opens the parameter editor, empty for a new parameter or filled from the given one. */
    private void loadParameter(IndicatorParameter parameter) {
        AddParameterFrame editor = this.parameterEditor;
        // The name is only editable for a new parameter, since it is the key in parametersByName;
        // a modified parameter keeps its name and so replaces itself when added back.
        editor.nameField.setText(parameter == null ? "" : parameter.getName4());
        editor.nameField.setEnabled(parameter == null);
        editor.labelField.setText(parameter == null ? "" : parameter.getDisplayText());
        editor.typeCombo.selectIndex(parameter == null ? 0 : parameter.getCount());
        editor.restrictionCombo.selectIndex(parameter == null ? 0 : parameter.getRestriction());
        // Cleared so exactly one default-value control is shown, chosen by the selected type
        // index.
        editor.defaultPanel.removeAll();
        // Types 0 and 1 use the text field, type 2 the checkbox and type 3 the picker; any other
        // index leaves the default panel empty.
        if (editor.typeCombo.getSelectedIndex() != 0 && editor.typeCombo.getSelectedIndex() != 1) {
            if (editor.typeCombo.getSelectedIndex() == 2) {
                if (parameter != null) {
                    // The checkbox is selected when getKind returns a non-zero value.
                    editor.defaultCheckBox.setSelected(parameter.getKind() != 0);
                }

                editor.defaultPanel.add(editor.defaultCheckBox);
            } else if (editor.typeCombo.getSelectedIndex() == 3) {
                if (parameter != null) {
                    editor.defaultPicker.selectIndex(parameter.getKind());
                }

                editor.defaultPanel.add(editor.defaultPicker);
            }
        } else {
            if (parameter != null) {
                editor.defaultField.setText(parameter.getValueString(false));
            }

            editor.defaultPanel.add(editor.defaultField);
        }

        editor.setVisible(true);
    }

    /**
     * After saveBounds, copies savedLocation and savedSize, when set, as decimal strings; a 700 by
     * 600 window at (100, 50) stores "100", "50", "700" and "600".
     */
    public final void saveWindowBounds(Hashtable settings) {
        this.saveBounds();
        if (savedLocation != null) {
            settings.put("INDICPROGLOCX", Integer.toString(savedLocation.x));
            settings.put("INDICPROGLOCY", Integer.toString(savedLocation.y));
        }

        if (savedSize != null) {
            settings.put("INDICPROGWIDTH", Integer.toString(savedSize.width));
            settings.put("INDICPROGHEIGHT", Integer.toString(savedSize.height));
        }

    }

    /**
     * Hides the window first; each pair is applied only when both its keys are present, and a
     * non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    public final void restoreWindowBounds(Hashtable settings) {
        this.setVisible(false);
        if (settings.containsKey("INDICPROGLOCX") && settings.containsKey("INDICPROGLOCY")) {
            savedLocation = new Point(Integer.parseInt((String) settings.get("INDICPROGLOCX")), Integer.parseInt((String) settings.get("INDICPROGLOCY")));
        }

        if (settings.containsKey("INDICPROGWIDTH") && settings.containsKey("INDICPROGHEIGHT")) {
            savedSize = new Dimension(Integer.parseInt((String) settings.get("INDICPROGWIDTH")), Integer.parseInt((String) settings.get("INDICPROGHEIGHT")));
        }

    }

    public final void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals("MODEACTIONCREATEINDICATORCANCEL")) {
            this.setVisible(false);
        } else if (event.getActionCommand().equals("MODEACTIONCREATEINDICATOROK")) {
            String text = this.programPane.getText();
            String name;
            // An empty name stops validation with an error dialog and leaves the form as it is.
            if ((name = WindowUtils.getFieldValue(this.nameField, 30)).length() == 0) {
                this.context.messageDialogs.showMessageDetailed(TextsManager.getString("indicatorcreation.indicatornameempty"), TextsManager.getString("common.errortitle"), false, 2, null);
            } else if (this.exportCheckBox.isSelected() && (this.helpArea.getText().equals(TextsManager.getString("indicatorcreation.indicatorhelpdefaultmessage")) || this.helpArea.getText().length() == 0)) {
                this.context.messageDialogs.showMessageDetailed(TextsManager.getString("indicatorcreation.indicatorhelpempty"), TextsManager.getString("common.errortitle"), false, 2, null);
            } else if ((this.currentIndicator == null || !this.currentIndicator.name.toLowerCase().equals(name.toLowerCase())) && ((FunctionLinker) this.context.linker).hasFunction(name)) {
                this.context.messageDialogs.showMessageDetailed(TextsManager.getString("indicatorcreation.indicatornameexist"), TextsManager.getString("common.errortitle"), false, 2, null);
            } else {
                // Sized by the table and filled in list order, which relies on both structures
                // holding the same names.
                IndicatorParameter[] params = new IndicatorParameter[this.parametersByName.size()];

                for(int i = 0; i < this.parameterListModel.size(); ++i) {
                    params[i] = (IndicatorParameter) this.parametersByName.get(this.parameterListModel.elementAt(i));
                }

                String[] paramNames = new String[params.length];
                float[] paramValues = new float[params.length];

                int i;
                for(i = 0; i < paramNames.length; ++i) {
                    paramNames[i] = params[i].getName4();
                    // Type 1 parameters give their float value through NumericSpinnerField; the
                    // others give getKind; these values go to the parser with the names.
                    if (params[i].getCount() == 1) {
                        paramValues[i] = ((NumericSpinnerField) params[i]).getFloatValue();
                    } else {
                        paramValues[i] = params[i].getKind();
                    }
                }

                UserIndicator indicator;
                (indicator = new UserIndicator(this.context)).code = text;
                // The stored code always ends with a newline.
                if (!indicator.code.endsWith("\n")) {
                    indicator.code += "\n";
                }

                indicator.name = name;
                // The default help message is stored as an empty description, matching the
                // fallback in openIndicator.
                if (this.helpArea.getText().equals(TextsManager.getString("indicatorcreation.indicatorhelpdefaultmessage"))) {
                    indicator.description = "";
                } else {
                    indicator.description = this.helpArea.getText();
                }

                indicator.params = new Hashtable();

                // Parameter metadata is flattened into indexed keys; two parameters give
                // PARAMNAME0, PARAMLABEL0, PARAMTYPE0, PARAMRESTRICTION0 and the same four with
                // suffix 1, names and labels URL-encoded.
                for(int index = 0; index < params.length; ++index) {
                    indicator.params.put("PARAMNAME" + index, WorkspaceSync.urlEncode(params[index].getName4()));
                    indicator.params.put("PARAMLABEL" + index, WorkspaceSync.urlEncode(params[index].getDisplayText()));
                    indicator.params.put("PARAMTYPE" + index, String.valueOf(params[index].getCount()));
                    indicator.params.put("PARAMRESTRICTION" + index, String.valueOf(params[index].getRestriction()));
                }

                ProBuilder program = null;
                IndicatorParser parser = null;

                try {
                    // On a successful parse, the linker's function under the indicator's name is
                    // wrapped in a ProBuilder; any exception here leaves program null and takes
                    // the failure path.
                    if ((parser = new IndicatorParser(new StringReader(indicator.code))).parse((FunctionLinker) this.context.linker, indicator.name, 101, paramNames, paramValues, true)) {
                        program = new ProBuilder(((FunctionLinker) this.context.linker).getFunction(indicator.name), indicator);
                    }
                } catch (Exception e) {
                }

                if (program == null) {
                    // nextIndicatorIndex drops by one here and on the replacing path below, but not
                    // when a new indicator is added.
                    --this.context.nextIndicatorIndex;
                    // The function under the new name is removed unless it belongs to the
                    // indicator being edited, so a failed edit leaves the stored indicator's
                    // function registered.
                    if (this.currentIndicator == null || !this.currentIndicator.name.equals(indicator.name)) {
                        ((FunctionLinker) this.context.linker).removeFunction(indicator.name);
                    }

                    if (parser != null) {
                        ((ScriptDocument) this.programPane.getStyledDocument()).highlight(parser.errorPosition);
                        this.context.messageDialogs.showMessageDetailed(parser.errorMessage, TextsManager.getString("indicatorcreation.indicatorprogramerrortitle"), false, 2, null);
                        return;
                    }
                } else {
                    indicator.values = new Hashtable();

                    for(i = 0; i < params.length; ++i) {
                        // Current parameter values are stored as PARAM0, PARAM1 and so on, from
                        // getValueString(true).
                        indicator.values.put("PARAM" + i, params[i].getValueString(true));
                    }

                    // keep the display settings of the plots that already existed
                    for(i = 0; i < ((FunctionLinker) this.context.linker).getFunction(indicator.name).getLabelCount(); ++i) {
                        // Example: if the old indicator had two plots and the new code has three,
                        // indices 0 and 1 copy color, width and style, and index 2 gets "0.0.0",
                        // "0" and "0"; a new indicator gets these defaults for all.
                        if (this.currentIndicator != null && this.currentIndicator.values.containsKey("COLOR" + i)) {
                            indicator.values.put("COLOR" + i, this.currentIndicator.values.get("COLOR" + i));
                            indicator.values.put("WIDTH" + i, this.currentIndicator.values.get("WIDTH" + i));
                            indicator.values.put("STYLE" + i, this.currentIndicator.values.get("STYLE" + i));
                        } else {
                            indicator.values.put("COLOR" + i, "0.0.0");
                            indicator.values.put("WIDTH" + i, "0");
                            indicator.values.put("STYLE" + i, "0");
                        }
                    }

                    program.params = indicator.getParams();
                    // Replacement needs an exact, case-sensitive name match with the indicator
                    // being edited.
                    boolean replacing = this.currentIndicator != null && this.currentIndicator.name.equals(indicator.name);
                    if (replacing) {
                        --this.context.nextIndicatorIndex;
                        // The existing object takes over the new contents and indicator is pointed
                        // at it, so the context maps below are written under the existing id.
                        this.currentIndicator.markPending();
                        this.currentIndicator.copyFrom(indicator);
                        indicator = this.currentIndicator;
                    } else {
                        // A new indicator is registered under its id in userIndicators and mapped
                        // id to id in indicatorIdsByNumber and indicatorNamesByClass.
                        this.context.userIndicators.put(indicator.id, indicator);
                        indicator.markActive();
                        this.context.indicatorIdsByNumber.put(indicator.id, indicator.id);
                        this.context.indicatorNamesByClass.put(indicator.id, indicator.id);
                    }

                    // Both paths record the settings, title and description under the indicator's
                    // id.
                    this.context.indicatorSettings.put(indicator.id, indicator.values);
                    this.context.indicatorTitles.put(indicator.id, indicator.name);
                    this.context.events.put(indicator.id, indicator.description);
                    // The export options are stored in the context, where openIndicator reads them
                    // next time.
                    this.context.password = WindowUtils.getFieldValue(this.passwordField, 20);
                    this.context.readOnly = this.readOnlyCheckBox.isSelected();
                    this.context.hasPassword = this.passwordCheckBox.isSelected();
                    if (indicator != null && this.exportCheckBox.isSelected()) {
                        this.context.exportIndicator(0, indicator);
                    }

                    this.context.modelPanel.indicatorTab.refresh();
                    if (!this.keepWindowOpenCheckBox.isSelected()) {
                        this.setVisible(false);
                    }

                    this.context.setOrderTicketVisible(this.keepWindowOpenCheckBox.isSelected());
                    // When replacing, every chart instance is rebuilt; if the current chart held
                    // none, the indicator is added to it by the id stored in indicatorIdsByNumber,
                    // otherwise the replacement on currentPlot is opened in the drawing layer.
                    if (replacing) {
                        boolean[] replacedInCurrentChart = new boolean[1];
                        Indicator replacement = this.replaceSeries(this.currentIndicator, this.currentPlot, replacedInCurrentChart);
                        if (!replacedInCurrentChart[0]) {
                            this.currentChart.addIndicatorNamed((String) this.context.indicatorIdsByNumber.get(this.currentIndicator.id), false, -1);
                        } else if (this.currentPlot != null && replacement != null) {
                            this.currentChart.drawingLayer.open(this.currentPlot, replacement, 0, true);
                        }
                    } else {
                        // A new indicator is added to the current chart from the ProBuilder
                        // directly.
                        this.currentChart.addIndicator(program, true, -1);
                    }

                    if (this.keepWindowOpenCheckBox.isSelected()) {
                        // Keeping the window open turns the form into editing mode for the
                        // indicator just saved.
                        this.currentIndicator = indicator;
                    } else {
                        this.currentIndicator = null;
                    }
                }
            }
        } else if (event.getActionCommand().equals("MODEACTIONPROGRAMHELP")) {
            this.context.applet.openHelpLink(7);
        } else if (event.getActionCommand().equals("MODEACTIONADDPARAMETER")) {
            this.loadParameter((IndicatorParameter) null);
        } else if (event.getActionCommand().equals("MODEACTIONDELETEPARAMETER")) {
            // Deletion needs a selection; the name is removed from both structures so they stay in
            // step.
            if (this.parameterList.getSelectedIndex() == -1) {
                this.context.messageDialogs.showMessageDetailed(TextsManager.getString("indicatorcreation.noparameterselectedmessage"), TextsManager.getString("common.errortitle"), false, 2, null);
                return;
            }

            String parameterName = (String) this.parameterListModel.elementAt(this.parameterList.getSelectedIndex());
            this.parametersByName.remove(parameterName);
            this.parameterListModel.removeElementAt(this.parameterList.getSelectedIndex());
            this.parameterList.setModel(this.parameterListModel);
        } else if (event.getActionCommand().equals("MODEACTIONMODIFYPARAMETER")) {
            if (this.parameterList.getSelectedIndex() == -1) {
                this.context.messageDialogs.showMessageDetailed(TextsManager.getString("indicatorcreation.noparameterselectedmessage"), TextsManager.getString("common.errortitle"), false, 2, null);
                return;
            }

            // Opens the editor filled from the selected parameter, looked up by its name.
            String parameterName = (String) this.parameterListModel.elementAt(this.parameterList.getSelectedIndex());
            this.loadParameter((IndicatorParameter) this.parametersByName.get(parameterName));
        } else if (event.getActionCommand().equals("MODEACTIONUSEFUNCTION")) {
            IndicatorFunctionDialog dialog;
            (dialog = this.functionChooser).selectedFunctions = ((FunctionLinker) dialog.mainFrame.linker).buildInstructions();
            dialog.functionList.setFixedCellWidth(functionListCellWidth);
            dialog.categoryList.selectIndexSilently(Math.max(0, dialog.categoryList.getSelectedIndex()));
            dialog.updateFunctionList();
            dialog.setVisible(true);
        } else if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, "was notified of message " + event.getActionCommand() + " but cannot handle it !");
        }

    }

    /**
     * Re-creates every chart instance of the given user indicator after its program changed.
     * Returns the new instance on the given plot, if any; replacedInCurrentChart[0] tells
     * whether the current chart held one.
     */
    private Indicator replaceSeries(UserIndicator indicator, ChartPanel3 targetPlot, boolean[] replacedInCurrentChart) {
        Indicator result = null;
        replacedInCurrentChart[0] = false;
        // Refreshes the indicator tab, then walks every chart frame, plot and indicator, matching
        // instances whose type equals the user indicator's id.
        this.context.modelPanel.indicatorTab.refresh();
        ListStack charts = (ListStack) this.context.chartFrames.clone();

        for(int i = 0; i < charts.size(); ++i) {
            GraphPanel chart = (GraphPanel) charts.get(i);
            ListStack plots = (ListStack) chart.chartList.clone();

            for(int j = 0; j < plots.size(); ++j) {
                boolean replaced = false;
                ChartPanel3 plot = (ChartPanel3) plots.get(j);
                ListStack indicators = (ListStack) plot.indicators.clone();

                for(int k = 0; k < indicators.size(); ++k) {
                    Indicator oldIndicator = (Indicator) indicators.get(k);
                    if (oldIndicator.type.equals(indicator.id)) {
                        boolean selected = plot.selectedIndicator == oldIndicator;
                        Indicator replacement;
                        (replacement = Indicator.createIndicator(this.context, indicator.id)).setGraph(plot, selected);
                        replacement.init(plot.controller, null);
                        replacement.addToGraph(selected);
                        if (plot == targetPlot) {
                            result = replacement;
                        }

                        oldIndicator.removeFromChart();
                        if (selected) {
                            plot.setMainIndicator(replacement);
                        }

                        replaced = true;
                        if (chart == this.currentChart) {
                            replacedInCurrentChart[0] = true;
                        }

                        // alerts that pointed to the old instance now point to the new one
                        for(int alertIndex = 0; alertIndex < this.context.alertElements.size(); ++alertIndex) {
                            // Only elements whose isReady returns true are checked, and either of
                            // their two indicator references may point at the old instance.
                            if (((Instrument) this.context.alertElements.get(alertIndex)).isReady()) {
                                AlertSeries alert;
                                if ((alert = (AlertSeries) this.context.alertElements.get(alertIndex)).primary == oldIndicator) {
                                    alert.primary = replacement;
                                }

                                if (alert.secondary == oldIndicator) {
                                    alert.secondary = replacement;
                                }
                            }
                        }
                    }
                }

                // Each plot is refreshed once, after all its matching instances have been
                // replaced.
                if (replaced) {
                    plot.requestRefresh(2);
                }
            }
        }

        return result;
    }

    public final void itemStateChanged(ItemEvent event) {
        // Selecting read-only or password also selects export; clearing either leaves export as it
        // is.
        if (event.getSource() == this.readOnlyCheckBox && this.readOnlyCheckBox.isSelected()) {
            this.exportCheckBox.setSelected(true);
        }

        if (event.getSource() == this.passwordCheckBox && this.passwordCheckBox.isSelected()) {
            this.exportCheckBox.setSelected(true);
        }

    }

    public final void keyTyped(KeyEvent event) {
        // Typing in the password field turns on both the password option and export.
        if (event.getSource() == this.passwordField) {
            this.exportCheckBox.setSelected(true);
            this.passwordCheckBox.setSelected(true);
        }

    }

    public final void keyPressed(KeyEvent event) {
    }

    public final void keyReleased(KeyEvent event) {
    }

    public final void addParameter(IndicatorParameter parameter) {
        // A new name is appended to the end of the list; an existing name keeps its place and only
        // its object is replaced, so adding b again to [a, b] leaves [a, b].
        if (!this.parametersByName.containsKey(parameter.getName4())) {
            this.parameterListModel.addElement(parameter.getName4());
            this.parameterList.setModel(this.parameterListModel);
        }

        this.parametersByName.put(parameter.getName4(), parameter);
    }
}
