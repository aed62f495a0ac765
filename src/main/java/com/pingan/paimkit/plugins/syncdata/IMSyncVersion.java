/*
 * Keeps, for one kind of synced data, the locally applied version, the newest known server
 * version, a fetch status and a stop flag, and persists the two versions through SyncVersionDao.
 * getSyncVersion resets the state, loads both versions from the row for mKey and then clears the
 * stop flag; until it runs, isStop stays true and setValue ignores writes. setValue and
 * setServerValue change only memory. setSyncStatus, setStop and clearValue also write the current
 * versions back. newInstanceRequest builds by reflection the request object that drives a fetch
 * for this version.
 */
package com.pingan.paimkit.plugins.syncdata;

import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.plugins.syncdata.syncrequest.IMSyncDataRequestBase;
import com.pingan.paimkit.plugins.syncdata.syncrequest.dao.SyncVersionDao;

import java.lang.reflect.InvocationTargetException;

public class IMSyncVersion {
    private static final String TAG = IMSyncVersion.class.getSimpleName();
    public static final int VERSION_USERINFO = 1;//用户信息(key,version)
    public static final int VERSION_THIRD_BIND = 2;//第三方绑定信息
    public static final int VERSION_FRIENDS = 3;//联系人(friendship)
    public static final int VERSION_GROUP_MEMBER = 4;//群成员
    public static final int VERSION_GROUP_LIST = 5;//群组列表
    public static final int VERSION_PUBLIC_INFO = 6;//公共账号信息
    public static final int VERSION_PUBLIC_ATTENTION = 7;//公共账号关注
    public static final int VERSION_KEY_WORD = 8;//关键字管理
    public static final int VERSION_SYNC_MSG_HINT = 9;//消息免打扰
    public static final int VERSION_SYNC_GROUP_INFO = 10;//群组信息
    public static final int VERSION_SYNC_DEFULT_PUBLIC = 11;//系统默认公共账号
    public static final int VERSION_SYNC_CONVERSATION_LIST = 12;//会话信息

    /**
     * setSyncStatus accepts only 0 to 3, so DSY_LOW_MAX marks the upper bound and is itself
     * rejected.
     */
    public static final int DSY_NONE = 0;//未拉取
    public static final int DSY_HANDLE = 1;//正在拉取
    public static final int DSY_STOP = 2;//已经拉取完毕,停止
    public static final int DSY_ERROR = 3;//处理出错
    public static final int DSY_LOW_MAX = 4;// 数量小于最大值

    private IMDataSyncType mType;
    private int mKey;
    private long mLocalVersionValue;
    private long mServerVersionValue;
    private int mSyncStatus;
    private boolean isStop;
    private Class<?> mRequestClass;

    public IMSyncVersion(IMDataSyncType _type, int _key, Class<?> _reqClass) {
        mType = _type;
        mKey = _key;
        mRequestClass = _reqClass;
        initSyncVersion();
    }

    /**
     * Leaves isStop true, so a freshly constructed version refuses setValue until getSyncVersion
     * has loaded it.
     */
    private void initSyncVersion() {
        mLocalVersionValue = 0L;
        mServerVersionValue = 0L;
        isStop = true;
        mSyncStatus = DSY_NONE;
    }

    /**
     * 从数据中加载版本号
     */
    public void getSyncVersion() {
        // Reset first so that when no row exists for the key, or the query throws inside the DAO,
        // both versions stay 0, which needRequest treats as needing a fetch.
        initSyncVersion();
        (new SyncVersionDao(PMDataManager.defaultDbHelper())).getSyncVersion(this);
        isStop = false;
    }

    /**
     * Server value comes first; the DAO passes sync_server_version and sync_client_version in that
     * order.
     */
    public void initValue(long serverValue, long localValue) {
        mLocalVersionValue = localValue;
        mServerVersionValue = serverValue;
    }

    public IMDataSyncType getType() {
        return mType;
    }

    public int getKey() {
        return mKey;
    }

    /**
     * For example, key 5 gives "k5".
     */
    public String getKeyStr() {
        return "k" + String.valueOf(mKey);
    }

    public long getValue() {
        return mLocalVersionValue;
    }

    public long getServerValue() {
        return mServerVersionValue;
    }

    public boolean isStop() {
        return isStop;
    }

    public IMSyncDataRequestBase newInstanceRequest(IMDataSyncListener syncListener) {
        IMSyncDataRequestBase obj = null;
        // Locks on the Class object, so all versions sharing one request class build their
        // requests one at a time.
        synchronized (mRequestClass) {
            try {
                // The request class needs a public constructor taking (IMDataSyncListener,
                // IMSyncVersion), because getConstructor finds only public ones. Each reflection
                // failure is printed and yields null, so callers must check the result.
                obj = (IMSyncDataRequestBase) mRequestClass.getConstructor(new Class[]{IMDataSyncListener.class, IMSyncVersion.class})
                        .newInstance(syncListener, this);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                obj = null;
            } catch (InstantiationException e) {
                e.printStackTrace();
                obj = null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                obj = null;
            } catch (IllegalArgumentException e) {
                obj = null;
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                obj = null;
            }
        }
        return obj;
    }

    /**
     * 设置拉取状态
     *
     * @param status
     * @return
     */
    public boolean setSyncStatus(int status) {
        // For example, status 4 or -1 returns false and saves nothing.
        if (status < DSY_NONE || status >= DSY_LOW_MAX) {
            return false;
        }
        mSyncStatus = status;
        // save stores only the key and the two versions, not the status, so the status lives only
        // in memory.
        save();
        return true;
    }

    public boolean isHandleData() {
        return mSyncStatus == DSY_HANDLE;
    }

    /**
     * Saving here flushes the latest value from setValue to the database when a fetch is stopped
     * or resumed.
     */
    public void setStop(boolean _stop) {
        isStop = _stop;
        save();
    }

    public void setValue(long value) {
        // Once stopped, late responses cannot advance the local version.
        if (isStop) {//已经控制停止数据不能回写
            return;
        }
        mLocalVersionValue = value;
    }

    public boolean setServerValue(long value) {
        // The server version only grows: with 20 stored, a value of 15 or 20 returns false.
        if (value <= mServerVersionValue) {//本次服务器返回的最大版本号和内存中的版本号一致时无需更新
            return false;
        }
        mServerVersionValue = value;
        return true;
    }

    /**
     * 清空本地记录的版本号
     */
    public void clearValue() {
        // Writing 0 makes the next needRequest return true.
        mLocalVersionValue = 0L;
        save();
    }

    /**
     * Each call creates a new DAO on the default database helper and writes the row for mKey.
     */
    public void save() {
        (new SyncVersionDao(PMDataManager.defaultDbHelper())).updateSyncVersion(this);
    }



    public boolean needRequest() {
        PALog.i("syncTrace", "检查版本号：TYPE-" + mKey  + " localVersion:" + mLocalVersionValue + ",   serverVersion:" + mServerVersionValue);
        PALog.v(TAG, "  syncdata type: " + mKey + "  已经是最新数据  localVersion:" + mLocalVersionValue + ",   serverVersion:" + mServerVersionValue);
        // Reduces to "either value is 0 or the two differ": local 7 and server 7 gives false;
        // local 9 and server 7 gives true.
        return (0 == mLocalVersionValue || 0 == mServerVersionValue || mLocalVersionValue < mServerVersionValue || mLocalVersionValue > mServerVersionValue);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("version:").append(mKey).append(" locVersion:").append(mLocalVersionValue).append(" serverVersion:").append(mServerVersionValue)
                .append(" status:").append(mSyncStatus).append(" isStop:").append(isStop);
        return sb.toString();
    }
}
