/*
 * Draws the vertical value scale beside a chart panel from off-screen images. paintComponent
 * creates two same-size buffers when they are missing or the size has changed, starts a
 * RefreshThread and returns without drawing. refresh and renderBackBuffer draw ticks, labels and
 * overlays into the spare buffer under settings.syncLock and then swap it with the display buffer.
 * paintComponent copies the display buffer to screen and adds the cursor value box. The static
 * computeTicks fills the chart's tick lists that drawGridAndLabels reads. A left press, then
 * drags, stretch the chart's upper or lower bound in mode 101, and the release restores the
 * previous tool.
 */
package app.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public final class ScaleCanvas extends JComponent implements MouseListener, MouseMotionListener {
  /**
   * Shared by every scale; it sets both the component width and the x positions of ticks and
   * labels.
   */
  public static int scaleWidth=45;
  /**
   * These two own the images; displayBuffer and spareBuffer are references into them that trade
   * places after each render.
   */
  private BufferedImage primaryBuffer;
  private BufferedImage secondaryBuffer;
  private BufferedImage spareBuffer;
  private BufferedImage displayBuffer;
  private int bufferWidth;
  private int bufferHeight;
  private final GraphPanel settings;
  private final ChartPanel3 chart;
  private final ChartController controller;
  private final boolean rightAligned;
  /**
   * Set on mouse press: true when the press lands in the upper half, so drags move the maximum
   * bound rather than the minimum.
   */
  private boolean dragUpper;
  /**
   * The y of the previous drag event, so each drag step shifts the bound only by the movement
   * since that event.
   */
  private int lastDragY;

  public ScaleCanvas(ChartPanel3 chart,GraphPanel settings,ChartController controller,boolean rightAligned) {
    this.chart=chart;
    this.settings=settings;
    this.controller=controller;
    this.rightAligned=rightAligned;
    this.controller.eventHandler.attachMouseListener(this);
    this.controller.eventHandler.attachMouseMotionListener(this);
  }

  public final void dispose() {
    removeMouseListener(controller.eventHandler);
    removeMouseMotionListener(controller.eventHandler);
    clearBuffers();
  }

  public final Dimension getMinimumSize() {
    return new Dimension(scaleWidth,1);
  }

  public final Dimension getPreferredSize() {
    return getMinimumSize();
  }

  /**
   * Renders under settings.syncLock so chart data cannot change mid-render. The repaint happens after
   * the lock is released.
   */
  public final void refresh() {
    synchronized (settings.syncLock) {
      renderBackBuffer();
    }
    repaint();
  }

  /**
   * With displayBuffer and spareBuffer null, renderBackBuffer does nothing until paintComponent
   * allocates new images.
   */
  public final void clearBuffers() {
    displayBuffer=null;
    spareBuffer=null;
    if (primaryBuffer!=null) { primaryBuffer.flush(); primaryBuffer=null; }
    if (secondaryBuffer!=null) { secondaryBuffer.flush(); secondaryBuffer=null; }
  }

  /**
   * Draws a full scale of the requested height into a fresh image, apart from the screen buffers.
   * The drawing helpers size by bufferWidth and bufferHeight, so these are set to the new size and
   * restored afterwards. Returns null when the image or its graphics cannot be had or
   * settings.barXs is null.
   */
  public final Image renderImage(int height) {
    synchronized (settings.syncLock) {
      Image image;
      Graphics graphics;
      try {
        image=createImage(scaleWidth,height);
      } catch (Exception exc) {
        return null;
      }
      if ((graphics=image.getGraphics())==null) return null;
      if (settings.barXs==null) return null;
      graphics.setFont(FontManager.INSTANCE.getFont(3,1));
      int previousHeight=bufferHeight;
      int previousWidth=bufferWidth;
      bufferWidth=scaleWidth;
      bufferHeight=height;
      graphics.setColor(settings.scaleBackground);
      graphics.fillRect(0,0,bufferWidth,bufferHeight);
      // Without all quotes only the background is drawn.
      if (!settings.hasAllQuotes()) {
        bufferWidth=previousWidth;
        bufferHeight=previousHeight;
        graphics.dispose();
        return image;
      }
      drawGridAndLabels(graphics);
      drawOverlays(graphics);
      bufferWidth=previousWidth;
      bufferHeight=previousHeight;
      graphics.dispose();
      return image;
    }
  }

  public final synchronized void renderBackBuffer() {
    // A missing buffer or a size mismatch makes this a no-op; the next paintComponent reallocates
    // the buffers and starts a RefreshThread.
    if ((spareBuffer==null) || (displayBuffer==null) || (primaryBuffer==null) || (secondaryBuffer==null) || (bufferWidth!=getSize().width) || (bufferHeight!=getSize().height)) return;
    Graphics graphics;
    if ((graphics=spareBuffer.getGraphics())==null) return;
    graphics.setFont(FontManager.INSTANCE.getFont(3,1));
    graphics.setColor(settings.scaleBackground);
    graphics.fillRect(0,0,bufferWidth,bufferHeight);
    if (!settings.hasAllQuotes()) {
      graphics.dispose();
      return;
    }
    drawGridAndLabels(graphics);
    drawOverlays(graphics);
    graphics.dispose();
    // Swapping only after the drawing is complete means paintComponent never shows a half-drawn
    // image.
    BufferedImage temp=displayBuffer;
    displayBuffer=spareBuffer;
    spareBuffer=temp;
  }

  public final void paintComponent(Graphics graphics) {
    boolean pending=false;
    // Both buffers are rebuilt whenever either is missing or the component size has changed.
    if ((primaryBuffer==null) || (secondaryBuffer==null) || (bufferWidth!=getSize().width) || (bufferHeight!=getSize().height)) {
      if (primaryBuffer!=null) { primaryBuffer.flush(); primaryBuffer=null; }
      if (secondaryBuffer!=null) { secondaryBuffer.flush(); secondaryBuffer=null; }
      try {
        displayBuffer=primaryBuffer=(BufferedImage)createImage(getSize().width,getSize().height);
        spareBuffer=secondaryBuffer=(BufferedImage)createImage(getSize().width,getSize().height);
      } catch (Exception exc) {
        return;
      }
      bufferWidth=getSize().width;
      bufferHeight=getSize().height;
      pending=true;
    }
    // New buffers are still blank, so this pass draws nothing and relies on the started
    // RefreshThread to render them.
    if (pending) {
      RefreshThread refreshThread;
      refreshThread=new RefreshThread(this);
      refreshThread.start();
      return;
    }
    graphics.drawImage(displayBuffer,0,0,this);
    try {
      Graphics graphics2=graphics;
      ScaleCanvas scale=this;
      // Only the scale of the active chart shows the cursor value. While the order panel is shown,
      // the value is rounded to the main stock's tick and shown with its decimals.
      if (controller.hoverPanel==scale.chart) {
        float value=scale.chart.valueAt((float)scale.controller.cursorY,0);
        String label;
        if ((scale.chart.controller.orderPanel!=null) && scale.chart.controller.orderPanel.isVisible()) {
          value=(float)scale.chart.controller.mainStock.roundToTick(value);
          label=scale.chart.formatValue(value,scale.chart.controller.mainStock.decimals,true,0);
        } else {
          label=scale.chart.formatValue(value,-1,false,0);
        }
        scale.drawLabel(scale.controller.cursorY,label,Color.black,Color.yellow,graphics2);
      }
    } catch (Exception exc2) {}
  }

  /**
   * With an instrument the chart draws its price labels. Otherwise the indicators draw their value
   * boxes from last to first, so the first indicator ends up on top.
   */
  private void drawOverlays(Graphics graphics) {
    if (settings.instrument!=null) {
      chart.drawPriceLabels(this,graphics);
    } else {
      for (int i=chart.indicators.size()-1;i>=0;i--) ((Indicator)chart.indicators.get(i)).drawValueBoxes(this,graphics);
    }
  }

  /**
   * Picks a tick step for the chart's value range and stores the tick values, positions and flags
   * in the chart. It returns without changing them when the plot is no taller than the gap, the
   * step is 0, either search loop passes 20 tries, or there are more than 1000 ticks.
   */
  public static void computeTicks(GraphPanel settings,ChartPanel3 chart) {
    // Smallest pixel gap between labels: font height plus 1, height/30 or height/10 for density 0,
    // 1 or 2; any other density adds nothing.
    int gapPixels=FontManager.heights[1];
    if (settings.verticalScaleDensity==0) gapPixels++;
    else if (settings.verticalScaleDensity==1) gapPixels+=chart.getSize().height/30;
    else if (settings.verticalScaleDensity==2) gapPixels+=chart.getSize().height/10;
    if (chart.plotHeight<=gapPixels) return;
    float step=0;
    float range;
    range = chart.valueRange.high - chart.valueRange.low;
    int[] multipliers = new int[]{2, 5, 10};
    double base;
    // base is the largest power of ten not above the range; for range 37, log10 is about 1.57, so
    // base is 10.
    base=Math.floor(Math.log(range)/Math.log(10));
    base=Math.pow(10,base);
    // scale the power of ten by 2, 5, 10, 20, ... until ticks are at least gapPixels apart
    if ((range==0) || (base==0)) { step=0; } else {
      int i,factor=1;
      int count=0;
      int mult=multipliers[0];
      // Example: plotHeight 300, range 37 and base 10 give 81.1 px per step. With a gap of 14,
      // dividing by 2 gives 40.5 and by 5 gives 16.2, both above 14, while dividing by 10 gives
      // 8.1. So mult is 5, and the step is 2 at 16.2 px apart.
      if(((base*chart.plotHeight)/range)/mult>=gapPixels) {
          boolean stopped = false;
          while(!stopped) {
              for(i=0;i<multipliers.length && !stopped;i++) {
                  if(((base*chart.plotHeight)/range)/(multipliers[i]*factor)>gapPixels)
                      mult=multipliers[i]*factor;
                  else
                      stopped=true;
                  if(count++>20)
                      return;
              }
              factor*=10;
          }
          base/=mult;
      }
      else if(((base*chart.plotHeight)/range)<gapPixels) {
          boolean stopped = false;
          while(!stopped) {
              for(i=0;i<multipliers.length && !stopped;i++) {
                  if(((base*chart.plotHeight)/range)*(multipliers[i]*factor)<gapPixels)
                      mult=multipliers[i]*factor;
                  else
                      stopped=true;
                  if(count++>20)
                      return;
              }
              factor*=10;
          }
          base*=mult;
      }
      step=(float)base;
    }
    if (step==0) return;
	
	int han=1;
	int mantisse;
	float exposant;
	float step2=step;
	
	// mantisse is the leading digit of the step when the step is a clean 1, 2 or 5 times a power
	// of ten, otherwise 0. Steps below 1 are scaled by 100000 first. Example: step 0.5 gives
	// 50000, han 10000 and mantisse 5, with exposant 10.
	if(step>0.99)
		step2=Math.round(step2);
	else
		step2=Math.round(step2*100000);
	
	while((step2/han)>9.99) han*=10;
	float ratio=step2/han;
	if(Math.abs(ratio-Math.round(ratio))<.00001) mantisse=Math.round(ratio); else mantisse=0;
	if(step>0.99)
		exposant=1f/han;
	else
		exposant=(1f*100000)/han;
	int step3=0;
	
	// step3 decides which ticks are key figures: every fifth tick for steps starting with 1 or 2,
	// every second for steps starting with 5. Step 2 marks multiples of 10, and step 0.5 marks
	// multiples of 5.
	if(mantisse==1 || mantisse==2)
	    step3=5;
	else if(mantisse==5)
	    step3=10;
	
    int lastPosition=0;
    // Starting one gap below the panel lets the lowest tick always get a label.
    int previousPosition = chart.getHeight()+gapPixels;
    ListStack valueList=new ListStack();
    ListStack positionList=new ListStack();
    ListStack flagList=new ListStack();
    ListStack markerList=new ListStack();
    ListStack markerList2=new ListStack();
    float minV=chart.valueRange.low;
    float maxV=chart.valueRange.high;
    if ((!Double.isInfinite(minV)) && (!Double.isInfinite(maxV))) {
      int i=1;
      float v;
      int pos;
      // Ticks are the multiples of step from just above minV up to, but not including, maxV.
      while ((v=(float)((Math.floor(minV/step)+i)*step))<maxV) {
        if(i>1000) return;
        pos=Math.round(chart.valueToY(v,0));
        // Every tick gets a marker, but a label only when it lies at least gapPixels above the
        // last labelled tick.
        if (previousPosition-pos>=gapPixels) {
          previousPosition=pos;
          boolean keyFigure=false;
          if (step3!=0) {
        	keyFigure=Math.round(v*exposant)%(mantisse*step3)==0;
          }
          // Values equal to the selected indicator's min or max override are also shown as key
          // figures.
          keyFigure|=chart.selectedIndicator!=null && ((chart.selectedIndicator.hasMaxOverride && chart.selectedIndicator.maxOverride==v) || (chart.selectedIndicator.hasMinOverride && chart.selectedIndicator.minOverride==v));
          flagList.add(new Boolean(keyFigure));
          positionList.add(new Integer(pos));
          valueList.add(new Float(v));
        }
        markerList.add(new Integer(pos));
        // For steps starting with 2, a half-step minor marker is added below each tick while it
        // lies above the panel's bottom edge.
        if(mantisse==2) {
         	int currentPosition2;
        	if ((currentPosition2=Math.round(chart.valueToY(v-step/2,0)))<chart.getHeight()) markerList2.add(new Integer(currentPosition2));
        }
        i++;
      }
      int currentPosition2;
      // After the loop, v is the first multiple at or above maxV, so its half-step marker may
      // still fall inside the panel.
      if((mantisse==2) && (currentPosition2=Math.round(chart.valueToY(v-step/2,0)))>0) markerList2.add(new Integer(currentPosition2));
      // The tick lists are replaced only when both bounds are finite; drawGridAndLabels reads
      // these fields.
      chart.hiddenLayers=valueList;
      chart.layerCache=positionList;
      chart.backLayers=flagList;
      chart.markers=markerList;
      chart.extraMarkers=markerList2;
    }
  }

  private void drawGridAndLabels(Graphics graphics) {
    Font font=graphics.getFont();
    graphics.setColor(settings.shadeLight);
    int value;
    int mainRowposition;
    mainRowposition=0;
    
    for (int i=0;i<chart.markers.size();i++) {
      value=(Integer)chart.markers.get(i);
      // Each tick gets a 4 px mark and each half-step gets a 2 px mark, both drawn from the edge
      // next to the chart.
      graphics.drawLine((rightAligned ? scaleWidth : 0),value,(rightAligned ? scaleWidth-4 : 3),value);
    }

    for (int i=0;i<chart.extraMarkers.size();i++) {
      value=(Integer)chart.extraMarkers.get(i);
      graphics.drawLine((rightAligned ? scaleWidth : 0),value,(rightAligned ? scaleWidth-2 : 1),value);
    }

    float layer;
    String labelKey;
    for (int i=0;i<chart.hiddenLayers.size();i++) {
      layer=(Float)chart.hiddenLayers.get(i);
      labelKey=chart.formatValue(layer,settings.getStock().decimals,false,0);
      String neighbourLabel;
      neighbourLabel="";
      // A label whose text, at the stock's decimals, matches its neighbour's is skipped: the lower
      // neighbour for positive values, the upper one for negative values. This stops rounding from
      // printing the same text twice.
      if ((i>0) && (layer>0)) neighbourLabel=chart.formatValue((Float)chart.hiddenLayers.get(i-1),settings.getStock().decimals,false,0); else
      if ((i<chart.hiddenLayers.size()-1) && (layer<0)) neighbourLabel=chart.formatValue((Float)chart.hiddenLayers.get(i+1),settings.getStock().decimals,false,0);
      if (!labelKey.equals(neighbourLabel)) {
        if ((Boolean)chart.backLayers.get(i)) {
          // Key figures use font (6,1); the original font is restored after each label.
          graphics.setFont(FontManager.INSTANCE.getFont(6,1));
        }
        int textWidth=graphics.getFontMetrics().stringWidth(labelKey);
        int r;
        r=(Integer)chart.layerCache.get(i);
        // The label is clamped so it stays inside the plot area, at least half a font height from
        // the top and bottom.
        mainRowposition=Math.min(Math.max(r,ChartPanel3.topMargin+FontManager.heights[1]/2-1),ChartPanel3.topMargin+(int)chart.plotHeight-FontManager.heights[1]/2+1);
        graphics.drawString(labelKey,(rightAligned ? scaleWidth-5-textWidth : 6),mainRowposition+(FontManager.ascents[1]-FontManager.descents[1])/2);
        graphics.setFont(font);
      }
    }
  }

  public final void drawLabel(int yi,String text,Color color1,Color color2,Graphics graphics) {
    // Cursor positions outside the plot area draw nothing; inside, the box is clamped like the
    // tick labels, an outline in shadeLight with a color2 fill and color1 text.
    if ((yi<ChartPanel3.topMargin) || (yi>chart.plotHeight+ChartPanel3.topMargin)) return;
    int textWidth=graphics.getFontMetrics().stringWidth(text);
    int y=Math.min(Math.max(yi,ChartPanel3.topMargin+FontManager.heights[1]/2-1),ChartPanel3.topMargin+(int)chart.plotHeight-FontManager.heights[1]/2+1);
    graphics.setColor(settings.shadeLight);
    graphics.drawRect((rightAligned ? scaleWidth-4-textWidth-3 : 4),y-FontManager.heights[1]/2-2,textWidth+2,FontManager.heights[1]+3);
    graphics.setColor(color2);
    graphics.fillRect((rightAligned ? scaleWidth-4-textWidth-2 : 5),y-FontManager.heights[1]/2-1,textWidth+1,FontManager.heights[1]+2);
    graphics.setColor(color1);
    graphics.drawString(text,(rightAligned ? scaleWidth-5-textWidth : 6),y+(FontManager.ascents[1]-FontManager.descents[1])/2);
  }

  public final void mouseMoved(MouseEvent mouseEvent) {
  }

  public final void mouseExited(MouseEvent mouseEvent) {
    chart.setCursor(ChartController.arrowCursor);
  }

  public final void mouseClicked(MouseEvent event) {
  }

  public final void mouseDragged(MouseEvent event) {
    synchronized (settings.syncLock) {
      // dragActive is set before the checks, so mouseReleased also sees drags that the checks then
      // ignore.
      settings.dragActive=true;
      int diff;
      if (!settings.hasAllQuotes()) return;
      if (!chart.isIndicatorAvailable()) return;
      // 101: the scale is being dragged
      if (settings.mode==101) {
        // Drags are ignored while the chart is too short to have a usable plot area.
        if (settings.linkedChart.getSize().height<ChartPanel3.topMargin+3+10) return;
        // The first drag switches the chart to manual scaling and unselects the reset-scale
        // button.
        if ((!chart.scaleLocked) && (!chart.manualScale)) {
          chart.manualScale=true;
          settings.resetScaleButton.selected = false;
          settings.resetScaleButton.repaint();
        }
        // The current value range is copied into the bounds only once, when locking, so later
        // drags adjust these bounds.
        if (!chart.scaleLocked) {
          chart.maxBound=chart.valueRange.high;
          chart.minBound=chart.valueRange.low;
          chart.scaleLocked=true;
        }
        diff=event.getY();
        if (dragUpper) {
          // The moved bound shifts by the value difference between the last and current y, but the
          // range never shrinks below 1% of itself. Example: bounds 100 to 200 keep the maximum at
          // or above 101.
          chart.maxBound=Math.max(chart.minBound+(chart.maxBound-chart.minBound)/100f,chart.maxBound-chart.valueAt(diff,0)+chart.valueAt(lastDragY,0));
        } else {
          chart.minBound=Math.min(chart.maxBound-(chart.maxBound-chart.minBound)/100f,chart.minBound-chart.valueAt(diff,0)+chart.valueAt(lastDragY,0));
        }
        diff=event.getY();
        lastDragY=diff;
        chart.refreshIfNeeded();
      }
    }
  }

  public final void mouseReleased(MouseEvent event) {
    synchronized (settings.syncLock) {
      // After a manual-scale drag, the lock is released and a rescale is requested.
      if ((settings.dragActive) && (chart.manualScale)) {
        chart.scaleLocked=false;
        chart.rescaleRequested=true;
        settings.dragActive=false;
        chart.refreshIfNeeded();
      }
      settings.dragActive=false;
      if (!SwingUtilities.isLeftMouseButton(event)) return;
      // Only a left-button release ends mode 101 and restores the tool saved in mousePressed.
      if (settings.mode==101) {
        settings.mode=settings.previousTool;
        chart.setCursor(ChartController.handCursor);
      }
    }
  }

  public final void mouseEntered(MouseEvent mouseEvent) {
    chart.setCursor(ChartController.handCursor);
  }

  public final void mousePressed(MouseEvent event) {
    synchronized (settings.syncLock) {
      if (!SwingUtilities.isLeftMouseButton(event)) return;
      if (!settings.hasAllQuotes()) return;
      if (!chart.isIndicatorAvailable()) return;
      // A press during an active drag or in secondaryMode does not start a new scale drag.
      if (settings.dragActive || settings.secondaryMode) return;
      lastDragY=event.getY();
      // The half is measured against bufferHeight, the height of the last buffer, not the current
      // component height.
      dragUpper=event.getY()<bufferHeight/2;
      settings.cursorPending = true;
      settings.linkedChart=chart;
      chart.setCursor(ChartController.resizeCursor);
      // The current tool is saved so mouseReleased can restore it after mode 101.
      settings.previousTool=settings.mode;
      settings.mode=101;
    }
  }
}
