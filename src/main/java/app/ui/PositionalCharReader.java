package app.ui;

import java.io.IOException;
import java.io.Reader;

/**
* A character reader with line/column position tracking and a backup
* buffer.
*/
public final class PositionalCharReader {
    public int bufferPosition = -1;  ///< Index of the last character read
    int tokenBegin;             ///< Index of the first character of the current token
    private int bufferSize;     ///< Capacity of the buffer
    private int line = 1;       ///< Current line number
    private int column = 0;     ///< Current column number
    private Reader reader;      ///< Underlying character stream
    private char[] buffer;      ///< Internal character buffer
    private int[] bufferLines;  ///< Line number for each buffered character
    private int[] bufferColumns;///< Column number for each buffered character
    private int bufferFill = 0; ///< Index after the last character read from the stream
    private boolean prevCharIsCR = false; ///< True when the previous character was a carriage return
    private boolean prevCharIsLF = false; ///< True when the previous character was a line feed
    private int backupCount = 0; ///< Number of characters backed up (to be re-read)
    private int bufferLimit;    ///< Index up to which the buffer may be filled
    private int tabSize = 8;    ///< Tab width for column calculation

    /**
    * Grows the buffer by 2048 characters, moving the current token to the front.
    */
    private void shiftBuffer(boolean wrap) {
        // With wrap, the token runs from tokenBegin to the buffer end and continues from 0 up to
        // bufferPosition. Both pieces are laid out in order at the front.
        char[] newBuffer = new char[this.bufferSize + 2048];
        int[] newLines = new int[this.bufferSize + 2048];
        int[] newColumns = new int[this.bufferSize + 2048];
        try {
            if (wrap) {
                System.arraycopy(buffer, tokenBegin, newBuffer, 0, bufferSize - tokenBegin);
                System.arraycopy(buffer, 0, newBuffer, bufferSize - tokenBegin, bufferPosition);
                this.buffer = newBuffer;

                System.arraycopy(this.bufferLines, tokenBegin, newLines, 0, bufferSize - tokenBegin);
                System.arraycopy(this.bufferLines, 0, newLines, bufferSize - tokenBegin, bufferPosition);
                this.bufferLines = newLines;

                System.arraycopy(bufferColumns, tokenBegin, newColumns, 0, bufferSize - tokenBegin);
                System.arraycopy(bufferColumns, 0, newColumns, bufferSize - tokenBegin, bufferPosition);
                bufferColumns = newColumns;

                bufferFill = bufferPosition += (bufferSize - tokenBegin);
            } else {
                System.arraycopy(buffer, tokenBegin, newBuffer, 0, bufferSize - tokenBegin);
                buffer = newBuffer;

                System.arraycopy(bufferLines, tokenBegin, newLines, 0, bufferSize - tokenBegin);
                bufferLines = newLines;

                System.arraycopy(bufferColumns, tokenBegin, newColumns, 0, bufferSize - tokenBegin);
                bufferColumns = newColumns;

                bufferFill = bufferPosition -= tokenBegin;
            }
        } catch (Throwable e) {
            // Copy failures surface as Error, not IOException.
            throw new Error(e.getMessage());
        }
        this.bufferSize += 2048;
        bufferLimit = this.bufferSize;
        tokenBegin = 0;
    }

    /**
    * Reads the next character from the stream.
    */
    public final char readChar() throws IOException {
        int charsRead;

        // Backed-up characters are returned again without updating line and column, which were
        // recorded on the first read.
        if (backupCount > 0) {
            backupCount--;
            // The buffer is circular, so the position wraps to 0 at its end.
            if (++bufferPosition == this.bufferSize)
                bufferPosition = 0;

            return this.buffer[bufferPosition];
        }

        if (++bufferPosition >= bufferFill) {
            if (bufferFill == bufferLimit) {
                // Buffer exhausted - need to refill
                if (this.bufferLimit == this.bufferSize) {
                    // Limit is at the end of the buffer
                    if (this.tokenBegin > 2048) {
                        // Enough room before the token - wrap to the beginning
                        bufferFill = bufferPosition = 0;
                        bufferLimit = tokenBegin;
                    } else if (this.tokenBegin < 0) {
                        // No valid token - reset buffer
                        bufferFill = bufferPosition = 0;
                    } else {
                        // Grow the buffer to make room
                        shiftBuffer(false);
                    }
                } else if (this.bufferLimit > this.tokenBegin) {
                    // Read to end of buffer
                    bufferLimit = this.bufferSize;
                } else if (this.tokenBegin - this.bufferLimit < 2048) {
                    // Not enough room before the token - grow the buffer
                    shiftBuffer(true);
                } else {
                    // Enough room - read up to token begin
                    bufferLimit = tokenBegin;
                }
            }

            try {
                charsRead = reader.read(buffer, bufferFill, bufferLimit - bufferFill);
                if (charsRead == -1) {
                    reader.close();
                    // End of stream is reported as an IOException after closing the reader.
                    throw new IOException();
                }
                bufferFill += charsRead;
            } catch (IOException e) {
                // Undoes the failed advance so the position stays on the last valid character.
                bufferPosition--;
                backup(0);
                if (tokenBegin == -1)
                    tokenBegin = bufferPosition;

                throw e;
            }
        }

        char c = buffer[bufferPosition];
        column++;
        // A line break is counted on the character after it, so a newline reports the line it
        // ends. CR followed by LF counts once.
        if (prevCharIsLF) {
            prevCharIsLF = false;
            column = 1;
            line++;
        } else if (prevCharIsCR) {
            prevCharIsCR = false;
            if (c == '\n') {
                prevCharIsLF = true;
            } else {
                column = 1;
                line++;
            }
        }

        switch (c) {
            case '\r':
                prevCharIsCR = true;
                break;
            case '\n':
                prevCharIsLF = true;
                break;
            case '\t':
                column--;
                // Moves to the next tab stop. With tabSize 8, a tab after two characters is
                // reported at column 8.
                column += (tabSize - column % tabSize);
                break;
            default:
        }

        bufferLines[bufferPosition] = line;
        bufferColumns[bufferPosition] = column;
        return c;
    }

    /**
    * Returns the column number for the character at the current buffer position.
    */
    public final int getBufferColumn() {
        return bufferColumns[bufferPosition];
    }

    /**
    * Returns the line number for the character at the current buffer position.
    */
    public final int getBufferLine() {
        return bufferLines[bufferPosition];
    }

    /**
    * Returns the column number at the start of the current token.
    */
    public final int getTokenColumn() {
        return bufferColumns[tokenBegin];
    }

    /**
    * Returns the line number at the start of the current token.
    */
    public final int getTokenLine() {
        return bufferLines[tokenBegin];
    }

    /**
    * Backs up the reader by n characters so they can be re-read.
    */
    public final void backup(int amount) {
        backupCount += amount;
        // Moving back past 0 wraps to the buffer end.
        if ((bufferPosition -= amount) < 0)
            bufferPosition += bufferSize;
    }

    private PositionalCharReader(Reader reader, int startLine, int startColumn, int size) {
        this.reader = reader;
        line = startLine;
        // Stored one lower because each read increments the column first.
        column = startColumn - 1;

        bufferLimit = bufferSize = 4096;
        buffer = new char[4096];
        bufferLines = new int[4096];
        bufferColumns = new int[4096];
    }

    public PositionalCharReader(Reader reader, int startLine, int startColumn) {
        this(reader, startLine, startColumn, 4096);
    }

    /**
    * Returns the current token image as a string.
    */
    public final String getImage() {
        // A token that wraps past the buffer end is joined from its two pieces.
        if (bufferPosition >= tokenBegin)
            return new String(buffer, tokenBegin, bufferPosition - tokenBegin + 1);
        else
            return (new StringBuffer(new String(buffer, tokenBegin, bufferSize - tokenBegin))).append(new String(buffer, 0, bufferPosition + 1)).toString();
    }
}
