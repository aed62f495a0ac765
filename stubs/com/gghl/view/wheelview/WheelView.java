// Stand-in for the gghl WheelView library's wheel (com.gghl.view.wheelview.WheelView): a View that
// shows five items of an adapter around the selected one, scrolls them by dragging (wrapping round
// when cyclic), snaps to the nearest item on release and tells its listeners when the selection
// changes.
package com.gghl.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    /**
     * In this stub the row count is fixed at five, while the library lets callers change it with
     * setVisibleItems.
     */
    private static final int VISIBLE_ITEMS = 5;

    /** Text size in pixels; 0 or less uses 18sp. */
    public int TEXT_SIZE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private WheelAdapter adapter;
    private boolean cyclic;
    private String label;
    private int currentItem;
    private float dragOffset;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = adapter != null ? adapter.getItemsCount() : 0;
        if (count > 0 && currentItem >= count) {
            currentItem = count - 1;
        }
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter != null ? adapter.getItemsCount() : 0;
        if (count <= 0) {
            return;
        }
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else {
            // In this stub an out-of-range index on a non-cyclic wheel is clamped to the nearest
            // end. The library instead leaves the selection unchanged.
            index = Math.max(0, Math.min(count - 1, index));
        }
        int old = currentItem;
        currentItem = index;
        invalidate();
        if (old != index) {
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    private float textSize() {
        return TEXT_SIZE > 0 ? TEXT_SIZE : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
    }

    private float itemHeight() {
        return textSize() * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(textSize());
        int chars = (adapter != null ? adapter.getMaximumLength() : 2) + (label != null ? label.length() : 0);
        int width = (int) (paint.measureText("0") * (chars + 2)) + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() <= 0) {
            return;
        }
        paint.setTextSize(textSize());
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        int count = adapter.getItemsCount();
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            if (i == 0 && label != null) {
                text = text + label;
            }
            paint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
            float y = centerY + i * itemHeight + dragOffset - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(text, x, y, paint);
        }
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                float itemHeight = itemHeight();
                while (Math.abs(dragOffset) >= itemHeight) {
                    int step = dragOffset > 0 ? -1 : 1;
                    int before = currentItem;
                    setCurrentItem(currentItem + step);
                    if (before == currentItem) {
                        dragOffset = 0;
                        break;
                    }
                    dragOffset += step * itemHeight;
                }
                invalidate();
                return true;
            // In this stub a release snaps to the nearest item at once. Unlike the library's
            // scroller-driven wheel, there is no fling momentum and no animated scroll.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (Math.abs(dragOffset) > itemHeight() / 2f) {
                    setCurrentItem(currentItem + (dragOffset > 0 ? -1 : 1));
                }
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
