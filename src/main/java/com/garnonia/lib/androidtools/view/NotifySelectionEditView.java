/*
 * Text field that forwards every selection or cursor change to one optional listener after the
 * EditText has handled it.
 */
package com.garnonia.lib.androidtools.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class NotifySelectionEditView extends EditText{
	private OnSelectionChangedListener listener;
	
	public NotifySelectionEditView(Context context) {
		super(context);
	}
	
	public NotifySelectionEditView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public NotifySelectionEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any previous listener; passing null stops notifications.
	 */
	public void setListener(OnSelectionChangedListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		// The superclass handles the change first, so the listener sees the selection already
		// applied.
		super.onSelectionChanged(selStart, selEnd);
		if (listener != null)
		{
			listener.onSelectionChanged(selStart, selEnd);
		}
	}	
	
	public interface OnSelectionChangedListener
	{
		public void onSelectionChanged(int selStart, int selEnd);
	}
}
