/*
 * Builds WeChat share requests from a picture or from a ShareBean link, and hands them to the
 * WeChat SDK client made in the constructor. Both entry points first check that WeChat is
 * installed; when it is not, they show a toast and stop. The link path fetches the picture over
 * HTTP on a new thread, falls back to the launcher icon, turns it into thumbnail bytes and posts
 * the send back through a handler or the UI thread. The picture path decodes, makes the thumbnail
 * and sends on the caller's thread. Either way, send stamps a transaction id and picks the chat or
 * timeline scene.
 */
package com.garnonia.mo.client.commons.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.wxopenapi.wxshare.Constants;
import com.pingan.core.im.log.PALog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a picture or a link to WeChat, to a chat or to the moments timeline.
 */
public class WeixinShare {

    private static final String TAG = WeixinShare.class.getSimpleName();

    /**
     * Thumbnails are squeezed to this length on both sides, so a 600x300 picture becomes a 150x150
     * thumbnail and loses its aspect ratio.
     */
    private static final int THUMB_SIZE = 150;

    private final Activity activity;

    private final IWXAPI api;

    public WeixinShare(Activity activity) {
        this.activity = activity;
        // The app id is registered with this one client before any sendReq, and every request here
        // goes through it.
        api = WXAPIFactory.createWXAPI(activity, Constants.APP_ID);
        api.registerApp(Constants.APP_ID);
    }

    /**
     * Shares the picture given as encoded bytes; undecodable bytes send nothing.
     */
    public void share2WX(byte[] datas, boolean isTimeline) {
        // The install check runs first, so the toast appears even when datas is null.
        if (!checkInstalled() || datas == null) {
            return;
        }
        Bitmap bmp = BitmapFactory.decodeByteArray(datas, 0, datas.length);
        if (bmp == null) {
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
        msg.thumbData = toThumbData(bmp);
        send("img", msg, isTimeline);
    }

    /**
     * Shares the link of the bean. Its picture is fetched off the main thread and the request is
     * sent through handler on the main thread; without a picture the app icon is the thumbnail.
     */
    public void share(final ShareBean bean, final boolean isTimeline, final Handler handler) {
        if (!checkInstalled() || bean == null) {
            return;
        }
        // Downloading the picture is network I/O, so it runs on its own thread rather than on the
        // caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap thumb = loadImage(bean.getImageUrl());
                if (thumb == null) {
                    thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher_pingan);
                }
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = bean.getUrl();
                final WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = bean.getTitle();
                msg.description = bean.getDescription();
                // decodeResource can also return null; then the message goes out with no
                // thumbnail.
                if (thumb != null) {
                    msg.thumbData = toThumbData(thumb);
                }
                Runnable sender = new Runnable() {
                    @Override
                    public void run() {
                        send("webpage", msg, isTimeline);
                    }
                };
                // The SDK send runs on the handler's thread when a handler is given, otherwise on
                // the activity's UI thread.
                if (handler != null) {
                    handler.post(sender);
                } else {
                    activity.runOnUiThread(sender);
                }
            }
        }).start();
    }

    private boolean checkInstalled() {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, R.string.wx_no_install_in_phone, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void send(String type, WXMediaMessage msg, boolean isTimeline) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The id is the type followed by the current milliseconds, so two shares made at different
        // milliseconds get different ids.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    private static Bitmap loadImage(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            // Connecting and each read give up after 10 seconds, which leads to a null result and
            // the icon fallback.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            try {
                // decodeStream returns null for data that is not an image, and the caller treats
                // that like a failed download.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure, a malformed URL included, yields null and so the app icon.
            PALog.e(TAG, "loadImage:" + e);
            return null;
        } finally {
            // The connection is released on every path, after the inner finally has closed the
            // stream.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * WeChat takes thumbnails up to 32 KB: scaled to 150x150 and JPEG-encoded.
     */
    private static byte[] toThumbData(Bitmap bmp) {
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
