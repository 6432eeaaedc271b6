/*
 * Simple value holder for one legend line: a title, a subtitle and its colour.
 */
package app.ui;

import java.awt.Color;

public final class LegendEntry
{
    protected Color color;

    protected String title;

    protected String subtitle;


    public LegendEntry(String title, String subtitle, Color color)
    {
        this.title = title;
        this.subtitle = subtitle;
        this.color = color;
    }
}
