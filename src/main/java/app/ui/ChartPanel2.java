/*
 * Draws the horizontal time scale under a chart: tick marks with date or time labels, a yellow
 * date box under the mouse, and a drag gesture that moves the start or end of the visible range.
 * Drawing goes into two buffers. paintComponent allocates them when the size changes and starts a
 * WorkerThread on the panel. redrawBuffer paints the current labels into the hidden buffer and
 * swaps it in, and paintComponent copies the shown buffer to the screen. drawLabels fills the
 * minor and major label lists that drawTicks paints. Drawing and dragging both hold
 * model.syncLock, because they read and change the model's visible range and bar positions.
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

public final class ChartPanel2 extends JComponent implements MouseListener, MouseMotionListener {
   /**
    * Minimum and preferred height of the panel; the preferred width is a fixed 10.
    */
   public static int minHeight;
   /**
    * Baseline y at which drawTicks draws every label, minor and major alike.
    */
   public static int labelY;
   /**
    * Tick step used for every level above 0; drawLabels treats it as the width a label needs.
    */
   public static int majorStep;
   /**
    * Tick step used only for level 0.
    */
   public static int minorStep;
   /**
    * front and back are the two allocated buffers; display and offscreen point at those same two
    * images and trade places after each redraw.
    */
   private BufferedImage frontImage;
   private BufferedImage backImage;
   private BufferedImage offscreenImage;
   private BufferedImage displayImage;
   /**
    * Size the buffers were made for. A mismatch with getSize makes redrawBuffer do nothing and
    * makes paintComponent reallocate.
    */
   private int bufferWidth;
   private int bufferHeight;
   ChartController chart;
   GraphPanel model;
   /**
    * Last usable x, four pixels in from the right (width − 4); bars are laid out up to it and the
    * date box is clamped to it.
    */
   private int rightEdge;
   /**
    * Bar index under the pointer at the press and after each drag step; each drag measures its
    * delta from it.
    */
   private int dragAnchor;
   /**
    * Parallel lists: minorLabels[i] is drawn at minorXs[i] and majorLabels[i] at majorXs[i].
    */
   ListStack minorLabels;
   ListStack majorLabels;
   ListStack minorXs;
   ListStack majorXs;
   /**
    * True when the press fell in the left half of the buffer width; the drag then moves the first
    * visible index instead of the last one.
    */
   private boolean dragFromLeft;

   public ChartPanel2(GraphPanel model, ChartController chart) {
      this.model = model;
      this.chart = chart;
      // Mouse events come through the controller's event handler rather than from the component
      // itself.
      this.chart.eventHandler.attachMouseListener((MouseListener)this);
      this.chart.eventHandler.attachMouseMotionListener((MouseMotionListener)this);
   }

   public final Dimension getMinimumSize() {
      return new Dimension(10, minHeight);
   }

   public final Dimension getPreferredSize() {
      return this.getMinimumSize();
   }

   /**
    * Drops all four buffer references and flushes the two allocated images, so the next
    * paintComponent sees no front image and allocates a fresh pair.
    */
   public final void clearImages() {
      this.displayImage = null;
      this.offscreenImage = null;
      if(this.frontImage != null) {
         this.frontImage.flush();
         this.frontImage = null;
      }

      if(this.backImage != null) {
         this.backImage.flush();
         this.backImage = null;
      }

   }

   /**
    * Drawing happens under model.syncLock so layout fields are not changed mid-draw; repaint is
    * only requested and needs no lock.
    */
   public final void refresh() {
      synchronized(this.model.syncLock) {
         this.redrawBuffer();
      }

      this.repaint();
   }

   /**
    * Paints the scale into a new image of the given width at the current height. It lays out bars
    * for that width, then puts back the screen width, right edge and bar positions. Returns null
    * when the image or its graphics can't be made, or when the model has no bar positions.
    */
   public final Image renderImage(float width) {
      synchronized(this.model.syncLock) {
         Image image = null;

         try {
            image = this.createImage((int)width, this.getSize().height);
         } catch (Exception e) {
            return null;
         }

         Graphics graphics;
         if(image == null || (graphics = image.getGraphics()) == null) {
            return null;
         } else if(this.model.barXs == null) {
            return null;
         } else {
            graphics.setFont(FontManager.INSTANCE.getFont(3, 1));
            // Screen layout values saved here so they can be restored once the export drawing is
            // done.
            float savedWidth = (float)this.bufferWidth;
            float savedRightEdge = (float)this.rightEdge;
            this.bufferWidth = (int)width;
            this.bufferHeight = this.getSize().height;
            // Copy of the on-screen bar x positions, put back after the bars are laid out for the
            // export width.
            int[] savedXs = new int[this.model.endVisibleIndex - this.model.firstVisibleIndex + 1];

            int index;
            for(index = 0; index < this.model.barXs.length; ++index) {
               savedXs[index] = this.model.barXs[index];
            }

            // Export right edge, e.g. width 800 gives 796.
            this.rightEdge = this.bufferWidth - 1 - 3;
            graphics.setColor(this.model.scaleBackground);
            graphics.fillRect(0, 0, this.bufferWidth, this.bufferHeight);
            if(this.model.hasAllQuotes()) {
               this.model.layoutBars((float)this.rightEdge);
               this.drawTicks(graphics);
            }

            this.bufferWidth = (int)savedWidth;
            this.rightEdge = (int)savedRightEdge;

            for(index = 0; index < this.model.barXs.length; ++index) {
               this.model.barXs[index] = savedXs[index];
            }

            graphics.dispose();
            return image;
         }
      }
   }

   /**
    * Draws only when all four buffers exist and still match the component size; otherwise it
    * leaves everything as it is. Bars are laid out again only when the right edge differs from
    * model.pixelWidth. Swapping afterwards means paintComponent always shows a finished image
    * while the next redraw goes into the other buffer.
    */
   private synchronized void redrawBuffer() {
      if(this.offscreenImage != null && this.displayImage != null && this.frontImage != null && this.backImage != null && this.bufferWidth == this.getSize().width && this.bufferHeight == this.getSize().height) {
         Graphics graphics;
         if((graphics = this.offscreenImage.getGraphics()) == null) {
            return;
         } else {
            graphics.setFont(FontManager.INSTANCE.getFont(3, 1));
            graphics.setColor(this.model.scaleBackground);
            graphics.fillRect(0, 0, this.bufferWidth, this.bufferHeight);
            if(this.model.hasAllQuotes()) {
               if(this.rightEdge != this.model.pixelWidth) {
                  this.model.layoutBars((float)this.rightEdge);
               }

               this.drawTicks(graphics);
            }

            graphics.dispose();
            // swap the drawn buffer in for display
            BufferedImage previous = this.displayImage;
            this.displayImage = this.offscreenImage;
            this.offscreenImage = previous;
         }
      }
   }

   /**
    * With valid buffers, copies the shown buffer and, for the active graph, draws the date box
    * under the mouse; any exception just ends the paint. After a resize or clear it reallocates
    * both buffers at the new size instead and draws nothing this time.
    */
   public final void paintComponent(Graphics graphics) {
      if(this.frontImage != null && this.backImage != null && this.bufferWidth == this.getSize().width && this.bufferHeight == this.getSize().height) {
         graphics.drawImage(this.displayImage, 0, 0, this);
         if(this.model.isActiveGraph()) {
            try {
               if(this.model.hasAllQuotes() && this.chart.activeChartFrame != null) {
                  graphics.setFont(FontManager.INSTANCE.getFont(3, 1));
                  int index = 0;
                  // The frame under the mouse snaps the x itself. Any other frame takes the main
                  // frame's time at that x, cuts it down to its own bar period, and looks up the
                  // matching index.
                  if(this.model == this.chart.activeChartFrame) {
                     index = this.model.getSnapIndex(this.model.app.mouseX, false) + this.model.firstVisibleIndex;
                  } else {
                     int mainIndex = this.chart.activeChartFrame.getSnapIndex(this.model.app.mouseX, false);
                     long mainTime = this.chart.activeChartFrame.dataTimes[mainIndex + this.chart.activeChartFrame.firstVisibleIndex];
                     index = this.model.indexOfTime(DateUtils.truncateToPeriod(mainTime, this.model.intradayUnit, this.model.getBarUnits()));
                  }

                  // No box is drawn when the matched bar lies outside the visible range.
                  if(index >= this.model.firstVisibleIndex && index <= this.model.endVisibleIndex) {
                     long time = this.model.dataTimes[index];
                     int offset;
                     // Intraday times are shown shifted by the stock's price offset when that
                     // offset is not zero.
                     if((offset = this.model.mainStock.getPriceOffset(this.chart)) != 0 && this.model.intraday) {
                        time = DateUtils.addTimeSpan(time, 0, 0, offset);
                     }

                     String text = DateUtils.format(time, this.model.intradayUnit);
                     int x = this.model.barXs[index - this.model.firstVisibleIndex];
                     int textWidth = graphics.getFontMetrics().stringWidth(text);
                     // Clamps the box centre so the whole box stays on the panel; with textWidth
                     // 40 and rightEdge 796, x stays within 23..777.
                     x = Math.max(x, 1 + textWidth / 2 + 2);
                     x = Math.min(x, 1 + this.rightEdge - textWidth / 2);
                     graphics.setColor(Color.black);
                     // Black outline textWidth+3 wide and one font line high, then a yellow fill
                     // one pixel inside it, then the text.
                     graphics.drawRect(x - textWidth / 2 - 2, 2, textWidth + 3, FontManager.heights[1]);
                     graphics.setColor(Color.yellow);
                     graphics.fillRect(x - textWidth / 2 - 1, 3, textWidth + 2, FontManager.heights[1] - 1);
                     graphics.setColor(Color.black);
                     graphics.drawString(text, x - textWidth / 2, FontManager.ascents[1] + 3);
                     return;
                  }

                  return;
               }
            } catch (Exception e) {
               return;
            }

            return;
         } else {
            return;
         }
      } else {
         if(this.frontImage != null) {
            this.frontImage.flush();
            this.frontImage = null;
         }

         if(this.backImage != null) {
            this.backImage.flush();
            this.backImage = null;
         }

         try {
            // The display and offscreen references start as the new front and back images, so
            // redrawBuffer's precondition holds after this.
            this.displayImage = this.frontImage = (BufferedImage)this.createImage(this.getSize().width, this.getSize().height);
            this.offscreenImage = this.backImage = (BufferedImage)this.createImage(this.getSize().width, this.getSize().height);
         } catch (Exception e) {
            return;
         }

         this.bufferWidth = this.getSize().width;
         this.bufferHeight = this.getSize().height;
         // Right edge is set to width − 4, the same rule renderImage uses.
         this.rightEdge = this.getSize().width - 1 - 3;
         WorkerThread worker;
         (worker = new WorkerThread(this)).start();
      }
   }

   /**
    * For any base unit other than 6, field 5 is rounded as field 6.
    */
   static long roundTime(int baseUnit, int field, long time, int units) {
      if(baseUnit != 6 && field == 5) {
         field = 6;
      }

      return DateUtils.truncateToPeriod(time, field, units);
   }

   /**
    * Numeric value of one label level for a time; drawLabels starts a label wherever this value
    * changes between neighbouring entries. Level 0 is time % 100, and level 6 is time / 10^10. The
    * same 5→6 swap as roundTime applies.
    */
   static int extractField(int baseUnit, int field, long time) {
      int value = 0;
      if(baseUnit != 6 && field == 5) {
         field = 6;
      }

      switch(field) {
      case 0:
         value = (int)(time % 100L);
         break;
      case 1:
         value = DateUtils.getMinute(time);
         break;
      case 2:
         value = DateUtils.getHour(time);
         break;
      case 3:
         value = DateUtils.getDay(time);
         break;
      case 4:
         value = DateUtils.getMonth(time);
         break;
      case 5:
         value = DateUtils.quarterOf(time);
         break;
      case 6:
         value = (int)(time / 10000000000L);
      }

      return value;
   }

   static int getTickStep(int level) {
      return level == 0?minorStep:majorStep;
   }

   /**
    * Recursive label builder over displayTimes[from..to]. Each change in this level's value is a
    * candidate label, kept only if it fits between leftX and rightX. At the finest level a
    * candidate also needs at least minGap entries since the last kept one. Kept labels above the
    * finest level go to the major lists and the rest to the minor lists. Each gap between
    * boundaries, and the tail, is handed to the next finer level, bounded by the x positions
    * already used.
    */
   void drawLabels(int level, int from, int to, int leftX, int rightX, int baseUnit, int startLevel, int finestLevel, int minGap) {
      int pendingFrom = from;
      // When the whole range shares one value at this level, and this isn't the start level, no
      // label is made here and the final recursion passes the whole range down.
      if(extractField(baseUnit, level, this.model.displayTimes[from]) != extractField(baseUnit, level, this.model.displayTimes[to]) || level == startLevel) {
         // Starting at minGap lets the first candidate pass the gap test.
         int sinceLastLabel = minGap;
         // At the start level, -1 normally makes the first entry count as a change, so a label is
         // tried there.
         int lastValue = level == startLevel?-1:extractField(baseUnit, level, this.model.displayTimes[from]);

         for(int index = from; index <= to; ++index) {
            int value;
            if((value = extractField(baseUnit, level, this.model.displayTimes[index])) != lastValue) {
               long time = this.model.displayTimes[index];
               String text = null;
               int field = level;
               if(baseUnit != 6 && field == 5) {
                  field = 6;
               }

               switch(field) {
               case 0:
                  text = (new StringBuffer()).append(String.valueOf(DateUtils.getHour(time))).append(":").append(DateUtils.formatMinute(time)).append(":").append(DateUtils.formatSecond(time)).toString();
                  break;
               case 1:
                  text = (new StringBuffer()).append(String.valueOf(DateUtils.getHour(time))).append(":").append(DateUtils.formatMinute(time)).toString();
                  break;
               case 2:
                  text = (new StringBuffer()).append(String.valueOf(DateUtils.getHour(time))).append(":00").toString();
                  break;
               case 3:
                  text = String.valueOf(DateUtils.getDay(time));
                  break;
               case 4:
                  text = DateUtils.formatMonthName(time);
                  break;
               case 5:
                  text = DateUtils.formatQuarter(time);
                  break;
               case 6:
                  text = String.valueOf((int)(time / 10000000000L));
               }

               String label = text;
               int labelX;
               // Label box starts half a tick step left of the bar, e.g. bar x 200 with step 40
               // gives 180. It is kept if 180 > leftX and 220 < rightX. labelX is also used as the
               // right bound of the gap recursion below, whether or not the label is kept.
               if((labelX = this.model.visibleXs[index - this.model.firstBar] - getTickStep(level) / 2) > leftX && labelX + getTickStep(level) < rightX && (level != finestLevel || sinceLastLabel >= minGap)) {
                  if(level > finestLevel) {
                     this.majorLabels.add(label);
                     this.majorXs.add(new Integer(this.model.visibleXs[index - this.model.firstBar]));
                     this.model.secondaryList.add(new Integer(this.model.visibleXs[index - this.model.firstBar]));
                  } else {
                     this.minorLabels.add(label);
                     this.minorXs.add(new Integer(this.model.visibleXs[index - this.model.firstBar]));
                     this.model.secondaryRefs.add(new Integer(this.model.visibleXs[index - this.model.firstBar]));
                  }

                  sinceLastLabel = 1;
               } else {
                  ++sinceLastLabel;
               }

               // fill the gap before this label with the next finer level
               if(level > finestLevel && pendingFrom <= index - 1) {
                  // The gap before this boundary gets finer labels bounded by the last used x and
                  // this label's x.
                  this.drawLabels(level - 1, pendingFrom, index - 1, leftX, labelX, baseUnit, startLevel, finestLevel, minGap);
               }

               pendingFrom = index + 1;
               if(sinceLastLabel == 1) {
                  // After a kept label, leftX moves past its box so finer labels drawn later
                  // cannot overlap it.
                  leftX = labelX + getTickStep(level);
               }

               lastValue = value;
            }

            // jump 60 entries at once while they stay on the same day
            if(!this.model.isTicksByTickSelected() && !this.model.isTicksSelected() && !this.model.isVolumeSelected() && level > 0 && startLevel == 0 && (int)(this.model.displayTimes[index] % 100L) == 0 && index + 60 < this.model.displayTimes.length && DateUtils.toDateInt(this.model.displayTimes[index]) == DateUtils.toDateInt(this.model.displayTimes[index + 60])) {
               index += 59;
            }
         }
      }

      // Entries after the last boundary go to the next finer level with the original right bound.
      if(level > finestLevel && pendingFrom <= to) {
         this.drawLabels(level - 1, pendingFrom, to, leftX, rightX, baseUnit, startLevel, finestLevel, minGap);
      }

   }

   /**
    * Draws each collected label centred on its x, with a tick from y 0 to 3: minor labels in font
    * (3,1), major labels in font (6,1). The caller's font is restored afterwards. Nothing is drawn
    * until all four lists exist.
    */
   private void drawTicks(Graphics graphics) {
      if(this.minorLabels != null && this.majorLabels != null && this.minorXs != null && this.majorXs != null) {
         Font savedFont = graphics.getFont();
         graphics.setColor(this.model.scaleText);
         graphics.setFont(FontManager.INSTANCE.getFont(3, 1));

         int index;
         String label;
         int x;
         for(index = 0; index < this.minorLabels.size(); ++index) {
            label = (String)this.minorLabels.get(index);
            x = ((Integer)this.minorXs.get(index)).intValue();
            graphics.drawLine(x, 0, x, 3);
            graphics.drawString(label, x - graphics.getFontMetrics().stringWidth(label) / 2, labelY);
         }

         graphics.setFont(FontManager.INSTANCE.getFont(6, 1));

         for(index = 0; index < this.majorLabels.size(); ++index) {
            label = (String)this.majorLabels.get(index);
            x = ((Integer)this.majorXs.get(index)).intValue();
            graphics.drawLine(x, 0, x, 3);
            graphics.drawString(label, x - graphics.getFontMetrics().stringWidth(label) / 2, labelY);
         }

         graphics.setFont(savedFont);
      }

   }

   public final void mouseMoved(MouseEvent event) {
   }

   public final void mouseExited(MouseEvent event) {
      this.setCursor(ChartController.arrowCursor);
   }

   public final void mouseClicked(MouseEvent event) {
   }

   /**
    * Active only in mode 102, which mousePressed sets. delta is the snapped bar index now minus
    * the anchor, and a zero delta changes nothing. A left-half drag moves the first visible index
    * to firstBar − delta, so dragging right shows earlier bars. A right-half drag moves the end,
    * and adds or removes extra bars past the data when the end crosses it.
    */
   public final void mouseDragged(MouseEvent event) {
      synchronized(this.model.syncLock) {
         if(this.model.mode == 102) {
            int index = this.model.getSnapIndex(event.getX(), true);
            int delta;
            if((delta = index - this.dragAnchor) == 0) {
               return;
            }

            boolean applyRange = true;
            int previous;
            if(this.dragFromLeft) {
               previous = this.model.firstVisibleIndex;
               // E.g. firstBar 100 and delta 5 give 95, clamped to 0..min(lastDataBar−1,
               // lastBar−1).
               this.model.firstVisibleIndex = this.model.toDisplayIndex(Math.max(0, Math.min(this.model.lastDataBar() - 1, Math.min(this.model.lastBar - 1, this.model.firstBar - delta))));
               // If clamping left the start unchanged while dragging right, it still steps back by
               // one.
               if(previous == this.model.firstVisibleIndex && delta > 0 && this.model.firstVisibleIndex > 0) {
                  --this.model.firstVisibleIndex;
               }

               this.model.firstVisibleIndex = Math.max(0, Math.min(this.model.firstVisibleIndex, this.model.lastIndex - 1));
               GraphPanel panel = this.model;
               this.model.customFirst = true;
               panel.prevCustomFirst = true;
            } else if(delta < 0) {
               if(this.model.lastBar - delta >= this.model.dataTimes.length) {
                  // more data is needed on the right
                  applyRange = false;
                  previous = this.model.periodSettings.barCount;
                  // Extra bars needed past the data, e.g. lastBar 500, delta −10, lastDataBar 495
                  // gives 15. position is raised to at least that count, and cursor moves by the
                  // change. The bars are then rebuilt instead of setting a range.
                  this.model.periodSettings.barCount = this.model.lastBar - delta - this.model.lastDataBar();
                  this.model.periodSettings.position += Math.max(0, this.model.periodSettings.barCount - this.model.periodSettings.position);
                  this.model.periodSettings.cursor += this.model.periodSettings.barCount - previous;
                  this.model.rebuildBars(false, 0, true);
               } else {
                  this.model.endVisibleIndex = this.model.toDisplayIndex(Math.max(this.model.firstBar + 1, Math.min(this.model.dataTimes.length - 1, this.model.lastBar - delta)));
                  this.model.endVisibleIndex = Math.max(this.model.firstVisibleIndex + 1, Math.min(this.model.endVisibleIndex, this.model.dataTimes.length - 1));
               }
            } else if(this.model.lastBar > this.model.lastDataBar()) {
               applyRange = false;
               previous = this.model.periodSettings.barCount;
               // Shrinks the extra bars past the data, never below 0; position drops by the same
               // amount, but not below 0.
               this.model.periodSettings.barCount = Math.max(0, this.model.lastBar - delta - this.model.lastDataBar());
               this.model.periodSettings.position -= Math.min(this.model.periodSettings.position, previous - this.model.periodSettings.barCount);
               this.model.periodSettings.cursor += this.model.periodSettings.barCount - previous;
               this.model.rebuildBars(false, 0, true);
            } else {
               previous = this.model.endVisibleIndex;
               this.model.endVisibleIndex = this.model.toDisplayIndex(Math.max(this.model.firstBar + 1, Math.min(this.model.dataTimes.length - 1, this.model.lastBar - delta)));
               if(previous == this.model.endVisibleIndex && delta > 0 && this.model.endVisibleIndex > this.model.firstVisibleIndex + 1) {
                  --this.model.endVisibleIndex;
               }

               this.model.endVisibleIndex = Math.max(this.model.firstVisibleIndex + 1, Math.min(this.model.endVisibleIndex, this.model.dataTimes.length - 1));
            }

            if(applyRange) {
               // Span capped at 50000 entries. Dragging right trims the end and dragging left
               // trims the start, e.g. 0..60000 with delta > 0 becomes 0..50000.
               if(this.model.endVisibleIndex - this.model.firstVisibleIndex > 50000) {
                  if(delta > 0) {
                     this.model.endVisibleIndex = this.model.firstVisibleIndex + 50000;
                  } else {
                     this.model.firstVisibleIndex = this.model.endVisibleIndex - 50000;
                  }
               }

               this.model.setVisibleRange(this.model.firstVisibleIndex, this.model.endVisibleIndex, 0, true);
            }

            // Re-anchoring makes each event's delta relative to the previous event rather than to
            // the press.
            this.dragAnchor = this.model.getSnapIndex(event.getX(), true);
         }

      }
   }

   /**
    * Restores whichever tool was active before the press.
    */
   public final void mouseReleased(MouseEvent event) {
      this.model.mode = this.model.previousTool;
      this.setCursor(ChartController.handCursor);
   }

   public final void mouseEntered(MouseEvent event) {
      this.setCursor(ChartController.handCursor);
   }

   public final void mousePressed(MouseEvent event) {
      synchronized(this.model.syncLock) {
         this.dragAnchor = this.model.getSnapIndex(event.getX(), true);
         // The side is decided against the buffer width, not the current component width.
         this.dragFromLeft = event.getX() < this.bufferWidth / 2;
         this.model.previousTool = this.model.mode;
         this.model.mode = 102;
         this.setCursor(ChartController.moveCursor);
      }
   }

}
