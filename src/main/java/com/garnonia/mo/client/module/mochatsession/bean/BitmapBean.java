package com.garnonia.mo.client.module.mochatsession.bean;

/**
 * One member cell of a group's square avatar: its place and size in px.
 */
public class BitmapBean {

    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public BitmapBean(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
