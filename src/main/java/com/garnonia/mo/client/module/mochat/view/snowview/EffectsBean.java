package com.garnonia.mo.client.module.mochat.view.snowview;

import android.graphics.Bitmap;

/**
 * One falling picture of EffectsView: where it is, and how far it drifts sideways each step.
 */
public class EffectsBean {

    private final Bitmap bitmap;
    private int x;
    private int y;
    private final int viewWidth;
    private final int viewHeight;
    private final int xSpeed;

    public EffectsBean(Bitmap bitmap, int x, int y, int viewWidth, int viewHeight, int xSpeed) {
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.xSpeed = xSpeed;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * One step: ySpeed down and the own drift sideways.
     */
    public void move(int ySpeed) {
        y += ySpeed;
        x += xSpeed;
    }

    /**
     * Some of the picture is still inside the view.
     */
    public boolean isValidPosition() {
        int width = bitmap == null ? 0 : bitmap.getWidth();
        return y < viewHeight && x + width > 0 && x < viewWidth;
    }
}
