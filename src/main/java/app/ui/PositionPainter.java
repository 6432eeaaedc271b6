package app.ui;

import General.TextsManager;

import java.awt.Color;
import java.awt.Graphics;

// Sub-painter that renders the open position on the chart.
// It shows the quantity held, the price text, whether payment is cash or
// delayed, and the current profit/loss percentage.
/**
 * Renders the current open position on the chart as a pair of boxes:
 * one sized for the position label (coloured by direction) and one showing the current P&L percentage.
 */
public final class PositionPainter extends LineDrawing {

    /** Blue colour. */
    public static final Color blue = new Color(0, 0, 255);

    /** Quantity held (negative for short positions). */
    public float quantity;

    /** Average entry price. */
    public float entryPrice;

    /** True when payment is delayed; false for cash payment. */
    public boolean delayedPayment;

    /** True when the payment type is shown in the label. */
    public boolean hasPaymentType;

    /** Instrument2 instance associated with this position. */
    public Instrument2 order2;

    /** Creates a PositionPainter for the given chart controller. */
    public PositionPainter(ChartController chart) {
        super(chart, 7, false);
        selected = false;
        layerId = 365;
        subId = 0;
    }

    /**
     * Draws two boxes on {@code graphics} around vertical pixel {@code y}:
     * <ol>
     *   <li>A filled box above {@code y} sized for the quantity, price text and direction label (BUY/SELL), coloured by direction.</li>
     *   <li>A filled box below {@code y} with the P&L percentage since entry.</li>
     * </ol>
     *
     * @param y          vertical pixel position of the drawing row
     * @param lineHeight height of each text rectangle in pixels
     * @param panel      chart panel providing the latest price (used for P&L)
     * @param labelX     x pixel for the boxes
     * @param direction  text shown after " @ " in the label
     * @param graphics   target graphics context
     * @param maxWidth   single-element array; updated with the widest rectangle drawn
     * @return the label the upper box is sized for
     */
    public final String drawPosition(float y, int lineHeight, ChartPanel3 panel, float labelX, String direction, Graphics graphics, int[] maxWidth) {
        // A zero quantity shows the no-data text instead of an amount; Math.abs keeps short
        // quantities positive, with the direction shown by the buy or sell word.
        String priceText = (quantity == 0.0F
                ? TextsManager.getString("common.nodataavailable")
                : NumberFormatter.formatValue(Math.abs(quantity), -1, false, false, false))
                + " @ " + direction;
        // Only a positive quantity counts as buy, so zero gets the sell title.
        String entryLabel = priceText + " " + (quantity > 0.0F
                ? TextsManager.getString("common.buytitle")
                : TextsManager.getString("common.selltitle"));
        if (hasPaymentType) {
            entryLabel = entryLabel + " " + (delayedPayment
                    ? TextsManager.getString("order.delayedpaymentshorttitle")
                    : TextsManager.getString("order.cashpaymentshorttitle"));
        }
        // The fill is the direction colour lightened by 130 per channel, capped at 255: (200, 40,
        // 40) becomes (255, 170, 170).
        Color direction_color = quantity > 0.0F ? GridTable.BORDER_COLOR : GridTable.GRID_LINE_COLOR;
        graphics.setColor(new Color(Math.min(255, direction_color.getRed() + 130),
                Math.min(255, direction_color.getGreen() + 130),
                Math.min(255, direction_color.getBlue() + 130)));
        // The fill starts one pixel right of the outline, and the outline is one pixel taller, so
        // its border stays visible.
        graphics.fillRect(Math.round(labelX + 1.0F), Math.round(y - lineHeight),
                graphics.getFontMetrics().stringWidth(entryLabel) + 3, lineHeight);
        graphics.setColor(direction_color);
        graphics.drawRect(Math.round(labelX), Math.round(y - (lineHeight + 1)),
                graphics.getFontMetrics().stringWidth(entryLabel) + 4, lineHeight + 1);
        // maxWidth only grows, so across calls it holds the widest outline drawn.
        maxWidth[0] = Math.max(maxWidth[0], graphics.getFontMetrics().stringWidth(entryLabel) + 4);
        // No text is drawn in the upper box; the label is returned to the caller instead.
        graphics.setColor(Color.black);

        // Compute current P&L percentage; negate for short positions.
        float pnlFraction = (panel.controller.quoteSeries[0][panel.controller.quoteSeries[0].length - 1].last * order2.scale - entryPrice) / entryPrice;
        if (quantity < 0.0F) {
            pnlFraction = -pnlFraction;
        }
        // Zero gets no sign; a negative value already carries its minus from the formatter.
        String sign = pnlFraction > 0.0F ? "+" : "";
        String pnlText = sign + NumberFormatter.formatValue(pnlFraction, 2, true, true, false);
        // Zero uses the profit colour.
        Color pnl_color = pnlFraction >= 0.0F ? GridTable.BORDER_COLOR : GridTable.GRID_LINE_COLOR;
        graphics.setColor(new Color(Math.min(255, pnl_color.getRed() + 130),
                Math.min(255, pnl_color.getGreen() + 130),
                Math.min(255, pnl_color.getBlue() + 130)));
        graphics.fillRect(Math.round(labelX + 1.0F), Math.round(y + 1.0F),
                graphics.getFontMetrics().stringWidth(pnlText) + 3, lineHeight);
        graphics.setColor(pnl_color);
        graphics.drawRect(Math.round(labelX), Math.round(y),
                graphics.getFontMetrics().stringWidth(pnlText) + 4, lineHeight + 1);
        maxWidth[0] = Math.max(maxWidth[0], graphics.getFontMetrics().stringWidth(pnlText) + 4);
        graphics.setColor(Color.black);
        // With integer division, (2 - lineHeight) / 2 is never positive for lineHeight 2 or more,
        // so the baseline is y + ascent + 1.
        graphics.drawString(pnlText, Math.round(labelX + 2.0F),
                Math.round(y + Math.max(0, (2 - lineHeight) / 2) + graphics.getFontMetrics().getAscent() + 1.0F));
        return entryLabel;
    }
}
