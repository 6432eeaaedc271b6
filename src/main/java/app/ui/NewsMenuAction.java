/*
 * Menu action under the key common.displaynewsmenu; each event calls frame.showNews with
 * resolveChecked's result.
 */
package app.ui;

import java.awt.event.ActionEvent;

public final class NewsMenuAction extends FrameAction
{    
    /**
     * Constructeur.
     */
    public NewsMenuAction(ChartController c)
    {
	super(c,"common.displaynewsmenu");
    }

    public void actionPerformed(ActionEvent e)
    {
	frame.showNews(resolveChecked(e,true));
    }

}
