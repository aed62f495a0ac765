/*
 * Sends blocking HTTP calls to the public-account service and returns the raw HttpResponse. Each
 * endpoint URL is built once, when the class is initialised, by joining a host and a path read
 * from PAConfig, so configuration must be loaded before this class is first used. Each method
 * builds its own parameter map or JSON body plus headers, then asks a fresh HttpBasicMethod to
 * send it synchronously, so the calling thread waits for the reply. The shared instance holds no
 * per-call state.
 */
package com.pingan.paimkit.module.chat.http;

import com.pingan.core.im.PAConfig;
import com.pingan.core.im.client.http.HttpBasicMethod;
import com.pingan.core.im.client.http.HttpJSONObject;
import com.pingan.core.im.http.HttpCookie;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.parser.JidManipulator;

import java.util.HashMap;

public class PublicAccountHttpManager {

	/**
	 * If a key is absent and getConfig returns null, string concatenation puts the text "null"
	 * into these URLs instead of throwing.
	 */
	public static final String URL_PUBLIC_HOST = PAConfig.getConfig("PublicHost");
	public static final String URL_QUERY_PUBLIC_LIST = URL_PUBLIC_HOST + PAConfig.getConfig("PublicList");
	public static final String URL_QUERY_PUBLIC_ENABLE_LIST = URL_PUBLIC_HOST + PAConfig.getConfig("PublicEnableList");
	public static final String URL_QUERY_PUBLIC_ALBUM = URL_PUBLIC_HOST + PAConfig.getConfig("PublicAlbum");
	public static final String URL_PUBLIC_SEARCH = URL_PUBLIC_HOST + PAConfig.getConfig("publicSearch");
	public static final String URL_PUBLIC_ASSOCIATE = URL_PUBLIC_HOST + PAConfig.getConfig("PublicAssociate");

	
	
	private static PublicAccountHttpManager publicAccountHttpManager;
	public static PublicAccountHttpManager getInstance(){
		if (publicAccountHttpManager == null) {
			publicAccountHttpManager = new PublicAccountHttpManager();
		}
		return publicAccountHttpManager;
	}
	
	public HttpResponse queryPublicFunctionList(){
		HashMap<String,Object> paramMap = new HashMap<String, Object>();
		// Nothing is sent beyond the URL: the parameter map is empty and the header map is null.
		return HttpBasicMethod.Factory.create().sendSyncHttpRequest("GET", URL_QUERY_PUBLIC_ENABLE_LIST, null, 100, 100, paramMap);
	}
	
	
	public HttpResponse queryPublicAccountInfo(String account){
		HashMap<String,Object> paramMap = new HashMap<String, Object>();
		paramMap.put("publicAccountId", account);

		HashMap<String,Object> headerMap = new HashMap<String, Object>();
		headerMap.put("Content-Type", "application/json");
		// The account id goes in the parameter map of a GET to the album endpoint, not in a JSON
		// body, even though a JSON content type is declared.
		return HttpBasicMethod.Factory.create().sendSyncHttpRequest("GET", URL_QUERY_PUBLIC_ALBUM, headerMap, 100, 100, paramMap);
	}

	public HttpResponse publicSearch(String word,int pageNo,int pageSize){
		HttpJSONObject jsonBody = new HttpJSONObject();
		jsonBody.put("keywords", word);
		jsonBody.put("offset", pageNo);
		jsonBody.put("fetchCount", pageSize);
		HashMap<String,Object> headerMap = new HashMap<String, Object>();
		headerMap.put("Content-Type", "application/json");
		// pageNo is sent unchanged as offset, so page 2 with pageSize 20 sends offset 2 and
		// fetchCount 20; no page-to-item conversion happens here.
		return HttpBasicMethod.Factory.create().sendSyncHttpRequest("POST", URL_PUBLIC_SEARCH, headerMap, 200, 100, jsonBody);
	}
	
	public HttpResponse publicAssociate(String account, String flag){
		
		HashMap<String,Object> headerMap = new HashMap<String, Object>();
		headerMap.put("Content-Type", "application/json");
		
		HttpJSONObject jsonBody = new HttpJSONObject();
		// The body carries only the user part of the account JID. The full account and the flag
		// are also passed to the request call as trailing arguments after a null.
		jsonBody.put("publicAccountId", JidManipulator.Factory.create().getUsername(account));
		jsonBody.put("action", flag);
		
		return HttpBasicMethod.Factory.create().sendSyncHttpRequest("POST", URL_PUBLIC_ASSOCIATE, headerMap, 200, 100, jsonBody,
				null, account, flag);
	}

	public HttpResponse batchSubscribePublicAccount(String accountIds) {
		String batchSubscribeUrl =URL_PUBLIC_HOST + PAConfig.getConfig("BatchSubscribe");
		HashMap<String, Object> headerMap = new HashMap<String, Object>();
		headerMap.put("Content-Type", "application/json");

		HttpJSONObject jsonBody = new HttpJSONObject();
		jsonBody.put("publicAccountIdArray", accountIds);
		// The session id from the login cookie goes into the body. The id list is sent as one
		// string value, not as a JSON array.
		jsonBody.put("hm_sessionid", HttpCookie.getLoginSession());

		return HttpBasicMethod.Factory.create().sendSyncHttpRequest("POST", batchSubscribeUrl, headerMap, 200, 100, jsonBody);
	}

}
