/*
 * Worker thread that repeatedly takes the next request from the shared HttpThreadListener and runs
 * it through HttpCore.excuteHttp. It then hands the request back through finishHttpRequest.
 */
package com.pingan.core.im.http;

import com.pingan.core.im.log.PALog;

public class HttpThread extends Thread {

	private final static String TAG = HttpThread.class.getSimpleName();

	// 工作区的请求对象
	private HttpRequest mHttpRequest;
	
	private HttpThreadListener mHttpThreadListener;

	private boolean isWaitForWorking = false;

	public HttpThread(HttpThreadListener httpThreadListener) {
		super();
		this.mHttpThreadListener = httpThreadListener;
	}
	

	@Override
	public void run() {
		PALog.i(TAG, "httpFrame  threadName:" + Thread.currentThread().getName() + "  开始运行!! ");

		while (true) {
			//如果没任务，进入休眠
			synchronized (mHttpThreadListener) {
				mHttpRequest = mHttpThreadListener.getHttpRequest();
				if (mHttpRequest == null) {
					// 没有请求，进入等待后重新获取
					isWaitForWorking = true;
					mHttpThreadListener.requestWait(this);
					continue;
				}
				isWaitForWorking = false;
			}

			HttpCore.excuteHttp(mHttpRequest);
			
			//分发回调
			mHttpThreadListener.finishHttpRequest(mHttpRequest);

			//清空数据
			mHttpRequest = null;
			
		}
	}

	/**
	 * 是否处于等待请求状态；
	 * 
	 * @return
	 */
	public boolean isWaitForWorking() {
		return isWaitForWorking;
	}
	
    public HttpThreadListener getHttpThreadListener(){
        return this.mHttpThreadListener;
    }
	
	
}
