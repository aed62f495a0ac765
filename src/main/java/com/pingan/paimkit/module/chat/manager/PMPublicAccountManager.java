/*
 * Public-account facade: each method builds a new PublicAccountProcessing and forwards its
 * arguments to it. Lookups return their result directly: message pages, the subscribed list, key
 * search, single-account reads and the subscription check. Subscribing, unsubscribing, remote info
 * queries and searches report back through a PublicAccountListener or
 * PublicAccountResponseListener. The shared instance is created lazily and holds no state of its
 * own.
 */
package com.pingan.paimkit.module.chat.manager;

import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.core.BaseManager;
import com.pingan.paimkit.core.interfaces.IBaseProcessor;
import com.pingan.paimkit.module.chat.bean.PublicAccountContact;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.listener.PublicAccountListener;
import com.pingan.paimkit.module.chat.listener.PublicAccountResponseListener;
import com.pingan.paimkit.module.chat.processing.PublicAccountProcessing;

import java.util.List;

public class PMPublicAccountManager extends BaseManager {

	private PMPublicAccountManager(IBaseProcessor baseProcessor) {
		super(baseProcessor);
	}

	/**
	 * Public and not final, so outside code can read or replace the shared instance directly.
	 */
	public static PMPublicAccountManager publicAccountManager;

	public static PMPublicAccountManager getInstance() {
		if (publicAccountManager == null) {
			// Built with a null processor.
			publicAccountManager = new PMPublicAccountManager(null);
		}
		return publicAccountManager;
	}

	/**
	 * startid is a boxed Long, so null can be passed; count, startid and isUp all go to
	 * PublicAccountProcessing unchanged.
	 */
	public List<BaseChatMessage> getMessageList(String publicId, int count, Long startid, boolean isUp) {
		PublicAccountProcessing processing = new PublicAccountProcessing();
		return processing.getMessageList(publicId, count, startid, isUp);
	}

	public boolean deleteChatMessage(String publicId, String msgId) {
		PublicAccountProcessing processing = new PublicAccountProcessing();
		return processing.deleteChatMessage(publicId, msgId);
	}

	public List<PublicAccountContact> getPublicAccountContactList() {
		PublicAccountProcessing processing = new PublicAccountProcessing();
		// The list is returned exactly as PublicAccountProcessing builds it.
		List<PublicAccountContact> listPublicAccountContacts = processing.getPublicAccountContactList();
		return listPublicAccountContacts;
	}

	public List<PublicAccountContact> getPublicAccountListByKey(String key) {
		PublicAccountProcessing processing = new PublicAccountProcessing();
		return processing.getPublicAccountListByKey(key);
	}

	public void attentionPublicAccount(String publicId, PublicAccountListener listener) {
		PublicAccountProcessing processing = new PublicAccountProcessing();
		// Subscribes to a single account; the batch variant below takes several ids in one string.
		processing.attentionPublicAccount(publicId, listener);
	}

	// 批量关注多个公众号
	public void batchSubscribePublicAccount(String publicIds, PublicAccountListener listener) {
		PublicAccountProcessing processing = new PublicAccountProcessing();
		// publicIds is a single string, and it is logged before the request starts.
		PALog.d("public_account", "发起批量关注的公众号为：" + publicIds);
		processing.batchSubscribePublicAccount(publicIds, listener);
	}

	public void unsubscribePublicAccount(String stCurrentPubId, PublicAccountListener listener) {
		PublicAccountProcessing processing = new PublicAccountProcessing();
		processing.unsubscribePublicAccount(stCurrentPubId, listener);
	}

	public void queryPublicAccountInfo(String publicId, PublicAccountResponseListener listener) {
		PublicAccountProcessing processing = new PublicAccountProcessing();
		processing.queryPublicAccountInfo(publicId, listener);
	}

	public void searchPublicAccountList(String keywords, int scope, PublicAccountResponseListener listener) {
		PublicAccountProcessing processing = new PublicAccountProcessing();
		processing.searchPublicAccountList(keywords, scope, listener);
	}

	/**
	 * 查询出数据库中存在的公众号信息实体
	 */
	public PublicAccountContact getPublicAccount(String jid) {
		PublicAccountProcessing processing = new PublicAccountProcessing();
		return processing.getPublicAccount(jid);
	}

	public boolean isSubscribePublicAccount(String jid) {
		PublicAccountProcessing processing = new PublicAccountProcessing();
		// Answers synchronously by jid through PublicAccountProcessing.
		return processing.isSubscribePublicAccount(jid);
	}

}
