/*
 * Custom view that draws a circular progress ring with a percentage in its centre and a message
 * below it. The constructor reads styled attributes in two steps, initAttrs then initVariable,
 * which share the typeArray field; initVariable builds the paints and recycles the array, so it
 * must run last. onDraw works out the centre from the current size on every pass and draws only
 * while progress is zero or more. setProgress and setMessage store their values and ask for a
 * redraw through postInvalidate, which Android allows from any thread.
 */
package com.garnonia.mo.client.commons.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;

/**
 * 进度条
 */
public class RoundProgressBar extends View {
    private Paint mCirclePaint;
    private Paint mRingPaint;
    private Paint mRingBgPaint;
    private Paint mTextPaint1;
    private Paint mNumPaint;

    private int mRingColor;
    private int mRingBgColor;
    /**
     * Radius of the stroke's centre line. With the default radius 120 and stroke 6 it is 123, so
     * the 6-pixel stroke covers 120 to 126 and its inner edge lies on mRadius.
     */
    private float mRingRadius;
    private float mStrokeWidth;
    private int mCircleColor;
    private float mRadius;
    private int mNumColor;
    private float mNumSize;

    private int mMsgColor;
    private float mMsgSize;
    private String message;

    private int mXCenter;
    private int mYCenter;
    /**
     * Denominator of the sweep: progress 25 gives 25/100 × 360 = 90 degrees.
     */
    private int mTotalProgress = 100;
    private int mProgress;
    private float mTxtHeight;
    private float mTxtWidth;

    private RectF oval;


    /**
     * Used only from initAttrs through initVariable, which recycles it; it must not be read after
     * construction.
     */
    private TypedArray typeArray;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        message = "";
        initAttrs(context, attrs);
        initVariable();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Attributes come from the TasksCompletedView styleable. The dimension defaults are raw
        // pixels, not dp.
        typeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TasksCompletedView, 0, 0);
        //大圆半径
        mRadius =  typeArray.getDimension(R.styleable.TasksCompletedView_radius, 120);
        //圆环宽度
        mStrokeWidth =  typeArray.getDimension(R.styleable.TasksCompletedView_strokeWidth, 6);
        //小圆颜色
        mCircleColor =  typeArray.getColor(R.styleable.TasksCompletedView_circleColor, 0xFFFFFFFF);
        //圆环背景色
        mRingBgColor =  typeArray.getColor(R.styleable.TasksCompletedView_ringBgColor, 0xFFFFFFFF);
        //圆环颜色
        mRingColor =  typeArray.getColor(R.styleable.TasksCompletedView_ringColor, 0xFFFFFFFF);

        mRingRadius = mRadius + mStrokeWidth / 2;

        oval=new RectF();
    }

    private void initVariable() {
        //数值属性
        mNumSize =  typeArray.getDimension(R.styleable.TasksCompletedView_numSize, 30);
        // A default of 0 is a fully transparent colour, so the percentage, and likewise the
        // message, show only when their colour attributes are set.
        mNumColor =  typeArray.getColor(R.styleable.TasksCompletedView_numColor, 0);

        //文字属性
        mMsgSize =  typeArray.getDimension(R.styleable.TasksCompletedView_msgSize, 30);
        mMsgColor =  typeArray.getColor(R.styleable.TasksCompletedView_msgColor, 0);

        //小圆矩形画笔
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.FILL);
        //圆环背景画笔
        mRingBgPaint = new Paint();
        mRingBgPaint.setAntiAlias(true);
        mRingBgPaint.setColor(mRingBgColor);
        mRingBgPaint.setStyle(Paint.Style.STROKE);
        mRingBgPaint.setStrokeWidth(mStrokeWidth);
        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mStrokeWidth);
        mNumPaint = new Paint();
        mNumPaint.setAntiAlias(true);
        mNumPaint.setStyle(Paint.Style.FILL);
        mNumPaint.setColor(mNumColor);
        mNumPaint.setTextSize(mNumSize);
        Paint.FontMetrics fm = mNumPaint.getFontMetrics();
        //计算文字高度
        mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);

        //文本矩形画笔
        mTextPaint1 = new Paint();
        mTextPaint1.setAntiAlias(true);
        mTextPaint1.setStyle(Paint.Style.FILL);
        mTextPaint1.setColor(mMsgColor);
        mTextPaint1.setTextSize(mMsgSize);
        typeArray.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        mXCenter = getWidth() / 2;
        // Subtracting 10 lifts the centre 5 pixels above the middle: a height of 300 gives 145.
        mYCenter = (getHeight() - 10) / 2;
        // Negative progress skips all drawing, so the ring and both texts disappear.
        if (mProgress>=0) {
            if (oval==null) {
                oval=new RectF();
            }
            // Square bounds of the ring around the centre: a centre of 200 with ring radius 123
            // gives 77 to 323.
            oval.left=mXCenter-mRingRadius;
            oval.top=mYCenter-mRingRadius;
            oval.right=mRingRadius*2+(mXCenter-mRingRadius);
            oval.bottom=mRingRadius*2+(mYCenter-mRingRadius);
            // The full background circle is drawn first so the progress arc paints over it.
            canvas.drawArc(oval, 0, 360, false, mRingBgPaint); //绘制背景圆弧
            // Canvas angles start at three o'clock and run clockwise, so -90 starts the arc at
            // twelve o'clock. The float cast avoids integer division, which would turn 25/100 into
            // 0.
            canvas.drawArc(oval, -90, ((float)mProgress/mTotalProgress)*360, false, mRingPaint);  //绘制进度圆弧
            //百分比显示
            String txt = mProgress+"%";
            mTxtWidth = mNumPaint.measureText(txt, 0, txt.length());
            // Half the measured width is subtracted to centre the text horizontally. The baseline
            // sits a quarter of the text height below centre so the digits land near the middle.
            canvas.drawText(txt, mXCenter-mTxtWidth/2, mYCenter+mTxtHeight/4, mNumPaint);
            //文字显示
            mTxtWidth = mTextPaint1.measureText(message, 0, message.length());
            // The message baseline sits 80 pixels below the ring's bottom edge.
            canvas.drawText(message, mXCenter-mTxtWidth/2, oval.bottom+80, mTextPaint1);
        }

    }

    public void setProgress(int progress){
        mProgress = progress;
        postInvalidate();
    }

    public void setMessage(String message){
        this.message = message;
        // An empty message is stored without a redraw, so the old text stays on screen until
        // something else invalidates the view.
        if (!TextUtil.isEmpty(message)) {
            postInvalidate();
        }
    }

}
