/*
 * A chart drawing made of a base line between two anchor points plus three fan rays, each held as
 * a LineDrawing in levelSeries. Element 0 is the base line, and elements 1 to 3 start at the first
 * anchor and end at the second anchor's time, at heights set by levelRatios. setValue and
 * setCategory copy the anchors and shared display state into every element through updateSeries.
 * placeLevels recomputes the ray ends from the chart's current pixel scale on each paint and after
 * applyAt moves the fan, and measure picks the nearest element for hit testing.
 */
package app.ui;

import General.TextsManager;

import java.awt.Graphics;

public final class FibonacciFan extends DrawObject {
  /**
   * Default ratios; each fan keeps its own copy in levelRatios, which copyFrom may overwrite.
   */
  public static final float[] FIBO_LEVELS = {0.382f, 0.5f, 0.618f};
  public float[] levelRatios;
  private LineDrawing[] levelSeries;

  public FibonacciFan(ChartController controller) {
    context=controller;
    times=new long[2];
    savedTimes=new long[2];
    values=new float[2];
    savedValues=new float[2];
    flags=new boolean[2];
    levelRatios=new float[FIBO_LEVELS.length];
    minIndex=context.colorMode;
    for (int i=0;i<FIBO_LEVELS.length;i++) {
      levelRatios[i]=FIBO_LEVELS[i];
    }
    int i;
    // One base line plus one ray per ratio; placeLevels writes element i+1 for each ratio, so the
    // length must stay FIBO_LEVELS.length + 1.
    levelSeries = new LineDrawing[4];
    for (i=0;i<levelSeries.length;i++) {
      levelSeries[i]=new LineDrawing(context,3,false);
    }
    FibonacciFan template;
    // Key 4 matches getKind, so if findByKey returns a fan, the new one starts with its settings;
    // the cast assumes whatever it finds under that key is a FibonacciFan.
    if (
        (template=(FibonacciFan)findByKey(context.objectsByStock,4,0))!=null) {
      copyFrom(template);
    }
  }

  /**
   * The new fan may already have copied a fan found by findByKey; copyFrom then overwrites it with
   * this fan's state.
   */
  public final DrawObject copy() {
    FibonacciFan x;
    x=new FibonacciFan(context);
    x.copyFrom(this);
    return x;
  }

  public final int getKind() {
    return 4;
  }

  public final void setCategory(IndicatorBase2 categoryIndex) {
    surface=categoryIndex;
    updateSeries();
  }

  /**
   * Gives every element both anchors and this fan's selection, mode, layer and surface;
   * placeLevels later replaces the end value of elements 1 to 3.
   */
  private void updateSeries() {
    for (int i=0;i<levelSeries.length;i++) {
      levelSeries[i].setValue(times[0],values[0],0);
      levelSeries[i].setValue(times[1],values[1],1);
      levelSeries[i].flags[1]=true;
      levelSeries[i].minIndex=minIndex;
      levelSeries[i].layerId=layerId;
      levelSeries[i].subId=subId;
      levelSeries[i].selected=selected;
      levelSeries[i].mode=mode;
      levelSeries[i].maxIndex=maxIndex;
      levelSeries[i].surface=surface;
    }
  }

  public final void setValue(long time,float value,int index) {
    super.setValue(time,value,index);
    updateSeries();
  }

  /**
   * Each ray end is placed in pixels and converted back to a value. Example: y=100, y2=200, ratio
   * 0.382 gives yLevel 100+100*0.382=138.2; when the earlier anchor's value is not above the later
   * one, the ratio flips to 0.618 and yLevel is 161.8.
   */
  private void placeLevels(ChartPanel3 chart) {
    levelSeries[0].setValue(times[0],values[0],0);
    levelSeries[0].setValue(times[1],values[1],1);
    float y,y2;
    y=chart.valueToY(values[0],0);
    y2=chart.valueToY(values[1],0);
    int syn,syn2;
    // syn is the anchor with the earlier time, so the fan's direction does not depend on which
    // anchor was placed first.
    syn=(times[0]<=times[1] ? 0 : 1);
    syn2= syn==0 ? 1 : 0;
    boolean upFan=values[syn]<=values[syn2];
    for (int i=0;i<FIBO_LEVELS.length;i++) {
      float levelRatio=levelRatios[i];
      if (upFan) levelRatio=1-levelRatio;
      float yLevel=Math.min(y,y2)+Math.abs(y2-y)*levelRatio;
      levelSeries[i+1].setValue(times[0],values[0],0);
      levelSeries[i+1].setValue(times[1],chart.valueAt(yLevel,0),1);
    }
  }

  public final ConfigPanel2 getRegion() {
    if (context.fiboPanel==null) context.fiboPanel=new FiboConfigPanel(context);
    return context.fiboPanel;
  }

  public final String getName2() {
    return TextsManager.getString("common.fibofanmenu");
  }

  public final void paint(ChartPanel3 chart,Graphics graphics,boolean active,boolean showLabel,boolean showMarker) {
    placeLevels(chart);
    levelSeries[0].paint(chart,graphics,active,showLabel,showMarker);
    for (int i=1;i<levelSeries.length;i++) {
      levelSeries[i].paint(chart,graphics,active,false,showMarker);
    }
  }

  /**
   * Moves the selected fan so that it keeps its size and is centred on the cursor time and the
   * pixel y; the ml values are the bar offsets of the original anchors and of the cursor.
   */
  public final void applyAt(long time, int x, int y, ChartPanel3 chartPane) {
    FibonacciFan originalFan = (FibonacciFan)((ChartPanel3)chartPane).controller.selectedDrawing;
    long ml,ml5,ml3;
    float x2 = y;
    ml=((ChartPanel3)chartPane).controller.barOffsetAt(originalFan.times[0]);
    ml5=((ChartPanel3)chartPane).controller.barOffsetAt(originalFan.times[1]);
    ml3=((ChartPanel3)chartPane).controller.barOffsetAt(time);
    // Both anchors on one bar: the segment stays vertical at the cursor time, with values taken
    // half the original pixel height above and below the cursor.
    if (ml==ml5) {

      float y1,y2,newY,dy;
      y1=(float)(((ChartPanel3)chartPane).valueToY(originalFan.values[1],0));
      y2=(float)(((ChartPanel3)chartPane).valueToY(originalFan.values[0],0));
      newY=x2;
      dy=(y1-y2)/2f;
      // Unless isUnused holds for the controller, the time cannot go past the last data bar.
      if (!DrawObject.isUnused(((ChartPanel3)chartPane).controller)&& (time> ((ChartPanel3)chartPane).controller.allTimes[((ChartPanel3)chartPane).controller.lastDataBar()])) time=((ChartPanel3)chartPane).controller.allTimes[((ChartPanel3)chartPane).controller.lastDataBar()];
      savedTimes[0]=time;
      savedTimes[1]=time;
      times[0]=time;
      times[1]=time;
      savedValues[0]=((ChartPanel3)chartPane).valueAt(newY-dy,0);
      savedValues[1]=((ChartPanel3)chartPane).valueAt(newY+dy,0);
      values[0]=savedValues[0];values[1]=savedValues[1];
    } else {
      long timea,sev,tc;
      timea=((ChartPanel3)chartPane).controller.screenXOf(chartPane,originalFan.times[0]);
      sev=((ChartPanel3)chartPane).controller.screenXOf(chartPane,originalFan.times[1]);
      tc=((ChartPanel3)chartPane).controller.screenXOf(chartPane,time);
      float y1,y2,dy,dx,vorschlag;
      y1=(float)(((ChartPanel3)chartPane).valueToY(originalFan.values[0],0));
      y2=(float)(((ChartPanel3)chartPane).valueToY(originalFan.values[1],0));
      // The original line's slope in pixels per screen x; vorschlag is the intercept that makes
      // the line pass through the cursor point.
      dy=(y2-y1)/(sev-timea);
      vorschlag=x2-dy*tc;
      // The new start and end bar indexes keep the original bar span around the cursor. Example:
      // span 6, cursor offset 20, firstBar 100 gives n=117 and m=120+7/2=123; span 5 gives n=118
      // and m=123.
      int n=(int)(ml3+((ChartPanel3)chartPane).controller.firstBar-Math.abs(ml5-ml)/2);
      if (n<0) n=0;
      if ((!DrawObject.isUnused(((ChartPanel3)chartPane).controller)) && (n>((ChartPanel3)chartPane).controller.lastDataBar())) n=((ChartPanel3)chartPane).controller.lastDataBar();
      int m=(int)(ml3+((ChartPanel3)chartPane).controller.firstBar+((long)Math.abs(ml5-ml)+1)/2);
      if (m>((ChartPanel3)chartPane).controller.allTimes.length-1) m=((ChartPanel3)chartPane).controller.allTimes.length-1;
      // The end may go one bar past the last data bar, unlike the start, and never past the end of
      // allTimes.
      if ((!DrawObject.isUnused(((ChartPanel3)chartPane).controller)) && (m>((ChartPanel3)chartPane).controller.lastDataBar() + 1)) m=((ChartPanel3)chartPane).controller.lastDataBar() + 1;
      long mls=((ChartPanel3)chartPane).controller.screenXOf(chartPane,((ChartPanel3)chartPane).controller.allTimes[n]);
      long mle=((ChartPanel3)chartPane).controller.screenXOf(chartPane,((ChartPanel3)chartPane).controller.allTimes[m]);
      float sy=(float)(dy*mls+vorschlag);
      float ey=(float)(dy*mle+vorschlag);
      // Swapping n and m when the original first anchor was to the right keeps the fan pointing
      // the same way.
      if (ml<=ml5) {
        savedTimes[0]=((ChartPanel3)chartPane).controller.allTimes[n];
        savedTimes[1]=((ChartPanel3)chartPane).controller.allTimes[m];
        times[0]=savedTimes[0];
        times[1]=savedTimes[1];
        savedValues[0]=((ChartPanel3)chartPane).valueAt(sy,0);
        savedValues[1]=((ChartPanel3)chartPane).valueAt(ey,0);
        values[0]=savedValues[0];values[1]=savedValues[1];
      } else {
        savedTimes[0]=((ChartPanel3)chartPane).controller.allTimes[m];
        savedTimes[1]=((ChartPanel3)chartPane).controller.allTimes[n];
        times[0]=savedTimes[0];
        times[1]=savedTimes[1];
        savedValues[0]=((ChartPanel3)chartPane).valueAt(ey,0);
        savedValues[1]=((ChartPanel3)chartPane).valueAt(sy,0);
        values[0]=savedValues[0];values[1]=savedValues[1]; 
      }
    }
    // setValue also runs updateSeries, so every element gets the moved anchors before placeLevels
    // recomputes the rays.
    setValue(times[0],values[0],0);
    setValue(times[1],values[1],1);
    placeLevels(chartPane);
  }

  /**
   * Returns the smallest positive distance among all four elements, or -1 when none reports a
   * positive value.
   */
  public final float measure(ChartPanel3 chart,int x,float y) {
    boolean found = false;
    float dd=-1,ddd;
    for (int i=0;i<levelSeries.length;i++) {
      if ((ddd=levelSeries[i].measure(chart,x,y))>0) {
        if ((!found) || (dd>ddd)) {
          found = true;
          dd=ddd;
        }
      }
    }
    return dd;
  }

}
