package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ModeActionDialog extends ManagedWindow implements ActionListener {

    public ModeActionDialog() {
    }

    public final void actionPerformed(ActionEvent actionevent) {
        String s = actionevent.getActionCommand();
        // Only this command is handled, and it hides the window. Other commands are ignored.
        if (s.equals("MODEACTIONPLISTCLOSE"))
            setVisible(false);
    }
}
