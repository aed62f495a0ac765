package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garnonia.lib.androidtools.util.UiUtilities;
import com.pingan.paimkit.module.contact.listener.NewFriendChangedListener;
import com.pingan.paimkit.module.contact.manager.PMNewFriendManager;

/**
 * 好友请求显示
 *
 */
public class ChatCountTipView extends TextView {
	
	protected boolean isFirst = true;
	private TipAsyncTask task;
	private NewFriendTipListner NewFriendTipListner = new NewFriendTipListner();
	private Runnable action = new Runnable() {
		
		@Override
		public void run() {
			removeCallbacks(action);
			task = new TipAsyncTask();
			task.execute();
		}
	};
	protected static final long DELAY_MILLIS = 200L;
	public ChatCountTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isFirst) {
			postDelayed(action, DELAY_MILLIS);
		}
		PMNewFriendManager.getInstance().addListener(NewFriendTipListner);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		PMNewFriendManager.getInstance().removeListener(NewFriendTipListner);
		removeCallbacks(action);
		cancelTask();
		isFirst = true;
	}

	private void cancelTask() {
		if(task != null) {
			task.cancel(true);
			task = null;
		}
	}

	private class TipAsyncTask extends AsyncTask<Void, Void, StringBuilder> {

		protected StringBuilder buildText() {
			int count = PMNewFriendManager.getInstance().getUnreadCount();
			StringBuilder sb = new StringBuilder();
			if (count > 0) {
				if(count > 99) {
					sb.append("99+");
				} else {
					sb.append(count);
				}
			}
			return sb;
		}

		
		@Override
		protected StringBuilder doInBackground(Void... params) {
			return buildText();
		}

		@Override
		protected void onPostExecute(StringBuilder sb) {
			if(sb != null) {
				setText(sb.toString());
				UiUtilities.setVisibilitySafe(ChatCountTipView.this, sb.length() > 0 ? View.VISIBLE : View.GONE);
			}
		}
		
	}

	private class NewFriendTipListner implements NewFriendChangedListener {

		@Override
		public void onUpdate(int count) {
			postDelayed(action, DELAY_MILLIS);
			isFirst = false;
		}
	}
}
