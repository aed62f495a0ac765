package com.garnonia.mo.client.module.mochat.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.garnonia.mo.client.module.mochat.view.photocut.PhotoManageActivity;

/**
 * 图片工具: picked picture paths and the square crop of avatars and QR pictures.
 */
public class PictureUtil {

    /** avatar size in px for head pictures drawn into QR codes and bubbles */
    public static final int DISPAY_HEAD_IMAGE_SIZE = 200;

    /**
     * Opens the crop screen on the picture; its result (requestCode) carries the cropped
     * file's path under PhotoManageActivity.PATH.
     *
     * @param aspectX  width part of the crop ratio
     * @param aspectY  height part of the crop ratio
     * @param isCamera the picture was just taken with the camera
     */
    public static void startPhotoZoomClipLimit(Uri uri, Handler handler, Activity activity, int requestCode,
                                               int aspectX, int aspectY, boolean isCamera) {
        String path = isCamera ? uri.getPath() : getImageAbsolutePath(activity, uri);
        if (path == null) {
            return;
        }
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        Intent intent = new Intent(activity, PhotoManageActivity.class);
        intent.putExtra(PhotoManageActivity.PATH, path);
        intent.putExtra(PhotoManageActivity.EXTRA_WIDTH, width);
        intent.putExtra(PhotoManageActivity.EXTRA_HEIGHT, aspectX > 0 ? width * aspectY / aspectX : width);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The file path behind a file, media or document uri, or null.
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(authority)) {
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return android.os.Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    return getDataColumn(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                return getDataColumn(context, contentUri, "_id=?", new String[]{split.length > 1 ? split[1] : ""});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
