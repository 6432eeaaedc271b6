/*
 * Draws an angle line: a two-point chart drawing whose slope is held as an angle in radians,
 * measured on screen with up counted as positive. Painting and hit testing are delegated to an
 * internal LineDrawing, and syncState copies the times, values, flags and display fields into it
 * after every change. moveTo derives the angle from the dragged end point, adjustEnd moves the end
 * point back onto that angle while keeping the line length, and applyAt moves the whole line under
 * the cursor while keeping its slope and bar span. The constructor starts from the settings of an
 * existing drawing found with key 6, which is also the kind this class reports.
 */
package app.ui;

import General.TextsManager;

import java.awt.Font;
import java.awt.Graphics;

public final class AngleLine extends DrawObject
{
  /**
   * Radians; screen y grows downward, so the sign is flipped to make upward lines positive.
   */
  public float angle;
  private LineDrawing anchors;
  /**
   * When true, paint skips adjustEnd unless the drawing is being painted as selected or has no end
   * time yet.
   */
  public boolean angleLocked;
  
  public AngleLine(ChartController context)
  {
    this.context = context;
    times = new long[2];
    savedTimes = new long[2];
    values = new float[2];
    savedValues = new float[2];
    flags = new boolean[2];
    // Companion line that does the actual drawing and measuring, kept in step through syncState.
    anchors = new LineDrawing(this.context, 3, false);
    
    minIndex = this.context.colorMode;
    
    AngleLine source = (AngleLine)findByKey(this.context.objectsByStock, 6, 0);
    // Reuses the settings of a matching existing drawing, when one exists, as defaults for a new
    // line.
    if (source != null) copyFrom(source);
  }
  
  private void copyFrom(AngleLine source)
  {
    super.copyFrom(source);
    angle = source.angle;
    angleLocked = source.angleLocked;
    
    // The anchors copy must be refreshed after the base fields change, or painting would use stale
    // points.
    syncState();
  }
  
  public DrawObject copy()
  {
    AngleLine copy = new AngleLine(context);
    copy.copyFrom(this);
    return copy;
  }
  
  public int getKind()
  {
    return 6;
  }
  
  public void setCategory(IndicatorBase2 category)
  {
    surface = category;
    syncState();
  }
  
  /**
   * Must run after any change to times, values, flags or display fields, because paint and measure
   * only read anchors.
   */
  public void syncState()
  {
    anchors.setValue(times[0], values[0], 0);
    anchors.setValue(times[1], values[1], 1);
    anchors.minIndex = minIndex;
    

    anchors.layerId = layerId;
    anchors.subId = subId;
    
    anchors.flags[0] = flags[0];
    anchors.flags[1] = flags[1];
    
    anchors.selected = selected;
    
    anchors.mode = mode;
    anchors.maxIndex = maxIndex;
    anchors.surface = surface;
  }
  
  public void moveTo(ChartPanel3 graph, long curTime, int param, int curY, int index)
  {
    // Clamps the dragged time to the last data time unless the controller counts as unused, so the
    // end point cannot go past the data.
    if ((!DrawObject.isUnused(graph.controller)) && (curTime > graph.controller.dataTimes[graph.controller.lastIndex])) {
      curTime = graph.controller.dataTimes[graph.controller.lastIndex];
    }
    
    setValue(curTime, graph.valueAt(curY, 0), index);
    ChartPanel3 graphic = graph;
    
    float priceX1 = graphic.controller.screenXOf(graphic, times[0]);
    float priceX2 = graphic.controller.screenXOf(graphic, times[1]);
    float priceY1 = graphic.valueToY(values[0], 0);
    float priceY2 = graphic.valueToY(values[1], 0);
    
    // Example: start (0, 100) and end (100, 0) in screen pixels give atan(-1) = -π/4, negated to
    // π/4 (45°). If both x values are equal the division gives ±infinity and atan returns ±π/2, a
    // vertical line.
    angle = (-(float)Math.atan((priceY2 - priceY1) / (priceX2 - priceX1)));
    

    // the end point lies left of the start point: move the angle to the other half-plane
    if (priceX2 < priceX1) {
      // Example: start (0, 100) and end (-100, 0) give -π/4 from atan; since y2 < y1 the else
      // branch yields π - π/4 = 3π/4 (135°).
      if (priceY2 > priceY1) {
        angle -= 3.1415927F;
      } else {
        angle = (3.1415927F + angle);
      }
    }
    
    syncState();
  }
  
  public void setValue(long time, float value, int index)
  {
    super.setValue(time, value, index);
    syncState();
  }
  
  /**
   * Moves only the end point so it lies on the stored angle at about the same screen length, and
   * then converts it back to time and value. The start point is unchanged, and syncState is left
   * to the caller.
   */
  public void adjustEnd(ChartPanel3 graph)
  {
    float x1 = graph.controller.screenXOf(graph, times[0]);
    float x2 = graph.controller.screenXOf(graph, times[1]);
    float y1 = graph.valueToY(values[0], 0);
    float y2 = graph.valueToY(values[1], 0);
    // The square root of len is used as the pixel length of the line.
    float len = NumberFormatter.square(x2 - x1) + NumberFormatter.square(y2 - y1);
    
    float y;
    // nearly vertical: keep the end point at the start time
    if (Math.abs(Math.abs(angle) - 1.5707963267948966D) < 0.01D)
    {
      times[1] = times[0];
      if (angle > 0.0F) {
        y = y1 - (float)Math.sqrt(len);
      } else {
        y = y1 + (float)Math.sqrt(len);
      }
    }
    else
    {
      // y3 is the screen y 100 pixels left of the start, so m works out to -tan(angle). Example:
      // angle π/4 gives m = -1, and an end 50 pixels to the right lands 50 pixels above the start.
      float y3 = (float)(y1 + -100.0D * Math.tan(angle));
      float m = (y3 - y1) / 100.0F;
      // The end point is on the wrong side for the angle: a leftward angle (|angle| > π/2) with
      // the end to the right, or the reverse.
      if (((x2 > x1) && (Math.abs(angle) > 1.5707963267948966D)) || ((x2 < x1) && (Math.abs(angle) < 1.5707963267948966D)))
      {
        float a = m * m + 1.0F;
        // Solves dx² (1 + m²) = len for dx, which keeps the length and places the end on the side
        // the angle points to.
        float x3 = (float)Math.sqrt(len / a);
        if (Math.abs(angle) > Math.abs(1.5707963267948966D)) {
          x3 = -x3;
        }
        // Snaps the new x to a bar time and rereads its screen x, so the y below matches the
        // snapped position.
        times[1] = graph.controller.timeAt(Math.round(x3 + x1), true);
        x2 = graph.controller.screenXOf(graph, times[1]);
      }
      float y0 = m * (x2 - x1);
      y = y1 + y0;
    }
    values[1] = graph.valueAt(y, 0);
  }
  
  public ObjectConfigPanel2 getRegion()
  {
    if (context.angleLineConfigPanel == null) {
      context.angleLineConfigPanel = new ObjectConfigPanel2(context);
    }
    // One config panel is created lazily and kept on the controller, so every angle line shares
    // it.
    return (ObjectConfigPanel2) context.angleLineConfigPanel;
  }
  
  public String getName2()
  {
    return TextsManager.getString("common.anglelinemenu");
  }
  
  public void paint(ChartPanel3 graph, Graphics g, boolean selected, boolean shiftPressed, boolean paintSelected)
  {
    // The end point is recomputed from the angle while selected, when no end time is set yet, or
    // whenever the angle is not locked.
    if ((paintSelected) || (times[1] == 0L) || (!angleLocked)) {
      adjustEnd(graph);
    }
    syncState();
    anchors.paint(graph, g, selected, shiftPressed, paintSelected);
    

    if (paintSelected)
    {
      // Converts radians to whole degrees, for example 0.7854 becomes 45.
      int angle2 = Math.round((float)(angle / 3.141592653589793D * 180.0D));
      
      // Clips to the plot area so the baseline and arc stay inside it; the clip is reset to the
      // whole chart at the end.
      g.setClip(1, ChartPanel3.topMargin, (int)graph.plotWidth + 1, (int)graph.plotHeight + 1);
      
      int x1 = graph.controller.screenXOf(graph, times[0]);
      int x2 = graph.controller.screenXOf(graph, times[1]);
      int y1 = Math.round(graph.valueToY(values[0], 0));
      int y2 = Math.round(graph.valueToY(values[1], 0));
      
      // The arc radius is one fifth of the line's pixel length.
      int radius = Math.round((float)Math.sqrt(NumberFormatter.square((float)(x2 - x1)) + NumberFormatter.square((float)(y2 - y1))) / 5.0F);
      
      g.drawLine(1, y1, 1 + (int)graph.plotWidth, y1);
      // Draws from 0° to angle2 degrees around the start point; Graphics counts positive angles
      // counterclockwise, which matches the upward-positive angle.
      g.drawArc(x1 - radius, y1 - radius, radius * 2, radius * 2, 0, angle2);
      
      Font font = g.getFont();
      g.setFont(FontManager.INSTANCE.getFont(6, 1));
      
      g.setColor(graph.controller.chartForeground);
      
      // The degree text goes above the baseline when the end value is not below the start value,
      // and below it otherwise.
      g.drawString(angle2 + TextsManager.getString("common.angledegreesymbol"), x1 + 15, values[1] >= values[0] ? y1 - 5 : y1 + 5 + FontManager.heights[1]);
      
      g.setFont(font);
      
      g.setClip(0, 0, (int)graph.chartWidth, (int)graph.chartHeight);
    }
  }
  
  /**
   * Moves the controller's selected angle line so that it passes through the cursor. The times and
   * saved times of both ends are set, and the values and saved values are taken from screen y
   * positions.
   */
  public void applyAt(long time, int valueX, int y, ChartPanel3 graph)
  {
    AngleLine model = (AngleLine)graph.controller.selectedDrawing;
    

    float y1 = y;
    long dragX0 = graph.controller.barOffsetAt(model.times[0]);
    long dragX1 = graph.controller.barOffsetAt(model.times[1]);
    long newX = graph.controller.barOffsetAt(time);
    

    // both ends share the same time: move the vertical line as a whole
    if (dragX0 == dragX1)
    {
      // Vertical line: half of the screen height between the ends is kept above and below the
      // cursor y.
      float halfHeight = (graph.valueToY(model.values[1], 0) - graph.valueToY(model.values[0], 0)) / 2.0F;
      
      if ((!DrawObject.isUnused(graph.controller)) && (time > graph.controller.dataTimes[graph.controller.lastIndex])) {
        time = graph.controller.dataTimes[graph.controller.lastIndex];
      }
      savedTimes[0] = (this.times[0] = time);
      savedTimes[1] = (this.times[1] = time);
      
      this.savedValues[0] = (values[0] = graph.valueAt(y1 - halfHeight, 0));
      this.savedValues[1] = (values[1] = graph.valueAt(y1 + halfHeight, 0));
    }
    else
    {
      long oldIndex0 = graph.controller.screenXOf(graph, model.times[0]);
      long oldIndex1 = graph.controller.screenXOf(graph, model.times[1]);
      long index = graph.controller.screenXOf(graph, time);
      
      // Despite their names, oldIndex0/1 and index hold screen x values from screenXOf. a makes the
      // line pass through (index, y).
      float m = (graph.valueToY(model.values[1], 0) - graph.valueToY(model.values[0], 0)) / (oldIndex1 - oldIndex0);
      

      float a = y1 - m * index;
      

      // Splits the bar span around the cursor. Example: a span of 5 gives newX-2 and newX+3, so
      // the width is still 5. firstBar shifts the values into allTimes indices.
      int temp = (int)(newX + graph.controller.firstBar - Math.abs(dragX1 - dragX0) / 2L);
      // The start bar is clamped to 0 and, unless unused, to the last data bar.
      if (temp < 0) temp = 0;
      if ((!DrawObject.isUnused(graph.controller)) && (temp > graph.controller.lastDataBar())) {
        temp = graph.controller.lastDataBar();
      }
      int i0 = temp;
      
      temp = (int)(newX + graph.controller.firstBar + (Math.abs(dragX1 - dragX0) + 1L) / 2L);
      // The end bar is clamped to the last allTimes index and, unless unused, to one past the last
      // data bar.
      if (temp > graph.controller.allTimes.length - 1) temp = graph.controller.allTimes.length - 1;
      if ((!DrawObject.isUnused(graph.controller)) && (temp > graph.controller.lastDataBar() + 1)) {
        temp = graph.controller.lastDataBar() + 1;
      }
      int i1 = temp;
      

      long x0 = graph.controller.screenXOf(graph, graph.controller.allTimes[i0]);
      long x1 = graph.controller.screenXOf(graph, graph.controller.allTimes[i1]);
      
      float y0 = m * x0 + a;
      y1 = m * x1 + a;
      
      // Keeps the original orientation: when the model's start was left of its end, i0 stays the
      // start, otherwise the two are swapped.
      if (dragX0 <= dragX1)
      {

        this.savedTimes[0] = (this.times[0] = graph.controller.allTimes[i0]);
        this.savedTimes[1] = (this.times[1] = graph.controller.allTimes[i1]);
        
        this.savedValues[0] = (values[0] = graph.valueAt(y0, 0));
        this.savedValues[1] = (values[1] = graph.valueAt(y1, 0));
      }
      else
      {
        this.savedTimes[0] = (this.times[0] = graph.controller.allTimes[i1]);
        this.savedTimes[1] = (this.times[1] = graph.controller.allTimes[i0]);
        
        this.savedValues[0] = (values[0] = graph.valueAt(y1, 0));
        this.savedValues[1] = (values[1] = graph.valueAt(y0, 0));
      }
    }
    this.savedTimes[0] = times[0];
    // setValue runs syncState for each end, so anchors follow the moved points.
    setValue(times[0], values[0], 0);
    this.savedTimes[1] = times[1];
    setValue(times[1], values[1], 1);
    
    syncState();
  }
  
  public float measure(ChartPanel3 graph, int i, float y)
  {
    return anchors.measure(graph, i, y);
  }
}
