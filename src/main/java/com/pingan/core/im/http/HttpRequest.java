/*
 * Base class for an HTTP request: subclasses supply the parameters, timeouts, request type and the
 * execute hooks, and this class holds the URL, method, headers, data and priority level. It
 * reports begin, upload progress and finish to the request's listener, either posted to its
 * Handler or run on a new thread. Requests attached through addSameRequest receive the same begin,
 * progress and finish callbacks as this one. After finishing, the response and the isCallbackAll
 * flag are kept. A request attached later is then answered at once from the kept response.
 * addSameRequest and postHttpFinish both lock on this request, so the two do not interleave.
 */
package com.pingan.core.im.http;

import android.os.Handler;

import com.pingan.core.im.PAConfig;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.http.listener.HttpFilterListener;
import com.pingan.core.im.http.listener.HttpListener;
import com.pingan.core.im.http.listener.HttpProgressListener;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.core.im.http.util.Tools;
import com.pingan.core.im.log.PALog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class HttpRequest {
	
	private String TAG =HttpRequest.class.getSimpleName();
	
	/**
	 * Defaults to FIRST_LEVEL_TOP (1); among the constructors only the one taking firstLevel
	 * changes it, and getFirstLevel is abstract, so subclasses decide whether this value is
	 * reported.
	 */
	protected int mFirstLevel = FIRST_LEVEL_TOP;
	
	protected String mUrl;
	
	protected String mRequestMethod;
	
	private boolean isResponse = false;
	
	private boolean isExecute = false;

	protected HttpSimpleListener mHttpListener = null;
	
	/**
	 * When non-null every listener callback is posted to this Handler's thread; when null each
	 * callback starts its own new thread.
	 */
	private Handler mHandler;
	
	/**
	 * Requests that share this request's outcome; filled by addSameRequest and walked by
	 * postHttpBegin, postUploadProgress and postHttpFinish, but never cleared here.
	 */
	private List<HttpRequest> mSameRequestList = new ArrayList<HttpRequest>();

	//请求次数
	private int mRepeatCount =0;

	//登录后的Session
	private String mLoginSession;
	
	public static final int REQUEST_TYPE_ACTION = 1;

	public static final int REQUEST_TYPE_DOWNLOAD = 2;

	public static final int REQUEST_TYPE_UPLOAD = 3;
	//请求头参数
	private HashMap<String, Object> mHeaderMap;

	//请求参数
	private Object[] mObArrary;
	
	/**
	 * Holds either a String or a HashMap<String, String>, depending on which setPostUrlParamData
	 * overload ran, so readers must check the type.
	 */
	private Object mPostURLParam;
	// 响应的结果信息
	private HttpResponse mHttpResponse = null;

	/**
	 * False until postHttpFinish has notified this request and every attached one; postHttpFinish
	 * resets it to false before it starts notifying.
	 */
	private boolean isCallbackAll =false;

	/**
	 * The levels are 1 (TOP, the default), 2 (BOTTOM), 3 (SOON) and 4 (CLEAR_TOP); this class only
	 * stores the chosen value.
	 */
	public static final int FIRST_LEVEL_BOTTOM = 2;

	/**
	 * 紧急请求
	 */
	public static final int FIRST_LEVEL_SOON = 3;

	public static final int FIRST_LEVEL_CLEAR_TOP = 4;

	public static final int FIRST_LEVEL_TOP = 1;

	public static final String REQUEST_METHOD_POST = "POST";

	public static final String REQUEST_METHOD_GET = "GET";
	

	/**
	 * action动作Http请求对象
	 * 
	 * @param url
	 */
	public HttpRequest(String url, Handler handler, String method) {
		// Leaves mFirstLevel at its default and sets no header map.
		this.mUrl = url;
		this.mHandler =handler;
		this.mRequestMethod = method;
		this.mHeaderMap =null;
	}

	/**
	 * action动作Http请求对象
	 * 
	 * @param url
	 */
	public HttpRequest(String url, int firstLevel,Handler handler, String method, HashMap<String, Object> headerMap) {
		this.mUrl = url;
		this.mFirstLevel = firstLevel;
		this.mHandler = handler;
		this.mRequestMethod = method;
		this.mHeaderMap = headerMap;
	}

	/**
	 * action动作Http请求对象
	 * 
	 * @param url
	 */
	public HttpRequest(String url, Handler handler, String method, HashMap<String, Object> headerMap) {
		this.mUrl = url;
		this.mHandler = handler;
		this.mRequestMethod = method;
		this.mHeaderMap = headerMap;
	}

	/**
	 * No Handler is set, so callbacks run on new threads unless setHandler is called before the
	 * request runs.
	 */
	public HttpRequest(String url,String method) {
		super();
		this.mUrl = url;
		this.mHandler = null;
		this.mRequestMethod = method;
		this.mHeaderMap = null;
	}
	
	/**
	 * 
	 * @param url
	 */
	public void setUrl(String url) {
		this.mUrl =url;
	}
	
	/**
	 * 
	 * @param headerMap
	 */
	public void setHeaderMap(HashMap<String, Object> headerMap) {
		this.mHeaderMap =headerMap;
	}
	
	public HashMap<String, Object> getHeaderMap() {
		return this.mHeaderMap;
	}

	/**
	 * The varargs are kept as one array; getData unwraps the single-element case.
	 */
	public void setData(Object... data) {
		this.mObArrary = data;
	}

	/**
	 * Returns null if nothing was set, the lone element if exactly one was passed, and otherwise
	 * the whole array. For example, setData("a") gives "a", setData("a", 2) gives a two-element
	 * Object[], and setData() gives an empty array.
	 */
	public Object getData() {
		if (mObArrary == null) {
			return null;
		}

		if (mObArrary.length == 1) {
			return mObArrary[0];
		} else {
			return mObArrary;
		}

	}

	public boolean isResponse() {
		return isResponse;
	}

	public void setResponse(boolean isResponse) {
		this.isResponse = isResponse;
	}

	public boolean isExecute() {
		return isExecute;
	}

	public void setExecute(boolean isExecute) {
		this.isExecute = isExecute;
	}

	/**
	 * 返回请求httpURL的URL地址
	 * 
	 * @return URL地址
	 */
	public String getUrl() {
		return mUrl;
	}

	/**
	 * 
	 * @return final Handler
	 */
	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * 获取Http相应监听；
	 * 
	 * @return
	 */
	public HttpSimpleListener getHttpListener() {
		return mHttpListener;
	}
	
	/**
	 * postdata in URL，必须设置 httpUrlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
	 * @param paramString 字符串类型url连接在url后面的post数据;
	 */
	public void setPostUrlParamData(String paramString) {
		mPostURLParam = paramString;
	}
	
	/**
	 * postdata in URL，必须设置 httpUrlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
	 * @param headerParamMap Map类型url连接在url后面的post数据;
	 */
	public void setPostUrlParamData(HashMap<String, String> headerParamMap) {
		mPostURLParam = headerParamMap;
	}
	
	public Object getPostUrlParamData() {
		return mPostURLParam;
	}

	/**
	 * Http请求是否已经完整
	 * 
	 * @return 是否完整
	 */
	public boolean isComplete() {
		// The method is compared by text, so any string equal to a REQUEST_METHOD_* constant
		// passes this check.
		return HttpHelper.hasProtocol(mUrl)
				&& (REQUEST_METHOD_GET.equals(mRequestMethod) || REQUEST_METHOD_POST.equals(mRequestMethod));
	}

	/**
	 * 设置http监听器；
	 * 
	 * @param httpListener
	 */
	public void setHttpListener(HttpSimpleListener httpListener) {
		this.mHttpListener = httpListener;
	}
	
	public abstract Object getParamData() throws Exception;

	public abstract int getRequestType();
	
	public abstract HttpResponse createErrorResponse(int state, HttpRequest request);

	public abstract long getConnectTimeout();

	public abstract long getReadTimeout();
	
	public abstract HttpResponse onPreExecute() throws Exception;
	
	public abstract void onPreExecute(HttpURLConnection httpUrlConnection) throws Exception;
	
	public abstract HttpResponse onDoingExecute(HttpURLConnection httpUrlConnection) throws Exception;
	
	public abstract void onPostExecute(boolean isCreateRequest);
	
	/**
	 * The default treats no request as a duplicate; subclasses that want merging must override it.
	 */
	public boolean isRepeatRequest(HttpRequest request) {
		return false;
	}

    public String getRequestMethod() {
		return mRequestMethod;
	}

	public void setRequestMethod(String requestMethod) {
		this.mRequestMethod = requestMethod;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * This runs under the same lock as postHttpFinish. An attached request is therefore either
	 * queued before the finish fan-out or answered from the stored response with isSameRequest
	 * true. It is never left unanswered in between.
	 */
	protected void addSameRequest(HttpRequest httpFrame) {
		synchronized (this) {
			if (isCallbackAll) {//我所依赖的请求已经处理完所有回调，我得自己处理自己的回调
				PALog.d(TAG, "addSameRequest  我所依赖的请求已经处理完所有回调，我得自己处理自己的回调");
				httpFrame.updateHttpFinish(getHttpResponse(),true);
			}else {
				this.mSameRequestList.add(httpFrame);
			}
		}
	}

	public abstract int getFirstLevel();

	protected List<HttpRequest> getSameRequestList() {
		return mSameRequestList;
	}

	/**
	 * 设置请求次数
	 * @param repeatCount
	 */
	public void setRepeatCount(int repeatCount) {
		this.mRepeatCount = repeatCount;
	}
	
	public int getRepeatCount() {
		return mRepeatCount;
		
	}

	/**
	 * 获取数据结束
	 * @param httpResponse
	 */
	protected void postHttpFinish(HttpResponse httpResponse) {
		// The order is: clear the flag, run the filter hook, notify this request's listener, then
		// notify each attached request, store the response and set the flag. Listener calls are
		// only posted or started here, so they never run while the lock is held.
		synchronized (this) {
			setCallbackAll(false);
			HttpFilterListener httpFilterListener = HttpConnector.getHttpFilterListener();
			if (httpFilterListener !=null) {
				httpFilterListener.onFinishFilter(this);
			}
			
			updateHttpFinish(httpResponse,false);
			List<HttpRequest> list = getSameRequestList();
			int len = list.size();
			for (int i = 0; i < len; i++) {
				PALog.w(TAG, "httpFrame  "+getClass().getSimpleName()+"  threadName:"+Thread.currentThread().getName()+"  postHttpFinish 累加监听回调", PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(this));
				list.get(i).updateHttpFinish(httpResponse,true);
			}
			
			setHttpResponse(httpResponse);
			setCallbackAll(true);
		}
	}
	
	/**
	 * 获取数据结束
	 * @param httpResponse
	 * @param isSameRequest
	 */
	protected void updateHttpFinish(final HttpResponse httpResponse, final boolean isSameRequest) {
		
		// httpResponse must be non-null, because its toString is called for the log line.
		PALog.d(TAG, "httpFrame  "+getClass().getSimpleName()+"  threadName:"+Thread.currentThread().getName()+"  结束监听回调  httpResponse:"+httpResponse.toString(), PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(this));
		
		// The instanceof test is also false for a null listener, so a request without a listener
		// gets no finish callback.
		if (getHttpListener() instanceof HttpSimpleListener) {
			
			Handler handler = getHandler();
			
			final HttpSimpleListener httpLinstener = getHttpListener();
			
			if (handler != null) {// 如果handler不为空,则回调到handler所在线程
				handler.post(new Runnable() {
					@Override
 					public void run() {
						// For an attached request, HttpRequest.this is that attached request, so
						// the response is rebuilt for it through createSameResponse instead of
						// passing the original request's response.
						if (isSameRequest) {
							httpLinstener.onHttpFinish(httpResponse.createSameResponse(HttpRequest.this));
						}else {
							httpLinstener.onHttpFinish(httpResponse);
						}
 					}
				});

			} else {// 否则在新线程中回调
				// Each callback gets its own thread, so without a Handler, begin, progress and
				// finish callbacks are not ordered relative to each other.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (isSameRequest) {
							httpLinstener.onHttpFinish(httpResponse.createSameResponse(HttpRequest.this));
						}else {
							httpLinstener.onHttpFinish(httpResponse);
						}
					}
				}).start();
			}
		}
	}
	
	/**
	 * 获取数据异常
	 * @return 错误响应
	 */
	protected HttpResponse postHttpError() {
		// The subclass builds a STATE_FAILED (-1) response. It is fanned out like a normal finish,
		// then onPostExecute(false) runs, and the same object is returned to the caller.
		HttpResponse errorResponse = createErrorResponse(HttpResponse.STATE_FAILED, this);
		postHttpFinish(errorResponse);
		onPostExecute(false);
		return errorResponse;
	}
	
	
	/**
	 * 获取数据开始
	 */
	protected void postHttpBegin() {
		
		// Unlike postHttpFinish, this runs without locking this request.
		HttpFilterListener httpFilterListener = HttpConnector.getHttpFilterListener();
		if (httpFilterListener !=null) {
			httpFilterListener.onBeginFilter(this);
		}
		
		updateHttpBegin();
		
		List<HttpRequest> list = getSameRequestList();
		int len = list.size();
		for (int i = 0; i < len; i++) {
			PALog.w(TAG, "httpFrame  "+getClass().getSimpleName()+"  threadName:"+Thread.currentThread().getName()+" postHttpBegin 累加监听回调", PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(this));
			list.get(i).updateHttpBegin();
		}
	}
	
	/**
	 * 获取数据开始
	 */
	protected void updateHttpBegin() {
		PALog.i(TAG, "httpFrame  "+getClass().getSimpleName()+"  threadName:"+Thread.currentThread().getName()+"  开始监听回调  url:"+getUrl(), PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(this));
		
		// Only listeners of the HttpListener subtype receive onHttpBegin; a plain
		// HttpSimpleListener is skipped.
		if (getHttpListener() instanceof HttpListener) {
			
			Handler handler = getHandler();
			
			final HttpListener httpLinstener = (HttpListener) getHttpListener();
			
			if (handler != null) {// 如果handler不为空,则回调到handler所在线程
				handler.post(new Runnable() {
					@Override
 					public void run() {
						httpLinstener.onHttpBegin(HttpRequest.this);
 					}
				});

			} else {// 否则在新线程中回调
				new Thread(new Runnable() {
					@Override
					public void run() {
						httpLinstener.onHttpBegin(HttpRequest.this);
					}
				}).start();
			}
		}
	}
	
	/**
	 * 上报上传进度
	 * @param downloadLength
	 * @param sumLength
	 */
	public void postUploadProgress(final long downloadLength,final long sumLength) {
		// Requiring a positive total avoids dividing by zero, so an unknown or zero total reports
		// nothing. For example, 512 of 2048 gives 25.0, and the same percent is passed to every
		// attached request.
		if (sumLength>0) {
			float percent = ((float)downloadLength / (float)sumLength)*100;
			updateUploadProgress(percent,downloadLength,sumLength);
			
			List<HttpRequest> list = getSameRequestList();
			int len = list.size();
			for (int i = 0; i < len; i++) {
				PALog.w(TAG, "httpFrame  "+getClass().getSimpleName()+"  threadName:"+Thread.currentThread().getName()+"  postUploadProgress 累加监听回调", PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(this));
				list.get(i).updateUploadProgress(percent,downloadLength,sumLength);
			}
		}
	}
	
	/**
	 * 上报上传进度
	 * @param percent
	 * @param downloadLength
	 * @param sumLength
	 */
	protected void updateUploadProgress(final float percent, final long downloadLength,final long sumLength) {
		// Only HttpProgressListener listeners receive progress; other listener types get nothing.
		if (getHttpListener() instanceof HttpProgressListener) {
			
			Handler handler = getHandler();
			
			final HttpProgressListener httpLinstener = (HttpProgressListener) getHttpListener();
			
			if (handler != null) {// 如果handler不为空,则回调到handler所在线程
				handler.post(new Runnable() {
					@Override
 					public void run() {
						httpLinstener.onProgress(HttpRequest.this, percent, downloadLength, sumLength);
 					}
				});

			} else {// 否则在新线程中回调
				new Thread(new Runnable() {
					@Override
					public void run() {
						httpLinstener.onProgress(HttpRequest.this, percent, downloadLength, sumLength);
					}
				}).start();
			}
		}
	}

	public String getLoginSession() {
		return mLoginSession;
	}
	
	public void setLoginSession(String loginSession) {
		this.mLoginSession = loginSession;
	}

	private void setCallbackAll(boolean isCallbackAll) {
		this.isCallbackAll =isCallbackAll;
	}

	private HttpResponse getHttpResponse() {
		return mHttpResponse;
	}

	private void setHttpResponse(HttpResponse httpResponse) {
		this.mHttpResponse =httpResponse;
	}

	/**
	 * 获取用户JID
	 * @return
	 */
	protected String getJid() {
		// Joins the configured username and the SERVER_NAME config with "@"; for example username
		// "u1" and server name "s" give "u1@s".
		return IMClientConfig.getInstance().getUsername() + "@" + PAConfig.getConfig("SERVER_NAME");
	}
	
}
