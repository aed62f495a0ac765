package com.garnonia.mo.client.module.mochat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserHandle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.garnonia.mo.client.module.main.MainActivity;
import com.pingan.core.im.log.PALog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 应用进程被杀掉后,恢复之前种种的状态.
 * 思路:
 *  1.获取类名,
 *  2.动态路由到UI
 *  3.遍历传过来的Extra,将其序列化.
 *
 */
public class ProRestartUtil {

    /**是否需要恢复的标记*/
    public static final String IS_NEED_RECOVERY = "isNeedRecovery";
    /**定义一个scheme*/
    private static final String SCHEME_PINGAN = "pingan";
    /**保存当前应用UI启动时的intent*/
    private static final String SP_KEY_INTENT = "IntentData";
    /**恢复主界面使用TabIndex*/
    public static final String TAB_INDEX = "TabIndex";
    /**
     * Preference key for the main tab index; forward also passes the stored index as an extra
     * under this same literal name.
     */
    public static final String SP_KEY_MAIN_TAB_INDEX = "recovery_main_TabIndex";
    /**保存当前正在人所呆的界面*/
    private static final String SP_KEY_UI_NAME = "recoveryName";
    /**
     * Name of the private SharedPreferences file that holds the saved URI string, the last
     * screen's simple name and the tab index.
     */
    private static final String SP_NAME = "recovery_sp";


    private static final String TAG = ProRestartUtil.class.getSimpleName();

    /**
     * Filled by getHostMap with the name of each activity declared in the package; entries are
     * appended on every call and the shown code never clears them.
     */
    private static ArrayList<String> hostMap = new ArrayList<String>();
    //需要过滤的类,不做路由恢复操作.
    private static final Class[] filterClass = {};

    /**
     * 恢复UI
     * @param mContext
     */
    public static void recoveryUI(Context mContext) {
        // Refreshes hostMap before the snapshot is read.
        getHostMap(mContext);
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Empty when nothing was saved or the snapshot was removed; in that case nothing is
        // restored.
        String mIntentData = sp.getString(ProRestartUtil.SP_KEY_INTENT, "");
        if (!TextUtils.isEmpty(mIntentData)) {
            Uri uri = Uri.parse(mIntentData);
            if (uri.getHost() != null && !uri.getHost().equals(mContext.getClass().getName())) {
                forward(mContext, uri);
            }
        }
    }

    /**
     * 上次保存的界面不是主界面时,根据Uri恢复该界面
     * @param context
     * @param uri
     */
    public static void forward(Context context, Uri uri) {
        String scheme = uri.getScheme();
        // Only strings built by buildUri carry the pingan scheme; any other scheme is ignored.
        if (scheme != null && SCHEME_PINGAN.equals(scheme)) {
            String mLastName = getLastUIName(context);
            // The simple name saved by storageUri decides this step: when the last saved screen
            // was MainActivity, nothing is started.
            if (!MainActivity.class.getSimpleName().equals(mLastName)) {
                Intent mIntent = getRecoveryIntent(context, uri);
                // getRecoveryIntent returns null when the class in the host cannot be loaded, and
                // then no activity is launched.
                if (mIntent != null) {
                    // Sends the stored tab index, which is -1 if it was never saved, with the
                    // restored screen.
                    mIntent.putExtra("recovery_main_TabIndex",getTabIndex(context));
                    context.startActivity(mIntent);
                }
            }
        }
    }

    /**
     * Bundle is Parcelable rather than Serializable, so isSerializable rejects it and storage
     * needs this separate check to reach its map-based branch.
     */
    public static boolean isBundle(Object result) {
        if (result instanceof Bundle) {
            return true;
        }
        return false;
    }

    private static void goLastActivity(Context context, Intent mIntent) {
        // Returns without starting anything when either intent is missing.
        Intent mMainIntent = getMainIntent(context);
        if (mMainIntent == null || mIntent == null) {
            return;
        }
        mIntent.putExtra(SP_KEY_MAIN_TAB_INDEX, getTabIndex(context));
        // Starting both intents together puts MainActivity beneath the restored screen, so backing
        // out of the restored screen lands on the main screen.
        context.startActivities(new Intent[]{mMainIntent, mIntent});
        // The caller is finished so that it does not remain in the stack below the two started
        // screens.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.finish();
        }
    }

    private static void goMainActivity(Context context) {
        // A context that is not an Activity skips the finish and only launches MainActivity.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.finish();
        }
        jumpToMainActivity(context);
    }

    private static void jumpToMainActivity(Context context) {
        Intent intent = getMainIntent(context);
        context.startActivity(intent);
    }

    private static Intent getMainIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Carries the stored tab index under TAB_INDEX, or -1 when saveTabIndex has never run.
        intent.putExtra(ProRestartUtil.TAB_INDEX, getTabIndex(context));
        return intent;
    }

    /**
     * 判断此应用UI是否能被恢复
     * @param context
     * @return
     */
    public static boolean isCanRecovery(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ProRestartUtil.SP_NAME, Context.MODE_PRIVATE);
        String tmp = sp.getString(ProRestartUtil.SP_KEY_INTENT, "");
        // True only when a snapshot string exists; it does not check that the class or the files
        // named in it are still present.
        return !TextUtils.isEmpty(tmp);
    }


    /**
     * 将Uri根据类名组合成Intent
     *
     * @param mContext
     * @param uri
     * @return
     */
    private static Intent getRecoveryIntent(Context mContext, Uri uri) {
        Intent mIntent = null;
        try {
            // The host holds the fully qualified class name written by storageUri, so the class is
            // loaded by reflection; if it cannot be found, the exception is printed and null is
            // returned.
            mIntent = new Intent(mContext, Class.forName(uri.getHost()));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (null != mIntent) {
            Set<String> names = uri.getQueryParameterNames();
            // Each query key is both an extra name and the name of a private file written by
            // storage; the values in the URI are ignored.
            for (String name : names) {
                //内部文件读取
                try {
                    // A key whose value was null, or that storage skipped, has no file, so the
                    // FileNotFoundException (an IOException) is caught below and that extra is
                    // left out.
                    FileInputStream fis = mContext.openFileInput(name);
                    Object obj;
                    try {
                        ObjectInputStream ois = new ObjectInputStream(fis);
                        // The finally block still closes fis if building the object stream or
                        // reading from it throws.
                        obj = ois.readObject();
                        ois.close();
                    } finally {
                        fis.close();
                    }

                    Class<?> aClass = obj.getClass();

                    // 1：判断是否是数组
                    if (aClass.isArray()) {
                        if (aClass.getComponentType() instanceof Serializable) {
                            mIntent.putExtra(name, (Serializable) obj);
                        }
                    } else if (ArrayList.class.isAssignableFrom(aClass)) {
                        ArrayList mWaitArrayList = (ArrayList) obj;
                        if (mWaitArrayList.size() > 0){
                            Object object = mWaitArrayList.get(0);
                            if (object instanceof Integer){
                                mIntent.putIntegerArrayListExtra(name,mWaitArrayList);
                            } else if(object instanceof String){
                                mIntent.putStringArrayListExtra(name,mWaitArrayList);
                            } else if (object instanceof CharSequence){
                                mIntent.putCharSequenceArrayListExtra(name,mWaitArrayList);
                            }
                        } else {
                            // An empty list has no element to inspect, so it is added as a plain
                            // Serializable extra.
                            mIntent.putExtra(name,mWaitArrayList);
                        }
                    } else if (obj instanceof Serializable) {
                        // A HashMap carrying the "isBundle" marker is the form storage gives a
                        // Bundle. It is rebuilt by putting every entry except the marker into a
                        // scratch Intent and taking that Intent's extras, so {isBundle:"isBundle",
                        // id:5} becomes a Bundle with id=5.
                        if (HashMap.class.isAssignableFrom(obj.getClass())
                                && "isBundle".equals(((HashMap) obj).get("isBundle"))) {
                            HashMap mHashMap = (HashMap) obj;
                            Intent mSrcIntent = new Intent();
                            for (Object key : mHashMap.keySet()) {
                                String keyName = key.toString();
                                if (!"isBundle".equals(keyName))
                                    mSrcIntent.putExtra(keyName, (Serializable) mHashMap.get(keyName));
                            }
                            Bundle bundle = mSrcIntent.getExtras();
                            mIntent.putExtra(name, bundle);
                        } else {
                            mIntent.putExtra(name, (Serializable) obj);
                        }
                    }

                } catch (StreamCorruptedException e) {
                    // A read failure only drops this extra; the loop goes on with the next key.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if (!(mContext instanceof Activity)) {
                // Can't use startActivity(Intent) from outside of an Activity context requires the FLAG_ACTIVITY_NEW_TASK flag..
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        return mIntent;
    }

    /**
     * 根据包名获取所有Activity类名
     * @param mContext
     */
    public static void getHostMap(Context mContext) {
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo pi;
            synchronized (mContext) {
                // Locks on the passed context while the package manager is queried.
                pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            }
            // pi.activities is null when the manifest declares no activities; the resulting
            // exception falls into the generic catch below.
            ActivityInfo activityInfos[] = pi.activities;
            for (ActivityInfo activityInfo : activityInfos) {
                hostMap.add(activityInfo.name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存当前Activity的启动数据,以便进程重启后恢复.
     * @param mActivity
     */
    public static void initRestartData(Activity mActivity) {
        // filterClass is empty, so no activity is filtered and every caller has its data saved.
        if (!isNeedFilter(mActivity)) {
            // The previous snapshot is deleted first so that files from an earlier screen do not
            // carry over; removeStorage needs the old string still in place to know which files to
            // delete.
            removeStorage(mActivity);
            ArrayMap mData = new ArrayMap();
            Bundle bundle = mActivity.getIntent().getExtras();
            if (bundle != null) {
                Set<String> keySet = bundle.keySet();
                Iterator<String> mIter = keySet.iterator();
                while (mIter.hasNext()) {
                    String key = mIter.next();
                    Object value = bundle.get(key);
                    // Every key goes into the URI, including keys with null values, with "" as a
                    // placeholder so that buildUri writes java.lang.String for it; only non-null
                    // values get a file.
                    mData.put(key, "");
                    if (null != value)
                        storage(mActivity, key, value);

                }
            }
            // Runs even when there are no extras, saving a URI with no query so that the screen
            // alone can be restored.
            storageUri(mActivity, mData);

        }
    }

    /**
     * 将对象序列化到手机
     * @param mActivity
     * @param name
     * @param value
     */
    public static void storage(Activity mActivity, String name, Object value) {

        try {
            // 过滤掉UserHandle类对象
            if (value instanceof UserHandle) {
                // UserHandle extras are dropped and no file is written, so at restore time the key
                // finds no file and is left out.
                return;
            }

            // Values that pass isSerializable are written as one object to a private file named
            // after the extra key, replacing any earlier file with that name.
            if (isSerializable(value)) {
                //内部存储
                FileOutputStream fos = mActivity.openFileOutput(name, Context.MODE_PRIVATE);
                try {
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeObject(value);
                    oos.close();
                } finally {
                    fos.close();
                }
            } else if (isBundle(value)) {
                Bundle bundle = (Bundle) value;
                Set<String> keySet = bundle.keySet();
                Iterator<String> iterator = keySet.iterator();
                // 读取时按HashMap识别Bundle数据
                HashMap mData = new HashMap();
                // The marker lets getRecoveryIntent tell this map apart from an ordinary HashMap
                // extra.
                mData.put("isBundle", "isBundle");
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object obj = bundle.get(key);
                    // Nested values that are null or serializable are kept; any others throw in
                    // debug builds and are left out otherwise.
                    if (obj == null || isSerializable(obj)) {
                        mData.put(key, obj);
                    } else {
                        if (PALog.IS_DEBUG)
                            throw new RuntimeException("本数据格式不支持序列化(不支持" + value.getClass().getSimpleName() + ")数据类型");
                    }
                }
                FileOutputStream fos = mActivity.openFileOutput(name, Context.MODE_PRIVATE);
                try {
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeObject(mData);
                    oos.close();
                } finally {
                    fos.close();
                }
            } else {
                // Values of any other type throw only when PALog.IS_DEBUG is set; otherwise
                // nothing is written.
                if (PALog.IS_DEBUG)
                    throw new RuntimeException("本数据格式不支持序列化(不支持" + value.getClass().getSimpleName() + ")数据类型");
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            // NoClassDefFoundError is caught as well, so a missing class while one value is
            // written does not stop initRestartData from saving the remaining extras.
            e.printStackTrace();
        }
    }

    /**
     * 将Extra的键名保存为Uri形式
     * @param mActivity
     * @param mData
     */
    public static void storageUri(Activity mActivity, ArrayMap<String, Object> mData) {
        SharedPreferences.Editor mSp = mActivity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        // The host is the fully qualified class name because getRecoveryIntent loads it with
        // Class.forName.
        mSp.putString(SP_KEY_INTENT, buildUri(mActivity.getClass().getName(), mData));
        // forward compares this simple name against MainActivity.
        mSp.putString(SP_KEY_UI_NAME, mActivity.getClass().getSimpleName());
        // commit writes synchronously, so the snapshot is stored before this method returns.
        mSp.commit();
    }

    /**
     * 清除保存的Intent数据及其序列化文件
     * @param mActivity
     */
    public static void removeStorage(Context mActivity) {
        PALog.d(TAG, "removeStorage");
        SharedPreferences sp = mActivity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        // The old string is read before its key is removed, because its query keys name the files
        // to delete.
        String hisUri = sp.getString(ProRestartUtil.SP_KEY_INTENT, "");
        spEditor.remove(ProRestartUtil.SP_KEY_INTENT);
        spEditor.commit();
        if (TextUtils.isEmpty(hisUri)) {
            return;
        }
        Uri uri = Uri.parse(hisUri);
        // When the stored string has no host, no files are deleted.
        if (uri.getHost() != null) {
            Set<String> names = uri.getQueryParameterNames();
            for (String name : names) {
                // 删除内部存储的文件
                mActivity.deleteFile(name);
            }
        }
    }

    /**
     * 将Map集合转化为Uri格式
     * @param hostName
     * @param mData
     * @return
     */
    public static String buildUri(String hostName, ArrayMap<String, Object> mData) {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(SCHEME_PINGAN)
                .append("://")
                .append(hostName);
        if (null != mData && mData.size() > 0) {
            strBuffer.append("?");
            Iterator<Map.Entry<String, Object>> iter = mData.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();
                // Writes the class name of the value, which initRestartData always sets to "";
                // readers use only the key.
                strBuffer.append(entry.getKey())
                        .append("=")
                        .append(entry.getValue().getClass().getName())
                        .append("&");
            }
        }
        // Removes the "&" left after the last entry; with no entries, neither "?" nor "&" is
        // written.
        if (strBuffer.toString().endsWith("&")) {
            strBuffer.deleteCharAt(strBuffer.length() - 1);
        }
        return strBuffer.toString();
    }

    /**
     * 判断数据能否被序列化:基本类型数组或可序列化元素的数组、
     * 空的或首元素可序列化的ArrayList、实现Serializable的对象.
     * @param value
     * @return
     */
    public static boolean isSerializable(Object value) {
        // The value must not be null; storage and initRestartData only pass non-null values here.
        Class<?> aClass = value.getClass();
        if (aClass.isArray()) {
            Class<?> componentType = aClass.getComponentType();
            // For example, int[] is accepted and String[] passes because String is Serializable,
            // but Object[] does not.
            if (componentType.isPrimitive()) {
                return true;
            }
            return Serializable.class.isAssignableFrom(componentType);
        } else if (ArrayList.class.isAssignableFrom(aClass)) {
            ArrayList arrayList = (ArrayList) value;
            if (null != arrayList) {
                // Only the first element is checked, so a list whose later elements are not
                // serializable is still accepted here.
                if (!arrayList.isEmpty()) {
                    Object o = arrayList.get(0);
                    // 对于集合获取到的数据单一序列化.
                    return Serializable.class.isInstance(o);
                }
                return true;
            }
        } else if (value instanceof Serializable) {
            return true;
        }
        return false;
    }

    /**
     * 过滤的类不需要处理数据备份操作.
     * @return
     */
    private static boolean isNeedFilter(Activity mActivity) {
        // Matching is by simple name, so a class in another package with the same simple name also
        // matches.
        String className = mActivity.getClass().getSimpleName();
        boolean isFind = false;
        for (Class aClass : filterClass) {
            if (aClass.getSimpleName().equals(className)) {
                isFind = true;
                break;
            }
        }
        return isFind;

    }

    /**
     * apply writes asynchronously; getTabIndex reads the value back for getMainIntent and forward.
     */
    public static void saveTabIndex(Context mActivity, int tabIndex) {
        mActivity.getSharedPreferences(ProRestartUtil.SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(ProRestartUtil.SP_KEY_MAIN_TAB_INDEX, tabIndex)
                .apply();
    }

    /**
     * Returns -1 when no index has been saved.
     */
    public static int getTabIndex(Context mActivity) {
        return mActivity.getSharedPreferences(ProRestartUtil.SP_NAME, Context.MODE_PRIVATE)
                .getInt(ProRestartUtil.SP_KEY_MAIN_TAB_INDEX, -1);
    }

    /**
     * Returns "" when nothing was saved; that does not equal MainActivity's name, so forward goes
     * on to restore.
     */
    private static String getLastUIName(Context mActivity) {
        return mActivity.getSharedPreferences(ProRestartUtil.SP_NAME, Context.MODE_PRIVATE)
                .getString(SP_KEY_UI_NAME, "");
    }

    public static void clearAllData(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ProRestartUtil.SP_NAME, Context.MODE_PRIVATE);

        // removeStorage deletes the extra files and the URI key; the lines after it also drop the
        // screen name and the tab index, each through its own editor.
        removeStorage(context);
        sharedPreferences.edit().remove(ProRestartUtil.SP_KEY_UI_NAME).apply();
        sharedPreferences.edit().remove(ProRestartUtil.SP_KEY_INTENT).apply();
        sharedPreferences.edit().remove(ProRestartUtil.SP_KEY_MAIN_TAB_INDEX).apply();
    }

}
