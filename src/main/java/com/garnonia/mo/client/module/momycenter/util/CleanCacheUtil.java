/*
 * Clears four cache directories behind a loading dialog that cannot be cancelled. cleanCache shows
 * the dialog on the calling thread and runs the deletion on ThreadUtil's single background thread.
 * It then posts back to the main looper to dismiss the dialog and show a success toast. The toast
 * appears whether or not the deletions worked, since cleanLocalCache reports nothing back.
 */
package com.garnonia.mo.client.module.momycenter.util;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.pingan.core.im.http.util.FileUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.FileKitUtil;

import java.io.File;

import mabeijianxi.camera.VCamera;

public class CleanCacheUtil {
    /**
     * 清除缓存
     */
    public static void cleanCache(final Activity activity){
        final Dialog cleanDialog = DialogFactory.getLoadingDialog(activity,activity.getResources().getString(R.string.is_clearing_cache));
        // Not cancelable, so the dialog stays until the background work dismisses it.
        cleanDialog.setCancelable(false);
        DialogFactory.showDialog(cleanDialog);
        ThreadUtil.runOnBackThread(new Runnable() {
            @Override
            public void run() {
                cleanLocalCache(activity);
                try {
                    // Keeps the dialog up for at least two seconds after the deletion; an
                    // interrupt only prints a stack trace, and the dismissal still follows.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogFactory.dismissLoadingDialog(cleanDialog);
                        Toast.makeText(activity,activity.getResources().getString(R.string.clear_cache_cuccess), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });


    }

    private static void cleanLocalCache(Activity activity) {
        String mochatCachePath = FileUtil.getAppStorageDir(activity);
        String cameraPath = VCamera.getVideoCachePath();
        String imagePath = activity.getExternalCacheDir() + File.separator + "image_manager_disk_cache";
        // Refreshes the shared static ROOT_PATH from the current context before building the
        // per-user temp path, which has the form <root>/<username>/temp.
        FileKitUtil.ROOT_PATH = FileKitUtil.getAppStorageDir(PMDataManager.getInstance().getContext());
        String filePath =  FileKitUtil.ROOT_PATH + File.separator + PMDataManager.getInstance().getUsername() + File.separator + "temp";
        com.garnonia.mo.client.module.mochat.util.FileUtil.deleteDirectoryInerFile(mochatCachePath);
        com.garnonia.mo.client.module.mochat.util.FileUtil.deleteDirectoryInerFile(cameraPath);
        com.garnonia.mo.client.module.mochat.util.FileUtil.deleteDirectoryInerFile(imagePath);
        com.garnonia.mo.client.module.mochat.util.FileUtil.deleteDirectoryInerFile(filePath);
    }
}
