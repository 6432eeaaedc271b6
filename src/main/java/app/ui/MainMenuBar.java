/*
 * Builds the Swing menu bar of a chart window out of actions bound to one ChartController, and
 * acts as the menu listener for the trading and options menus. The constructor prepares the
 * mnemonic table, shortcut lists and key dispatcher, then buildMenus creates every menu.
 * buildMenus first calls buildObjectsMenu, which fills modeItems and several option checkboxes
 * that buildMenus places afterwards, and then calls buildMultiWindowMenu. When
 * app.applet.restricted is set, no mnemonics, Ctrl shortcuts, function keys, console entry or
 * global key dispatcher are installed. Model entries are added and rebuilt at run time through
 * refreshModelItems, which tracks them in menuItems so a later rebuild can remove them again.
 */
package app.ui;

import General.Broker;
import General.TextsManager;
import General.actions.options.SendDDEAction;
import General.actions.options.objects.DrawingAssistanceAction;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Encapsulates the menu bar of a graph frame.
 */

public final class MainMenuBar implements MenuListener {

    /**
     * buildMenus gives this menu a mnemonic but adds no items to it; addCheckBoxItem can target it
     * through its menu argument.
     */
    public JMenu displayMenu;
    public JMenu modelMenu;
    public JMenu objectsMenu;
    public JMenu tradingOptionsMenu;

    /**
     * The main options menu, presented to the user.
     */
    public JMenu optionsMenu;

    /*
     * Checkbox menu items in Options menu:
     */
    public JCheckBoxMenuItem toolbarVisibleItem, statusBarItem, gridItem,
        autoScaleItem,

        hideObjectsItem, sidebarItem, magnetItem, drawingAssistanceItem;
    /**
     * Holds the use-dividends-for-quotes checkbox built in buildMenus.
     */
    public JCheckBoxMenuItem lockItem;


    /**
     * autoSaveItem holds the refresh-static-columns checkbox, and tipsItem holds the contextual
     * help checkbox, which is placed last in the Options menu.
     */
    public JCheckBoxMenuItem autoSaveItem, tipsItem;
    /**
     * Cursor style radio items, all in cursorGroup; they pass the values 0 to 3 (circle, line,
     * cross, none) to IntSelectAction.
     */
    public JRadioButtonMenuItem noneCursorItem, crossCursorItem, lineCursorItem,
        circleCursorItem;


    /**
     * The item used to open the trading settings.
     */
    private JMenuItem tradingSettingsItem;

    private JMenu fileMenu;
    private JMenu helpMenu;
    /**
     * The trading menu.
     */
    public JMenu tradingMenu;
    /**
     * The minimize-all-windows checkbox, placed after the separator of the multi-window menu.
     */
    public JCheckBoxMenuItem multiWindowItem;
    /**
     * The submenu for predefined templates. Initially, it is empty.
     */
    JMenu predefinedMenu;

    /**
     * Created after all menus are built; getMenuBar hands it to the window.
     */
    private JMenuBar menuBar;
    /**
     * The Ctrl+W entry at the top of the Model menu.
     */
    JMenuItem predefinedTemplateItem;
    /**
     * Source of every action, text flag and restricted setting used while building the menus.
     */
    ChartController app;
    /**
     * Keeps at most one cursor style selected at a time.
     */
    private javax.swing.ButtonGroup cursorGroup;
    /**
     * Groups all 37 mode items so that at most one drawing or interaction mode is selected at a
     * time.
     */
    private javax.swing.ButtonGroup modeGroup;
    /**
     * The array index is the mode code handed to IndicatorSelectionListener2; buildObjectsMenu
     * fills every slot from 0 to 36.
     */
    private JRadioButtonMenuItem[] modeItems;
    /**
     * Color refresh mode items.
     */
    JRadioButtonMenuItem colorGradationItem, singleColorItem, noEffectItem,
        boldFontItem;
    /**
     * The model items added to the menus.
     */
    List menuItems;
    /**
     * The model names to which a function key has been assigned.
     */
    List shortcutLabels;
    /**
     * Mnemonics currently used in the menu bar.
     */
    Hashtable mnemonicMap;
    /**
     * The dispatcher used to handle keyboard shortcuts.
     */
    private KeyDispatcher keyDispatcher;

    /**
     * The collections and the key dispatcher are created before buildMenus, because assignMnemonic
     * writes to mnemonicMap and setShortcut registers items with keyDispatcher while the menus are
     * being built.
     */
    public MainMenuBar(final ChartController app) {

        this.app = app;
        this.mnemonicMap = new Hashtable();
        this.shortcutLabels = new ArrayList();
        this.menuItems = new ArrayList();
        this.keyDispatcher = new KeyDispatcher(this);
        this.buildMenus();
    }

    /**
     * Creates the various menus and shows them in the menu bar.
     */

    private void buildMenus() {

        JMenuItem _menuitem;
        this.fileMenu = new JMenu(TextsManager.getString("common.filetitle"));
        this.assignMnemonic(this.fileMenu);
        // Save gets Ctrl+S and Quit gets Ctrl+Q through setShortcut, unless the applet is
        // restricted.
        this.fileMenu.add(this.setShortcut(
            new JMenuItem(new SaveAction(this.app)), KeyEvent.VK_S));
        this.fileMenu.add(this.setShortcut(new JMenuItem(new QuitAction(
            this.app)), KeyEvent.VK_Q));
        this.tradingMenu = new JMenu(TextsManager.getString("order.tradingmenutitle"));
        // The trading menu starts hidden. Registering this object as its listener makes
        // menuSelected recheck the brokers each time the menu opens.
        this.tradingMenu.setVisible(false);
        this.tradingMenu.addMenuListener(this);
        this.assignMnemonic(this.tradingMenu);
        this.tradingOptionsMenu = new JMenu(TextsManager.getString("order.tradingoptionsmenu"));
        this.tradingMenu.add(this.tradingOptionsMenu);
        // The assignment inside the call keeps a reference to the order validation item while
        // adding it to the submenu.
        this.tradingOptionsMenu.add(this.tradingSettingsItem = new JMenuItem(
            new OrderValidationAction(this.app)));
        this.tradingOptionsMenu.add(new JMenuItem(new OrderInfoOptionsAction(
            this.app)));
        this.tradingOptionsMenu.add(new JMenuItem(new MaxTradingValueAction(
            this.app)));
        this.tradingOptionsMenu.addSeparator();
        this.tradingOptionsMenu.add(new JMenuItem(new PortfolioInfoOnChartAction(
            this.app)));

        this.displayMenu = new JMenu(TextsManager.getString("common.displaytitle"));
        this.assignMnemonic(this.displayMenu);

        this.modelMenu = new JMenu(TextsManager.getString("common.modelchoice"));
        this.assignMnemonic(this.modelMenu);
        // The model action item is stored and bound to Ctrl+W in one step.
        this.modelMenu.add(this.predefinedTemplateItem =
            this.setShortcut(new JMenuItem(new ModelAction(this.app)),
                KeyEvent.VK_W));
        this.modelMenu.addSeparator();
        // Starts empty; addMenuItem puts models marked as coming from a file here.
        this.predefinedMenu = new JMenu(
            TextsManager.getString("common.predefinedtemplatestitle"));
        this.modelMenu.add(this.predefinedMenu);
        this.helpMenu = new JMenu(TextsManager.getString("common.helptitle"));
        this.assignMnemonic(this.helpMenu);

        this.tipsItem =
            new JCheckBoxMenuItem(new ContextualHelpAction(this.app));
        // The checkbox takes its initial state from the tooltip flag at construction time.
        this.tipsItem.setSelected(this.app.helpTooltip.tooltipEnabled);
        _menuitem =
            new JMenuItem(new PlaySoundAction(this.app,
                "common.interactivehelptitle", 9));
        // The help entries are shown only when their address is configured
        if ("http://www.charts.example/common/partner.phtml?page=man2_tutorial&from=partner_".length() > 0) {
            this.helpMenu.add(_menuitem);
        }
        _menuitem =
            new JMenuItem(new PlaySoundAction(this.app,
                "common.generalhelptitle", 5));
        if ("http://help.charts.example/partner/help_pdf.phtml?".length() > 0) {
            this.helpMenu.add(_menuitem);
        }

        // The console entry is offered only outside restricted mode.
        _menuitem = new JMenuItem(new ConsoleAction(this.app));
        if (!this.app.applet.restricted) {
            this.helpMenu.add(_menuitem);
        }
        this.helpMenu.add(new JMenuItem(new AboutAction(this.app)));

        this.buildObjectsMenu();
        // Created here but added to the Options menu further down, after the separator that
        // follows the sidebar item.
        final JMenuItem alertSoundItem = new JMenuItem(new AlertSoundAction2(this.app));
        new JMenu(TextsManager.getString("colors.listrefreshmodetitle"));
        final ButtonGroup bg = new ButtonGroup();
        // The four color refresh items share the local group bg, so only one effect can be
        // selected; they carry the codes 0 to 3.
        this.colorGradationItem =
            new JRadioButtonMenuItem(new ModeMenuItem(
                "colors.colorgradationflickering",
                0));
        bg.add(this.colorGradationItem);
        this.singleColorItem =
            new JRadioButtonMenuItem(new ModeMenuItem(
                "colors.singlecolorflickering",
                1));
        bg.add(this.singleColorItem);
        this.boldFontItem =
            new JRadioButtonMenuItem(new ModeMenuItem("colors.boldfonttitle",
                2));
        bg.add(this.boldFontItem);
        this.noEffectItem =
            new JRadioButtonMenuItem(new ModeMenuItem(
                "colors.novisualeffectstitle", 3));
        bg.add(this.noEffectItem);
        new JCheckBoxMenuItem(new SendDDEAction(this.app));


        // Despite its name, this field holds the alert sound checkbox, initialised from
        // app.alertSong. The next two fields likewise hold the alert popup and alert display
        // toggles.
        this.statusBarItem =
            new JCheckBoxMenuItem(new AlertSoundAction(this.app));
        this.statusBarItem.setSelected(this.app.alertSong);

        this.gridItem =
            new JCheckBoxMenuItem(new AlertPopupAction(this.app));
        this.gridItem.setSelected(this.app.popupAlert);


        this.autoScaleItem =
            new JCheckBoxMenuItem(new ArrowDisplayAction(this.app));
        this.autoScaleItem.setSelected(this.app.displayAlert);

        this.lockItem =
            new JCheckBoxMenuItem(new UseDividendsForQuotesAction(this.app));
        _menuitem = new JMenuItem(new MarketsTimeframeAction(this.app));

        this.cursorGroup = new javax.swing.ButtonGroup();
        final JMenu _menucursor =
            new JMenu(TextsManager.getString("common.cursorlabeltitle"));
        // Each cursor item is added both to the cursor submenu and to cursorGroup, so selecting
        // one clears the others.
        this.circleCursorItem =
            new JRadioButtonMenuItem(new IntSelectAction(this.app,
                "common.cursorcirclestitle", 0));
        _menucursor.add(this.circleCursorItem);
        this.cursorGroup.add(this.circleCursorItem);
        this.lineCursorItem =
            new JRadioButtonMenuItem(new IntSelectAction(this.app,
                "common.cursorlinetitle", 1));
        _menucursor.add(this.lineCursorItem);
        this.cursorGroup.add(this.lineCursorItem);
        this.crossCursorItem =
            new JRadioButtonMenuItem(new IntSelectAction(this.app,
                "common.cursorcrosstitle", 2));
        _menucursor.add(this.crossCursorItem);
        this.cursorGroup.add(this.crossCursorItem);
        this.noneCursorItem =
            new JRadioButtonMenuItem(new IntSelectAction(this.app,
                "common.cursornonetitle", 3));
        _menucursor.add(this.noneCursorItem);
        this.cursorGroup.add(this.noneCursorItem);
        // The options menu is listened to so that opening it refreshes the option state and the
        // screen bounds.
        this.optionsMenu = new JMenu(TextsManager.getString("common.optionsmenu"));
        this.assignMnemonic(this.optionsMenu);
        this.optionsMenu.addMenuListener(this);
        new JMenuItem(new FontOptionsAction(this.app));
        new JMenuItem(new ColorOptionsAction(this.app));
        // Initialised from app.refreshStaticColumns and kept in autoSaveItem.
        final JCheckBoxMenuItem _menucheckboxnews =
            new JCheckBoxMenuItem(new RefreshColumnsAction(this.app));
        _menucheckboxnews.setSelected(this.app.refreshStaticColumns);
        this.autoSaveItem = _menucheckboxnews;
        // Besides building the submenu, this call sets multiWindowItem.
        this.buildMultiWindowMenu();

        this.optionsMenu.add(_menucursor);
        this.optionsMenu.add(this.magnetItem);
        this.optionsMenu.add(this.drawingAssistanceItem);
        this.optionsMenu.add(this.sidebarItem);
        this.optionsMenu.addSeparator();
        this.optionsMenu.add(alertSoundItem);
        this.optionsMenu.add(this.statusBarItem);
        this.optionsMenu.add(this.gridItem);
        this.optionsMenu.add(this.autoScaleItem);
        this.optionsMenu.addSeparator();
        final JCheckBoxMenuItem valueBoxesItem =
            new JCheckBoxMenuItem(new ValueBoxesAction(this.app));
        valueBoxesItem.setSelected(this.app.valueBoxes);
        this.toolbarVisibleItem = valueBoxesItem;
        this.optionsMenu.add(this.toolbarVisibleItem);
        this.optionsMenu.add(this.hideObjectsItem);
        this.optionsMenu.addSeparator();
        this.optionsMenu.add(_menuitem);

        this.optionsMenu.add(this.tipsItem);

        // Fixes the order of the menus from left to right; the trading menu is last and stays
        // invisible until made visible.
        this.menuBar = new JMenuBar();
        this.menuBar.add(this.fileMenu);
        this.menuBar.add(this.displayMenu);
        this.menuBar.add(this.objectsMenu);
        this.menuBar.add(this.modelMenu);
        this.menuBar.add(this.optionsMenu);
        this.menuBar.add(this.helpMenu);
        this.menuBar.add(this.tradingMenu);

        // Index 11 is the cursor mode. It is selected before any listener is attached, so this
        // initial selection notifies no IndicatorSelectionListener2.
        this.modeItems[11].setSelected(true);
        // Every slot must be non-null here; the listener receives the slot index as its mode code,
        // so slot 5 reports mode 5.
        for (int i = 0; i < this.modeItems.length; i++) {
            this.modeGroup.add(this.modeItems[i]);
            this.modeItems[i]
                .addItemListener(new IndicatorSelectionListener2(this.app, i));
        }

        // Ctrl shortcuts registered by setShortcut are dispatched through this global dispatcher,
        // so it is installed only when shortcuts are allowed.
        if (!this.app.applet.restricted) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .addKeyEventDispatcher(this.keyDispatcher);
        }

    }

    /**
     * Builds one entry per window arrangement in WindowTitles.titles. Its TreeMap backing gives
     * ascending key order, so key 0 comes before key 1.
     */
    private JMenu buildMultiWindowMenu() {

        final JMenu multiWindowMenu =
            new JMenu(TextsManager.getString("common.multiwindow"));

        // With two or more screens, each arrangement gets two entries, one for a single screen and
        // one for all screens. With a single screen, each arrangement gets one entry.
        final boolean multiMonitors =
            ScreenInfo.getScreenConfigurations().size() > 1;
        // The map values are text keys. With two monitors, the two arrangements yield four
        // entries, whose keys end in .onescreen and .allscreens.
        for (final Iterator i = WindowTitles.titles.keySet().iterator(); i.hasNext();) {
            final Object type = i.next();
            if (multiMonitors) {
                ToggleAction toggle =
                    new ToggleAction(this.app, ((String) WindowTitles.titles
                        .get(type)) + ".onescreen", type);
                multiWindowMenu.add(new JMenuItem(toggle));
                toggle =
                    new ToggleAction(this.app, ((String) WindowTitles.titles
                        .get(type)) + ".allscreens", type);
                // Marks the all-screens variant, which differs from the one-screen entry only by
                // this flag.
                toggle.toggled = true;
                multiWindowMenu.add(new JMenuItem(toggle));
            }
            else {
                final ToggleAction toggle =
                    new ToggleAction(this.app, (String) WindowTitles.titles
                        .get(type), type);
                multiWindowMenu.add(new JMenuItem(toggle));
            }
        }

        multiWindowMenu.addSeparator();
        this.multiWindowItem =
            new JCheckBoxMenuItem(new MinimizeAllAction(this.app));
        // Reflects app.minimizeAllWindows as it is when the menu is built.
        this.multiWindowItem.setSelected(this.app.minimizeAllWindows);
        multiWindowMenu.add(this.multiWindowItem);

        return multiWindowMenu;
    }

    /**
     * Builds the objects menu.
     */

    private void buildObjectsMenu() {

        // Created here rather than in buildMenus, because buildMenus adds the mode items to this
        // group after this method returns.
        this.modeGroup = new javax.swing.ButtonGroup();

        // The size must cover the highest index assigned below (36). A smaller array would throw,
        // and an unassigned slot would make the loop in buildMenus fail.
        final int modeItemsSize = 37;
        this.modeItems = new JRadioButtonMenuItem[modeItemsSize];

        this.objectsMenu =
            new JMenu(TextsManager.getString("common.objectsmenu"));
        this.assignMnemonic(this.objectsMenu);

        // hideObjectsItem holds the display objects toggle, initialised from app.showingSummary,
        // and is shown in the Options menu.
        this.hideObjectsItem =
            new JCheckBoxMenuItem(new DisplayObjectsMenuAction(this.app));
        this.hideObjectsItem.setSelected(this.app.showingSummary);

        new JCheckBoxMenuItem(new DisplayCommentsAction(this.app));
        new JCheckBoxMenuItem(new NewsMenuAction(this.app));

        this.drawingAssistanceItem =
            new JCheckBoxMenuItem(new DrawingAssistanceAction(this.app));
        this.drawingAssistanceItem.setSelected(this.app.assistedDrawing);
        this.sidebarItem =
            new JCheckBoxMenuItem(
                new TransferObjectsAction(this.app));
        this.sidebarItem.setSelected(this.app.transferObjects);

        // No initial state is set, so the item starts unselected.
        this.magnetItem =
            new JCheckBoxMenuItem(new SwitchToCursorAction(this.app));

        // Modes 0 and 7 to 12 (zoom, move, copy, delete, configure, cursor, alert) are created but
        // not placed in the Objects menu. They still join modeGroup and get listeners.
        this.modeItems[11] =
            new JRadioButtonMenuItem(TextsManager.getString("common.cursormodemenu"));
        this.modeItems[12] =
            new JRadioButtonMenuItem(TextsManager.getString("common.alertmodemenu"));

        this.modeItems[0] =
            new JRadioButtonMenuItem(TextsManager.getString("common.zoommodemenu"));

        this.modeItems[1] =
            new JRadioButtonMenuItem(TextsManager.getString("common.linemenu"));
        this.modeItems[4] =
            new JRadioButtonMenuItem(TextsManager.getString("common.segmentmenu"));

        this.modeItems[2] =
            new JRadioButtonMenuItem(TextsManager.getString("common.horizontallinemenu"));
        this.modeItems[3] =
            new JRadioButtonMenuItem(TextsManager.getString("common.verticallinemenu"));

        this.modeItems[6] =
            new JRadioButtonMenuItem(TextsManager.getString("common.textmenu"));
        this.modeItems[5] =
            new JRadioButtonMenuItem(TextsManager.getString("common.fiboretracementmenu"));
        this.modeItems[9] =
            new JRadioButtonMenuItem(TextsManager.getString("common.deleteobjectmenu"));
        this.modeItems[10] =
            new JRadioButtonMenuItem(TextsManager.getString("common.configureobjectmenu"));

        this.modeItems[7] =
            new JRadioButtonMenuItem(TextsManager.getString("common.moveobjectmenu"));
        this.modeItems[8] =
            new JRadioButtonMenuItem(TextsManager.getString("common.copyobjectmenu"));

        this.modeItems[13] =
            new JRadioButtonMenuItem(TextsManager.getString("common.rectanglemenu"));
        this.modeItems[14] =
            new JRadioButtonMenuItem(TextsManager.getString("common.ellipsemenu"));
        this.modeItems[15] =
            new JRadioButtonMenuItem(TextsManager.getString("common.trianglemenu"));

        this.modeItems[16] =
            new JRadioButtonMenuItem(TextsManager.getString("common.gannlinemenu"));
        this.modeItems[17] =
            new JRadioButtonMenuItem(TextsManager.getString("common.gannfanmenu"));
        this.modeItems[18] =
            new JRadioButtonMenuItem(TextsManager.getString("common.fibofanmenu"));
        this.modeItems[19] =
            new JRadioButtonMenuItem(TextsManager.getString("common.speedlinemenu"));

        this.modeItems[20] =
            new JRadioButtonMenuItem(TextsManager.getString("common.linearregressionlinemenu"));
        this.modeItems[21] =
            new JRadioButtonMenuItem(TextsManager.getString("common.raffregressionchannelmenu"));
        this.modeItems[23] =
            new JRadioButtonMenuItem(TextsManager.getString("common.standarddeviationchannelmenu"));
        this.modeItems[22] =
            new JRadioButtonMenuItem(TextsManager.getString("common.standarderrorchannelmenu"));
        this.modeItems[24] =
            new JRadioButtonMenuItem(TextsManager.getString("common.fiboarcmenu"));

        this.modeItems[25] =
            new JRadioButtonMenuItem(TextsManager.getString("common.arrowmenu"));
        this.modeItems[26] =
            new JRadioButtonMenuItem(TextsManager.getString("common.uparrowpicturemenu"));
        this.modeItems[27] =
            new JRadioButtonMenuItem(TextsManager.getString("common.downarrowpicturemenu"));

        this.modeItems[28] =
            new JRadioButtonMenuItem(TextsManager.getString("common.anglelinemenu"));

        this.modeItems[29] =
            new JRadioButtonMenuItem(TextsManager.getString("common.percentagelinemenu"));
        this.modeItems[30] = new JRadioButtonMenuItem("");
        this.modeItems[31] = new JRadioButtonMenuItem("");
        this.modeItems[32] = new JRadioButtonMenuItem("");
        this.modeItems[33] = new JRadioButtonMenuItem("");
        this.modeItems[34] = new JRadioButtonMenuItem("");
        this.modeItems[35] = new JRadioButtonMenuItem(TextsManager.getString("common.Andrewspitchforkmenu"));
        this.modeItems[36] = new JRadioButtonMenuItem("");

        // Drawing tools are grouped by separators: lines, text, arrows, then shapes. Menu order
        // differs from index order, for example segment (4) comes before line (1).
        this.objectsMenu.add(this.modeItems[4]);
        this.objectsMenu.add(this.modeItems[1]);
        this.objectsMenu.add(this.modeItems[2]);
        this.objectsMenu.add(this.modeItems[3]);

        this.objectsMenu.addSeparator();
        this.objectsMenu.add(this.modeItems[6]);
        this.objectsMenu.addSeparator();
        this.objectsMenu.add(this.modeItems[25]);
        this.objectsMenu.add(this.modeItems[26]);
        this.objectsMenu.add(this.modeItems[27]);

        this.objectsMenu.addSeparator();
        this.objectsMenu.add(this.modeItems[13]);
        this.objectsMenu.add(this.modeItems[14]);
        this.objectsMenu.add(this.modeItems[15]);

        this.objectsMenu.addSeparator();
        // The analysis tools are listed in the order given by the comparator
        final Set fibonacciItems = new TreeSet(new MenuItemTextComparator(this));
        // A TreeSet keeps only one of several items its comparator ranks as equal, so such an item
        // would not reach the menu.
        fibonacciItems.add(this.modeItems[5]);
        fibonacciItems.add(this.modeItems[24]);
        fibonacciItems.add(this.modeItems[18]);
        fibonacciItems.add(this.modeItems[16]);
        fibonacciItems.add(this.modeItems[17]);
        fibonacciItems.add(this.modeItems[19]);
        fibonacciItems.add(this.modeItems[28]);
        fibonacciItems.add(this.modeItems[35]);
        fibonacciItems.add(this.modeItems[29]);
        fibonacciItems.add(this.modeItems[20]);
        fibonacciItems.add(this.modeItems[21]);
        fibonacciItems.add(this.modeItems[23]);
        fibonacciItems.add(this.modeItems[22]);

        // Adds the analysis tools below the last separator, in the iteration order of the set.
        for (final Iterator i = fibonacciItems.iterator(); i.hasNext();) {
            this.objectsMenu.add((JMenuItem) i.next());
        }


    }

    /**
     * Gives a menu the first letter of its text that is A to Z after upper-casing and not already
     * taken. For example, "File" takes F, and a later "Format" skips F and takes O. A menu with no
     * free letter gets no mnemonic.
     */
    private void assignMnemonic(final JMenu menu) {

        if (this.app.applet.restricted) {
            return;
        }

        // Characters outside A to Z, such as digits, spaces or accented letters, are passed over.
        for (int i = 0; i < menu.getText().length(); i++) {
            final Character letter =
                new Character(Character.toUpperCase(menu.getText().charAt(i)));
            // mnemonicMap is keyed by the upper-case letter, so "f" and "F" count as the same
            // mnemonic.
            if (this.mnemonicMap.containsKey(letter)) {
                continue;
            }
            if ((letter.charValue() >= 'A') && (letter.charValue() <= 'Z')) {
                menu.setMnemonic(menu.getText().charAt(i));
                this.mnemonicMap.put(letter, menu);
                return;
            }
        }
    }

    /**
     * Adds an item which acts like a checkbox toggling the state of a visible object.
     */

    /** The menu bar built by buildMenus, for the main window. */
    public final JMenuBar getMenuBar() {
        return this.menuBar;
    }

    /**
     * Creates a checkbox named after the frame and adds it to the given menu. The frame's display
     * order is used as its Ctrl key code.
     */
    public final void addCheckBoxItem(final ToggleableFrame visibleObject, final JMenu whichMenu) {

        final JCheckBoxMenuItem _item =
            new JCheckBoxMenuItem(visibleObject.getName());
        if (!this.app.applet.restricted) {
            this
                .setShortcut(_item, visibleObject.getDisplayOrder());
        }
        // The back reference lets the frame reach its own checkbox; VisibilityToggleListener
        // handles changes to the checkbox.
        visibleObject.toggleItem = _item;
        _item.addItemListener(new VisibilityToggleListener(this,
            visibleObject));
        whichMenu.add(_item);
    }

    /**
     * Adds a model item to the model menu or to the predefined templates menu.
     */

    void addMenuItem(final String modelName, final boolean fromFile, final int modelCode) {


        // Function keys go only to codes 0 to 11, mapped to F1 to F12; code 3 gives F4. A negative
        // code, or one of 12 and above, gives no key.
        final JMenuItem item = new JMenuItem(modelName);
        if (!this.app.applet.restricted && (modelCode >= 0) && (modelCode < 12)) {
            item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1 + modelCode,
                0));
            // shortcutLabels lists model names in the order they received a function key.
            this.shortcutLabels.add(modelName);
        }
        item.addActionListener(new MenuCommandListener(this, modelName));
        // Models flagged fromFile go to the predefined submenu; the others go directly to the
        // Model menu.
        if (fromFile) {
            this.predefinedMenu.add(item);
        }
        else {
            this.modelMenu.add(item);
        }
        // Tracking each item lets refreshModelItems remove it later from whichever menu holds it.
        this.menuItems.add(item);
    }

    /**
     * Rebuilds the model items from app.modelList: the static (predefined) models go to the
     * predefined submenu, the others to the Model menu with F1 to F12 in list order. The initial
     * model has no item.
     */
    public final void refreshModelItems() {

        // Each old item is removed from both menus, because it may sit in either of them.
        for (int i = 0; i < this.menuItems.size(); i++) {
            this.modelMenu.remove((JMenuItem) this.menuItems.get(i));
            this.predefinedMenu.remove((JMenuItem) this.menuItems.get(i));
        }
        this.menuItems.clear();
        this.shortcutLabels.clear();
        // Counts only models without the active flag, so function keys follow their order in the
        // list without gaps.
        int code = 0;
        for (int i = 0; i < this.app.modelList.size(); i++) {
            final ModelState model = (ModelState) this.app.modelList.get(i);
            if (model != this.app.initialModel) {
                // For the list [initial, A active, B, C], A goes to the predefined submenu with no
                // key, B gets F1 and C gets F2.
                this.addMenuItem(model.name, model.active, model.active ? -1 : code++);
            }
        }
    }

    /**
     * Activates the model with the given name and makes it the current one.
     *
     * @param modelName
     *            {@code String}
     */
    final void activateDocument(final String modelName) {

        // An unknown name changes nothing. Otherwise the model is applied before it becomes the
        // current model.
        final ModelState d = this.app.findModelByTitle(modelName);
        if (d != null) {
            d.requestApply(false);
            this.app.currentModel = d;
        }
    }

    /**
     * Required by MenuListener; closing a menu needs no action.
     */
    public final void menuCanceled(final MenuEvent ev) {

    }

    public final void menuDeselected(final MenuEvent ev) {

    }

    /**
     * Enables or disables all the menu items within the trading menu.
     *
     * @param enabled
     *            <code>true</code> if all the menu items must be enabled,<br /><code>false</code>
     *            if they all must be disabled.
     */
    private void setTradingMenuEnabled(final boolean enabled) {

        // Covers every component of the trading menu, including the trading options submenu, which
        // cannot be opened while disabled.
        for (int i = 0; i < this.tradingMenu.getMenuComponentCount(); i++) {
            final Component _item;
            (_item = this.tradingMenu.getMenuComponent(i)).setEnabled(enabled);
        }
    }

    public final void menuSelected(final MenuEvent ev) {

        if (ev.getSource() == this.tradingMenu) {
            // Everything is disabled first, so the items stay disabled unless at least one broker
            // has status 2.
            this.setTradingMenuEnabled(false);
            Broker broker;
            for (final Iterator _iterator =
                this.app.brokersByName.values().iterator(); _iterator.hasNext();) {
                // Any single broker with status 2 re-enables all the trading items.
                if ((broker = (Broker) _iterator.next()).getStatus() == 2) {
                    this.setTradingMenuEnabled(true);
                }
            }
        }
        else if (ev.getSource() == this.optionsMenu) {
            // Brings the option checkboxes up to date with the application before the menu is
            // shown.
            this.app.refreshOptions();
            final ScreenInfo screens;
            // The union of the screen bounds is computed once
            if ((screens = this.app.screenInfo).bounds == null) {
                screens.bounds = null;
                // Unions the bounds of all screens. For screens at 0,0 of 1920x1080 and at 1920,0
                // of 1280x1024, this gives 0,0 with size 3200x1080.
                for (int i = 0; i < screens.configurations.size(); i++) {
                    final GraphicsConfiguration configuration =
                        (GraphicsConfiguration) screens.configurations.get(i);
                    if (screens.bounds == null) {
                        screens.bounds = configuration.getBounds();
                    }
                    else {
                        screens.bounds =
                            screens.bounds.union(configuration.getBounds());
                    }
                }
            }
            final Rectangle _rectangle = screens.bounds;
        }
    }

    /**
     * Returns the same item so that calls can be nested inside menu.add.
     */
    private JMenuItem setShortcut(final JMenuItem item, final int keyCode) {

        final KeyDispatcher _keyDispatcher = this.keyDispatcher;
        final int finalCode = keyCode;
        final JMenuItem finalItem = item;
        // In restricted mode the item is returned without a shortcut.
        if (!_keyDispatcher.mainWindow.applet.restricted) {
            finalItem.setAccelerator(KeyStroke.getKeyStroke(finalCode,
                InputEvent.CTRL_MASK));
            // The dispatcher looks items up by key code. A second item registered with the same
            // code replaces the first in the map.
            _keyDispatcher.shortcuts.put(new Integer(finalCode), finalItem);
        }
        return finalItem;
    }
}
