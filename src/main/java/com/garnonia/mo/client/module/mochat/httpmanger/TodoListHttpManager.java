/*
 * Sends to-do list requests to the server: delete, query one, query many, create and update. Each
 * method builds a POST to HOST plus a fixed path and attaches either a parameter map or a request
 * object's JSON. It then sets transfer type 100 and the caller's listener and hands the request to
 * the inherited mVolleyMethodImpl for asynchronous sending. Callers get the single shared instance
 * from getInstance; releaseRequest and cancelQueryTodoList remove pending requests by their path
 * constants.
 */
package com.garnonia.mo.client.module.mochat.httpmanger;

import android.support.v4.util.ArrayMap;

import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.module.mochat.bean.CreateTodoListRequest;
import com.garnonia.mo.client.module.mochat.bean.QueryTodoListRequest;
import com.garnonia.mo.client.module.mochat.bean.UpdateTodoListRequest;
import com.pingan.core.im.PAConfig;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.core.im.log.PALog;
import com.pingan.mo.volley.volley.VolleyMethod;
import com.pingan.mo.volley.volley.base.BaseHttpManager;
import com.pingan.mo.volley.volley.toolbox.HttpActionRequestEx;

import java.util.Map;

/*
 * Section：代办
 *
 */
public class TodoListHttpManager extends BaseHttpManager {

    private static TodoListHttpManager instance;
    /**
     * Read once when the class loads, so every URL built here uses the "UserHost" config value
     * present at that moment.
     */
    private static final String HOST = PAConfig.getConfig("UserHost");
    private static final String QUERY_TODO_LIST_URL = "/todolist/queryTodolists";
    private static final String QUERY_TODO_LIST_DETAIL_URL = "/todolist/queryTodolistDetailed";
    private static final String CREATE_TODO_LIST_URL = "/todolist/createTodolist";
    private static final String UPDATE_TODO_LIST_URL = "/todolist/updateTodolist";
    private static final String DEL_TODO_LIST_URL = "/todolist/batchDelTodolist";

    private static final String TAG= RedPacketRelatedHttpManager.class.getSimpleName();
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static TodoListHttpManager getInstance() {
        if (null == instance) {
            instance = new TodoListHttpManager();
        }
        return instance;
    }

    private TodoListHttpManager() {

    }

    private String getHost() {
        return MoEnvironment.getInstance().getMoServiceHost();
    }

    /**
     * @param ids 逗号拼接ids
     * @param listener
     */
    public void delTodoList(String ids, HttpSimpleListener listener) {
        String url = HOST + DEL_TODO_LIST_URL;
        HttpActionRequestEx request = new HttpActionRequestEx("POST", url);
        Map<String, String> params = new ArrayMap<>();
        params.put("ids", ids);
        PALog.i(TAG,"delTodoList params: id:"+ids);
        // The current username from IMClientConfig is sent as userId, so callers pass only the ids
        // string.
        params.put("userId", IMClientConfig.getInstance().getUsername());
        request.setParamData(params);
        request.setDataTransfersType(100);
        request.setHttpListener(listener);
        mVolleyMethodImpl.sendAsyncHttpRequest(request);
    }

    public void queryTodoListDetail(String todolistId, HttpSimpleListener listener) {
        String url = HOST + QUERY_TODO_LIST_DETAIL_URL;
        HttpActionRequestEx request = new HttpActionRequestEx("POST", url);
        Map<String, String> params = new ArrayMap<>();
        params.put("todolistId", todolistId);
        params.put("userId", IMClientConfig.getInstance().getUsername());
        PALog.i(TAG,"queryTodoListDetail params: id:"+todolistId);
        request.setParamData(params);
        request.setDataTransfersType(100);
        request.setHttpListener(listener);
        mVolleyMethodImpl.sendAsyncHttpRequest(request);
    }


    /**
     * The query object is sent as its own JSON with no userId added here, unlike the other four
     * methods, so any user field the query needs must already be set on qtl.
     */
    public void queryTodoList(QueryTodoListRequest qtl, HttpSimpleListener listener) {
        String url = HOST + QUERY_TODO_LIST_URL;
        HttpActionRequestEx request = new HttpActionRequestEx("POST", url);
        request.setParamData(qtl.toJson());
        request.setDataTransfersType(100);
        request.setHttpListener(listener);
        mVolleyMethodImpl.sendAsyncHttpRequest(request);
    }

    public void createTodoList(CreateTodoListRequest request, HttpSimpleListener listener) {
        String url = HOST + CREATE_TODO_LIST_URL;
        HttpActionRequestEx httpRequest = new HttpActionRequestEx("POST", url);
        // Overwrites the userId on the caller's request object with the current username before
        // serializing, so the object passed in is changed.
        request.setUserId(IMClientConfig.getInstance().getUsername());
        httpRequest.setParamData(request.toJson());
        httpRequest.setDataTransfersType(100);
        httpRequest.setHttpListener(listener);
        mVolleyMethodImpl.sendAsyncHttpRequest(httpRequest);
    }


    public void updateTodoList(UpdateTodoListRequest request, HttpSimpleListener listener) {
        String url = HOST + UPDATE_TODO_LIST_URL;
        HttpActionRequestEx httpRequest = new HttpActionRequestEx("POST", url);
        // As in create, the caller's UpdateTodoListRequest has its userId replaced before it is
        // turned into JSON.
        request.setUserId(IMClientConfig.getInstance().getUsername());
        httpRequest.setParamData(request.toJson());
        httpRequest.setDataTransfersType(100);
        httpRequest.setHttpListener(listener);
        mVolleyMethodImpl.sendAsyncHttpRequest(httpRequest);
    }

    /**
     * 取消查询代办列表
     */
    public void cancelQueryTodoList() {
        // Removes only a pending list query; requests of the other four kinds are left alone.
        VolleyMethod.getInstance().removeRequest(QUERY_TODO_LIST_URL);
    }

    @Override
    protected void releaseRequest() {
        // Removes pending requests of all five kinds, keyed by the same path constants used to
        // build the URLs.
        VolleyMethod.getInstance().removeRequest(DEL_TODO_LIST_URL);
        VolleyMethod.getInstance().removeRequest(CREATE_TODO_LIST_URL);
        VolleyMethod.getInstance().removeRequest(QUERY_TODO_LIST_URL);
        VolleyMethod.getInstance().removeRequest(QUERY_TODO_LIST_DETAIL_URL);
        VolleyMethod.getInstance().removeRequest(UPDATE_TODO_LIST_URL);
    }

}
