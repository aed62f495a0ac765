/*
 * Wraps DevicePolicyManager calls for the device admin component bound to AdminReceiver. init()
 * caches the manager and component in shared static fields, and most policy methods call it first.
 * When the admin is not active, init returns false; those methods then skip the policy call, and
 * the ones that return a boolean return false. Methods that change the password call lockNow
 * straight afterwards.
 */
package com.lansalix.pingan.mdm.util;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lansalix.pingan.mdm.AdminReceiver;

import java.util.Arrays;
import java.util.List;

public class MDMUtils {

    public static DevicePolicyManager policyManager = null;
    public static ComponentName componentName = null;
    static NotificationManager mNotifMan = null;
    static int notifid = 0;

    /**
     * The fields are filled lazily, but admin status is checked on every call, so an activation or
     * removal after startup is seen. The notification manager is fetched only while the admin is
     * active.
     */
    public static Boolean init(Context ctx) {
        if (policyManager == null) {
            policyManager = (DevicePolicyManager) ctx
                    .getSystemService(Context.DEVICE_POLICY_SERVICE);
        }
        if (componentName == null) {
            componentName = new ComponentName(ctx, AdminReceiver.class);
        }

        if (policyManager.isAdminActive(componentName)) {
            if (mNotifMan == null) {
                mNotifMan = (NotificationManager) ctx
                        .getSystemService(Context.NOTIFICATION_SERVICE);
            }
        } else {
            return false;
        }

        return true;
    }

    public static void lockNow(Context ctx) {
        if (init(ctx)) {
            UtilLog.d("mdm->cmsd = lockNow");
            policyManager.lockNow();
        }
    }

    public static void resetPassword(Context context, String password) {
        if (init(context)) {
            UtilLog.d("mdm->cmsd = resetPassword");
            // Flags 0 requests no extra reset options. The device is then locked at once.
            policyManager.resetPassword(password, 0);
            policyManager.lockNow();
        }
    }

    public static void cleanPassword(Context context) {
        if (init(context)) {
            UtilLog.d("mdm->cmsd = cleanPassword");
            // An empty string removes the password before the device is locked.
            policyManager.resetPassword("", 0);
            policyManager.lockNow();
        }
    }

    public static boolean setPassword(Context context, String paswd) {
        if (init(context)) {
            // When clearing, resetPwdCeLue first relaxes the quality, length, symbol and history
            // rules, so that leftover constraints do not apply to the empty password.
            if ("".equals(paswd)) {
                resetPwdCeLue(context);
            }
            policyManager.resetPassword(paswd, 0);
            policyManager.lockNow();
            return true;
        } else {
            return false;
        }
    }

    // 设置密码复杂度
    public static boolean setPasswordQuality(Context context, boolean enable) {

        if (init(context)) {
            // true requires an alphanumeric password; false drops the quality requirement.
            if (enable) {
                policyManager.setPasswordQuality(componentName,
                        DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
            } else {
                policyManager.setPasswordQuality(componentName,
                        DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
            }
            UtilLog.d("mdm->cmsd = setPasswordQuality");
            return true;
        }
        return false;
    }

    // 设置密码最小长度
    public static boolean setPasswordMinimumLength(Context context, int length) {
        if (init(context)) {
            policyManager.setPasswordMinimumLength(componentName, length);
            return true;
        }
        return false;
    }

    // 设置密码历史长度
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean setPasswordHistoryLength(Context context, int length) {
        if (init(context)) {
            policyManager.setPasswordHistoryLength(componentName, length);
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean setPasswordMinimumSymbols(Context context, int length) {
        if (init(context)) {
            policyManager.setPasswordMinimumSymbols(componentName, length);
            return true;
        }
        return false;
    }

    /**
     * Opens the system screen for setting a new password. NEW_TASK is set because the given
     * context may not be an activity. This method does not call init.
     */
    public static void startSetPwdAction(Context context) {
        Intent i = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Zeroes the history, length and symbol rules and clears the quality rule. Each call runs init
     * on its own and does nothing when the admin is inactive.
     */
    public static void resetPwdCeLue(Context context) {
        setPasswordHistoryLength(context, 0);
        setPasswordMinimumLength(context, 0);
        setPasswordMinimumSymbols(context, 0);
        setPasswordQuality(context, false);
    }

    /**
     * Uses the cached fields without calling init, so an earlier init in this process must already
     * have set them.
     */
    public static void onRemoveActivate() {
        policyManager.removeActiveAdmin(componentName);
    }

    public static boolean wipeData(Context ctx) {
        if (init(ctx)) {
            UtilLog.d("mdm->cmsd = wipeData");
            // Flags 0 performs the factory reset without extra options.
            policyManager.wipeData(0);
        } else {
            return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static boolean cameraDisabled(Context context) {
        if (init(context)) {
            UtilLog.d("mdm->cmsd = cameraDisabled");
            // Disables the device cameras through this admin component; cameraEnabled reverses it.
            policyManager.setCameraDisabled(componentName, true);
        } else {
            return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static boolean cameraEnabled(Context context) {
        if (init(context)) {
            UtilLog.d("mdm->cmsd = cameraEnabled");
            policyManager.setCameraDisabled(componentName, false);
        } else {
            return false;
        }
        return true;
    }

    /**
     * 删除内部存储中除保留列表外的所有文件
     */
    public static void deleteInternalStorage(Context context) {
        // Lists the names in the app's private files directory.
        List<String> files = Arrays.asList(context.fileList());
        if (files != null && files.size() > 0) {
            for (String file : files) {
                // A file is kept when its name appears as a substring of this comma-separated
                // list. This keeps, among others, the INSTALLATION file that InstallIDUtils
                // writes.
                if (!"strategy,strategytime,INSTALLATION,enroll.mobileconfig,emm_pubkey_svpn.enc.key,emm_pubkey_sxf.key"
                        .contains(file)) {
                    context.deleteFile(file);
                }
            }
        }
    }

}
