/*
 * Shows an image message inside a reply-style chat bubble and draws its upload or download
 * progress over the picture. onReplyBind resets the progress views, sizes and loads the picture
 * through loadImageBitmap, and for sent messages marked as uploading it registers an
 * UploadImageListener; remote images go through LoadImageListener and LoadImageProgressListener
 * instead. All three listeners report by posting UPDATE_UPLOAD, UPDATE_DOWNLOAD or UPDATE_SUCCESS
 * messages to the shared handler, and handleMessage turns those into visibility and percentage
 * changes on the same progress views. The holder is reused across messages, so msgId, contentPath
 * and the listener objects are rebound on every bind, and late callbacks are filtered by comparing
 * ids or paths. A tap opens a gallery of every image message in the adapter, and a long press
 * builds a menu that depends on the chat type.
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
import com.garnonia.mo.client.module.mochat.holder.base.ReplyMessageViewHolder;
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
import com.pingan.paimkit.module.chat.ChatUtil;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage.MsgContentType;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageImage;
import com.pingan.paimkit.module.chat.http.HttpUploadOrDownload;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements MessageListener so that the handler built over this holder delivers the progress
 * messages back to handleMessage.
 */
public class ReplyImageMessafeViewHolder extends ReplyMessageViewHolder implements
        UHandlerUtils.MessageListener {

    /**
     * Message codes for the handler: UPDATE_UPLOAD and UPDATE_DOWNLOAD carry an int percentage in
     * obj, and UPDATE_SUCCESS carries no payload.
     */
    public static final int UPDATE_UPLOAD = 100;
    public static final int UPDATE_DOWNLOAD = 101;
    public static final int UPDATE_SUCCESS = 102;

    private FrameLayout imageViewContainer;
    private RoundImageView imageView;
    private ImageView progressbar;
    private TextView progressView;
    /**
     * Set to false on bind only for a sent message whose state is 0; createNormalClickMenu then
     * leaves out copy, forward, reply and recall outside private and secret chats.
     */
    private boolean isShowMenu = false;
    /**
     * Translucent grey (alpha 0xcc) that setLayoutParamsSize puts on progressbar, so the overlay
     * dims the picture while a transfer runs.
     */
    private ColorDrawable colorDrawable = new ColorDrawable(0xcc8d8d8d);
    /**
     * Packet id of the bound message, used as the key for registering and removing
     * HttpUploadOrDownload listeners; handleMessage removes by the current value, so it must be
     * set before initUploadProgress registers.
     */
    private volatile String msgId;
    /**
     * Single handler shared by all listeners of this holder; they post messages to it rather than
     * touching the views themselves.
     */
    private Handler handler = new UHandlerUtils.StaticHandler(this);
    private UploadImageListener notifyListener;
    private PAImage paImage = PAImage.getInstance();
    /**
     * Path of the most recent load; LoadImageListener compares its own url with it so that a
     * result for a path the holder has since left is ignored.
     */
    private String contentPath;
    /**
     * Both listeners are created on first use and then rebound through their setters on later
     * binds, so one instance serves every message this holder shows.
     */
    private LoadImageListener loadImageListener;
    private LoadImageProgressListener downloadListener;
    private View mProgressLoading;
    /**
     * Both set to 140dp in initData; they bound the computed bitmap size, and a size exactly equal
     * to both makes onResourceReady resize the view to the loaded bitmap.
     */
    int maxWidth, maxHeight;

    public ReplyImageMessafeViewHolder(Context context, View rootView, ChatSessionDecorator sessionDecorator) {
        super(context, rootView, sessionDecorator);
        initView(rootView);
        initData();
    }

    @Override
    public void handleMessage(Message msg) {
        // Each case only changes progress views; the listeners have already checked that the
        // update belongs to the bound message or url.
        switch (msg.what) {
            //上传进度回调
            case UPDATE_UPLOAD:
                // obj is the Integer boxed by the sender. A value of 100 or more is treated like
                // UPDATE_SUCCESS, hiding all three views and dropping the upload listener; 42
                // instead shows "42%".
                int currentIntProgress = (int) msg.obj;
                if (currentIntProgress >= 100) {
                    mProgressLoading.clearAnimation();
                    UiUtilities.setVisibilitySafe(mProgressLoading, View.GONE);
                    UiUtilities.setVisibilitySafe(progressbar, View.GONE);
                    UiUtilities.setVisibilitySafe(progressView, View.GONE);
                    HttpUploadOrDownload.removeListener(msgId);
                } else {
                    if (currentIntProgress >= 100) {
                        //进度最大显示99%
                        currentIntProgress = 99;
                    }
                    UiUtilities.setVisibilitySafe(mProgressLoading, View.VISIBLE);
                    UiUtilities.setVisibilitySafe(progressbar, View.VISIBLE);
                    UiUtilities.setVisibilitySafe(progressView, View.VISIBLE);
                    progressView.setText(currentIntProgress + "%");
                }
                break;
            case UPDATE_DOWNLOAD:
                // Download updates only toggle the percentage label; the overlay and spinner are
                // hidden by the LoadImageListener callbacks when loading ends.
                int currentProgress = (int) msg.obj;
                if (currentProgress >= 100) {
                    UiUtilities.setVisibilitySafe(progressView, View.GONE);
                } else {
                    UiUtilities.setVisibilitySafe(progressView, View.VISIBLE);
                    progressView.setText(currentProgress + "%");
                }
                break;
            case UPDATE_SUCCESS:
                mProgressLoading.clearAnimation();
                UiUtilities.setVisibilitySafe(mProgressLoading, View.GONE);
                UiUtilities.setVisibilitySafe(progressbar, View.GONE);
                UiUtilities.setVisibilitySafe(progressView, View.GONE);
                //显示进行结束以后要移除进度监听
                HttpUploadOrDownload.removeListener(msgId);
                break;
            default:
                break;
        }
    }

    private void initView(View rootView) {
        imageViewContainer = (FrameLayout) rootView.findViewById(R.id.fl_image_container);
        imageView = (RoundImageView) rootView.findViewById(R.id.image);
        imageView.setType(1);
        imageView.setBackgroundResource(0);
        progressView = (TextView) rootView.findViewById(R.id.progress);
        progressbar = (ImageView) rootView.findViewById(R.id.vertical_progress_bar);
        mProgressLoading = rootView.findViewById(R.id.progress_loading_icon);
    }

    /**
     * Pads narrow images on both sides. For example, if maxWidth were 280 px, a bitmap 120 px wide
     * is below 140 and gets 20dp side padding, while one 200 px wide gets none.
     */
    private void updateContainerLayout(int bitmapWidth) {
        int paddingSize = DensityUtil.dip2px(mContext, 20);
        //小于总宽度的一半
        if (bitmapWidth < maxWidth / 2) {
            imageViewContainer.setPadding(paddingSize, 0, paddingSize, 0);
        } else {
            imageViewContainer.setPadding(0, 0, 0, 0);
        }
    }

    private void initData() {
        // Needs mContext from the superclass constructor, so it runs after super and after
        // initView.
        maxWidth = DensityUtil.dip2px(mContext, 140);
        maxHeight = DensityUtil.dip2px(mContext, 140);
    }

    @Override
    public int getReplyContentView() {
        return R.layout.gaizao_chat_message_item_imageview;
    }

    @Override
    public boolean isShowBackground() {
        return true;
    }

    @Override
    public void onReplyBind(BaseChatMessage msg) {
        // Drops the upload listener of the message previously bound, before msgId is overwritten,
        // so its progress stops reaching this reused holder.
        HttpUploadOrDownload.removeListener(msgId);
        // A null message or one with no packet id only gets the default picture; msgId and the
        // progress views keep their earlier state.
        if (msg == null || TextUtils.isEmpty(msg.getMsgPacketId())) {
            paImage.loadImageReource(R.drawable.default_center, imageView);
            return;
        } else {
            msgId = msg.getMsgPacketId();
        }
        // Starts from all progress views hidden; loadImageBitmap and the upload branch below turn
        // on what they need.
        UiUtilities.setVisibilitySafe(progressView, View.GONE);
        UiUtilities.setVisibilitySafe(progressbar, View.GONE);
        mProgressLoading.clearAnimation();
        UiUtilities.setVisibilitySafe(mProgressLoading, View.GONE);

        // The cast assumes this holder is only bound to image messages.
        final ChatMessageImage msgImg = (ChatMessageImage) msg;

        // Only a sent message with state 0 hides the extra menu items; every received message and
        // any other state shows them.
        isShowMenu = !(msgImg.isSendMessage() && msgImg.getMsgState() == 0);

        // Loading runs before the upload setup, and for remote paths it may itself make the
        // progress views visible.
        loadImageBitmap(msgImg);
        // Received messages never track upload progress, so any listener is dropped and the
        // reference cleared.
        if (msgImg.isReceiveMessage()) {
            HttpUploadOrDownload.removeListener(msgId);
            notifyListener = null;
        } else {
            // Only an isUpload value of 2 shows and registers upload progress; any other value
            // hides the views and calls removeProgress for this message.
            if (2 == msgImg.getIsUpload()) {
                UiUtilities.setVisibilitySafe(progressView, View.VISIBLE);
                UiUtilities.setVisibilitySafe(progressbar, View.VISIBLE);
                UiUtilities.setVisibilitySafe(mProgressLoading, View.VISIBLE);
                initUploadProgress(msgImg);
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

    private void loadImageBitmap(ChatMessageImage msgImg) {
        // Resource-backed images get a fixed 75 by 133 dp size and skip the path, size and
        // progress logic.
        if (msgImg.getResId() != 0) {
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(DensityUtil.dip2px(mContext, 75), DensityUtil.dip2px(mContext, 133));
            imageView.setLayoutParams(param);
            paImage.loadImageReource(msgImg.getResId(), imageView);
        } else {
            // The local path is preferred, the URL is the fallback, and when both are empty only
            // the default picture is shown.
            contentPath = msgImg.getmLocalPath();
            if (TextUtils.isEmpty(contentPath)) {
                contentPath = msgImg.getmUrlPath();
            }
            if (TextUtils.isEmpty(contentPath)) {
                paImage.loadImageReource(R.drawable.default_center, imageView);
                return;
            } else {
                BitmapSize bitmapSize = msgImg.getBitmapSize();
                // When the message carries no size, one is computed from the path, bounded by
                // maxWidth and maxHeight.
                if (bitmapSize == null) {
                    bitmapSize = BitmapUtils.getSmallBitmapSize(contentPath, maxWidth, maxHeight);
                }
                setLayoutParamsSize(bitmapSize);
                // Side padding applies only when the message quotes a source message with a
                // non-null id; otherwise padding is cleared so a recycled container does not keep
                // it.
                if (mCurUiMessage.getSourceMessage() != null && mCurUiMessage.getSourceMessage().getSourceMsgId() != null) {
                    updateContainerLayout(bitmapSize.getWidth());
                } else {
                    imageViewContainer.setPadding(0, 0, 0, 0);
                }
                ImageConfig config = new ImageConfig();
                config.mWidht = bitmapSize.getWidth();
                config.mHeight = bitmapSize.getHeight();
                config.isCut = bitmapSize.isCut();
                config.mDefaultResId = R.drawable.default_center;
                // An existing file loads directly with no progress. Otherwise the URL path is
                // used, even when the local path was non-empty but is not a file.
                if (FileUiUtil.isFile(contentPath)) {
                    paImage.loadImageFile(contentPath, config, imageView);
                } else {
                    contentPath = msgImg.getmUrlPath();
                    // isIMPic is true for every sent image, and for a received image only when its
                    // path is not a URL.
                    config.isIMPic = (!msgImg.isReceiveMessage()) || !ChatUtil.isUrl(contentPath);
                    UiUtilities.setVisibilitySafe(progressbar, View.VISIBLE);
                    UiUtilities.setVisibilitySafe(mProgressLoading, View.VISIBLE);
                    UiUtilities.setVisibilitySafe(progressView, View.GONE);
                    // The default picture stays until onResourceReady sets the bitmap.
                    imageView.setImageResource(R.drawable.default_center);
                    if (downloadListener == null) {
                        downloadListener = new LoadImageProgressListener(contentPath, handler);
                    } else {
                        downloadListener.setAttr(contentPath, handler);
                    }

                    if (loadImageListener == null) {
                        loadImageListener = new LoadImageListener(bitmapSize, contentPath, msgImg, mProgressLoading, imageView, progressView, progressbar, downloadListener);
                    } else {
                        loadImageListener.setLoadImageListener(bitmapSize, contentPath, msgImg, mProgressLoading, imageView, progressView, progressbar, downloadListener);
                    }


                    // The image loader calls back into loadImageListener, whose Glide target
                    // callbacks below drive progress and the final bitmap.
                    paImage.loadImageUrl(contentPath, config, loadImageListener);


                }
            }

        }
    }


    /**
     * Glide target for remote images; it keeps the size, url, message and views from the latest
     * bind and updates them and the message's isUpload value as the load starts, finishes, fails
     * or is cleared.
     */
    class LoadImageListener extends SimpleTarget<Bitmap> {
        ChatMessageImage msg;
        View mProgressLoading;
        TextView progressView;
        RoundImageView imageView;
        ImageView progressbar;
        LoadImageProgressListener downloadListener;
        BitmapSize bitmapSize;
        String url;

        public LoadImageListener(BitmapSize bitmapSize, String url, ChatMessageImage msg, View mProgressLoading, RoundImageView imageView, TextView progressView, ImageView progressbar, LoadImageProgressListener downloadListener) {
            this.bitmapSize = bitmapSize;
            this.url = url;
            this.msg = msg;
            this.mProgressLoading = mProgressLoading;
            this.imageView = imageView;
            this.progressView = progressView;
            this.progressbar = progressbar;
            this.downloadListener = downloadListener;
        }

        public void setLoadImageListener(BitmapSize bitmapSize, String url, ChatMessageImage msg, View mProgressLoading, RoundImageView imageView, TextView progressView, ImageView progressbar, LoadImageProgressListener downloadListener) {
            this.bitmapSize = bitmapSize;
            this.url = url;
            this.msg = msg;
            this.mProgressLoading = mProgressLoading;
            this.imageView = imageView;
            this.progressView = progressView;
            this.progressbar = progressbar;
            this.downloadListener = downloadListener;
        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
            super.onLoadStarted(placeholder);
            // Only received images not yet marked loaded (isUpload not 1) track download progress.
            // Progress already recorded for the url is replayed first, so rebinding mid-download
            // shows the percentage at once, then downloadListener is registered for further
            // updates.
            if (msg.isReceiveMessage() && 1 != msg.getIsUpload()) {
                int progress = PAImageListenerManager.getProgressByUrl(url);
                if (handler != null && progress > 0) {
                    handler.obtainMessage(UPDATE_DOWNLOAD, progress).sendToTarget();
                }
                PAImageListenerManager.addGlideProgressListener(url, downloadListener);
            }
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            // Ignores a bitmap whose url no longer matches contentPath, so an older load cannot
            // overwrite the image of a newly bound message.
            if (!TextUtils.isEmpty(url) && url.equals(contentPath)) {
                UiUtilities.setVisibilitySafe(progressbar, View.GONE);
                UiUtilities.setVisibilitySafe(mProgressLoading, View.GONE);
                UiUtilities.setVisibilitySafe(progressView, View.GONE);
                if (mProgressLoading != null) {
                    mProgressLoading.clearAnimation();
                }
                if (imageView != null) {

                    // A size exactly at both max bounds and not flagged big is replaced by the
                    // bitmap's own dimensions before the image is set.
                    if (bitmapSize.getWidth() == maxWidth && bitmapSize.getHeight() == maxHeight && !bitmapSize.isBigPic()) {

                        ViewGroup.LayoutParams para = imageView.getLayoutParams();
                        para.width = resource.getWidth();
                        para.height = resource.getHeight();
                        imageView.setLayoutParams(para);
                    }
                    imageView.setImageBitmap(resource);
                }

                // For received images the listener and stored progress are cleared and isUpload
                // becomes 1, which makes the next onLoadStarted for this message skip progress
                // tracking.
                if (msg.isReceiveMessage()) {
                    PAImageListenerManager.removeGlideProgressListener(url);
                    PAImageListenerManager.removeGlideProgress(url);
                    msg.setIsUpload(1);
                }
            }


        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            // On failure the views are hidden and a received message gets isUpload -1; unlike
            // success, the stored progress for the url is not removed.
            UiUtilities.setVisibilitySafe(progressbar, View.GONE);
            UiUtilities.setVisibilitySafe(mProgressLoading, View.GONE);
            UiUtilities.setVisibilitySafe(progressView, View.GONE);
            if (mProgressLoading != null) {
                mProgressLoading.clearAnimation();
            }
            if (msg.isReceiveMessage()) {
                PAImageListenerManager.removeGlideProgressListener(url);
                msg.setIsUpload(-1);
            }
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            // Treated the same as a failure: views hidden and a received message marked -1.
            super.onLoadCleared(placeholder);
            UiUtilities.setVisibilitySafe(progressbar, View.GONE);
            UiUtilities.setVisibilitySafe(mProgressLoading, View.GONE);
            UiUtilities.setVisibilitySafe(progressView, View.GONE);
            if (mProgressLoading != null) {
                mProgressLoading.clearAnimation();
            }
            if (msg.isReceiveMessage()) {
                PAImageListenerManager.removeGlideProgressListener(url);
                msg.setIsUpload(-1);
            }
        }
    }

    /**
     * Forwards Glide download progress for one url to the handler as UPDATE_DOWNLOAD; setAttr
     * rebinds the url and handler when the instance is reused.
     */
    class LoadImageProgressListener implements PAImageProgressListener {
        Handler mHandler;
        String imageUrl;

        public LoadImageProgressListener(String url, Handler mHandler) {
            this.imageUrl = url;
            this.mHandler = mHandler;
        }

        public void setAttr(String url, Handler mHandler) {
            this.imageUrl = url;
            this.mHandler = mHandler;
        }


        @Override
        public void imageLoadProgress(String url, long progress, long max) {
            // Updates for other urls are dropped. The percentage multiplies before dividing in
            // long arithmetic, so 512 of 2048 bytes gives 51200 / 2048 = 25 rather than 0.
            if (!TextUtils.isEmpty(imageUrl) && imageUrl.equals(url) && mHandler != null) {
                int currentProgress = (int) (progress * 100 / max);
                mHandler.obtainMessage(UPDATE_DOWNLOAD, currentProgress).sendToTarget();
            }
        }

    }

    /**
     * Reached from onReplyBind only for messages that are not received. Shows the last known
     * percentage at once, capped so 100 displays as "99%", then registers the listener keyed by
     * msgId.
     */
    private void initUploadProgress(final ChatMessageImage msgImg) {
        if (msgImg.isSendMessage()) {
            if (notifyListener == null) {
                notifyListener = new UploadImageListener(handler, msgId);
            } else {
                notifyListener.setAttr(handler, msgId);
            }
            int currentProgress = HttpUploadOrDownload.getCurrentProgress(msgId);
            if (currentProgress >= 100) {
                currentProgress = 99;
            }
            progressView.setText(currentProgress + "%");
            HttpUploadOrDownload.addProgressListener(msgId, notifyListener);
        } else {
            HttpUploadOrDownload.removeListener(msgId);
        }
    }

    /**
     * Upload progress listener keyed by message id; setAttr rebinds it so one instance follows the
     * holder across binds.
     */
    private class UploadImageListener implements HttpUploadOrDownload.ProgressNotifyListener {

        private volatile Handler mHandler;
        private volatile String msgId;

        public UploadImageListener(Handler mHandler, String msgId) {
            this.mHandler = mHandler;
            this.msgId = msgId;
        }

        public void setAttr(Handler mHandler, String msgId) {
            this.mHandler = mHandler;
            this.msgId = msgId;
        }

        @Override
        public void notifyProgress(String currentUploadId, float currentProgress) {
            // Events for other uploads are ignored; the float is truncated, so 99.7 is posted as
            // 99.
            if (msgId.equals(currentUploadId) && mHandler != null) {
                mHandler.obtainMessage(UPDATE_UPLOAD, (int) currentProgress).sendToTarget();
            }
        }

        @Override
        public void onError(String currentUploadId) {

        }

        @Override
        public void onSuccess(String currentUploadId, String resultJSONObject) {
            // Posts UPDATE_SUCCESS only for the upload this listener is bound to; handleMessage
            // then hides the views and removes the listener.
            if (msgId.equals(currentUploadId) && mHandler != null) {
                mHandler.obtainMessage(UPDATE_SUCCESS).sendToTarget();
            }
        }
    }

    /**
     * The image and its overlay get the same size, so the grey layer covers exactly the picture.
     */
    private void setLayoutParamsSize(BitmapSize bitmapSize) {
        if (imageView != null) {
            ViewGroup.LayoutParams para = imageView.getLayoutParams();
            para.width = bitmapSize.getWidth();
            para.height = bitmapSize.getHeight();
            imageView.setLayoutParams(para);
        }
        if (progressbar != null) {
            ViewGroup.LayoutParams progressPara = progressbar.getLayoutParams();
            progressPara.width = bitmapSize.getWidth();
            progressPara.height = bitmapSize.getHeight();
            progressbar.setLayoutParams(progressPara);
            progressbar.setImageDrawable(colorDrawable);
        }
    }

    @Override
    protected void onMessageClick(BaseChatMessage message) {
        if (message != null) {
            ChatMessageImage msgImage = (ChatMessageImage) message;
            // Builds the gallery from every image message currently in the adapter, so the viewer
            // can page through all of them starting at the tapped one.
            List<BaseChatMessage> list = adapter.getmMsgList();
            ArrayList<PictureData> pictureList = new ArrayList<>();
            int pos = 0;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                if (list.get(i).getMsgContentType() == MsgContentType.CONTENT_TYPE_IMAGE) {
                    ChatMessageImage msgImg = (ChatMessageImage) list.get(i);
                    PictureData data = new PictureData();
                    String path = msgImg.getmLocalPath();
                    // An existing local file is passed with type 2; otherwise the URL with type 1,
                    // flagged complete when it is already a full URL.
                    if (!TextUtils.isEmpty(path) && FileUiUtil.isFile(path)) {
                        data.setImagePath(path, 2);
                    } else {
                        data.setImagePath(msgImg.getmUrlPath(), 1);
                        //如果是完整的http路径那么不再拼接相关字段
                        if (ChatUtil.isUrl(data.getImagePath())) {
                            data.setCompleteUrl(true);
                        }
                    }
                    data.setChatImage(msgImg);
                    data.setmChatType(mChatType);
                    pictureList.add(data);
                    // pos is the tapped image's index among images only: for [text, image A, image
                    // B] with B tapped, pictureList has 2 entries and pos is 1. If no entry
                    // matches, pos stays 0.
                    if (msgImage.equals(msgImg)) {
                        pos = pictureList.size() - 1;
                    }
                }
            }
            //私聊、密聊及PC端发来的图片不可存储
            boolean canSave = (!("private".equals(mChatType) || "secret".equals(mChatType)) && !ModuleChatUtils.isMsgFromPC(message));
            PictureActivity.actionStart(mContext, pictureList, pos, canSave,msgImage.getMsgPacketId(),null);
            // Logs the click under an event id for the chat type; any other type logs nothing.
            if ("friends".equals(mChatType)) {
                MoTCAgent.onEvent(mContext, mContext.getString(R.string.eventid_singlechat), mContext.getString(R.string.labeild_clickpic));
            } else if ("room".equals(mChatType)) {
                MoTCAgent.onEvent(mContext, mContext.getString(R.string.eventid_groupchat), mContext.getString(R.string.labeild_clickpic));
            } else if ("private".equals(mChatType)) {
                MoTCAgent.onEvent(mContext, mContext.getString(R.string.eventid_privatesinglechat), mContext.getString(R.string.labeild_clickpic));
            } else if ("secret".equals(mChatType)) {
                MoTCAgent.onEvent(mContext, mContext.getString(R.string.eventid_privategroupchat), mContext.getString(R.string.labeild_clickpic));
            }
        }
    }

    /*****************************************************
     * 以下代码是长按弹框菜单
     *****************************************************/
    @Override
    protected List<LongClickMenu> createNormalClickMenu() {
        // Private and secret chats get at most reply, recall and delete. Other chats add items in
        // the order copy, forward, reply, recall, delete, more, where the first four also need
        // isShowMenu.
        List<LongClickMenu> menuList = new ArrayList<LongClickMenu>();
        if ("private".equals(mChatType) || "secret".equals(mChatType)) {
            if (isNotSearchContentMode() && isNotPublicChat() && isNotFailedMsg()) {
                //加入回复
                menuList.add(new LongClickReplay());
            }
            if (enableRecall()) {
                /*撤回*/
                menuList.add(new LongClickMenuRecall());
            }
            /*删除*/
            menuList.add(new LongClickMenuDelete());
        } else {
            /*复制、转发*/
            if (isShowMenu) {
                // Copy depends only on isEnableForPCImage; forward additionally requires that the
                // message has not failed.
                if (ModuleChatUtils.isEnableForPCImage(mCurUiMessage)) {
                    menuList.add(new LongClickMenuCopy());
                    if (isNotFailedMsg()) {
                        menuList.add(new LongClickMenuForward());
                    }
                }
                if (isNotSearchContentMode() && isNotPublicChat() && isNotFailedMsg()) {
                    //加入回复
                    menuList.add(new LongClickReplay());
                }
                if (enableRecall()) {
                    /*撤回*/
                    menuList.add(new LongClickMenuRecall());
                }
            }
            // Delete is present in every non-private chat, whatever isShowMenu is.
            menuList.add(new LongClickMenuDelete());
            if (isNotSearchContentMode() && isNotPublicChat()) {
                menuList.add(new LongClickMenuMore());
            }
        }
        return menuList;
    }

    @Override
    protected List<LongClickMenu> createChatHistoryMenu() {
        // The history menu is fixed to copy, forward and more, with no checks on the message.
        List<LongClickMenu> menuList = new ArrayList<LongClickMenu>();
        /*复制、转发、更多*/
        menuList.add(new LongClickMenuCopy());
        menuList.add(new LongClickMenuForward());
        menuList.add(new LongClickMenuMore());
        return menuList;
    }
}
