/*
 * Mouse listener that empties a text area on a click, but only while its whole text still equals
 * the placeholder given at construction.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTextArea;

/**
 * Clears the text area when it is clicked
 * while it still shows the placeholder text.
 */
public final class PlaceholderClearListener extends MouseAdapter implements MouseListener {

    private JTextArea textArea;
    private String placeholder;
    private String replacementText;

    public PlaceholderClearListener(JTextArea textArea, String placeholder) {
        this.textArea = textArea;
        this.placeholder = placeholder;
        // Always the empty string, so a matching click clears the area completely.
        this.replacementText = "";
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        String fieldValue = textArea.getText();
        // Exact, case-sensitive match: once the text differs in any way, clicks leave it
        // untouched.
        if (placeholder.equals(fieldValue)) {
            textArea.setText(replacementText);
        }
    }
}
