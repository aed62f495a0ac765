/*
 * Turns a server response into an object of the subclass's type argument T with Gson and calls
 * onHttpFinish(T), or reports a HttpError through onError. T is found at runtime from the
 * subclass's generic superclass, so a concrete listener such as an anonymous
 * MyHttpSimpleListener<Foo> subclass is needed. Responses arrive either as an HttpResponse through
 * the HttpSimpleListener interface or as a raw string from DimissionHttpManager. Strings are
 * parsed to a JSONObject and checked for a status field before Gson runs. The default path treats
 * 200 as success, while the public-account path treats 1, -1 and 2 as failures.
 */
package com.garnonia.mo.client.commons.https.imhttp.base;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garnonia.mo.client.module.mofriend.bean.ResultCodeBean;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.core.im.log.PALog;
import com.pingan.mo.volley.volley.base.HttpError;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public abstract class MyHttpSimpleListener<T> implements HttpSimpleListener {
	private static final String TAG = MyHttpSimpleListener.class.getSimpleName();
	/**
	 * Implemented by the subclass; when reached through DimissionHttpManager they run inside the
	 * Runnable passed to BackgroundHandler.execute.
	 */
	public abstract void onHttpFinish(T t);
	public abstract void onError(HttpError httpError, String msg);
	@Override
	public void onHttpFinish(HttpResponse response) {
		if (response instanceof HttpActionResponse) {
			HttpActionResponse actionResponse = (HttpActionResponse) response;
			// A 200 with null data is reported as a RESULT_NULL error.
			if (actionResponse.getStateCode() == 200 && actionResponse.getResponseData() != null) {
				// The data is turned into a string and sent through getObject(String), so the same
				// status-field checks apply to it.
				getObject(actionResponse.getResponseData().toString());
			} else if (actionResponse.getStateCode() != 200) {
				// A non-200 state keeps the response's own error code and message.
				HttpError httpError = new HttpError(actionResponse.getErrorCode(), actionResponse.getErrorMessage());
				onError(httpError, httpError.getMessage());
			} else {
				HttpError httpError = HttpError.getHttpError(HttpError.CodeType.RESULT_NULL);
				onError(httpError, httpError.getMessage());
			}
		} else {
			HttpError httpError = HttpError.getHttpError(HttpError.CodeType.NOT_HTTP_ACTION);
			onError(httpError, httpError.getMessage());
		}
	}
	public void onHttpFinish(String response) {
		getObject(response);
	}
	/**
	 * Package-private so that DimissionHttpManager, in the same package, can call it.
	 */
	void onHttpFinishForPublicAccount(String response) {
		getObjectForPublicAccount(response);
	}
	private void getObject(HttpResponse httpResponse) {
		// T is read from the first type argument of the immediate superclass. If that superclass
		// is not parameterised with a plain class, this line or the cast below throws
		// ClassCastException, and it does so even before the null check.
		Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		Class<?> clazz = (Class<?>) type;
		PALog.d(TAG, "className"+clazz.getName());
		// The checks run in order: null, state code -1, wrong response kind, then missing JSON.
		// The first one that matches reports its error and stops.
		if(null == httpResponse){
			HttpError httpError = HttpError.getHttpError(HttpError.CodeType.RESULT_NULL);
			onError(httpError, httpError.getMessage());
			return;
		}else if(httpResponse.getStateCode() == -1){
			HttpError httpError = HttpError.getHttpError(HttpError.CodeType.HTTP_FAILED);
			onError(httpError, httpError.getMessage());
			return;
		}else if(!(httpResponse instanceof HttpActionResponse)){
			HttpError httpError = HttpError.getHttpError(HttpError.CodeType.NOT_HTTP_ACTION);
			onError(httpError, httpError.getMessage());
			return;
		}else{
			HttpActionResponse actionResponse = (HttpActionResponse)httpResponse;
			JSONObject jsonObject = actionResponse.getResponseJSONObject();
			if(null == jsonObject){
				HttpError httpError = HttpError.getHttpError(HttpError.CodeType.JSON_ERROR);
				onError(httpError, httpError.getMessage());
				return;
			}else {
				try {
					Gson gson = new Gson();
					T t = (T) gson.fromJson(JSONObjectInstrumentation.toString(jsonObject), clazz);
					onHttpFinish(t);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					PALog.d(TAG, "解析错误"+e.getMessage());
					HttpError httpError = HttpError.getHttpError(HttpError.CodeType.JSON_ERROR);
					onError(httpError, httpError.getMessage());
				}
			}
		}
	}


	private void getObject(String response) {
		PALog.d(TAG, "response:" + response);
		Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		Class<?> clazz = (Class<?>) type;
		PALog.d(TAG, "className" + clazz.getName());
		try {
			JSONObject obj = null;
			// A top-level JSON array is wrapped as a string value under the key "array"; for
			// example [1,2] becomes {"array":"[1,2]"}. That object has no code or resultCode, so
			// it goes straight to Gson. A null response throws NullPointerException here, which
			// the JSONException catch does not handle.
			if(response.startsWith("[")){
				obj = new JSONObject();
				obj.put("array", response);
			}else{
				obj = new JSONObject(response);
			}

			if(null == obj){
				HttpError httpError = HttpError.getHttpError(HttpError.CodeType.JSON_ERROR);
				onError(httpError, httpError.getMessage());
				return;
			}else if (obj.has("code")) {
				int resultCode = obj.optInt("code");
				if(resultCode != 200){
					resultCode = obj.optInt("code");
					String message = obj.optString("message");
					onError(new HttpError(resultCode, message), message);
					return;
				}
			} else if (obj.has("resultCode")) {
				int resultCode = obj.optInt("resultCode");
				// Both 200 and ResultCodeBean.HTTP_OK count as success and fall through to
				// parsing.
				if (resultCode != 200 && resultCode != ResultCodeBean.HTTP_OK) {
					resultCode = obj.optInt("resultCode");
					String message = obj.optString("resultMessage");
					// Example: resultCode 400600 breaks out of the switch, so the body is parsed
					// and passed to onHttpFinish(T). Example: resultCode 500 hits default and
					// reports HttpError(500, resultMessage).
					switch (resultCode) {
						case 300200:
							// Reported only as an error; the body is not parsed.
							onError(HttpError.getHttpError(HttpError.CodeType.ROOM_IS_MAX), message);
							return;
						case 400100:
						case 400600:
						case 400710:
							// these codes still carry a body, parsed below and passed on as a result
							break;

						default:
							onError(new HttpError(resultCode, message), message);
							return;
					}

				}
			}
			try {
				// Reached on success, when no status field is present, or for the codes let
				// through above.
				Gson gson = new Gson();
				T t = (T) gson.fromJson(JSONObjectInstrumentation.toString(obj), clazz);
				onHttpFinish(t);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				PALog.d(TAG, "解析错误:" + e.getMessage());
				HttpError httpError = HttpError.getHttpError(HttpError.CodeType.JSON_ERROR);
				onError(httpError, httpError.getMessage());
			}

		} catch (JSONException e) {
			e.printStackTrace();
			HttpError httpError = HttpError.getHttpError(HttpError.CodeType.JSON_ERROR);
			onError(httpError, httpError.getMessage());

		}
	}

	private void getObjectForPublicAccount(String response) {
		PALog.d(TAG, "response:"+response);
		Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		Class<?> clazz = (Class<?>) type;
		PALog.d(TAG, "className:"+clazz.getName());
		try {
			JSONObject obj = new JSONObject(response);
			// On this path only code 1 is a failure; 0, 200 or any other value goes on to parsing.
			if(obj.has("code")){
				int resultCode = obj.optInt("code");
				if(1 == resultCode){
					resultCode = obj.optInt("code");
					String message = obj.optString("message");
					onError(new HttpError(resultCode, message), message);
					return;
				}
			}else if(obj.has("resultCode")){
				int resultCode = obj.optInt("resultCode");
				if(1 == resultCode){
					String message = obj.optString("resultMessage");
					onError(HttpError.getHttpError(HttpError.CodeType.NOT_UCCESS), message);
					return;
				}else if(-1 == resultCode){
					onError(HttpError.getHttpError(HttpError.CodeType.SERVICE_ERROR), obj.optString("resultMessage"));
					return;
				}else if(2 == resultCode){
					HttpError error = HttpError.getHttpError(HttpError.CodeType.NOT_UCCESS);
					error.setCode(2);
					onError(error, obj.optString("resultMessage"));
					return;
				}
			}else if(obj.has("responseCode")){
				int resultCode = obj.optInt("responseCode");
				if(1 == resultCode){
					String message = obj.optString("responseMsg");
					onError(HttpError.getHttpError(HttpError.CodeType.NOT_UCCESS), message);
					return;
				}else if(-1 == resultCode){
					onError(HttpError.getHttpError(HttpError.CodeType.SERVICE_ERROR), obj.optString("resultMessage"));
					return;
				}
			}
			try {
				Gson gson = new Gson();
				String str = JSONObjectInstrumentation.toString(obj);
				// The string is round-tripped through UTF-8 bytes before Gson. Because the catch
				// below takes any Exception, an encoding failure is also reported as JSON_ERROR.
				String res = new String(str.getBytes("UTF-8"), "UTF-8");
				T t = (T) gson.fromJson(res, clazz);
				onHttpFinish(t);
			} catch (Exception e) {
				e.printStackTrace();
				PALog.d(TAG, "解析错误:"+e.getMessage());
				HttpError httpError = HttpError.getHttpError(HttpError.CodeType.JSON_ERROR);
				onError(httpError, httpError.getMessage());
			}

		} catch (JSONException e) {
			e.printStackTrace();
			HttpError httpError = HttpError.getHttpError(HttpError.CodeType.JSON_ERROR);
			onError(httpError, httpError.getMessage());

		}
	}

}
