/*
 * Shows an image chat message in a reused list row and tracks its upload or download progress. On
 * bind, the image view is sized from the message's stored bitmap size, then the image is loaded
 * from a resource id, a local file or a URL through PAImage. Upload progress (UploadImageListener)
 * and download progress (LoadImageProgressListener) are posted to this holder's handler, and
 * handleMessage turns them into overlay visibility and percent text. Because one holder serves
 * many messages, binds detach the previous message's listener, and image callbacks compare their
 * url with the current contentPath before touching views.
 */
package com.garnonia.mo.client.module.mochat.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.lib.androidtools.util.UHandlerUtils;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.module.mochat.holder.base.MessageViewHolder;
import com.garnonia.mo.client.module.mochat.util.FileUiUtil;
import com.garnonia.mo.client.module.mochat.util.ModuleChatUtils;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenu;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuCopy;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuDelete;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuForward;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuMore;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuRecall;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickReplay;
import com.garnonia.mo.client.plugin.picture.PictureActivity;
import com.garnonia.mo.client.plugin.picture.entity.PictureData;
import com.garnonia.module.http.PAImageListenerManager;
import com.garnonia.module.http.PAImageProgressListener;
import com.garnonia.module.paimageload.ImageConfig;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.RoundImageView;
import com.pingan.core.im.http.util.BitmapSize;
import com.pingan.core.im.http.util.BitmapUtils;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.module.chat.ChatUtil;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage.MsgContentType;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageImage;
import com.pingan.paimkit.module.chat.http.HttpUploadOrDownload;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片消息的显示
 * 
 */
public class ImageMessageViewHolder extends MessageViewHolder implements UHandlerUtils.MessageListener {
    /**
     * Message codes for the handler. UPLOAD and DOWNLOAD carry an Integer percent in obj, while
     * SUCCESS carries nothing.
     */
    public static final int UPDATE_UPLOAD = 100;
    public static final int UPDATE_DOWNLOAD = 101;
    public static final int UPDATE_SUCCESS = 102;
    
    /**
     * 图像显示View
     */
    private RoundImageView imageView;
    /**
     * Container around the image. updateContainerLayout changes its horizontal padding for narrow
     * images.
     */
    private FrameLayout imageViewContainer;
    /**
     * 上传或下载进度条
     */
    private ImageView progressbar;
    /**
     * 数字下载或上传的进度显示
     */
    private TextView progressView;
    /**
     * 判断是否显示菜单列表
     */
    private boolean isShowMenu = false;
    /**
     * Reused across binds and retargeted with setAttr, so at most one upload listener object
     * exists per holder.
     */
    private UploadImageListener notifyListener;
    /**
     * Single Glide target reused for every network load of this holder. setLoadImageListener
     * overwrites all of its state on each bind.
     */
    private LoadImageListener loadImageListener;
    /**
     * Shared with loadImageListener, which registers it for the url when a received image starts
     * loading.
     */
    private LoadImageProgressListener downloadListener;
    /**
     * Packet id of the bound message. It is used as the task key when adding and removing upload
     * listeners.
     */
    private volatile String msgId;
    //IM消息uri与显示区域怎么一一对应,不能重复显示
    private String contentPath;
    
    /**
     * Drawn inside progressbar, which is sized to the image, so it forms an overlay over the
     * picture while a transfer runs.
     */
    private ColorDrawable colorDrawable = new ColorDrawable(0xCC8D8D8D);

    /**
     * All progress listeners post through this handler, so view changes happen only in
     * handleMessage.
     */
    private Handler handler = new UHandlerUtils.StaticHandler(this);

    
    private View mProgressLoading;


    private PAImage paImage = PAImage.getInstance();

    /**
     * Views must be looked up in initView before initData computes the size bounds, because both
     * are needed by the first onBind.
     */
    public ImageMessageViewHolder(Context context, View view, ChatSessionDecorator decorator) {
        super(context, view, decorator);
        initView(view);
        initData();
    }

    @Override
    protected int getContentView() {
        return R.layout.gaizao_chat_message_item_imageview;
    }

    /**
     * Turns the progress messages into view changes. Download messages only toggle the percent
     * text; the bar and spinner for downloads are hidden by LoadImageListener when the load ends.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case UPDATE_UPLOAD:
                int progress = (int) (((Integer) msg.obj));
                // At 100 or more the upload counts as done, so the overlays are hidden and the
                // listener is detached for the current msgId.
                if (progress >= 100) {
                    mProgressLoading.clearAnimation();
                    UiUtilities.setVisibilitySafe(mProgressLoading, View.GONE);
                    UiUtilities.setVisibilitySafe(progressbar, View.GONE);
                    UiUtilities.setVisibilitySafe(progressView, View.GONE);
                    HttpUploadOrDownload.removeListener(msgId);
                } else {
                    //当数据库没有更新完时，不能显示100,要么显示99,要么隐藏
                    progress = progress >= 100 ? 99 : progress;
                    UiUtilities.setVisibilitySafe(mProgressLoading, View.VISIBLE);
                    UiUtilities.setVisibilitySafe(progressbar, View.VISIBLE);
                    UiUtilities.setVisibilitySafe(progressView, View.VISIBLE);
                    progressView.setText(progress + "%");
                }
                break;
            case UPDATE_SUCCESS:
                mProgressLoading.clearAnimation();
                UiUtilities.setVisibilitySafe(mProgressLoading, View.GONE);
                UiUtilities.setVisibilitySafe(progressbar, View.GONE);
                UiUtilities.setVisibilitySafe(progressView, View.GONE);
                HttpUploadOrDownload.removeListener(msgId);
                break;
            case UPDATE_DOWNLOAD:
                // The sender autoboxes an int, so the Integer cast succeeds.
                int downPro = (int) (((Integer) msg.obj));
                if (downPro >= 100) {
                    UiUtilities.setVisibilitySafe(progressView, View.GONE);
                } else {
                    UiUtilities.setVisibilitySafe(progressView, View.VISIBLE);
                    progressView.setText(downPro + "%");
                }
                break;
        }
    }

    /**
     * The casts assume the layout returned by getContentView contains these ids with these view
     * types.
     */
    private void initView(View view) {
        imageViewContainer = (FrameLayout) view.findViewById(R.id.fl_image_container);
        imageView = (RoundImageView) view.findViewById(R.id.image);
        imageView.setType(1);
        imageView.setBackgroundResource(0);
        progressView = (TextView) view.findViewById(R.id.progress);
        progressbar = (ImageView) view.findViewById(R.id.vertical_progress_bar);
        mProgressLoading = view.findViewById(R.id.progress_loading_icon);
    }

    int maxWidth;
    int maxHeight;

    /**
     * Both bounds are 140dp in pixels. They cap the computed image size, set the zoom box for
     * reloads, and set the narrow-image threshold.
     */
    private void initData() {
        maxWidth = DensityUtil.dip2px(mContext, 140);
        maxHeight = DensityUtil.dip2px(mContext, 140);
    }

    @Override
    public boolean isShowBackground() {
        return false;
    }

    /**
     * Adds 20dp side padding when the image is narrower than half of maxWidth. Example: at density
     * 2, maxWidth is 280px; a width of 120px is below 140, so the padding is 40px on each side.
     */
    private void updateContainerLayout(int width){
        int singleWidth = DensityUtil.dip2px(mContext, 20);
        if(width < maxWidth / 2){
            imageViewContainer.setPadding(singleWidth, 0, singleWidth, 0);
        }else{
            imageViewContainer.setPadding(0, 0, 0, 0);
        }
    }
    
    
    /**
     * Picks a source in this order: resource id, local path, URL path, default drawable. Network
     * loads also show the bar and spinner and retarget the shared listeners before the request
     * starts.
     */
    private void loadImageBitmap(final ChatMessageImage msg) {
        // 如果有资源ID,则先加载资源，直接返回
        if (msg.getResId() != 0) {
            // Resource images always get a fixed 75×133dp box, whatever their real size.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dip2px(mContext, 75), DensityUtil.dip2px(mContext, 133));
            imageView.setLayoutParams(params);
            paImage.loadImageReource(msg.getResId(), imageView);
        } else {
            // contentPath is the key that LoadImageListener compares against, so it must be set
            // before any load starts.
            contentPath = msg.getmLocalPath();
            if (TextUtils.isEmpty(contentPath)) {// 没有原图本地地址时取微缩图，也有可能取出来为空
                contentPath = msg.getmUrlPath();
            }

            if (TextUtils.isEmpty(contentPath)) {//图片没资源没地址，加载默认图，直接返回
                paImage.loadImageReource(R.drawable.default_center, imageView);
            } else {
                BitmapSize size = msg.getBitmapSize();
                // When the message carries no size, one is computed from the file at contentPath,
                // bounded by maxWidth and maxHeight.
                if (size == null) {//老版本兼容放法
                    size = BitmapUtils.getSmallBitmapSize(contentPath, maxWidth, maxHeight);
                }
                // The view is sized before the bitmap arrives, so the row keeps its final height
                // while loading.
                setLayoutParamsSize(size);

                // Padding applies only when the bound UI message has a source message with a
                // source id; otherwise any padding left from a previous bind is cleared.
                if (mCurUiMessage.getSourceMessage() != null && mCurUiMessage.getSourceMessage().getSourceMsgId() != null) {
                    updateContainerLayout(size.getWidth());
                }else{
                    imageViewContainer.setPadding(0, 0, 0, 0);
                }
                
                //加载图片配置文件参数
                ImageConfig config = new ImageConfig();
                config.mWidht = size.getWidth();
                config.mHeight = size.getHeight();
                config.isCut = size.isCut();
                config.mDefaultResId = R.drawable.default_center;

                // Anything that is not an existing local file goes to the network branch, which
                // reloads from the URL path even if contentPath already held it.
                if (FileUiUtil.isFile(contentPath)) {
                    paImage.loadImageFile(contentPath, config, imageView);
                } else {// 本地文件不存在，从网络地址加载
                    contentPath = msg.getmUrlPath();
                    // isIMPic is false only for received messages whose URL path ChatUtil.isUrl
                    // accepts. This is the same test that isPublicUrl applies.
                    config.isIMPic = !(msg.isReceiveMessage() && ChatUtil.isUrl(contentPath));
                    UiUtilities.setVisibilitySafe(progressbar, View.VISIBLE);
                    UiUtilities.setVisibilitySafe(mProgressLoading, View.VISIBLE);
                    UiUtilities.setVisibilitySafe(progressView, View.GONE);// 下载之前不知道图片的进度，下载完成才能知道
                    imageView.setImageResource(R.drawable.default_center);
                    // The percent text stays hidden until the first progress callback or a resumed
                    // value from onLoadStarted makes it visible.
                    if (downloadListener == null) {//下载图片只用一个监听，监听对象内部可以重用
                        downloadListener = new LoadImageProgressListener(contentPath, handler);
                    } else {
                        downloadListener.setAttr(contentPath, handler);
                    }
                    if (loadImageListener == null) {
                        loadImageListener = new LoadImageListener(size, contentPath, msg, mProgressLoading, imageView, progressView, progressbar, downloadListener);
                    } else {
                        loadImageListener.setLoadImageListener(size, contentPath, msg, mProgressLoading, imageView, progressView, progressbar, downloadListener);
                    }

                    // The result arrives in loadImageListener. That listener drops it if the
                    // holder has since been bound to another path.
                    paImage.loadImageUrlByConfig(contentPath, config, loadImageListener);
                }
            }
        }
    }

    /**
     * Forwards download progress for one url to the handler as UPDATE_DOWNLOAD percents.
     */
    class LoadImageProgressListener implements PAImageProgressListener {
        String imageUrl;
        Handler mHandler;

        public LoadImageProgressListener(String imageUrl, Handler mHandler) {
            this.imageUrl = imageUrl;
            this.mHandler = mHandler;
        }

        public void setAttr(String imageUrl, Handler mHandler) {
            this.imageUrl = imageUrl;
            this.mHandler = mHandler;
        }

        @Override
        public void imageLoadProgress(String url, long bytesLoaded, long totalBytes) {
            // Progress for other urls is ignored, so a shared progress source cannot update the
            // wrong row.
            if (!TextUtils.isEmpty(imageUrl) && imageUrl.equals(url) && mHandler != null) {
                // Long arithmetic keeps bytesLoaded*100 from overflowing before the division.
                // Example: 30000 of 120000 bytes gives 3000000/120000 = 25.
                int percent = (int) (bytesLoaded * 100 / totalBytes);
                mHandler.obtainMessage(UPDATE_DOWNLOAD, percent).sendToTarget();
            }
        }
    }

    /**
     * Glide target for one network image. It hides the progress overlays when the load ends and
     * keeps the per-url progress registration and the message's isUpload flag in step.
     */
    class LoadImageListener extends SimpleTarget<Bitmap> {
        BitmapSize bitmapSize;
        String url;
        ChatMessageImage msg;
        View mProgressLoading;
        RoundImageView imageView;
        TextView progressView;
        ImageView progressbar;
        LoadImageProgressListener downloadListener;

        public LoadImageListener(BitmapSize size, String url, ChatMessageImage msg, View mProgressLoading, RoundImageView imageView, TextView progressView,
                ImageView progressbar, LoadImageProgressListener downloadListener) {
            this.bitmapSize = size;
            this.url = url;
            this.msg = msg;
            this.mProgressLoading = mProgressLoading;
            this.imageView = imageView;
            this.progressView = progressView;
            this.progressbar = progressbar;
            this.downloadListener = downloadListener;
        }

        public void setLoadImageListener(BitmapSize size, String url, ChatMessageImage msg, View mProgressLoading, RoundImageView imageView,
                TextView progressView, ImageView progressbar, LoadImageProgressListener downloadListener) {
            this.bitmapSize = size;
            this.url = url;
            this.msg = msg;
            this.mProgressLoading = mProgressLoading;
            this.imageView = imageView;
            this.progressView = progressView;
            this.progressbar = progressbar;
            this.downloadListener = downloadListener;

        }

        /**
         * Only received messages not yet marked 1 in isUpload register for progress. The handler
         * used here is the holder's own field, not the progress listener's.
         */
        @Override
        public void onLoadStarted(Drawable placeholder) {
            super.onLoadStarted(placeholder);
            if(msg.isReceiveMessage() && 1 != msg.getIsUpload()){
                int lastprogress = PAImageListenerManager.getProgressByUrl(url);//已下载的数据接着显示
                if (handler != null && lastprogress > 0) {
                    handler.obtainMessage(UPDATE_DOWNLOAD, lastprogress).sendToTarget();
                }
                // Registration is keyed by url and undone in onResourceReady, onLoadFailed or
                // onLoadCleared.
                PAImageListenerManager.addGlideProgressListener(url, downloadListener);
            }
            
        }

        /**
         * Stale results, whose url no longer equals contentPath after the row was rebound, are
         * dropped before any view changes.
         */
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            //如果不是当前显示的url，直接返回，防止回收复用带过来的问题
            if(!TextUtils.isEmpty(url) && url.equals(contentPath)){
                UiUtilities.setVisibilitySafe(progressbar, View.GONE);
                UiUtilities.setVisibilitySafe(mProgressLoading, View.GONE);
                UiUtilities.setVisibilitySafe(progressView, View.GONE);
                if (mProgressLoading != null) {
                    mProgressLoading.clearAnimation();
                }
                if (imageView != null) {
                    // Reloads at a fitted size in two cases: the stored size equals the 140dp box
                    // exactly and is not marked big; or a received public URL decoded to
                    // dimensions other than the stored ones.
                    if ((bitmapSize.getWidth() == maxWidth && bitmapSize.getHeight() == maxHeight && !bitmapSize.isBigPic())
                            || (isPublicUrl(msg) && (bitmapSize.getWidth() != resource.getWidth() || bitmapSize.getHeight() != resource.getHeight()))) {
                        // Returns the decoded size scaled to fit maxWidth×maxHeight; the reload
                        // requests exactly that size.
                        int size[] = BitmapUtils.getBitmapZoomSize(resource.getWidth(), resource.getHeight(), maxWidth, maxHeight);
                        ImageConfig im = new ImageConfig();
                        im.isIMPic = (!(msg.isReceiveMessage() && ChatUtil.isUrl(contentPath)));
                        im.mWidht = size[0];
                        im.mHeight = size[1];
                        // The url is captured so the nested callback can repeat the stale check
                        // after this listener has been retargeted.
                        final String loadUrl = url;
                        PAImage.getInstance().loadImageUrlByConfig(url, im, new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                //如果不是当前显示的url，直接返回，防止回收复用带过来的问题
                                if (TextUtils.isEmpty(loadUrl) || !loadUrl.equals(contentPath)) {
                                    return;
                                }
                                // Layout params change only when they differ from the fitted size,
                                // which avoids a layout pass when they already match.
                                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                if(params.width != size[0] || params.height != size[1]){
                                    params.width = size[0];
                                    params.height = size[1];
                                    imageView.setLayoutParams(params);
                                }
                                imageView.setImageBitmap(resource);
                            }
                        });
                        PALog.i("ImageViewHolder,onResourceReady", "图片尺寸不对，重新加载一下，bitmap,width = " + resource.getWidth() + ",height = " + resource.getHeight() + ",重新加载的尺寸,width = " + im.mWidht + ",height = "
                                + im.mHeight);
                    } else {
                        imageView.setImageBitmap(resource);//如果onlayout之后已经预先算了尺寸，不转换
                    }
                    imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);   
                        }
                    });
                }
                // A received image that loaded successfully has its listener and stored progress
                // removed and is marked 1. Later binds then skip progress registration in
                // onLoadStarted.
                if(msg.isReceiveMessage()){
                    PAImageListenerManager.removeGlideProgressListener(url);//接收的需要移除
                    PAImageListenerManager.removeGlideProgress(url);
                    msg.setIsUpload(1);
                }
                
            }
            
        }

        /**
         * Hides the overlays. For received messages it unregisters progress and sets isUpload to
         * -1, so a later load registers again.
         */
        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            UiUtilities.setVisibilitySafe(progressbar, View.GONE);
            UiUtilities.setVisibilitySafe(mProgressLoading, View.GONE);
            UiUtilities.setVisibilitySafe(progressView, View.GONE);
            if (mProgressLoading != null) {
                mProgressLoading.clearAnimation();
            }
            if(msg.isReceiveMessage()){
                PAImageListenerManager.removeGlideProgressListener(url);
                msg.setIsUpload(-1);
            }
        }

        /**
         * Handles a cleared request the same way as a failure.
         */
        @Override
        public void onLoadCleared(Drawable placeholder) {
            super.onLoadCleared(placeholder);
            UiUtilities.setVisibilitySafe(progressbar, View.GONE);
            UiUtilities.setVisibilitySafe(mProgressLoading, View.GONE);
            UiUtilities.setVisibilitySafe(progressView, View.GONE);
            if (mProgressLoading != null) {
                mProgressLoading.clearAnimation();
            }
            if(msg.isReceiveMessage()){
                PAImageListenerManager.removeGlideProgressListener(url);
                msg.setIsUpload(-1);
            }
        }

    }

    /**
     * True for received messages whose URL path passes ChatUtil.isUrl.
     */
    private boolean isPublicUrl(ChatMessageImage msg){
        return msg.isReceiveMessage() && ChatUtil.isUrl(msg.getmUrlPath());
    }

    /**
     * Binds a message to this reused row. The old msgId's upload listener is removed before msgId
     * is replaced, because afterwards that key would be lost.
     */
    @Override
    public void onBind(BaseChatMessage msg) {
        //重绑过程中，listener是重用的，此时还未修改
        HttpUploadOrDownload.removeListener(msgId);
        //回收复用就出现问题,先移除，然后绑定数据后，要判断如果重回的话，就要添加
        if (msg == null || TextUtils.isEmpty(msg.getMsgPacketId())) {
            // With no message or an empty packet id, only the default image is shown and msgId
            // keeps its previous value.
            paImage.loadImageReource(R.drawable.default_center, imageView);
            return;
        }

        msgId = msg.getMsgPacketId();
        //此处应该停止动画
        UiUtilities.setVisibilitySafe(progressView, View.GONE);
        UiUtilities.setVisibilitySafe(progressbar, View.GONE);
        // The spinner animation and all overlays are reset so that state from the previous message
        // does not show.
        mProgressLoading.clearAnimation();
        UiUtilities.setVisibilitySafe(mProgressLoading, View.GONE);

        
        // The cast assumes the adapter binds only image messages to this holder.
        final ChatMessageImage imageMsg = (ChatMessageImage) msg;
        // Menus with copy, forward, reply and recall are offered for received messages and for
        // sent messages whose state is not 0.
        isShowMenu = !imageMsg.isSendMessage() || imageMsg.getMsgState() != 0;
        // The image is loaded before the upload state is handled. The upload branch may then show
        // the overlays again for this message.
        loadImageBitmap(imageMsg);
        // 重新绑定数据的时候，进度加载移除，上传下载进度回调移除
        if (imageMsg.isReceiveMessage()) {
            // Received messages never show upload progress, so any listener for this msgId is
            // dropped.
            HttpUploadOrDownload.removeListener(msgId);
            notifyListener = null;
        } else {
            // A sent message shows upload progress only while isUpload is 2 and msgState is not 1.
            // Otherwise the overlays stay hidden and the stored progress is cleared.
            if (2 == imageMsg.getIsUpload() && 1 != imageMsg.getMsgState()) {
                UiUtilities.setVisibilitySafe(progressView, View.VISIBLE);
                UiUtilities.setVisibilitySafe(progressbar, View.VISIBLE);
                UiUtilities.setVisibilitySafe(mProgressLoading, View.VISIBLE);
                initUploadProgress(imageMsg);
            } else {
                UiUtilities.setVisibilitySafe(progressView, View.GONE);
                UiUtilities.setVisibilitySafe(progressbar, View.GONE);
                UiUtilities.setVisibilitySafe(mProgressLoading, View.GONE);
                mProgressLoading.clearAnimation();
                HttpUploadOrDownload.removeProgress(msgId);
                notifyListener = null;
            }
        }
    }

    /**
     * Shows the current upload percent at once, then subscribes for further updates keyed by
     * msgId.
     */
    private void initUploadProgress(ChatMessageImage msg) {
        // 如果是消息发送的，且是需要上传的，则直接更新一下状态
        if (msg.isSendMessage()) {
            if (notifyListener == null) {
                notifyListener = new UploadImageListener(handler, msgId);
            } else {
                notifyListener.setAttr(handler, msgId);
            }
          //当数据库没有更新完时，不能显示100,要么显示99,要么隐藏
            int progress = HttpUploadOrDownload.getCurrentProgress(msgId);
            // Stored progress is capped at 99 here; only UPDATE_SUCCESS or an UPDATE_UPLOAD of 100
            // or more hides the overlay. Example: a stored 100 shows as "99%".
            progress = progress >= 100 ? 99 : progress;
            progressView.setText(progress + "%");
            // The listener is added after the text is set, so a callback cannot be overwritten by
            // the older stored value.
            HttpUploadOrDownload.addProgressListener(msgId, notifyListener);
        } else {
            HttpUploadOrDownload.removeListener(msgId);
        }
    }

    /**
     * Opens the picture viewer over every image message in the adapter, starting at the clicked
     * one.
     */
    @Override
    protected void onMessageClick(BaseChatMessage msg) {
        if (msg == null) {
            return;
        }

        ChatMessageImage currentMsg = (ChatMessageImage) msg;
        List<BaseChatMessage> dataList = adapter.getmMsgList();
        ArrayList<PictureData> list = new ArrayList<PictureData>();
        int length = dataList.size();
        int position = 0;
        // position counts image messages only. Example: for [text, image A, text, image B],
        // clicking B gives position 1. If no entry equals the clicked message, position stays 0.
        for (int i = 0; i < length; i++) {
            if (dataList.get(i).getMsgContentType() != MsgContentType.CONTENT_TYPE_IMAGE) {
                continue;
            }
            ChatMessageImage temp = (ChatMessageImage) dataList.get(i);

            PictureData pic = new PictureData();
            String localPath;
            localPath = temp.getmLocalPath();
            // An existing local file is passed with type 2. Otherwise the URL path is passed with
            // type 1 and flagged complete when ChatUtil.isUrl accepts it.
            if (!TextUtils.isEmpty(localPath) && FileUiUtil.isFile(localPath)) {
                pic.setImagePath(localPath, 2);
            } else {
                pic.setImagePath(temp.getmUrlPath(), 1);
                if (ChatUtil.isUrl(pic.getImagePath())) {
                    pic.setCompleteUrl(true);
                }
            }
            pic.setChatImage(temp);
            pic.setmChatType(mChatType);
            list.add(pic);
            if (currentMsg.equals(temp)) {
                position = list.size() - 1;
            }
        }

        // The || operators bind before ?:, so the share button shows only when the chat is neither
        // private nor secret and the image did not come from PC.
        boolean isShowPictureHasShareButton = "private".equals(mChatType) || "secret".equals(mChatType)
                || ModuleChatUtils.isMsgImageFromPC(mCurUiMessage) ? false : true;

        PictureActivity.actionStart(mContext, list, position, isShowPictureHasShareButton, currentMsg.getMsgPacketId(), null);

        // Records an open-picture event whose event id depends on the chat type. Other chat types
        // record nothing.
        if ("friends".equals(mChatType)) {
            //TA 埋点  打开图片
            MoTCAgent.onEvent(mContext, mContext.getString(R.string.eventid_singlechat),mContext.getString(R.string.labeild_clickpic));
        } else if ("room".equals(mChatType)) { //群聊
            MoTCAgent.onEvent(mContext, mContext.getString(R.string.eventid_groupchat),mContext.getString(R.string.labeild_clickpic));
        }else if("private".equals(mChatType)){//私信
            MoTCAgent.onEvent(mContext, mContext.getString(R.string.eventid_privatesinglechat),mContext.getString(R.string.labeild_clickpic));
        }else if("secret".equals(mChatType)){//私聊
            MoTCAgent.onEvent(mContext, mContext.getString(R.string.eventid_privategroupchat),mContext.getString(R.string.labeild_clickpic));
        }
    }

    /**
     * Gives the image view and the progress overlay the same size, so the overlay covers the image
     * exactly.
     */
    private void setLayoutParamsSize(BitmapSize size) {
        if (imageView != null) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = size.getWidth();
            params.height = size.getHeight();
            imageView.setLayoutParams(params);
        }
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        
        if (progressbar != null) {
            ViewGroup.LayoutParams params = progressbar.getLayoutParams();
            params.width = size.getWidth();
            params.height = size.getHeight();
            progressbar.setLayoutParams(params);
            progressbar.setImageDrawable(colorDrawable);
        }
    }

    
    
    
    /**
     * In private and secret chats only reply, recall and delete can appear. Elsewhere copy and
     * forward also depend on isShowMenu and the PC-image check, and More requires non-search,
     * non-public mode.
     */
    @Override
    protected List<LongClickMenu> createNormalClickMenu() {
        List<LongClickMenu> menuList = new ArrayList<LongClickMenu>();
        
        if (!"private".equals(mChatType) && !"secret".equals(mChatType)) {
            if (isShowMenu) {
                if (!ModuleChatUtils.isMsgImageFromPC(mCurUiMessage)) {//不是从电脑端发来的图片
                    menuList.add(new LongClickMenuCopy());
                    if (isNotFailedMsg()) {
                        menuList.add(new LongClickMenuForward());
                    }
                }
                if (isNotSearchContentMode() && isNotPublicChat() && isNotFailedMsg()) {
                    menuList.add(new LongClickReplay());
                }
                if (enableRecall()) {
                    menuList.add(new LongClickMenuRecall());
                }
            }
            // Delete is added whatever isShowMenu is.
            menuList.add(new LongClickMenuDelete());
            if ((isNotSearchContentMode() && isNotPublicChat())) {
                menuList.add(new LongClickMenuMore());
            }
        } else {
            if (isNotSearchContentMode() && isNotPublicChat() && isNotFailedMsg()) {
                menuList.add(new LongClickReplay());
            }
            if (enableRecall()) {
                menuList.add(new LongClickMenuRecall());
            }
            menuList.add(new LongClickMenuDelete());

        }
        return menuList;
    }

    /**
     * History view: copy and forward unless the image came from PC, and More every time.
     */
    @Override
    protected List<LongClickMenu> createChatHistoryMenu() {
        List<LongClickMenu> menuList = new ArrayList<LongClickMenu>();
        // 不是从电脑端发来的图片才有复制转发
        if (!ModuleChatUtils.isMsgImageFromPC(mCurUiMessage)) {
            menuList.add(new LongClickMenuCopy());
            menuList.add(new LongClickMenuForward());
        }
        menuList.add(new LongClickMenuMore());
        return menuList;
    }

    /**
     * Relays upload progress and success for one msgId to the holder's handler.
     */
    private class UploadImageListener implements HttpUploadOrDownload.ProgressNotifyListener {
        private volatile Handler mHandler;
        private volatile String msgId;

        public UploadImageListener(Handler handler, String msgId) {
            this.mHandler = handler;
            this.msgId = msgId;
        }

        /**
         * Called on rebind so the reused listener follows the newly bound message.
         */
        public void setAttr(Handler handler, String msgId) {
            this.mHandler = handler;
            this.msgId = msgId;
        }

        @Override
        public void notifyProgress(String taskId, float currProgress) {
            // Callbacks for other task ids are ignored. The float percent is truncated, so 42.7
            // becomes 42.
            if (msgId.equals(taskId) && mHandler != null) {
                mHandler.obtainMessage(UPDATE_UPLOAD, (int) currProgress).sendToTarget();
            }
        }

        @Override
        public void onError(String taskId) {
        }

        /**
         * Success hides the overlays through UPDATE_SUCCESS, even if no 100% progress message
         * arrived.
         */
        @Override
        public void onSuccess(String taskId, String filePath) {
            if (msgId.equals(taskId) && mHandler != null) {
                mHandler.obtainMessage(UPDATE_SUCCESS).sendToTarget();
            }
        }
    }

}
