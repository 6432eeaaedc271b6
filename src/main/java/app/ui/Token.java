/*
 * Holds one token read from script text: name is its text, key is its type, and position is its
 * start offset.
 */
package app.ui;

public final class Token
{
    public String name;
    public String key;
    private int position;

    public Token(String key, String name, int pos)
    {
        this.name = key;
        this.key = name;
        this.position = pos;
    }

    public final int getPosition()
    {
        return this.position;
    }

    /**
     * Prints as key(name, position).
     */
    public final String toString()
    {
        return this.key + "(" + this.name + ", " + this.position + ')';
    }
}
