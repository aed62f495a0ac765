/*
 * Stacks a zoomable image view under a border overlay, both filling this layout, and passes image
 * loading and clipping on to the zoom view. The host must store the layout's measured size through
 * setImageWidth and setImageHeight before calling setExtraWidth and setExtraHeight. Those two
 * derive the side margins from the stored size and push the same margin to both children, so the
 * drawn frame and the cut region share it. getSmallBitmap pairs with calculateInSampleSize to
 * decode a file at a reduced power-of-two scale.
 */
package com.garnonia.mo.client.module.mochat.view.photocut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bonree.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.module.paimageload.ImageConfig;
import com.garnonia.module.paimageload.PAImage;

@Instrumented
public class ClipImageLayout extends RelativeLayout
{

    private ClipZoomImageView mZoomImageView;
    private ClipImageBorderView mClipExtraView;
    private Bitmap bitmap;
    public int mImageWidth;
    public int mImageHeight;
    private int mHorizontalPadding;
    private int mVerticalPadding;

    public ClipImageLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);


        mZoomImageView = new ClipZoomImageView(context);
        mClipExtraView = new ClipImageBorderView(context);

        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The views are added in this order, so the border view is drawn after the zoom view and
        // sits on top of the image.
        this.addView(mZoomImageView, lp);
        this.addView(mClipExtraView, lp);


    }


    public void setZoomImageView(Uri uri) {
        mZoomImageView.setImageURI(uri);

    }


    /**
     * 设置要剪切的图片
     *
     */
    public void setZoomImageView(String pathFile){

        // Loads the file through PAImage straight into the zoom view, with isCut and both caching
        // flags of ImageConfig set false.
        ImageConfig imageConfig = new ImageConfig();
        imageConfig.isCut = false;
        imageConfig.isCacheDisk = false;
        imageConfig.isCacheMemory = false;
        PAImage.getInstance().loadImageFile(pathFile,imageConfig,mZoomImageView);
    }

    public void setZoomImageView(Bitmap bitmap){
        mZoomImageView.setImageBitmap(bitmap);
    }


    /**
     * 设置边距
     *
     * @param mHorizontalPadding
     */
    public void setHorizontalPadding(int mHorizontalPadding)
    {
        this.mHorizontalPadding = mHorizontalPadding;
    }


    /**
     * 设置边距
     *
     * @param mVerticalPadding
     */
    public void setVerticalPadding(int mVerticalPadding)
    {
        this.mVerticalPadding = mVerticalPadding;
    }

    /**
     * 设置边距，单位px
     *
     * @param extraWidth
     */
    public void setExtraWidth(int extraWidth)
    {

        // Half of the width left over by the frame goes to each side: a 1080 px wide layout with
        // extraWidth 720 gives 180 px per side. mImageWidth is 0 until setImageWidth runs, and the
        // margin would then come out negative.
        mHorizontalPadding = (mImageWidth - extraWidth)/2;

        mZoomImageView.setHorizontalPadding(mHorizontalPadding);
        mClipExtraView.setHorizontalPadding(mHorizontalPadding);
    }

    /**
     * 设置边距，单位px
     *
     * @param extraHeight
     */
    public void setExtraHeight(int extraHeight)
    {
        // Same split as setExtraWidth but using mImageHeight, which must be set first.
        mVerticalPadding = (mImageHeight - extraHeight)/2;

        mZoomImageView.setVerticalPadding(mVerticalPadding);
        mClipExtraView.setVerticalPadding(mVerticalPadding);

    }


    /**
     * 裁切图片
     *
     * @return
     */
    public Bitmap clip()
    {
        return mZoomImageView.clip();
    }

    public void setImageWidth(int imageWidth) {
        this.mImageWidth = imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.mImageHeight = imageHeight;
    }
    public Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only decode fills outWidth and outHeight without allocating pixels, and
        // calculateInSampleSize reads them.
        BitmapFactoryInstrumentation.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactoryInstrumentation.decodeFile(filePath, options);
    }
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Returns 1 when the image already fits. Otherwise it doubles while both halved sides
        // still exceed the request, so each decoded side stays at or above it. For a 3000x4000
        // image and a 1080x1920 request, 1500>1080 and 2000>1920 give 2; then 1000 is not above
        // 1920, so 2 is returned and the decode is 1500x2000.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(!(bitmap == null)) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
