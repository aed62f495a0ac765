/*
 * Static helpers that protect an app's screens and files. They toggle the window secure flag, tile
 * a watermark over an activity, block text selection and long-press, blank the clipboard, and
 * encrypt strings with AES or SM2 and files through the Mlink streams. Device state comes from a
 * native probe for a su binary, a sorted list of installed apps, and MDMInit, which reads or
 * stores the user id in Config before starting the MDM checks. State lives in static fields:
 * queryAppInfo must run before getAppInfo because both use the PackageManager held in pm, and
 * readLocalJson fills the config fields from the bundled config.json.
 */
package com.lansalix.pingan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansalix.common.AES.AESUtils;
import com.lansalix.common.AES.MYBase64;
import com.lansalix.common.Config;
import com.lansalix.common.FileInputMlink;
import com.lansalix.common.FileOutputMlink;
import com.lansalix.common.NetCmd;
import com.lansalix.common.RotateTextView;
import com.lansalix.common.SM.SM2Utils;
import com.lansalix.common.SM.Util;
import com.lansalix.model.AppInfo;
import com.lansalix.pingan.mdm.logic.MDM;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MLinkUtils {
	/**
	 * Raw text of config.json as last read by readLocalJson; it is empty if the asset could not be
	 * read.
	 */
	private static String dataStr = "";
    /**
     * Filled by readLocalJson from config.json and null until it succeeds for that key.
     */
    private static Boolean screenShotEnable;
    private static Boolean copyEnable;
    private static Boolean createWatermark;
    private static String watermarklabel = "";
    private static JSONObject dataJson;
    /**
     * Window of the activity most recently passed to screenShotEnable; each call overwrites it.
     */
    private static Window window;
    /**
     * Set only by queryAppInfo and then read by getAppInfo, so the two must be called in that
     * order.
     */
    private static PackageManager pm;
    
    /**
     * getRootAhth treats a return of -1 as "could not be opened".
     */
    public static native int  NativeFileOpen(String strPath,int nLinkType);
	/**
	 * Set to "true" only after all three config keys parse; it stays null if any key is missing or
	 * the text is not JSON.
	 */
	private static String configtag = null;

    /**
     * Reads the whole asset in a single read sized by available(), decodes it as UTF-8 and then
     * parses the keys in order. A read failure is swallowed and leaves the text empty, so parsing
     * then fails and only a stack trace is printed. If createWatermark is missing,
     * screenShotEnable has already been set but configtag stays null.
     */
    private static void readLocalJson(Context context) {

        String json = "";
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open("config.json");
            int lenght = is.available();
            byte[] buffer = new byte[lenght];
            is.read(buffer);
            json = new String(buffer, "UTF-8");
        } catch (Exception e) {
        } finally {
            closeQuietly(is);
        }
        // Assigned even after a failed read, so an older dataStr is replaced rather than kept.
        dataStr = json;

        try {
        	
            dataJson = new JSONObject(dataStr);
            screenShotEnable = dataJson.getBoolean("screenShotEnable");
            createWatermark = dataJson.getBoolean("createWatermark");
            watermarklabel = dataJson.getString("watermarklabel");
            configtag = "true";
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the activity's content frame; createWatermark adds its overlay here as the last
     * child, so the overlay draws over the layout set with setContentView.
     */
    protected static ViewGroup getRootView(Activity context) {
        return ((ViewGroup) context.findViewById(android.R.id.content));
    }

    /**
     * Accepts null and ignores close errors, so finally blocks can call it whether or not the
     * stream was ever opened.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Null or empty input returns "" without calling the cipher. Otherwise the string is
     * AES-encrypted with the fixed key and the bytes are returned as Base64 text, which AESDecode
     * reverses.
     */
    public static String AESEncode(final String src) {
        if (src == null || src.length() == 0) {
            return "";
        }
        final String key = "AES_KEY_PLACEHOLDER";
        byte[] encByte = AESUtils.encrypt(src, key);
        String sEncryption = MYBase64.encode(encByte);
        return sEncryption;

    }

    /**
     * Base64-decodes, decrypts with the same fixed key as AESEncode and reads the bytes as UTF-8.
     * Any exception prints a trace and yields null, whereas AESEncode returns "" for empty input.
     */
    public static String AESDecode(final String src) {
        try {
            final String key = "AES_KEY_PLACEHOLDER";
            byte[] encByte = AESUtils.decrypt(MYBase64.decode(src), key);
            String srcString = new String(encByte, "UTF-8");
            return srcString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * true sets FLAG_SECURE, which blocks screenshots and screen recording of this window; false
     * clears it again.
     */
    public static void screenShotEnable(boolean isAbled, Activity activity) {
        window = activity.getWindow();
        if (isAbled == true) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public static void createWatermark(String watermarklabel, float textsize, int textColor, Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();
        // The font scales with display width against a 320 px base: for width 1080 and textsize
        // 12, ceil(1080*12/320) = ceil(40.5) = 41 px.
        float fontSize = (float) Math.ceil(width * textsize / 320f);
        // No label text is set on the individual views below; the text goes through the class-wide
        // static RotateTextView.waterMark, so a later call with another label changes that shared
        // value.
        RotateTextView.waterMark = watermarklabel;
        ViewGroup myRootView = getRootView(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // 8 rows, each holding three watermark labels a third of the screen width wide
        for (int i = 0; i < 8; i++) {
            LinearLayout rowLayout = new LinearLayout(activity);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Each row is width/3 tall, which makes each cell roughly square. Eight rows span
            // 8*width/3, which is 2880 px for width 1080, so the grid covers the full height of a
            // 1080x1920 screen.
            rowLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    width / 3));

            RotateTextView first = new RotateTextView(activity);
            first.setLayoutParams(new ViewGroup.LayoutParams(
                    width / 3,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            first.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            first.setTextColor(textColor);
            first.setGravity(Gravity.CENTER);

            RotateTextView second = new RotateTextView(activity);
            second.setLayoutParams(new ViewGroup.LayoutParams(
                    width / 3,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            second.setTextColor(textColor);
            second.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            second.setGravity(Gravity.CENTER);

            RotateTextView third = new RotateTextView(activity);
            third.setLayoutParams(new ViewGroup.LayoutParams(
                    width / 3,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            third.setTextColor(textColor);
            third.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            third.setGravity(Gravity.CENTER);

            rowLayout.addView(first);
            rowLayout.addView(second);
            rowLayout.addView(third);
            layout.addView(rowLayout);
        }

        // Each call adds one more overlay; nothing here removes an earlier one.
        myRootView.addView(layout);
    }

    /**
     * Turns off long-press and selection. The callback's onCreateActionMode returns false, which
     * stops the selection action mode from starting, so no cut/copy toolbar appears.
     */
    @SuppressLint("NewApi")
    public static void copyEnable(final EditText editText) {
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });

    }

    /**
     * Same blocking for any TextView. Callers whose static type is EditText get the EditText
     * overload instead, with identical behaviour.
     */
    @SuppressLint("NewApi")
    public static void copyEnable(final TextView editText) {
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

    }

    /**
     * The listener returns true, which consumes the long-press so the WebView's own long-press
     * text selection never begins.
     */
    public static void copyEnable(WebView editText) {

        editText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

    }

    /**
     * Returns true when the native open of /system/bin/su returns anything other than -1. Only
     * that one path is checked, and an Exception counts as not rooted.
     */
    public static boolean getRootAhth() {
        boolean rooted = false;
        try {
            rooted = NativeFileOpen("/system/bin/su", 64) != -1;
        } catch (Exception e) {
            rooted = false;
        }
        return rooted;

    }


    /**
     * GET_UNINSTALLED_PACKAGES also includes apps that were uninstalled but kept their data. The
     * list is sorted by display label before conversion, so the result is in label order.
     */
    public static List<AppInfo> queryAppInfo(Activity activity) {
        pm = activity.getPackageManager();
        // 查询所有已经安装的应用程序
        List<ApplicationInfo> listAppcations = pm.getInstalledApplications(
                PackageManager.GET_UNINSTALLED_PACKAGES);
        Collections.sort(listAppcations,
                new ApplicationInfo.DisplayNameComparator(pm));// 排序
        List<AppInfo> appList = new ArrayList<>();// 保存查到的AppInfo

        for (ApplicationInfo app : listAppcations) {

            appList.add(getAppInfo(app));

        }
        return appList;
    }

    /**
     * 构造一个AppInfo对象 ，并赋值
     */
    public static AppInfo getAppInfo(ApplicationInfo app) {
        // Loads the label and icon through the static pm, which must already have been set by
        // queryAppInfo.
        AppInfo appInfo = new AppInfo();
        appInfo.setAppLabel(app.loadLabel(pm).toString());
        appInfo.setAppIcon(app.loadIcon(pm));
        appInfo.setPkgName(app.packageName);
        return appInfo;
    }

    // 读取文件文件，并加密，写入文件
    public static Boolean fileEncryption(String path) {


        InputStream isSource = null;
        try {
            File fOrgin = new File(path);
            if (!fOrgin.exists())
                return false;
            if (fOrgin.isFile()) {
                isSource = new FileInputStream(fOrgin);

            }

        } catch (FileNotFoundException e) {

            e.printStackTrace();

        }
        try {
            if (isSource == null) {

                return false;
            }
            byte[] buff = new byte[isSource.available()];
            isSource.read(buff);
            // 关闭源文件
            isSource.close();
            String oldPath = path;
            String newPath = oldPath + ".cipher";
            OutputStream fos = null;
            File file = new File(newPath);
            // Creates the target's parent directory if it is missing; when the target sits beside
            // the source, that directory already exists.
            if (!file.getParentFile().isDirectory()) {
                file.getParentFile().mkdirs();

            }

            // An existing .cipher file is reused rather than treated as an error.
            if (!file.isFile()) {
                file.createNewFile();
            }
            fos = new FileOutputMlink(file);
            if (fos != null) {
                try {
                    fos.write(buff);
                    // 关闭目标文件
                    fos.close();
                    // 删除源文件
                    File fOld = new File(oldPath);
                    if (fOld.exists()) {
                        fOld.delete();
                    }
                } catch (UnsupportedEncodingException ex) {
                    closeQuietly(fos);
                    return false;
                } catch (IOException ex) {
                    closeQuietly(fos);
                    return false;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("xxxxx", "文件编码不正确");
            return false;
        } finally {
            closeQuietly(isSource);
        }
        return true;
    }

    // 读取文件文件，并解密，写入文件
    public static Boolean fileDecryption(String path) {
        InputStream isSource = null;
        try {
            File fOrgin = new File(path + ".cipher");
            if (!fOrgin.exists())
                return false;
            if (fOrgin.isFile()) {
                isSource = new FileInputMlink(fOrgin);

            }

        } catch (FileNotFoundException e) {

            e.printStackTrace();

        }

        try {
            if (isSource == null) {
                return false;
            }

            byte[] buff = new byte[isSource.available()];
            isSource.read(buff);

            // 关闭源文件
            isSource.close();
            final String key = "AES_KEY_PLACEHOLDER";
            byte[] encByte = MYBase64.decrypt(key, buff);

            String oldPath = path;
            FileOutputStream fos = null;
            File file = new File(oldPath);
            if (!file.getParentFile().isDirectory()) {
                file.getParentFile().mkdirs();

            }
            if (!file.isFile()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            if (fos != null) {
                try {
                    fos.write(encByte);
                    // 关闭目标文件
                    fos.close();
                    // 删除源文件
                    File fOld = new File(path + ".cipher");
                    if (fOld.exists()) {
                        fOld.delete();
                    }
                } catch (UnsupportedEncodingException ex) {
                    closeQuietly(fos);
                    return false;
                } catch (IOException ex) {
                    closeQuietly(fos);
                    return false;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("xxxxx", "文件编码不正确");
            return false;
        } finally {
            closeQuietly(isSource);
        }

        return true;
    }

    /**
     * 判断系统版本， 设置粘贴板；
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static void setClipBoard(Context context) {
        try {
            // SDK_INT > HONEYCOMB selects API 12 and above; API 11 itself takes the else branch
            // with the older text ClipboardManager.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {//如果当前的版本高于11；就是用新的类；
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                //创建剪贴数据集，内容为空
                ClipData clip = ClipData.newPlainText("Label", "");
                ClipData clip1 = ClipData.newRawUri("Label", Uri.parse(""));
                ClipData clip3 = ClipData.newIntent("Label", new Intent(""));
                //把数据集设置（复制）到剪贴板
                clipboard.setPrimaryClip(clip1);
                clipboard.setPrimaryClip(clip3);
                clipboard.setPrimaryClip(clip);
                clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
                clipboard.setText("");
            } else {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText("");
            }

        } catch (Exception e) {
        }
    }


    /**
     * SM2加密
     *
     * @param encryptData
     * @param pubKey
     * @return String
     * @throws Exception
     */
    public static String SM2encrypt(String encryptData, String pubKey) throws Exception {
        // The public key arrives as hex and is decoded to bytes. The plaintext bytes come from
        // getBytes(), which uses the platform default charset.
        String ciphertxt = SM2Utils.encrypt(Util.hexToByte(pubKey), encryptData.getBytes());


        return ciphertxt;
    }

    /**
     * SM2解密
     *
     * @param encryptData
     * @param priKey
     * @return String
     * @throws Exception
     */
    public static String SM2decrypt(String encryptData, String priKey) throws Exception {
        // The ciphertext and the private key are both hex. The plaintext is decoded with the
        // default charset, which matches SM2encrypt when both sides share that charset.
        String plaintxt = new String(SM2Utils.decrypt(Util.hexToByte(encryptData),
                Util.hexToByte(priKey)));
        return plaintxt;
    }

    /**
     * A null or empty userId is replaced by the id stored under "USER" in Config; a non-empty id
     * is saved there. For example, MDMInit("u1") stores u1, and a later MDMInit("") reloads u1 and
     * proceeds. The root and clear-data checks and MDM.start run only when an id is found;
     * otherwise the method returns false.
     */
    public static boolean MDMInit(String userId, String org, Context context) {
        boolean flag = true;

        NetCmd netCmd = new NetCmd();
        if(userId == null || "".equals(userId)){
             userId = Config.getValue("USER","",context);
        }else{
            Config.setValue("USER",userId,context);
        }
        if (userId != null && !"".equals(userId))
        {
            netCmd.IsRoot(userId, context);
            netCmd.IsClearData(userId, context);

            MDM.start(context);

        } else {
            System.out.println("userID is not at!");
            flag = false;
        }

        return flag;
    }

}
