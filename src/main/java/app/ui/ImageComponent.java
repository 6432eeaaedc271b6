/*
 * Swing component that draws one optional image centred in its bounds and sizes itself to that
 * image.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

public final class ImageComponent extends JComponent {
    public Image image;

    public ImageComponent() {
        super();
    }

    public ImageComponent(final Image im) { this.image = im; }

    public final Dimension getMinimumSize() {
        // With no image it reports a 2 by 2 size; otherwise it reports the image's own size, which
        // Image gives as -1 while still unknown.
        if (this.image == null) {
            return new Dimension(2, 2);
        }
        return new Dimension(this.image.getWidth(this), this.image.getHeight(this));
    }

    public final Dimension getPreferredSize() {
        return this.getMinimumSize();
    }

    public final void paintComponent(final Graphics countDisplayBuffer) {
        if (this.image != null) {
            // Centring uses integer halves of the spare space, so a 100 pixel wide component with
            // a 40 pixel image draws at x 30.
            countDisplayBuffer.drawImage(this.image,
                    (this.getSize().width - this.image.getWidth(this)) / 2,
                    (this.getSize().height - this.image.getHeight(this)) / 2, this);
        }
    }

}
