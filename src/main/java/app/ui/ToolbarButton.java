package app.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;

/**
 * Button performing an action on a ToolbarPanel object
 */
public class ToolbarButton extends BorderedButton
{
	/** Frame owning the button */
	protected final ChartController frame;

	/** Listener to send action to */
	public SelectionHandler listener;

	/** Button mode (action to be performed) */
	public int mode;

	/**
	 * Constructor
	 * 
	 * @param  frame actionListener associated to the button
	 * @param  listener selection handler
	 * @param  m mode
	 * @param  key help key, null if no action should be performed
	 */
	public ToolbarButton(ChartController frame, SelectionHandler listener, int m, String key)
	{
		super(false,false);

		// listener and mode
		this.frame=frame;
		this.listener=listener;
		this.mode=m;

		// register the help key when given
		if(key!=null)
		{
			// The help key is registered only when one is given.
			frame.registerComponentTitle(this,key);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param  frame actionListener associated to the button
	 * @param  listener selection handler
	 * @param  m mode
	 * @param  key help key, null if no action should be performed
	 * @param  active true if the button is selected
	 */
	private ToolbarButton(ChartController frame, SelectionHandler listener, int m, String key, boolean active)
	{
		this(frame,listener,m,key);

		// active mode for some buttons
		this.selected=active;
	}

	/**
	 * Constructor
	 * 
	 * @param  frame actionListener associated to the button
	 * @param  listener selection handler
	 * @param  m mode
	 * @param  key help key, null if no action should be performed
	 * @param  pressed true if the button is pressed
	 * @param  toggled true if the button should toggle between 2 modes
	 */
	public ToolbarButton(ChartController frame, SelectionHandler listener, int m, String key, boolean pressed, boolean toggled)
	{
		this(frame,listener,m,key,pressed);

		// the button toggles between 2 modes
		toggleable=true;
	}

	/**
	 * Obtain the icon to display for the current mode
	 * 
	 * @return image object
	 */
	public Image getModeImage()
	{
		// The mode picks the icon; a mode with no case returns null, which getMinimumSize turns
		// into a 2x2 button.
		switch(mode)
		{
		case 4:
			return frame.getEventQueue().getImageAt(81);
		case 5:
			return frame.getEventQueue().getImageAt(12);
		case 6:
			return frame.getEventQueue().getImageAt(15);
		case 7:
			return frame.getEventQueue().getImageAt(16);
		case 13:
			// Mode 13 switches icon with the selected state, so setActive must repaint.
			if(selected)
			{
				return frame.getEventQueue().getImageAt(22);
			}
			return frame.getEventQueue().getImageAt(23);
		case 14:
			return frame.getEventQueue().getImageAt(25);
		case 15:
			return frame.getEventQueue().getImageAt(26);
		case 16:
			return frame.getEventQueue().getImageAt(39);
		case 17:
			return frame.getEventQueue().getImageAt(40);
		case 18:
			return frame.getEventQueue().getImageAt(41);
		case 19:
			// Modes 19 and 27 share the same icon.
			return frame.getEventQueue().getImageAt(44);
		case 20:
			return frame.getEventQueue().getImageAt(45);
		case 21:
			return frame.getEventQueue().getImageAt(11);
		case 22:
			return frame.getEventQueue().getImageAt(46);
		case 23:
			return frame.getEventQueue().getImageAt(48);
		case 24:
			return frame.getEventQueue().getImageAt(47);
		case 25:
			return frame.getEventQueue().getImageAt(49);
		case 26:
			return frame.getEventQueue().getImageAt(13);
		case 27:
			return frame.getEventQueue().getImageAt(44);
		case 28:
			return frame.getEventQueue().getImageAt(8);
		case 29:
			return frame.getEventQueue().getImageAt(36);
		case 30:
			return frame.getEventQueue().getImageAt(99);
		case 31:
		case 32:
		case 36:
		case 37:
		    // Modes 31, 32, 36 and 37 show one icon when enabled and another when disabled.
		    if(isEnabled())
		    {
		    	return frame.getEventQueue().getImageAt(56);
		    }
		    return frame.getEventQueue().getImageAt(62);
		case 33:
			return frame.getEventQueue().getImageAt(85);
		case 34:
			return frame.getEventQueue().getImageAt(86);
		case 35:
			return frame.getEventQueue().getImageAt(87);
		case 38:
			return frame.getEventQueue().getImageAt(90);
		case 39:
			return frame.getEventQueue().getImageAt(91);
		case 40:
			return frame.getEventQueue().getImageAt(92);
		case 41:
			return frame.getEventQueue().getImageAt(93);
		case 42:
			return frame.getEventQueue().getImageAt(94);
		case 43:
			return frame.getEventQueue().getImageAt(98);
		case 44:
			return frame.getEventQueue().getImageAt(97);
		case 45:
			return frame.getEventQueue().getImageAt(100);
		}

		return null;
	}

	/**
	 * Method used to compute the optimal size of the button (to guarantee that
	 * the button will display an arrow or anything else needed).
	 * 
	 * @return overriden dimension
	 */
	public Dimension getMinimumSize()
	{
		Image i;

		if((i=getModeImage())==null)
		{
			// A button with no icon keeps a 2x2 size rather than collapsing to nothing.
			return new Dimension(2,2);
		}
	
		// Width adds offsetX and offsetY, height adds cornerSize and padding: a 16x16 image with
		// offsets 3 and 3, cornerSize 2 and padding 4 gives 22x22. Image.getWidth and getHeight
		// return -1 while the size is not yet known.
		return new Dimension(i.getWidth(this)+offsetX+offsetY,i.getHeight(this)+cornerSize+padding);
	}


	public Dimension getPreferredSize()
	{

		// Preferred and minimum sizes are always the same, so layouts do not stretch the button.
		return getMinimumSize();
	}


	public void mousePressed(MouseEvent e)
	{
		super.mousePressed(e);

		// The listener gets the mode and selected state as they stand after the base class has
		// handled the press.
		listener.searchIfNotEmpty(mode,selected);
	}


	public void paintComponent(Graphics g)
	{
		// draw the image
		g.drawImage(getModeImage(),offsetX,cornerSize,this);
	}

	/**
	 *  Change the mode of the button
	 */
	public final void setMode(int m)
	{
		mode=m;
		// Repaint because the icon depends on the mode.
		repaint();
	}

	/**
	 *  Change the activation status of the button
	 */
	public final void setActive(boolean p)
	{
		selected=p;
		// Repaint because some icons depend on the selected state.
		repaint();
	}
}
