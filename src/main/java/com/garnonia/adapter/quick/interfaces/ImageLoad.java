/*
 * Pluggable hook that loads an image from a URL into an ImageView.
 */
package com.garnonia.adapter.quick.interfaces;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoad {

    void load(Context context, ImageView imageView, String url);
}
