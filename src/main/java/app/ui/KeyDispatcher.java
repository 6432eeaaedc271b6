/*
 * Global key dispatcher for the chart application. Every key event first stops and clears the
 * inactivity timer. The event then passes through a fixed order of rules: AltGr and Alt+F4 are
 * left alone, Ctrl shortcuts click registered menu items, Escape hides certain dialogs, Alt
 * mnemonics open menus, and F1 to F12 activate documents. Returning true consumes the event;
 * returning false lets normal dispatch continue.
 */
package app.ui;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public final class KeyDispatcher implements KeyEventDispatcher {

    private final MainMenuBar menuBar;
    ChartController mainWindow;
    /**
     * Maps Integer key codes to the JMenuItem clicked when that key is pressed with Ctrl.
     */
    Hashtable shortcuts;

    public KeyDispatcher(MainMenuBar menuBar) {
        this.menuBar = menuBar;
        this.mainWindow = menuBar.app;
        this.shortcuts = new Hashtable();
    }

    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if ((this.mainWindow).inactivityTimer != null) {
            this.mainWindow.inactivityTimer.stop();
            this.mainWindow.inactivityTimer = null;
        }
        if (System.getProperty("os.name").startsWith("Windows")) {
            // A modifier mask of 10 is CTRL_MASK (2) plus ALT_MASK (8), which is how AltGr appears
            // on Windows, so such keys are passed through for character input.
            if (keyEvent.getModifiers() == 10) {
                return false;
            }
        }
        else if (keyEvent.isAltGraphDown()) {
            return false;
        }
        // IDs 401 and 402 are KEY_PRESSED and KEY_RELEASED, and 115 is VK_F4, so Alt+F4 is left to
        // the window system.
        if ((keyEvent.getID() == 402 || keyEvent.getID() == 401) && keyEvent.isAltDown() && keyEvent.getKeyCode() == 115) {
            return false;
        }
        // Shortcuts fire on press only, so holding Ctrl and releasing the key does not click the
        // item twice.
        if (keyEvent.isControlDown() && keyEvent.getID() == 401 && this.shortcuts.containsKey(new Integer(keyEvent.getKeyCode()))) {
            ((JMenuItem) this.shortcuts.get(new Integer(keyEvent.getKeyCode()))).doClick();
            return true;
        }

        // 27 is VK_ESCAPE. The release is consumed even when no window is hidden.
        if (keyEvent.getID() == 402 && keyEvent.getKeyCode() == 27) {
            Window activeWindow;
            // Hides the active window if it is a locked ManagedDialog other than the main frame,
            // or if it is a ManagedWindow with pendingFlag set.
            if (((activeWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) != this.mainWindow.frame && activeWindow instanceof ManagedDialog && ((ManagedDialog) activeWindow).locked) || activeWindow instanceof ManagedWindow && ((ManagedWindow) activeWindow).pendingFlag) {
                activeWindow.setVisible(false);
            }
            return true;
        }

        if ((keyEvent.getID() == 402 || keyEvent.getID() == 401) && keyEvent.isAltDown()) {
            Character key;
            // The key code is cast to a char for lookup. On press the main frame is brought to the
            // front, and on release the mapped menu is clicked.
            if (this.menuBar.mnemonicMap.containsKey(key = new Character((char) keyEvent.getKeyCode()))) {
                if (keyEvent.getID() == 401) {
                    this.mainWindow.frame.toFront();
                } else if (keyEvent.getID() == 402) {
                    ((JMenu) this.menuBar.mnemonicMap.get(key)).doClick();
                }
                return true;
            }
        }
        // Codes 112 to 123 are VK_F1 to VK_F12, mapped to shortcutLabels indexes 0 to 11; for
        // example, F3 (114) gives index 2. The key is consumed even when no label exists at that
        // index.
        if (keyEvent.getID() == 401 && keyEvent.getKeyCode() >= 112 && keyEvent.getKeyCode() <= 123) {
            if (this.menuBar.shortcutLabels.size() > keyEvent.getKeyCode() - 112) {
                this.menuBar.activateDocument((String) this.menuBar.shortcutLabels.get(keyEvent.getKeyCode() - 112));
            }
            return true;
        }
        return false;
    }
}
