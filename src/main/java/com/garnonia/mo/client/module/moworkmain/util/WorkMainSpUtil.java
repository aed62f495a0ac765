/*
 * Typed read and write helper over the SharedPreferences file "work_main". The value's runtime
 * simple class name picks the typed put or get call. getValue uses its obj argument both as that
 * type marker and as the default.
 */
package com.garnonia.mo.client.module.moworkmain.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储工具类
 * 
 * 
 */
public class WorkMainSpUtil {

    /**
     * 系统信息存放
     */
    public static final String KEY_WORK_MAIN_SYSDATA = "keyy_work_main_sysdata";
    /**
     * 列表信息存放
     */
    public static final String KEY_WORK_LIST_DATA = "key_work_list";

    /***
     * 是否显示拖拽指导弹窗
     */
    public static final String KEY_WORK_DRAG_EDIT_GUIDE = "key_work_drag_edit_guide";

    /**
     * 数据默认存放在此sp内
     */
    private static final String SP_NAME = "work_main";

    /**
     * 
     * @Title: setValue
     * @Description: 写入数据的操作
     * @param context
     *            上下文
     * @param key
     *            key
     * @param value
     *            value 可以是boolean，long，float，string 等
     * @return boolean 是否写入成功
     */
    @SuppressLint("WorldWriteableFiles")
    public static boolean setValue(Context context, String key, Object value) {
        // Returns the result of commit(), which writes synchronously, and false when context, key
        // or value is null. A value of any other type, such as Double, adds nothing, yet the empty
        // edit is still committed and its result returned.
        boolean bool = false;
        if (context != null && key != null && value != null) {

            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            String objectType = value.getClass().getSimpleName();
            // 得到sp的操作对象
            SharedPreferences.Editor editor = sp.edit();
            if (sp != null) {
                // 如果是string
                if ("String".equals(objectType)) {
                    editor.putString(key, (String) value);
                } else if ("Integer".equals(objectType)) {// 如果是int
                    editor.putInt(key, (Integer) value);
                } else if ("Boolean".equals(objectType)) {// 如果是boolean
                    editor.putBoolean(key, (Boolean) value);
                } else if ("Long".equals(objectType)) {// 如果是long
                    editor.putLong(key, (Long) value);
                } else if ("Float".equals(objectType)) {// 如果是float
                    editor.putFloat(key, (Float) value);
                }
                bool = editor.commit();
            }
        }
        return bool;
    }

    /**
     * 
     * @Title: getValue
     * @Description: 读取数据的
     * @param context
     *            上下文
     * @param key
     *            key
     * @param obj
     *            value 可以是boolean，long，float，string 等 对象 这里将obj传入进来就是为了方便直接可以得到类型
     * @return Object 返回对象
     */
    @SuppressLint("WorldWriteableFiles")
    public static Object getValue(Context context, String key, Object obj) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // context and obj must be non-null, since both are dereferenced without checks.
        // getValue(ctx, KEY_WORK_DRAG_EDIT_GUIDE, true) returns a Boolean, true when the key is
        // absent; an unsupported type returns null. Reading a key as a different type than it was
        // saved with makes SharedPreferences throw ClassCastException.
        String objectType = obj.getClass().getSimpleName();
        if (sp != null) {
            if ("String".equals(objectType)) {
                String defaultStr = (String) obj;
                return sp.getString(key, defaultStr);
            } else if ("Integer".equals(objectType)) {// 如果是int
                Integer defaultInt = (Integer) obj;
                return sp.getInt(key, defaultInt);
            } else if ("Boolean".equals(objectType)) {// 如果是boolean
                Boolean defaultBool = (Boolean) obj;
                return sp.getBoolean(key, defaultBool);

            } else if ("Long".equals(objectType)) {// 如果是long
                Long defaultlong = (Long) obj;
                return sp.getLong(key, defaultlong);
            } else if ("Float".equals(objectType)) {// 如果是float
                Float defaultFloat = (Float) obj;
                return sp.getFloat(key, defaultFloat);
            }
        }
        return null;
    }
}
