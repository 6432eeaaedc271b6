/*
 * Holds the geometry, anchors and display flags of a drawing, with copyFrom duplicating them all.
 * advance steps a seven-stage cursor over series indexes, where category.endOfGroup lets some
 * stages jump past a group.
 */
package app.ui;

public final class DrawState
{
  public float startX;
  public float startY;
  public float endX;
  public float endY;
  public int startIndex;
  public int endIndex;
  public int startPoint;
  public int endPoint;
  public int anchorA;
  public int anchorB;
  public int lineType;
  public int extendFlags;
  public boolean locked;
  public int colorIndex;
  public boolean extendLeft;
  public boolean extendRight;
  public boolean showLabel;
  
  /**
   * Copies every field, so a new field must be added here too or copies will lose it.
   */
  public final void copyFrom(DrawState s)
  {
    startX = s.startX;
    startY = s.startY;
    endX = s.endX;
    endY = s.endY;
    extendLeft = s.extendLeft;
    extendRight = s.extendRight;
    showLabel = s.showLabel;
    locked = s.locked;
    startIndex = s.startIndex;
    endIndex = s.endIndex;
    startPoint = s.startPoint;
    endPoint = s.endPoint;
    anchorA = s.anchorA;
    anchorB = s.anchorB;
    lineType = s.lineType;
    colorIndex = s.colorIndex;
    extendFlags = s.extendFlags;
  }
  
  // returns the next stage when stage_mode is set, otherwise the next index
  static int advance(IndicatorSeries2 category, int stage, int index, boolean stage_mode)
  {
    int newStage = stage;
    int newIndex = index;
    if (stage == 0) {
      newStage = 1;
    } else if (stage == 1) {
      newStage = 2;
    } else if (stage == 2) {
      newIndex = index + 1;
      newStage = 0;
    } else if (stage == 3) {
      newIndex = index + 1;
      newStage = 2;
    } else if (stage == 4) {
      newIndex = category.endOfGroup(index);
      newStage = 2;
    } else if (stage == 5) {
      newIndex = category.endOfGroup(index) + 1;
      newStage = 0;
    } else if (stage == 6) {
      newIndex = category.endOfGroup(category.endOfGroup(index) + 1);
      newStage = 2;
    }
    if (stage_mode) return newStage;
    return newIndex;
  }
}
