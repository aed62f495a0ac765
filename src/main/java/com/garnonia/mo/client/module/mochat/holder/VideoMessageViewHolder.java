/*
 * Binds one video chat message into a list row: a thumbnail, size and duration labels, and exactly
 * one overlay chosen from the message state and upload flag. Overlays are a compress spinner, an
 * upload progress circle or a play button. Upload progress reaches the row through a
 * ProgressNotifyListener registered with HttpUploadOrDownload under the message packet id, then
 * travels through updateHandler into circleProgress. A thumbnail comes from a cached image file
 * when one exists; otherwise it is generated on a thread pool and posted back through handler,
 * where it is dropped if the row has been rebound to another path. Taps open the player, and long
 * presses build menus that depend on chat type and message flags.
 */
package com.garnonia.mo.client.module.mochat.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnonia.lib.androidtools.util.BitmapUtils;
import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.lib.androidtools.util.UHandlerUtils.MessageListener;
import com.garnonia.lib.androidtools.util.UHandlerUtils.StaticHandler;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.activity.CommonVideoPlayerActivity;
import com.garnonia.mo.client.module.mochat.bean.VideoItem;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.module.mochat.holder.base.MessageViewHolder;
import com.garnonia.mo.client.module.mochat.util.ThumbNailTools;
import com.garnonia.mo.client.module.mochat.util.VideoUtil;
import com.garnonia.mo.client.module.mochat.view.FilletImageView;
import com.garnonia.mo.client.module.mochat.view.RecyclingBitmapDrawable;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenu;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuDelete;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuForward;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuMore;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuRecall;
import com.garnonia.mo.client.widgets.views.CircleProgress;
import com.garnonia.module.paimageload.PAImage;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageVideo;
import com.pingan.paimkit.module.chat.http.HttpUploadOrDownload;
import com.pingan.paimkit.module.chat.http.HttpUploadOrDownload.ProgressNotifyListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class VideoMessageViewHolder extends MessageViewHolder {
    protected static final String TAG = VideoMessageViewHolder.class.getSimpleName();
    /**
     * Used as msg.what for messages sent to updateHandler; msg.obj then carries the progress as a
     * boxed int.
     */
    public static final int UPDATE_PROGRESS = 100;

    private ViewGroup contentView;
    private ImageView playView;
    private TextView fieSizes, timeLength;
    private FilletImageView thumbView;
    private CircleProgress circleProgress;
    private ProgressBar compressBar;

    private String videoPath;//本地视频地址
    /**
     * Path of the last bind, compared in onBind to skip reloading the same thumbnail and read by
     * onMessageClick to pick local or load playback.
     */
    private String currentVideoPath;//当前视频信息地址
    /**
     * Created once per holder and reused across binds; it reads the msgId field when called, so
     * after a rebind it filters for the new message.
     */
    private ProgressNotifyListener notifyListener;

    /**
     * Packet id of the bound message, used both as the registration key in HttpUploadOrDownload
     * and to filter progress callbacks.
     */
    private String msgId;

    /**
     * Upload flag from getIsUpload; only the value 2 lets initNotifyListener register for
     * progress.
     */
    private int msgTranState;

    /**
     * Ignores any what other than UPDATE_PROGRESS and casts obj straight to int, so senders must
     * box an Integer.
     */
    private MessageListener messageListener = new MessageListener() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    int progress = (int)msg.obj;
                    circleProgress.setProgress(progress);
                    break;
            }
        }
    };

    /**
     * notifyProgress posts here rather than setting circleProgress itself.
     */
    private Handler updateHandler = new StaticHandler(messageListener);
    /**
     * Bound to the looper of the thread that constructs the holder; thumbnail results from the
     * pool thread are posted here before touching views.
     */
    private Handler handler = new Handler(Looper.myLooper());

    public VideoMessageViewHolder(Context context, View itemView, ChatSessionDecorator chatSessionDecorator) {
        super(context, itemView, chatSessionDecorator);
        initView(itemView);
    }

    private void initView(View itemView) {
        contentView = (ViewGroup) itemView.findViewById(R.id.video_content);
        playView = (ImageView) itemView.findViewById(R.id.video_play);
        thumbView = (FilletImageView) itemView.findViewById(R.id.video_content_thumb);
        fieSizes = (TextView) itemView.findViewById(R.id.fieSizes);
        timeLength = (TextView) itemView.findViewById(R.id.timeLength);
        circleProgress = (CircleProgress) itemView.findViewById(R.id.video_progress_upload);
        compressBar = (ProgressBar) itemView.findViewById(R.id.video_progress_compress);
    }

    /**
     * Does nothing unless a packet id is set and the upload flag is 2, so onBind must assign msgId
     * and msgTranState before calling it. The same listener object is registered again on each
     * call; onSuccess and onError are empty, so the overlay only changes when the row is bound
     * again.
     */
    public void initNotifyListener() {
        if (!TextUtils.isEmpty(msgId) && msgTranState == 2) {
            if (notifyListener == null) {
                notifyListener = new ProgressNotifyListener() {

                    @Override
                    public void onSuccess(String packetID, String url) {

                    }

                    @Override
                    public void notifyProgress(String packetId, float progress) {
                        if (msgId.equals(packetId)) {
                            // The float progress is truncated, e.g. 42.9 becomes 42.
                            updateHandler.obtainMessage(UPDATE_PROGRESS, (int) progress).sendToTarget();
                        }
                    }

                    @Override
                    public void onError(String packetID) {

                    }

                };

            }
            // Paired with removeProgress(msgId) in onBind, which drops the registration once the
            // message no longer shows the progress circle.
            HttpUploadOrDownload.addProgressListener(msgId, notifyListener);
        }
    }

    @Override
    public boolean isShowBackground() {
        return false;
    }

    private void playVideo(String path, String uId, String rowId, String msgId) {
        CommonVideoPlayerActivity.actionStart(mContext, path, uId, rowId, msgId);
    }

    private void playLoadVideo(String path, String uId, String rowId, String msgId) {
        CommonVideoPlayerActivity.actionLoadStart(mContext, path, uId, rowId, msgId);
    }

    @Override
    protected int getContentView() {
        return R.layout.gaizao_chat_message_item_videoview;
    }

    /**
     * The message must be a ChatMessageVideo, since it is cast without a check. Arrow location 0
     * is used for received messages and 1 for sent ones.
     */
    @Override
    public void onBind(final BaseChatMessage newUiMessage) {
        if (newUiMessage == null) {
            PALog.e("ChatMessageItemVideoView", "newUiMessage = null!");
            return;
        }
        msgId = newUiMessage.getMsgPacketId();
        msgTranState = newUiMessage.getIsUpload();
        if (newUiMessage.isReceiveMessage()) {
            thumbView.setArrowLocation(0);
        } else {
            thumbView.setArrowLocation(1);
        }
        final ChatMessageVideo chatMessage = (ChatMessageVideo) newUiMessage;
        playView.setTag(newUiMessage);
        if (chatMessage.isSendMessage()) {
            videoPath = chatMessage.getmLocalPath();
            contentView.setBackgroundResource(0);
        } else {
            videoPath = chatMessage.getmLocalPath();
            contentView.setBackgroundResource(0);
        }

        // Initial labels come from the message fields alone; they are replaced when a cached
        // thumbnail is found or generated.
        fieSizes.setText(fileSizeFormat(chatMessage.getmTotalSize()));
        timeLength.setText(timeFormat(chatMessage.getmTotalTime()));

        //判断压缩
        if (chatMessage.getMsgState() == 5) {
            UiUtilities.setVisibilitySafe(circleProgress, View.GONE);
            UiUtilities.setVisibilitySafe(playView, View.GONE);
            UiUtilities.setVisibilitySafe(compressBar, View.VISIBLE);
        } else {
            // With upload flag 2 and any state other than 4, the holder registers for progress and
            // shows the circle in place of the play button.
            if (2 == chatMessage.getIsUpload() && chatMessage.getMsgState() != 4) {
                initNotifyListener();
                UiUtilities.setVisibilitySafe(circleProgress, View.VISIBLE);
                UiUtilities.setVisibilitySafe(playView, View.GONE);
                UiUtilities.setVisibilitySafe(compressBar, View.GONE);
            } else {
                // In every other case, any progress listener for this packet id is unregistered
                // and the play button is shown.
                HttpUploadOrDownload.removeProgress(msgId);
                UiUtilities.setVisibilitySafe(circleProgress, View.GONE);
                UiUtilities.setVisibilitySafe(playView, View.VISIBLE);
                UiUtilities.setVisibilitySafe(compressBar, View.GONE);
            }
        }

        // With no local file, the placeholder is set first so a recycled row never shows the
        // previous video while the URL image loads.
        if(TextUtils.isEmpty(videoPath)){
            currentVideoPath = null;
            thumbView.setImageResource(R.drawable.default_center);
            PAImage.getInstance().loadImageUrl(chatMessage.getmUrlPath(), thumbView, R.drawable.default_center);
        }else if (!videoPath.equals(currentVideoPath)) {

            boolean isSetThumb = false;
            // Looks for a thumbnail file stored at a path derived from the video path.
            Bitmap bitmap = BitmapUtils.getBitmap(VideoUtil.getVideoBitmapPath(videoPath));
            if (null != bitmap) {
                thumbView.setImageBitmap(bitmap);
                // These helpers fall back to reading the file when the message size or duration is
                // zero, so the labels can differ from the earlier ones.
                fieSizes.setText(getVideoSizeDesc(chatMessage));
                timeLength.setText(getVideoDurationDesc(chatMessage));
                isSetThumb = true;
            }

            if (!isSetThumb) {
                // Width and height are the same, so a square thumbnail is requested, e.g. 300x300
                // pixels at density 2.0.
                final int width = DensityUtil.dip2px(mContext, 150.0F);
                // Captured so the posted callback can check whether the row still shows this
                // video.
                final String path = videoPath;
                ThreadPools.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final VideoItem videoItem = new VideoItem();
                            Bitmap bitmap = ThumbNailTools.createVideoThumbnail(path, width, width);
                            videoItem.setBitmap(bitmap);
                            videoItem.setTimeLength(getVideoDurationDesc(chatMessage));
                            videoItem.setFilesize(getVideoSizeDesc(chatMessage));
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The row may have been rebound while the thumbnail was
                                    // generated; a stale result is dropped so it cannot overwrite
                                    // the new video.
                                    if (!path.equals(videoPath)) {
                                        return;
                                    }
                                    if (videoItem.getBitmap() != null) {
                                        thumbView.setImageDrawable(
                                                new RecyclingBitmapDrawable(
                                                        mContext.getResources(),
                                                        videoItem.getBitmap()
                                                )
                                        );
                                    } else {
                                        // A null bitmap from thumbnail creation falls back to the
                                        // placeholder.
                                        thumbView.setImageResource(R.drawable.default_center);
                                    }
                                    fieSizes.setText(String.valueOf(videoItem.getFilesize()));
                                    timeLength.setText(videoItem.getTimeLength());
                                }
                            });
                        } catch (Exception e) {
                            // On failure nothing is posted, so the view keeps whatever image it
                            // already had.
                            PALog.w(TAG, PALog.getExceptionAllinformation(e));
                        }
                    }
                });
            }
        }
        // Recorded even when the path is empty, which makes onMessageClick choose load playback.
        currentVideoPath = videoPath;
    }

    /**
     * A positive duration in the message wins; zero or negative values make it read the duration
     * from the local file.
     */
    private String getVideoDurationDesc(ChatMessageVideo chatMessage) {
        int duration = chatMessage.getmTotalTime();
        if (duration > 0) {
            return VideoUtil.getVideoDurationMS(duration);
        }
        return VideoUtil.getVideoDurationMS(videoPath);
    }

    /**
     * Sizes are in K. Only exactly 0 triggers the file lookup. Values of 1024 or more are divided
     * by 1024 to one decimal, e.g. 1536 gives "1.5M" and 800 gives "800K".
     */
    private String getVideoSizeDesc(ChatMessageVideo chatMessage) {
        int size = chatMessage.getmTotalSize();
        if (0 == size) {
            size = VideoUtil.getVideoSize(videoPath);
        }
        String sizes;
        if (size >= 1024) {
            DecimalFormat df = new DecimalFormat("0.0");
            float maxLength = Float.parseFloat(String.valueOf(size));
            String fileSize = df.format(maxLength / 1024);
            sizes = fileSize + "M";
        } else {
            sizes = size + "K";
        }
        return sizes;
    }

    /**
     * Because the argument is a float, values below 1024 print with a decimal, e.g. 800 gives
     * "800.0K", while 2048 gives "2.0M".
     */
    private String fileSizeFormat(float fileSize) {
        String sizes;
        if (fileSize >= 1024) {
            DecimalFormat df = new DecimalFormat("0.0");
            float maxLength = Float.parseFloat(String.valueOf(fileSize));
            String fileSizes = df.format(maxLength / 1024);
            sizes = fileSizes + "M";
        } else {
            sizes = fileSize + "K";
        }

        return sizes;
    }

    /**
     * Builds minutes:seconds text, e.g. 7 gives "0:07", 45 gives "0:45", 120 gives "2:00" and 125
     * gives "2:05". A value of exactly 10 skips the first two branches and reaches the last one,
     * giving "0:10".
     */
    private String timeFormat(int time) {
        String s;
        if (time < 10) {
            s = "0:0" + time;
        } else if (time > 10 && time < 60) {
            s = "0:" + time;
        } else if (time % 60 == 0) {
            s = time / 60 + ":00";
        } else {
            s = time / 60 + ":" + (time % 60 < 10 ? "0" : "") + time % 60;
        }

        return s;
    }

    @Override
    protected void onMessageClick(BaseChatMessage uiMessage) {
        if (uiMessage == null) {
            return;
        }

        // Taps are ignored on a received message in state 4 and on a sent message in state 5, the
        // state in which onBind shows the compress spinner.
        if((uiMessage.isReceiveMessage() && uiMessage.getMsgState() == 4) ||
                (uiMessage.isSendMessage() && uiMessage.getMsgState() == 5)) {
            return;
        }
        // With no local file recorded, the player is opened in load mode with a null path;
        // otherwise the recorded local path is played directly.
        if (TextUtils.isEmpty(currentVideoPath)) {
            playLoadVideo(null, uiMessage.getToUsername(),String.valueOf(uiMessage.get_Id()),uiMessage.getMsgPacketId());
        }else{
            playVideo(currentVideoPath,uiMessage.getToUsername(),String.valueOf(uiMessage.get_Id()),uiMessage.getMsgPacketId());
        }
    }

    @Override
    protected void functionClickCancel() {
        // Cancels the transfer of mCurUiMessage through the session.
        chatSessionDecorator.getBaseChatSession().cancleUploadOrDownload(mCurUiMessage);
    }

    /**
     * Menus appear in the order they are added. Private and secret chats get Recall (when enabled)
     * before Delete. Other chats get Forward only when the state is not -1 and the upload flag is
     * 1 or 3, then Delete, then Recall. More is added only for those same upload flags, outside
     * search mode and outside public chats.
     */
    @Override
    protected List<LongClickMenu> createNormalClickMenu() {
        List<LongClickMenu> longClickMenus = new ArrayList<LongClickMenu>();
        if ("private".equals(mChatType) || "secret".equals(mChatType)) {
            if (enableRecall()) {
                longClickMenus.add(new LongClickMenuRecall());
            }

            longClickMenus.add(new LongClickMenuDelete());

        } else {
            if (!(-1 == mCurUiMessage.getMsgState())) {
                if (1 == mCurUiMessage.getIsUpload() || 3 == mCurUiMessage.getIsUpload()) {
                    longClickMenus.add(new LongClickMenuForward());
                }
            }
            longClickMenus.add(new LongClickMenuDelete());
            if (enableRecall()) {
                longClickMenus.add(new LongClickMenuRecall());
            }
            if ((mCurUiMessage.getIsUpload() == 1 || mCurUiMessage.getIsUpload() == 3) && isNotSearchContentMode() && isNotPublicChat()) {
                longClickMenus.add(new LongClickMenuMore());
            }
        }
        return longClickMenus;
    }

    @Override
    protected List<LongClickMenu> createChatHistoryMenu() {
        List<LongClickMenu> longClickMenus = new ArrayList<LongClickMenu>();
        if (!(-1 == mCurUiMessage.getMsgState())) {
            longClickMenus.add(new LongClickMenuForward());
        }
        longClickMenus.add(new LongClickMenuMore());
        return longClickMenus;
    }
}
