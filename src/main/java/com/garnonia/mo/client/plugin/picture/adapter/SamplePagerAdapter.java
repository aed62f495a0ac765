/*
 * Builds one zoomable page per PictureData for a ViewPager in a PictureActivity. Pages for local
 * files (path type 2) decode the file's bounds first to pick load size and scale type, while other
 * pages load from a URL behind a progress bar. For received chat images whose original is
 * available, a button on the page downloads the original through HttpUploadOrDownload. An
 * ImageSrcDownLoadListener kept in the PhotoView's tag turns progress into button text and, on
 * success, switches the PictureData to the local file and reloads it. Because getItemPosition
 * always answers POSITION_NONE, every notifyDataSetChanged rebuilds all pages, and startUpdate
 * refreshes the activity title.
 */
package com.garnonia.mo.client.plugin.picture.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.util.FileUiUtil;
import com.garnonia.mo.client.plugin.picture.PictureActivity;
import com.garnonia.mo.client.plugin.picture.entity.PictureData;
import com.garnonia.module.paimageload.ImageConfig;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.module.utils.GpuImageUtil;
import com.garnonia.module.utils.PAImageLoadUtils;
import com.garnonia.view.custom.photoview.PhotoView;
import com.garnonia.view.custom.photoview.PhotoViewAttacher;
import com.pingan.core.im.http.util.BitmapUtils;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageImage;
import com.pingan.paimkit.module.chat.http.HttpUploadOrDownload;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;

import java.util.List;

@Instrumented
public class SamplePagerAdapter extends PagerAdapter {
    /**
     * Screen size in pixels, read once from PAImage.applicationContext when the class is first
     * loaded; it bounds URL loads and drives both the downscale steps and the crop thresholds.
     */
    public static  final int MAX_WIDTH = PAImageLoadUtils.getScreenWidth(PAImage.applicationContext);
    public static final int MAX_HEIGHT = PAImageLoadUtils.getScreenHeight(PAImage.applicationContext);
    /**
     * Held by reference, not copied, so removals the caller makes in this list are what getCount
     * and instantiateItem see once notifyDataSetChanged runs.
     */
    private List<PictureData> mShowPictureList = null;
    private PictureActivity mActivity;

    public SamplePagerAdapter(PictureActivity mShowPictureActivity, List<PictureData> mShowPictureList) {
        super();
        this.mShowPictureList = mShowPictureList;
        this.mActivity = mShowPictureActivity;
    }

    @Override
    public int getCount() {
        // A null list simply gives an empty pager.
        return mShowPictureList != null ? mShowPictureList.size() : 0;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        final PictureData data = mShowPictureList.get(position);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.show_picture_item, null);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar_show_picture);
        final PhotoView photoView = (PhotoView) view.findViewById(R.id.photoview_show_picture);
        final View openSrcFaildLayout = view.findViewById(R.id.open_src_faild_layout);
        final Button openSrcView = (Button) view.findViewById(R.id.pic_opensrc_btn);
        // The progress bar is fixed at 50 by 50 pixels and centred, whatever the layout file sets.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(50, 50);
        params.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(params);
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    Drawable drawable = photoView.getDrawable();
                    listener.onImgLongClick(drawable);
                }
                // Returning false leaves the long press unconsumed, and with no listener set a
                // long press does nothing else.
                return false;
            }
        });
        // Both the photo-tap and the view-tap callbacks close the whole viewer.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view,float x,float y){
                if (mActivity != null) {
                    mActivity.finish();
                }
            }
        });
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {
                if (mActivity != null) {
                    mActivity.finish();

                }
            }
        });

        // The inflated root is both added to the container and returned as the page key, which is
        // why isViewFromObject compares by identity.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //设置是否显示原图布局
        showOpenSrcLayout(photoView, openSrcFaildLayout, openSrcView, progressBar, data);
        //加载图片
        loadPhotoPath(photoView, progressBar, openSrcView, data);
        return view;
    }

    /**
     * Optional hook that receives whatever drawable the long-pressed page currently shows, which
     * can still be the default_center placeholder set by loadUrlImage.
     */
    public interface OnImgClickListener {
        void onImgLongClick(Drawable view);
    }

    private OnImgClickListener listener;

    public void setOnImgClickListener(OnImgClickListener listener) {
        this.listener = listener;
    }

    public void loadPhotoPath(final PhotoView photoView, final ProgressBar progressBar, final Button openSrcView, PictureData data) {
        // FIT_CENTER is reset here first because setImageViewScaleType only ever switches to
        // CENTER_CROP and never back. Local files have no original to fetch, so their progress bar
        // and open-original button are hidden straight away.
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 类型2为本地文件路径
        if (data.getImagePathType() == 2) {
            loadLocalImage(data.getImagePath(), photoView);
            UiUtilities.setVisibilitySafe(progressBar, View.GONE);
            UiUtilities.setVisibilitySafe(openSrcView, View.GONE);
        } else {
            loadUrlImage(photoView, progressBar, data);

        }
    }

    private  void  loadLocalImage(String path ,PhotoView photoView) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled in; no pixels are
        // decoded.
        options.inJustDecodeBounds = true;
        BitmapFactoryInstrumentation.decodeFile(path, options);
        int degree =BitmapUtils.readPictureDegree(path);
        boolean outSize = BitmapUtils.isOutSize(mActivity, options.outWidth, options.outHeight);
        //根据图片大小 适配显示比例效果
        if(degree == 90 || degree == 270){
            setImageViewScaleType(photoView, options.outHeight, options.outWidth,outSize);
        }else{
            setImageViewScaleType(photoView, options.outWidth, options.outHeight,outSize);
        }
        ImageConfig config = new ImageConfig();
        // Only an oversized picture gets explicit bounds; otherwise width and height stay as a new
        // ImageConfig has them.
        if (outSize) {
            int maxSize = GpuImageUtil.getSystemMaxSize();
            // Both operands are int, so the quotient is truncated before it becomes a float. On a
            // 1080 px wide screen, a 4320 px wide picture gives 4 and is loaded 2160 wide unless
            // the GPU maximum is smaller; 1500 px gives 1 and loads at 1080; 800 px gives 0 and
            // keeps 800.
            float widthToSet = options.outWidth / MAX_WIDTH;
            if (widthToSet >= 2) {
                config.mWidht = (int) (widthToSet / 2 * MAX_WIDTH);
                if (config.mWidht > maxSize) {
                    config.mWidht = maxSize;
                }
            } else if (widthToSet == 0) {
                config.mWidht = options.outWidth;
            } else {
                config.mWidht = MAX_WIDTH;
            }

            // Height follows the same steps against the screen height and the same GPU maximum.
            float heightToSet = options.outHeight / MAX_HEIGHT;
            if (heightToSet >= 2) {
                config.mHeight = (int) (heightToSet / 2 * MAX_HEIGHT);
                if (config.mHeight > maxSize) {
                    config.mHeight = maxSize;
                }
            } else if (heightToSet == 0) {
                config.mHeight = options.outHeight;
            } else {
                config.mHeight = MAX_HEIGHT;
            }
        }
        // Local files are kept out of both caches and are not cut.
        config.isCacheMemory = false;
        config.isCacheDisk = false;
        config.isCut = false;
        config.isStopLoadAnim = false;
        config.mDefaultResId = R.drawable.default_center;
        PAImage.getInstance().loadImageFile(path, config, photoView);
    }



    private void loadUrlImage(final PhotoView photoView,final  ProgressBar progressBar,PictureData data) {
        String path = data.getImagePath();
        ImageConfig config = new ImageConfig();
        // URL images are always requested at screen size.
        config.mWidht = MAX_WIDTH;
        config.mHeight = MAX_HEIGHT;
        // A path that is not a complete URL is treated as an IM picture and marked as a source
        // image, with #imsrc appended to the path handed to the loader.
        if (data.isCompleteUrl()) {
            config.isCacheMemory = false;
            config.isIMPic = false;
            config.isCut = false;
        } else {
            config.isCacheMemory = false;
            config.isIMPic = true;
            config.isIMSrcPic = true;
            config.isCut = false;
            path += "#imsrc";
        }
        UiUtilities.setVisibilitySafe(progressBar, View.VISIBLE);
        // Until the bitmap arrives the page shows default_center with the progress bar visible.
        photoView.setImageResource(R.drawable.default_center);
        PAImage.getInstance().loadImageUrl(path, config, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                if (photoView != null) {
                    // isOutSize is passed as false, so a wide or square URL image is never
                    // center-cropped; only a tall one can be.
                    setImageViewScaleType(photoView,bitmap.getWidth(),bitmap.getHeight(),false);
                    photoView.setImageBitmap(bitmap);
                }
                UiUtilities.setVisibilitySafe(progressBar, View.GONE);
            }
        });
    }
    /*设置图片显示的比例
     *
     * @param imageView
     * @param width
     * @param height
     * @param isOutSize
     */
    private static void setImageViewScaleType(PhotoView imageView, int width, int height,boolean isOutSize){
// 根据显示图片的大小设置居中方式
        if (width < height) {
            // Only ever switches to CENTER_CROP and otherwise leaves the type set earlier. On a
            // 1080 by 1920 screen, a 700 by 1600 portrait picture is cropped because 1600 ≥ 1536
            // and 700 ≥ 648, while 600 by 1600 is not.
            if (height >= MAX_HEIGHT * 0.8 && width >= MAX_WIDTH * 0.6) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        } else {
            // Square pictures take this branch too and also need isOutSize; here height is
            // measured against 60% of screen width and width against 80% of screen height.
            if (isOutSize && height >= MAX_WIDTH * 0.6 && width >= MAX_HEIGHT * 0.8) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the download listener for this message so progress no longer reaches a destroyed
        // page. After a delete the pager destroys pages by their old positions, which may lie
        // past the end of the shortened list.
        PictureData data = position < mShowPictureList.size() ? mShowPictureList.get(position) : null;
        if (data != null) {
            if (data.getChatImage() != null) {
                HttpUploadOrDownload.removeListener(data.getChatImage().getMsgPacketId());
            }
        }
        container.removeView((ViewGroup) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
        // Runs each time the pager begins an update, so the title is refreshed on page changes and
        // on data refreshes.
        mActivity.changeTitle();
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // 返回POSITION_NONE，数据变化时重新创建页面
        return POSITION_NONE;
    }

    /**
     * Decides whether the page shows the open-original button and in what state. Local pages, sent
     * messages, and anything without a received original of positive size hide it. Otherwise the
     * click handler is attached first, then the state is chosen: upload status 6 hides the button,
     * 7 offers the original with its size, and any other status asks HttpUploadOrDownload for live
     * progress: 100 or more hides it, 1 to 99 shows the percentage disabled and re-attaches a
     * listener, and 0 or less offers the original again.
     */
    public void showOpenSrcLayout(final PhotoView photoView, final View openSrcFaildLayout, final Button openSrc, final ProgressBar bar, final PictureData pictureData) {
        if (pictureData.getImagePathType() == 2) {
            UiUtilities.setVisibilitySafe(openSrc, View.GONE);
        } else {
            ChatMessageImage chatImage = pictureData.getChatImage();
            if(chatImage != null && chatImage.isSendMessage()){
                UiUtilities.setVisibilitySafe(openSrc, View.GONE);
            } else if (chatImage != null && ("1".equals(chatImage.getOriginal())) && chatImage.isReceiveMessage() && chatImage.getOriginalSize() > 0) {
                UiUtilities.setVisibilitySafe(openSrc, View.VISIBLE);
                openSrc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, SamplePagerAdapter.class);
                        // The click hides the page's progress bar, starts the download, then logs
                        // an analytics event whose id follows the chat type; an unknown chat type
                        // logs nothing.
                        UiUtilities.setVisibilitySafe(bar, View.GONE);
                        startDownLoadSrcPic(photoView, openSrcFaildLayout, pictureData, openSrc);
                        String chatType = pictureData.getmChatType();
                        String eventid ="";
                        if("friends".equals(chatType)){
                            eventid = mActivity.getString(R.string.eventid_singlechat);
                        } else if("room".equals(chatType)){
                            eventid = mActivity.getString(R.string.eventid_groupchat);
                        } else if("private".equals(chatType)){
                            eventid = mActivity.getString(R.string.eventid_privatesinglechat);
                        } else if("secret".equals(chatType)){
                            eventid = mActivity.getString(R.string.eventid_privategroupchat);
                        } else if("meeting".equals(chatType)){
                            eventid = mActivity.getString(R.string.event_meeting);
                        }
                        if(!TextUtils.isEmpty(eventid)) {
                            String label = mActivity.getString(R.string.event_open_src, eventid);
                            MoTCAgent.onEvent(mActivity, label, mActivity.getString(R.string.labeild_check_src));
                        }
                    }
                });
                if (6 == chatImage.getIsUpload()) {
                    UiUtilities.setVisibilitySafe(openSrc, View.GONE);
                } else if (7 ==  chatImage.getIsUpload()) {
                    String sizeText = FileUiUtil.getFileSizeFormat(chatImage.getOriginalSize());
                    openSrc.setText(mActivity.getString(R.string.open_src_text, sizeText));
                    openSrc.setEnabled(true);
                } else {
                    int percentage = HttpUploadOrDownload.getCurrentProgress(chatImage.getMsgPacketId());
                    if (percentage > 0) {
                        if (percentage >= 100) {
                            UiUtilities.setVisibilitySafe(openSrc, View.GONE);
                        } else {
                            openSrc.setText(percentage + "%");
                            openSrc.setEnabled(false);
                            // A page rebuilt while a download is running picks up its progress
                            // again through this listener.
                            addDownLoadListener(photoView, openSrcFaildLayout, pictureData, openSrc);
                        }
                    } else {
                        String sizeText = FileUiUtil.getFileSizeFormat(chatImage.getOriginalSize());
                        openSrc.setText(mActivity.getString(R.string.open_src_text, sizeText));
                        openSrc.setEnabled(true);
                    }
                }
            } else {
                UiUtilities.setVisibilitySafe(openSrc, View.GONE);
            }
        }
    }

    public void addDownLoadListener(PhotoView photoView, View openSrcFaildLayout, PictureData pictureData, Button openSrc) {
        ChatMessageImage chatImage = pictureData.getChatImage();
        ImageSrcDownLoadListener listener;
        // One listener per page is kept in the PhotoView's tag and refreshed with the current
        // views, so repeated downloads on a page reuse it; it is registered under the message
        // packet id.
        if(photoView.getTag() == null) {
            listener = new ImageSrcDownLoadListener(chatImage, openSrcFaildLayout, pictureData, openSrc,photoView);
            photoView.setTag(listener);
        } else {
            listener = (ImageSrcDownLoadListener)photoView.getTag();
            listener.setSrcDownLoadData(chatImage, openSrcFaildLayout, pictureData, openSrc,photoView);
        }
        HttpUploadOrDownload.addProgressListener(chatImage.getMsgPacketId(),listener);
    }

    public void startDownLoadSrcPic(PhotoView photoView, View openSrcFaildLayout, PictureData pictureData, Button openSrc) {
        if (openSrc != null) {
            // The button shows 0% and is disabled before the download starts, so it cannot be
            // tapped again meanwhile.
            openSrc.setTextColor(mActivity.getResources().getColor(R.color.white));
            openSrc.setText("0%");
            openSrc.setEnabled(false);
        }
        // The listener is registered before httpDownFile is called, so notifications from the very
        // start of the download can reach it.
        addDownLoadListener(photoView, openSrcFaildLayout, pictureData, openSrc);
        HttpUploadOrDownload uploadOrDownload = new HttpUploadOrDownload(PMChatBaseManager.getInstace());
        uploadOrDownload.httpDownFile(pictureData.getImagePath(), 1, pictureData.getChatImage());
    }

    /**
     * Inner, non-static class so it can call loadLocalImage and reach mActivity; each callback
     * ignores packet ids other than its chat image's.
     */
    private class ImageSrcDownLoadListener implements HttpUploadOrDownload.ProgressNotifyListener {
        ChatMessageImage chatImage;
        View openSrcFaildLayout;
        Button openSrc;
        PictureData pictureData;
        PhotoView photoView;
        public ImageSrcDownLoadListener(ChatMessageImage chatImage, View openSrcFaildLayout, PictureData pictureData, Button openSrc,PhotoView photoView) {
            this.chatImage = chatImage;
            this.openSrcFaildLayout = openSrcFaildLayout;
            this.pictureData = pictureData;
            this.openSrc = openSrc;
            this.photoView = photoView;
        }
        public void  setSrcDownLoadData(ChatMessageImage chatImage, View openSrcFaildLayout, PictureData pictureData, Button openSrc,PhotoView photoView){
            this.chatImage = chatImage;
            this.openSrcFaildLayout = openSrcFaildLayout;
            this.pictureData = pictureData;
            this.openSrc = openSrc;
            this.photoView = photoView;
        }

        @Override
        public void notifyProgress(String packetId, float percent) {
            if (chatImage.getMsgPacketId().equals(packetId)) {
                if (percent < 100) {
                    if (openSrc != null) {
                        openSrc.setEnabled(false);
                        // percent is a float, so 42 percent reads as 42.0%.
                        openSrc.setText(percent + "%");
                    }
                } else {
                    UiUtilities.setVisibilitySafe(openSrc, View.GONE);
                }
            }
        }

        @Override
        public void onSuccess(String packetId, String filePath) {
            if (chatImage.getMsgPacketId().equals(packetId)) {
                UiUtilities.setVisibilitySafe(openSrc, View.GONE);
                // Switching the data to local type 2 means a page rebuilt later loads the file and
                // hides the button instead of offering the download again.
                pictureData.setImagePath(filePath, 2);
                loadLocalImage(filePath, photoView);
            }
        }

        @Override
        public void onError(String packetId) {
            if (chatImage.getMsgPacketId().equals(packetId)) {
                UiUtilities.setVisibilitySafe(openSrc, View.GONE);
                // On failure the button gives way to the failure layout; tapping that layout only
                // restores the button with the original's size, and the user must tap the button
                // again to retry.
                UiUtilities.setVisibilitySafe(openSrcFaildLayout, View.VISIBLE);
                openSrcFaildLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, SamplePagerAdapter.class);
                        String sizeText = FileUiUtil.getFileSizeFormat(chatImage.getOriginalSize());
                        openSrc.setText(mActivity.getString(R.string.open_src_text, sizeText));
                        openSrc.setEnabled(true);
                        UiUtilities.setVisibilitySafe(openSrc, View.VISIBLE);
                        UiUtilities.setVisibilitySafe(openSrcFaildLayout, View.GONE);
                    }
                });
            }
        }
    }
}
