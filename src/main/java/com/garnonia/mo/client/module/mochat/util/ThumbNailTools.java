package com.garnonia.mo.client.module.mochat.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 视频缩略图
 */
public class ThumbNailTools {

    /**
     * A first-frame picture of the video scaled to width x height; it is also stored at
     * VideoUtil.getVideoBitmapPath(videoPath) for the next time. null if the video can't be read.
     */
    public static Bitmap createVideoThumbnail(String videoPath, int width, int height) {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (frame == null) {
            return null;
        }
        Bitmap bitmap = ThumbnailUtils.extractThumbnail(frame, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(VideoUtil.getVideoBitmapPath(videoPath));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            // the picture is still returned
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
        return bitmap;
    }
}
