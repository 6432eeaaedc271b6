package app.ui;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Toggle action bound to a command value
 */
public final class ToggleAction extends FrameAction implements Action
{
	/** command value */
	private Object commandValue=WindowTitles.firstKey;

	/** toggle status */
	public boolean toggled=false;

	/**
	 * Constructor
	 * 
	 * @param  frame contextual information
	 * @param  n name
	 * @param  m command value
	 */
	public ToggleAction(ChartController frame,String n, Object m)
	{
		super(frame, n);

		// The command value replaces the default given at its declaration.
		this.commandValue=m;
	}


	public final void actionPerformed(ActionEvent e)
	{
		// un-toggle all possible toggle items
		resolveChecked(e,false);
		// Toggle items are cleared with false before this one is resolved with true; swapping the
		// two calls would clear the new choice.
		if(resolveChecked(e,true))
		{
			@SuppressWarnings("unused")
			ToggleAction pa=this;

			@SuppressWarnings("unused")
			GraphicsDevice m=super.frame.frame.getGraphicsConfiguration().getDevice();

			@SuppressWarnings("unused")
			GraphicsConfiguration g = m.getDefaultConfiguration();
		}
	}
}
