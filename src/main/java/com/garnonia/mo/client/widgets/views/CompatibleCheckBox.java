/*
 * A TextView that behaves as a checkbox: each click toggles the checked state, the state is merged
 * into the drawable state so state-list drawables can react, and a change listener is told about
 * real changes only.
 */
package com.garnonia.mo.client.widgets.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

public class CompatibleCheckBox extends TextView implements Checkable {
	
	private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
	private boolean mChecked;
	/**
	 * This guard stops a listener that calls setChecked from inside onCheckedChanged from being
	 * notified again, while the state still changes.
	 */
	private boolean mBroadcasting;

	private OnCheckedChangeListener mOnCheckedChangeListener;
	
    public interface OnCheckedChangeListener {
        void onCheckedChanged(CompatibleCheckBox buttonView, boolean isChecked);
    }

	public CompatibleCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}
	
	
	@Override
	public void setChecked(boolean checked) {
		// Setting the current value again does nothing: there is no redraw and no callback.
		if(mChecked != checked){
			mChecked = checked;
			refreshDrawableState();
			
			if (!mBroadcasting) {
	            mBroadcasting = true;
	            if (mOnCheckedChangeListener != null) {
	                mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
	            }
	            mBroadcasting = false;
	        }
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}
	
	@Override
	public void toggle() {
		setChecked(!mChecked);
	}
	
	@Override
	public boolean performClick() {
		// Toggles before super.performClick, so the click listeners already see the new state.
		toggle();
		return super.performClick();
	}


	@Override
    public int[] onCreateDrawableState(int extraSpace) {
		// 1, because of isChecked
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        
        return drawableState;
    }
	
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.mOnCheckedChangeListener = listener;
	}
}
