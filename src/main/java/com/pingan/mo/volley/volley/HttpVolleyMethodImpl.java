/*
 * Sends HTTP requests through a shared Volley queue, either blocking on a RequestFuture (sync) or
 * with callbacks posted through the request's Handler (async). It uses CryptV2Request for ordinary
 * calls and FileUploadMultipartRequest for file uploads. Every send path builds the Volley
 * request, binds it with setmRequest and then calls addRequest, which runs the global filter's
 * begin hook, tags the request, sets its retry policy and enqueues it. A successful response goes
 * through filterResponse on a thread pool, where the filter may enqueue the same request again.
 * The getResponse* methods unwrap an HttpActionResponse's data as JSON, a string map, a string or
 * the raw object.
 */
package com.pingan.mo.volley.volley;

import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.client.http.HttpBasicMethod;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.http.action.HttpResponseBean;
import com.pingan.core.im.http.datahandle.PADataHandler;
import com.pingan.core.im.http.listener.HttpFilterListener;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.core.im.http.util.PAHashMap;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.DeviceUtil;
import com.pingan.core.im.utils.NetworkTool;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.mo.volley.volley.toolbox.CryptV2Request;
import com.pingan.mo.volley.volley.toolbox.FileUploadMultipartRequest;
import com.pingan.mo.volley.volley.toolbox.HttpActionRequestEx;
import com.pingan.mo.volley.volley.toolbox.VolleyErrorHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class HttpVolleyMethodImpl implements HttpBasicMethod {
	private static final String TAG = HttpVolleyMethodImpl.class.getSimpleName();

	/**
	 * Attaches the Volley request queue at construction, before any send method can reach
	 * addRequest.
	 */
	public HttpVolleyMethodImpl() {
		VolleyMethod.attachVolleyRequestQueue();
	}

	/**
	 * Precondition: setmRequest must already hold the Volley request, because it is read back
	 * here. The tag joins URL and tag with "&", so URL "/msg/list" and tag "page1" give
	 * "/msg/list&page1". A retrying request gets the request's timeout with 2 retries, so up to 3
	 * attempts; otherwise it gets 0 retries and a single attempt. filterResponse also calls this
	 * to resend, which runs the begin hook again and resets the retry policy.
	 */
	private void addRequest(HttpActionRequestEx httpRequest) {
		HttpFilterListener httpFilterListener = VolleyMethod.getmHttpFilterListener();
		if(null != httpFilterListener){
			httpFilterListener.onBeginFilter(httpRequest);
		}
		
		Request request = httpRequest.getmRequest();
		// 设置请求tag
		request.setTag(httpRequest.getUrl() + "&" + httpRequest.getmTag());
		if(httpRequest.isNeedRetry()){
			request.setRetryPolicy(new DefaultRetryPolicy(httpRequest.getmTimeout(),
					2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		}else{
			request.setRetryPolicy(new DefaultRetryPolicy(httpRequest.getmTimeout(),
					0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		}
		
		VolleyMethod.getInstance().addRequest(request);
	}


	/**
	 * Blocks the calling thread until Volley delivers a result. The same RequestFuture acts as
	 * both success and error listener. A Map parameter goes into the upload's constructor and any
	 * other type passes null there. The overrides below then return the parameter only for the
	 * matching getter, chosen by runtime type.
	 */
	public HttpResponse sendFileSyncHttpRequest(final HttpActionRequestEx httpRequestEx, String fileKey, File file) {
		String url = httpRequestEx.getUrl();
		final Object postParam = httpRequestEx.getParamData();
		RequestFuture<String> futureListener = RequestFuture.newFuture();
		
		FileUploadMultipartRequest fileUploadMultipartRequest = new FileUploadMultipartRequest(url,
				futureListener, futureListener, fileKey, file, (postParam instanceof Map) ? (Map<String,String>) postParam : null) {
			@Override
			protected JSONObject getJSONParams() throws AuthFailureError {
				if (postParam != null && postParam instanceof JSONObject) {
					return (JSONObject)postParam;
				}

				return super.getJSONParams();
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				if (postParam != null && postParam instanceof Map) {
					return (Map<String, String>) postParam;
				}
				return super.getParams();
			}

			@Override
			protected String getStringParams() throws AuthFailureError {
				if (postParam != null && postParam instanceof String) {
					return (String) postParam;
				}

				return super.getStringParams();
			}

			// Clearing the request's listener on cancel makes the later getHttpListener() != null
			// checks skip any callback.
			@Override
			public void cancelListener() {
				super.cancelListener();
				httpRequestEx.setHttpListener(null);
			}

			// Volley reads request headers from getHeaders, so this upload sends an empty header
			// map whatever headers httpRequestEx holds.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return new HashMap<String, String>();
			}
		};

		// The upload request is built before these checks because the early error responses need
		// its isSlink value. When either check fails, an error response is returned and nothing is
		// enqueued.
		HttpResponse httpResponse;
		if(!httpRequestEx.isComplete()){
			//如果请求参数不准确
			String errorMsg = "request param is invalid!";
			httpResponse = HttpActionResponse.buildErrorResponse(httpRequestEx, errorMsg, fileUploadMultipartRequest.isSlink());
		} else if (!NetworkTool.isConnected(AppGlobal.getInstance().getApplicationContext())) {
			//如果网络不连接
			String errorMsg = "network is unconnected!";
			httpResponse = HttpActionResponse.buildErrorResponse(httpRequestEx, errorMsg, fileUploadMultipartRequest.isSlink());
		} else {
			// Renders the parameter for the log line only: a JSONObject through the
			// instrumentation helper's toString, and anything else through its own toString.
			String requestParam = "";
			if (postParam != null){
				if (postParam instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) postParam;
					requestParam = !(jsonObject instanceof JSONObject) ? jsonObject.toString() : JSONObjectInstrumentation.toString(jsonObject);
				} else {
					requestParam = (postParam instanceof HashMap) ? ((HashMap<?, ?>) postParam).toString() :
						(postParam instanceof String) ? postParam.toString() : postParam.toString();
				}
			}
			
			PALog.i(TAG, VolleyMethod.getLogTitle() + "异步请求开始：\n" +
					" 请求url: " + url + "\n" +
					" 请求参数：" + requestParam + "\n" +
					" 请求方法：" + httpRequestEx.getRequestMethod() + "\n");
			
			//绑定请求
			httpRequestEx.setmRequest(fileUploadMultipartRequest);
			//添加网络请求
			addRequest(httpRequestEx);
			
			String errorMsg = "";
			try {
				// get() waits for the future. A Volley error comes back as an ExecutionException
				// that wraps the VolleyError, and it is handled by the catch blocks below.
				String result = futureListener.get();
				PALog.i(TAG, VolleyMethod.getLogTitle() + "同步请求成功:\n" +
						" 请求url:" + url + "\n" +
						" 返回结果：" + result.toString()+"\n");
				
				// filterResponse runs on a pool thread, so this response can be returned before
				// the filter finishes or any resend is queued.
				httpResponse = HttpActionResponse.buildSuccessResponse(httpRequestEx, result, fileUploadMultipartRequest.isSlink());
				filterResponse(httpRequestEx, httpResponse);
				return httpResponse;
			} catch (InterruptedException e) {
				e.printStackTrace();
				errorMsg = e.getMessage();
			} catch (ExecutionException e) {
				e.printStackTrace();
				errorMsg = e.getMessage();
			} catch (AssertionError e) {
				e.printStackTrace();
				errorMsg = e.getMessage();
			} catch (Exception e) {
				e.printStackTrace();
				errorMsg = e.getMessage();
			} 
			
			// getMessage() may return null; the log line is then skipped, but an error response is
			// still built, with a null message.
			if (errorMsg != null) {
				PALog.i(TAG, VolleyMethod.getLogTitle() + "同步请求失败:\n" +
						" 请求url:" + url + "\n" +
						" 返回结果：" + errorMsg.toString()+"\n");
			}
			
			//返回错误对象
			httpResponse = HttpActionResponse.buildErrorResponse(httpRequestEx, errorMsg, fileUploadMultipartRequest.isSlink());
		}

		return httpResponse;
	}

	/**
	 * Unlike the other send paths, this one adds no access-token headers. The versioned URL is
	 * kept local and never written back with setUrl, so addRequest tags the request with the
	 * original URL. Validation failures reach the listener through isRequestCorrect rather than
	 * through a return value.
	 */
	public void sendFileAsyncHttpRequest(final HttpActionRequestEx httpRequestEx, String fileKey, File file) {
		final Handler handler = httpRequestEx.getHandler();
		final Object postParam = httpRequestEx.getParamData();

		String urlTemp = httpRequestEx.getUrl();

		// 传输类型为300时采用V2版本接口
		if (httpRequestEx.getDataTransfersType() == 300) {
			// For example, "/upload" becomes "/upload?v=2".
			urlTemp = urlTemp + "?v=2";
		}

		final String url = urlTemp;
		
		String requestParam = "";
		if (postParam != null){
			if (postParam instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) postParam;
				requestParam = !(jsonObject instanceof JSONObject) ? jsonObject.toString() : JSONObjectInstrumentation.toString(jsonObject);
			} else {
				requestParam = (postParam instanceof HashMap) ? ((HashMap<?, ?>) postParam).toString() :
					(postParam instanceof String) ? postParam.toString() : postParam.toString();
			}
		}
		
		PALog.i(TAG, VolleyMethod.getLogTitle() + "异步请求开始：\n" +
				" 请求url: " + url + "\n" +
				" 请求参数：" + requestParam + "\n" +
				" 请求方法：" + httpRequestEx.getRequestMethod() + "\n");
		
		//检查请求参数与网络
		if (isRequestCorrect(httpRequestEx)) {
			// In this constructor the error listener comes before the success listener, the
			// reverse of CryptV2Request. The map argument is null, so Map parameters are supplied
			// by the getParams override instead.
			FileUploadMultipartRequest multipartRequest = new FileUploadMultipartRequest(url,
					new Response.ErrorListener() {

						// Reports only when the error parses into a bean and a listener is still
						// set. The message comes from getMessageOut, and no error code is copied
						// onto the response.
						@Override
						public void onErrorResponse(VolleyError error) {
							//如果发生错误则记录日志
						  	PALog.i(TAG, VolleyMethod.getLogTitle() + "异步失败:\n" +
									" 请求url: " + url + "\n" +
									" 错误原因:" + error.toString()+"\n");

							//找到volley的错误解析
							HttpResponseBean httpResponseBean = VolleyErrorHelper.buildErrorResponse(error);
							//如果没有错误请求返回
							if (httpResponseBean == null || httpRequestEx.getHttpListener() == null) {
								return;
							}
							
							HttpResponse httpResponse;
							//处理请求错误返回
							httpResponse = HttpActionResponse.buildErrorResponse(httpRequestEx, httpResponseBean.getMessageOut(), false);
							//返回错误监听
							httpRequestEx.postHttpFinish(handler, httpResponse);
						}
					}, new Response.Listener<String>() {

						// Filtering always runs, but the finish callback is posted only if no
						// cancel has cleared the listener since the request was sent.
						@Override
						public void onResponse(String response) {
							PALog.i(TAG, VolleyMethod.getLogTitle() + "异步请求成功:\n" +
									" 请求url:" + url + "\n" +
									" 返回结果：" + response+"\n");
							
							HttpResponse httpResponse =HttpActionResponse.buildSuccessResponse(httpRequestEx, response, false);
							filterResponse(httpRequestEx, httpResponse);
							
							if (httpRequestEx.getHttpListener() != null) {
								httpRequestEx.postHttpFinish(handler, httpResponse);
							}
						}
						
					}, fileKey, file, null) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					if (postParam != null && postParam instanceof Map) {
						return (Map<String, String>) postParam;
					}

					return super.getParams();
				}

				@Override
				public void cancelListener() {
					super.cancelListener();
					httpRequestEx.setHttpListener(null);
				}
			};
			
			//绑定请求
			httpRequestEx.setmRequest(multipartRequest);
			//添加网络请求
			addRequest(httpRequestEx);
		}
	}
	
	/**
	 * Adds the token headers first, then, for transfer type 300, writes the "?v=2" URL back with
	 * setUrl so that both the request and the tag in addRequest use it.
	 */
	public void sendAsyncHttpRequest(HttpActionRequestEx httpRequestEx) {
		// 数据传输加密类型
		int dataTransfersType = httpRequestEx.getDataTransfersType();
		// 回调监听 为异步监听 成功和失败都在这个监听上进行回调
		HttpSimpleListener httpListener = httpRequestEx.getHttpListener();
		// 回调用到的Handler
		Handler handler = httpRequestEx.getHandler();
		// 请求的请求参数
		Object postParam = httpRequestEx.getParamData();
		
		
		// Runs before the request is built, so the headers are in the header map when
		// CryptV2Request is created from httpRequestEx.
		buildAccessToken(httpRequestEx);
		
		String urlTemp = httpRequestEx.getUrl();

		// 传输类型为300时采用V2版本接口
		if (httpRequestEx.getDataTransfersType() == 300) {
			urlTemp = urlTemp + "?v=2";
			httpRequestEx.setUrl(urlTemp);
		}

		final String url = urlTemp;
		
		// Only the exact strings "GET" and "POST" are recognised; null, empty, "post" or "PUT" all
		// leave the default GET.
		int method = Request.Method.GET;

		if (httpRequestEx.getRequestMethod() != null && !httpRequestEx.getRequestMethod().isEmpty()) {
			if (httpRequestEx.getRequestMethod().equals("GET")) {
				method = Request.Method.GET;
			} else if (httpRequestEx.getRequestMethod().equals("POST")) {
				method = Request.Method.POST;
			}
		}
		
		String requestParam = "";
		if (postParam != null){
			if (postParam instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) postParam;
				requestParam = !(jsonObject instanceof JSONObject) ? jsonObject.toString() : JSONObjectInstrumentation.toString(jsonObject);
			} else {
				requestParam = (postParam instanceof HashMap) ? ((HashMap<?, ?>) postParam).toString() :
					(postParam instanceof String) ? postParam.toString() : postParam.toString();
			}
		}
		
		PALog.i(TAG, VolleyMethod.getLogTitle() + "异步请求开始：\n" +
				" 请求url: " + url + "\n" +
				" 请求参数：" + requestParam + "\n" +
				" 请求方法：" + httpRequestEx.getRequestMethod() + "\n");
		
		// isRequestCorrect has already posted an error to the listener when it returns false, so
		// the method just ends here.
		if (isRequestCorrect(httpRequestEx)) {
			// CryptV2Request takes the method, the transfer type and the request object itself,
			// along with the success and error callbacks.
			CryptV2Request cryptV2Request = new CryptV2Request(method, dataTransfersType, httpRequestEx, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					PALog.i(TAG, VolleyMethod.getLogTitle() + "异步请求成功:\n" +
							" 请求url:" + url + "\n" +
							" 返回结果：" + response+"\n");

					HttpResponse httpResponse =HttpActionResponse.buildSuccessResponse(httpRequestEx, response, false);
					filterResponse(httpRequestEx, httpResponse);
					
					if (httpRequestEx.getHttpListener() != null) {
						httpRequestEx.postHttpFinish(handler, httpResponse);
					}
				}
				
			}, new Response.ErrorListener() {
				
				// Errors that VolleyErrorHelper cannot turn into a bean, or that arrive after the
				// listener was cleared, are dropped without any callback.
				@Override
				public void onErrorResponse(VolleyError error) {
					//记录错误日志
					PALog.i(TAG, VolleyMethod.getLogTitle() + "异步失败:\n" +
							" 请求url: " + url + "\n" +
							" 错误原因:" + error.toString()+"\n");
					
					//找到volley的错误解析
					HttpResponseBean httpResponseBean = VolleyErrorHelper.buildErrorResponse(error);
					//如果没有错误请求返回
					if (httpResponseBean == null || httpRequestEx.getHttpListener() == null) {
						return;
					}
					
					HttpResponse httpResponse;
					//处理请求错误返回
					httpResponse = HttpActionResponse.buildErrorResponse(httpRequestEx, httpResponseBean.getErrorMessage(), false);
					// Copies the parsed code and message onto the response, so listeners see the
					// server-side error rather than only the generic text.
					httpResponse.setErrorCode(httpResponseBean.getErrorCode());
					httpResponse.setErrorMessage(httpResponseBean.getErrorMessage());
					//返回错误监听
					httpRequestEx.postHttpFinish(handler, httpResponse);
				}
			});
			
			//绑定请求
			httpRequestEx.setmRequest(cryptV2Request);
			//添加网络请求
			addRequest(httpRequestEx);
		}
	}
	
	/**
	 * Builds an HttpActionRequestEx from the loose arguments and delegates to the async overload.
	 * The parameter is set according to its type. Any other value is cast to byte[]: null passes
	 * as null, and another type throws ClassCastException.
	 */
	@Override
	public void sendAsyncHttpRequest(String url, String requestMethod, HashMap<String, Object> reqestHeaderMap, 
			HttpSimpleListener httpListener, int httpResultDataType, int dataTransfersType, Object paramData, Handler handler, Object... extralData) {
		HttpActionRequestEx httpRequestEx = new HttpActionRequestEx(url, requestMethod);
		//设置请求头信息
		httpRequestEx.setHeaderMap(reqestHeaderMap);
		
		//设置请求参数
		if (paramData instanceof JSONObject) {
			httpRequestEx.setParamData((JSONObject)paramData);
		} else if (paramData instanceof HashMap) {
			httpRequestEx.setParamData((HashMap)paramData);
		} else if (paramData instanceof String) {
			httpRequestEx.setParamData(paramData);
		} else {
			httpRequestEx.setParamData((byte[])paramData);
		}
		
		//设置回调handler
		httpRequestEx.setHandler(handler);
		//设置异步回调
		httpRequestEx.setHttpListener(httpListener);
		//设置加密类型
		httpRequestEx.setDataTransfersType(dataTransfersType, null);
		//设置返回值类型
		httpRequestEx.setResultType(httpResultDataType);
		//设置附加参数
		httpRequestEx.setData(extralData);

		//请求接口采用异步请求方式
		sendAsyncHttpRequest(httpRequestEx);
	}

	/**
	 * Same preparation as the async send (token headers, "?v=2" for type 300, GET or POST
	 * mapping), but it blocks on a RequestFuture. CryptV2Request is created before the validity
	 * checks because the early error responses use its isSlink.
	 */
	public HttpResponse sendSyncHttpRequest(HttpActionRequestEx httpRequestEx) {
		String url = httpRequestEx.getUrl();
		String requestMethod = httpRequestEx.getRequestMethod();
		int dataTransfersType = httpRequestEx.getDataTransfersType();
		Object paramData = httpRequestEx.getParamData();
		
		buildAccessToken(httpRequestEx);
		
		RequestFuture<String> futureListener = RequestFuture.newFuture();
		
		String urlTemp = url;
		// 传输类型为300时采用V2版本接口
		if (dataTransfersType == 300) {
			urlTemp = urlTemp + "?v=2";
			httpRequestEx.setUrl(urlTemp);
		}
		
		final String newUrl = urlTemp;
		
		String requestParam = "";
		if (paramData != null){
			if (paramData instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) paramData;
				requestParam = !(jsonObject instanceof JSONObject) ? jsonObject.toString() : JSONObjectInstrumentation.toString(jsonObject);
			} else {
				requestParam = (paramData instanceof HashMap) ? ((HashMap<?, ?>) paramData).toString() :
					(paramData instanceof String) ? paramData.toString() : paramData.toString();
			}
		}
		
		PALog.i(TAG, VolleyMethod.getLogTitle() + "异步请求开始：\n" +
				" 请求url: " + newUrl + "\n" +
				" 请求参数：" + requestParam + "\n" +
				" 请求方法：" + httpRequestEx.getRequestMethod() + "\n");
		
		// 请求方式 默认为GET请求
		int method = Request.Method.GET;
		// As in the async path, any value other than exact "GET" or "POST" keeps GET.
		if (requestMethod != null && !requestMethod.isEmpty()) {
			if (requestMethod.equals("GET")) {
				method = Request.Method.GET;
			} else if (requestMethod.equals("POST")) {
				method = Request.Method.POST;
			}
		}
		
		CryptV2Request cryptV2Request = new CryptV2Request(method, dataTransfersType, httpRequestEx, futureListener, futureListener);

		HttpResponse httpResponse;
		if(!httpRequestEx.isComplete()){
			//如果请求参数不准确
			String errorMsg = "request param is invalid!";
			httpResponse = HttpActionResponse.buildErrorResponse(httpRequestEx, errorMsg, cryptV2Request.isSlink());
		} else if (!NetworkTool.isConnected(AppGlobal.getInstance().getApplicationContext())) {
			//如果网络不连接
			String errorMsg = "network is unconnected!";
			httpResponse = HttpActionResponse.buildErrorResponse(httpRequestEx, errorMsg, cryptV2Request.isSlink());
		} else {
			//绑定请求
			httpRequestEx.setmRequest(cryptV2Request);
			//添加网络请求
			addRequest(httpRequestEx);
			
			String errorMsg = "";
			// Starts as an empty bean. Only the ExecutionException branch replaces it with a
			// parsed Volley error, so an interrupt or any other failure leaves the error code and
			// message from this default bean.
			HttpResponseBean httpResponseBean = new HttpResponseBean();
			try {
				String result = futureListener.get();
				PALog.i(TAG, VolleyMethod.getLogTitle() + "同步请求成功:\n" +
						" 请求url:" + url + "\n" +
						" 返回结果：" + result.toString()+"\n");
				
				PALog.d(TAG, result.toString());
				
				
				httpResponse = HttpActionResponse.buildSuccessResponse(httpRequestEx, result, cryptV2Request.isSlink());
				filterResponse(httpRequestEx, httpResponse);
				
				return httpResponse;
			} catch (InterruptedException e) {
				e.printStackTrace();
				errorMsg = e.getMessage();
			} catch (AssertionError e) {
				e.printStackTrace();
				errorMsg = e.getMessage();
			} catch (ExecutionException e) {
				e.printStackTrace();
				errorMsg = e.getMessage();
				//找到volley的错误解析
				httpResponseBean = VolleyErrorHelper.buildErrorResponse((VolleyError) e.getCause());
			} catch (Exception e) {
				e.printStackTrace();
				errorMsg = e.getMessage();
			} 
			
			if (errorMsg != null) {
				PALog.i(TAG, VolleyMethod.getLogTitle() + "同步请求失败: \n"
						+ " 请求url：" + newUrl+ "\n 错误原因："+errorMsg.toString() + "\n");
			}
			
			//返回错误对象
			httpResponse = HttpActionResponse.buildErrorResponse(httpRequestEx, errorMsg, cryptV2Request.isSlink());
			// Copies the bean's code and message over what buildErrorResponse set.
			httpResponse.setErrorCode(httpResponseBean.getErrorCode());
			httpResponse.setErrorMessage(httpResponseBean.getErrorMessage());
		}

		return httpResponse;
	}
	
	/**
	 * Creates and attaches a header map when there is none, so later getHeaderMap calls see the
	 * same object. The five headers overwrite any caller values with the same keys. If a getter
	 * throws, the headers already put stay and the rest are skipped.
	 */
	private void buildAccessToken(HttpActionRequestEx httpRequestEx) {
		HashMap<String, Object> headers = httpRequestEx.getHeaderMap();
		if (headers == null) {
			headers = new HashMap<String, Object>();
			httpRequestEx.setHeaderMap(headers);
		}
		
		try{
			headers.put("accesstoken", IMClientConfig.getInstance().getAccesstoken());
			headers.put("appVersion",DeviceUtil.getVersionName(AppGlobal.getInstance().getApplicationContext()));
			headers.put("deviceId",IMClientConfig.getInstance().getDeviceId());
			headers.put("username",IMClientConfig.getInstance().getUsername());
			headers.put("resourceType","android");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Synchronous counterpart of the loose-argument async overload. It uses the same parameter
	 * typing, including the byte[] cast for unmatched types, and returns the blocking result.
	 */
	@Override
	public HttpResponse sendSyncHttpRequest(String url, String requestMethod, HashMap<String, Object> reqestHeaderMap, int httpResultDataType, 
			int dataTransfersType, Object paramData, Object... extralData) {
		//获取http请求，并且配置参数
		HttpActionRequestEx httpRequestEx = new HttpActionRequestEx(url, requestMethod, reqestHeaderMap);
		//设置返回类型
		httpRequestEx.setResultType(httpResultDataType);
		//设置传输数据加密类型
		httpRequestEx.setDataTransfersType(dataTransfersType);

		//设置请求参数
		if (paramData instanceof JSONObject) {
			httpRequestEx.setParamData((JSONObject)paramData);
		} else if (paramData instanceof HashMap) {
			httpRequestEx.setParamData((HashMap)paramData);
		} else if (paramData instanceof String) {
			httpRequestEx.setParamData(paramData);
		} else {
			httpRequestEx.setParamData((byte[])paramData);
		}
		//设置附加参数
		httpRequestEx.setData(extralData);
		//发起同步请求
		return sendSyncHttpRequest(httpRequestEx);
	}

	/**
	 * Returns null when the response is not an HttpActionResponse, when its string data fails to
	 * parse as JSON, or when the data is some other type. For example, "{\"a\":1}" yields an
	 * object with a = 1.
	 */
	@Override
	public JSONObject getResponseJSONObject(HttpResponse httpResponse) {
		JSONObject responseJsonObject = null;
		if (httpResponse instanceof HttpActionResponse) {
			HttpActionResponse httpActionResponse = (HttpActionResponse)httpResponse;
			Object responseData = httpActionResponse.getResponseData();
			if (responseData instanceof String) {
				try {
					responseJsonObject = new JSONObject((String)responseData);
				} catch (JSONException e) {
				}
			} else if (responseData instanceof JSONObject) {
				responseJsonObject = (JSONObject) responseData;
			}
		}
		
		return responseJsonObject;
	}

	/**
	 * Parses string data with PADataHandler from the string's bytes in the default charset, and
	 * keeps only entries whose value is a String. The map is created before the loop, so an
	 * exception partway through returns the entries copied so far. Non-string data or a null
	 * object map gives null.
	 */
	@Override
	public Map<String, String> getResponseMap(HttpResponse httpResponse) {
		Map<String, String> responseMap = null;
		if (httpResponse instanceof HttpActionResponse) {
			HttpActionResponse httpActionResponse = (HttpActionResponse)httpResponse;
			//获取返回值
			Object responseData = httpActionResponse.getResponseData();
			if (responseData instanceof String) {
				try {
					PADataHandler flexbleHandler = new PADataHandler();
					flexbleHandler.parseData(((String)responseData).getBytes());
					PAHashMap<String, Object> objMap = flexbleHandler.getObjectMap();
					if (objMap != null) {
						responseMap = new HashMap<String, String>();
						for (String key : objMap.keySet()) {
							Object value = objMap.get(key);
							//如果是String放入map中
							if (value instanceof String) {
								responseMap.put(key, (String)value);
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
		
		return responseMap;
	}
	
	/**
	 * Gives the data only when it is a String; any other type, or a response that is not an
	 * HttpActionResponse, gives null.
	 */
	@Override
	public String getResponseString(HttpResponse httpResponse) {
		String responseString = null;
		if (httpResponse instanceof HttpActionResponse) {
			HttpActionResponse httpActionResponse = (HttpActionResponse)httpResponse;
			//获取返回值
			Object responseData = httpActionResponse.getResponseData();
			if (responseData instanceof String) {
				responseString = (String)responseData;
			} 
		}
		
		return responseString;
	}
	
	/**
	 * Returns the stored data unconverted, or null for a response that is not an
	 * HttpActionResponse.
	 */
	@Override
	public Object getResponseData(HttpResponse httpResponse) {
		Object responseData = null;
		if (httpResponse instanceof HttpActionResponse) {
			HttpActionResponse httpActionResponse = (HttpActionResponse)httpResponse;
			//获取返回值
			responseData = httpActionResponse.getResponseData();
		}
		
		return responseData;
	}
	
	//判断请求是否正确
	private boolean isRequestCorrect(HttpActionRequestEx httpRequestEx) {
		// The parameter check runs before the network check, so an incomplete request reports
		// "request param is invalid!" even while offline.
		if(!httpRequestEx.isComplete()){
			//如果请求参数不准确
			String errorMsg = "request param is invalid!";
			postErrorListner(httpRequestEx, errorMsg);
			return false;
		} 
		
		if (!NetworkTool.isConnected(AppGlobal.getInstance().getApplicationContext())) {
			//如果网络不连接
			String errorMsg = "network is unconnected!";
			postErrorListner(httpRequestEx, errorMsg);
			return false;
		} 
		
		return true;
	}
	
	
	/**
	 * Does nothing without a listener. Otherwise it builds a non-slink error response and posts it
	 * through the request's own Handler.
	 */
	private void postErrorListner(HttpActionRequestEx httpRequestEx,Object errMsg){
		if (httpRequestEx.getHttpListener() != null) {
			HttpResponse httpResponse = HttpActionResponse.buildErrorResponse(httpRequestEx, errMsg, false);
			httpRequestEx.postHttpFinish(httpRequestEx.getHandler(), httpResponse);
		}
	}
	
	/**
	 * After a successful response, the filter first gets onFinishFilter and then onRepeatFilter.
	 * If onRepeatFilter returns true, the same bound Volley request is enqueued again with its
	 * original listeners, so success handling and this filter run again until the filter returns
	 * false. On the sync paths the caller has already been handed the first result.
	 */
	private void filterResponse(final HttpActionRequestEx httpRequest, final HttpResponse httpResponse) {
		ThreadPools.execute(new Runnable() {
			@Override
			public void run() {
				boolean ret = false;
				
				HttpFilterListener httpFilterListener = VolleyMethod.getmHttpFilterListener();
				if(null != httpFilterListener){
					httpFilterListener.onFinishFilter(httpRequest);
					ret = httpFilterListener.onRepeatFilter(httpRequest,httpResponse);
				}
				
				if(ret){
					addRequest(httpRequest);
				}
			}
		});
	}
}
