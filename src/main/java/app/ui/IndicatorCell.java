/*
 * Small Swing cell whose constructor sets kind, which decides what paintComponent draws. Kind 0
 * only wraps an opaque, padded JLabel and paints nothing itself. Kind 1 draws a colour box with a
 * marker-coloured outline, kind 2 centres an image fetched from the owner's event queue by
 * imageIndex, and kind 3 draws a marker shape by shapeIndex at the centre. Fields a kind does not
 * use stay at -1 or null.
 */
package app.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;

public final class IndicatorCell extends JComponent
{
    private Color color;

    private boolean square;

    //index of the image drawn for kind 2
    private int imageIndex;

    public int shapeIndex;

    public int kind;

    public JLabel label;

    public int style;

    private ChartController owner;

    public boolean enabled;


    public IndicatorCell(JLabel label)
    {
        this(label, 3);
    }

    private IndicatorCell(JLabel label, int labelStyle)
    {
        this(label, null, -1, -1, 0);
        this.label.setOpaque(true);
        style = 3;
        this.label.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }

    public IndicatorCell(Color color, boolean square)
    {
        this(null, color, -1, -1, 1);
        this.square = square;
        this.setPreferredSize(new Dimension(this.square ? 30 : 100, 18));
    }

    public IndicatorCell(ChartController owner, int imageIndex)
    {
        this(null, null, imageIndex, -1, 2);
        this.owner = owner;
        this.setPreferredSize(new Dimension(100, 18));
    }

    public IndicatorCell(int shapeIndex)
    {
        this(null, null, -1, shapeIndex, 3);
        this.setPreferredSize(new Dimension(100, 20));
    }

    private IndicatorCell(JLabel label, Color color, int imageIndex, int shapeIndex, int kind)
    {
        this.label = label;
        this.kind = kind;
        this.imageIndex = imageIndex;
        this.color = color;
        this.shapeIndex = shapeIndex;

        setEnabled(true);
    }

    /**
     * Only records the flag in the public field; the component's own enabled state is left as it
     * is.
     */
    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public final void paintComponent(Graphics graphics)
    {
        //for colors
        if (kind == 1)
        {
            graphics.setColor(ChartController.markerColor);
            // The outline sits one pixel outside the fill: on a 30×18 square cell it spans x 2 to
            // 27 and the fill x 3 to 26.
            if (square)
                graphics.drawRect(2, 2, getSize().width - 5, getSize().height - 5);
            else
                graphics.drawRect(4, 4, getSize().width - 9, getSize().height - 9);

            graphics.setColor(color);
            if (square)
                graphics.fillRect(3, 3, getSize().width - 6, getSize().height - 6);
            else
                graphics.fillRect(5, 5, getSize().width - 10, getSize().height - 10);
        }
        else if (kind == 2)
        {
            Image image = owner.getEventQueue().getImageAt(imageIndex);
            // Centred by halving the spare space: a 16-pixel-wide image in a 100-pixel cell starts
            // at x 42.
            graphics.drawImage(image, (getSize().width-image.getWidth(this))/2, (getSize().height-image.getHeight(this))/2, this);
        }
        else if (kind == 3)
        {
            graphics.setColor(ChartController.markerColor);
            SignalMarker.drawShape(graphics, shapeIndex, getSize().width/2, getSize().height/2);
        }
    }

}
