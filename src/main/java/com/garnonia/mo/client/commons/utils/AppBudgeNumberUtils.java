package com.garnonia.mo.client.commons.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.module.conversation.dao.ConversationColumns;

/**
 * The unread count on the launcher icon. Huawei and Honor launchers take it through their
 * settings provider; the others (Samsung, Sony, HTC, LG, ...) listen to the BADGE_COUNT_UPDATE
 * broadcast.
 */
public class AppBudgeNumberUtils {

    private static final String TAG = AppBudgeNumberUtils.class.getSimpleName();

    private static final Uri HUAWEI_BADGE_URI = Uri.parse("content://com.huawei.android.launcher.settings/badge/");

    /**
     * Shows num on the icon of the given activity; 0 clears it.
     */
    public static void addNumShortCut(Context context, Class<?> clazz, int num) {
        if (num < 0) {
            num = 0;
        }
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        try {
            if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
                Bundle extra = new Bundle();
                extra.putString("package", context.getPackageName());
                extra.putString("class", clazz.getName());
                extra.putInt("badgenumber", num);
                context.getContentResolver().call(HUAWEI_BADGE_URI, "change_badge", null, extra);
            } else {
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", num);
                intent.putExtra("badge_count_package_name", context.getPackageName());
                intent.putExtra("badge_count_class_name", clazz.getName());
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            // A launcher without badges refuses the call; the icon just shows no number.
            PALog.w(TAG, "addNumShortCut:" + e);
        }
    }

    /**
     * Sets the icon to the sum of the unread counts of the user's conversations.
     */
    public static void syncAppBudge(Context context) {
        addNumShortCut(context, getLauncherClass(context), getUnreadCount());
    }

    /**
     * Sum of unread_count over the conversations table; 0 when no user database is open.
     */
    static int getUnreadCount() {
        DBHelper helper = PMDataManager.defaultDbHelper();
        if (helper == null) {
            return 0;
        }
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.rawQuery("SELECT SUM(" + ConversationColumns.UNREAD_COUNT + ") FROM "
                    + ConversationColumns.TABLE_NAME, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            PALog.w(TAG, "getUnreadCount:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.closeDataBase();
        }
        return count;
    }

    private static Class<?> getLauncherClass(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null && launch.getComponent() != null) {
            try {
                return Class.forName(launch.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                PALog.w(TAG, "getLauncherClass:" + e);
            }
        }
        return com.garnonia.mo.client.module.main.MainActivity.class;
    }
}
