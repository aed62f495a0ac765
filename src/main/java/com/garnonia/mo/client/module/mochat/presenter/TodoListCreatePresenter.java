package com.garnonia.mo.client.module.mochat.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.module.mochat.bean.CreateTodoListRequest;
import com.garnonia.mo.client.module.mochat.bean.TodoDetailBean;
import com.garnonia.mo.client.module.mochat.bean.UpdateTodoListRequest;
import com.garnonia.mo.client.module.mochat.httpmanger.TodoListHttpManager;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.core.im.log.PALog;

import org.json.JSONObject;

public class TodoListCreatePresenter {

	/**
	 * Single receiver for all three request outcomes; it may be null, in which case every result
	 * is dropped after the dialog closes.
	 */
	private TodoListCreateDataCallback callback;
	
	public TodoListCreateDataCallback getCallback() {
		return callback;
	}

	public void setCallback(TodoListCreateDataCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Posts the create request and passes the server's code string to onCreateTodoError when it is
	 * not "200", so a reply of {"code":"500"} yields onCreateTodoError("500"), while a body with
	 * no code field yields an empty string.
	 */
	public void createTodoList(Context context, CreateTodoListRequest request){

		final CommonProgressDialog progressDialog = new CommonProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.loading));
		progressDialog.show();
		
		TodoListHttpManager.getInstance().createTodoList(request, new HttpSimpleListener() {
			/*
             * 当有响应返回的时候会被调用，返回结果被存在HttpResponse对象中.
             */
            @Override
            public void onHttpFinish(HttpResponse httpResponse) {
        		// Dismissed first so the dialog closes on every response, including the branches
        		// below that end without any callback.
        		progressDialog.dismiss();

            	try {
	            	// A null response, a non-200 HTTP status, a response of another type or an
	            	// empty body all fall through with no callback at all.
	            	if (httpResponse != null) {
		                if (200 == httpResponse.getStateCode()) {
		                    if (httpResponse instanceof HttpActionResponse) {
		                        HttpActionResponse fristGetResponse = (HttpActionResponse) httpResponse;
		                        String responseString = (String) fristGetResponse.getResponseData();
		                        PALog.i("TodoList", "创建待办:" + responseString);
		                        if(!TextUtils.isEmpty(responseString)){
		                        	// Malformed JSON throws here, and a response payload that is
		                        	// not a String throws at the cast above; both reach the catch
		                        	// and report an empty error code.
		                        	JSONObject jsonObj = new JSONObject(responseString);
		                        	String code = jsonObj.optString("code");
		                        	if("200".equals(code)){
		                        		if(callback != null){
		                        			callback.onCreateTodoSuccess();
		                        		}
		                        	} else{
		                        		if(callback != null){
		                        			callback.onCreateTodoError(code);
		                        		}
		                        	}
		                        }
		                    } 
		                }
	            	}
            	} catch (Exception e){
            		// The empty string marks a parse or cast failure, which the caller cannot tell
            		// apart from a server reply that lacked a code field.
            		if(callback != null){
            			callback.onCreateTodoError("");
            		}
            	}
            }
        });
	}

	/**
	 * Same flow as createTodoList, but it posts an update, reports through the onUpdateTodo pair
	 * and passes the server code as the error message.
	 */
	public void updateTodoList(Context context, UpdateTodoListRequest request){

		final CommonProgressDialog progressDialog = new CommonProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.loading));
		progressDialog.show();
		TodoListHttpManager.getInstance().updateTodoList(request, new HttpSimpleListener() {
			/*
             * 当有响应返回的时候会被调用，返回结果被存在HttpResponse对象中.
             */
            @Override
            public void onHttpFinish(HttpResponse httpResponse) {
        		progressDialog.dismiss();
            	try {
	            	if (httpResponse != null) {
		                if (200 == httpResponse.getStateCode()) {
		                    if (httpResponse instanceof HttpActionResponse) {
		                        HttpActionResponse fristGetResponse = (HttpActionResponse) httpResponse;
		                        String responseString = (String) fristGetResponse.getResponseData();
		                        PALog.i("TodoList", "更新待办:" + responseString);
		                        if(!TextUtils.isEmpty(responseString)){
		                        	JSONObject jsonObj = new JSONObject(responseString);
		                        	String code = jsonObj.optString("code");
		                        	if("200".equals(code)){
		                        		if(callback != null){
		                        			callback.onUpdateTodoSuccess();
		                        		}
		                        	} else{
		                        		if(callback != null){
		                        			callback.onUpdateTodoError(code);
		                        		}
		                        	}
		                        }
		                    } 
		                }
	            	}
            	} catch (Exception e){
            		if(callback != null){
            			callback.onUpdateTodoError("");
            		}
            	}
            }
        });
	}
	
	public void queryTodoListDetail(Context context, String todolistId){

		final CommonProgressDialog progressDialog = new CommonProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.loading));
		progressDialog.show();
		
		TodoListHttpManager.getInstance().queryTodoListDetail(todolistId, new HttpSimpleListener() {
			/*
             * 当有响应返回的时候会被调用，返回结果被存在HttpResponse对象中.
             */
            @Override
            public void onHttpFinish(HttpResponse httpResponse) {
        		progressDialog.dismiss();

            	try {
          		 	if (httpResponse != null) {
	                    if (200 == httpResponse.getStateCode()) {
	                        if (httpResponse instanceof HttpActionResponse) {
	                            HttpActionResponse fristGetResponse = (HttpActionResponse) httpResponse;
	                            String responseString = (String) fristGetResponse.getResponseData();
	                            PALog.i("TodoList", "查询待办详情:" + responseString);
	                            
	                            if(!TextUtils.isEmpty(responseString)){
		                        	JSONObject jsonObj = new JSONObject(responseString);
		                        	String code = jsonObj.optString("code");
		                        	if("200".equals(code)){
		                        		// The body field is read back as text and handed to Gson;
		                        		// if it is absent, optString gives an empty string and
		                        		// Gson returns null, so onQueryDetailSuccess can receive a
		                        		// null bean.
		                        		String body = jsonObj.optString("body");
			                        	Gson gson = new Gson();
			                        	TodoDetailBean bean = gson.fromJson(body, TodoDetailBean.class);
		                        		
		                        		if(callback != null){
		                        			callback.onQueryDetailSuccess(bean);
		                        		}
		                        	} else{
		                        		if(callback != null){
		                        			// Unlike the other two requests, this error callback
		                        			// carries no code.
		                        			callback.onQueryDetailError();
		                        		}
		                        	}
	                            }
	                        } 
		                }
	            	}
            	} catch (Exception e){
            		
            	}
            }
        });
	}
	
	/**
	 * Outcome hooks for the three requests; each request method calls one of its own pair, or none
	 * when the response is dropped before parsing.
	 */
	public interface TodoListCreateDataCallback{
		void onCreateTodoSuccess();

		void onCreateTodoError(String code);
		
		void onQueryDetailSuccess(TodoDetailBean bean);
		
		void onQueryDetailError();

		void onUpdateTodoSuccess();

		void onUpdateTodoError(String msg);
	}
}
