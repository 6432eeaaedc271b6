package app.ui;

import java.awt.event.ActionEvent;

/**
 * Only shows the portfolio info frame; this action never hides it.
 */
public final class PortfolioInfoOnChartAction extends FrameAction
{
    public PortfolioInfoOnChartAction(ChartController x)
    {
        super(x, "order.portfolioinfoonchart");
    }
    public final void actionPerformed(ActionEvent ae) {
        frame.portfolioInfoFrame.setVisible(true);
    }
}
