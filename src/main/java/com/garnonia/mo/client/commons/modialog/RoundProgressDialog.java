/*
 * A dialog wrapping a RoundProgressBar from roundprogressbar_layout. Both constructors run init.
 * setProgress and setMessage forward to whichever bar mTasksView currently holds.
 */
package com.garnonia.mo.client.commons.modialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.view.RoundProgressBar;
import com.garnonia.mo.client.module.mochat.util.Tools;

public class RoundProgressDialog extends Dialog{
	
	private RoundProgressBar mTasksView;
	
	public RoundProgressDialog(Context context) {
		super(context);
		init(context);
	}
	
	
	public RoundProgressDialog( Context context,  int theme) {
		super(context, theme);
		init(context);
	}

	private void init(Context mContext) {
		final Window dialogWindow=getWindow();
		setContentView(R.layout.roundprogressbar_layout);
		int screenWidth = Tools.getScreenWidth(mContext);
		WindowManager.LayoutParams lp=dialogWindow.getAttributes();
		// Half the screen width, for example 1080 px becomes 540.
		lp.width = (int) (0.5 * screenWidth);
		mTasksView =(RoundProgressBar) findViewById(R.id.tasks_view);
		// Outside touches are ignored, but the back key still cancels under Dialog's defaults.
		setCanceledOnTouchOutside(false);		
	}

	public RoundProgressBar getmTasksView() {
		return mTasksView;
	}

	/**
	 * After this, setProgress and setMessage drive the given bar instead of the one in the layout.
	 */
	public void setmTasksView(RoundProgressBar mTasksView) {
		this.mTasksView = mTasksView;
	}
	
	public void setProgress(int progress){
		mTasksView.setProgress(progress);
	}
	
	public void setMessage(String msg){
		mTasksView.setMessage(msg);
	}
	
	
}
