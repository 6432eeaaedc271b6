package app.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/**
 * Frame that registers itself with the controller, remembers its bounds while hidden so it reopens
 * in the same place, and listens to its own focus and window events.
 */
public class ManagedWindow
        extends JFrame implements WindowFocusListener, WindowListener {
    public ChartController context;
    /**
     * The dimension this frame had before it was hidden.
     */
    public Dimension savedSize = null;
    /**
     * The location this frame had before it was hidden.
     */
    public Point savedLocation = null;
    /**
     * Is this frame already has been disposed?
     */
    private boolean disposed;
    /**
     * Should the dispose() method be called when the window is hidden?
     */
    private boolean disposeOnHide;
    public boolean pendingFlag;
    /**
     * Font kind of each component whose font follows the font
     * changes of this frame.
     */
    private Hashtable fontSizes;

    /**
     * Create a new frame and register it with the application
     * context.
     *
     * @param context        the application context.
     * @param disposeOnClose true to only hide the window when it
     *                       is closed, so that it can be shown
     *                       again; false to dispose it once it
     *                       is hidden.
     */
    public ManagedWindow(ChartController context,
                         boolean disposeOnClose) {
        this.context = context;
        // disposeOnHide is the negation of the parameter. A true argument gives HIDE_ON_CLOSE and
        // keeps the frame for reuse; false disposes it as soon as it is hidden.
        disposeOnHide = !disposeOnClose;

        setDefaultCloseOperation(
                (disposeOnClose) ? (HIDE_ON_CLOSE)
                        : (DISPOSE_ON_CLOSE));

        // Register the new frame
        context.windows.add(this);

        // Registration happens inside the constructor, so a frame is listed in context.windows
        // before any subclass constructor finishes.
        context.showRootContainer(this);

        // Retrieve an icon for the window
        setIconImage(context.getEventQueue().getImageAt(43));

        // Keep track of the font kind of each component
        fontSizes = new Hashtable();

        // Monitor focus change
        addWindowFocusListener(this);
        // The frame listens to itself: gaining focus raises modal dialogs, and losing focus to
        // another application clears the menu selection.
        addWindowListener(this);
    }

    /**
     * Display the window.
     */
    public final void showWindow() {
        // Moving the frame to the end of the window stack before showing keeps the stack order
        // equal to the display order.
        moveToFront(this, context);
        super.setVisible(true);
        toFront();
    }

    /**
     * Set the font of a component and remember its font kind so
     * that the component follows later font changes.
     *
     * @param c    the component to change
     * @param size the font kind
     */
    public final void applyFontSize(Component c, int size) {
        // Apply the change
        c.setFont(FontManager.INSTANCE.getFont(size, 0));
        // A component stays tracked until dispose drops the whole table. Registering it again only
        // replaces its font kind.
        fontSizes.put(c, new Integer(size));
    }

    /**
     * Tracked components are rebuilt from their remembered kind through FontManager. The font
     * passed in reaches only the frame itself, not those components.
     */
    public void setFont(Font f) {
        super.setFont(f);
        Component c;
        for (Enumeration e = fontSizes.keys(); e.hasMoreElements(); ) {
            // Change the font
            (c = (Component) e.nextElement()).setFont(
                    FontManager.INSTANCE.getFont(
                            ((Integer) fontSizes.get(c)).intValue(), 0));
        }
    }

    /**
     * Set the title of the window.
     *
     * @param title the new title.
     */
    public void setTitle(String title) {
        // Strip a trailing ellipsis from the title
        if (title != null
                && title.endsWith("...")) {
            // Example: "Open..." becomes "Open", and a title of exactly "..." becomes empty.
            title = title.substring(0,
                    title.length() - 3);
        }

        super.setTitle(title);
    }

    //// Visibility methods ////

    /**
     * Sets the visibility and bounds of the frame.
     * <p/>
     * <p>If the frame is visible and a request to show it is received,
     * it gets brought to the front.</p>
     * <p/>
     * <p>If the frame is hidden without being disposed, its bounds
     * are kept, causing it to be displayed at the same location
     * the next time it is shown.</p>
     *
     * @param visible true if the frame should be visible.
     */
    public void setVisible(final boolean visible) {
        // Invoked the show method later if necessary
        if (visible
                && !SwingUtilities.isEventDispatchThread()) {
            // Only showing is deferred to the event dispatch thread. Hiding runs on the calling
            // thread.
            SwingUtilities.invokeLater(new VisibilityRunnable(
                    this, visible));
            return;
        }

        if (visible) {
            // Show the window
            if (!isShowing()) {
                // A saved location with x below -10000, or with exactly 3000 on either axis, is
                // reset to the origin before layout.
                if (savedLocation != null) {
                    // Reset locations that are out of the
                    // expected range
                    if (savedLocation.x < -10000
                            || savedLocation.x == 3000
                            || savedLocation.y == 3000) {
                        savedLocation = new Point(0, 0);
                    }
                }

                // A remembered size is reused. Without one, the frame is packed to its preferred
                // size.
                if (savedSize != null) {
                    layoutWindow(false, savedSize,
                            savedLocation);
                } else {
                    layoutWindow(true, null, savedLocation);
                }
            } else {
                // An already showing frame is only raised, and its bounds are left unchanged.
                toFront();
            }
        } else {
            // Hide the window
            if (!disposeOnHide) {
                // This must run before super.setVisible(false), because saveBounds records bounds
                // only while the frame is showing.
                saveBounds();
            }

            // The frame leaves the window stack here but stays in context.windows until dispose.
            removeFromWindows(this, context);
            super.setVisible(false);

            // The disposed flag prevents a second dispose. Off the event dispatch thread, the
            // dispose is queued rather than run here.
            if (disposeOnHide && !disposed) {
                // Dispose the window
                if (!SwingUtilities.isEventDispatchThread()) {
                    SwingUtilities.invokeLater(
                            new DisposeTask(this));
                } else {
                    dispose();
                }
            }
        }
    }

    /**
     * Resize the window and remember the size for the next time
     * it is shown.
     *
     * @param size the new size.
     */
    public void setSize(Dimension size) {
        // Every size change, including the one made by layoutWindow, becomes the size used on the
        // next show.
        savedSize = size;
        super.setSize(size);
    }

    /**
     * Move the window and remember the location for the next
     * time it is shown.
     *
     * @param pnt the new location.
     */
    public void setLocation(Point pnt) {
        // Every move, including the ones made by layoutWindow, becomes the location used on the
        // next show.
        savedLocation = pnt;
        super.setLocation(pnt);
    }

    /**
     * Move the window and remember the location for the next
     * time it is shown.
     *
     * @param x the abscissa.
     * @param y the ordinate.
     */
    public void setLocation(int x, int y) {
        savedLocation = new Point(x, y);
        super.setLocation(x, y);
    }

    //// Helper methods ////

    /**
     * Layout and display the window. It keeps its previous
     * location if that location is on a screen, otherwise it is
     * centered on the screen along one or both axes.
     *
     * @param pack             true if the window should be packed
     *                         instead of being resized.
     * @param size             the size that will have the window.
     * @param prevWindowBounds the previous location of the window,
     *                         or null.
     */
    private void layoutWindow(boolean pack,
                              Dimension size,
                              Point prevWindowBounds) {
        // Put the window on top of the window stack
        moveToFront(this, context);
        // When pack is false and size is null, the current size is kept.
        if (pack) {
            pack();
        } else if (size != null) {
            setSize(size);
        }

        // Refresh the dialog
        invalidate();
        validate();
        repaint();

        // Display the dialog
        if (!disposed) {
            // The frame is shown before it is placed. A disposed frame is not shown but is still
            // resized and placed.
            super.setVisible(true);
            toFront();
        }

        // Determine if the dialog has been placed
        boolean recentered = false;

        // The test uses a point 26 pixels inside the frame, not its corner. Example: a saved
        // location of (-20, 100) tests the point (6, 126).
        if (prevWindowBounds != null) {
            // Check that a point 26 pixels inside the previous
            // location lies on one of the screens
            for (int i = 0; i < context.screenInfo.configurations.size(); i++) {
                if (((GraphicsConfiguration) context.screenInfo.configurations.get(i)).getBounds().contains(
                        new Point(prevWindowBounds.x + 26,
                                prevWindowBounds.y + 26))) {
                    // Despite its name, recentered becomes true whenever a location has been
                    // chosen, which skips the full centering at the end.
                    recentered = true;
                    break;
                }
            }

            // Keep as much of the previous location as
            // possible
            if (recentered) {
                setLocation(prevWindowBounds);
            } else if (prevWindowBounds.y + 26 > 0
                    && prevWindowBounds.y + 26 < context.screenInfo.screenSize.height) {
                // Only y falls within the primary screen size, so y is kept and x is centered.
                // Example: on a 1920 pixel wide screen, an 800 pixel wide frame gets x = 560.
                recentered = true;
                setLocation(
                        (context.screenInfo.screenSize.width
                                - getSize().width) / 2,
                        prevWindowBounds.y);
            } else if (prevWindowBounds.x + 26 > 0
                    && prevWindowBounds.x + 26 < context.screenInfo.screenSize.width) {
                // Only x falls within the primary screen size, so x is kept and y is centered.
                recentered = true;
                setLocation(prevWindowBounds.x,
                        (context.screenInfo.screenSize.height
                                - getSize().height) / 2);
            }
        }

        // This also runs when there is no saved location. A frame larger than the screen gets a
        // negative coordinate.
        if (!recentered) {
            // Otherwise, center the window on the screen
            setLocation(
                    (context.screenInfo.screenSize.width
                            - getSize().width) / 2,
                    (context.screenInfo.screenSize.height
                            - getSize().height) / 2);
        }
    }

    /**
     * Save the current window bounds.
     */
    public final void saveBounds() {
        // getLocationOnScreen requires a showing frame. Iconified frames keep their earlier
        // bounds, and fixed-size frames never store a size.
        if (isShowing()) {
            if ((getExtendedState() & Frame.ICONIFIED) == 0) {
                savedLocation = getLocationOnScreen();
                if (isResizable()) {
                    savedSize = getSize();
                }
            }
        }
    }

    /**
     * Put the window on the top of the window stack.
     *
     * @param window the window to display.
     * @param root   the root that manages the window.
     */
    private static void moveToFront(Window window,
                                    ChartController root) {
        // Removing and then adding moves an existing entry to the end. A window not in the stack
        // is simply appended.
        root.windowStack.remove(window);
        root.windowStack.add(window);
    }

    /**
     * Remove the window from the window stack.
     *
     * @param window the window to remove.
     * @param root   the root that manages the window.
     */
    public static void removeFromWindows(Window window,
                                                  ChartController root) {
        // Remove the window
        root.windowStack.remove(window);
    }

    // Method called when the frame is disposed. Subclasses
    // may override it to release their resources.
    public void onDisposed() {
    }

    /**
     * Discard the window.
     */
    public void dispose() {
        // The flag is set before any cleanup, so a second or re-entrant call returns at once.
        if (!disposed) {
            disposed = true;
        } else {
            return;
        }

        // Unregister the components that belong to this frame
        // or to no window at all
        JComponent c;
        // The loop enumerates a clone so that removing entries does not disturb it. Components
        // with no top-level ancestor are dropped too.
        for (Enumeration e =
             ((Hashtable) context.registeredComponents.clone()).keys();
             e.hasMoreElements(); ) {
            if (((c = (JComponent)
                    e.nextElement()).getTopLevelAncestor() == this)
                    || (c.getTopLevelAncestor() == null)) {
                context.registeredComponents.remove(c);
            }
        }

        // Stop each grid of this frame
        for (int i = 0; i < context.gridTables.size(); i++) {
            // Matching grids are disposed but stay in context.gridTables.
            if (ChartController.findTopContainer((GridTable)
                    context.gridTables.get(i)) == this) {
                // Free its resources
                ((GridTable) context.gridTables.get(i)).dispose();
            }
        }

        // Unregister the frame
        removeFromWindows(this, context);
        // From here on, windowGainedFocus of other frames no longer sees this frame.
        context.windows.remove(this);

        // Release the font sizes array
        fontSizes = null;

        // Let subclasses release their resources
        onDisposed();

        // Dispose the frame
        super.dispose();

        // This runs after super.dispose has released the native resources.
        context.collectGarbage();
    }

    //// WindowFocusListener interface ////

    public void windowGainedFocus(WindowEvent ev) {
        // Maintain all modal dialogs at top position
        ManagedDialog dialog;
        // Each focus gain raises and focuses every showing modal ManagedDialog, so such a dialog
        // stays above this frame.
        Window w;
        for (int i = 0; i < context.windows.size(); i++) {
            if ((w = (Window)
                    context.windows.get(i)) instanceof
                    ManagedDialog) {
                // Bring visible modal dialogs to the front
                if (((dialog = (ManagedDialog) w).isModal()
                        && w.isShowing())) {
                    w.toFront();

                    {
                        w.requestFocusInWindow();
                    }
                }
            }
        }
    }

    /**
     * The loop walks up the parent chain of the window taking focus. Reaching this frame means
     * focus went to a child, and the menu stays open.
     */
    public void windowLostFocus(WindowEvent ev) {
        // Find out if the opposite window is a child of
        // this frame
        Container opposite = ev.getOppositeWindow();
        while (opposite != null
                && opposite != this) {
            opposite = opposite.getParent();
        }

        // Clear the menu selection path
        if (opposite == null) {
            MenuSelectionManager.defaultManager().clearSelectedPath();
        }
    }

    //// WindowListener interface ////

    public void windowActivated(WindowEvent ev) {
    }

    /**
     * The WindowListener callbacks are empty. Closing is handled by the default close operation
     * chosen in the constructor.
     */
    public void windowClosed(WindowEvent ev) {
    }

    public void windowDeactivated(WindowEvent ev) {
    }

    public void windowOpened(WindowEvent ev) {
    }

    public void windowClosing(WindowEvent ev) {
    }

    public void windowDeiconified(WindowEvent ev) {
    }

    public void windowIconified(WindowEvent ev) {
    }
}
