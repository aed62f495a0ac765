/*
 * Receives remote device-management commands, carries them out on the device, and reports each
 * outcome to a server as plist XML. Device identifiers (UDID, push magic, token) are cached in
 * static fields the first time init or a getter runs. Commands enter through the excute overloads.
 * The map form reads RequestType and CommandUUID, answers information queries itself, and passes
 * any other type to the string form, which dispatches to a handle method. Handlers build their
 * reply with genResult, which reads the shared CommandUUID and UDID fields. sendResult then posts
 * the reply to RequestUrl_Result, which must be set beforehand or nothing is sent.
 */
package com.lansalix.pingan.mdm.logic.manager;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.lansalix.common.Http;
import com.lansalix.pingan.mdm.util.AppUtils;
import com.lansalix.pingan.mdm.util.DeviceUuid;
import com.lansalix.pingan.mdm.util.InstallIDUtils;
import com.lansalix.pingan.mdm.util.MDMUtils;
import com.lansalix.pingan.mdm.util.PhoneTools;
import com.lansalix.pingan.mdm.util.UtilLog;

import java.io.IOException;
import java.util.HashMap;

/**
 * <pre>
 * 功能描述: 远程控制命令管理
 * </pre>
 */
public class MDMManager {

    /**
     * genResult reads this field directly, so it stays null until init or getUDID runs, and until
     * then String.format writes the text null into replies.
     */
    static String UDID = null;
    /**
     * Id of the command being answered, shared across calls. Each excute overload and
     * StrategyManager overwrite it, and genResult reads whatever value was stored last.
     */
    public static String CommandUUID = "";
    static String pushMagic = null;
    static String token = null;
    /**
     * Endpoint for every reply. While it is null, sendResult only logs and the reply is dropped.
     */
    public static String RequestUrl_Result = null;

    /**
     * Each identifier is filled only while it is still null, so repeated calls keep the first
     * values. The context is then passed on to MDMUtils.init.
     */
    public static void init(Context context) {
        if (pushMagic == null)
            pushMagic = InstallIDUtils.id(context);
        if (UDID == null)
            UDID = new DeviceUuid(context).getDeviceUuid().toString();
        if (token == null)
            token = PhoneTools.getToken(context);
        if (!MDMUtils.init(context)) {
            if (context instanceof Activity) {
            }
        }
    }

    /**
     * Lazy getter: the token is fetched from PhoneTools only on the first call and cached
     * afterwards.
     */
    public static String getToken(Context context) {
        if (token == null) {
            token = PhoneTools.getToken(context);
        }
        return token;
    }

    /**
     * Lazy getter that caches InstallIDUtils.id on first use.
     */
    public static String getPushMagic(Context context) {
        if (pushMagic == null) {
            pushMagic = InstallIDUtils.id(context);
        }
        return pushMagic;
    }

    /**
     * Lazy getter. It fills the same field genResult reads, so calling it before a reply avoids a
     * null UDID.
     */
    public static String getUDID(Context context) {
        if (UDID == null) {
            UDID = new DeviceUuid(context).getDeviceUuid().toString();
        }
        return UDID;
    }

    /**
     * Maps a command name to its handler, and ClearPasscode clears the passcode by setting an
     * empty password. Unknown names leave result null, and so does any handler whose action
     * failed, because genResult returns null for codes other than "0". In both cases nothing is
     * sent.
     */
    public static void excute(Context context, String command) {
        String result = null;
        if ("DeviceLock".equals(command))
            result = handlelockNow(context);
        else if ("ClearPasscode".equals(command))
            result = handleSetPassword(context, "");
        else if ("EraseDevice".equals(command))
            result = handledDataWipe(context);
        else if ("RingDown".equals(command))
            result = handledStartAlarm(context);
        if (result != null) {
            sendResult(result);
        }
    }

    public static void sendResult(String result) {
        if (RequestUrl_Result == null) {
            UtilLog.i("sendResult is not send.please set Parameter-->'RequestUrl_Result'");
        } else {
            try {
                // The callbacks only log the server response. An exception thrown while starting
                // the post is printed and swallowed, so the caller never learns of it.
                new Http(true).postXmlAsyn(
                        RequestUrl_Result,
                        result,
                        new Http.HttpCallBack() {

                            @Override
                            public void onSuccess(String msg) {
                                UtilLog.d(String.format("result->onSuccess= %s", msg));
                            }

                            @Override
                            public void onFailure(String msg) {
                                UtilLog.d(String.format("result->onFailure= %s", msg));
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The id is stored first so that the reply built inside the two-argument excute carries it.
     */
    public static void excute(Context context, String command, String commandUuid) {
        CommandUUID = commandUuid;
        excute(context, command);
    }

    /**
     * Only code "0" produces a document: an Acknowledged plist with the current CommandUUID and
     * UDID. Any other code returns null, e.g. genResult("1") gives null, which excute treats as
     * nothing to send.
     */
    public static String genResult(String errCode) {
        if ("0".equals(errCode)) {
            return String.format(
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                            "<!DOCTYPE plist>" +
                            "<plist version=\"1.0\">" +
                            "<dict>" +
                            "<key>CommandUUID</key>" +
                            "<string>%s</string>" +
                            "<key>Status</key>" +
                            "<string>Acknowledged</string>" +
                            "<key>UDID</key>" +
                            "<string>%s</string>" +
                            "</dict>" +
                            "</plist>", CommandUUID, UDID);
        }
        return null;
    }

    /**
     * Always acknowledged, since no outcome of lockNow is checked.
     */
    public static String handlelockNow(Context context) {
        MDMUtils.lockNow(context);
        return genResult("0");
    }

    /**
     * The SDK string must parse as an integer or parseInt throws, and state must be non-null
     * because equals is called on it. An SDK below 14, an unknown state, or a failed toggle all
     * produce genResult("1"), which is null.
     */
    public static String handleControldev(Context context, String state) {
        String str;
        if (Integer.parseInt(PhoneTools.getSoftSDK()) < 14) {
            UtilLog.d("mdm->sdk versin must 14 above");
            str = genResult("1");
        } else if (state.equals("disable")) {
            str = MDMUtils.cameraDisabled(context) ? genResult("0") : genResult("1");
        } else if (state.equals("enable")) {
            str = MDMUtils.cameraEnabled(context) ? genResult("0") : genResult("1");
        } else {
            str = genResult("1");
        }
        return str;
    }

    /**
     * The boolean from setPassword picks the code, so false yields null and no reply.
     */
    public static String handleSetPassword(Context context, String pwd) {
        return MDMUtils.setPassword(context, pwd) ? genResult("0") : genResult("1");
    }

    /**
     * A false result from wipeData yields null, so no reply is sent.
     */
    public static String handledDataWipe(Context context) {
        return MDMUtils.wipeData(context) ? genResult("0") : genResult("1");
    }

    /**
     * Re-enables the camera. The result string is discarded, so nothing is reported.
     */
    public static void handledRecover(Context context) {
        handleControldev(context, "enable");
    }

    /**
     * Raises the ring stream to its maximum, plays the default alarm sound once on that stream,
     * and vibrates. It returns an acknowledged reply even when playback setup threw IOException.
     */
    public static String handledStartAlarm(Context context) {
        synchronized (context) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            final int max_music_vol = am.getStreamMaxVolume(AudioManager.STREAM_RING);
            // Flag 0 changes the volume without showing volume UI or playing a feedback sound.
            am.setStreamVolume(AudioManager.STREAM_RING, max_music_vol, 0);

            Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

            final MediaPlayer mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(context, alert);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                mMediaPlayer.setLooping(false);
                // prepare is synchronous, so start can follow immediately.
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                // The player is stopped and released 15 000 ms later on the main thread, whether
                // or not the sound has finished. This bounds how long the alert lasts.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mMediaPlayer.stop();
                        mMediaPlayer.release();

                    }
                }, 15 * 1000);
            } catch (IOException e) {
                e.printStackTrace();
                // On a setup failure the player is released at once, because the delayed release
                // was never scheduled.
                mMediaPlayer.release();
            }

            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern alternates off and on durations: wait 100 ms, vibrate 400 ms, wait 100
            // ms, vibrate 400 ms. Repeat index -1 plays it once.
            v.vibrate(new long[]{100, 400, 100, 400}, -1);
            return genResult("0");
        }
    }

    /**
     * CommandUUID from the map replaces the shared id before any reply is built.
     * ClearInternalStorage sends no reply, and any unlisted type goes to the command dispatcher.
     */
    public static void excute(Context context, HashMap<String, String> map) {
        String requestType = map.get("RequestType");
        CommandUUID = map.get("CommandUUID");
        if ("DeviceInformation".equals(requestType)) {
            // Values fill the %s slots in order: CommandUUID, client version, client name, IMEI,
            // IMSI, CPU, model, manufacturer, SDK level, OS version, DeviceName built as
            // model_manufacturer, root flag, phone number, and UDID. A new key needs its argument
            // added at the matching position.
            String xml = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                    "<!DOCTYPE plist>" +
                    "<plist version=\"1.0\">" +
                    "<dict>" +
                    "<key>CommandUUID</key>" +
                    "<string>%s</string>" +
                    "<key>QueryResponses</key>" +
                    "<dict>" +
                    "<key>ClientVersion</key>" +
                    "<string>%s</string>" +
                    "<key>ClientName</key>" +
                    "<string>%s</string>" +

                    "<key>IMEI</key>" +
                    "<string>%s</string>" +
                    "<key>IMSI</key>" +
                    "<string>%s</string>" +

                    "<key>CpuInfo</key>" +
                    "<string>%s</string>" +
                    "<key>ModelName</key>" +
                    "<string>%s</string>" +
                    "<key>ManufacturerName</key>" +
                    "<string>%s</string>" +
                    "<key>SoftSDK</key>" +
                    "<string>%s</string>" +
                    "<key>OSVersion</key>" +
                    "<string>%s</string>" +
                    "<key>DeviceName</key>" +
                    "<string>%s</string>" +
                    "<key>IsRoot</key>" +
                    "<string>%s</string>" +
                    "<key>PhoneNumber</key>" +
                    "<string>%s</string>" +
                    "</dict>" +
                    "<key>Status</key>" +
                    "<string>Acknowledged</string>" +
                    "<key>UDID</key>" +
                    "<string>%s</string>" +
                    "</dict>" +
                    "</plist>", CommandUUID, PhoneTools.getClientVersion(context), PhoneTools.getClientName(context),
                    PhoneTools.getIMEI(context), PhoneTools.getIMSI(context),
                    PhoneTools.getCpuInfo(), PhoneTools.getModelName(), PhoneTools.getManufacturerName(), PhoneTools.getSoftSDK(), PhoneTools.getSoftSDKVersion(), (PhoneTools.getModelName() + "_" + PhoneTools.getManufacturerName()), AppUtils.isRoot(), PhoneTools.getPhoneNumber(context),
                    getUDID(context));
            sendResult(xml);
        } else if ("InstalledApplicationList".equals(requestType)) {
            // The getAppList output is inserted as-is between the array tags, without escaping.
            String xmlApps = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                            "<!DOCTYPE plist >" +
                            "<plist version=\"1.0\">" +
                            "<dict>" +
                            "<key>CommandUUID</key>" +
                            "<string>%s</string>" +
                            "<key>InstalledApplicationList</key>" +
                            "<array>%s</array>" +
                            "<key>Status</key>" +
                            "<string>Acknowledged</string>" +
                            "<key>UDID</key>" +
                            "<string>%s</string>" +
                            "</dict>" +
                            "</plist>", CommandUUID,
                    AppUtils.getAppList(context), getUDID(context));
            sendResult(xmlApps);
        } else if ("DeviceInformationAndInstalledApplicationList".equals(requestType)) {
            // Same document as the DeviceInformation branch.
            String xml = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                    "<!DOCTYPE plist>" +
                    "<plist version=\"1.0\">" +
                    "<dict>" +
                    "<key>CommandUUID</key>" +
                    "<string>%s</string>" +
                    "<key>QueryResponses</key>" +
                    "<dict>" +
                    "<key>ClientVersion</key>" +
                    "<string>%s</string>" +
                    "<key>ClientName</key>" +
                    "<string>%s</string>" +

                    "<key>IMEI</key>" +
                    "<string>%s</string>" +
                    "<key>IMSI</key>" +
                    "<string>%s</string>" +

                    "<key>CpuInfo</key>" +
                    "<string>%s</string>" +
                    "<key>ModelName</key>" +
                    "<string>%s</string>" +
                    "<key>ManufacturerName</key>" +
                    "<string>%s</string>" +
                    "<key>SoftSDK</key>" +
                    "<string>%s</string>" +
                    "<key>OSVersion</key>" +
                    "<string>%s</string>" +
                    "<key>DeviceName</key>" +
                    "<string>%s</string>" +
                    "<key>IsRoot</key>" +
                    "<string>%s</string>" +
                    "<key>PhoneNumber</key>" +
                    "<string>%s</string>" +
                    "</dict>" +
                    "<key>Status</key>" +
                    "<string>Acknowledged</string>" +
                    "<key>UDID</key>" +
                    "<string>%s</string>" +
                    "</dict>" +
                    "</plist>", CommandUUID, PhoneTools.getClientVersion(context), PhoneTools.getClientName(context),
                    PhoneTools.getIMEI(context), PhoneTools.getIMSI(context),
                    PhoneTools.getCpuInfo(), PhoneTools.getModelName(), PhoneTools.getManufacturerName(), PhoneTools.getSoftSDK(), PhoneTools.getSoftSDKVersion(), (PhoneTools.getModelName() + "_" + PhoneTools.getManufacturerName()), AppUtils.isRoot(), PhoneTools.getPhoneNumber(context),
                    getUDID(context));
            String xmlApps = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                            "<!DOCTYPE plist >" +
                            "<plist version=\"1.0\">" +
                            "<dict>" +
                            "<key>CommandUUID</key>" +
                            "<string>%s</string>" +
                            "<key>InstalledApplicationList</key>" +
                            "<array>%s</array>" +
                            "<key>Status</key>" +
                            "<string>Acknowledged</string>" +
                            "<key>UDID</key>" +
                            "<string>%s</string>" +
                            "</dict>" +
                            "</plist>", CommandUUID,
                    AppUtils.getAppList(context), getUDID(context));
            // Both documents go out in one post, joined by a comma rather than merged into a
            // single plist.
            sendResult(xml + "," + xmlApps);
        } else if ("ClearInternalStorage".equals(requestType)) {
            //清除内存文件
            MDMUtils.deleteInternalStorage(context);
        } else
            excute(context, requestType, CommandUUID);

    }

}
