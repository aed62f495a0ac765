/*
 * Opens the client database through one lazily created helper per process and hands the three DAO
 * classes to BaseDbHelper as its table set. It also derives the content-provider authority from
 * the package name. On the first getHandler call it starts a background thread whose Handler later
 * calls reuse.
 */
package com.pingan.core.im.client.db;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.pingan.core.im.db.BaseDbHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * IM 客户端数据库 (t_conversation, t_config, t_packet), 由 IMClientDBProvider 跨进程提供.
 * 内容提供者的 authority 为 "<包名>.im.client.db".
 */
public class IMClientDBHelper extends BaseDbHelper {

	private static final String DB_NAME = "im_client.db";

	private static final int DB_VERSION = 1;

	private static volatile IMClientDBHelper sHelper;

	private final String authority;

	private Handler handler;

	private IMClientDBHelper(Context context) {
		super(context, DB_NAME, DB_VERSION, tables());
		// E.g. package com.example.chat gives com.example.chat.im.client.db. The Context here is
		// the application one when available.
		authority = context.getPackageName() + ".im.client.db";
	}

	private static Set<Class<?>> tables() {
		// A HashSet, so the three table classes carry no order among themselves.
		Set<Class<?>> set = new HashSet<Class<?>>();
		set.add(IMClientConversationDao.class);
		set.add(IMClientConfigDao.class);
		set.add(IMClientPacketDao.class);
		return set;
	}

	public static IMClientDBHelper getHelper(Context context) {
		if (sHelper == null) {
			synchronized (IMClientDBHelper.class) {
				if (sHelper == null) {
					// Only the first caller's Context is used; later calls ignore their argument
					// and return the cached helper.
					sHelper = new IMClientDBHelper(context.getApplicationContext() != null
							? context.getApplicationContext() : context);
				}
			}
		}
		return sHelper;
	}

	public String getAuthority() {
		return authority;
	}

	/**
	 * 数据库变化回调 (ContentObserver) 所在的后台线程
	 */
	public synchronized Handler getHandler() {
		if (handler == null) {
			// Created once under the method lock. start must come before getLooper, because
			// HandlerThread.getLooper returns null for a thread that is not alive.
			HandlerThread thread = new HandlerThread("IMClientDB");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
		return handler;
	}
}
