/*
 * Static helpers for a phone and messaging client. They sort dialled numbers into short VoIP,
 * mobile and landline forms, and launch dial, SMS, email and clipboard actions through Intents.
 * The rest are small formatting, device-info, version-compare and file-cache utilities. The number
 * checks feed the call menu: showPop filters out short and video numbers, then doShowPop builds a
 * PupDialog whose item clicks go to onCallCellphone, sendSMS or the clipboard. getDataFromCache
 * and saveDataToCache1 share one format, a single Java-serialized object in an app-private file
 * named by the key. lastClickTime is the one non-final static field, and every caller of
 * isFastDoubleClick shares it.
 */
package com.garnonia.mo.client.module.moworkmain.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.widgets.views.PupDialog;
import com.pingan.paimkit.common.userdata.PMDataManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoUtilites {
    /**
     * In metres; gps2m multiplies the central angle in radians by this to get a distance in
     * metres.
     */
    private static final double EARTH_RADIUS = 6378137;

    public static final String AUDIO_RATE = "64";

    /**
     * Values for the type argument of showPop and doShowPop. DEFALT and TELPHONE select the call,
     * dial-with-prefix and copy menu. Any other value, such as DELETETMOBILEPHONE, selects the
     * call, copy and SMS menu.
     */
    public final static int DEFALT = 0; // 默认样式
    public final static int TELPHONE = 1; // 电话--用来区分拨打小号，手机号，是为了只有从座机拨打才验证座机格式是否正确

    public final static int DELETETMOBILEPHONE = 2; // 删除手机号

    /**
     * True for the exact number 60000, for six-character numbers starting with a prefix in
     * SIX_VIDEO_NUMBERS, and for seven-character numbers starting with a prefix in
     * SEVEN_VIDEO_NUMBERS. For example 668123 and 1003456 match and 12345 does not. Null gives
     * false.
     */
    public static boolean isVideoCallEnabled(String phoneNum) {
        if (phoneNum != null && phoneNum.equals("60000")) {
            return true;
        } else if (phoneNum != null && phoneNum.length() == 6) {
            for (String number : SIX_VIDEO_NUMBERS) {
                if (phoneNum.startsWith(number)) {
                    return true;
                }
            }
        } else if (phoneNum != null && phoneNum.length() == 7) {
            for (String number : SEVEN_VIDEO_NUMBERS) {
                if (phoneNum.startsWith(number)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 六位voip号
     */
    public static final String[] SIX_VIDEO_NUMBERS = { "68", "69", "663", "666", "667", "668" };
    /**
     * 七位voip号
     */
    public static final String[] SEVEN_VIDEO_NUMBERS = { "1000", "1001", "1002", "1003", "1004", "1005", "1006",
            "1007", "1008", "1009" };

    /**
     * 发送邮件
     * 
     * @param context
     * @param email
     */
    public static final void onSendEmail(Context context, String email) {
        // Delegates with no CC, subject or body, so only the mailto address is set.
        onSendEmail(context, email, null, null, null);
    }

    /**
     * 发送邮件
     * 
     * @param context
     * @param CCemail
     *            ：抄送人email
     * @param email
     *            :邮箱地址,只允许有一个
     * @param content
     * @param subject
     */
    public static final void onSendEmail(Context context, String email, String CCemail, String subject, String content) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // A null address yields a bare mailto: URI rather than mailto:null.
            intent.setData(Uri.parse("mailto:" + (email == null ? "" : email)));
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, content);
            // NEW_TASK is needed when context is not an Activity; CLEAR_TASK together with it
            // starts the mail app in a fresh task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            // Reached when no installed app handles ACTION_SENDTO with a mailto URI.
            Toast.makeText(context, context.getString(R.string.email_client_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发送邮件方法
     * 
     * @param content
     *            内容
     * @param subject
     * @param receiverArray
     *            收件人邮件
     * @param context
     *            上下文
     */
    public static final void onSendEmail(Context context, String[] receiverArray, String subject, String content) {
        try {
            // ACTION_SEND with the message/rfc822 type asks for apps that handle email messages.
            // Unlike the mailto overload, EXTRA_EMAIL here can carry several recipients.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("message/rfc822");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, receiverArray);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, content);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.email_client_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断邮箱是否设置
     * 
     * @param context
     * @return
     */
    public static boolean isSetEmailAccout(Context context) {
        // Returns true as soon as any device account name has email-address form. The account type
        // is not checked, so accounts of any kind count.
        Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8
        Account[] accounts = AccountManager.get(context).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                String possibleEmail = account.name;
                String type = account.type;
                return true;
            }
        }
        return false;
    }

    /**
     * 直接拨打手机号码
     * 
     * @param phoneNumber
     */
    public static final void onCallCellphone(final Context context, String phoneNumber) {
        try {
            // ACTION_CALL places the call at once without showing the dialer first.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 弹出拨打电话号码的框
     * 
     * @param phoneNumber
     */
    public static final void onViewCallPhone(final Context context, String phoneNumber) {
        try {
            // ACTION_VIEW on a tel: URI opens the dialer with the number filled in, leaving the
            // user to press call.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds and shows a bottom-anchored PupDialog for phone. For PupDialog menu 0 (DEFALT or
     * TELPHONE), item 0 is a direct call, 1 is a call with number rewriting and 2 is copy. For
     * menu 26, item 0 is call, 1 is copy and 2 is SMS. The index-to-action mapping here must match
     * the item order of those menus.
     */
    public static void doShowPop(final Context context, View view, final String phone, final String title,
            final int type) {
        PupDialog dialog = new PupDialog(context);
        if (type == DEFALT || type == TELPHONE) {
            dialog.setPup(0, new PupDialog.PupEvent() {
                @Override
                public void onEventItemClick(PupDialog pupDialog, View view, int index) {
                    switch (index) {
                    case 0:
                        onCallCellphone(context, phone);
                        break;
                    case 1:
                        String pp = phone;
                        // For TELPHONE the number is dialled unchanged, but it is refused with a
                        // toast when its last six characters are not all digits. Numbers shorter
                        // than six characters skip the check.
                        if (type == 1) {// 从座机拨打的才需要验证
                            if (!TextUtils.isEmpty(pp) && pp.length() >= 6
                                    && !pp.substring(pp.length() - 6, pp.length()).matches("[0-9]*")) {
                                Toast.makeText(context, context.getString(R.string.phone_num_is_err),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            // For DEFALT, a +86 is removed and a dial prefix added: 9 before a
                            // number already starting with 0, 90 otherwise; then every non-digit
                            // is dropped. So "0755-1234567" becomes "90755-1234567", then
                            // "907551234567". And "+86 13800000000" becomes " 13800000000", then
                            // "90 13800000000", then "9013800000000".
                            if (pp.startsWith("+86")) {
                                pp = pp.replaceAll("\\+86", "");
                            }
                            if (pp.startsWith("0")) {
                                pp = "9" + pp;
                            } else {
                                pp = "90" + pp;
                            }
                            pp = pp.replaceAll("[^0-9]", "");
                        }
                        onCallCellphone(context, pp);
                        break;
                    case 2:
                        ClipboardManager clipboard = (ClipboardManager) context
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        // trim() drops surrounding whitespace before copying; hasPrimaryClip then
                        // confirms the clipboard holds a clip.
                        ClipData clip = ClipData.newPlainText("", phone.trim());
                        clipboard.setPrimaryClip(clip);
                        if (clipboard.hasPrimaryClip()) {
                            Toast.makeText(context, context.getString(R.string.copy_successful), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(context, context.getString(R.string.copy_fail), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                    }
                }
            });
        } else {
            dialog.setPup(26, new PupDialog.PupEvent() {
                @Override
                public void onEventItemClick(PupDialog pupDialog, View view, int index) {
                    switch (index) {
                    case 0:
                        onCallCellphone(context, phone);
                        break;
                    case 1:
                        ClipboardManager clipboard = (ClipboardManager) context
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("", phone.trim());
                        clipboard.setPrimaryClip(clip);
                        if (clipboard.hasPrimaryClip()) {
                            Toast.makeText(context, context.getString(R.string.copy_successful), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(context, context.getString(R.string.copy_fail), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        // Opens the SMS composer addressed to phone with an empty body.
                        sendSMS(context, phone, "");
                        break;
                    default:
                        break;
                    }
                }
            });
        }
        // Anchored at the bottom centre of the window containing view, with no offset.
        dialog.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Entry point for the number menu. The soft keyboard is hidden first. Six-character numbers,
     * and any number isVideoCallEnabled accepts, get no menu and the method returns silently.
     * phone must be non-null, since length() is called before any check.
     */
    public static void showPop(final Activity activity, View view, final String phone, final String title,
            final int type) {
        UiUtilities.hideInputMethod(activity);
        if (phone.length() == 6 || isVideoCallEnabled(phone)) {
            return;
        }
        doShowPop(activity, view, phone, title, type);
    }

    /**
     * 发送短信
     * 
     * @param phone
     * @param msg
     */
    public static void sendSMS(Context context, String phone, String msg) {
        // smsto: with the sms_body extra opens a composer addressed to phone with msg prefilled.
        Uri smsToUri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", msg);
        context.startActivity(intent);
    }

    /**
     * 是否手机
     * 
     * @param phoneNum
     * @return
     */
    public static boolean isMobile(String phoneNum) {
        // Matches exactly eleven characters: a leading 1, one character from the class [3,4,5,8],
        // then nine digits. For example 13812345678 matches and 12812345678 does not.
        String regEx = "^[1][3,4,5,8][0-9]{9}$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(phoneNum);
        return matcher.matches();
    }

    /**
     * 判断是否是本地电话
     * 
     * @param phone
     * @return
     */
    public static boolean isPhone(String phone) {
        // Strings longer than nine characters must be area-code form: 0, a non-zero digit, one or
        // two more digits, a hyphen, then 5 to 10 digits, as in 010-12345678. Shorter ones must be
        // 6 to 9 digits not starting with 0, as in 6123456.
        Pattern pattern1 = Pattern.compile("^[0][1-9][0-9]{1,2}-[0-9]{5,10}$");
        Pattern pattern2 = Pattern.compile("^[1-9]{1}[0-9]{5,8}$");

        if (phone.length() > 9) {
            Matcher matcher = pattern1.matcher(phone);
            return matcher.matches();
        } else {
            Matcher matcher = pattern2.matcher(phone);
            return matcher.matches();
        }
    }

    /**
     * 判断是否是sip调用
     * 
     * @param phone
     * @return
     */
    public static boolean isSipNumBer(String phone) {
        // Broader than isVideoCallEnabled: 60000, any six-character number starting with 6 and any
        // seven-character number starting with 1 all count. For example 612345 is a SIP number
        // here but not a video number.
        if (TextUtil.isEmpty(phone)) {
            return false;
        } else if (phone.equals("60000")) {
            return true;
        }
        else if ((phone.length() == 6 && phone.startsWith("6"))
                || (phone.length() == 7 && phone.startsWith("1"))) {
            return true;
        }
        return false;
    }

    /**
     * 转换时间字符串为时、分、秒格式
     * 
     * @param timeStr
     *            xx:xx:xx
     * @return　例如：xx时x分xx秒
     */
    public static String toTimeStr(String timeStr) {
        StringBuilder time = new StringBuilder();
        // Expects three colon-separated integer fields. "01:02:03" gives h=1, m=2, s=3 and yields
        // 1 with the hour label, 2 with the minute label and 3 with the second label; "00:00:05"
        // yields only 5 with the second label.
        String[] ts = timeStr.split(":");
        int h = ts.length == 0 ? 0 : Integer.parseInt(ts[0]);
        int m = ts.length == 0 ? 0 : Integer.parseInt(ts[1]);
        int s = ts.length == 0 ? 0 : Integer.parseInt(ts[2]);
        if (h > 0) { // 显示小时
            time.append(h).append(
                    PMDataManager.getInstance().getContext().getString(R.string.label_time_hour_desc));
        }
        if (m > 0) { // 显示分钟
            time.append(m).append(PMDataManager.getInstance().getContext().getString(R.string.label_time_minute));
        }
        // Seconds are appended whenever s is not negative, so "00:00:00" still gives 0 with the
        // second label.
        if (s > 0 || s == 0) { // 秒为0或大于0显示秒字段
            time.append(s).append(PMDataManager.getInstance().getContext().getString(R.string.label_time_second));
        }
        return time.toString();
    }

    /***
     * 判断sim卡是否能用
     * 
     * @param context
     * @return
     */
    public static boolean isCanUseSim(Context context) {
        boolean isCanUse = true;
        try {
            // Only SIM_STATE_READY counts as usable; absent, locked or unknown states give false.
            TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // 仅在sim卡就位时可用
            isCanUse = TelephonyManager.SIM_STATE_READY == mgr.getSimState();
        } catch (Exception e) {
            // Any exception, including a missing telephony service, is reported as unusable.
            e.printStackTrace();
            isCanUse = false;
        }
        return isCanUse;
    }

    /**
     * 根据两个经纬度算长度，单位m
     * 
     * @param lat_a
     * @param lng_a
     * @param lat_b
     * @param lng_b
     * @return
     */
    public static double gps2m(double lat_a, double lng_a, double lat_b,

    double lng_b) {
        // Haversine formula: a and b are the latitude and longitude differences in radians, and s
        // becomes the central angle between the two points.
        double radLat1 = (lat_a * Math.PI / 180.0);
        double radLat2 = (lat_b * Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = (lng_a - lng_b) * Math.PI / 180.0;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimal places: 123.456789 m becomes round(1234567.89) = 1234568, then
        // 123.4568.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    /**
     * Reads back one object that saveDataToCache1 wrote under the same key in the app's private
     * files directory. Returns null when context is null, the file is missing or deserialization
     * fails. The caller casts the result to the type that was saved.
     */
    public static Object getDataFromCache(Context context, String key) {
        Object obj = null;
        if (context != null) {
            InputStream tis = null;
            ObjectInputStream bi = null;
            try {
                tis = context.openFileInput(key);
                bi = new ObjectInputStream(tis);
                obj = bi.readObject();
                bi.close();
                tis.close();
            } catch (Exception e) {
                // Both streams are closed quietly here; closeQuietly skips nulls, which covers a
                // failure before either stream was opened.
                e.printStackTrace();
                closeQuietly(bi);
                closeQuietly(tis);
            }
        }
        return obj;
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null, whitespace-only strings, and empty Lists or Maps count as empty. Any other non-null
     * object, including empty arrays and Sets, is not empty.
     */
    public static boolean isEmpty(Object obj) {
        boolean ret = true;
        if (obj == null) {
            return ret;
        } else if (obj instanceof String) {
            ret = (String.valueOf(obj).trim().length() == 0);
        } else if (obj instanceof List) {
            ret = ((List<?>) obj).isEmpty();
        } else if (obj instanceof Map) {
            ret = ((Map<?, ?>) obj).isEmpty();
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Serializes obj into an app-private file named key; openFileOutput without append replaces
     * earlier content. obj must be Serializable, and a null context or obj writes nothing.
     */
    public static void saveDataToCache1(Context context, String key, Object obj) {
        if (context != null && obj != null) {
            FileOutputStream tos = null;
            ObjectOutputStream bos = null;
            try {
                File f = new File(key);
                if (f.exists()) {
                    f.delete();
                }
                tos = context.openFileOutput(key, Context.MODE_PRIVATE);
                bos = new ObjectOutputStream(tos);
                bos.writeObject(obj);
                bos.flush();
                bos.close();
                tos.close();
            } catch (Exception e) {
                e.printStackTrace();
                closeQuietly(bos);
                closeQuietly(tos);
                // Removes a partly written file, so a later getDataFromCache finds no file rather
                // than a truncated stream.
                context.deleteFile(key);
            }
        }
    }

    /**
     * 将米转成公里
     * 
     * @param m
     * @return
     */
    public static String mToKm(int m) {
        // At 1000 m or more the value is rounded to one decimal in km: 1549 gives round(15.49) =
        // 15, then 1.5 with the km label. 999, or any negative value, stays in metres as the
        // number with the meter label.
        float fm = (float) m;
        if (fm / 1000 >= 1) {
            float f = (float) (Math.round(fm / 100.0) / 10.0); // 保留一位小数
            return f + PMDataManager.getInstance().getContext().getString(R.string.unit_km);
        } else {
            return m + PMDataManager.getInstance().getContext().getString(R.string.unit_meter);
        }
    }

    /**
     * 计算几点钟
     * 
     * @param second
     * @return
     */
    public static String caculateClock(int second) {
        // Adds second to the current local time and formats it as 24-hour HH:mm; at 13:50 an
        // argument of 900 gives 14:05. Negative values give an earlier time.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.SECOND, second);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(c.getTime());
    }

    /**
     * 获取手机品牌+型号+操作系统版本号 例如:samsung-GT-I8552_android4.0.4
     * 
     * @return
     */
    public static String getDeviceNameAndVersion() {
        // Brand and model joined by a hyphen, then an underscore, "android" and the release
        // string.
        String phone = Build.BRAND + "-" + Build.MODEL;
        String version = "android" + Build.VERSION.RELEASE;
        return phone + "_" + version;
    }

    /**
     * 操作系统版本号
     * 
     * @return
     */
    public static String getosModel() {
        return "android" + Build.VERSION.RELEASE;
    }

    /**
     * 序列号
     * 
     * @return
     */
    public static String getSerial() {
        return Build.SERIAL;
    }

    /**
     * 获取手机品牌 例如:Samsung_GT-I8552
     * 
     * @return
     */
    public static String getbrand() {
        return Build.BRAND + "_" + Build.MODEL;
    }

    /**
     * Time in ms of the last click that isFastDoubleClick accepted; shared by all callers, so
     * clicks on different views count against each other.
     */
    private static long lastClickTime;

    /**
     * Returns true for a call within 500 ms of the last accepted click and leaves the timestamp
     * unchanged, so a burst of taps is measured from its first tap. A zero or negative gap, such
     * as after a clock change, counts as a normal click.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 用空格平分字符串
     * 
     * @param str
     * @return
     */
    public static String formatString(String str) {
        StringBuilder builder = new StringBuilder();
        builder.append(str);
        // Inserts one space at length/2, so with odd lengths the extra character falls on the
        // right: abcde gives ab cde, abcd gives ab cd.
        builder.insert(str.length() / 2, " ");
        return builder.toString();
    }

    /**
     * 用空格平分字符串
     * 
     * @param str
     * @return
     */
    public static String[] formatStrArray(String[] str) {
        if (null == str) {
            return null;
        }
        String[] returnValue = null;
        List<String> list_str = new ArrayList<String>();
        for (String s : str) {
            StringBuilder builder = new StringBuilder();
            builder.append(s);
            builder.insert(s.length() / 2, " ");
            list_str.add(builder.toString());
        }
        // toArray(str) stores the results back into the argument array, since it is exactly large
        // enough. The caller's array is overwritten, and that same array is returned.
        returnValue = list_str.toArray(str);
        return returnValue;
    }

    /**
     * 从startIndex起读取到下一个'.'之前的数字
     * 
     * @return [数值, 结束位置]
     */
    public static int[] getValue(String verison, int startIndex) {
        // Returns {number, index of the terminating '.' or the string length}; callers resume at
        // value[1] + 1. For example "1.23.4" from index 2 gives {23, 4}. An empty field, such as
        // two adjacent dots, makes parseInt throw NumberFormatException.
        int[] value = new int[2];
        StringBuilder result = new StringBuilder();
        int i = startIndex;
        for (; i < verison.length() && verison.charAt(i) != '.'; i++) {
            result.append(verison.charAt(i));
        }
        value[0] = Integer.parseInt(result.toString());
        value[1] = i;
        return value;
    }

    public static final int REQUEST_CODE_REDAIRY = 17;

    /**
     * 判断版本号
     * 
     * @param newestVersion
     * @param currentVersion
     * @return
     */
    public static boolean hasNewVersion(String newestVersion, String currentVersion) {
        boolean hasNew = false;
        if (TextUtils.isEmpty(newestVersion) || TextUtils.isEmpty(currentVersion)) {
            return hasNew;
        }
        String[] currentVersions = currentVersion.split("\\.");
        String[] newestVersions = newestVersion.split("\\.");
        if (newestVersions.length < 3 || currentVersions.length < 3) {
            return hasNew;
        }

        // The answer used when every compared part is equal: a newest version with more parts
        // counts as newer. The loop then runs over the shorter array so both indexes stay in
        // range.
        hasNew = newestVersions.length > currentVersions.length;

        int maxIndex = hasNew ? currentVersions.length : newestVersions.length;
        for (int i = 0; i < maxIndex; i++) {
            try {
                int newVerton = Integer.parseInt(newestVersions[i]);
                int oldVerton = Integer.parseInt(currentVersions[i]);
                if (newVerton > oldVerton) {
                    hasNew = true;
                    break;
                } else if (newVerton == oldVerton) {
                    continue;
                } else {
                    hasNew = false;
                    break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                hasNew = false;
                break;
            }
        }
        return hasNew;
    }
}
