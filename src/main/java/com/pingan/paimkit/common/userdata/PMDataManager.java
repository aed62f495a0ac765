/*
 * Keeps the current user's context in one lazily created instance. Identity values come from
 * IMClientConfig's username and from PAConfig entries. A FriendsContact profile and a UserDBHelper
 * tied to the username are cached here. The helper is rebuilt whenever the username changes, and
 * exitLogin drops both caches. init must store a context before the helper is first built, because
 * UserDBHelper receives getContext().
 */
package com.pingan.paimkit.common.userdata;

import android.content.Context;
import android.text.TextUtils;

import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.PAConfig;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.dao.FriendsDao;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

public class PMDataManager implements ImData {

    private static final String TAG = PMDataManager.class.getSimpleName();
    
    /**
     * volatile lets the double-checked getInstance publish a fully built instance to other threads
     * without locking on every call.
     */
    private static volatile PMDataManager mDataManager;

    public static PMDataManager getInstance() {
        if (mDataManager == null) {
            synchronized (PMGroupManager.class) {
                if (mDataManager == null) {
                    mDataManager = new PMDataManager();
                }
            }
        }
        return mDataManager;
    }
    
    private Context applicationContext;

    public void init(Context context) {
        if (context != null) {
            applicationContext = context;
        }
    }

    @Override
    public String getJid() {
    	String jid = getUsername() + "@" + getServerName();
    	PALog.v(TAG, "getJid:"+jid);
        return jid;
    }

    @Override
    public String getUsername() {
        return IMClientConfig.getInstance().getUsername();
    }

    @Override
    public String getServerName() {
        return PAConfig.getConfig("SERVER_NAME");
    }

    @Override
    public String getResource() {
        return PAConfig.getConfig("RESOURCE");
    }

    @Override
    public String getPublicSpaceName() {
        return PAConfig.getConfig("PublicSpaceName");
    }

    @Override
    public String getConferenceHost() {
        return PAConfig.getConfig("ConferenceHost");
    }
    
    public String getMeetingHost() {
        return PAConfig.getConfig("MeetingHost");
    }

    public String getVideoMeetingHost() {
        return PAConfig.getConfig("VideoMeetingHost");
    }

    @Override
    public Context getContext() {
        return applicationContext;
    }
    private UserDBHelper mDbHelper = null;
    private Object mDBLock = new Object();

    private FriendsContact mUserInformation;
    public FriendsContact getUserInformation() {
        // The profile is loaded from the user database on first use and then cached; if no row is
        // found, the field stays null and the lookup runs again on the next call.
        if (mUserInformation == null) {
            FriendsDao friendsDao = new FriendsDao(getDefaultDbHelper());
            mUserInformation = friendsDao.getUserInfoByUsername(getUsername());
        }
        return mUserInformation;
    }
    
    public String getNickname() {
        FriendsContact friend = getUserInformation();
        return friend != null ? friend.getNickname() : "";
    }

    /**
     * Null is ignored, so this method cannot clear the cache; exitLogin does that.
     */
    public void updateUserInformation(FriendsContact userInformation){
        if (userInformation != null) {
            mUserInformation = userInformation;
        }
    }

    public void updateUserHearUrl(String path){
        // Tries the lazy load first; when no profile exists the path is dropped, otherwise it is
        // set on the cached object and persisted through PMContactManager.
        if (mUserInformation == null) {
            getUserInformation();
        }
        if (mUserInformation == null) {
            return;
        }
        mUserInformation.setImagePath(path);
        PMContactManager.getInstance().insertOrUpdateFriendContact(mUserInformation);
    }

    public void updateUserInformationByDB() {
        // The reload runs on a pool thread and this method returns at once; the cache is replaced
        // only when a row is found, so a missing row leaves the previous value.
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                FriendsDao friendsDao = new FriendsDao(getDefaultDbHelper());
                FriendsContact friendsContact = friendsDao.getUserInfoByUsername(getUsername());
                if (friendsContact != null) {
                    mUserInformation = friendsContact;
                }
            }
        });
    }

    public void exitLogin() {
        // Clearing both caches makes the next getUserInformation or getDefaultDbHelper call
        // rebuild them for whatever username is current then.
        mUserInformation = null;
        mDbHelper = null;
    }

    public static DBHelper defaultDbHelper(){
        return PMDataManager.getInstance().getDefaultDbHelper();
    }
    @Override
    public DBHelper getDefaultDbHelper() {
        // Returns null when the username is empty. Reuses the cached helper when isEquUserName
        // matches. Otherwise it builds a new UserDBHelper for the current username and caches it,
        // so a changed username switches databases on the next call.
        synchronized (mDBLock) {
            DBHelper result = null;
            String username = getUsername();
            if (TextUtils.isEmpty(username)) {
            	PALog.v(TAG, "getDefaultDbHelper中的username为空，不科学:"+username);
            } else {
                if (mDbHelper != null && mDbHelper.isEquUserName(username)) {
                    result = mDbHelper;
                }else {
                    if (mDbHelper == null) {
                        mDbHelper = new UserDBHelper(getContext(), username);
                        result = mDbHelper;
                    }else {
                        mDbHelper = new UserDBHelper(getContext(), username);
                        result = mDbHelper;
                    }
                }
            }
            return result;
        }
    }
    public long getServerTime() {
        // The stored value, 0 by default, is added to the local clock; a stored 5,000 with a local
        // time of 1,000,000 gives 1,005,000.
        long servertimediff = (Long) SharedPreferencesUtil.getValue(AppGlobal.getInstance().getApplicationContext(), "user_info_", SharedPreferencesUtil.getSyncServerTKey(), (long) 0);
        long localtime = System.currentTimeMillis();
        long servertime = servertimediff;
        servertime += localtime;
        return servertime;
    }

}
