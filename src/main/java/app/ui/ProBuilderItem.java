/*
 * Plain holder for one entry of a categorized item list: category id, label, tooltip and
 * description. CATEGORY_NAMES gives the localized name for each category id 0 to 9, read once when
 * the class loads.
 */
package app.ui;

import General.TextsManager;

public final class ProBuilderItem
{
public static final String[] CATEGORY_NAMES = {
        TextsManager.getString("probuilder.constantCategory"), 
        TextsManager.getString("probuilder.operatorCategory"), 
        TextsManager.getString("probuilder.keywordCategory"), 
        TextsManager.getString("probuilder.mathCategory"), 
        TextsManager.getString("probuilder.timeCategory"), 
        TextsManager.getString("probuilder.indicatorCategory"), 
        TextsManager.getString("probuilder.userIndicatorCategory"), 
        TextsManager.getString("probuilder.backtestCommandCategory"),
        TextsManager.getString("probuilder.backtestVariableCategory"),
        TextsManager.getString("probuilder.screenerCommandCategory")
    };
    public int categoryId;
    public String label;
    public String tooltip;
    public String description;

    public static boolean isCoreCategory(int i)
    {
        // Ids below 7, the first seven names up to the user-indicator category, count as core;
        // negative ids also pass.
        if(i < 7)
            return true;
        else
            return false;
    }

    public static boolean isScreenerCategory(int tab)
    {
        // Only id 9, the screener-command category, is a screener category.
        if (tab == 9) {
            return true;
        } else 
            return false;
    }

   ProBuilderItem(int categoryId, String label, String tooltip, String description)
    {
        this.categoryId = categoryId;
        this.label = label;
        this.tooltip = tooltip;
        this.description = description;
    }

    ProBuilderItem(int categoryId, String label, String tooltip)
    {
        this.categoryId = categoryId;
        this.label = label;
        this.tooltip = tooltip;
        // The short form stores an empty description instead of null.
        description = "";
    }
}
