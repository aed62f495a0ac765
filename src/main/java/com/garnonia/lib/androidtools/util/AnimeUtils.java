/*
 * Decodes GIF data from a resource or a file. The result is either the first frame alone, through
 * BitmapFactory, or a looping AnimationDrawable built by sampling an android.graphics.Movie. The
 * animated path runs decode, which closes its stream in every case, then animation, which renders
 * one frame bitmap every 100 ms through frame. startViewAnimation acts only on a view whose
 * background is such an AnimationDrawable, so the drawable must be set as the background first.
 */
package com.garnonia.lib.androidtools.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns GIF stickers into drawables: the first frame alone, or all frames as an
 * {@link AnimationDrawable} that {@link #startViewAnimation} plays on a view's background.
 */
public class AnimeUtils {

    /** Time between two sampled frames, in ms. */
    private static final int FRAME_MS = 100;

    public Drawable loadDrawableFirstFromResource(Resources res, int resId) {
        Bitmap first = BitmapFactory.decodeResource(res, resId);
        return first == null ? null : new BitmapDrawable(res, first);
    }

    public Drawable loadDrawableFirstFromFile(Resources res, String path, int defaultResId) {
        Bitmap first = BitmapFactory.decodeFile(path);
        // An unreadable or missing file falls back to the default resource instead of returning
        // null.
        if (first == null) {
            return res.getDrawable(defaultResId);
        }
        return new BitmapDrawable(res, first);
    }

    public Drawable loadDrawableFromResource(Resources res, int resId) {
        return animation(res, decode(res.openRawResource(resId)));
    }

    public Drawable loadDrawableFromFile(Resources res, String path) {
        return animation(res, decodeFile(path));
    }

    /** Starts (or stops) the animation drawn as the view's background. */
    public void startViewAnimation(View view, boolean start) {
        if (view == null || !(view.getBackground() instanceof AnimationDrawable)) {
            return;
        }
        AnimationDrawable animation = (AnimationDrawable) view.getBackground();
        if (start) {
            // Forces looping whatever the drawable's earlier setting was.
            animation.setOneShot(false);
            animation.start();
        } else {
            animation.stop();
        }
    }

    private Drawable animation(Resources res, Movie movie) {
        if (movie == null) {
            return null;
        }
        AnimationDrawable animation = new AnimationDrawable();
        // A reported duration of 0 is raised to 1, so the loop still adds one frame, shown for 1
        // ms.
        int duration = Math.max(movie.duration(), 1);
        for (int time = 0; time < duration; time += FRAME_MS) {
            // The last frame is cut to the time that is left: 250 ms gives frames at 0, 100 and
            // 200 ms lasting 100, 100 and 50 ms. Each frame is a separate full-size ARGB_8888
            // bitmap.
            animation.addFrame(new BitmapDrawable(res, frame(movie, time)), Math.min(FRAME_MS, duration - time));
        }
        return animation;
    }

    private Bitmap frame(Movie movie, int time) {
        // Sizes below 1 are raised to 1 because createBitmap rejects zero dimensions.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(movie.width(), 1), Math.max(movie.height(), 1), Bitmap.Config.ARGB_8888);
        movie.setTime(time);
        movie.draw(new Canvas(bitmap), 0, 0);
        return bitmap;
    }

    private Movie decodeFile(String path) {
        try {
            // A missing file throws FileNotFoundException, which is caught as an IOException, so
            // the result is null.
            return decode(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    private Movie decode(InputStream in) {
        try {
            return Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
