/*
 * A progress dialog that neither the back key nor a touch outside can close. The caller must
 * dismiss it.
 */
package com.garnonia.mo.client.commons.modialog;

import android.app.ProgressDialog;
import android.content.Context;

public class CommonProgressDialog extends ProgressDialog {

	public CommonProgressDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	/**
	 * Resolves the resource id to text through the dialog's context.
	 */
	public void setMessage(int resId) {
		setMessage(getContext().getText(resId));
	}
	
}
