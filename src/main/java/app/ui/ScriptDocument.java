/*
 * Styled document for a script editor that re-colours the whole text after every insert or removal
 * and re-indents it after a typed newline. Colours come from the SyntaxTokens settings and the
 * shared TextStyles, set up in the constructor. highlight relies on the styles "default",
 * "linecomment" and "Error" and on styles named after token types. autoIndent rewrites the text
 * through the given JTextPane. Both passes tokenize with RegexMatcher over the settings, and
 * failures are logged rather than thrown.
 */
package app.ui;

import java.awt.Font;
import java.util.logging.Logger;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

public final class ScriptDocument extends DefaultStyledDocument
{
    private static final Logger logger = Logger.getLogger(ScriptDocument.class.getName());
    private SyntaxTokens settings;
    private JTextPane pane;

    public ScriptDocument(SyntaxTokens settings, JTextPane pane, Font font)
    {
        this.pane = pane;
        this.settings = settings;

        // TextStyles is reset before this document's styles are built, and then the settings and
        // TextStyles register their styles here with the same font.
        TextStyles.resetStyles();
        Style style = getStyle("default");
        StyleConstants.setFontFamily(style, font.getName());
        StyleConstants.setFontSize(style, font.getSize());
        StyleConstants.setForeground(style, ChartController.textColor);
        StyleConstants.setBackground(style, ChartController.backgroundColor);
        this.settings.applyStyles(font, this);
        TextStyles.applyStyles(font, this);
    }

    public final void insertString(int offset, String str, AttributeSet a)
        throws BadLocationException
    {
        super.insertString(offset, str, a);
        // Only a single inserted newline triggers re-indenting; pasted text that contains newlines
        // is only re-highlighted.
        if (str.equals("\n"))
            autoIndent(offset);
        // -1 marks no error line.
        highlight(-1);
    }

    public final void remove(int offs, int len)
        throws BadLocationException
    {
        super.remove(offs, len);
        highlight(-1);
    }

    // Re-indents the whole text by its if/while/for nesting and keeps the caret on the edited line.
    public final void autoIndent(int offset)
    {
        try
        {
            // Stack of open blocks: 0 for if, 1 for while, 2 for for.
            ListStack tokens = new ListStack();

            String text = this.getText(0, this.getLength());

            int minIndent = 0;
            ListStack lines = new ListStack();
            StringBuffer buf = new StringBuffer("");
            int currOffset = 0;
            int numLine = 0;

            // Splits on '\n'. The line that contains offset, the position of the newline just
            // typed, becomes numLine. Text after the last newline forms a final line only when it
            // is not empty, so a trailing newline adds no empty line.
            int lastIndex = 0;
            while ((minIndent = text.indexOf(10, lastIndex)) != -1)
            {
                lines.add(text.substring(lastIndex, minIndent));
                if ((offset >= lastIndex) && (offset <= minIndent)) {
                    numLine = lines.size() - 1;
                }
                lastIndex = minIndent + 1;
            }
            if (lastIndex < text.length()) {
                lines.add(text.substring(lastIndex));
            }
            // Current block depth, which is the number of tabs written after each line.
            int lineCount = 0;
            for (int i = 0; i < lines.size(); i++)
            {
                String line = (String)lines.get(i);
                String trimmedLine = line.trim().toLowerCase();
                // A line that starts with a closer of the innermost block drops one of the tabs
                // appended after the previous line, so only that line sits one level out; else and
                // elsif dedent without popping, so the lines after them return to the block's
                // depth.
                if ((trimmedLine.startsWith("endif")) || (trimmedLine.startsWith("else")) || (trimmedLine.startsWith("elsif")))
                {
                    if ((tokens.size() > 0) && (((Integer)tokens.peek()).intValue() == 0)) {
                        buf = buf.deleteCharAt(buf.length() - 1);
                    }
                }
                else if (trimmedLine.startsWith("wend"))
                {
                    if ((tokens.size() > 0) && (((Integer)tokens.peek()).intValue() == 1)) {
                        buf = buf.deleteCharAt(buf.length() - 1);
                    }
                }
                else if ((trimmedLine.startsWith("next")) && (tokens.size() > 0) && (((Integer)tokens.peek()).intValue() == 2)) {
                    buf = buf.deleteCharAt(buf.length() - 1);
                }
                // Keywords are matched on the lower-cased line, so any case counts, but the line
                // is written back trimmed with its own case.
                RegexMatcher tokenReader = new RegexMatcher(this.settings, trimmedLine);
                Token pt = null;
                while ((pt = tokenReader.nextToken()) != null)
                {
                    if (pt.name.equals("if"))
                    {
                        tokens.add(new Integer(0));
                        lineCount++;
                    }
                    else if (pt.name.equals("while"))
                    {
                        tokens.add(new Integer(1));
                        lineCount++;
                    }
                    else if (pt.name.equals("for"))
                    {
                        tokens.add(new Integer(2));
                        lineCount++;
                    }
                    else if (pt.name.equals("endif"))
                    {
                        // A closer pops only when it matches the innermost open block; unmatched
                        // closers leave the depth unchanged.
                        if ((tokens.size() > 0) && (((Integer)tokens.peek()).intValue() == 0))
                        {
                            tokens.remove(tokens.size() - 1);
                            lineCount--;
                        }
                    }
                    else if (pt.name.equals("wend"))
                    {
                        if ((tokens.size() > 0) && (((Integer)tokens.peek()).intValue() == 1))
                        {
                            tokens.remove(tokens.size() - 1);
                            lineCount--;
                        }
                    }
                    else if ((pt.name.equals("next")) && (tokens.size() > 0) && (((Integer)tokens.peek()).intValue() == 2))
                    {
                        tokens.remove(tokens.size() - 1);
                        lineCount--;
                    }
                }
                // Leading whitespace is replaced by tabs for the depth after this line, and those
                // tabs become the next line's indent.
                buf.append(line.trim() + "\n");
                for (int j = 0; j < lineCount; j++)
                {
                    buf.append('\t');
                }
                // The caret goes after this line's newline and indent. For example, typing a
                // newline after "if x then" gives buf "if x then\n\t" and caret 11, the start of
                // the indented new line.
                if (i == numLine) {
                    currOffset = buf.length();
                }
            }
            // A document holding only a newline yields "\n" and is left as it is.
            if (!buf.toString().equals("\n"))
            {
                this.pane.setText(buf.toString());
                this.pane.setCaretPosition(currOffset);
            }
        }
        catch (Exception e)
        {
            ErrorLog.logWarning(logger, e);
        }
    }

    // Styles tokens and {...} comments; a selected line (1-based, -1 for none) gets the "Error" style.
    public final void highlight(int selectedline)
    {
        try
        {
            String currLine = null;
            int currLineStart = 0;

            String content = getText(0, getLength());

            // The whole text is first reset to the default style with replace set, so highlights
            // from earlier calls are cleared.
            setCharacterAttributes(0, getLength(), getStyle("default"), true);
            if (selectedline != -1)
            {
                String sourceCode = getText(0, getLength());
                int currLineNo = 0;
                int nextLineStart = 0;

                int beginning = 0;
                while ((beginning = sourceCode.indexOf(10, nextLineStart)) != -1)
                {
                    // Any selected line below 1 other than -1 falls on the first line, as 1 does.
                    if (currLineNo == Math.max(0, selectedline - 1))
                    {
                        currLineStart = nextLineStart;
                        currLine = sourceCode.substring(nextLineStart, beginning);
                    }
                    nextLineStart = beginning + 1;
                    currLineNo++;
                }
                // The last line has no newline after it, so it is checked after the loop; for
                // "a\nbc" and selectedline 2 the line is "bc", starting at 2.
                if ((nextLineStart < sourceCode.length()) && (currLineNo == Math.max(0, selectedline - 1)))
                {
                    currLineStart = nextLineStart;
                    currLine = sourceCode.substring(nextLineStart);
                }
            }
            RegexMatcher tokenReader = new RegexMatcher(this.settings, content);
            int count = this.settings.getTokenCount();

            int commentStart = -1;
            Token pt;
            while ((pt = tokenReader.nextToken()) != null)
            {
                int pos = pt.getPosition();
                String type = pt.key;
                String name = pt.name;
                int len = name.length();
                // A comment opens at the first token starting with "{" and closes at the first
                // token, possibly the same one, containing "}"; inner "{" are ignored. For
                // example, "{" at 10 and "x}" at 14 give length 14 - 10 + 1 + 1 = 6, covering
                // offsets 10 to 15.
                if ((commentStart == -1) && (name.startsWith("{"))) {
                    commentStart = pos;
                }
                if ((commentStart != -1) && (name.indexOf("}") != -1))
                {
                    setCharacterAttributes(commentStart, 
                            pos - commentStart + name.indexOf("}") + 1, getStyle("linecomment"), false);

                    commentStart = -1;
                }
                // A token whose type has a colour in the settings gets that type's style;
                // otherwise it gets the style TextStyles finds for its text, if any. Styles merge
                // rather than replace.
                for (int i = 0; i < count; i++)
                {
                    String tokType = this.settings.getTokenName(i);
                    if (type.equals(tokType))
                    {
                        if (this.settings.getTokenColor(i) == null)
                        {
                            String name2 = TextStyles.findStyleName(name);
                            if (name2 != null)
                            {
                                setCharacterAttributes(pos, len, getStyle(name2), false);
                            }
                        }
                        else
                        {
                            setCharacterAttributes(pos, len, getStyle(tokType), false);
                        }
                    }
                }
            }
            // The error line is styled last, merging over the token and comment styles.
            if (currLine != null)
            {
                setCharacterAttributes(currLineStart, 
                        currLine.length(), getStyle("Error"), false);
            }
        }
        catch (Exception e)
        {
            ErrorLog.logWarning(logger, e);
        }
    }
}
