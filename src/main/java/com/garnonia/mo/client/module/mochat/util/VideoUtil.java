package com.garnonia.mo.client.module.mochat.util;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.garnonia.mo.client.app.MoEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 视频工具: sizes, durations, compressed copies and the videos being compressed.
 */
public class VideoUtil {

    /** packet id → path of the videos being compressed */
    private static final Map<String, String> COMPRESSING = new HashMap<String, String>();

    /**
     * Size in KB, 0 if there is no such file.
     */
    public static int getVideoSize(String path) {
        return (int) (FileUiUtil.getFileSize(path) / 1024);
    }

    /**
     * Duration in whole seconds, 0 if it can't be read.
     */
    public static int getVideoDuration(String path) {
        if (!FileUiUtil.isFile(path)) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : (int) Math.round(Long.parseLong(ms) / 1000d);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // released already
            }
        }
    }

    /**
     * "m:ss", e.g. 75 → "1:15".
     */
    public static String getVideoDurationMS(int seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static String getVideoDurationMS(String path) {
        return getVideoDurationMS(getVideoDuration(path));
    }

    /**
     * Where the compressed copy of the video is kept.
     */
    public static String getVideoCompressedPath(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        return FileUiUtil.getCompressPath(MoEnvironment.getInstance().getContext())
                + base + "_" + Integer.toHexString(path.hashCode()) + ".mp4";
    }

    /**
     * The video is a compressed copy, or has one.
     */
    public static boolean isVideoCompressed(String path) {
        if (path == null) {
            return false;
        }
        String dir = FileUiUtil.getCompressPath(MoEnvironment.getInstance().getContext());
        return path.startsWith(dir) || FileUiUtil.isFile(getVideoCompressedPath(path));
    }

    /**
     * The first-frame picture kept beside the video.
     */
    public static String getVideoBitmapPath(String videoPath) {
        return videoPath + ".jpg";
    }

    public static synchronized boolean isCompressing(String packetId, String path) {
        return COMPRESSING.containsKey(packetId) || (path != null && COMPRESSING.containsValue(path));
    }

    public static synchronized void addCompressingPath(String packetId, String path) {
        COMPRESSING.put(packetId, path);
    }

    public static synchronized void removeCompressPath(String packetId) {
        COMPRESSING.remove(packetId);
    }

    /**
     * The file path behind a picked video's uri.
     */
    public static String getPath(Activity activity, Uri uri) {
        return PictureUtil.getImageAbsolutePath(activity, uri);
    }
}
