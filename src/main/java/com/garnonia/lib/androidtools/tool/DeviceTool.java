/*
 * Collects device, display, package, input-method, locale and location lookups behind one eagerly
 * created shared instance. Most methods are stateless lookups through a Context system service or
 * the Build constants. Methods without a Context or Activity parameter read the current Activity
 * or Context from ToolContext, so that must be populated before they are called. The instance
 * fields hold orientation tracking: listenOrientation registers an accelerometer listener that
 * updates orientation and lastOrientation, getOrientation and getOrientationAngle read them, and
 * stopListenOrientation unregisters the listener.
 */
package com.garnonia.lib.androidtools.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.garnonia.lib.androidtools.tool.context.ToolContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Device tool, these functions most about the device.
 */
@SuppressLint("Wakelock")
public class DeviceTool {

	/**
	 * Callback that receives one of the ORIENTATION_ constants each time the accelerometer
	 * listener changes the tracked orientation.
	 */
	public interface OrientationChangeListener {
		public void onOrientationChange(int orientation);
	}

	/**
	 * Values stored in orientation; getOrientationAngle maps LEFT to 90, RIGHT to -90, BOTTOM to
	 * 180 and TOP to 0.
	 */
	public static final int ORIENTATION_TOP = 0;
	public static final int ORIENTATION_RIGHT = 1;
	public static final int ORIENTATION_LEFT = 2;
	public static final int ORIENTATION_BOTTOM = 3;

	/**
	 * Thresholds compared against raw accelerometer x and y readings, in m/s² with gravity near
	 * 9.8. Landscape needs x above 9 or at most -9. Portrait needs x strictly between -2 and 2 and
	 * |y| above 4. Readings between these bands keep the previous orientation, so a tilted device
	 * does not flip back and forth.
	 */
	private static final int ORIENTATION_LANDSCAPE_MIN_X = 9;
	private static final int ORIENTATION_PORTRAIT_MIN_Y = 4;
	private static final int ORIENTATION_PORTRAIT_MAX_X = 2;

	/**
	 * The listener registered last, kept so the next listenOrientation call or
	 * stopListenOrientation can unregister it.
	 */
	private SensorEventListener orientationListener;
	/**
	 * lastOrientation records the value last passed through the change check, so a change is
	 * reported once rather than on every sensor event.
	 */
	private int orientation = ORIENTATION_TOP;
	private int lastOrientation = ORIENTATION_TOP;

	/**
	 * Created when the class loads, and the constructor is private, so every caller shares this
	 * one object and its orientation state.
	 */
	private static DeviceTool instance = new DeviceTool();

	public static DeviceTool getInstance() {
		return instance;
	}

	private DeviceTool() {
	}

	/**
	 * Get IMEI of device.
	 * 
	 * @return Device IMEI code.
	 */
	public String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the phone-state permission; without it the platform throws a SecurityException.
		return tm.getDeviceId();
	}

	 
	/**
	 * Get MAC of device.
	 * 
	 * @return Device MAC code.
	 */
	public String getMac(Context context) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo().getMacAddress();
	}

	/**
	 * Get screen size.
	 * 
	 * @return Screen size, width is the first argument, height is the second.
	 */
	public int[] getScreenSize() {
		// Stays {0, 0} when ToolContext has no activity, so getSizeAccordingScreenWidth then
		// yields 0 instead of throwing.
		int[] sizes = new int[2];
		Activity activity = ToolContext.getInstance().getActivity();
		if (activity != null) {
			DisplayMetrics dm = getDisplayMetrics(ToolContext.getInstance()
					.getActivity());
			sizes[0] = dm.widthPixels;
			sizes[1] = dm.heightPixels;
		}

		return sizes;
	}

	/**
	 * Get size according to screen width.
	 * 
	 * @param value
	 *            Value basic on screen width.
	 * @param screenWidth
	 *            Standard screen width.
	 * @return Specified size according to screen width.
	 */
	public int getSizeAccordingScreenWidth(int value, int screenWidth) {
		// Scales value by the real width over the design width in double arithmetic, then
		// truncates. For example, value 100 designed for width 720 on a 1080-pixel screen gives
		// 1080 * 100.0 / 720 = 150.
		return (int) (getScreenSize()[0] * (1.0 * value) / screenWidth);
	}

	/**
	 * Get display metrics.<br>
	 * Note: this method will get status bar.
	 * 
	 * @param activity
	 *            The activity currently actived.
	 * @return DisplayMetrics The DisplayMetrics instance.
	 */
	public DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		// Fills the new metrics object in place from the activity's default display.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public int getDisplayRotation(Activity activity) {
		// Returns a Surface.ROTATION_ constant from 0 to 3, which does not depend on the
		// accelerometer state tracked by this class.
		return activity.getWindowManager().getDefaultDisplay().getRotation();
	}

	/**
	 * Listen orientation change.
	 * 
	 * @param context
	 *            The Context instance.
	 * @param listener
	 *            The orientation change listener.
	 */
	public void listenOrientation(Context context,
			final OrientationChangeListener listener) {
		SensorManager sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// Each call unregisters the previously stored listener before replacing it, so
		// stopListenOrientation only has the one stored last to unregister.
		if (orientationListener != null) {
			sensorManager.unregisterListener(orientationListener);
		}
		// The anonymous listener captures the listener argument and writes the shared orientation
		// fields on each sensor callback.
		orientationListener = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {
				float x = event.values[SensorManager.DATA_X];
				float y = event.values[SensorManager.DATA_Y];

				// Starts from the current value, so readings in the gaps between bands leave it
				// unchanged. For example, x = 5 and y = 8 matches no branch. x = 1 and y = 9.5
				// gives TOP, x = 1 and y = -9.5 gives BOTTOM, and x = 9.6 gives LEFT.
				int newOrientation = orientation;

				if (x > ORIENTATION_LANDSCAPE_MIN_X) {
					newOrientation = ORIENTATION_LEFT;
				} else if (x <= -ORIENTATION_LANDSCAPE_MIN_X) {
					newOrientation = ORIENTATION_RIGHT;
				} else if (x > -ORIENTATION_PORTRAIT_MAX_X
						&& x < ORIENTATION_PORTRAIT_MAX_X
						&& Math.abs(y) > ORIENTATION_PORTRAIT_MIN_Y) {
					newOrientation = y > 0 ? ORIENTATION_TOP
							: ORIENTATION_BOTTOM;
				}

				// Only a change of band triggers the callback, so a steady device sampled at game
				// rate causes no repeated notifications.
				if (newOrientation != orientation) {
					orientation = newOrientation;

					if (lastOrientation != orientation) {
						if (listener != null) {

							listener.onOrientationChange(orientation);

						}
						// Updated even when listener is null, so a later listener is not told
						// about this change.
						lastOrientation = orientation;
					}
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};

		// SENSOR_DELAY_GAME asks for a fast sampling rate, so orientation changes are seen
		// quickly.
		sensorManager.registerListener(orientationListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * Stop to listen orientation change.
	 */
	public void stopListenOrientation(Context context) {
		SensorManager sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// Unregisters the stored listener from the accelerometer but keeps the field.
		// getOrientation therefore keeps returning the last value, and the next listenOrientation
		// call unregisters this listener again before replacing it.
		sensorManager.unregisterListener(orientationListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
	}

	public int getOrientation() {
		return orientation;
	}

	public int getOrientationAngle() {
		int angle = 0;

		// Any value other than LEFT, RIGHT or BOTTOM, including TOP, keeps the angle at 0.
		switch (orientation) {
		case ORIENTATION_LEFT:
			angle = 90;
			break;
		case ORIENTATION_RIGHT:
			angle = -90;
			break;
		case ORIENTATION_BOTTOM:
			angle = 180;
			break;
		}

		return angle;
	}

	/**
	 * Listen for the home button by reading the ActivityManager log in a
	 * background thread.
	 */
	public void listenHome() {
		// Starts logcat with the ActivityManager argument in a child process and reads its output
		// on a new thread, blocking until that stream closes.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Process process = Runtime.getRuntime().exec(
							new String[] { "logcat", "ActivityManager" });

					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(process.getInputStream()));

					String line = null;
					while ((line = bufferedReader.readLine()) != null) {
						if (line.indexOf("cat=[android.intent.category.HOME]") > 0) {
						}
					}
				} catch (Exception e) {
					// Any failure to start the process or to read its output prints the trace and
					// ends the thread.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Flags 0 requests no extra package details; a package that is not installed prints the trace
	 * and yields null.
	 */
	public PackageInfo getPackageInfo(Context context, String packageName) {
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info;
	}

	public int getVerCode(Context context, String packageName) {
		int verCode = -1;
		try {
			// A missing package makes getPackageInfo return null; the resulting
			// NullPointerException is swallowed here, leaving -1.
			verCode = getPackageInfo(context, packageName).versionCode;
		} catch (Exception e) {
		}
		return verCode;
	}

	public String getVerName(Context context) {
		String verName = "";
		try {
			// Any exception, such as the NullPointerException from a null PackageInfo, leaves the
			// empty string, while a package without a versionName yields null.
			verName = getPackageInfo(context, getPackageName(context)).versionName;
		} catch (Exception e) {
		}
		return verName;
	}

	public void useVolumeMediaControl(Activity activity) {
		// Makes the hardware volume keys adjust the music stream while this activity is in the
		// foreground.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Check the device is or not phone.
	 * 
	 * @return True or false.
	 */
	public boolean isPhoneDevice(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// False when the device has no telephony radio; any GSM, CDMA or SIP type counts as a
		// phone.
		return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	public void openApp(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent();
		try {
			// The result replaces the empty Intent created above and is null when the package is
			// missing or has no launcher activity, so the null check below guards startActivity.
			intent = packageManager.getLaunchIntentForPackage(packageName);
		} catch (Exception exp) {
			Printer.instance.println(exp.getMessage());
		}

		if (intent != null) {
			context.startActivity(intent);
		}

	}

	public String getPackageName(Context context) {
		return context.getPackageName();
	}

	public String getFileDirPath() {
		// Uses the Context held by ToolContext, which must already be set.
		return getFileDirPath(ToolContext.getInstance().getContext());
	}

	/**
	 * Get the savings file absolute directory.
	 * 
	 * @param context
	 *            The Context instance.
	 * @return Savings file absolute directory.
	 */
	public String getFileDirPath(Context context) {
		// The trailing slash lets callers append a file name directly to the app's internal files
		// directory.
		return context.getFilesDir().getPath() + "/";
	}

	/**
	 * Get SD card path.
	 * 
	 * @return SD card path.
	 */
	public String getSdcardPath() {
		// Concatenating the File uses its path string.
		return Environment.getExternalStorageDirectory() + "/";
	}

	public long getSdcardTotalSize() {
		String sdcard = Environment.getExternalStorageState();
		File sdcard_filedir = Environment.getExternalStorageDirectory();
		// Only mounted external storage is measured; any other state returns -1.
		if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
			StatFs stat = new StatFs(sdcard_filedir.getPath());
			long blockSize = stat.getBlockSize();
			long blockCount = stat.getBlockCount();
			// Block size is widened to long before multiplying, so large volumes do not overflow
			// int. Bytes are then divided twice by 1024 to get whole megabytes. For example,
			// 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, which is 3906 MB after
			// truncation.
			return (blockCount * blockSize) / 1024 / 1024;

		} else {
			return -1;
		}
	}

	/**
	 * Change the dip of view into the px.
	 * 
	 * @param context
	 *            The context.
	 * @param dip
	 *            The dip number.
	 * @return The px number.
	 */
	public int dipToPX(Context context, float dip) {
		// applyDimension multiplies dip by the display density, and the cast truncates. For
		// example, 10.3 dip at density 1.5 gives 15.45, which becomes 15 px.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, context.getResources().getDisplayMetrics());
		return px;
	}

	public void wakeScreen(Activity activity) {
		Window win = activity.getWindow();

		// Keeps the screen on while this window is visible, until the flag is cleared.
		win.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Check the earphone is exists connected.
	 * 
	 * @param context
	 *            The context.
	 * @return True is connectd.
	 */
	public boolean isHeadsetOn(Context context) {
		AudioManager mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		// Reports wired headsets only.
		return mAudioManager.isWiredHeadsetOn();
	}

	/**
	 * Visible or invisible the input method.
	 * 
	 * @param context
	 *            The context.
	 * @param visible
	 *            Whether to visible input method.
	 */
	public void visibleInputMethod(Context context, View view, boolean visible) {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (visible) {
			// Focus is requested first because the soft input is shown for the focused view.
			view.requestFocus();
			inputMethodManager.showSoftInput(view,
					InputMethodManager.SHOW_IMPLICIT);
		} else {
			// Hiding uses the view's window token, so the view must be attached to a window.
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Toggle full screen.
	 * 
	 * @param fullScreen
	 *            true is full screen.
	 * @param activity
	 *            The activity's instance.
	 */
	@SuppressWarnings("deprecation")
	public void fullScreen(boolean fullScreen, Activity activity) {
		// The chosen mode is saved under the key fullScreen in the default preferences; commit
		// writes it synchronously.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(activity);
		LayoutParams params = activity.getWindow().getAttributes();
		if (!fullScreen) {
			// Clearing FLAG_LAYOUT_NO_LIMITS along with FLAG_FULLSCREEN lets the layout respect
			// the system bars again.
			params.flags &= ~LayoutParams.FLAG_FULLSCREEN;
			activity.getWindow().setAttributes(params);
			activity.getWindow().clearFlags(
					LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			// getActionBar is null for themes without an action bar, hence the guard in both
			// branches.
			if (activity.getActionBar() != null) {
				activity.getActionBar().show();
			}

			sp.edit().putBoolean("fullScreen", false).commit();
		} else {
			params.flags |= LayoutParams.FLAG_FULLSCREEN;
			activity.getWindow().setAttributes(params);
			activity.getWindow().addFlags(LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			if (activity.getActionBar() != null) {
				activity.getActionBar().hide();
			}

			sp.edit().putBoolean("fullScreen", true).commit();
		}
	}

	/**
	 * Unlike the View overload, this uses the activity's focused view, and it skips hiding when
	 * nothing has focus.
	 */
	public void visibleInputMethod(Activity activity, boolean visible) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (visible) {
			inputMethodManager.showSoftInput(activity.getCurrentFocus(),
					InputMethodManager.SHOW_IMPLICIT);
		} else {
			View focus = activity.getCurrentFocus();
			if (focus != null) {
				inputMethodManager.hideSoftInputFromWindow(
						focus.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	public void switchVisibleInputMethod(Context context) {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft input using show flags 0 and hide flag HIDE_NOT_ALWAYS.
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Get locale language.
	 * 
	 * @return The locale language.
	 */
	public String getLocaleLanguage() {
		Locale locale = Locale.getDefault();
		// Produces a string such as "en-US"; a locale with no country gives "en-".
		return String.format("%s-%s", locale.getLanguage(), locale.getCountry());
	}

	public String getLocaleLanguageSimple() {
		Locale locale = Locale.getDefault();
		return locale.getLanguage();
	}

	public boolean isChineseLanguage() {
		// True for every Chinese locale, whatever its country.
		return "zh".equalsIgnoreCase(getLocaleLanguageSimple());
	}

	/**
	 * Get the phone's number.<br>
	 * Note: The method result is not accurate, you should prepare other code to
	 * get it.
	 * 
	 * @param context
	 *            The context.
	 * @return Phone number.
	 */
	public String getPhoneNumber(Context context) {
		TelephonyManager phoneMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return phoneMgr.getLine1Number();
	}

	/**
	 * Get the phone model.
	 * 
	 * @return Phone model.
	 */
	public String getPhoneModel() {
		return Build.MODEL;
	}

	/**
	 * Get SDK version.
	 * 
	 * @return SDK version.
	 */
	public String getSdkVersion() {
		return Build.VERSION.SDK;
	}

	/**
	 * Get network type.
	 * 
	 * @param context
	 *            The context.
	 * @return Network type WIFI/GPRS...
	 */
	public String getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Null when there is no active network; otherwise a name such as "WIFI" or "MOBILE".
		return ni != null ? ni.getTypeName() : null;
	}

	/**
	 * Get location.<br>
	 * Notice: The method do not callback, if you want realtime GPS position you
	 * should get it.
	 * 
	 * @param context
	 *            The context.
	 * @return location's latitude and longitude.
	 */
	public double[] getLocation(Context context) {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Providers are tried in this order, and the first one with a cached fix wins. No new fix
		// is requested, and the result is null when none has a fix.
		String[] providers = { LocationManager.GPS_PROVIDER,
				LocationManager.NETWORK_PROVIDER,
				LocationManager.PASSIVE_PROVIDER };

		// The array named latitude holds latitude at index 0 and longitude at index 1.
		double latitude[] = null;

		for (String provider : providers) {
			Location location = lm.getLastKnownLocation(provider);
			if (location != null) {
				latitude = new double[2];
				latitude[0] = location.getLatitude();
				latitude[1] = location.getLongitude();
				break;
			}
		}

		return latitude;
	}

	/**
	 * Get available memory.
	 * 
	 * @param context
	 *            The context.
	 * @return Available memory.
	 */
	public long getMemory(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mInfo);
		// System-wide available memory in bytes.
		return mInfo.availMem;
	}

	/**
	 * Get SIM number.
	 * 
	 * @param context
	 *            The context.
	 * @return SIM number.
	 */
	public String getSimNo(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the SIM serial number and needs the phone-state permission.
		return manager.getSimSerialNumber();
	}

	/**
	 * Builds "<appName>/<appVersion> (Linux; Android <release>; <manufacturer> Build/<build id>)",
	 * taking the name and version from the two string resource ids.
	 */
	public String getUserAgentLikeChrome(Context context, int appNameId,
			int appVersionId) {
		StringBuilder builder = new StringBuilder();
		builder.append(context.getResources().getString(appNameId));
		builder.append("/");
		builder.append(context.getResources().getString(appVersionId));
		builder.append(" (Linux; ");
		builder.append("Android ");
		builder.append(android.os.Build.VERSION.RELEASE);
		builder.append("; ");

		builder.append(android.os.Build.MANUFACTURER);
		builder.append(" Build/");
		builder.append(android.os.Build.ID);
		builder.append(")");
		return builder.toString();
	}

	public String getUserAgent() {
		// Builds "<release>;<manufacturer> <build id>".
		return new StringBuilder().append(Build.VERSION.RELEASE).append(";")
				.append(Build.MANUFACTURER).append(" ").append(Build.ID)
				.toString();
	}

	public boolean checkPhoneValid(String phone) {
		boolean flag = false;
		// Passes when StringTool.isNull rejects it as null, matching [^0-9] returns an empty
		// result, and it has exactly 11 characters. For example, "12345678901" passes, while
		// "1234567890a" fails on the non-digit check.
		if (!StringTool.isNull(phone)
				&& RegExpTool.instance.match(phone, "[^0-9]").isEmpty()
				&& phone.length() == 11) {
			flag = true;
		}

		return flag;
	}

	@SuppressWarnings("deprecation")
	public String getCountryIso(Context context) {
		String countryIso = "";
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			// The SIM country code is a lowercase ISO code.
			countryIso = telephonyManager.getSimCountryIso();
		}
		// With no SIM country, this falls back to the configuration locale's country, which is
		// uppercase, so the case of the result depends on which source answered.
		if ("".equals(countryIso)) {
			countryIso = context.getResources().getConfiguration().locale
					.getCountry();
		}
		return countryIso.trim();
	}

	public String getMeta(String key, Context context) {
		String result = null;
		try {
			// GET_META_DATA is required for metaData to be filled. The result is null when there
			// is no meta-data block, the key is absent or the value is not a string.
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				result = info.metaData.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void setMeta(String key, String value, Context context) {
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			info.metaData.putString(key, value);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void visibleActionBarUpIcon(Activity activity, boolean visible) {

		activity.getActionBar().setDisplayHomeAsUpEnabled(visible);
	}

	public View customActionBar(Activity activity, int viewId) {
		// The container is passed as the parent so the root layout parameters of the XML are
		// resolved; attachToRoot false keeps the view out of it.
		LinearLayout container = new LinearLayout(activity);
		View view = LayoutInflater.from(activity).inflate(viewId, container,
				false);

		// Hides the home, up and title elements and enables custom display so the inflated view
		// fills the bar; the view is returned even when there is no action bar.
		if (activity != null && activity.getActionBar() != null) {
			activity.getActionBar().setDisplayHomeAsUpEnabled(false);
			activity.getActionBar().setHomeButtonEnabled(false);
			activity.getActionBar().setDisplayShowHomeEnabled(false);
			activity.getActionBar().setDisplayShowTitleEnabled(false);
			activity.getActionBar().setDisplayShowCustomEnabled(true);

			activity.getActionBar().setCustomView(view);
		}
		return view;
	}

	public int getActionBarHeight() {
		// The content frame's top minus the status bar height. Both values come from the laid-out
		// window, so call this after the first layout pass.
		return ToolContext
				.getInstance()
				.getActivity()
				.getWindow()
				.findViewById(android.R.id.content).getTop()
				- getStatusBarHeight();
	}

	public int getStatusBarHeight() {
		Rect frame = new Rect();
		ToolContext.getInstance().getActivity().getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame equals the status bar height while the bar is
		// shown.
		return frame.top;
	}

	public void hideInputMethodWhenPressEnter(final Context context, final View view) {
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					// Only the Enter key-down is consumed; the key-up and all other keys return
					// false and pass on.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						visibleInputMethod(context, view, false);
						result = true;
					}
					break;
				}
				return result;
			}
		});
	}
}
