/*
 * Base class for rounded two-button dialogs. The constructor builds a shared frame with left and
 * right buttons, and onCreate places the subclass's view into the frame's content area. Clicking a
 * button runs that side's listener and then dismisses the dialog.
 */
package com.garnonia.mo.client.module.mochat.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;

@Instrumented
public abstract class RoundBaseDialog extends Dialog implements View.OnClickListener {

	private FrameLayout mContent;
	protected Button leftButton;
	protected Button rightButton;

	private View.OnClickListener leftListener;
	protected View.OnClickListener rightListener;

	public RoundBaseDialog(Context context) {
		super(context);
		initDialog();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content is requested here rather than in the constructor, so subclasses can create
		// their view after super() returns; their fields are set by the time the dialog is
		// created.
		mContent.addView(getContentView());
	}

	private void initDialog() {
		// The theme is applied to the context before the frame layout is inflated.
		getContext().setTheme(R.style.AlertDialogStyle);
		super.setContentView(R.layout.common_round_base_dialog);

		leftButton = (Button) findViewById(R.id.bt_left);
		rightButton = (Button) findViewById(R.id.bt_right);
		mContent = (FrameLayout) findViewById(R.id.dialog_content);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		// Fake bold draws the right button's text heavier without needing a bold font.
		rightButton.getPaint().setFakeBoldText(true);
	}

	/**
	 * 必须带的view
	 */
	public abstract View getContentView();

	public void setLeftListener(View.OnClickListener leftListener) {
		this.leftListener = leftListener;
	}

	public void setRightListener(View.OnClickListener rightListener) {
		this.rightListener = rightListener;
	}

	public void setLeftText(String text, int color) {
		leftButton.setText(text);
		// color is a color resource id resolved through getColor, not an ARGB value.
		leftButton.setTextColor(getContext().getResources().getColor(color));
	}

	public void setRighText(String text, int color) {
		rightButton.setText(text);
		rightButton.setTextColor(getContext().getResources().getColor(color));
	}

	/**
	 * Hides the left button and the bt_line divider, leaving the right button as the only action.
	 */
	public void setSingleStyle() {
		findViewById(R.id.bt_line).setVisibility(View.GONE);
		leftButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
	    	CrashTrail.getInstance().onClickEventEnter(v, RoundBaseDialog.class);
		switch (v.getId()) {
		case R.id.bt_left:
			// The listener runs before dismiss, so it can still read the dialog's views.
			leftListener.onClick(v);
			dismiss();
			break;

		case R.id.bt_right:
			rightListener.onClick(v);
			dismiss();
			break;
		}
	}

}
