/*
 * Builds a watermark bitmap in the background from the current user's name and hands it to a
 * listener when loading finishes. The text is the stored nickname alone, or, when user information
 * is available, that contact's nickname followed directly by the mobile phone. The decoded bitmap
 * is kept in a field so that a cancelled task can recycle it.
 */
package com.garnonia.mo.client.module.mochat.httpmanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.garnonia.lib.androidtools.util.BitmapUtils;
import com.garnonia.mo.client.R;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;

public class LoadChatBackgroundAsyncTask extends AsyncTask<Void, Void, Bitmap> {

	public interface Listener {
		void onLoadFinish(Bitmap bitmap);
	}

	private Context context;
	private Bitmap bitmap;
	private Listener listener;

	public LoadChatBackgroundAsyncTask(Context context, Listener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected Bitmap doInBackground(Void...   params) {
		deccodeBackground();
		return bitmap;
	}


	private void deccodeBackground() {
		String nickName = PMDataManager.getInstance().getNickname();
		FriendsContact userInformation = PMDataManager.getInstance().getUserInformation();
		if (userInformation != null) {
			// No separator is added, so nickname "Ann" and phone "5550100" become "Ann5550100".
			nickName = userInformation.getNickname() + userInformation.getMobilePhone();
		}
		bitmap = BitmapUtils.drawTextToBitmap(context, nickName, 16, R.drawable.watermark_message);
	}

	/**
	 * When the task is cancelled this runs instead of onPostExecute, so the listener gets nothing;
	 * a bitmap that was already decoded is recycled here.
	 */
	@Override
	protected void onCancelled() {
		if (bitmap != null) {
			PALog.d("onCancelled", "bitmap");
			bitmap.recycle();
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		if (listener != null) {
			listener.onLoadFinish(bitmap);
		}
	}
}
