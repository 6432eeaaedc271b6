package app.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * List model over MarketOrder entries, showing getName() for each. After changing items, call
 * fireChanged so views update.
 */
public final class ItemListModel extends AbstractListModel
{
    public List items;

    public ItemListModel() {
        items = new ArrayList();
    }

    public final void fireChanged() {
        fireContentsChanged(this, 0, getSize() + 1);
    }

    public final Object getElementAt(int i) {
        return getItem(i).getName();
    }

    public final int getSize() {
        return items.size();
    }

    public final MarketOrder getItem(int i) {
        return (MarketOrder)items.get(i);
    }

    public final int indexOf(MarketOrder alert) {
        return items.indexOf(alert);
    }
}
