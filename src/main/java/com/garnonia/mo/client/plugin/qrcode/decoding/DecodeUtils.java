/*
 * Turns camera frames or bitmaps into text with ZXing and offers helpers that act on the text.
 * Both kinds of input become a LuminanceSource: yuvSource crops a preview frame to a rect, and
 * rgbSource copies a bitmap's pixels. decodeQr then runs the QR-only reader, while decodeAll runs
 * MultiFormatReader with TRY_HARDER and the formats of the chosen mode. The decode methods return
 * null when the input is missing or no code is found. decodeImageUrl loads an image and tries the
 * QR pass first; openURL and copyText act on a result.
 */
package com.garnonia.mo.client.plugin.qrcode.decoding;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pingan.core.im.log.PALog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 二维码/条码识别：相机预览帧（YUV）或图片，以及识别结果的打开链接和复制文本。
 * No ZBar engine is bundled: the "zbar" pass reads QR codes only (ZXing's QR reader), and the
 * "zxing" pass reads every format of the decode mode with extra effort.
 */
public class DecodeUtils {
    private static final String TAG = DecodeUtils.class.getSimpleName();
    /** 只识别二维码 */
    public static final int DECODE_MODE_QRCODE = 10003;
    /** 二维码及常见条码 */
    public static final int DECODE_MODE_ALL = 10004;

    /**
     * Set at construction and read only by decodeAll, so the QR-only pass ignores the mode.
     */
    private final int mDecodeMode;

    public DecodeUtils(int decodeMode) {
        mDecodeMode = decodeMode;
    }

    /**
     * Reads QR codes only, whatever the mode; rect limits the search to that part of the frame,
     * and a null rect means the whole frame.
     */
    public String decodeWithZbar(byte[] data, int width, int height, Rect rect) {
        return decodeQr(yuvSource(data, width, height, rect));
    }

    /**
     * Looks for every format of the mode in the same cropped frame; with TRY_HARDER it costs more
     * than decodeWithZbar.
     */
    public String decodeWithZxing(byte[] data, int width, int height, Rect rect) {
        return decodeAll(yuvSource(data, width, height, rect));
    }

    public String decodeWithZbar(Bitmap bitmap) {
        return decodeQr(rgbSource(bitmap));
    }

    public String decodeWithZxing(Bitmap bitmap) {
        return decodeAll(rgbSource(bitmap));
    }

    /**
     * Downloads the image (http(s) or a data: url) and decodes it; null when nothing is found.
     */
    public String decodeImageUrl(String url, Activity activity) {
        // Loading can block for up to 15 s to connect plus 15 s per read, and Android forbids
        // network access on the main thread, so this has to run on a worker thread.
        Bitmap bitmap = loadBitmap(url);
        if (bitmap == null) {
            return null;
        }
        String result = decodeWithZbar(bitmap);
        if (TextUtils.isEmpty(result)) {
            result = decodeWithZxing(bitmap);
        }
        bitmap.recycle();
        return result;
    }

    public void openURL(String uriString, Activity activity) {
        if (uriString.startsWith("HTTP://")) {
            uriString = "http" + uriString.substring(4);
        } else if (uriString.startsWith("HTTPS://")) {
            uriString = "https" + uriString.substring(5);
        }
        try {
            // When no app can open the uri, the user gets a short toast instead of a crash.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uriString)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.msg_intent_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public void copyText(String msg, Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A null message is copied as an empty string; any other message is trimmed first.
        clipboard.setPrimaryClip(ClipData.newPlainText("", msg == null ? "" : msg.trim()));
        // Success is judged only by whether the clipboard now has a primary clip.
        Toast.makeText(activity, clipboard.hasPrimaryClip() ? R.string.copy_successful : R.string.copy_fail,
                Toast.LENGTH_SHORT).show();
    }

    private static LuminanceSource yuvSource(byte[] data, int width, int height, Rect rect) {
        if (data == null) {
            return null;
        }
        if (rect == null) {
            rect = new Rect(0, 0, width, height);
        }
        try {
            // ZXing throws IllegalArgumentException when the crop rect reaches past the frame,
            // which is caught below; false means the frame is not mirrored horizontally.
            return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                    rect.width(), rect.height(), false);
        } catch (IllegalArgumentException e) {
            PALog.e(TAG, "frame rect out of the frame: " + e.getMessage());
            return null;
        }
    }

    private static LuminanceSource rgbSource(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel: a 1000x750 bitmap needs 750000 ints, about 3 MB. decodeImage's
        // downsampling to at most 1200 pixels a side keeps this bounded.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new RGBLuminanceSource(width, height, pixels);
    }

    private String decodeQr(LuminanceSource source) {
        if (source == null) {
            return null;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Byte-mode content that carries no charset marker of its own is read as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private String decodeAll(LuminanceSource source) {
        if (source == null) {
            return null;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // DECODE_MODE_QRCODE limits even this pass to QR codes; any other mode value, not only
        // DECODE_MODE_ALL, gets the seven formats below.
        if (mDecodeMode == DECODE_MODE_QRCODE) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        } else {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE,
                    BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                    BarcodeFormat.UPC_A, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39));
        }
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private static Bitmap loadBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            // For a url like data:image/png;base64,<payload>, the text after the first comma is
            // decoded. With no comma, indexOf gives -1, so the whole string is decoded; bad Base64
            // throws and ends up in the catch below.
            if (url.startsWith("data:")) {
                int comma = url.indexOf(',');
                byte[] bytes = Base64.decode(url.substring(comma + 1), Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            // Any other url is fetched over HTTP with 15-second connect and read timeouts; a
            // failure is logged and gives null.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // Done in finally, so the stream and connection are released even when decoding
                // the image throws.
                in.close();
                connection.disconnect();
            }
        } catch (Exception e) {
            PALog.e(TAG, "load image failed: " + e.getMessage());
            return null;
        }
    }
}
