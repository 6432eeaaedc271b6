/*
 * Toolbar button that takes its icon from the current chart mode: getModeImage maps the inherited
 * mode field to a position in the image list held by the frame's event queue. The constructor
 * forwards its arguments to ToolbarButton with fixed false and true flags.
 */
package app.ui;

import java.awt.Image;

public final class ChartIconSource extends ToolbarButton
{
    public ChartIconSource(ChartController chart, SelectionHandler g, int action, String command)
    {
        super(chart, g, action, command, false, true);
    }

    /**
     * @return the image shown for the current chart mode, or null for an unknown mode
     */
    public final Image getModeImage()
    {
        // Modes and image positions are not in the same order (mode 1 uses image 2, mode 4 uses
        // image 1); only modes 0 to 12 and 32 to 34 have an image.
        switch(mode)
        {
            case 0:
                return frame.getEventQueue().getImageAt(0);
            case 1:
                return frame.getEventQueue().getImageAt(2);
            case 2:
                return frame.getEventQueue().getImageAt(3);
            case 3:
                return frame.getEventQueue().getImageAt(4);
            case 4:
                return frame.getEventQueue().getImageAt(1);
            case 5:
                return frame.getEventQueue().getImageAt(6);
            case 6:
                return frame.getEventQueue().getImageAt(5);
            case 7:
                return frame.getEventQueue().getImageAt(7);
            case 8:
                return frame.getEventQueue().getImageAt(9);
            case 9:
                return frame.getEventQueue().getImageAt(8);
            case 10:
                return frame.getEventQueue().getImageAt(10);
            case 11:
                return frame.getEventQueue().getImageAt(24);
            case 12:
                    return frame.getEventQueue().getImageAt(42);
            case 32:
                return frame.getEventQueue().getImageAt(53);
            case 33:
                return frame.getEventQueue().getImageAt(54);
            case 34:
                    return frame.getEventQueue().getImageAt(60);
            // Any other mode, including 13 to 31 and negative values, yields null, so callers must
            // handle a missing image.
            default:
                return null;
        }
    }

}
