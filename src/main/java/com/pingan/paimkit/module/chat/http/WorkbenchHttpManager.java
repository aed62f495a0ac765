/*
 * Sends two synchronous JSON POSTs, one that reads the user's workbench list and one that writes
 * it. Both go to the user host that IMHostManager reports when this class is initialised, and the
 * URLs stay fixed after that.
 */
package com.pingan.paimkit.module.chat.http;

import com.pingan.core.im.PAConfig;
import com.pingan.core.im.client.http.HttpBasicMethod;
import com.pingan.core.im.client.http.HttpJSONObject;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.IMHostManager;

import java.util.HashMap;

public class WorkbenchHttpManager {

	/**
	 * Public and not final, so other code can change it; nothing in this class reads it.
	 */
	public static int MAXAPPNUM = 12;//最大的展示栏  数

	public static final String HOST = IMHostManager.getInstance().getUserHost();
	public static final String URL_QUERY_WORKBENCH_LIST = HOST + PAConfig.getConfig("workbench_getlist");
	public static final String URL_UPDATE_WORKBENCH_LIST = HOST + PAConfig.getConfig("workbench_updateself_list");

	private static WorkbenchHttpManager workbenchHttpManager;
	public static WorkbenchHttpManager getInstance(){
		if (workbenchHttpManager == null) {
			workbenchHttpManager = new WorkbenchHttpManager();
		}
		return workbenchHttpManager;
	}
	
	public HttpResponse getWorkbenchList(){
		// An empty JSON body is still posted.
		HttpJSONObject jsonObject = new HttpJSONObject();
		HashMap<String, Object> headerMap = new HashMap<String, Object>();
		headerMap.put("Content-Type", "application/json");
		return HttpBasicMethod.Factory.create().sendSyncHttpRequest("POST", URL_QUERY_WORKBENCH_LIST, headerMap, 200, 100, jsonObject);
	}
	
	
	public HttpResponse updataWorkbenchList(String data){
		HttpJSONObject jsonObject = new HttpJSONObject();
		// data is stored as a single string value, so the caller must serialise the list before
		// calling.
		jsonObject.put("data", data);
		
		HashMap<String, Object> headerMap = new HashMap<String, Object>();
		headerMap.put("Content-Type", "application/json");
		return HttpBasicMethod.Factory.create().sendSyncHttpRequest("POST", URL_UPDATE_WORKBENCH_LIST, headerMap, 200, 100, jsonObject);
	}
	
}
