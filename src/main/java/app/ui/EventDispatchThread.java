/*
 * Runs a single worker thread that delivers one input event at a time to the listeners carried
 * inside an InputState. post stores an event only when none is pending, so later posts are dropped
 * until the current one is handled. run waits on the thread's own monitor for up to one second per
 * pass. It then dispatches on the kind code read from mouseY and hands the event back to the
 * forwarder through dequeue. shutdown sets a flag and wakes the thread so the loop returns.
 * Listener exceptions are logged and do not end the loop.
 */
package app.ui;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.logging.Logger;

public class EventDispatchThread extends Thread {

    private InputForwarder handler;
    private boolean stopped;
    private InputState event;
    private boolean pending;
    private static final Logger log = Logger.getLogger(EventDispatchThread.class.getName());

    public EventDispatchThread(InputForwarder handler) {
        this.handler = handler;
        // Priority 10 is the highest Java thread priority.
        setPriority(10);
    }

    /**
     * The caller gets no signal when the event is dropped because one is still pending; notify
     * wakes a run loop that is waiting.
     */
    public final void post(InputState event) {
        synchronized (this) {
            if (!pending) {
                this.event = event;
                pending = true;
                notify();
            }
        }
    }

    /**
     * Calling this twice has no further effect; notify makes run return at once instead of waiting
     * out the one-second timeout.
     */
    public final void shutdown() {
        synchronized (this) {
            if (!stopped) {
                stopped = true;
                notify();
            }
        }
    }

    public void run() {
        while (!stopped) {
            try {
                synchronized (this) {
                    if (!pending) {
                        // The timed wait lets the loop re-check stopped even without a notify; an
                        // interrupt is swallowed and the loop goes on.
                        wait(1000);
                    }
                }
            } catch (InterruptedException ex) {
            }
            if (stopped) {
                return;
            }
            if (pending) {
                try {
                    // Kind codes: 0 scrolls the chart to mouseX, 1 is a mouse event, 2 motion, 3
                    // wheel, 4 key; any other code dispatches nothing, but the event is still
                    // dequeued.
                    switch (event.mouseY) {
                        case 3: // mouse wheel event
                            event.wheelListener.mouseWheelMoved(event.wheelEvent);
                            break;
                        case 0:
                            event.chart.scrollTo(event.mouseX);
                            break;
                        case 1: // mouse event
                            // IDs not listed here, such as MOUSE_DRAGGED, reach no listener.
                            switch (event.mouseEvent.getID()) {
                                case MouseEvent.MOUSE_CLICKED:
                                    event.mouseListener.mouseClicked(event.mouseEvent);
                                    break;
                                case MouseEvent.MOUSE_RELEASED:
                                    event.mouseListener.mouseReleased(event.mouseEvent);
                                    break;
                                case MouseEvent.MOUSE_PRESSED:
                                    event.mouseListener.mousePressed(event.mouseEvent);
                                    break;
                                case MouseEvent.MOUSE_ENTERED:
                                    event.mouseListener.mouseEntered(event.mouseEvent);
                                    break;
                                case MouseEvent.MOUSE_EXITED:
                                    event.mouseListener.mouseExited(event.mouseEvent);
                            }
                            break;
                        case 4: // key event
                            switch (event.keyEvent.getID()) {
                                case KeyEvent.KEY_RELEASED:
                                    event.keyListener.keyReleased(event.keyEvent);
                                    break;
                                case KeyEvent.KEY_PRESSED:
                                    event.keyListener.keyPressed(event.keyEvent);
                                    break;
                                case KeyEvent.KEY_TYPED:
                                    event.keyListener.keyTyped(event.keyEvent);
                            }
                            break;
                        case 2: // mouse motion event
                            switch (event.mouseEvent.getID()) {
                                case MouseEvent.MOUSE_MOVED:
                                    event.motionListener.mouseMoved(event.mouseEvent);
                                    break;
                                case MouseEvent.MOUSE_DRAGGED:
                                    event.motionListener.mouseDragged(event.mouseEvent);
                            }
                            break;
                            
                    }
                } catch (Exception ex) {
                    // The message is empty; the event is still cleared and dequeued below, even
                    // after a failure.
                    ErrorLog.logWarning(log, "", ex);
                }
                // Clearing pending before dequeue lets post accept the next event.
                pending = false;
                handler.dequeue(event);
            }
        }
    }

}
