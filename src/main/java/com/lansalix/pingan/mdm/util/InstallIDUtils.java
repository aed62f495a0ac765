/*
 * Provides an installation identifier that is generated once, stored as a file in the app's
 * private files directory, and then cached in memory. id() writes the file only when it is absent
 * and then always reads it back, so later runs return the stored text instead of building a new
 * value. The stored text is the UUID string that getUUID builds from telephony and Settings.Secure
 * values.
 */
package com.lansalix.pingan.mdm.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallIDUtils {
	private static final String INSTALLATION = "INSTALLATION";

	/**
	 * 安装标识
	 */
	private static String sID = null;

	/**
	 * Synchronized so that two concurrent first calls cannot both create the file. Any I/O or
	 * telephony exception is rethrown unchecked and leaves sID null, so the next call tries again.
	 */
	public synchronized static String id(Context context) {
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists()) {
					writeInstallationFile(installation, context);
				}
				sID = readInstallationFile(installation);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return sID;
	}

	private static String readInstallationFile(File installation)
			throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		// The whole file becomes the identifier; its length is cast to int to size the buffer.
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}

	private static void writeInstallationFile(File installation, Context context)
			throws IOException {
		byte[] uuid = getUUID(context).getBytes();
		FileOutputStream out = new FileOutputStream(installation);
		out.write(uuid);
		out.close();
	}

	private static String getUUID(Context context) {

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		// Prefixing with "" turns a null result into the text "null", so the hashCode calls below
		// cannot fail on a missing value.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		// The high 64 bits come from the ANDROID_ID hash, sign-extended. The low 64 bits put the
		// device id hash in the top half and the SIM serial hash in the bottom half. The
		// 0xffffffffL mask stops a negative hash from filling the top half: -1 becomes
		// 0x00000000ffffffff.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		String id = deviceUuid.toString();
		return id;
	}
}
