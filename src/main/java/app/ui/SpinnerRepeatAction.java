/*
 * Steps a spinner up or down: once for a button action, and repeatedly while the left mouse button
 * is held on an arrow. mousePressed records the spinner and starts a timer whose ticks call
 * actionPerformed with that recorded spinner. Release, focus loss or leaving the button stops the
 * timer. Re-entering restarts it while a press is still recorded. For date spinners, the calendar
 * field under the caret is the one stepped, and that field is selected again afterwards so repeats
 * keep acting on it.
 */
package app.ui;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;
import javax.swing.text.InternationalFormatter;

public final class SpinnerRepeatAction extends AbstractAction 
    implements FocusListener, MouseListener, UIResource {
    private Timer repeatTimer;
    private JSpinner spinner = null;
    /**
     * True steps with getNextValue, false with getPreviousValue.
     */
    private boolean forward;
    /**
     * The button whose action last stepped the spinner. Timer ticks stop once this button is no
     * longer pressed.
     */
    private JButton pressedButton = null;
    
    public SpinnerRepeatAction(String base, boolean forward) {
        super(base);
        this.forward = forward;
        // The first tick comes after 300 ms, then one every 60 ms. Holding for one second gives
        // timer steps at 300, 360 and so on up to 960 ms, 12 in all.
        this.repeatTimer = new Timer(60, this);
        this.repeatTimer.setInitialDelay(300);
    }

    public final void focusGained(FocusEvent e) {
    }

    /**
     * Losing focus ends a press: the timer stops, the spinner is forgotten, and the pressed
     * button's model is reset so it is not left drawn pressed.
     */
    public final void focusLost(FocusEvent e) {
        if (this.repeatTimer.isRunning()) {
            this.repeatTimer.stop();
        }
        this.spinner = null;
        if (this.pressedButton != null) {
            ButtonModel model = this.pressedButton.getModel();
            model.setPressed(false);
            model.setArmed(false);
            this.pressedButton = null;
        }
    }

    public final void mouseExited(MouseEvent e) {
        if (this.repeatTimer.isRunning()) {
            this.repeatTimer.stop();
        }
    }

    /**
     * Clearing both fields makes later ticks and mouseEntered do nothing until the next press.
     */
    public final void mouseReleased(MouseEvent e) {
        this.repeatTimer.stop();
        this.pressedButton = null;
        this.spinner = null;
    }

    public final void mousePressed(MouseEvent e) {
        // Other mouse buttons and disabled arrows start nothing.
        if (SwingUtilities.isLeftMouseButton(e) && e.getComponent().isEnabled()) {
            this.spinner = findSpinner(e);
            
            this.repeatTimer.start();
         
            KeyboardFocusManager focusManager =
                                KeyboardFocusManager.getCurrentKeyboardFocusManager();
            Component oppositeComponent = focusManager.getFocusOwner();
            // If focus is not already inside the spinner, focus moves to the component after the
            // spinner in its focus cycle. This happens only when that component lies inside the
            // spinner.
            if (this.spinner.isRequestFocusEnabled()
                    && !(oppositeComponent != null 
                       && SwingUtilities.isDescendingFrom(oppositeComponent, spinner))) {
                Container root = this.spinner.isFocusCycleRoot() ? spinner : this.spinner.getFocusCycleRootAncestor();
                if (root != null) {
                    FocusTraversalPolicy ftp = root.getFocusTraversalPolicy();
                    Component child = ftp.getComponentAfter(root, spinner);
                    if (child != null && SwingUtilities.isDescendingFrom(child, spinner)) {
                        child.requestFocus();
                    }
                }
            }
        }
    }

    public final void actionPerformed(ActionEvent e) {
        // Timer ticks use the spinner recorded by mousePressed. Any other event finds its spinner
        // from its own source and records the button that fired it.
        JSpinner aSpinner = this.spinner;

        if (!(e.getSource() instanceof Timer)) {
            aSpinner = findSpinner(e);
            if (e.getSource() instanceof JButton) {
                this.pressedButton = (JButton)e.getSource();
            }
        }
        else if (this.pressedButton != null &&
                 !this.pressedButton.getModel().isPressed()
                 && this.repeatTimer.isRunning()) {
            this.repeatTimer.stop();
            aSpinner = null;
            this.pressedButton = null;
        }
        
        if (aSpinner != null) {
            try {
                int calendarField = -1;
                JComponent editor = aSpinner.getEditor();

                // For a date editor, the caret position picks the calendar field to step. HOUR1 is
                // mapped to Calendar.HOUR because its getCalendarField gives -1.
                if (editor instanceof JSpinner.DateEditor) {
                    JSpinner.DateEditor dateEditor = (JSpinner.DateEditor)
                                     ((JSpinner.DefaultEditor)editor);
                    JFormattedTextField ftf = dateEditor.getTextField();
                    int start = ftf.getSelectionStart();
                    JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();

                    if (formatter instanceof InternationalFormatter) {
                        Format.Field[] fields = ((InternationalFormatter)formatter).
                                                                 getFields(start);
                        for (int counter = 0; counter < fields.length; counter++) {
                            if (fields[counter] instanceof DateFormat.Field) {
                                calendarField = (fields[counter] ==
                                          DateFormat.Field.HOUR1) ? Calendar.HOUR :
    ((DateFormat.Field)fields[counter]).getCalendarField();
                                if (calendarField != -1) {
                                    break;
                                }
                            }
                        }
                    }
                }

                // Typed text is committed first so that stepping starts from it. A parse failure
                // gives error feedback instead of a step.
                aSpinner.commitEdit();

                // The model's field is changed only when the caret found one; otherwise the
                // model's current field is stepped.
                if (calendarField != -1) {
                    ((SpinnerDateModel) aSpinner.getModel()).setCalendarField
                                                        (calendarField); 
                }
                Object value = this.forward ? aSpinner.getNextValue() :
                                              aSpinner.getPreviousValue();

                // A null value means the model's bound was reached, so the spinner is left as it
                // is.
                if (value != null) {
                    aSpinner.setValue(value);
                    JSpinner spinner = aSpinner;

                    JComponent valueEditor = spinner.getEditor();
                    if (valueEditor instanceof JSpinner.DateEditor) {
                        JSpinner.DateEditor dateEditor = (JSpinner.DateEditor)valueEditor;
                        JFormattedTextField ftf = dateEditor.getTextField();
                        Format format = dateEditor.getFormat();
                        Object value2;
                        SpinnerDateModel model;
                        DateFormat.Field field;

                        // The stepped field is found by formatting the new value into a character
                        // iterator whose runs carry field attributes.
                        if (format != null && (value2 = spinner.getValue()) != null &&
                              (field = DateFormat.Field.ofCalendarField(
                                           (model = dateEditor.getModel()).getCalendarField())) != null) {
                            try {
                                AttributedCharacterIterator iterator = format.
                                                  formatToCharacterIterator(value2);

                                // Calendar.HOUR maps back to HOUR0, so a format that uses HOUR1
                                // instead is tried with HOUR1. This matches the mapping made when
                                // the field was chosen.
                                if (!selectField(ftf, iterator, field)
                                           && field == DateFormat.Field.HOUR0) {
                                    selectField(ftf, iterator,
                                           DateFormat.Field.HOUR1);
                                }
                            } catch (IllegalArgumentException iae) {}
                        }
                    }

                }
            } catch (IllegalArgumentException iae) {
                // Error feedback replaces the step when setting or committing the value is
                // rejected.
                UIManager.getLookAndFeel().provideErrorFeedback(aSpinner);
            } catch (ParseException pe) {
                UIManager.getLookAndFeel().provideErrorFeedback(aSpinner);
            }
        }
    }

    /**
     * Scans the iterator for the first character that carries the field and selects that field's
     * run. For example, with the format HH:mm, minutes give the run from 3 to 5. Returns true once
     * the field is found, and false if no character carries it.
     */
    private static boolean selectField(JFormattedTextField ftf,
                         AttributedCharacterIterator iterator,
                         DateFormat.Field field) {
        // The run is selected only when it fits within the text's length, but finding the field
        // still returns true.
        int max = ftf.getDocument().getLength();
        iterator.first();
        do {
            Map attributes = iterator.getAttributes();

            if (attributes != null && attributes.containsKey(field)) {
                int start = iterator.getRunStart(field);
                int end = iterator.getRunLimit(field);
                if (start != -1 && end != -1) {
                    if (start <= max && end <= max) {
                        ftf.select(start, end);
                    }
                }
                return true;
            }
        } while (iterator.next() != CharacterIterator.DONE);
        return false;
    }

    /**
     * Walks up from the event source to the enclosing spinner. Returns null
     * if the source is not inside a spinner.
     */
    private static JSpinner findSpinner(AWTEvent e) {
        Object source = e.getSource();

        while ((source instanceof Component) && !(source instanceof JSpinner)) {
            source = ((Component)source).getParent();
        }
        return (source instanceof JSpinner) ? (JSpinner)source : null;
    }

    public final void mouseClicked(MouseEvent e) {
    }

    public final void mouseEntered(MouseEvent e) {
        // Entering restarts the repeat only while a press is recorded; release and focus loss
        // clear the spinner.
        if (spinner == null) {
            return;
        }
        if (!this.repeatTimer.isRunning()) {
            repeatTimer.start();
        }
    }
}
