/*
 * Overrides ImageSpan measurement and drawing so an inline image sits vertically centred in its
 * line.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan 调整图片位置
 * 扩展 ImageSpan ，使其可以垂直居中显示图片
 */

public class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(Drawable d){
        super(d);
    }

    public VerticalImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    public VerticalImageSpan(Drawable b, String source){
        super(b, source);
    }

    public VerticalImageSpan(Drawable d, String source, int verticalAlignment){
        super(d, source, verticalAlignment);
    }

    /**
     * 按图片高度调整字体度量，使图片相对文本垂直居中
     */
    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        // Size comes from the drawable's bounds, so they must be set before the span is measured;
        // the returned width is the right edge, taking the left edge as 0.
        Rect rect = d.getBounds();//通过修改这个大小去修改图片大小
        /** fm可能为null */
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            /**获取文本的高度*/
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            // Example: a 60 px drawable with 40 px font gives top 20 and bottom 40, so ascent -40
            // and descent 20 make a 60 px line centred on the image.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;
            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        int transY;
        // Centres the image in the line box: top 0, bottom 80 and a 60 px image give transY 10.
        transY = ((bottom - top) - b.getBounds().bottom) / 2+top;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
