package app.ui;

import java.awt.event.ActionEvent;

/** Frame action for the font options frame; performing it does nothing. */
public final class FontOptionsAction extends FrameAction {
	public FontOptionsAction(ChartController context) {
        // The superclass receives the context and this frame title key.
        super(context, "common.fontoptionsframetitle");
    }

    public final void actionPerformed(ActionEvent evt) {
    }
}
