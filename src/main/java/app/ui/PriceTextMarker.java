/*
 * Chart text annotation anchored at one time/value point. setText caps the text and splits it into
 * lines, and setFontStyle turns three indices into a Font. paint measures the lines into a padded
 * box centred on the anchor and skips drawing when the box lies wholly outside the plot. applyAt
 * sets the anchor from a screen position and measure gives the distance used for picking.
 * addToLayer and removeFromLayer keep the marker in the context's per-layer textsByStock tables,
 * where a stored preset also seeds new markers.
 */
package app.ui;

import General.TextsManager;

import java.awt.Font;
import java.awt.Graphics;
import java.util.Hashtable;
import java.util.StringTokenizer;

public final class PriceTextMarker extends DrawObject {
    public String[]      lines;
    public String        text;
    public boolean       underlined;
    public boolean       framed;
    public int           fontFaceIndex;
    public int           fontSizeIndex;
    public int           fontStyleIndex;
    /**
     * Box size in pixels, recomputed on every paint from the font metrics.
     */
    private int          boxHeight;
    private int          boxWidth;
    private Font         font;

    public PriceTextMarker(final ChartController context) {
        this.context = context;
        // Single-element arrays, because this marker has exactly one anchor point, at index 0.
        this.times = new long[1];
        this.savedTimes = new long[1];
        this.values = new float[1];
        this.savedValues = new float[1];
        this.flags = new boolean[1];
        // Gives lines a non-null, empty array before any preset is copied.
        this.setText("");
        this.minIndex = this.context.colorMode;
        this.font = new Font(FontConfigPanel.FONT_FAMILIES[0], FontConfigPanel.FONT_STYLES[0],
                FontConfigPanel.FONT_SIZES[0]);
        // copiaza setarile default
        final PriceTextMarker preset;
        // A preset found with keys 1 and 0 overrides the defaults. copy() also builds through this
        // constructor, so the preset is applied first and then replaced by the source's settings.
        if ((preset = (PriceTextMarker)findByKey(this.context.textsByStock, 1, 0)) != null) {
            this.copyFrom(preset);
        }
    }

    private void copyFrom(final PriceTextMarker model) {
        super.copyFrom(model);
        this.setText(model.text);
        this.underlined = model.underlined;
        this.framed = model.framed;
        // Goes through setFontStyle so that the cached Font matches the copied indices.
        this.setFontStyle(model.fontFaceIndex, model.fontSizeIndex, model.fontStyleIndex);
    }

    public final DrawObject copy() {
        final PriceTextMarker tm = new PriceTextMarker(this.context);

        tm.copyFrom(this);
        return tm;
    }

    public final int getKind() {
        return 1;
    }

    /**
     * One font panel is created on first request and shared through the context by every text
     * marker.
     */
    public final ConfigPanel2 getRegion() {
        if (this.context.fontPanel == null) {
            this.context.fontPanel = new FontConfigPanel(this.context);
        }
        return this.context.fontPanel;
    }

    public final String getName2() {
        return TextsManager.getString("common.textmenu");
    }

    public final void setText(String text) {
        // limiteaza textul si il imparte in linii
        final StringTokenizer tokens;
        // Text over 60 characters is cut to its first 60, so a 75 character text keeps characters
        // 0 to 59.
        if (text.length() > 60) {
            text = text.substring(0, 60);
        }
        // Delimiters are not returned, and adjacent delimiters yield no empty token, so blank
        // lines vanish and an empty text gives zero lines.
        tokens = new StringTokenizer(text, "\n\ufffd\ufffd", false);
        this.text = text;
        this.lines = new String[tokens.countTokens()];
        for (int i = 0; i < this.lines.length; i++) {
            this.lines[i] = tokens.nextToken();
        }
    }

    public final void setFontStyle(final int faceIndex, final int sizeIndex, final int styleIndex) {
        // The indices are stored before the Font is built, and each must be valid for its
        // FontConfigPanel array, or an ArrayIndexOutOfBoundsException leaves them out of step with
        // the old font.
        this.fontFaceIndex = faceIndex;
        this.fontSizeIndex = sizeIndex;
        this.fontStyleIndex = styleIndex;
        // implicit recompileaza marimea, stilul si fontul
        this.font = new Font(FontConfigPanel.FONT_FAMILIES[this.fontFaceIndex],
                FontConfigPanel.FONT_STYLES[this.fontStyleIndex],
                FontConfigPanel.FONT_SIZES[this.fontSizeIndex]);
    }

    public final boolean matches(final ChartPanel3 chart,
                                 final boolean objectVisible) {
        if (!super.matches(chart, objectVisible)) {
            return false;
        }
        if (this.isOutOfRange(chart.controller)) {
            return false;
        }

        return true;
    }

    public final void paint(final ChartPanel3 chart, final Graphics displayBuffer,
                            final boolean highlighted,
                            final boolean printMode, final boolean translucent) {
        final Font oldFont;
        final int xPos;
        final int yPos;
        int maxLineWidth;
        int w;
        int i;

        oldFont = displayBuffer.getFont();
        displayBuffer.setFont(this.font);
        // Drawing is clipped to the plot area; both exits restore the previous font and a
        // whole-chart clip.
        displayBuffer.setClip(1, ChartPanel3.topMargin, (int)chart.plotWidth + 1,
                (int)chart.plotHeight + 1);

        // determina locatia si marimea cutiei
        yPos = Math.round(chart.valueToY(this.values[0], 0));
        xPos = chart.controller.screenXOf(chart, this.times[0]);
        displayBuffer.setColor(ColorUtils.contrastColor(ChartController.colors[this.minIndex], chart.controller.chartBackground,
                chart.controller.chartForeground));
        maxLineWidth = 0;
        i = 0;
        // Finds the widest line so that every line fits inside the box.
        while (i < this.lines.length) {
            w = displayBuffer.getFontMetrics().stringWidth(this.lines[i]);
            if (w > maxLineWidth) {
                maxLineWidth = w;
            }
            i++;
        }
        this.boxWidth = maxLineWidth + 10;
        this.boxHeight = displayBuffer.getFontMetrics().getAscent() * this.lines.length + 10;
        // The box is centred on the anchor, and drawing stops only when it lies entirely left of,
        // above, right of or below the plot.
        if (((xPos + this.boxWidth / 2) < 1) ||
                ((yPos + this.boxHeight / 2) < ChartPanel3.topMargin) ||
                (((float)(xPos - this.boxWidth / 2) > chart.plotWidth + 1.0f)) ||
                (((float)(yPos - this.boxHeight / 2) > ChartPanel3.topMargin + chart.plotHeight))) {
            displayBuffer.setFont(oldFont);
            displayBuffer.setClip(0, 0, (int)chart.chartWidth, (int)chart.chartHeight);
            return;
        }

        // Highlighting fills the box in cyan; the text colour is then set for both cases.
        if (highlighted) {
            displayBuffer.setColor(ChartController.cyanColor);
            displayBuffer.fillRect(xPos - this.boxWidth / 2, yPos - this.boxHeight / 2, this.boxWidth,
                    this.boxHeight);
        } else {
            displayBuffer.setColor(ColorUtils.contrastColor(ChartController.colors[this.minIndex], chart.controller.chartBackground,
                    chart.controller.chartForeground));
        }
        displayBuffer.setColor(ColorUtils.contrastColor(ChartController.colors[this.minIndex], chart.controller.chartBackground,
                chart.controller.chartForeground));

        if (this.framed) {
            displayBuffer.drawRect(xPos - this.boxWidth / 2, yPos - this.boxHeight / 2, this.boxWidth,
                    this.boxHeight);
        }

        // The baseline of line i sits at the box top plus 5 plus the ascent times (i + 1), and the
        // text starts 5 pixels inside the left edge of the box.
        for (i = 0; i < this.lines.length; i++) {
            displayBuffer.drawString(this.lines[i], xPos + 5 - this.boxWidth / 2,
                    yPos + displayBuffer.getFontMetrics().getAscent() * i +
                            displayBuffer.getFontMetrics().getAscent() + 5 - this.boxHeight / 2);
            // The underline runs 3 pixels below that baseline and spans only that line's width.
            if (this.underlined) {
                displayBuffer.drawLine(xPos + 5 - this.boxWidth / 2,
                        yPos + 3 + displayBuffer.getFontMetrics().getAscent() * i +
                                displayBuffer.getFontMetrics().getAscent() + 5 -
                                this.boxHeight / 2, xPos + 5 +
                                displayBuffer.getFontMetrics().stringWidth(this.lines[i]) -
                                this.boxWidth / 2, yPos + 3 +
                        displayBuffer.getFontMetrics().getAscent() * i +
                        displayBuffer.getFontMetrics().getAscent() + 5 -
                        this.boxHeight / 2);
            }
        }
        displayBuffer.setFont(oldFont);
        displayBuffer.setClip(0, 0, (int)chart.chartWidth, (int)chart.chartHeight);
    }

    public final void addToLayer(final String s,
                                 final String layer) {
        // Backtest queries are never added to the registry.
        if (BacktestSettings.isBacktestQuery(s)) {
            return;
        }
        // adauga la drawing registry
        if (!this.context.textsByStock.containsKey(layer)) {
            // Creates the layer's table on first use.
            this.context.textsByStock.put(layer, new Hashtable());
        }
        this.register((Hashtable)this.context.textsByStock.get(layer), s, layer);
    }

    public final void removeFromLayer(final String s,
                                      final String layer) {
        // sterge din drawing registry
        if (!this.context.textsByStock.containsKey(layer)) {
            // There is nothing to remove when the layer has no table.
            return;
        }
        this.unregister((Hashtable)this.context.textsByStock.get(layer), s, layer);
    }

    public final void applyAt(final long time, final int row, final int yPos,
                              final ChartPanel3 target) {
        // corectia intervalului
        long drawTime = time;
        final float rate;
        // Unless isUnused is true, a time past the last data time is pulled back to that last
        // time.
        if (!this.isUnused(target.controller)) {
            final long limit = target.controller.dataTimes[target.controller.lastIndex];
            if (drawTime > limit) {
                drawTime = limit;
            }
        }
        // The screen y is converted to a chart value for the anchor.
        rate = target.valueAt((float)yPos, 0);
        this.setValue(drawTime, rate, 0);
    }

    public final float measure(final ChartPanel3 chart,
                               final int xPos, final float yPos) {
        final float yLoc;
        // masoara distanta dintre locatie si punct, sau -1 desenul este in afara domeniului
        final float xLoc;
        yLoc = chart.valueToY(this.values[0], 0);
        xLoc = chart.controller.screenXOf(chart, this.times[0]);

        // Returns -1 when the anchor is outside the plot horizontally or vertically, so the marker
        // cannot be picked there.
        if (((float)xLoc > chart.plotWidth + 1.0f) || (xLoc < 1.0f)) {
            return -1.0f;
        }
        if ((yLoc > ChartPanel3.topMargin + chart.plotHeight) || (yLoc < ChartPanel3.topMargin)) {
            return -1.0f;
        }
        // Otherwise returns the straight-line pixel distance; an anchor at (100, 50) and a point
        // at (103, 54) give 5.
        return (float)Math.sqrt(NumberFormatter.square(Math.abs((float)xPos - (float)xLoc)) +
                NumberFormatter.square(Math.abs(yPos - yLoc)));
    }
}
