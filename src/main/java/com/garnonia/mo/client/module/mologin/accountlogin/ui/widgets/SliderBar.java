/*
 * Draws a vertical index strip of 27 entries and turns touches on it into index callbacks. The
 * first entry is a symbol and the rest are A to Z. onSizeChanged splits the height into 27 equal
 * slots and works out a text baseline. onDraw places each entry in its slot. Touch handling maps
 * the finger's y position to a slot and tells the listener when the slot changes and when the
 * finger lifts.
 */
package com.garnonia.mo.client.module.mologin.accountlogin.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.mo.client.R;

/**
 * 右边字母导航栏View
 */
public class SliderBar extends View {

    /**
     * SliderBar的回调接口
     */
    public interface OnIndexChangeListener {

        /**
         * Called with the slot index and its SECTIONS text each time the touched slot changes.
         */
        void onIndexChange(Integer index, String section);
        /**
         * 滑动完毕 放开手指
         */
        void onFinish();


    }

    private OnIndexChangeListener       mOnIndexChangeListener;

    private Paint                       mPaint;

    /**
     * The layout and touch math assume exactly 27 entries, so the divisor 27 and the clamp limit
     * 26 must change together with this array.
     */
    public static final String[]        SECTIONS       = new String[]{"\u2605\ufe0f", "A", "B", "C",
            "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P","Q","R","S","T","U","V","W","X","Y","Z"};

    private float                       mUnitHeight;
    private float baseLine=0;

    private int currenIndex = 0;

    boolean showSstarTag=false;

    public SliderBar(Context context) {

        this(context, null);
    }

    public SliderBar(Context context, AttributeSet attrs) {

        super(context, attrs);
        init();
    }

    private void init() {

        mPaint = new Paint();
        // The text size is 12sp converted to pixels. Center alignment makes the x coordinate the
        // middle of each glyph.
        mPaint.setTextSize(DensityUtil.sp2px(getContext(),12));
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor("#8c8c8c"));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        // One slot per entry; e.g. a bar 540px tall gives 20px slots.
        mUnitHeight = (float) getHeight() *1 / 27;
        /*根据字体增加上边距*/
        Paint.FontMetrics fontMetrics=mPaint.getFontMetrics();
        float fontTotalHeight = fontMetrics.descent-fontMetrics.ascent ;//字体高度
        // Centers the text in a slot: half a slot plus half the font height, minus the descent.
        baseLine = (mUnitHeight /2)+ (fontTotalHeight /2 - fontMetrics.descent);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        for (int index = 0; index < SECTIONS.length; index++) {

            float xPos = getWidth()/2;

            // The last term centers the entries when there are fewer than 27 of them; with 27
            // entries it adds nothing.
            float yPos = baseLine+ mUnitHeight * index + ((27-SECTIONS.length)* mUnitHeight)/2;
            if(showSstarTag){
                canvas.drawText(SECTIONS[index], xPos, yPos, mPaint);
            }else {
                // While the symbol is hidden, slot 0 draws a blank and every entry is moved up by
                // half a slot.
                if(index==0){
                    canvas.drawText(" ", xPos, yPos-mUnitHeight/2, mPaint);
                }else {
                    canvas.drawText(SECTIONS[index], xPos, yPos-mUnitHeight/2, mPaint);
                }
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setBackgroundResource(R.drawable.sliderbar_pre);
                // Resetting to -1 makes the first slot touched always reach the listener.
                currenIndex = -1;
                changeIndex(event);
                break;
            case MotionEvent.ACTION_UP:
                setBackgroundResource(0);
                this.setBackgroundColor(Color.TRANSPARENT);
                if(mOnIndexChangeListener!=null){
                    mOnIndexChangeListener.onFinish();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                changeIndex(event);
            default:
                break;
        }

        // Returning true keeps the MOVE and UP events of this gesture coming to this view.
        return true;
    }

    /**
     * 改变索引
     */
    private void changeIndex(MotionEvent event) {

        // Gets the slot from the finger's height, clamped to 0..26 for touches above or below the
        // bar; e.g. y=95 with 20px slots gives 4, which is "D".
        int index =(int) (event.getY() / mUnitHeight);
        if (index <0){
            index =0;
        }else if (index >26){
            index =26;
        }
        // Only a change of slot is reported, so moving within one slot sends no repeated
        // callbacks.
        if(mOnIndexChangeListener!=null&&index!=currenIndex){
            mOnIndexChangeListener.onIndexChange(index, SECTIONS[index]);
        }
        currenIndex = index;


    }

    /**
     * 设置索引改变监听
     */
    public void setOnIndexChangeListener(OnIndexChangeListener onIndexChangeListener) {

        this.mOnIndexChangeListener = onIndexChangeListener;
    }

    public void setStarShowStatus(boolean showSstarTag) {
       this.showSstarTag=showSstarTag;
       // Redraws at once so the index-0 entry and the half-slot shift update.
       invalidate();
    }
    //空格搜索 为了居中 在index:0的地方修改数据源或者SECTIONS的长度时 需要把baseLine+ mUnitHeight * index的index >=1


}
