/*
 * A base for actions that act on the chart controller; it stores the controller and sets the
 * display name from the given text.
 */
package app.ui;

public abstract class FrameAction extends CheckableAction
{

	public ChartController frame;

	private FrameAction(ChartController frame)
	{
		this.frame = frame;
	}

	public FrameAction(ChartController frame, String s)
	{
		this(frame);
		setDisplayName(s);
	}
}
