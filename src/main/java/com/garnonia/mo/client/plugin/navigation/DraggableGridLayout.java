/*
 * Lays out child views as a grid of colCount columns and lets the user reorder them by long-press
 * dragging. onMeasure sets itemWidth and itemHeight, which layout, hit tests and animations all
 * rely on. A long press stores the child index in lastDragged and starts a system drag. Each
 * location event maps the point to a slot, animates the other children aside and records their
 * shifted slots in newPositions. The drag-ended event moves the dragged view to lastTarget, resets
 * the state and calls the Callback.
 */
package com.garnonia.mo.client.plugin.navigation;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.pingan.core.im.log.PALog;

import java.util.ArrayList;
import java.util.List;

public class DraggableGridLayout
  extends ViewGroup
  implements View.OnDragListener
{
  private static final float DEFAULT_GRID_GAP = 5.0F;
  private static final String TAG = "yy";
  private Callback callback;
  private View.OnClickListener clickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      CrashTrail.getInstance().onClickEventEnter(view, DraggableGridLayout.class);
      NavigationProxy proxy = (NavigationProxy)view.getTag();
      if ((proxy != null) && (DraggableGridLayout.this.callback != null)) {
        DraggableGridLayout.this.callback.onViewNavigation(proxy);
      }
    }
  };
  private int colCount = 2;
  private int gridGap;
  private int itemHeight;
  private int itemWidth;
  /**
   * This is the index of the dragged child, or -1 when there is none; lastTarget likewise holds
   * the last hovered slot, or -1.
   */
  private int lastDragged = -1;
  private int lastTarget = -1;
  private View.OnLongClickListener longClickListener = new View.OnLongClickListener()
  {
    public boolean onLongClick(View view)
    {
      int i = 0;
      int count = DraggableGridLayout.this.getChildCount();
      while (i < count)
      {
        if (view == DraggableGridLayout.this.getChildAt(i))
        {
          DraggableGridLayout.this.lastDragged = i;
          break;
        }
        i += 1;
      }
      // The view is passed as local state so that ACTION_DRAG_ENDED can show it again, and
      // returning true keeps a click from following the long press.
      view.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(view), view, 0);
      // INVISIBLE hides the original while its shadow moves, and it is reset to VISIBLE when the
      // drag ends.
      UiUtilities.setVisibilitySafe(view, View.INVISIBLE);
      return true;
    }
  };
  /**
   * For each child index, this holds the slot the child is animated to, or -1 for its laid-out
   * slot.
   */
  private ArrayList<Integer> newPositions = new ArrayList<Integer>();
  
  public DraggableGridLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setOnDragListener(this);
    // The gap of 5 dp is turned into pixels and truncated toward zero.
    this.gridGap = ((int)(DEFAULT_GRID_GAP * context.getResources().getDisplayMetrics().density));
  }
  
  // Slides the children between the dragged item and the target to open a gap at the target
  private void animateGap(int target)
  {
    int i = 0;
    while (i < getChildCount())
    {
      View child = getChildAt(i);
      if (i != this.lastDragged)
      {
        int newPos;
        // Example: dragging 1 to target 3 shifts children 2 and 3 to slots 1 and 2; hovering
        // target 2 next moves only child 3 back to slot 3.
        if ((this.lastDragged < target) && (i >= this.lastDragged + 1) && (i <= target)) {
          newPos = i - 1;
        } else if ((target < this.lastDragged) && (i >= target) && (i < this.lastDragged)) {
          newPos = i + 1;
        } else {
          newPos = i;
        }
        int oldPos;
        if (this.newPositions.get(i).intValue() != -1) {
          oldPos = this.newPositions.get(i).intValue();
        } else {
          oldPos = i;
        }
        if (oldPos != newPos)
        {
          Rect fromRect = getRectByPosition(oldPos);
          Rect toRect = getRectByPosition(newPos);
          // TranslateAnimation takes offsets from the child's laid-out position, so both rects are
          // made relative to that position.
          fromRect.offset(-child.getLeft(), -child.getTop());
          toRect.offset(-child.getLeft(), -child.getTop());
          TranslateAnimation animation = new TranslateAnimation(fromRect.left, toRect.left, fromRect.top, toRect.top);
          animation.setDuration(250L);
          animation.setFillEnabled(true);
          // Fill-after holds the child at the shifted slot until rearrange clears the animation.
          animation.setFillAfter(true);
          child.clearAnimation();
          child.startAnimation(animation);
          this.newPositions.set(i, Integer.valueOf(newPos));
        }
      }
      i += 1;
    }
  }
  
  private int getPositionByXY(int x, int y)
  {
    int paddingLeft = getPaddingLeft();
    int paddingTop = getPaddingTop();
    // Example with no padding, itemWidth 100, itemHeight 16 and gap 10: x 120, y 30 gives col 1,
    // row 1 and position 3 if four children exist. x 105 lies in the gap and gives -1.
    int col = (x - paddingLeft) / (this.itemWidth + this.gridGap);
    int row = (y - paddingTop) / (this.itemHeight + this.gridGap);
    int position = -1;
    if ((x >= paddingLeft) && (x < paddingLeft + (this.itemWidth + this.gridGap) * col + this.itemWidth)
        && (y >= paddingTop) && (y < (this.itemHeight + this.gridGap) * row + paddingTop + this.itemHeight)
        && (col >= 0) && (col < this.colCount) && (row >= 0) && (row < getRowCount()))
    {
      position = col + this.colCount * row;
      if ((position < 0) || (position >= getChildCount())) {
        position = -1;
      }
    }
    return position;
  }
  
  private Rect getRectByPosition(int position)
  {
    // Example: position 3 in two columns is col 1, row 1, so with gap 10 and itemWidth 100 the
    // left edge is paddingLeft + 120.
    int col = position % this.colCount;
    int row = position / this.colCount;
    int left = getPaddingLeft() + this.gridGap + col * (this.itemWidth + this.gridGap);
    int top = getPaddingTop() + this.gridGap + row * (this.itemHeight + this.gridGap);
    return new Rect(left, top, this.itemWidth + left, this.itemHeight + top);
  }
  
  private int getRowCount()
  {
    // This is ceiling division, so 5 children in 2 columns gives 3 rows.
    return (getChildCount() + this.colCount - 1) / this.colCount;
  }
  
  // Only the inner half of an item counts as a drop target
  private int getTargetByXY(int x, int y)
  {
    int target = -1;
    int position = getPositionByXY(x, y);
    if (position >= 0)
    {
      Rect rect = getRectByPosition(position);
      // Hovering near an item edge therefore returns -1, which onDrag ignores, so the target does
      // not flip at slot borders.
      rect.inset(rect.width() / 4, rect.height() / 4);
      if (rect.contains(x, y)) {
        target = position;
      }
    }
    return target;
  }
  
  private void rearrange()
  {
    if (this.lastDragged < 0) {
      return;
    }
    int i = 0;
    while (i < getChildCount())
    {
      View child = getChildAt(i);
      // This drops the fill-after offsets that animateGap left, and onLayout then places each
      // child at its index slot.
      child.clearAnimation();
      child.setActivated(false);
      i += 1;
    }
    // Example: with four children, dragged 1 and target 3, three remain after removal and the view
    // is re-added at min(3, 3) = 3, the last slot.
    if ((this.lastTarget >= 0) && (this.lastDragged != this.lastTarget) && (this.lastTarget <= getChildCount()))
    {
      View dragged = getChildAt(this.lastDragged);
      if (dragged != null)
      {
        removeView(dragged);
        addView(dragged, Math.min(this.lastTarget, getChildCount()));
      }
    }
    this.lastDragged = -1;
    this.lastTarget = -1;
    requestLayout();
    invalidate();
  }
  
  // Draws the dragged child last so it stays on top
  protected int getChildDrawingOrder(int childCount, int i)
  {
    // Example: childCount 4 and lastDragged 1 map drawing steps 0 to 3 to children 0, 2, 3 and 1.
    if (this.lastDragged != -1) {
      if (i == childCount - 1) {
        i = this.lastDragged;
      } else if (i >= this.lastDragged) {
        i++;
      }
    }
    return i;
  }
  
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    // The l, t, r and b bounds are ignored, and resetting newPositions to -1 marks every child as
    // being at its laid-out slot.
    this.newPositions.clear();
    int i = 0;
    int count = getChildCount();
    while (i < count)
    {
      View child = getChildAt(i);
      Rect rect = getRectByPosition(i);
      PALog.i(TAG, "child.layout position=" + i + ", rect=" + rect);
      child.layout(rect.left, rect.top, rect.right, rect.bottom);
      this.newPositions.add(Integer.valueOf(-1));
      i += 1;
    }
  }
  
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int paddingLeft = getPaddingLeft();
    int paddingTop = getPaddingTop();
    int paddingRight = getPaddingRight();
    int paddingBottom = getPaddingBottom();
    int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    // Example: width 430, no padding, gap 10 and two columns give itemWidth (430 - 30) / 2 = 200
    // and itemHeight 200 / 6 = 33.
    this.itemWidth = ((width - paddingLeft - paddingRight - this.gridGap * (1 + this.colCount)) / this.colCount);
    this.itemHeight = (this.itemWidth / 6);
    // Every child gets exactly the item size.
    int childWidthSpec = View.MeasureSpec.makeMeasureSpec(this.itemWidth, View.MeasureSpec.EXACTLY);
    int childHeightSpec = View.MeasureSpec.makeMeasureSpec(this.itemHeight, View.MeasureSpec.EXACTLY);
    int count = getChildCount();
    int i = 0;
    while (i < count)
    {
      getChildAt(i).measure(childWidthSpec, childHeightSpec);
      i += 1;
    }
    // An empty grid still measures one row, and three children in the example above give padding
    // plus 10 + 2 * 43 = 96.
    int rows = Math.max(1, getRowCount());
    int height = paddingTop + paddingBottom + this.gridGap + rows * (this.gridGap + this.itemHeight);
    setMeasuredDimension(width, height);
    PALog.i(TAG, "onMeasure height:" + height + "," + getRowCount());
  }
  
  public boolean onDrag(View view, DragEvent event)
  {
    int action = event.getAction();
    float x = event.getX();
    float y = event.getY();
    PALog.i(TAG, "onDrag action:" + action + ",event:" + event.getX() + "," + this.lastTarget + "," + this.lastDragged);
    switch (action)
    {
    default: 
      // This includes ACTION_DRAG_STARTED, where returning true keeps this view receiving the
      // later drag events.
      return true;
    // A point outside any target keeps the previous lastTarget, so the drop still uses it.
    case DragEvent.ACTION_DRAG_LOCATION: 
      int target = getTargetByXY((int)x, (int)y);
      if ((target != -1) && (this.lastTarget != target))
      {
        animateGap(target);
        this.lastTarget = target;
        return true;
      }
      break;
    // The reorder happens here rather than on ACTION_DROP, so it applies even when the drop lands
    // elsewhere.
    case DragEvent.ACTION_DRAG_ENDED: 
      rearrange();
      // The local state is the view that the long-click listener passed to startDrag.
      UiUtilities.setVisibilitySafe((View)event.getLocalState(), View.VISIBLE);
      if (this.callback != null) {
        this.callback.onDragFinish();
      }
      return true;
    case DragEvent.ACTION_DROP: 
      return true;
    }
    return true;
  }
  
  public void setCallback(Callback callback)
  {
    this.callback = callback;
  }
  
  public void updateData(Context context, List<NavigationProxy> list)
  {
    // A null list just leaves the grid empty.
    removeAllViews();
    if (list != null)
    {
      for (NavigationProxy proxy : list) {
        addData(context, proxy);
      }
    }
  }
  
  public void addData(Context context, NavigationProxy proxy)
  {
    addData(context, proxy, false);
  }
  
  public void addData(Context context, NavigationProxy proxy, boolean animate)
  {
    // The view is inflated with this layout's params but not attached, then appended, and its tag
    // carries the proxy that the click listener reports.
    View view = LayoutInflater.from(context).inflate(R.layout.draggable_grid_item, this, false);
    view.setTag(proxy);
    view.setOnClickListener(this.clickListener);
    view.setOnLongClickListener(this.longClickListener);
    ((TextView)view.findViewById(R.id.name)).setText(proxy.navigationName);
    addView(view);
    if (animate) {
      view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
    }
  }
}
