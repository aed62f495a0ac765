/*
 * Builds report fragments from the device. getAppList walks the installed packages and writes a
 * plist dict per non-system app, with its text escaped, and isRoot probes fixed file paths for an
 * su binary.
 */
package com.lansalix.pingan.mdm.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.List;

/**
 * Installed applications and root detection for the MDM reports.
 */
public class AppUtils {

    /** The user-installed apps as plist dicts (Identifier, Name, Version), for the app list reply. */
    public static String getAppList(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        StringBuilder sb = new StringBuilder();
        for (PackageInfo info : packages) {
            // Packages without application info and those flagged as system apps are left out, so
            // only user-installed apps are listed.
            if (info.applicationInfo == null || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            sb.append("<dict>")
                    .append("<key>Identifier</key><string>").append(escape(info.packageName)).append("</string>")
                    .append("<key>Name</key><string>").append(escape(String.valueOf(info.applicationInfo.loadLabel(pm)))).append("</string>")
                    .append("<key>Version</key><string>").append(escape(info.versionName)).append("</string>")
                    .append("</dict>");
        }
        // Only the dict elements are returned, with no surrounding array or plist; the result is
        // empty when no user app is installed.
        return sb.toString();
    }

    /** "1" when an su binary is found on the usual paths, else "0". */
    public static String isRoot() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"};
        for (String path : paths) {
            // The first existing path is enough; if none of them is found the result is "0".
            if (new File(path).exists()) {
                return "1";
            }
        }
        return "0";
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        // The ampersand is replaced first so the entities added for < and > are not escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
