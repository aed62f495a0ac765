package com.garnonia.lib.androidtools.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR code creation, and repair of scanned text that was read in the wrong character set.
 */
public class QrUtils {

    private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** A black-on-white QR code of the text, or null when the text cannot be encoded. */
    public static Bitmap createQrCode(Context context, String content, int width, int height) {
        if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }

    /**
     * A scanner that reads UTF-8 bytes as ISO-8859-1 gives mangled text: such text is decoded
     * again as UTF-8. Text that is plain ASCII, or not valid UTF-8 that way, is returned as is.
     */
    public static String rencode(String text) {
        if (text == null || !ISO_8859_1.newEncoder().canEncode(text)) {
            return text;
        }
        String recoded = new String(text.getBytes(ISO_8859_1), UTF_8);
        return recoded.indexOf('\uFFFD') >= 0 ? text : recoded;
    }
}
