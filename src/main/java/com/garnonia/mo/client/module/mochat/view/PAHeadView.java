/*
 * A title bar built by inflating layout_head and exposing its parts: a left text button, a right
 * image button, a left close button, a message-count view, two title texts, a right text action
 * and a bottom divider. Most setters forward straight to one child view. The left and right button
 * setters also record the drawable and string resource ids they were given, which the getters
 * return, with -1 meaning none recorded. The right-text setters act on mTitleIcon, not on the
 * right image button.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.mo.client.R;

public class PAHeadView extends LinearLayout {

    /**
     * 左侧有关的成员布局
     */
    private Button mBtnLeft;

    private TextView mTxtount;
    private View mHeadView;
    private Drawable icon;
    private ImageView mBtnRight;
    private Button mBtnLeftClose;

    private TextView mTextViewTitle;
    private View mBottomDivider;
    private TextView mTitleIcon;
    private TextView mTextViewTitle2;
    /**
     * Resource ids last recorded by the button setters; each stays -1 until a setter stores a
     * value, and overloads that accept a negative id store it as is.
     */
    private int mBtnLeftBGResource = -1;
    private int mBtnRightBGResource = -1;
    private int mBtnLeftTextResource = -1;
    private int mBtnRightTextResource = -1;

    public PAHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public int getRightBtnTextResource() {
        return mBtnRightTextResource;
    }

    public int getLeftBtnTextResource() {
        return mBtnLeftTextResource;
    }

    /**
     * Inflating with a null root ignores the layout_ attributes of the XML root, so the added
     * header gets this LinearLayout's default layout params.
     */
    public void initView(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        mHeadView = mInflater.inflate(R.layout.layout_head, null);
        addView(mHeadView);

        mTextViewTitle = (TextView) mHeadView.findViewById(R.id.headerView);
        mTitleIcon = (TextView) mHeadView.findViewById(R.id.title_icon);

        mBtnLeft = (Button) mHeadView.findViewById(R.id.btn_left_title);
        mBtnRight = (ImageView) mHeadView.findViewById(R.id.btn_right_title);

        // Loaded once here and reused by setTitleIcon.
        icon = getResources().getDrawable(R.drawable.ic_no_notice);
        mBtnLeftClose = (Button) mHeadView.findViewById(R.id.btn_close_title);

        mTxtount = (TextView) mHeadView.findViewById(R.id.btn_left_msgcount);

        mTextViewTitle2 = (TextView) mHeadView.findViewById(R.id.group_max);
        
        mBottomDivider = mHeadView.findViewById(R.id.bottom_divider);
    }

    public void setBottomDividerVisibility(int visibility) {
        if (mBottomDivider != null) {
            mBottomDivider.setVisibility(visibility);
        }
    }

    public void setLeftCountView(String leftCount) {
        // The 5 dp padding separates the left button's drawable from its text. An empty or null
        // count clears the text; any other count is formatted into unread_msg_count.
        mBtnLeft.setCompoundDrawablePadding(DensityUtil.dip2px(getContext(), 5));
        if (TextUtils.isEmpty(leftCount)) {
            mBtnLeft.setText("");
        } else {
            mBtnLeft.setText(getResources().getString(R.string.unread_msg_count,
                    leftCount));
        }
    }

    public int getLeftBtnBGResource() {
        return mBtnLeftBGResource;
    }

    public void setLeftBtnVisibility(int visibility) {
        mBtnLeft.setVisibility(visibility);
    }

    public void setLeftBtnBackground(int drawableId) {
        setLeftBtnBackground(drawableId, -1);
    }

    /**
     * Only a positive stringId sets the label; the one-argument overload passes -1, which clears
     * it. Both ids are recorded even when the label is cleared.
     */
    public void setLeftBtnBackground(int drawableId, int stringId) {
        mBtnLeft.setBackgroundResource(drawableId);
        mBtnLeftBGResource = drawableId;
        mBtnLeftTextResource = stringId;
        if (stringId > 0){
        	mBtnLeft.setText(stringId);
        }else {
			mBtnLeft.setText("");
		}
    }

    public void setLeftBtnBackground(int drawableId, int stringId, int textColor) {
        // A negative drawableId or textColor skips applying that value, but the ids are still
        // recorded: with drawableId -1 the old background stays while getLeftBtnBGResource returns
        // -1. textColor is a color resource id resolved through getColor.
        if (drawableId >= 0) {
            mBtnLeft.setBackgroundResource(drawableId);
        }
        if (textColor >= 0) {
            mBtnLeft.setTextColor(getResources().getColor(textColor));
        }
        mBtnLeftBGResource = drawableId;
        mBtnLeftTextResource = stringId;
        if (stringId > 0){
        	mBtnLeft.setText(stringId);
        }else {
			mBtnLeft.setText("");
		}
    }

    public void setLeftBtnTextColor(int textColor){
        if ( textColor >= 0 ) {
            mBtnLeft.setTextColor(getResources().getColor(textColor));
        }
    }
    
    public void setLeftBtnText(String text){
    	mBtnLeft.setText(text);
    }

    public void setLeftBtnText(String text, boolean useNoIcon){

    	mBtnLeft.setText( text );
    	// The text color is forced to black here. setCompoundDrawables draws nothing without
    	// bounds, so the back arrow is given bounds at its minimum size before it is placed on the
    	// left.
    	mBtnLeft.setTextColor(getResources().getColor(R.color.black));
    	if ( useNoIcon ){
    		mBtnLeft.setCompoundDrawables(null, null, null, null);
    	} else {
    		Drawable drawable = getResources().getDrawable(R.drawable.btn_back);
    		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    		mBtnLeft.setCompoundDrawables(drawable, null, null, null);
    	}
    }
    
    public void setLeftBtnClickListener(OnClickListener listener) {
        mBtnLeft.setOnClickListener(listener);
    }

    // right

    public void setRightBtnVisibility(int visibility) {
        mBtnRight.setVisibility(visibility);
    }

    public void setRightBtnBackground(int drawableId) {
        setRightBtnBackground(drawableId, -1);
    }

    public void setRightBtnBackground(int drawableId, int stringId) {
        // A non-negative id shows the button and records both ids; a negative one hides it and
        // keeps the ids recorded before.
        if (drawableId > -1) {
            mBtnRight.setVisibility(View.VISIBLE);
            mBtnRight.setBackgroundResource(drawableId);
            mBtnRightBGResource = drawableId;
            mBtnRightTextResource = stringId;
        } else {
            mBtnRight.setVisibility(View.GONE);
        }
    }

    public void setRightBtnResource(int resId) {
        // Sets the image content rather than the background and records no ids, so
        // getRightBtnBGResource is unaffected.
        if (resId > -1) {
            mBtnRight.setImageResource(resId);
            mBtnRight.setVisibility(View.VISIBLE);
        } else {
            mBtnRight.setVisibility(View.GONE);
        }
    }

    public void setRightBtnBackground(int drawableId, String description) {
        mBtnRight.setBackgroundResource(drawableId);
        mBtnRightBGResource = drawableId;
        mBtnRightTextResource = -1;
    }

    public void setRightBtnBackground(int drawableId, int res, int textColor) {
        // A negative drawableId keeps the current background but is still recorded.
        if (drawableId >= 0) {
            mBtnRight.setBackgroundResource(drawableId);
        }
        mBtnRightBGResource = drawableId;
        mBtnRightTextResource = res;
    }

    public void setRightBtnTextColor(int textColor) {
    }

    public void setRightBtnText(int textResource) {
    }

    public void setRightBtnDesc(String desc) {
        mBtnRight.setContentDescription(desc);
    }

    public void setRightBtnClickListener(OnClickListener listener) {
        mBtnRight.setOnClickListener(listener);
    }

    public int getRightBtnBGResource() {
        return mBtnRightBGResource;
    }

    /**
     * 设置抬头的名字resource
     */
    public void setTitle(int resource) {
        mTextViewTitle.setText(resource);
    }

    public void setTitleTwo(String content, String contentType) {
        mTextViewTitle.setText(content);
        mTextViewTitle2.setText(contentType);
    }

    /**
     * 设置抬头icon resource
     */
    public void setTitleIcon(int resource) {
        // Any non-negative resource puts the preloaded ic_no_notice icon at the end of the title;
        // a negative one removes the title's compound drawables. mTitleIcon is hidden in both
        // cases.
        if (resource >= 0) {
            mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            mTitleIcon.setVisibility(GONE);
        } else {
            mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            mTitleIcon.setVisibility(GONE);
        }
    }

    /**
     * 设置抬头的名字
     */
    public void setTitle(String title) {
        mTextViewTitle.setText(title);
    }

    /**
     * 设置抬头的颜色
     */
    public void setTitleColor(int color) {
        mTextViewTitle.setTextColor(color);
    }

    public Button getBtnLeft() {
        return mBtnLeft;
    }

    public ImageView getBtnRight() {
        return mBtnRight;
    }

    public void setHeadBackground(int drawableId) {
        // The value is applied as a color, not looked up as a drawable resource.
        mHeadView.setBackgroundColor(drawableId);
    }

    public void setLeftCloseBtnVisibility(int visibility) {
        mBtnLeftClose.setVisibility(visibility);
    }

    public void setLeftCloseBtnClickListener(OnClickListener listener) {
        mBtnLeftClose.setOnClickListener(listener);
    }

    public void setLeftTxtountListener(OnClickListener listener) {
        mTxtount.setOnClickListener(listener);
    }

    /**
     * mTitleIcon is the right-hand text action; these setters change its text, enabled state,
     * visibility and click listener.
     */
    public void setRightText(int resource) {
        mTitleIcon.setText(resource);
    }
    public void setRightText(String string){
        mTitleIcon.setText(string);
    }
    public void setRightEnabled(boolean isEnabled) {
        mTitleIcon.setEnabled(isEnabled);
    }
    public void setRightVisibility(int visibility) {
        mTitleIcon.setVisibility(visibility);
    }
    public void setRightListener(OnClickListener listener) {
        mTitleIcon.setOnClickListener(listener);
    }
}
