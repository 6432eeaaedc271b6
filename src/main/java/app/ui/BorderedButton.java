/*
 * Abstract Swing component that listens to its own mouse events and draws a one-pixel bevel in
 * shades of the controller's highlight color. The bevel is raised while hovered and sunken while
 * pressed or selected. The mouse handlers update the hovered, pressed and selected flags and
 * repaint, and paintBorder reads those flags to choose the look. A toggleable button flips
 * selected on every press. The offset, corner and padding fields are package-visible, and their
 * setters repaint.
 */
package app.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 * Component with a border drawn raised when hovered and sunken when pressed or selected
 */
public abstract class BorderedButton extends JComponent implements MouseListener {
    public boolean pressed = false;
    int offsetX = 2;
    int offsetY = 2;
    int cornerSize = 2;
    int padding = 2;
    private boolean hovered = false;
    boolean selected = false;
    boolean toggleable = false; // selected state toggles on each mouse press

    public BorderedButton()
    {
        super();
        addMouseListener(this);
    }

    /**
     * Private, so selected is only set from outside together with toggleable, through the
     * two-argument constructor.
     */
    private BorderedButton(boolean x)
    {
        this();
        selected = x;
    }

    public BorderedButton(boolean x, boolean y)
    {
        this(x);
        toggleable = y;
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
        hovered = true;
        repaint();
    }

    public void mouseExited(MouseEvent e)
    {
        // Leaving also clears pressed, so the bevel stops looking sunken as soon as the pointer
        // leaves, even before the button is released.
        pressed = false;
        hovered = false;
        repaint();
    }

    public void mousePressed(MouseEvent e)
    {
        pressed = true;
        // The toggle happens on press, not release, so a press that is dragged off the button
        // still changes selected.
        if (toggleable)
            selected = !selected;
        repaint();
    }

    public void mouseReleased(MouseEvent e)
    {
        pressed = false;
        repaint();
    }

    protected void paintBorder(Graphics g)
    {
        Color color = ChartController.getHighlightColor();

        // draw button lines
        if (selected || (pressed && isEnabled()))
            {
                // Sunken look: top and left edges darker (lighten by -50), bottom and right edges
                // lighter (+30). A disabled button is drawn sunken only while selected.
                g.setColor(ColorUtils.lighten(color, -50));
                g.drawLine(0, 0, getSize().width - 1, 0);
                g.drawLine(0, 0, 0, getSize().height - 1);

                g.setColor(ColorUtils.lighten(color, 30));
                g.drawLine(getSize().width - 1, 0, getSize().width - 1, getSize().height - 1);
                g.drawLine(0, getSize().height - 1, getSize().width - 1, getSize().height - 1);
            }
        else
            {
                // Raised look mirrors the colors, light top-left and dark bottom-right. When the
                // button is neither hovered, pressed nor selected, no border is drawn at all.
                if (hovered && isEnabled())
                    {
                        g.setColor(ColorUtils.lighten(color, 30));
                        g.drawLine(0, 0, getSize().width - 1, 0);
                        g.drawLine(0, 0, 0, getSize().height - 1);

                        g.setColor(ColorUtils.lighten(color, -50));
                        g.drawLine(getSize().width - 1, 0, getSize().width - 1, getSize().height - 1);
                        g.drawLine(0, getSize().height - 1, getSize().width - 1, getSize().height - 1);
                    }
            }
    }

    public final void clearPadding(int x)
    {
        padding = 0;
        repaint();
    }

    public final void setOffsetX(int x)
    {
        offsetX = x;
        repaint();
    }

    public final void setOffsetY(int y)
    {
        offsetY = y;
        repaint();
    }

    public final void clearCornerSize(int aCornerSize)
    {
        cornerSize = 0;
        repaint();
    }
}
