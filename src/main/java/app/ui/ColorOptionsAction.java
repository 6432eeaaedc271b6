/*
 * Action titled from the colour-options text key; invoking it has no effect because its handler is
 * empty.
 */
package app.ui;

import java.awt.event.ActionEvent;

public final class ColorOptionsAction extends FrameAction
{

    public ColorOptionsAction(ChartController mainframe) {
        super(mainframe, "colors.coloroptionsframetitle");
    }

    public final void actionPerformed(ActionEvent actionevent) {

    }
}
