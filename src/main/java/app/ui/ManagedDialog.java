/*
 * JDialog base that ties each dialog to a ChartController: it joins openDialogs when built, moves
 * to the end of managedWindows each time it is shown, and leaves both lists and
 * registeredComponents when disposed. Overridden setters record the last size and location, and
 * showing again reuses them after checking the saved point against the known screens. setVisible
 * always works on the event dispatch thread; hiding either saves bounds for reuse (hide-on-close)
 * or disposes the dialog. Escape runs a close action, gaining focus keeps showing modal dialogs in
 * front, and losing focus to an unrelated window clears any open menu path.
 */
package app.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

public class ManagedDialog extends JDialog implements WindowFocusListener
{
    public ChartController mainFrame;
    /**
     * Set by every setSize(Dimension) and setLocation call and by saveBounds; setVisible reuses
     * them the next time the dialog appears.
     */
    public Dimension lastSize = null;
    public Point lastLocation = null;
    /**
     * Makes dispose run once only and stops showAt from making a disposed dialog visible.
     */
    private boolean disposed;
    /**
     * The inverse of hideOnClose; decides whether hiding saves bounds or disposes the dialog.
     */
    private boolean disposeOnClose;
    public boolean locked;
    /**
     * Component to font scale, filled by applyFontSize so setFont can rebuild each font at its
     * scale; nulled on dispose.
     */
    private Hashtable fontSizes;

    static {
        Logger.getLogger(ManagedDialog.class.getName());
    }

    /**
     * Called both on hide and on dispose, so a hidden dialog is not in managedWindows until it is
     * shown again.
     */
    private static void unregisterWindow(Window window, ChartController mainFrame) {
        mainFrame.managedWindows.remove(window);
    }

    /**
     * hideOnClose selects HIDE_ON_CLOSE versus DISPOSE_ON_CLOSE and also drives setVisible(false);
     * modal is passed straight to JDialog.
     */
    public ManagedDialog(ChartController mainFrame, Frame frame, boolean hideOnClose, boolean modal) {
        super(frame, modal);
        this.mainFrame = mainFrame;
        // Registration happens first, so other dialogs' windowGainedFocus scans see this one even
        // before it is shown.
        this.mainFrame.openDialogs.add(this);
        fontSizes = new Hashtable();
        disposeOnClose = !hideOnClose;
        setDefaultCloseOperation(hideOnClose ? HIDE_ON_CLOSE : DISPOSE_ON_CLOSE);
        this.mainFrame.showRootContainer(this);
        this.addWindowFocusListener(this);
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child holds focus; the key maps to
        // the "escPressed" entry added to the action map next.
        InputMap inputMap = this.rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escPressed");
        this.rootPane.getActionMap().put("escPressed", new DialogCloseAction(this, "escPressed"));
    }

    /**
     * Records the scale alongside the font so later setFont calls can rebuild this component's
     * font at the same scale.
     */
    public final void applyFontSize(final Component component, final int scale) {
        component.setFont(FontManager.INSTANCE.getFont(scale, Font.PLAIN));
        fontSizes.put(component, new Integer(scale));
    }

    /**
     * Teardown order: drop registered components, leave managedWindows and openDialogs, release
     * fontSizes, run the onClose hook, then let JDialog free native resources.
     */
    public void dispose() {
        if(disposed) {
            return;
        } else {
            disposed = true;
            JComponent component;
            // Enumerates a clone so removals do not alter the table being walked; components whose
            // top-level ancestor is this dialog, or that have none, are dropped.
            Hashtable copy = (Hashtable) mainFrame.registeredComponents.clone();
            Enumeration enumeration = copy.keys();
            while(enumeration.hasMoreElements()) {
                component = (JComponent)enumeration.nextElement();
                if(component.getTopLevelAncestor() == this || component.getTopLevelAncestor() == null) {
                    mainFrame.registeredComponents.remove(component);
                }
            }
            unregisterWindow(this, mainFrame);
            mainFrame.openDialogs.remove(this);
            fontSizes = null;
            onClose();
            super.dispose();
        }
    }

    /**
     * Sizes the dialog (pack, or the given size), validates, picks a location and shows it. A
     * saved location is used as is only if the point 26 px inside its top-left lies on some screen
     * configuration; otherwise a y within the main screen keeps y and centres x, an x within it
     * keeps x and centres y, and failing all that the dialog is centred. Example: screen
     * 1920x1080, dialog 400x300, location (-500, 200): (-474, 226) lies on no screen, but 226 is
     * within the height, so it goes to (760, 200).
     */
    private void showAt(boolean packed, Dimension size, Point location) {
        // move this dialog to the end of the managed window list
        mainFrame.managedWindows.remove(this);
        mainFrame.managedWindows.add(this);
        if(packed) {
            pack();
        } else if(size != null) {
            setSize(size);
        }
        invalidate();
        validate();
        repaint();
        boolean locationSet = false;
        if(location != null) {
            for(int i = 0; i < mainFrame.screenInfo.configurations.size(); i++) {
                GraphicsConfiguration configuration = (GraphicsConfiguration) mainFrame.screenInfo.configurations.get(i);
                if(configuration.getBounds().contains(new Point(location.x + 26, location.y + 26))) {
                    locationSet = true;
                    break;
                }
            }
            if(locationSet) {
                setLocation(location);
            } else if(location.y + 26 > 0 && location.y + 26 < mainFrame.screenInfo.screenSize.height) {
                locationSet = true;
                setLocation((mainFrame.screenInfo.screenSize.width - getSize().width) / 2, location.y);
            } else if(location.x + 26 > 0 && location.x + 26 < mainFrame.screenInfo.screenSize.width) {
                locationSet = true;
                setLocation(location.x, (mainFrame.screenInfo.screenSize.height - getSize().height) / 2);
            }
        }
        if(!locationSet) {
            setLocation((mainFrame.screenInfo.screenSize.width - getSize().width) / 2, (mainFrame.screenInfo.screenSize.height - getSize().height) / 2);
        }
        // Calls JDialog's setVisible directly to bypass this class's override, and never shows a
        // dialog already disposed.
        if(!disposed) {
            super.setVisible(true);
            toFront();
        }
    }

    public void onOpen() {
    }

    /**
     * Places the dialog beside window, trying in turn: left, right, above, below; if none has room
     * it goes to the screen's left edge. The cross-axis coordinate centres on window, clamped
     * inside the screen bounds. Example: window at x=600, y=100, 400x400 on a 1920x1080 screen,
     * dialog 500x300: left room 600 ≥ 500, so x=100 and y=min(300-150, 780)=150. With no window it
     * uses its own configuration's bounds and never goes left of or above them.
     */
    public final void positionBeside(Window window) {
        Rectangle bounds = (window == null ? getGraphicsConfiguration() : window.getGraphicsConfiguration()).getBounds();
        if(window == null) {
            setLocation(Math.max(bounds.x, (bounds.x + bounds.width - getSize().width) / 2), Math.max(bounds.y, (bounds.y + bounds.height - getSize().height) / 2));
        } else if(window.getLocation().x - bounds.x >= getSize().width) {
            int yCoord = Math.min(window.getLocation().y + window.getSize().height / 2 - getSize().height / 2, bounds.y + bounds.height - getSize().height);
            yCoord = Math.max(bounds.y, yCoord);
            setLocation(window.getLocation().x - getSize().width, yCoord);
        } else if((bounds.x + bounds.width) - (window.getLocation().x + window.getSize().width) >= getSize().width) {
            int yCoord = Math.min(window.getLocation().y + window.getSize().height / 2 - getSize().height / 2, bounds.y + bounds.height - getSize().height);
            yCoord = Math.max(bounds.y, yCoord);
            setLocation(window.getLocation().x + window.getSize().width, yCoord);
        } else if(window.getLocation().y - bounds.y >= getSize().height) {
            int xCoord = Math.min(bounds.x + bounds.width - getSize().width, window.getLocation().x + window.getSize().width / 2 - getSize().width / 2);
            xCoord = Math.max(bounds.x, xCoord);
            setLocation(xCoord, window.getLocation().y - getSize().height);
        } else if((bounds.y + bounds.height) - (window.getLocation().y + window.getSize().height) >= getSize().height) {
            int xCoord = Math.min(bounds.x + bounds.width - getSize().width, window.getLocation().x + window.getSize().width / 2 - getSize().width / 2);
            xCoord = Math.max(bounds.x, xCoord);
            setLocation(xCoord, window.getLocation().y + window.getSize().height);
        } else {
            int yCoord = Math.min(window.getLocation().y + window.getSize().height / 2 - getSize().height / 2, bounds.y + bounds.height - getSize().height);
            yCoord = Math.max(bounds.y, yCoord);
            setLocation(bounds.x, yCoord);
        }
    }

    /**
     * Off the event dispatch thread it blocks in invokeAndWait on a HideWindowTask built with this
     * dialog and true, ignoring both interruption and an exception from the task; on the thread it
     * calls setVisible(true) directly.
     */
    public final void showOnEdt(boolean visible) {
        if(!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(new HideWindowTask(this, true));
            } catch(InterruptedException interruptedexception) {
            } catch(InvocationTargetException invocationtargetexception) {
            }
        } else {
            setVisible(true);
        }
    }

    /**
     * Rebuilds the font of every component registered through applyFontSize at its recorded scale,
     * after setting the dialog's own font.
     */
    public void setFont(Font font) {
        super.setFont(font);
        for(Enumeration enumeration = fontSizes.keys(); enumeration.hasMoreElements();) {
            Component component = (Component)enumeration.nextElement();
            component.setFont(FontManager.INSTANCE.getFont(((Integer)fontSizes.get(component)).intValue(), Font.PLAIN));
        }
    }

    /**
     * Both location overloads record the point so the dialog reopens where it was last placed.
     */
    public void setLocation(int x, int y) {
        lastLocation = new Point(x, y);
        super.setLocation(x, y);
    }

    public void setLocation(Point point) {
        lastLocation = point;
        super.setLocation(point);
    }

    /**
     * Only this overload records the size; other setSize or setBounds calls leave lastSize
     * unchanged.
     */
    public void setSize(Dimension dimension) {
        lastSize = dimension;
        super.setSize(dimension);
    }

    /**
     * A trailing "..." is removed, e.g. "Options..." becomes "Options"; null and other titles pass
     * through unchanged.
     */
    public void setTitle(String title) {
        if(title == null || !title.endsWith("...")) {
        } else {
            title = title.substring(0, title.length() - 3);
        }
        super.setTitle(title);
    }

    /**
     * Off the event dispatch thread the request is queued with invokeLater and this returns at
     * once, before the change takes effect. On the thread, showing an already showing dialog just
     * brings it to front; a new show reuses lastSize without packing, or packs when there is none.
     * Hiding saves bounds first for hide-on-close dialogs, then disposes dispose-on-close ones
     * after they are hidden.
     */
    public void setVisible(boolean visible) {
        if(!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new ShowWindowTask(this, visible));
        } else {
            if(visible) {
                if(!isShowing()) {
                    // discard stored locations that lie far off screen
                    if(lastLocation != null && (lastLocation.x < -10000 || lastLocation.x == 3000 || lastLocation.y == 3000)) {
                        lastLocation = new Point(0, 0);
                    }
                    if(lastSize != null) {
                        showAt(false, lastSize, lastLocation);
                    } else {
                        showAt(true, null, lastLocation);
                    }
                } else {
                    toFront();
                }
            } else {
                if(!disposeOnClose) {
                    saveBounds();
                }
                unregisterWindow(this, mainFrame);
                super.setVisible(false);
                if(disposeOnClose && !disposed) {
                    dispose();
                }
            }
            return;
        }
    }

    public void onClose() {
    }

    /**
     * getLocationOnScreen needs a showing component, hence the guard; a non-resizable dialog keeps
     * whatever lastSize it already had, so it is packed or sized as before next time.
     */
    public final void saveBounds() {
        if(isShowing()) {
            lastLocation = getLocationOnScreen();
            if(isResizable()) {
                lastSize = getSize();
            }
        }
    }

    /**
     * When a non-modal dialog gains focus, each other showing modal ManagedDialog in openDialogs
     * is brought to front and asked for focus; a modal dialog gaining focus does nothing.
     */
    public void windowGainedFocus(WindowEvent windowevent) {
        for(int j = 0; j < mainFrame.openDialogs.size(); j++) {
            Window window = (Window)mainFrame.openDialogs.get(j);
            if(window == this || isModal() || !(window instanceof ManagedDialog)) {
                continue;
            }
            if(((ManagedDialog)window).isModal() && window.isShowing()) {
                window.toFront();
                window.requestFocusInWindow();
            }
        }
    }

    /**
     * Walks owner links up from the window receiving focus; if this dialog is never reached
     * (including when no window gets focus), the shared menu selection is cleared so open menus
     * close.
     */
    public void windowLostFocus(WindowEvent windowevent) {
        Container container;
        for(container = windowevent.getOppositeWindow(); container != null && container != this; container = container.getParent()) {
        }
        if(container == null) {
            MenuSelectionManager.defaultManager().clearSelectedPath();
        }
    }
}
