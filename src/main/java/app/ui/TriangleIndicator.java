/*
 * Triangle drawing made of three LineDrawing edges that join its anchors 0-1, 1-2 and 2-0. Each
 * change to the anchors or the surface goes through refreshSubIndicators, which rebuilds the edges
 * and copies the display settings onto them; painting and hit-testing then hand off to the edges.
 * A new instance copies settings from the object that findByKey returns for kind 12, if any, and
 * then zeroes its own anchor times.
 */
package app.ui;

import General.TextsManager;

import java.awt.Graphics;

public final class TriangleIndicator extends DrawObject{
private LineDrawing subIndicators[];

public TriangleIndicator(ChartController cc){
    context = cc;
    times = new long[3];
    savedTimes = new long[3];
    values = new float[3];
    savedValues = new float[3];
    flags = new boolean[3];
    minIndex = context.colorMode;
    subIndicators = new LineDrawing[3];
    for(int i = 0; i < 3; i++)
        subIndicators[i] = new LineDrawing(context, 3, false);
    TriangleIndicator masterTriangle = (TriangleIndicator)findByKey(context.objectsByStock, 12, 0);
    if(masterTriangle != null){
        copyFrom(masterTriangle);
        // Only the anchor times are cleared; the values and settings copied from the existing
        // triangle are kept.
        times[1] = times[0] = times[2] = 0;
    }
}

private void copyFrom(TriangleIndicator triangleindicator){
    super.copyFrom(triangleindicator);
    refreshSubIndicators();
}

public final DrawObject copy(){
    TriangleIndicator triangleindicator = new TriangleIndicator(context);
    triangleindicator.copyFrom(this);
    return triangleindicator;
}

public final int getKind(){
    return 12;
}

public final void setCategory(IndicatorBase2 ddt){
    surface = ddt;
    refreshSubIndicators();
}

private void refreshSubIndicators(){
    // Each edge's points 0 and 1 are two consecutive anchors, wrapping from anchor 2 back to
    // anchor 0.
    subIndicators[0].setValue(times[0], values[0], 0);
    subIndicators[0].setValue(times[1], values[1], 1);
    subIndicators[1].setValue(times[1], values[1], 0);
    subIndicators[1].setValue(times[2], values[2], 1);
    subIndicators[2].setValue(times[2], values[2], 0);
    subIndicators[2].setValue(times[0], values[0], 1);
    // Edges take the triangle's display and selection state so they draw and highlight the same
    // way.
    for(int i = 0; i < 3; i++){
        subIndicators[i].mode = mode;
        subIndicators[i].minIndex = minIndex;
        subIndicators[i].layerId = layerId;
        subIndicators[i].subId = subId;
        subIndicators[i].selected = selected;
        subIndicators[i].maxIndex = maxIndex;
        subIndicators[i].surface = surface;
    }

}

public final void setValue(long l, float f, int i){
    super.setValue(l, f, i);
    refreshSubIndicators();
}

public final ConfigPanel2 getRegion(){
    if(context.triangleConfigPanel == null)
        context.triangleConfigPanel = new ConfigPanel3(context);
    return context.triangleConfigPanel;
}

public final String getName2(){
    return TextsManager.getString("common.trianglemenu");
}

public final void paint(ChartPanel3 kg, Graphics g, boolean flag, boolean flag1,
        boolean flag2){
    for(int i = 0; i < 3; i++)
        if(subIndicators[i].times[0] != 0 && subIndicators[i].times[1] != 0)
            subIndicators[i].paint(kg, g, flag, flag1, flag2);

}

public final void applyAt(long l, int i, int j, ChartPanel3 kg){
    TriangleIndicator triangleindicator = (TriangleIndicator)kg.controller.selectedDrawing;
    // Moves the triangle so that its centre follows the pointer at bar k1 and pixel y j, keeping
    // each anchor's offset from the centre; e.g. anchors at bars 10, 20 and 30 (centre 20) with
    // the pointer at bar 50 move to 40, 50 and 60.
    int k = kg.controller.barOffsetAt(triangleindicator.times[0]);
    int i1 = kg.controller.barOffsetAt(triangleindicator.times[1]);
    int j1 = kg.controller.barOffsetAt(triangleindicator.times[2]);
    int k1 = kg.controller.barOffsetAt(l) + kg.controller.firstBar;
    float f = (kg.valueToY(values[0], 0) + kg.valueToY(values[1], 0) + kg
            .valueToY(values[2], 0)) / 3F;
    // The integer division truncates before Math.round sees the value, e.g. (10 + 20 + 31) / 3
    // gives 20.
    int l1 = Math.round((k + i1 + j1) / 3);
    int i2 = kg.controller.allTimes.length - 1;
    // The last usable index is the timeline end. It is capped at the last data index unless isUnused
    // returns true.
    if(!DrawObject.isUnused(kg.controller) && i2 > kg.controller.lastDataBar())
        i2 = kg.controller.lastDataBar();
    // Clamps each new index to [0, i2] so allTimes is never read out of range; an anchor pushed
    // past either end stops at that end, which changes the shape.
    int j2 = Math.min(Math.max(0, k1 + (k - l1)), i2);
    float f1 = j + (kg.valueToY(values[0], 0) - f);
    setValue(kg.controller.allTimes[j2], kg.valueAt(f1, 0), 0);
    j2 = Math.min(Math.max(0, k1 + (i1 - l1)), i2);
    f1 = j + (kg.valueToY(values[1], 0) - f);
    setValue(kg.controller.allTimes[j2], kg.valueAt(f1, 0), 1);
    j2 = Math.min(Math.max(0, k1 + (j1 - l1)), i2);
    f1 = j + (kg.valueToY(values[2], 0) - f);
    setValue(kg.controller.allTimes[j2], kg.valueAt(f1, 0), 2);
}

/**
 * Returns the smallest positive distance reported by any edge, or -1 when no edge reports one.
 */
public final float measure(ChartPanel3 kg, int i, float f){
    boolean one = false;
    float onemd = -1;
    for(int j = 0; j < 3; j++){
        float f1 = subIndicators[j].measure(kg, i, f);
        if(f1 > 0 && (!one || onemd > f1)){
            one = true;
            onemd = f1;
        }
    }

    return onemd;
}
}
