/*
 * An empty final subclass of ModelBase that adds no members.
 */
package app.ui;

public final class PlaceholderFrame extends ModelBase {
}
