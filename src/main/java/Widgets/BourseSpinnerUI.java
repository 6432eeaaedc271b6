/*
 * Provides a Swing spinner delegate whose layout and property-change listener both come from
 * SpinnerLayout, plus static helpers that other code can call. The helpers match each child's
 * enabled state to the spinner and swap a look-and-feel editor border for the shared
 * "Spinner.editorBorder". Two shared focus listeners serve editor text fields. Both find the
 * enclosing JSpinner by walking up the component tree, so they work for any editor placed inside a
 * spinner: one repaints the spinner, the other re-sends the focus event to the spinner's own
 * listeners with the spinner as source.
 */
package Widgets;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicSpinnerUI;

import app.ui.SpinnerLayout;

/**
 * Spinner delegate beside the other Bourse UIs: an editor and one arrow column laid out by
 * SpinnerLayout, which also follows the spinner's property changes.
 */
public class BourseSpinnerUI extends BasicSpinnerUI {

	/** Repaints the spinner around an editor text field that gains or loses the focus. */
	public static final FocusListener editorFocusListener = new FocusAdapter() {
		// Gaining and losing focus are handled alike, so the spinner is repainted on both edges of
		// a focus change.
		public void focusGained(FocusEvent e) {
			repaintSpinner(e);
		}

		public void focusLost(FocusEvent e) {
			repaintSpinner(e);
		}
	};

	/** Hands the focus events of the editor's text field on to the spinner's own listeners. */
	public static final FocusListener spinnerFocusListener = new FocusAdapter() {
		// Both focus edges go through forward, which uses the event ID to pick the listener
		// method.
		public void focusGained(FocusEvent e) {
			forward(e);
		}

		public void focusLost(FocusEvent e) {
			forward(e);
		}
	};

	/**
	 * Swing calls this factory once per spinner; each call returns a new delegate because
	 * BasicSpinnerUI keeps its spinner in an instance field.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new BourseSpinnerUI();
	}

	/**
	 * The size of an empty slot of the layout.
	 */
	public static Dimension emptySize() {
		// A new Dimension on every call, so a caller that changes the returned object cannot
		// change later results.
		return new Dimension(0, 0);
	}

	/**
	 * Enables the arrows and the editor's text field as the spinner is.
	 */
	public static void updateEnabledState(BourseSpinnerUI ui) {
		// Before installUI sets the spinner field, or after uninstall clears it, there is nothing
		// to update.
		if (ui.spinner == null) {
			return;
		}
		boolean enabled = ui.spinner.isEnabled();
		Component[] children = ui.spinner.getComponents();
		for (int i = 0; i < children.length; i++) {
			// The editor panel and its text field are both set, because disabling a Swing
			// container does not disable the components inside it.
			children[i].setEnabled(enabled);
			if (children[i] instanceof JSpinner.DefaultEditor) {
				((JSpinner.DefaultEditor) children[i]).getTextField().setEnabled(enabled);
			}
		}
	}

	/**
	 * A border the look and feel put on the editor is replaced by the spinner's editor border, so
	 * that the spinner draws one border around editor and arrows.
	 */
	public static void updateEditorBorder(BourseSpinnerUI ui, JComponent editor) {
		// Only a border that is null or came from the look and feel (a UIResource) is replaced; a
		// border the application set on the editor itself is kept.
		if (editor.getBorder() instanceof UIResource || editor.getBorder() == null) {
			Border border = UIManager.getBorder("Spinner.editorBorder");
			// The identity check skips setBorder when the editor already has this border, and a
			// null from UIManager leaves the editor as it is.
			if (border != null && border != editor.getBorder()) {
				editor.setBorder(border);
			}
		}
	}

	private static void repaintSpinner(FocusEvent e) {
		// getAncestorOfClass returns null when the component is not inside a JSpinner, for example
		// after the editor was removed, and then nothing happens.
		Component spinner = SwingUtilities.getAncestorOfClass(JSpinner.class, e.getComponent());
		if (spinner != null) {
			spinner.repaint();
		}
	}

	private static void forward(FocusEvent e) {
		Component spinner = SwingUtilities.getAncestorOfClass(JSpinner.class, e.getComponent());
		if (spinner != null) {
			// The listener array is taken once, before any listener runs.
			FocusListener[] listeners = spinner.getFocusListeners();
			// A new event is built with the spinner as source, so the spinner's listeners see the
			// spinner rather than the text field; the ID, the temporary flag and the opposite
			// component are copied over.
			FocusEvent event = new FocusEvent(spinner, e.getID(), e.isTemporary(), e.getOppositeComponent());
			for (int i = 0; i < listeners.length; i++) {
				// Only FOCUS_GAINED goes to focusGained; every other ID, which here can only be
				// FOCUS_LOST, goes to focusLost.
				if (e.getID() == FocusEvent.FOCUS_GAINED) {
					listeners[i].focusGained(event);
				} else {
					listeners[i].focusLost(event);
				}
			}
		}
	}

	protected LayoutManager createLayout() {
		// Each call makes its own SpinnerLayout, so the installed layout and the registered
		// property-change listener are two separate objects.
		return new SpinnerLayout();
	}

	protected PropertyChangeListener createPropertyChangeListener() {
		return new SpinnerLayout();
	}

	public void replaceEditor(JComponent oldEditor, JComponent newEditor) {
		// Adds nothing to BasicSpinnerUI's editor replacement.
		super.replaceEditor(oldEditor, newEditor);
	}
}
