/*
 * A RecyclerView decoration that reserves mDividerHeight pixels below each item and paints
 * dividers into that gap. For vertical lists, isNormal picks the style. drawHorizontal's inset and
 * cut-off depend on the item count and isShowAll. drawCommonHorizontal insets every row but the
 * last by paddingLeft dp. Horizontal lists get strips from the theme divider drawable and the
 * paint. The four-argument constructor creates the paints, and the Context-only convenience
 * constructors route through it with a light grey half-dp line.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.mo.client.R;

/**
 * 自定义循环list分割线
 */
public class DivItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * The theme's listDivider attribute, read once in the two-argument constructor; only
     * drawVertical draws it.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Paint mPaint;
    private Paint whitePaint;
    /**
     * Left inset in dp for drawCommonHorizontal, converted to pixels each time it draws.
     */
    private int paddingLeft;

    /**
     * 是否从头到尾显示水平分割线
     */
    private boolean isShowAll;

    private Drawable mDivider; // 分割线的图, Drawable 可为图片或者颜色

    private int mDividerHeight; // 分割线高度

    private int mOrientation; // 列表的方向: LinearLayoutManager.VERTICAL
                              // 或LinearLayoutManager.HORIZONTAL
    private Context mContext;

    private boolean hasHead;

    /**
     * 是否正常显示水平分割线
     */
    private boolean isNormal;

    /**
     * Delegates to the two-argument constructor for checking and the theme divider, then sets the
     * height. No paints are created, so the paint drawing steps are skipped.
     */
    public DivItemDecoration(Context context, int orientation, int dividerHeight) {
        this(context, orientation);
        this.mContext = context;
        this.mOrientation = orientation;
        this.mDividerHeight = dividerHeight;
    }

    public DivItemDecoration(Context context, int orientation) {
        // Only the two LinearLayoutManager orientations are accepted; any other value throws.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }

        mOrientation = orientation;
        mContext = context;
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * 注意此处mDividerHeight为要绘制的矩形的高度
     * 
     * @param context
     * @param orientation
     * @param color
     * @param mDividerHeight
     */
    public DivItemDecoration(Context context, int orientation, int color, int mDividerHeight){
        // The orientation argument is not passed on, so decorations built here always take the
        // vertical-list path and draw horizontal lines.
        this(context, LinearLayoutManager.VERTICAL);
        this.mDividerHeight = mDividerHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);

        // whitePaint fills the full row width under an inset line, so the space left of the grey
        // part shows white rather than the list background.
        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 默认的构造函数
     * 
     * @param context
     */
    public DivItemDecoration(Context context) {
        // Grey at half a dp, routed through the paint-creating constructor so the paint drawing
        // steps run.
        this(context, LinearLayoutManager.VERTICAL, context.getResources().getColor(R.color.color_cccccc),
                DensityUtil.dip2px(context, 0.5f));
    }

    /**
     * 默认的构造函数
     * 
     * @param context
     * @param isShowAll
     *            是否从头到尾显示水平分割线
     */
    public DivItemDecoration(Context context, boolean isShowAll) {
        this(context, LinearLayoutManager.VERTICAL, context.getResources().getColor(R.color.color_cccccc),
                DensityUtil.dip2px(context, 0.5f));
        this.isShowAll = isShowAll;
    }

    /**
     * 默认的构造函数
     * 
     * @param context
     * @param isNormal
     *            //是否正常显示水平分割线
     * @param left
     *            //左侧偏移值
     */
    public DivItemDecoration(Context context, boolean isNormal, int left) {
        this(context, LinearLayoutManager.VERTICAL, context.getResources().getColor(R.color.color_cccccc),
                DensityUtil.dip2px(context, 0.5f));
        this.isNormal = isNormal;
        this.paddingLeft = left;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item, the last included, gets a bottom gap of mDividerHeight in either
        // orientation; the draw methods paint inside that gap.
        outRect.bottom = mDividerHeight;

    }

    /**
     * 重写该方法实现分割线绘制
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // isNormal is set only by the (context, isNormal, left) constructor; all other
            // constructors take drawHorizontal.
            if (!isNormal) {
                drawHorizontal(c, parent);
            } else {
                drawCommonHorizontal(c, parent);
            }
        } else {
            drawVertical(c, parent);
        }
    }

    // 绘制横向 item 分割线
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        final int lastCount = parent.getAdapter().getItemCount();
        // Without isShowAll, lists of three or fewer adapter items get no dividers at all.
        if (isShowAll || lastCount > 3) {// 多于3项时显示分割线
            // Stops one short of the child count, so the bottom attached row never gets a line
            // here.
            for (int i = 0; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                // Without isShowAll, drawing ends at the second-to-last adapter item. With 6 items
                // the loop returns at position 4, so positions 4 and 5 draw nothing.
                if (!isShowAll && position == lastCount - 2) {
                    return;
                }
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line starts right below the child plus its bottom margin, inside the gap
                // reserved by getItemOffsets.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDividerHeight;
                int leftP = left;
                // Middle rows are inset by 20 dp with white beneath. With 6 items, positions 1 and
                // 2 are inset, while positions 0 and 3 run from the parent's left padding.
                if (!isShowAll && position > 0 && position < lastCount - 3) {
                    leftP = left + DensityUtil.dip2px(mContext, 20);
                    if (whitePaint != null) {
                        canvas.drawRect(0, top, right, bottom, whitePaint);
                    }
                }
                if (mPaint != null) {
                    canvas.drawRect(leftP, top, right, bottom, mPaint);
                }
            }
        }
    }

    // 绘制横向 item 分割线
    private void drawCommonHorizontal(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        final int lastCount = parent.getAdapter().getItemCount();
        int index = 0;
        // Unlike drawHorizontal, every attached child gets a line, the last adapter item included.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            index = parent.getChildAdapterPosition(child);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDividerHeight;
            int leftP = left;
            if (index < lastCount - 1) {// 除最后一项外左侧偏移
                // For example, with paddingLeft 15 and 4 items, positions 0 to 2 start 15 dp in,
                // and position 3 spans from the parent's left padding.
                leftP = left + DensityUtil.dip2px(mContext, this.paddingLeft);
                if (whitePaint != null) {
                    canvas.drawRect(0, top, right, bottom, whitePaint);
                }
            }
            if (mPaint != null) {
                canvas.drawRect(leftP, top, right, bottom, mPaint);
            }
        }
    }

    // 绘制纵向 item 分割线
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip sits right of each child, and its width reuses mDividerHeight.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDividerHeight;
            // Both the theme drawable and the paint draw when present; the paint goes last, on
            // top.
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
            if (mPaint != null) {
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

}
