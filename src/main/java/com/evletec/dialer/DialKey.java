package com.evletec.dialer;

import android.annotation.SuppressLint;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Class to track key object values to enable sort position and overlap checking
 * in {@link DialKeysView}.
 */
@SuppressLint("FloatMath")
public class DialKey
{
  private float x, y;
  private float width, height;
  private String label = null;
  /**
   * These stay -1 until setLimits is called. With these values, overlaps reports every position as
   * leaving the limits.
   */
  private int maxWidth = -1, maxHeight = -1;
  private boolean dragging;
  private int iconId = -1;
  private int mode = 0;

  /**
   * Default class constructor.
   */
  public DialKey(String label) {
    setLabel(label);
    dragging = false;
  }

  /**
   * Returns true if the x,y coordinate specified lies within this key.
   * 
   * @param mx X coordinate
   * @param my Y coordinate
   * @param mode Compare shape mode: 0 = rectangle, !0 = circle
   */
  private boolean hitTest(float mx, float my, int mode)
  {
    boolean overlap;
    float xh, yh;
    xh = width / 2;
    yh = height / 2;
    if (mode == 0)
    {
      overlap = (mx >= x - xh &&
          mx <= x + xh &&
          my >= y - yh &&
      my <= y + yh);
    } else {
      // Circle mode uses half the width as the radius; height is ignored.
      overlap = (distanceTo(mx, my) <= xh);
    }

    return overlap;
  }

  /**
   * Get key bounds around x,y using preset dimensions.
   * 
   * @param x Center X
   * @param y Center Y
   */
  private RectF rectAround(float x, float y)
  {
    RectF r = new RectF();
    float xh = width / 2;
    float yh = height / 2;
    r.left = x - xh;
    r.top = y - yh;
    r.right = x + xh;
    r.bottom = y + yh;
    return r;
  }

  public float getWidth() {
    return width;
  }

  /**
   * @param x new center X
   * @param y new center Y
   */
  public void setPosition(float x, float y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Set the drawable resource drawn on the key; a negative id marks a text key.
   * 
   * @param iconId New icon id
   */
  public void setIconId(int iconId) {
    this.iconId = iconId;
  }

  /**
   * Set maximum x and y for overlap and touch tests
   * 
   * @param w Maximum total pixels width
   * @param h Maximum total pixels height
   */
  public void setLimits(int w, int h) {
    maxWidth = w;
    maxHeight = h;
  }

  /**
   * @param label new label
   */
  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * Determine whether a key placed at mx,my would overlap this key or leave
   * the limits.
   * 
   * @param mx Center X of the other key
   * @param my Center Y of the other key
   * @param mode Compare shape mode: 0 = rectangle, !0 = circle
   */
  public boolean overlaps(float mx, float my, int mode)
  {
    boolean overlap;
    RectF a, b;
    a = rectAround(mx, my);
    b = rectAround(x, y);
    // Leaving the panel counts as an overlap, so a single test rejects both cases.
    if (a.left < 0 ||
        a.top < 0 ||
        a.right >= maxWidth ||
        a.bottom >= maxHeight)
    {
      overlap = true;
    } else {
      if (mode == 0)
      {
        // The comparisons are strict, so rectangles that only share an edge do not overlap.
        overlap = (a.left < b.right && a.top < b.bottom &&
        a.right > b.left && a.bottom > b.top);
      } else {
        // Two circles with diameter equal to width overlap when their centers are less than one
        // width apart.
        overlap = (distanceTo(mx, my) < width);
      }
    }
    return overlap;
  }

  /**
   * Return true if event belongs to this key (is within key bounds).
   * 
   * @param event Touch event object
   * @param mode Compare shape mode: 0 = rectangle, !0 = circle
   */
  public boolean isPressedAt(MotionEvent event, int mode)
  {
    boolean flag = false;
    switch(event.getAction() & MotionEvent.ACTION_MASK)
    {
      case MotionEvent.ACTION_DOWN:
        flag = hitTest(event.getX(), event.getY(), mode);
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        // The second finger is tested at pointer index 1.
        flag = hitTest(event.getX(1), event.getY(1), mode);
        break;
      case MotionEvent.ACTION_MOVE:
        // While dragging, a move keeps the key pressed even outside its bounds.
        flag = dragging;
        break;
    }

    return flag;
  }

  public int getIconId() {
    return iconId;
  }

  /**
   * @param w new key width
   * @param h new key height
   */
  public void setSize(float w, float h) {
    width = w;
    height = h;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  /**
   * Handle key drag and drop operation.
   * 
   * @param event Touch event
   * @param mode Compare shape mode: 0 = rectangle, !0 = circle
   */
  public void handleTouch(MotionEvent event, int mode)
  {
    switch(event.getAction() & MotionEvent.ACTION_MASK)
    {
      case MotionEvent.ACTION_DOWN:
        if (hitTest(event.getX(), event.getY(), mode))
        {
          // The key center jumps to the touch point instead of keeping the grab offset.
          x = event.getX();
          y = event.getY();
          dragging = true;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (dragging)
        {
          x = event.getX();
          y = event.getY();
        }
        break;
      case MotionEvent.ACTION_UP:
      // A second finger going down also ends the drag.
      case MotionEvent.ACTION_POINTER_DOWN:
      case MotionEvent.ACTION_POINTER_UP:
        dragging = false;
        break;
    }
  }

  /**
   * Calculate distance from current key to given point.
   * 
   * @param x Compare X
   * @param y Compare Y
   */
  public float distanceTo(float x, float y)
  {
    float dx = this.x - x;
    float dy = this.y - y;
    return (float) Math.sqrt(dx * dx + dy * dy);
  }

  public String getLabel() {
    return label;
  }

  public float getX() {
    return x;
  }

  public float getY() {
    return y;
  }

  public int getMode() {
    return mode;
  }

  /**
   * Return range of key x,y,w,h as a rectangle object.
   */
  public RectF getBounds() {
    return rectAround(x, y);
  }
}
