/*
 * Supplies the pages of a full-screen photo preview pager, one page per PhotoItem. instantiateItem
 * inflates a page, adds it to the container and has loadPhotoPath pick a scale type from the
 * image's bounds and EXIF rotation. The image is then loaded with memory and disk caching turned
 * off. Because getItemPosition always answers POSITION_NONE, every notifyDataSetChanged removes
 * and rebuilds all live pages.
 */
package com.garnonia.mo.client.plugin.photoalbum.adapter;

import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bonree.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.BitmapUtils;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.plugin.photoalbum.PhotoPreviewActivity;
import com.garnonia.mo.client.plugin.photoalbum.entity.PhotoItem;
import com.garnonia.module.paimageload.ImageConfig;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.module.utils.PAImageLoadUtils;
import com.garnonia.view.custom.photoview.PhotoView;

import java.util.List;

@Instrumented
public class PreViewAdapter extends PagerAdapter {

    // 本机屏幕宽度
    public final static int MAX_WIDTH = PAImageLoadUtils.getScreenWidth(PAImage.applicationContext);
    // 本机屏幕高度
    public final static int MAX_HEIGHT = PAImageLoadUtils.getScreenHeight(PAImage.applicationContext);

    private List<PhotoItem> mData;
    private PhotoPreviewActivity mActivity;

    public PreViewAdapter(PhotoPreviewActivity mActivity, List<PhotoItem> data) {
        mData = data;
        this.mActivity = mActivity;
    }

    /**
     * A null list is ignored and the current pages stay.
     */
    public void setData(List<PhotoItem> data) {
        if (null == data) {
            return;
        }
        mData = data;

        notifyDataSetChanged();
    }

    /**
     * Returns null when there is no data or pos is at or past the end of the list.
     */
    public PhotoItem getItemData(int pos) {
        if (null != mData && mData.size() > pos) {
            return mData.get(pos);
        } else {
            return null;
        }
    }

    public List<PhotoItem> getData() {
        return mData;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view that instantiateItem returned, removed from the container as
        // a ViewGroup.
        container.removeView((ViewGroup) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its root view, so matching is by identity.
        return view == object;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public int getCount() {
        return (mData != null) ? mData.size() : 0;
    }

    /*
     * 禁止adapter自动回收视图 强制刷新
     */
    @Override
    public int getItemPosition(Object object) {
        // As a result, every rebuilt page loads its image again, and no cache helps because
        // caching is turned off.
        return POSITION_NONE;
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        final PhotoItem item = mData.get(position);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.preview_item_layout, null);
        ProgressBar pb = (ProgressBar) view.findViewById(R.id.preview_picture_bar);
        PhotoView pv = (PhotoView) view.findViewById(R.id.preview_photoview);

        // The spinner is a fixed 50 by 50 pixels, centered in the page's FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(50, 50);
        params.gravity = Gravity.CENTER;
        pb.setLayoutParams(params);
        container.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        loadPhotoPath(pv, pb, item);
        return view;
    }

    public void loadPhotoPath(final PhotoView iv, final ProgressBar pb, final PhotoItem item) {
        String path = item.getPhotoPath();
        // FIT_CENTER is the default. setImageViewScaleType may switch it to CENTER_CROP below.
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the header is read, to get the width and height without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactoryInstrumentation.decodeFile(path, opts);
        // 判断角度
        int degrees = BitmapUtils.readPictureDegree(path);
        // A photo rotated by 90 or 270 degrees is shown with its sides swapped, so height and
        // width are passed swapped to judge its displayed shape.
        if (degrees == 90 || degrees == 270) {
            setImageViewScaleType(iv, opts.outHeight, opts.outWidth);
        } else {
            setImageViewScaleType(iv, opts.outWidth, opts.outHeight);
        }
        
        // No caching in memory or on disk, with default_center as the fallback image.
        ImageConfig cfg = new ImageConfig();
        cfg.isCacheMemory = false;
        cfg.isCacheDisk = false;
        cfg.isCut = false;
        cfg.mDefaultResId = R.drawable.default_center;
        
        PAImage.getInstance(mActivity).loadImageFile(path, cfg, iv);
        // The bar is hidden right after loadImageFile is called.
        UiUtilities.setVisibilitySafe(pb, View.GONE);
    }

    private static void setImageViewScaleType(ImageView v, int w, int h) {
        // Only a portrait image close to screen size is cropped to fill. For example, on a
        // 1080x1920 screen a 1000x1800 image passes (1800 >= 1536, 1000 >= 648), while a 600x1800
        // one stays FIT_CENTER. Failed bounds of -1 by -1 fail w < h and keep FIT_CENTER.
        if (w < h && h >= (MAX_HEIGHT * 0.8) && w >= (MAX_WIDTH * 0.6)) {
            v.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

}
