/*
 * Forwards AWT key, mouse, motion and wheel events through a single background dispatch thread.
 * Attaching registers this object on a component. Each incoming event is then wrapped in an
 * InputState that holds a kind code in mouseY (1 mouse, 2 motion, 3 wheel, 4 key) and the source
 * component as its listener. enqueue hands a state to the dispatcher only when the queue was
 * empty. Otherwise the state waits until dequeue removes the finished head and posts the next one.
 * Pending states superseded by a newer one of the same kind, listener and event ID are dropped, so
 * bursts of moves or drags collapse to the latest.
 */
package app.ui;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public final class InputForwarder implements KeyListener, MouseListener, MouseMotionListener, MouseWheelListener
{
    private EventDispatchThread dispatcher;
    /**
     * Index 0 holds the state currently handed to the dispatcher, and later entries wait their
     * turn.
     */
    private ListStack pendingEvents;
    /**
     * Once this is set, enqueue ignores new states and dequeue posts nothing more.
     */
    private boolean stopped;

    public InputForwarder()
    {
        pendingEvents = new ListStack();
        dispatcher = new EventDispatchThread(this);
        dispatcher.start();
    }

    /**
     * Shuts down and interrupts the thread and drops the reference. stop, enqueue and dequeue all
     * share this object's lock, so no post can interleave with the shutdown.
     */
    public synchronized void stop()
    {
        stopped = true;
        if(dispatcher != null)
        {
            dispatcher.shutdown();
            dispatcher.interrupt();
            dispatcher = null;
        }
    }

    public synchronized void enqueue(InputState state)
    {
        if(stopped)
            return;
        if(pendingEvents.isEmpty())
        {
            pendingEvents.add(state);
            dispatcher.post(state);
            return;
        }
        // The head of the queue is being dispatched; older pending events of the same kind are dropped.
        ListStack tempStack = (ListStack)pendingEvents.clone();
        for(int i = 1; i < tempStack.size(); i++)
        {
            InputState s = (InputState)tempStack.get(i);
            boolean flag = state.mouseY == s.mouseY;
            // Example: with queue [press, move A], a new move B from the same component with the
            // same event ID removes move A, leaving [press, move B]. Kind 0 compares only the
            // chart field, and unknown kinds never match.
            if(state.mouseY == 1)
                flag = flag && state.mouseListener == s.mouseListener && state.mouseEvent.getID() == s.mouseEvent.getID();
            else
            if(state.mouseY == 2)
                flag = flag && state.motionListener == s.motionListener && state.mouseEvent.getID() == s.mouseEvent.getID();
            else
            if(state.mouseY == 3)
                flag = flag && state.wheelListener == s.wheelListener && state.wheelEvent.getID() == s.wheelEvent.getID();
            else
            if(state.mouseY == 4)
                flag = flag && state.keyListener == s.keyListener && state.keyEvent.getID() == s.keyEvent.getID();
            else
            if(state.mouseY == 0)
                flag = flag && state.chart == s.chart;
            else
                flag = false;
            if(flag)
                pendingEvents.remove(tempStack.get(i));
        }

        pendingEvents.add(state);
    }

    public synchronized void dequeue(InputState state)
    {
        pendingEvents.remove(state);
        if(!stopped && !pendingEvents.isEmpty())
        {
            InputState nextState = (InputState)pendingEvents.get(0);
            dispatcher.post(nextState);
        }
    }

    /**
     * The argument must be a Component, or the cast throws ClassCastException. The forwarder, not
     * the listener, is registered, and each event is later routed back to its source component.
     */
    public final void attachMouseListener(MouseListener listener)
    {
        ((Component)listener).addMouseListener(this);
    }

    public final void attachMouseMotionListener(MouseMotionListener listener)
    {
        ((Component)listener).addMouseMotionListener(this);
    }

    public final void attachMouseWheelListener(MouseWheelListener listener)
    {
        ((Component)listener).addMouseWheelListener(this);
    }

    public final void attachKeyListener(KeyListener listener)
    {
        ((Component)listener).addKeyListener(this);
    }

    public final void mouseClicked(MouseEvent event)
    {
        queueMouseEvent(event);
    }

    public final void mouseEntered(MouseEvent event)
    {
        queueMouseEvent(event);
    }

    public final void mouseExited(MouseEvent event)
    {
        queueMouseEvent(event);
    }

    public final void mousePressed(MouseEvent event)
    {
        queueMouseEvent(event);
    }

    public final void mouseReleased(MouseEvent event)
    {
        queueMouseEvent(event);
    }

    public final void mouseDragged(MouseEvent event)
    {
        queueMouseMotionEvent(event);
    }

    public final void mouseMoved(MouseEvent event)
    {
        queueMouseMotionEvent(event);
    }

    public final void mouseWheelMoved(MouseWheelEvent event)
    {
        InputState output = new InputState();
        // The source component is cast back to the listener type, so it must implement the
        // matching listener interface.
        MouseWheelListener listener = (MouseWheelListener)event.getComponent();
        InputState output0 = output;
        MouseWheelEvent event0 = event;
        
        output.mouseY = 3;
        output0.wheelListener = listener;
        output0.wheelEvent = event0;
        enqueue(output);
    }

    public final void keyPressed(KeyEvent event)
    {
        queueKeyEvent(event);
    }

    public final void keyReleased(KeyEvent event)
    {
        queueKeyEvent(event);
    }

    public final void keyTyped(KeyEvent event)
    {
        queueKeyEvent(event);
    }

    private void queueMouseEvent(MouseEvent event)
    {
        InputState output = new InputState();
        MouseListener listener = (MouseListener)event.getComponent();
        InputState output0 = output;
        MouseEvent event0  = event;
        
        output.mouseY  = 1;
        output0.mouseListener = listener;
        output0.mouseEvent = event0;
        enqueue(output);
    }

    private void queueMouseMotionEvent(MouseEvent event)
    {
        InputState output = new InputState();
        MouseMotionListener listener = (MouseMotionListener)event.getComponent();
        InputState output0  = output;
        MouseEvent event0  = event;
        
        output.mouseY  = 2;
        output0.motionListener = listener;
        output0.mouseEvent = event0;
        enqueue(output);
    }

    private void queueKeyEvent(KeyEvent event)
    {
        InputState output = new InputState();
        KeyListener listener = (KeyListener)event.getComponent();
        InputState output0  = output;
        KeyEvent event0 = event;
        
        output.mouseY = 4;
        output0.keyEvent = event0;
        output0.keyListener = listener;
        enqueue(output);
    }
}
