/*
 * Keeps TableRow entries under string keys in a Hashtable and appends each put key to a ListStack,
 * so keys holds insertion order; toString returns the table's name.
 */
package app.ui;

import java.util.Hashtable;

final class OrderedTable {
    String name;
    ListStack keys;
    Hashtable entries;

    public OrderedTable(SectionDocument parent, String n) {
        name = n;
        entries = new Hashtable();
        keys = new ListStack();
    }

    /**
     * Putting an existing key replaces its row but appends the key to keys a second time.
     */
    public final void put(String key, TableRow row) {
        entries.put(key, row);
        keys.add(key);
    }

    public final boolean contains(String key) {
        return entries.containsKey(key);
    }

    public final TableRow get(String key) {
        if (entries.containsKey(key))
            return (TableRow) entries.get(key);
        else
            return null;
    }

    public final String toString() {
        return name;
    }
}
