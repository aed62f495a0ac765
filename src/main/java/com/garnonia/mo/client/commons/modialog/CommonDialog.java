/*
 * A cancelable message dialog with two buttons, built from dialog_common. The constructor finds
 * two message views and the ok and cancel buttons, and routes both button clicks to onClick.
 * Callers set texts and visibility through the setters and register a
 * DialogInterface.OnClickListener. onClick reports BUTTON_POSITIVE or BUTTON_NEGATIVE to that
 * listener and then always dismisses.
 */
package com.garnonia.mo.client.commons.modialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;

@Instrumented
public class CommonDialog extends Dialog implements View.OnClickListener {

	/**
	 * Protected so subclasses can read it. While it is null, a button click only dismisses the
	 * dialog.
	 */
	protected DialogInterface.OnClickListener clickListener;
	private TextView messageView;
	private TextView messageView1;
	private Button positiveButton;
	private Button negativeButton;

	public CommonDialog(Context context) {
		this(context, false);
	}

	/**
	 * requestFeature is only allowed before setContentView, which is why this step comes first.
	 */
	public CommonDialog(Context context, boolean noTitle) {
		super(context, R.style.AppTheme_Dialog);
		if(noTitle){
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		setCancelable(true);
		// The back key still cancels the dialog, but a touch outside it does not.
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_common);
		messageView = (TextView) findViewById(R.id.message);
		messageView1 = (TextView) findViewById(R.id.message1);
		positiveButton = (Button) findViewById(R.id.ok);
		positiveButton.setOnClickListener(this);

		negativeButton = (Button) findViewById(R.id.cancel);
		negativeButton.setOnClickListener(this);
	}

	public void showNegativeButton(boolean show) {
		// GONE also frees the button's space in the layout, unlike INVISIBLE.
		UiUtilities.setVisibilitySafe(negativeButton, show ? View.VISIBLE : View.GONE);
	}

	public void setPositiveText(int textResId) {
		positiveButton.setText(textResId);
	}
	
	public void setNegativeText(int textResId) {
		negativeButton.setText(textResId);
	}

	public void setOnClickListener(DialogInterface.OnClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setMessage(int resId) {
		messageView.setText(resId);
	}

	public void setMessage(CharSequence text) {
		messageView.setText(text);
	}
	
	public void setMessage1(int resId){
		messageView1.setText(resId);
	}
	
	public void setMessage1(CharSequence text){
		messageView1.setText(text);
	}
	public void showMessage1View(boolean show){
		UiUtilities.setVisibilitySafe(messageView1, show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The click is recorded for crash tracking before the listener runs.
		CrashTrail.getInstance().onClickEventEnter(v, CommonDialog.class);
		if (clickListener != null) {
			// Only ok and cancel register this handler, so the default here covers ok.
			int which = BUTTON_POSITIVE;
			switch (v.getId()) {
			case R.id.cancel:
				which = BUTTON_NEGATIVE;
				break;
			}
			clickListener.onClick(this, which);
		}
		// Runs after the callback, so the listener still sees a showing dialog.
		dismiss();
	}

}
