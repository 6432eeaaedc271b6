/*
 * Holds, as plain package-visible fields with no behaviour, a chart reference, the last mouse
 * coordinates, the last key, mouse and wheel events, and the registered input listeners.
 */
package app.ui;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public final class InputState {
    GraphPanel chart;
    int mouseX;
    int mouseY;
    KeyEvent keyEvent;
    MouseEvent mouseEvent;
    MouseWheelEvent wheelEvent;
    MouseListener mouseListener;
    MouseMotionListener motionListener;
    MouseWheelListener wheelListener;
    KeyListener keyListener;
}
