/*
 * Runs a user-defined indicator formula described by an IndicatorData2 and exposes its results as
 * chart curves. The constructor takes the formula and indicator id, setGraph supplies the chart
 * and side, and init loads parameters and curve labels. calculate builds a fresh
 * ProBuilderExecutor and runs setup, execute and finish. updateIncremental reruns the same
 * executor over new quotes, so calculate must have run first. getColorAt colours each point from
 * the executor's secondary outputs.
 */
package app.ui;

import General.Quote;

import java.awt.Color;
import java.util.Hashtable;

public final class ProBuilder extends Indicator {
  private IndicatorData2 config;
  private ProBuilderExecutor builder = null;
  private boolean buy;

  public final String getClassName() {
    return type;
  }

  public final void initParams(int items) {

  }

  public ProBuilder(IndicatorData2 config, UserIndicator indi) {
    this.config = config;
    if (indi != null) {
      this.type = indi.id;
    }
  }

  public final void setGraph(ChartPanel3 graph, boolean buy) {
    this.graph = graph;
    this.buy = buy;
  }

  /**
   * With a close operation, the buy side becomes the curve source and the other side is marked as
   * having a related curve. Curve names come from the formula's labels.
   */
  public final void init(GraphPanel panel, Hashtable savedParams) {
    modifiable = true;
    dataModel = panel;
    chart = dataModel.app;

    if (this.savedParams == null) {
      this.savedParams = savedParams;
    }
    UserIndicator indi = (UserIndicator) chart.userIndicators.get(type);
    params = indi.getParams();
    this.title = indi.name;

    if (config.hasCloseOp()) {
      if (buy) {
        this.isCourbeSource = true;

      } else {
        this.hasRelatedCourbe = true;
      }
    }

    names = new String[config.getLabelCount()];
    for (int i = 0; i < names.length; i++) {
      names[i] = config.getLabel(i);
    }
    initialize(0);
  }

  public final void updateVisibility() {
    boolean custom = false;
    // Colour controls are shown when any label lacks a fixed colour or is non-standard.
    for (int i = 0; i < config.getLabelCount(); i++) {
      if (config.getColor(i) == null || !config.isStandard(i)) {
        custom = true;
      }
    }
    candleUpPanel.setVisible(false);
    candleDownPanel.setVisible(false);
    upColorPanel.setVisible(custom);
    downColorPanel.setVisible(custom && downColorVisible);
    radioPanel.setVisible(custom);
    weightPanel.setVisible(styles[currentParam] != 6);
    displayLastValueBox.setVisible(styles[currentParam] != 6 && !hideValueBoxes);
    dataModel.drawingLayer.validate();
    dataModel.drawingLayer.pack();
  }


  public final Color getColorAt(int curve, int point) {
    Color col = config.getColor(curve);

    if (config.isStandard(curve)) {
      if (col == null) {
        col = super.getColorAt(curve, point);
      }
    } else {
      if (col == null) {
        // For non-standard curves the sign of the secondary output picks the colour. For example,
        // -0.5 selects the down colour, and a fixed colour is kept only where the output is
        // exactly 0. The result is then blended with the chart background.
        col = builder.secondaryOutputs[curve][point] >= 0 ? upColors[curve] : downColors[curve];
      } else {
        if (builder.secondaryOutputs[curve][point] != 0) {
          col = builder.secondaryOutputs[curve][point] >= 0 ? upColors[curve] : downColors[curve];
        }
      }

      col = ColorUtils.blend(col, dataModel.chartBackground, dataModel.blendAlpha);

    }

    return col;
  }


  public final void computeValues() {

  }

  public final void calculate(Quote[][] histories) {
    builder = new ProBuilderExecutor(config, dataModel.statusBar);
    float[] beforeClose = null;

    if (config.hasCloseOp()) {
      beforeClose = getValuesForQuotes(histories);
    }

    boolean ok = false;
    // Wrapped in the refresh task's start and stop. An exception marks the indicator failed
    // without setting a message. A cancel from the status bar leaves an update pending.
    chart.refreshTask.start(this, dataModel.statusBar);

    try {
      ok = builder.setup(histories[0]);
      if (ok) {
        ok = builder.execute(builder.expression, builder.mapInputs(params), beforeClose, builder.quoteCount - 1, false);
      }
      if (ok) {
        builder.finish();
      }

      if (!ok) {
        this.failed = true;
        this.errorMessage = builder.error;
      } else {
        failed = false;
        values = builder.primaryOutputs;
        startIndices = builder.firstValid;
      }
    }
    catch (Exception exception) {
      this.failed = true;
    }

    if (dataModel.statusBar.cancelled) {
      pendingUpdate = true;
    }

    chart.refreshTask.stop(this);
  }


  public final void updateIncremental(Quote[][] histories) {
    float[] beforeClose = null;

    if (config.hasCloseOp()) {
      beforeClose = getValuesForQuotes(histories);
    }

    builder.reset(histories[0]);
    // Reuses the executor from calculate with an empty input array and the incremental flag set;
    // it fails if calculate never ran.
    boolean ok = builder.execute(builder.expression, new float[0], beforeClose, builder.quoteCount - 1, true);
    if (ok) {
      builder.finish();
    }

    if (!ok) {
      this.failed = true;
      this.errorMessage = builder.error;
      return;
    } else {
      failed = false;
      values = builder.primaryOutputs;
      startIndices = builder.firstValid;
    }
  }


  public final String toString() {
    return "ProBuilder " + type + " - " + title;
  }


}
