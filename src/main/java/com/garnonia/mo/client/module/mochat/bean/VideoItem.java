/*
 * Plain holder for one video entry: a thumbnail bitmap plus its file size and duration, both kept
 * as preformatted strings.
 */
package com.garnonia.mo.client.module.mochat.bean;

import android.graphics.Bitmap;

public class VideoItem {

    private Bitmap bitmap;
    private String filesize;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(String timeLength) {
        this.timeLength = timeLength;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    /**
     * Declared after its accessors; getTimeLength and setTimeLength above read and write this
     * field.
     */
    private String timeLength;
}
