package com.garnonia.mo.client.module.mochat.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.module.mochat.activity.TodoListCreateActivity;
import com.garnonia.mo.client.module.mochat.bean.CreateTodoListRequest;
import com.garnonia.mo.client.module.mochat.bean.QueryTodoListRequest;
import com.garnonia.mo.client.module.mochat.bean.TodoBean;
import com.garnonia.mo.client.module.mochat.bean.TodoListResult;
import com.garnonia.mo.client.module.mochat.bean.UpdateTodoListRequest;
import com.garnonia.mo.client.module.mochat.db.TodoListDB;
import com.garnonia.mo.client.module.mochat.httpmanger.TodoListHttpManager;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.core.im.log.PALog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class TodoListPresenter {

	/**
	 * Receiver for every request outcome; when it is null, each response is still logged but
	 * nothing is delivered.
	 */
	private TodoListDataCallback callback;
	
	public TodoListDataCallback getCallback() {
		return callback;
	}

	public void setCallback(TodoListDataCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * The position argument is used only in the callbacks: it is echoed back through
	 * onUpdateTodoSuccess or onUpdateTodoError, letting the caller match the reply to a row; for
	 * example, position 3 comes back as onUpdateTodoError(3) on a parse failure.
	 */
	public void updateTodoList(Context context, UpdateTodoListRequest request, final int position){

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
		                // A null response, a non-200 status, another response type or an empty
		                // body ends here with no callback, unlike the exception path below, which
		                // reports the position whenever a callback is set.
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
		                        			callback.onUpdateTodoSuccess(position);
		                        		}
		                        	} else{
		                        		if(callback != null){
		                        			callback.onUpdateTodoError(position);
		                        		}
		                        	}
		                        }
		                    } 
		                }
	            	}
            	} catch (Exception e){
            		if(callback != null){
            			callback.onUpdateTodoError(position);
            		}
            	}
            }
        });
	}
	
	public void delTodoList(String todolistId){
		TodoListHttpManager.getInstance().delTodoList(todolistId, new HttpSimpleListener() {
			/*
             * 当有响应返回的时候会被调用，返回结果被存在HttpResponse对象中.
             */
            @Override
            public void onHttpFinish(HttpResponse httpResponse) {
            	try {
	            	if (httpResponse != null) {
		                if (200 == httpResponse.getStateCode()) {
		                    if (httpResponse instanceof HttpActionResponse) {
		                        HttpActionResponse fristGetResponse = (HttpActionResponse) httpResponse;
		                        String responseString = (String) fristGetResponse.getResponseData();
		                        PALog.i("TodoList", "删除待办:" + responseString);
		                        if(!TextUtils.isEmpty(responseString)){
		                        	JSONObject jsonObj = new JSONObject(responseString);
		                        	String code = jsonObj.optString("code");
		                        	if("200".equals(code)){
		                        		if(callback != null){
		                        			callback.onDelTodoSuccess();
		                        		}
		                        	} else{
		                        		if(callback != null){
		                        			callback.onDelTodoError();
		                        		}
		                        	}
		                        }
		                    } 
		                }
	            	}
            	} catch (Exception e){
            		// Malformed JSON or a non-String payload lands here and is reported as a plain
            		// deletion failure.
            		if(callback != null){
            			callback.onDelTodoError();
            		}
            	}
            }
        });
	}
	
	/**
	 * 查询待办列表
	 * @param context
	 * @param request
	 */
	public void queryTodoList(Context context, final QueryTodoListRequest request){
		
		// The request object stays captured in the listener, so request.getStatus() is read only
		// when the reply arrives, and any change made to that request in between is what the
		// callback sees.
		TodoListHttpManager.getInstance().queryTodoList(request, new HttpSimpleListener() {
			/*
             * 当有响应返回的时候会被调用，返回结果被存在HttpResponse对象中.
             */
            @Override
            public void onHttpFinish(HttpResponse httpResponse) {
            	try {
	            	if (httpResponse != null) {
		                if (200 == httpResponse.getStateCode()) {
		                    if (httpResponse instanceof HttpActionResponse) {
		                        HttpActionResponse fristGetResponse = (HttpActionResponse) httpResponse;
		                        String responseString = (String) fristGetResponse.getResponseData();
		                        PALog.i("TodoList", "查询待办列表:" + responseString);
		                        // Here the body is not checked for emptiness first. An empty or
		                        // null body throws in this constructor and lands in the catch, so
		                        // the error callback fires.
		                        JSONObject jsonObj = new JSONObject(responseString);
		                    	String code = jsonObj.optString("code");
		                        if("200".equals(code)){
		                        	if(callback != null){
		                        		String body = jsonObj.optString("body");
		                        		Gson gson = new Gson();
		                        		TodoListResult result =  gson.fromJson(body, TodoListResult.class);
		                        		
		                        		callback.onQueryTodoListSuccess(result, request.getStatus());
		                        	}
		                        } else{
		                        	if(callback != null){
		                        		callback.onQueryTodoListError();
		                        	}
		                        }
		                    } 
		                }
	            	}
            	} catch (Exception e){
            		// Every failure here, including an empty or null body, prints its stack trace
            		// and then reports onQueryTodoListError.
            		e.printStackTrace();
            		if(callback != null){
            			callback.onQueryTodoListError();
            		}
            	}
            }
        });

	}
	
	public void cancelQueryListRequest(){
		TodoListHttpManager.getInstance().cancelQueryTodoList();
	}
	
	
	/**
	 * 同步本地list
	 * @param source
	 * @param todoListDB
	 * @param todobeans 
	 * @param isFirstInto
	 */
	public void syncLocalTodoList(List<TodoBean> source, TodoListDB todoListDB, List<TodoBean> todobeans, boolean isFirstInto){
		List<TodoBean> cacheList = new ArrayList<TodoBean>();
		//第一步删除本地数据状态为0的数据
		todoListDB.deleteByStatus("0");
		// The status "0" deletion above runs even when source is null or empty, in which case only
		// the finished-list steps below add rows.
		if(source != null && source.size() > 0){
			cacheList.addAll(source);
			//从源列表中去掉已办列表中的数据
			if(todobeans != null && todobeans.size() > 0){
				cacheList.removeAll(todobeans);
				//把最后一条数据删除 
				int lastIndex = cacheList.size() - 1;
				if(lastIndex >= 0){
					cacheList.remove(lastIndex);
				}
			}
			// subList returns a view of cacheList rather than a copy, and cacheList is not changed
			// again until after bulkInsert returns.
			List<TodoBean> insertList = cacheList.size() > 20 ? cacheList.subList(0, 20) : cacheList;
			//第三步,插入最多20条数据
			todoListDB.bulkInsert(insertList);
		}
		//第四步,删除已办数据
		if((isFirstInto && todobeans != null && todobeans.size() > 0) || !isFirstInto){
			todoListDB.deleteByStatus(TodoListCreateActivity.STATUS_FINISHED);
		}
		//第五步。插入数据
		if(todobeans != null && todobeans.size() > 0){
			cacheList.clear();
			cacheList.addAll(todobeans);
			
			List<TodoBean> insertList = cacheList.size() > 20 ? cacheList.subList(0, 20) : cacheList;
			todoListDB.bulkInsert(insertList);
		}
	}

	public List<TodoBean> removeRepeatTodoList(List<TodoBean> source, List<TodoBean> todobeans, List<TodoBean> targetBean){
		if(todobeans != null && todobeans.size() > 0 && targetBean != null && targetBean.size() > 0){
			//剔除todolistId与targetBean中相同且存在于source中的数据
			for(Iterator<TodoBean> conversationIter = todobeans.iterator(); conversationIter.hasNext();) {
			    TodoBean bean = conversationIter.next();
			    for(int index = 0; index < targetBean.size(); index++){
			    	TodoBean compareBean = targetBean.get(index);
			    	if(!TextUtils.isEmpty(compareBean.getTodolistId()) && compareBean.getTodolistId().equals(bean.getTodolistId())){
			    		if(source.contains(bean)){
					        source.remove(bean);
					        conversationIter.remove();
			    		}
			    	}
			    }
			}
		}
		return todobeans;
	}
	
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
        		progressDialog.dismiss();

            	try {
	            	if (httpResponse != null) {
		                if (200 == httpResponse.getStateCode()) {
		                    if (httpResponse instanceof HttpActionResponse) {
		                        HttpActionResponse fristGetResponse = (HttpActionResponse) httpResponse;
		                        String responseString = (String) fristGetResponse.getResponseData();
		                        PALog.i("TodoList", "创建待办:" + responseString);
		                        if(!TextUtils.isEmpty(responseString)){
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
            		if(callback != null){
            			callback.onCreateTodoError("");
            		}
            	}
            }
        });
	}
	
	/**
	 * Outcomes for this presenter's requests; onQueryTodoListSuccess also receives the status
	 * taken from the QueryTodoListRequest that started the query.
	 */
	public interface TodoListDataCallback{
		
		public void onUpdateTodoSuccess(int position);

		public void onUpdateTodoError(int position);
		
		void onDelTodoSuccess();
		
		void onDelTodoError();
		
		void onQueryTodoListSuccess(TodoListResult result, String status);
		
		void onQueryTodoListError();
		
		void onCreateTodoSuccess();

		void onCreateTodoError(String code);

	}
}
