/*
 * Spinner over a date model whose editor shows only hours, minutes and seconds, right-aligned.
 * getCalendar exposes the current value as a Calendar.
 */
package app.ui;

import java.util.Calendar;

import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

public final class TimeSpinner extends JSpinner {
  private Calendar calendar;

  public TimeSpinner() {
    super();
    setModel(new SpinnerDateModel());
    JSpinner.DateEditor editor = new JSpinner.DateEditor(this, "HH:mm:ss");
    editor.getTextField().setHorizontalAlignment(JTextField.RIGHT);
    setEditor(editor);
  }

  public Calendar getCalendar() {
    // One Calendar is created lazily and reused, so each call overwrites the instance that earlier
    // callers received.
    if (calendar == null) calendar = Calendar.getInstance();
    calendar.setTime(((SpinnerDateModel)getModel()).getDate());
    return calendar;
  }
}
