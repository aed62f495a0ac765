package com.garnonia.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class MoCheckBox extends ImageView implements Checkable {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(MoCheckBox view, boolean isChecked);
	}

	public MoCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private static final int[] CHECKED_STATE_SET = {
		android.R.attr.state_checked
	};

	private boolean mChecked;

	private boolean mBroadcasting;
	private OnCheckedChangeListener mOnCheckedChangeListener;

	/**
	 * Changes the checked state of this button.
	 *
	 * @param checked true to check the button, false to uncheck it
	 */
	@Override
	public void setChecked(boolean checked) {
		// Setting the same value does nothing, so the listener fires only on a real change.
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();

			// Avoid infinite recursions if setChecked() is called from a listener
			if (mBroadcasting) {
				return;
			}

			mBroadcasting = true;
			if (mOnCheckedChangeListener != null) {
				mOnCheckedChangeListener.onCheckedChanged(MoCheckBox.this, mChecked);
			}

			mBroadcasting = false;
		}
	}

	/**
	 * @return The current checked state of the button
	 */
	@Override
	public boolean isChecked() {
		return mChecked;
	}

	/**
	 * Change the checked state of the button to the inverse of its current state
	 */
	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	public boolean performClick() {
		toggle();
		// The state is toggled before super, so click listeners already see the new checked value.
		return super.performClick();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so state_checked can be merged into the array.
		final int[] drawableState = super.onCreateDrawableState(
				extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}
	
	/**
	 * Register a callback to be invoked when the checked state of this button
	 * changes.
	 *
	 * @param listener the callback to call on checked state change
	 */
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

}
