/*
 * Lets the user pick a function to insert into an indicator program. The category list offers only
 * core categories, and choosing one fills the function list with the labels of the
 * selectedFunctions items in that category. Inserting finds the item by its label and replaces the
 * owner's program selection with the item's tooltip text, then hides the dialog. selectedFunctions
 * starts empty, so no functions appear until the caller fills it.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public final class IndicatorFunctionDialog extends ManagedDialog {

  private final IndicatorCreationFrame owner;

  public ThemedList functionList,categoryList;
  /**
   * Holds ProBuilderItem entries, matched by category name in updateFunctionList and by label in
   * insertSelectedFunction.
   */
  public List selectedFunctions;

  JTextArea helpArea;

  public IndicatorFunctionDialog(IndicatorCreationFrame reference) {
    super(reference.context,reference.context.frame,true,true);
    owner=reference;
    selectedFunctions=new LinkedList();
    JPanel categoryPanel=buildCategoryPanel();
    functionList=new ThemedList(mainFrame);
    functionList.addListSelectionListener(new IndicatorSelectionListener(this,null));
    functionList.setVisibleRowCount(10);
    // With single selection, getSelectedValue names exactly one function for the insert.
    functionList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    JScrollPane scrollList=new JScrollPane(functionList);
    scrollList.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    scrollList.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    JPanel functionPanel=new JPanel();
    functionPanel.setBorder(ChartController.getTitleBorder(TextsManager.getString("indicatorcreation.availablefunctionstitle")));
    functionPanel.add(scrollList);
    functionList.addMouseListener(new DoubleClickListener(this));
    JPanel listPanel=functionPanel;
    helpArea=new JTextArea("",8,10);
    helpArea.setEditable(false);
    helpArea.setLineWrap(true);
    helpArea.setWrapStyleWord(true);
    JScrollPane scrollHelp=new JScrollPane(helpArea);
    JPanel helpPanel=new JPanel(new BorderLayout());
    helpPanel.setBorder(ChartController.getTitleBorder(TextsManager.getString("indicatorcreation.functionhelptitle")));
    helpPanel.add("Center",scrollHelp);
    JPanel curve0Panel=helpPanel;
    ImageButton addButton=ImageButton.create("common.addtitle","MODEACTIONADDFUNCTION",mainFrame,new RefreshListener2(this));
    ImageButton cancelButton=ImageButton.create("common.canceltitle","MODEACTIONCANCELFUNCTION"
	,mainFrame,new HideWindowListener(this));
    JPanel topPanel=new JPanel();
    topPanel.setLayout(new BoxLayout(topPanel,BoxLayout.X_AXIS));
    topPanel.add(categoryPanel);
    topPanel.add(listPanel);
    JPanel centralPanel=new JPanel();
    centralPanel.setLayout(new BoxLayout(centralPanel,BoxLayout.Y_AXIS));
    centralPanel.add(topPanel);
    centralPanel.add(curve0Panel);
    JPanel buttonPanel=new JPanel();
    buttonPanel.add(addButton);
    buttonPanel.add(cancelButton);
    setResizable(false);
    setTitle(TextsManager.getString("indicatorcreation.usefunctionframetitle"));
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add("Center",centralPanel);
    getContentPane().add("South",buttonPanel);
  }

  /**
   * Also assigns the categoryList field. The list holds category names rather than indices, which
   * is why updateFunctionList compares names.
   */
  private JPanel buildCategoryPanel() {
    categoryList=new ThemedList(mainFrame);
    categoryList.setVisibleRowCount(10);
    categoryList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    categoryList.addListSelectionListener(new SelectionChangeListener(this));
    JScrollPane scrollPane=new JScrollPane(categoryList);
    JPanel categoryPanel=new JPanel();
    categoryPanel.setBorder(ChartController.getTitleBorder(TextsManager.getString("indicatorcreation.categoriestitle")));
    categoryPanel.add(scrollPane);
    DefaultListModel listModel=new DefaultListModel();
    for(int i=0;i<ProBuilderItem.CATEGORY_NAMES.length;i++) if(ProBuilderItem.isCoreCategory(i)) listModel.addElement(ProBuilderItem.CATEGORY_NAMES[i]);
    categoryList.setModel(listModel);
    return categoryPanel;
  }

  /**
   * With no category selected the function list is emptied. Otherwise an item whose categoryId
   * names the selected category contributes its label, and any other item is left out.
   */
  public final void updateFunctionList() {
    if(categoryList.getSelectedIndex()==-1) {functionList.setModel(new DefaultListModel());return;}
    String category=(String)categoryList.getSelectedValue();
    DefaultListModel listModel=new DefaultListModel();
    for(int i=0;i<selectedFunctions.size();i++) {
      ProBuilderItem tc=(ProBuilderItem)selectedFunctions.get(i);
      if(category.equals(ProBuilderItem.CATEGORY_NAMES[tc.categoryId])==true) listModel.addElement(tc.label);
    }
    functionList.setModel(listModel);
  }

  /**
   * When several items share a label, the first one wins. The tooltip, not the label, is what goes
   * into the program pane. The dialog hides even when nothing is selected.
   */
  public final void insertSelectedFunction() {
    if(functionList.getSelectedIndex()!=-1) {
      String function=(String)functionList.getSelectedValue();
      for(int i=0;i<selectedFunctions.size();i++) {
	ProBuilderItem tc=(ProBuilderItem)selectedFunctions.get(i);
	if(tc.label.equals(function)==true) {
	  owner.programPane.replaceSelection(tc.tooltip);
	  break;
	}
      }
    }
    setVisible(false);
  }

}
