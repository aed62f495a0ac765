package com.pingan.core.im.syncdata.message;

import com.pingan.core.im.http.HttpResponse;

/**
 * 在线 (漫游) 消息拉取: 经 IMMessageDataSync 分批拉取并回执.
 */
public class IMOnlineMessageDataProcess extends IMDataProcessBase {

	private final IMMessageDataSync mDataSync = new IMMessageDataSync();

	@Override
	protected HttpResponse fetcheMessageSync(String count, String msgRandom) {
		return mDataSync.fetchOnlineMessageSync(count, msgRandom);
	}

	@Override
	protected HttpResponse receiptMessage(String random) {
		return mDataSync.receiptOnlineMessageSync(random);
	}
}
