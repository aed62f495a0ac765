/*
 * Checks runtime permissions of the running process through the application context. Location
 * counts as granted when either the coarse or the fine permission is held.
 */
package com.garnonia.mo.client.module.webview.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.v4.content.PermissionChecker;

public class PermissionUtils {

	public static boolean cameraPermission(Context context) {
		return checkPermissionGranted(context,
				"android.permission.CAMERA");
	}

	public static boolean locationPermission(Context context) {
		return checkPermissionGranted(context,
				"android.permission.ACCESS_COARSE_LOCATION")
				|| checkPermissionGranted(context,
						"android.permission.ACCESS_FINE_LOCATION");
	}

	public static boolean checkPermissionGranted(Context context,
			String permission) {
		// Verify that the given permission has been granted.
		int hasContactPermissions = PermissionChecker.checkPermission(
				context.getApplicationContext(), permission,
				Process.myPid(), Process.myUid(), context.getApplicationContext()
						.getPackageName());

		// Any other result from PermissionChecker, including a denial by app-op, yields false.
		return hasContactPermissions == PackageManager.PERMISSION_GRANTED;
	}

}
