/*
 * Callback interface through which an implementer receives a PositionOrderItem.
 */
package app.ui;

public interface DataVisitor
{
	void accept2(PositionOrderItem item);
}
