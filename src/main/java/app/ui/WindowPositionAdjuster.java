/*
 * Stateless utility: one regex match pulls out the stored position and size, the screen list is
 * searched in order, and the label is rebuilt with screen-relative coordinates and the screen
 * index added.
 */
package app.ui;

import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes a window position of a template setting relative to its screen, the form that
 * WorkspaceSync.readTemplateSettings reads back: "POSITIONX=1930|POSITIONY=10|SIZEX=..|SIZEY=.."
 * on a screen starting at x 1920 becomes "POSITIONX=10|POSITIONY=10|SIZEX=..|SIZEY=..|NUMSCREEN=1".
 */
public final class WindowPositionAdjuster
{
    /**
     * Groups 1 and 6 keep any text before and after the position. Each single-character wildcard
     * between fields accepts any separator, but the rebuilt label always writes a pipe.
     */
    private static final Pattern POSITION = Pattern.compile("^(.*)POSITIONX=(-?[0-9]+).POSITIONY=(-?[0-9]+).SIZEX=(-?[0-9]+).SIZEY=(-?[0-9]+)(.*)");

    private WindowPositionAdjuster()
    {
    }

    /**
     * Returns the label with the position made relative to the screen holding the point 26 pixels
     * inside the window (the test ManagedWindow uses), or unchanged when it has no position, already
     * names its screen, or lies on no screen. A null label gives null.
     */
    public static String adjustPosition(final String label, final List configurations)
    {
        if (label == null)
        {
            return null;
        }
        final Matcher matcher = POSITION.matcher(label);
        // A label that already carries NUMSCREEN is returned as it is, so adjusting it twice does
        // not shift it a second time.
        if (!matcher.matches() || label.indexOf("NUMSCREEN=") != -1)
        {
            return label;
        }
        final int x = Integer.parseInt(matcher.group(2));
        final int y = Integer.parseInt(matcher.group(3));
        // The first screen that contains the probe point wins, so overlapping bounds resolve to
        // the lowest index, and that index is what NUMSCREEN records.
        for (int i = 0; i < configurations.size(); i++)
        {
            final Rectangle screen = ((GraphicsConfiguration) configurations.get(i)).getBounds();
            if (screen.contains(new Point(x + 26, y + 26)))
            {
                return new StringBuffer().append(matcher.group(1)).append("POSITIONX=").append(x - screen.x)
                        .append("|POSITIONY=").append(y - screen.y).append("|SIZEX=").append(matcher.group(4))
                        .append("|SIZEY=").append(matcher.group(5)).append("|NUMSCREEN=").append(i)
                        .append(matcher.group(6)).toString();
            }
        }
        return label;
    }
}
