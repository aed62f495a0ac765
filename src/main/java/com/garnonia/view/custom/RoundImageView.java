package com.garnonia.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.module.paimageload.PAImage;

import java.io.File;

/**
 * An image view for head pictures: drawn inside the largest circle that fits it
 * ({@link #TYPE_CIRCLE}) or with rounded corners ({@link #TYPE_ROUND}).
 */
public class RoundImageView extends ImageView {

    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;

    private final Path clipPath = new Path();
    private int type = TYPE_CIRCLE;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    /** Loads the picture: from its download address (or url) when it is a network image, else from the file. */
    public void loadImage(ImageData imageData) {
        if (imageData == null) {
            return;
        }
        if (imageData.isNetType()) {
            String url = imageData.downloadUrl != null ? imageData.downloadUrl : imageData.url;
            PAImage.getInstance(getContext()).loadImageUrl(url, this, imageData.resId);
        } else {
            PAImage.getInstance(getContext()).loadImageFile(imageData.url, this, imageData.resId);
        }
    }

    /** Shows the picture at the path: a local file when it exists, else loaded as an address; the placeholder while there is none. */
    public void setImageBitmap(String path, int placeholderResId) {
        if (path == null || path.length() == 0) {
            setImageResource(placeholderResId);
        } else if (new File(path).isFile()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                setImageBitmap(bitmap);
            } else {
                setImageResource(placeholderResId);
            }
        } else {
            PAImage.getInstance(getContext()).loadImageUrl(path, this, placeholderResId);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        if (type == TYPE_ROUND) {
            float radius = Math.min(width, height) / 8f;
            clipPath.addRoundRect(new RectF(0, 0, width, height), radius, radius, Path.Direction.CW);
        } else {
            clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        }
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
