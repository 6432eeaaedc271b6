/*
 * Mutable holder of a labelled span between two indices.
 */
package app.ui;

public final class NamedRange {
   public int startIndex;
   public int endIndex;
   public String label;
}
