/*
 * Lazily creates one holder of the three table DAOs and builds them from the Context that
 * AppGlobal holds at the first getInstance call. Callers then reach each table through its getter.
 */
package com.pingan.core.im.client.db;

import android.content.Context;

import com.pingan.core.im.AppGlobal;

/**
 * IM 客户端数据访问入口: 会话, 配置与离线报文三张表的 Dao.
 * 使用 AppGlobal 中的 Application Context, 须先调用 AppGlobal.setApplicationContext.
 */
public class IMClientDBController {

	/**
	 * volatile so the double-checked locking in getInstance publishes a fully constructed
	 * controller.
	 */
	private static volatile IMClientDBController instance;

	private final IMClientConversationDao conversationDao;

	private final IMClientConfigDao configDao;

	private final IMClientPacketDao packetDao;

	private IMClientDBController(Context context) {
		conversationDao = new IMClientConversationDao(context);
		configDao = new IMClientConfigDao(context);
		packetDao = new IMClientPacketDao(context);
	}

	public static IMClientDBController getInstance() {
		if (instance == null) {
			synchronized (IMClientDBController.class) {
				if (instance == null) {
					// The Context is read only here, on first access. Set it through AppGlobal
					// before this runs, because later changes never reach these DAOs.
					instance = new IMClientDBController(AppGlobal.getInstance().getApplicationContext());
				}
			}
		}
		return instance;
	}

	public IMClientConversationDao getIMClientConversationDao() {
		return conversationDao;
	}

	public IMClientConfigDao getIMClientConfigDao() {
		return configDao;
	}

	public IMClientPacketDao getIMClientPacketDao() {
		return packetDao;
	}
}
