/*
 * Queues asynchronous HTTP requests in one process-wide instance and runs them on small worker
 * pools, one pool per request type, while sendSynHttpRequest runs a request on the caller's thread
 * through HttpCore. Each request goes into the waiting queue mRequestQueue. One of three
 * HttpThreadListener objects (action, download, upload) lets its workers take the first waiting
 * request of its type and moves it into mRequestQueueCurr until finishHttpRequest removes it.
 * Queue changes are guarded by the static lock object, and each listener is also the monitor its
 * idle workers wait on and requestThread notifies. init also sets FileUtil's temp root path;
 * sendHttpRequest and the filter accessors create the instance if it is absent.
 */
package com.pingan.core.im.http;

import android.content.Context;

import com.pingan.core.im.http.listener.HttpFilterListener;
import com.pingan.core.im.http.util.FileUtil;
import com.pingan.core.im.log.PALog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class HttpConnector {

	private static final String TAG = HttpConnector.class.getSimpleName();

	/**
	 * Created on first use by init, sendHttpRequest or either filter accessor; clearRequest does
	 * nothing while it is still null.
	 */
	private static HttpConnector instance = null;

	/**
	 * Per-type worker cap: requestThread starts a new worker only while fewer than this many are
	 * bound to the type's listener.
	 */
	private final static int MAX_THREAD_ACTION = 3;

	private final static int MAX_THREAD_UPLOAD = 3;

	private final static int MAX_THREAD_DOWN = 3;

	/**
	 * Lock for both queues; every read-modify step on mRequestQueue or mRequestQueueCurr runs
	 * inside it.
	 */
	private static Object object = new Object();

	private HttpFilterListener mHttpFilterListener;

	// 数据请求线程监听
	private HttpThreadListener mHttpThreadAction = new HttpThreadListener() {
		@Override
		public HttpRequest getHttpRequest() {
			synchronized (object) {
				if (mRequestQueue.size() > 0) {
					for (HttpRequest req : mRequestQueue) {
						if (req.getRequestType() == HttpRequest.REQUEST_TYPE_ACTION) {
							mRequestQueue.remove(req);
							mRequestQueueCurr.add(req);
							return req;
						}
					}
				}
				return null;
			}
		}

		@Override
		public void finishHttpRequest(HttpRequest req) {
			synchronized (object) {
				PALog.i(TAG, "httpFrame  " + req.getClass().getSimpleName() + "  threadName:"
						+ Thread.currentThread().getName() + " finishHttpRequest 当前正在处理的任务总共有" + mRequestQueueCurr.size());
				// Once removed from the running queue, an equal request is no longer merged into
				// this one and can be queued fresh.
				mRequestQueueCurr.remove(req);
				PALog.i(TAG, "httpFrame  " + req.getClass().getSimpleName() + "  threadName:"
						+ Thread.currentThread().getName() + " finishHttpRequest 处理完此任务还剩下" + mRequestQueueCurr.size());
			}
		}

		@Override
		public void requestWait(HttpThread thread) {
			// Parks the worker on this listener's monitor until requestThread calls notify on it;
			// an interrupt is only printed, so the worker returns as if it had been woken.
			synchronized (mHttpThreadAction) {
				try {
					PALog.i(TAG, "httpFrame  threadName:" + Thread.currentThread().getName() + " 正在等待中...");
					mHttpThreadAction.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	};

	// 下载线程监听
	private HttpThreadListener mHttpThreadDown = new HttpThreadListener() {
		@Override
		public HttpRequest getHttpRequest() {
			synchronized (object) {
				if (mRequestQueue.size() > 0) {
					for (HttpRequest req : mRequestQueue) {
						if (req.getRequestType() == HttpRequest.REQUEST_TYPE_DOWNLOAD) {
							mRequestQueue.remove(req);
							mRequestQueueCurr.add(req);
							return req;
						}
					}
				}
				return null;
			}
		}

		@Override
		public void finishHttpRequest(HttpRequest req) {
			synchronized (object) {
				mRequestQueueCurr.remove(req);
			}
		}

		@Override
		public void requestWait(HttpThread thread) {
			synchronized (mHttpThreadDown) {
				try {
					PALog.i(TAG, "httpFrame  threadName:" + Thread.currentThread().getName() + " 正在等待中...");
					mHttpThreadDown.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	// 上传线程监听
	private HttpThreadListener mHttpThreadUpload = new HttpThreadListener() {
		@Override
		public HttpRequest getHttpRequest() {
			synchronized (object) {
				if (mRequestQueue.size() > 0) {
					for (HttpRequest req : mRequestQueue) {
						if (req.getRequestType() == HttpRequest.REQUEST_TYPE_UPLOAD) {
							mRequestQueue.remove(req);
							mRequestQueueCurr.add(req);
							return req;
						}
					}
				}
				return null;
			}
		}

		@Override
		public void finishHttpRequest(HttpRequest req) {
			synchronized (object) {
				mRequestQueueCurr.remove(req);
			}
		}

		@Override
		public void requestWait(HttpThread thread) {
			synchronized (mHttpThreadUpload) {
				try {
					PALog.i(TAG, "httpFrame  threadName:" + Thread.currentThread().getName() + " 正在等待中...");
					mHttpThreadUpload.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	// 请求队列
	private Vector<HttpRequest> mRequestQueue = new Vector<HttpRequest>();

	// 正在处理队列
	private Vector<HttpRequest> mRequestQueueCurr = new Vector<HttpRequest>();

	// 线程集合
	private ArrayList<HttpThread> mThreadList = new ArrayList<HttpThread>();

	/**
	 * Private, so instances come only from the static entry points.
	 */
	private HttpConnector() {
	}

	/**
	 * 初始化HTTP框架,在第一次使用HTTP功能前调用此方法
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new HttpConnector();
		}
		// Runs on every init call, even when the instance already exists.
		FileUtil.initTempRootPath(context);
	}

	/**
	 * 处理HTTP请求
	 * 
	 * @param request
	 */
	public static void sendHttpRequest(HttpRequest request) {
		PALog.i(TAG,
				"httpFrame  " + (request == null ? "null" : request.getClass().getSimpleName()) + " sendHttpRequest  新建一个任务 ");
		// Only a request whose isComplete is true is queued. An incomplete one gets an error
		// response with code 5 through postHttpFinish, and a null request is only logged.
		if (request != null && request.isComplete()) {
			if (instance == null) {
				instance = new HttpConnector();
			}
			instance.excuteHttpRequest(request);
		} else if (request != null) {
			request.postHttpFinish(request.createErrorResponse(
					5, request));
		}
	}

	/**
	 * Blocking variant that bypasses the queues, worker pools and duplicate merging. It returns
	 * the error response with code 5 for an incomplete request and null for a null request.
	 */
	public static HttpResponse sendSynHttpRequest(HttpRequest request) {
		PALog.i(TAG,
				"httpFrame  " + (request == null ? "null" : request.getClass().getSimpleName()) + "  threadName:" +
						Thread.currentThread().getName() + " sendSynHttpRequest  新建一个任务 ");
		HttpResponse response = null;
		if (request != null && request.isComplete()) {
			response = HttpCore.excuteHttp(request);
		} else if (request != null) {
			response = request.createErrorResponse(5, request);
		} else {
			PALog.e(TAG, "httpFrame  null  threadName:" +
					Thread.currentThread().getName() + " sendSynHttpRequest  新建一个任务 " + "  HttpRequest  不能为null");
		}
		return response;
	}

	/**
	 * 按请求类型把请求加入队列并分配线程
	 */
	private void excuteHttpRequest(HttpRequest req) {
		// Queuing and waking run while holding the listener that this type's workers wait on, so
		// requestWait cannot start its wait halfway through this step. A type other than action,
		// download or upload, including 4, is only logged and never queued.
		if (req.getRequestType() == HttpRequest.REQUEST_TYPE_ACTION) {
			synchronized (mHttpThreadAction) {
				if (instance.handleHttpRequest(req)) {
					// A worker is requested only when the request was newly queued; a dropped
					// repeat or a merged duplicate needs none.
					instance.requestThread(req.getRequestType());
				}
			}
		} else if (req.getRequestType() == HttpRequest.REQUEST_TYPE_DOWNLOAD) {
			synchronized (mHttpThreadDown) {
				if (instance.handleHttpRequest(req)) {
					instance.requestThread(req.getRequestType());
				}
			}
		} else if (req.getRequestType() == HttpRequest.REQUEST_TYPE_UPLOAD) {
			synchronized (mHttpThreadUpload) {
				if (instance.handleHttpRequest(req)) {
					instance.requestThread(req.getRequestType());
				}
			}
		} else {
			PALog.e(TAG, "httpframe  " + req.getClass().getSimpleName() + " 无法识别的getRequestType：" + req.getRequestType());
		}
	}

	/**
	 * 处理http Request请求
	 * 
	 * @param request
	 */
	private boolean handleHttpRequest(HttpRequest request) {
		// Returns whether the request was newly queued. Action requests go to the head of the
		// queue, so workers take them before older ones; download requests and other types are
		// appended.
		synchronized (object) {
			switch (request.getRequestType()) {
			case HttpRequest.REQUEST_TYPE_ACTION:
				return addHttpRequest(false, request);
			case HttpRequest.REQUEST_TYPE_DOWNLOAD:
				return addHttpRequest(true, request);
			// Type 4 replaces instead of merging. Queue [A(4), B(1), C(4)] plus new D(4): A is
			// removed, i steps back to 0 and leng drops to 2, B is kept, C is removed, and the
			// result is [B, D]. Stepping i back makes the element shifted into the freed slot get
			// checked.
			case 4:
				// 移除队列中同类型的请求，只保留最新的
				for (int i = 0, leng = mRequestQueue.size(); i < leng; i++) {
					HttpRequest queued = mRequestQueue.get(i);
					if (queued.getRequestType() == request.getRequestType()) {
						mRequestQueue.remove(queued);
						i--;
						leng--;
					}
				}
				mRequestQueue.add(request);
				return true;
			default:
				return addHttpRequest(true, request);
			}
		}
	}

	/**
	 * 添加一个request到队列中
	 * 
	 * @param tail
	 * @param request
	 * @return 是否添加成功
	 */
	private boolean addHttpRequest(boolean tail, HttpRequest request) {
		// There are three outcomes. If an equal request in either queue accepts this one through
		// isRepeatRequest, it is dropped and false is returned. If equal requests exist but none
		// calls it a repeat, it is handed to each through addSameRequest and false is returned.
		// Otherwise it is queued at the tail or the head and true is returned.
		List<HttpRequest> list = getAllSameRequestList(request);
		if (isRepeatRequest(list, request)) {
			PALog.w(TAG, "httpFrame  " + request.getClass().getSimpleName() + " isRepeatRequest  存在重复请求  " + request.getClass().getSimpleName());
		} else if (list != null && list.size() > 0) {
			PALog.w(TAG, "httpFrame  " + request.getClass().getSimpleName() + " 出现相同请求  进行累加监听");
			for (int i = 0, leng = list.size(); i < leng; i++) {
				list.get(i).addSameRequest(request);
			}
			// BUG：如果出现两个相同请求，说明程序哪里出故障了
			if (list.size() > 1) {
				PALog.e(TAG, "httpFrame  " + request.getClass().getSimpleName() + " 程序出现BUG,为什么出现两个相同请求存在队列中?");
			}
		} else {
			PALog.i(TAG,
					"httpFrame  " + request.getClass().getSimpleName() + " 成功添加请求："
							+ request.getClass().getSimpleName());
			if (tail) {
				mRequestQueue.add(request);
			} else {
				mRequestQueue.add(0, request);
			}
			return true;
		}
		return false;
	}

	/**
	 * 请求是否相同
	 */
	private boolean isRepeatRequest(List<HttpRequest> list, HttpRequest request) {
		// A null list means nothing matched, so the result is false. The result is true as soon as
		// any listed request accepts the new one, and null entries are logged and skipped.
		if (list == null) {
			return false;
		}
		for (int i = 0, leng = list.size(); i < leng; i++) {
			HttpRequest httpRequest = list.get(i);
			if (httpRequest != null) {
				if (httpRequest.isRepeatRequest(request)) {
					return true;
				}
			} else {
				PALog.e(TAG, "httpFrame  " + request.getClass().getSimpleName() + " isRepeatRequest  请求队列中存在为空的请求");
			}
		}
		return false;
	}

	/**
	 * 获得所有的相同请求
	 * 
	 * @param request
	 * @param queue
	 * @return
	 */
	private List<HttpRequest> getSameRequestListFromList(HttpRequest request, Vector<HttpRequest> queue) {
		// Matching uses HttpRequest.equals, so the request class decides what counts as the same
		// request. The method returns null, not an empty list, when nothing matches.
		List<HttpRequest> samelist = null;
		for (int i = 0, leng = queue.size(); i < leng; i++) {
			HttpRequest get = queue.get(i);
			if (get != null) {
				if (get.equals(request)) {
					if (samelist == null) {
						samelist = new ArrayList<HttpRequest>();
					}
					samelist.add(get);
				}
			} else {
				PALog.e(TAG, "httpFrame  " + request.getClass().getSimpleName() + " getSameRequestListFromList  请求队列中存在为空的请求");
			}
		}
		return samelist;
	}

	/**
	 * 获得所有的相同请求
	 * 
	 * @return
	 */
	private List<HttpRequest> getAllSameRequestList(HttpRequest request) {
		// Collects the waiting matches first, then the running ones; the result is never null but
		// may be empty.
		List<HttpRequest> list = getSameRequestListFromList(request, mRequestQueue);
		List<HttpRequest> currlist = getSameRequestListFromList(request, mRequestQueueCurr);
		List<HttpRequest> samelist = new ArrayList<HttpRequest>();
		if (list != null && list.size() > 0) {
			samelist.addAll(list);
		}
		if (currlist != null && currlist.size() > 0) {
			samelist.addAll(currlist);
		}
		if (samelist.size() > 1) {
			PALog.w(TAG, "httpFrame  " + request.getClass().getSimpleName() + " getAllSameRequestList  相同的任务出现了" + samelist.size() + "个    " +
					"其中正在处理的任务" + currlist.size() + "个    等待处理的任务" + list.size() + "个");
		}
		return samelist;
	}

	/**
	 * 请求一个线程
	 * 
	 * @param type
	 */
	private synchronized void requestThread(int type) {
		// Synchronized on the instance, so callers scan and grow mThreadList one at a time. For
		// the given type it wakes the first idle worker bound to that listener and returns.
		// Otherwise, if fewer than the cap exist, it starts a new worker named prefix plus count:
		// with two busy action workers the third is http_action_2. At the cap, the request just
		// stays queued.
		HttpThreadListener threadListener = null;
		// 如果是Action
		if (type == HttpRequest.REQUEST_TYPE_ACTION) {
			int maxThread = MAX_THREAD_ACTION;
			final String name = "http_action_";
			threadListener = mHttpThreadAction;
			int leng = mThreadList.size();
			int count = 0;
			HttpThread thread;
			for (int i = 0; i < leng; i++) {
				thread = mThreadList.get(i);
				HttpThreadListener httpThreadListener = thread.getHttpThreadListener();
				if (httpThreadListener != threadListener) {
					continue;
				}
				synchronized (threadListener) {
					// In this branch the idle check runs while holding the listener monitor; the
					// download and upload branches check before taking it.
					if (thread.isWaitForWorking()) {
						// notify wakes any one thread waiting on this listener, not necessarily
						// the one just checked.
						threadListener.notify();
						PALog.i(TAG, "httpFrame Thread : " + thread.getName() + " 已经唤醒...");
						return;
					}
				}
				count++;
			}
			if (count < maxThread) { // 判断线程个数
				thread = new HttpThread(threadListener);
				thread.setName(name + count);
				// 启动线程
				thread.start();
				mThreadList.add(thread);
			}
		} else if (type == HttpRequest.REQUEST_TYPE_DOWNLOAD) {
			// Same scan-then-spawn steps as the action branch, with the download listener, cap and
			// name prefix; the upload branch below mirrors it.
			int maxThread = MAX_THREAD_DOWN;
			String name = "http_download_";
			threadListener = mHttpThreadDown;
			int leng = mThreadList.size();
			int count = 0;
			HttpThread thread;
			for (int i = 0; i < leng; i++) {
				thread = mThreadList.get(i);
				if (thread.getHttpThreadListener() != threadListener) {
					continue;
				}
				if (thread.isWaitForWorking()) {
					synchronized (threadListener) {
						threadListener.notify();
					}
					PALog.i(TAG, "httpFrame Thread : " + thread.getName() + " 已经唤醒...");
					return;
				}
				count++;
			}
			if (count < maxThread) { // 判断线程个数
				thread = new HttpThread(threadListener);
				thread.setName(name + count);
				// 启动线程
				thread.start();
				mThreadList.add(thread);
			}
		} else if (type == HttpRequest.REQUEST_TYPE_UPLOAD) {
			int maxThread = MAX_THREAD_UPLOAD;
			String name = "http_upload_";
			threadListener = mHttpThreadUpload;
			int leng = mThreadList.size();
			int count = 0;
			HttpThread thread;
			for (int i = 0; i < leng; i++) {
				thread = mThreadList.get(i);
				if (thread.getHttpThreadListener() != threadListener) {
					continue;
				}
				if (thread.isWaitForWorking()) {
					synchronized (threadListener) {
						threadListener.notify();
					}
					PALog.i(TAG, "httpFrame Thread : " + thread.getName() + " 已经唤醒...");
					return;
				}
				count++;
			}
			if (count < maxThread) { // 判断线程个数
				thread = new HttpThread(threadListener);
				thread.setName(name + count);
				// 启动线程
				thread.start();
				mThreadList.add(thread);
			}
		}

	}

	/**
	 * 删除所有请求
	 */
	public static void clearRequest() {
		// Type 0 means clear every waiting request.
		clearRequest(0);
	}

	/**
	 * 删除所有请求
	 * 
	 * @param requestType
	 *            :0表示删除所有http请求
	 */
	public static void clearRequest(int requestType) {
		// Only waiting requests are removed; requests in mRequestQueueCurr keep running and leave
		// through finishHttpRequest.
		if (instance != null) {
			synchronized (object) {
				if (requestType == 0) {
					instance.mRequestQueue.removeAllElements();
				} else {
					// i and leng step back after each removal so the element that shifts into
					// index i is still checked.
					for (int i = 0, leng = instance.mRequestQueue.size(); i < leng; i++) {
						HttpRequest request = instance.mRequestQueue.get(i);
						if (request.getRequestType() == requestType) {
							instance.mRequestQueue.remove(request);
							i--;
							leng--;
						}
					}
				}
			}
		}
	}

	/**
	 * 设置或者过滤拦截
	 * 
	 * @param mHttpFilterListener
	 */
	public static void setHttpFilterListener(HttpFilterListener mHttpFilterListener) {
		if (instance == null) {
			instance = new HttpConnector();
		}
		// The filter lives on the instance and is read back by getHttpFilterListener.
		instance.mHttpFilterListener = mHttpFilterListener;
	}

	/**
	 * 获得Http 过滤监听
	 * 
	 * @return
	 */
	public static HttpFilterListener getHttpFilterListener() {
		if (instance == null) {
			instance = new HttpConnector();
		}
		return instance.mHttpFilterListener;
	}

}
