/*
 * Gives each text pane a document that colours code in one font; the constructor also sets that
 * font on the pane.
 */
package app.ui;

import java.awt.Font;

import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.StyledEditorKit;

/**
 * Editor kit of the ProBuilder code panes: its documents are ScriptDocuments, which colour the
 * program with SyntaxTokens and TextStyles in the given font.
 */
public final class MonoDocumentEditorKit extends StyledEditorKit {
    private final Font font;
    private final JTextPane pane;

    public MonoDocumentEditorKit(Font font, JTextPane pane) {
        this.font = font;
        this.pane = pane;
        pane.setFont(font);
    }

    public final Document createDefaultDocument() {
        // Each call makes a new SyntaxTokens, so documents created by this kit do not share a
        // SyntaxTokens instance.
        return new ScriptDocument(new SyntaxTokens(), pane, font);
    }
}
