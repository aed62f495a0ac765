/*
 * Saves the chosen environment name in shared preferences under file "name_environment" and key
 * "key_environment", and reads it back, giving "stg" when nothing was stored.
 */
package com.garnonia.mo.client.module.mologin.util;

import com.garnonia.mo.client.app.MoEnvironment;
import com.pingan.core.im.utils.SharedPreferencesUtil;

public final class EnvironmentChangeUtil{
	
	public static void setEnvironmentType(String environmentType){
		 SharedPreferencesUtil.setValue(MoEnvironment.getInstance().getContext(), "name_environment", "key_environment", environmentType);
	}
	
	/**
	 * 默认STG环境
	 * @return
	 */
	public static String getEnvironmentType(){
		String environmentType = (String) SharedPreferencesUtil.getValue(MoEnvironment.getInstance().getContext(), "name_environment", "key_environment", "stg");
		return environmentType;
	}
	
}
