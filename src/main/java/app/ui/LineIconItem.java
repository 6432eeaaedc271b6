/*
 * Toolbar button for line-drawing modes. It registers its message as its own help text and takes
 * its image for modes 105 and 106 from RalviDor_2, deferring to ToolbarButton for any other mode.
 */
package app.ui;

import RalviDor.RalviDor_2;

import java.awt.Image;

public final class LineIconItem extends ToolbarButton {
	public LineIconItem(final ChartController pApplication, final SelectionHandler pSelectionHandler, final int pMode, final String pMessage,
			final boolean pUseSystemTooltip) {
		super(pApplication, pSelectionHandler, pMode, pMessage, pUseSystemTooltip, true);
		pApplication.helpTooltip.putHelpText(pMessage, pMessage);
	}

	public final Image getModeImage() {
		switch (mode) {
		case 105:
			return RalviDor_2.horizLinesImage;
		case 106:
			return RalviDor_2.obliqLinesImage;
		default:
			return super.getModeImage();
		}
	}
}
