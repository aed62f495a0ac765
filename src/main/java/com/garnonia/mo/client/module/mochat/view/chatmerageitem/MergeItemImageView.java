/*
 * Shows a forwarded image from a merged chat record. The unit's content is used as the image URL,
 * and an empty one shows a default drawable. Otherwise the view is resized to a size fitted within
 * 140dp by 140dp, and the image is loaded at that size.
 */
package com.garnonia.mo.client.module.mochat.view.chatmerageitem;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.mo.client.R;
import com.garnonia.module.paimageload.ImageConfig;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.RoundImageView;
import com.pingan.core.im.http.util.BitmapSize;
import com.pingan.core.im.http.util.BitmapUtils;
import com.pingan.paimkit.module.chat.bean.message.MergeMessageUnit;

/**
 * 选中的转发的图片消息 view
 */
public class MergeItemImageView extends MergeItemView {
    private RoundImageView imageView;

    public MergeItemImageView(Context context, String chatType) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.merge_item_imageview, this);
        initView();
        initData();
    }

    private void initView() {
        imageView = (RoundImageView) findViewById(R.id.image);
        imageView.setType(1);
        // Resource id 0 clears any background set by the layout.
        imageView.setBackgroundResource(0);
    }

    int maxWidth;
    int maxHeight;

    private void initData() {
        // These bounds are the largest box the image may take, in pixels, and are passed to
        // getSmallBitmapSize.
        maxWidth = DensityUtil.dip2px(getContext(), 140.0f);
        maxHeight = DensityUtil.dip2px(getContext(), 140.0f);
    }


    @Override
    public void refreshMessageView(MergeMessageUnit mergeMessageUnit) {
        if (mergeMessageUnit != null) {
            setTag(mergeMessageUnit);
            if (mergeMessageUnit != null) {
                String url = mergeMessageUnit.getmContent();
                if (TextUtils.isEmpty(url)) {
                    imageView.setImageResource(R.drawable.default_center);
                } else {
                    // The size returned for the URL is used twice: for the view's layout params
                    // and for the loader config, so the decoded bitmap matches the cell.
                    BitmapSize bitmapSize = BitmapUtils.getSmallBitmapSize(url, maxWidth, maxHeight);
                    setLayoutParamsSize(bitmapSize);
                    ImageConfig imgConfig = new ImageConfig();
                    imgConfig.mWidht = bitmapSize.getWidth();
                    imgConfig.mHeight = bitmapSize.getHeight();
                    // The crop flag from the size calculation is passed on so the loader crops the
                    // same way.
                    imgConfig.isCut = bitmapSize.isCut();
                    imgConfig.mDefaultResId = R.drawable.default_center;
                    imgConfig.isIMPic = true;
                    PAImage.getInstance().loadImageUrl(url, imgConfig, imageView);
                }
            } else {
                imageView.setImageResource(R.drawable.default_center);
            }
        }
    }

    /**
     * Rewrites the existing layout params in place, so it relies on the params the inflated layout
     * already gave the image view.
     */
    private void setLayoutParamsSize(BitmapSize bitmapSize) {
        if (imageView != null) {
            ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
            imageParams.width = bitmapSize.getWidth();
            imageParams.height = bitmapSize.getHeight();
            imageView.setLayoutParams(imageParams);
        }
    }
}
