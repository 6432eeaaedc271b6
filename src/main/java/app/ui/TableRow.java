/*
 * Holds one table row's item list and attribute table, printing as its items; the section argument
 * is not stored.
 */
package app.ui;

import java.util.Hashtable;

final class TableRow {
  ListStack items;
  Hashtable attributes;

  public TableRow(SectionDocument section,ListStack items,Hashtable attributes){
    this.items = items;
    this.attributes = attributes;
  }

  public final String toString(){
      return items.toString();
  }
}
