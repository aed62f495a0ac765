package com.pingan.core.im.syncdata.message;

import android.text.TextUtils;

import com.pingan.core.im.http.HttpResponse;

/**
 * 离线消息拉取: 经 IMMessageDataSync 分批拉取离线消息并回执.
 */
public class IMOfflineMessageDataProcess extends IMDataProcessBase {

	private final IMMessageDataSync mDataSync = new IMMessageDataSync();

	/**
	 * 没有回执随机数时是本轮的第一次拉取
	 */
	@Override
	protected HttpResponse fetcheMessageSync(String count, String msgRandom) {
		return mDataSync.fetchOfflineMessageSync(count, msgRandom, TextUtils.isEmpty(msgRandom));
	}

	@Override
	protected HttpResponse receiptMessage(String random) {
		return mDataSync.receiptOfflineMessageSync(random);
	}
}
