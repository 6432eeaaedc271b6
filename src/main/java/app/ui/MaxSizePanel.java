package app.ui;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * <code>MaxSizePanel</code> compute a panel size by maximizing its elements
 * dimensions
 */
public class MaxSizePanel extends JPanel
{
	/** max size encountered */
	public Dimension maxSize=null;

	public Dimension getMinimumSize()
	{
		Dimension dim=super.getMinimumSize();

		if(maxSize==null)
		{
			// The first size is kept as the maximum; later calls only grow it, so the panel never
			// shrinks.
			maxSize=dim;
		}
		else
		{
			maxSize.width=Math.max(maxSize.width,dim.width);
			maxSize.height=Math.max(maxSize.height,dim.height);
		}

		// The stored instance itself is returned, so a caller changing it changes the recorded
		// maximum.
		return maxSize;
	}


	public Dimension getPreferredSize()
	{
		return getMinimumSize();
	}

}
