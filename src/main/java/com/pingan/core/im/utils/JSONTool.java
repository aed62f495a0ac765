/*
 * Fetches a value from nested JSONObjects by following keys in order, returning null when the path
 * breaks.
 */
package com.pingan.core.im.utils;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 按键路径从嵌套的json中取值
 */
public class JSONTool {
	
	public static Object getValuseFromJSONObject(JSONObject jsonObject,String...key){
		
		Object o = null;
		
		if(null==jsonObject||null==key)
			return null;
		
		try{
			int len = key.length;
			JSONObject json = jsonObject;
			for(int i=0;i<len;i++){
				String keyTemp = key[i];
				if(null!=json&&!TextUtils.isEmpty(keyTemp)){
					// Earlier keys descend with optJSONObject; the last uses opt, e.g. ("a","b")
					// on {"a":{"b":1}} gives 1.
					if(i<len-1)
						json = json.optJSONObject(keyTemp);
					else
						o = json.opt(keyTemp);
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	return o;
	}
}
