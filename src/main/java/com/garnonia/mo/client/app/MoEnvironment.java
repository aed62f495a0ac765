/*
 * Singleton that holds the settings for one environment. load reads an environment name from a
 * string resource and uses reflection on R.array to find the string array with the same field
 * name. Most getters then return one fixed index of that array. The name in tag drives the is*
 * checks and the suffix strings, and moHost, moLoginHost and moServiceHost are cached copies of
 * indexes 0, 20 and 21 that refill when empty. load or changeEnvironment must run before any
 * getter that reads values, because until then values is null. The schema getters choose between
 * the bundled asset path, a downloaded directory under the app files directory, or a remote host.
 */
package com.garnonia.mo.client.app;

import android.content.Context;
import android.text.TextUtils;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.moworkmain.db.MoComponet;
import com.garnonia.module.paimageload.PAImage;
import com.pingan.core.im.log.PALog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MoEnvironment {
	/**
	 * getImageAction appends this path to the service host; it is public, static and not final, so
	 * other code can reassign it.
	 */
	public static String ImageAction = "/mo-service/playbill/getFileStream.do";
	/**
	 * Created lazily by getHostList; changeEnvironment drops it and recreates an empty list.
	 */
	private List<String> hostLsit = null;
	private static final String ASSET_PATH = "file:///android_asset";
	private static final String LOCAL_ASSET_PATH = "";
	private String moHost;
	private String moLoginHost;
	private String moServiceHost;
	/**
	 * The environment name; it is also used as the R.array field name, so it must match one
	 * exactly.
	 */
	private String tag;
    /**
     * Getters read indexes 0, 1, 2 and 4 through 21; if the array has fewer than 22 entries, load
     * and changeEnvironment log the index exception after values has already been replaced.
     */
    private String[] values;
    private static final String TAG=MoEnvironment.class.getSimpleName();
    private static final MoEnvironment instance = new MoEnvironment();
    private Context mContext;
    /**
     * Assigned only at its declaration in this class, so the schema getters take their local
     * branch.
     */
    private boolean isNative = true;

    private MoEnvironment() {
    }

    public static MoEnvironment getInstance() {
        return instance;
    }

	/**
     * 自志主页面地址
     * 
     * @return
     */
    public String getMoHost() {
    	// Falls back to index 0 whenever the cached value is null or empty.
    	if(TextUtils.isEmpty(moHost)){
    	    moHost = values[0];
    	}
        return moHost;
    }

    /**
	 * @return 用于 统计方法调用的ID
	 */
	public String getTalkDataId() {
		return values[1];
	}

	/**
	 * @return 用于 统计方法调用的 channel
	 */
	public String getTalkDataChannel() {
		return values[2];
	}
	public int getQRCodeResId(Context mContext) {
		return R.drawable.ic_setting_qrcode_prd;
	}

	/**
     * 彩酷服务地址
     * 
     * @return
     */
	public String getCaikuHost() {
		return values[4];
	}

    /**
     * 人力资源服务地址
     * 
     * @return 地址串
     */
    public String getHrmsHost() {
    	return values[5];
    }

	/**
     * 语音转换地址
     *
     * @return 地址串
     */
	public String getSpeechHost() {
		return values[6];
	}

	/**
	 * 消息推送 服务地址
	 * 
	 * @return 地址串
	 */
	public String getNotificationHost() {
		return values[7];
	}
	
	/**
     * 是否开启wifi框功能
     */	
	public boolean isFreeWifiEnabled(){
		// Only the exact lowercase string "true" enables the feature; "TRUE" or a null entry gives
		// false.
		return "true".equals(values[8]);
	}
	
	/**
     * 云股份
     * 
     * @return 地址串
     */
	public String getGroupEHost() {
		return values[9];
	}

	/**
	 * cppay env
	 * 
	 * @return
	 */
	public String getCPpayEnv() {
		return values[10];
	}



	/**
	 * bonree appKey
	 *
	 * @return
	 */
	public String getBonreeAppKey() {
		return values[11];
	}

	public String getAnyDoorEnv() {
		return values[12];
	}

	public String getAccountUnlockEnv(){
		return values[13];
	}

	public String getMailHost(){
		return values[14];
	}

	public String getBirthdayHost(){
		return values[15];
	}

	public String getMeetingHost(){
		return values[16];
	}

	public String getSpeechParams(){
		return values[17];
	}

	public String getRedPacketHost(){
		return values[18];
	}
	
	public String getMultiDeviceHost(){
		return values[19];
	}


	

	/**
	 * @return 当前环境是否为生产环境
	 */
	public boolean isProduce() {
		return "prd".equals(tag);
	}
	
	/**
	 * @return 当前环境是否为预生产环境
	 */
	public boolean isStg() {
		return "stg".equals(tag);
	}

	/**
	 * @return 当前环境是否为预生产环境2
	 */
	public boolean isStg2(){
		return "stg2".equals(tag);
	}
	
	/**
	 * @return 当前环境是否为测试环境
	 */
	public boolean isUat() {
		return "uat".equals(tag);
	}
	
	/**
	 * @return 当前环境是否为mls环境
	 */
	public boolean isMls() {
		return "mls".equals(tag);
	}

	/**
	 * 获取平台的拼接字符串
	 * 
	 * @return
	 */
	public String getAppendString() {
		// Checks run in order uat, stg, mls; for example tag "uat" gives "beta", "mls" gives
		// "mls", and a null or unknown tag falls through to "prd".
		if (isUat()) {
			return "beta";
		} else if (isStg()) {
			if ("stg".equals(tag)) {
				return "stg";
			} else if ("stg2".equals(tag)) {
				return "stg2";
			}
			return "prd";
		} else if (isMls()) {
			return "mls";

		} else {
			return "prd";
		}

	}
	
	public String getMailString(){
		// Only tag "stg" selects the stg path; every other tag, including null, gets the prd path.
		if (isStg()) {
			return "PAMOENV/stg";

		} else {
			return "PAMOENV/prd";
		}
	}

	/**
	 * 获取推送平台的拼接字符串
	 * 
	 * @return
	 */
	public String getAppendUPString() {
		// Same order as getAppendString but in upper case, and there is no mls case, so "mls"
		// yields "PRD".
		if (isUat()) {
			return "BETA";
		} else if (isStg()) {
			if ("stg".equals(tag)) {
				return "STG";
			} else if ("stg2".equals(tag)) {
				return "STG2";
			}
			return "PRD";
		} else {
			return "PRD";
		}
	}

	public String getTag(){
		return tag;
	}
	
	/**
     * 按资源中配置的环境名加载对应的地址数组
     */
    public final void load(Context context) {
        mContext = context;
        // For example, a resource value of "prd" makes the next lines look up the field
        // R.array.prd.
        tag = mContext.getString(R.string.mo_environment);
        // The image module receives the same name, so it follows the environment chosen here.
        PAImage.mEnvironment = tag;
        try {
        	// If no R.array field has this name, NoSuchFieldException is caught below and values
        	// stays as it was, which is null on the first load.
        	Field field = R.array.class.getDeclaredField(tag);
			// R.array fields are static, so the receiver passed to getInt is null.
			int xmlResId = field.getInt(null);
			values = mContext.getResources().getStringArray(xmlResId);
			moHost = values[0];
			moLoginHost  = values[20];
			moServiceHost = values[21];
		} catch (Exception e) {
			PALog.e(TAG, e.toString());
		}
    }
    
    public String getAsset() {
    	
    	return ASSET_PATH;
    }

	public String getLocalAsset() {
		return ASSET_PATH;
	}

    /**
     * Synchronized so that concurrent first callers share one list; callers get the live mutable
     * list, not a copy.
     */
    public synchronized List<String> getHostList(){
        if (hostLsit == null) {
        	hostLsit = new ArrayList<String>();
		}
        return hostLsit;
    }
    /**
     * 获取自志剧目下地址
     * @return isNative url
     */
	public String getZhizhuSchemas() {
		return isNative == true ? getAsset() : getMoHost();
	}

	/**
	 * 获取办公剧目下地址
	 * @return isNative url
	 */
	public String getEoaSchemas(Context context) {
		if(isNative){
			String hashUpdate = "";
			MoComponet component = null;
			// Only the first stored record for "EOA" decides; a hash-update flag of 1 selects the
			// files-directory copy, and any other value or no record selects the bundled assets.
			List<MoComponet> list = MoComponet.restoreWithSubunit(context, "EOA");
			if (list.size()>0) {
				component = list.get(0);
			}
			if(component != null){
				if(component.getUnithashupdate() == 1){
					hashUpdate = "file:///"+context.getFilesDir()+"/EOA";
				} else {
					hashUpdate = getAsset();
				}
			} else {
					hashUpdate = getAsset();
			}
			return hashUpdate;
		} else {
			return getMoHost();
		}
	}

	public String getHrSchemas(Context context){
		if(isNative){
			String hashUpdate = "";
			MoComponet component = null;
			// Same selection as getEoaSchemas for the "PS" component, but the remote fallback is
			// the HR host instead of the main host.
			List<MoComponet> list = MoComponet.restoreWithSubunit(context, "PS");
			if (list.size()>0) {
				component = list.get(0);
			}
			if(component != null){
				if(component.getUnithashupdate() == 1){
					hashUpdate = "file:///"+context.getFilesDir()+"/PS";
				} else {
					hashUpdate = getAsset();
				}
			} else {
					hashUpdate = getAsset();
			}
			return hashUpdate;
		} else {
			return getHrmsHost();
		}
	}

	public boolean isNative() {
		return isNative;
	}

	public String getHrBossSchemas(){
		return getHrmsHost();
	}

	public String getImageAction() {
		// Relies on getMoServiceHost, which reads index 21 when its cache is empty.
		return getMoServiceHost() + ImageAction;
	}



	public String getPackageName() {
		// mContext is set only by load, so this throws a NullPointerException if load has not run
		// yet.
		return mContext.getPackageName();
	}

	public Context getContext() {
		return mContext;
	}
	
	/**
	 * Ignores empty names. moHost is refreshed here; moLoginHost and moServiceHost are
	 * cleared so their getters refill them from the new array.
	 */
	public void  changeEnvironment(Context context,String newEnv){
		// A null or empty name leaves the tag, the array and the host list untouched.
		if(!TextUtils.isEmpty(newEnv)){
			tag = newEnv;
	    	PAImage.mEnvironment = tag;
			try {
				// tag is already changed before this lookup, so if the lookup fails, tag names the
				// new environment while values still holds the previous array.
				Field field = R.array.class.getDeclaredField(tag);
				int xmlResId = field.getInt(null);
				values = context.getResources().getStringArray(xmlResId);
				moHost = values[0];
				// Cleared rather than reassigned; getMoLoginHost and getMoServiceHost refill them
				// from the new array on their next call.
				moLoginHost = null;
				moServiceHost = null;
			} catch (Exception e) {
				PALog.e(TAG, e.toString());
			}
			// Runs even when the lookup failed, so the host list is always reset to a new empty
			// list.
			hostLsit = null;
	        getHostList();
		}
	}

	public String getMoLoginHost() {
		if(TextUtils.isEmpty(moLoginHost)){
			moLoginHost = values[20];
		}
		return moLoginHost;
	}
	
	public String getMoServiceHost() {
		if(TextUtils.isEmpty(moServiceHost)){
			moServiceHost = values[21];
		}
		return moServiceHost;
	}
}
