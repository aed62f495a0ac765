/*
 * Unpacks the zztj-mobile component bundled in the app's assets on a background task.
 * loadLocalZZip describes it as a Compant with fixed version 48 and picks the staging or regular
 * zip by environment. loadLocalZipComponent skips unpacking when the database already holds an
 * equal or newer version; otherwise it copies the asset to the SD card and hands it to
 * ComponetUtil.movePackageFiles, which unzips it and saves the database row. The listener's
 * loadComplete is called from onSuccess once the task finishes.
 */
package com.garnonia.mo.client.module.moworkmain.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.garnonia.lib.commutils.CommFileUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.moworkmain.db.MoComponet;
import com.garnonia.mo.client.plugin.navigation.Compant;
import com.pingan.core.im.log.PALog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class LoadLocalCompentManager {

    private LoadLocalCompentManager() {
    }

    static class CompentHolder {
        public static final LoadLocalCompentManager compentManager = new LoadLocalCompentManager();
    }

    public static LoadLocalCompentManager getInstance() {
        return CompentHolder.compentManager;
    }

    /**
     * 并行解压本地知知组件到sd卡
     *
     * @param context
     */
    public static void loadLocalZZip(final Context context, OnLoadLoaclCompentListener onLoadLoaclCompentListener) {
        Compant zztjCompant = new Compant();
        zztjCompant.setSub_index("/html/hrHome/hrHome.html");
        zztjCompant.setSub_type(0);
        // Bundled package version: an installed version of 48.0 or more skips unpacking.
        zztjCompant.setSubUnitVersion(48f);
        zztjCompant.setC_title(context.getString(R.string.zhi_zhi));
        zztjCompant.setSubUnit("zztj-mobile");
        zztjCompant.setSub_path("/zztj-mobile");
        if (MoEnvironment.getInstance().isStg()) {
            loadLocalZipComponent(context, "zztj-mobile-stg.zip", zztjCompant, onLoadLoaclCompentListener);
        } else {
            loadLocalZipComponent(context, "zztj-mobile.zip", zztjCompant, onLoadLoaclCompentListener);
        }
    }


    /**
     * 解压本地组件
     */
    private static void loadLocalZipComponent(final Context context, final String
            fileName, final Compant compant, final OnLoadLoaclCompentListener onLoadLoaclCompentListener) {
        // When an argument is missing only a log line is written and the listener is never called.
        if (context != null && !TextUtils.isEmpty(fileName) && compant != null) {
            new MoAsyncTask<Void, Void, Boolean>(new MoAsyncTask.Tracker()) {
                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        List<MoComponet> MoComponets = MoComponet.restoreWithSubunit(context, compant.getSubUnit());
                        if (MoComponets != null && MoComponets.size() > 0) {
                            MoComponet contact = MoComponets.get(0);
                            String subunitvesion = contact.getSubunitvesion();
                            if (!TextUtils.isEmpty(subunitvesion)) {
                                // e.g. stored "48.0" gives 48.0 >= 48, so nothing is unpacked;
                                // "47.5", or "0.0" (not above 0), goes on to unpack.
                                float currentVersion = Float.valueOf(subunitvesion);
                                if (currentVersion >= compant.getSubUnitVersion() && currentVersion > 0) {
                                    PALog.i("LoadLocalCompentManager", "本地已安装知知组件的版本较高,不需要解压");
                                    // onSuccess below does not read isRefresh.
                                    return false;
                                }
                            }
                        }
                        AssetManager assetManager = context.getAssets();
                        // The asset is copied to the SD card root, e.g. as zztj-mobile.zip,
                        // because movePackageFiles takes a File to unzip.
                        String localZipPath = CommFileUtil.getSDCardPath() + File.separator + fileName;
                        // fos is opened before the try, so an asset that fails to open still has
                        // fos closed in the finally; the nested finally closes inputStream even
                        // when fos.close throws.
                        FileOutputStream fos = new FileOutputStream(localZipPath);
                        InputStream inputStream = null;
                        try {
                            inputStream = assetManager.open(fileName);
                            // The package is unpacked only when the copy reports success.
                            if (CommFileUtil.copy(inputStream, fos)) {
                                File file = new File(localZipPath);
                                ComponetUtil.movePackageFiles(context, file, compant);
                            }
                        } finally {
                            try {
                                fos.close();
                            } finally {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                            }
                        }
                    } catch (IOException e) {
                        PALog.e("LoadLocalCompentManager", "loadLocalZipComponent 本地asset目录下组件解压失败");
                        e.printStackTrace();
                    }
                    PALog.i("LoadLocalCompentManager", "loadLocalZipComponent 解压本地知知组件完成");
                    return true;
                }

                @Override
                protected void onSuccess(Boolean isRefresh) {
                    super.onSuccess(isRefresh);
                    if (onLoadLoaclCompentListener != null) {
                        onLoadLoaclCompentListener.loadComplete();
                    }
                }
            }.executeParallel();
        } else {
            PALog.i("LoadLocalCompentManager", "loadLocalZipComponent 参数异常");
        }
    }

    /**
     * Callback for the end of the bundled-component unpack task.
     */
    public interface OnLoadLoaclCompentListener {
        void loadComplete();
    }
}
