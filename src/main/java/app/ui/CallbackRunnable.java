/*
 * Runnable that calls paintTable on the table given at construction.
 */
package app.ui;

final class CallbackRunnable implements Runnable
{
	private final GridTable target;
	CallbackRunnable(GridTable table)
	{
		target = table;
	}

	public final void run()
	{
		target.paintTable();
	}
}
