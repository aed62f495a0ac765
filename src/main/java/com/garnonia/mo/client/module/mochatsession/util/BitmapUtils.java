package com.garnonia.mo.client.module.mochatsession.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.garnonia.mo.client.module.mochatsession.bean.BitmapBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 群九宫格头像: lays out up to nine member avatars in a square, as rows of at most three
 * (two for up to four members) with the short row on top, and draws them.
 */
public class BitmapUtils {

    /** side of the square avatar in dp */
    private static final int AVATAR_DP = 60;
    /** gap between cells in dp */
    private static final int GAP_DP = 2;

    /**
     * The cells for count members (at most nine), in drawing order.
     */
    public static List<BitmapBean> getBitmapEntitys(Context context, int count) {
        float density = context.getResources().getDisplayMetrics().density;
        return layout(Math.round(AVATAR_DP * density), Math.max(1, Math.round(GAP_DP * density)), count);
    }

    static List<BitmapBean> layout(int side, int gap, int count) {
        List<BitmapBean> beans = new ArrayList<BitmapBean>();
        count = Math.min(count, 9);
        if (count <= 0) {
            return beans;
        }
        int columns = count == 1 ? 1 : count <= 4 ? 2 : 3;
        int rows = (count + columns - 1) / columns;
        int cell = (side - (columns + 1) * gap) / columns;
        int top = (side - rows * cell - (rows - 1) * gap) / 2;
        int firstRow = count - (rows - 1) * columns;
        for (int i = 0; i < count; i++) {
            int row = i < firstRow ? 0 : 1 + (i - firstRow) / columns;
            int inRow = row == 0 ? firstRow : columns;
            int column = row == 0 ? i : (i - firstRow) % columns;
            int left = (side - inRow * cell - (inRow - 1) * gap) / 2;
            beans.add(new BitmapBean(left + column * (cell + gap), top + row * (cell + gap), cell, cell));
        }
        return beans;
    }

    /**
     * The picture resource at its full size.
     */
    public static Bitmap getScaleBitmap(Resources resources, int resId) {
        return BitmapFactory.decodeResource(resources, resId);
    }

    /**
     * Draws each bitmap into its cell on a square of the avatar size; null without cells.
     */
    public static Bitmap getCombineBitmaps(Context context, List<BitmapBean> beans, Bitmap[] bitmaps) {
        if (beans == null || beans.isEmpty() || bitmaps == null) {
            return null;
        }
        int side = Math.round(AVATAR_DP * context.getResources().getDisplayMetrics().density);
        Bitmap result = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.rgb(0xDD, 0xDE, 0xE0));
        for (int i = 0; i < beans.size() && i < bitmaps.length; i++) {
            BitmapBean bean = beans.get(i);
            if (bitmaps[i] != null) {
                canvas.drawBitmap(bitmaps[i], null, new Rect(bean.getX(), bean.getY(),
                        bean.getX() + bean.getWidth(), bean.getY() + bean.getHeight()), null);
            }
        }
        return result;
    }
}
