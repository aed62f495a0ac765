/*
 * Lists existing conversations as targets for content shared from outside, held in
 * OutSideShareUtil.shareBean, and sends its images and video to the one picked. ShareMessageLoader
 * builds the sorted session list in the background and reloads when the MoMessStick content URI
 * changes. ShareLoaderCallback fills the adapter or shows an empty page, and queues avatar
 * generation for groups whose head image file is missing. onFinishListener then patches the
 * matching row. A tap opens a confirmation dialog, and sendMessage then sends on a background
 * task, checks the video, and either shows an error or opens the chat and clears the shared data.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommToastUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.commons.utils.ExceptionTipUtils;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.mochat.adapter.ShareMessageAdapter;
import com.garnonia.mo.client.module.mochat.bean.ChatPara;
import com.garnonia.mo.client.module.mochat.bean.ImGroup;
import com.garnonia.mo.client.module.mochat.db.MoMessStick;
import com.garnonia.mo.client.module.mochat.util.FileUiUtil;
import com.garnonia.mo.client.module.mochat.util.ThumbNailTools;
import com.garnonia.mo.client.module.mochat.util.VideoUtil;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mochatsession.bean.ChatConversationExt;
import com.garnonia.mo.client.module.mochatsession.bean.ConversationExtInfo;
import com.garnonia.mo.client.module.mochatsession.db.PMConversationManagerExt;
import com.garnonia.mo.client.module.mochatsession.httpmanger.CreateSquareAvatarTask;
import com.garnonia.mo.client.module.mologin.util.OutSideShareUtil;
import com.garnonia.mo.client.plugin.video.VideoCompressManager;
import com.pingan.core.im.http.util.FileUtil;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.UiSession;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.chatsession.BaseChatSession;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;
import com.pingan.paimkit.module.conversation.bean.ChatConversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 功能描述: 分享
 */
@Instrumented
public class ShareMessageActivity extends BackActivity implements AdapterView.OnItemClickListener {

    /**
     * Codes switched on in handleMessage. FORWARD_SHOW_DIALOG expects a UiSession in msg.obj.
     */
    private static final int DISMISS_SHOW_DIALOG = 101;
    private static final int FORWARD_SHOW_DIALOG = 102;

    /**
     * Held as a field so onDestroy can dismiss it if the screen goes away while sending.
     */
    private Dialog loadingDialog;
    /**
     * Loader id shared by initLoader in initData and destroyLoader in onDestroy.
     */
    private static final int LOADER_SESSION = 10;

    private ListView oldChatList;
    private ShareMessageAdapter mShareAdapter;
    private LinearLayout mShareEmptyView;
    private final static int MSG_GROUP_IMG_SUCCESS = 103;
    /**
     * 群组头像更新的列表
     */
    public List<ConversationExtInfo> groupHeadUpdateList;

    public static void actionStart(Activity context) {
        context.startActivity(new Intent(context, ShareMessageActivity.class));
    }

    /**
     * Updates are posted through mHandler, so the adapter data changes and the notify happen in
     * the handler's run rather than in the caller's context. Only the first session whose jid
     * matches gets the new head URL. The adapter is notified even when nothing matched.
     */
    private CreateSquareAvatarTask.OnFinishListener onFinishListener = new CreateSquareAvatarTask.OnFinishListener() {

        @Override
        public void onFinished(final String jid, final String groupImgUrl, View guideshow) {
            PALog.d("updateHead:", "九宫格完成,groupJid:" + jid);

            // 群列表展示
            if (mHandler != null) {
                // Skipped entirely when mHandler is null, so that avatar result is dropped.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mShareAdapter != null) {
                            List<UiSession> sessionList = mShareAdapter.getData();
                            if (sessionList != null) {
                                for (UiSession sessionInfo : sessionList) {
                                    if (sessionInfo.jid != null && sessionInfo.jid.equals(jid)) {
                                        sessionInfo.headUrl = groupImgUrl;
                                        break;
                                    }

                                }

                                mShareAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                });
            }
        }

    };

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case DISMISS_SHOW_DIALOG:
                DialogFactory.warningDialog(this, R.string.dismission_chat_forbidden,
                        R.string.chat_list_know, null);
                break;
            case FORWARD_SHOW_DIALOG:
                showForwardDialog((UiSession) msg.obj);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_message_layout);
        oldChatList = (ListView) findViewById(R.id.oldchat_list);
        ViewStub footerView = new ViewStub(this);
        oldChatList.addFooterView(footerView);
        initData();
        ActivityInfo.endTraceActivity(this.getClass().getName());
    }

    private void initData() {
        mShareAdapter = new ShareMessageAdapter(this);
        oldChatList.setAdapter(mShareAdapter);
        oldChatList.setOnItemClickListener(this);

        // The callback creates a ShareMessageLoader, and each load result arrives in
        // onLoadFinished.
        getLoaderManager().initLoader(LOADER_SESSION, null, new ShareLoaderCallback());
    }

    /**
     * 会话消息列表显示空页面
     */
    private void showEmptyView() {
        // 空页面
        if (mShareEmptyView == null) {
            // A ViewStub can be inflated only once, so the inflated view is kept in
            // mShareEmptyView and reused on later calls.
            ViewStub sessionEmptyStub = (ViewStub) findViewById(R.id.share_emty_stub);
            mShareEmptyView = (LinearLayout) sessionEmptyStub.inflate().findViewById(
                    R.id.blank_result_tips);
        }
        UiUtilities.setVisibilitySafe(mShareEmptyView, View.VISIBLE);
        ExceptionTipUtils.setBlankpageParam(mShareEmptyView,
                getString(R.string.chat_message_empty), R.drawable.nochat_message);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CrashTrail.getInstance().onItemClickEnter(view, position, ShareMessageActivity.this);

        if (mShareAdapter != null) {
            // Rows with groupStatus true, meaning isGroupNotExit found the group unusable, only
            // get a warning. "friends" and "private" sessions are ignored. Any other type, such as
            // "room" or "secret", gets the confirmation dialog.
            Object object = mShareAdapter.getItem(position);
            if (object != null) {
                final UiSession uiSession = (UiSession) object;
                if (uiSession.groupStatus) {
                    DialogFactory.warningDialog(ShareMessageActivity.this,
                            getString(R.string.group_member_iskick), getString(R.string.sure), null);
                } else if (!uiSession.chatType.equals("friends")
                        && !uiSession.chatType.equals("private")) {
                    showForwardDialog(uiSession);
                }
            }
        }
    }

    /**
     * 转发弹框
     *
     * @param conversation
     */
    private void showForwardDialog(final UiSession conversation) {
        // Title is built as prefix string, then the conversation name, then suffix string.
        String titleName = getString(R.string.share_message_to) + conversation.name
                + getString(R.string.forwarding_message_sure);
        DialogFactory.chooseDialog(this, titleName, getString(R.string.sure),

        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, ShareMessageActivity.class);
                sendMessage(conversation);
            }
        }, false);
    }

    /**
     * 转发消息发出
     */
    private void sendMessage(final UiSession conversation) {
        // The dialog cannot be cancelled, so the user waits until onSuccess dismisses it.
        loadingDialog = DialogFactory.getLoadingDialog(this, R.string.setting_feedback_sending);
        loadingDialog.setCancelable(false);
        DialogFactory.showDialog(loadingDialog);
        new MoAsyncTask<Void, Void, Integer>(new MoAsyncTask.Tracker()) {
            @Override
            protected Integer doInBackground(Void... params) {
                BaseChatSession chatSession = PMChatBaseManager.getInstace().createChatSession(
                        conversation.jid, conversation.chatType);
                String nickname = PMDataManager.getInstance().getNickname();
                // Any result other than -5, -4, -3 or -1 counts as success in onSuccess, and 200
                // is the value returned when nothing failed.
                int errorBase = 200;
                if (OutSideShareUtil.shareBean.imgShareData != null) {
                    // Images are sent before the video is checked, so a video that later fails
                    // still leaves the images already sent.
                    for (String imgPatch : OutSideShareUtil.shareBean.imgShareData) {
                        chatSession.sendImageMessage(imgPatch, nickname);
                    }
                }
                if (!TextUtils.isEmpty(OutSideShareUtil.shareBean.videoShareData)) {
                    String videoPath = OutSideShareUtil.shareBean.videoShareData;
                    int duration = 0;
                    // A runtime failure while reading the duration is reported as -3, the
                    // broken-file case.
                    try {
                        duration = VideoUtil.getVideoDuration(videoPath);
                    } catch (RuntimeException e) {
                        // 视频文件已损坏(比如修改了后缀名的错误文件)
                        return -3;
                    }
                    // Accepted durations run from 1 to 300. For example, 0 gives -5 and 301 gives
                    // -4, and each of these returns before the size check.
                    if (duration < 1) {
                        // 视频时长小于1秒钟
                        return -5;
                    }
                    if (duration > 300) {
                        // 视频时长超过300秒
                        return -4;
                    }
                    int size = VideoUtil.getVideoSize(videoPath);
                    if (size <= 0) {
                        // 视频大小为0
                        return -1;
                    }
                    String compressedfilePath = VideoUtil.getVideoCompressedPath(videoPath);
                    // A 150 dp square thumbnail is made only when no compressed file exists yet at
                    // the derived path. screenHeight is passed for both width and height.
                    if (!FileUiUtil.isFileExists(compressedfilePath)) {// 如果没有压缩后的视频，先生成截图
                        int screenWidth = DensityUtil.dip2px(getApplicationContext(), 150);
                        int screenHeight = screenWidth;
                        ThumbNailTools.createVideoThumbnail(videoPath, screenHeight, screenHeight);
                    }
                    VideoCompressManager.getInstance().sendVideoMessage(videoPath, duration, size,
                            "", chatSession, conversation.chatType);
                }
                return errorBase;
            }

            @Override
            protected void onSuccess(Integer result) {
                DialogFactory.dismissLoadingDialog(loadingDialog);
                // Failure codes show a toast or warning and keep the screen open, so the user can
                // pick another target.
                switch (result) {
                    case -5:
                        // 视频时长小于1秒钟提示
                        CommToastUtil.show(ShareMessageActivity.this,
                                getString(R.string.video_duration_short_remind));
                        break;
                    case -4:
                        // 视频时长大于300秒给提示
                        CommToastUtil.show(ShareMessageActivity.this,
                                getString(R.string.video_duration_long_remind));
                        break;
                    case -3:
                        // 视频文件已损坏(比如修改了后缀名的错误文件)
                        DialogFactory.warningDialog(ShareMessageActivity.this,
                                getResources().getString(R.string.chat_video_valid_file));
                        break;
                    case -1:
                        // 视频大小为0
                        DialogFactory.warningDialog(ShareMessageActivity.this,
                                getString(R.string.chat_video_capture_zero_tips));
                        break;
                    default:
                        // On success it opens the chat, drops the shared content, and closes this
                        // screen.
                        moveToChat(conversation);
                        OutSideShareUtil.clearData();
                        finish();
                        break;
                }
            }
        }.executeParallel();
    }

    private void moveToChat(UiSession session) {
        if (session != null) {
            ChatPara chatPara = new ChatPara();
            chatPara.setType(session.chatType);// 会话类型
            chatPara.setJid(session.jid);
            chatPara.setTitle(session.name);
            chatPara.setIconUlr(session.headUrl);
            chatPara.setUmId(session.umId);
            chatPara.setIsDisturb(session.isDisturb);
            ChatActivity.actionStart(this, chatPara);
        }
    }

    @Override
    protected void onDestroy() {
        // Shared content is discarded however the screen ends, whether or not it was sent.
        OutSideShareUtil.clearData();
        getLoaderManager().destroyLoader(LOADER_SESSION);
        DialogFactory.dismissLoadingDialog(loadingDialog);
        super.onDestroy();
    }

    private class ShareLoaderCallback implements LoaderManager.LoaderCallbacks<List<UiSession>> {

        public ShareLoaderCallback() {
        }

        @Override
        public Loader<List<UiSession>> onCreateLoader(int id, Bundle args) {
            return new ShareMessageLoader(ShareMessageActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<List<UiSession>> loader, List<UiSession> sessions) {
            // A null or empty result hides the list and shows the empty page.
            if (sessions != null && sessions.size() > 0) {
                // The adapter is only rebuilt if it is null. Otherwise the new data replaces the
                // old.
                if (mShareAdapter == null) {
                    mShareAdapter = new ShareMessageAdapter(ShareMessageActivity.this);
                    oldChatList.setAdapter(mShareAdapter);
                }
                mShareAdapter.setData(sessions);
                UiUtilities.setVisibilitySafe(oldChatList, View.VISIBLE);
                UiUtilities.setVisibilitySafe(mShareEmptyView, View.GONE);
                // The list is reused and cleared on every load, so groups queued by an earlier
                // load are not queued again.
                if (groupHeadUpdateList == null) {
                    groupHeadUpdateList = new ArrayList<ConversationExtInfo>();
                } else {
                    groupHeadUpdateList.clear();
                }
                for (UiSession uiSession : sessions) {
                    // Only sessions with an owner id are candidates. Those whose headUrl names an
                    // existing file are skipped. An empty headUrl, or a path with no file behind
                    // it, is queued.
                    if (!TextUtils.isEmpty(uiSession.ownId)) {
                        if (!TextUtils.isEmpty(uiSession.headUrl)
                                && FileUtil.isExists(uiSession.headUrl)) {
                            // 头像文件已存在，无需重新生成
                            continue;
                        } else {
                            ConversationExtInfo extInfo = new ConversationExtInfo();
                            extInfo.setJid(uiSession.jid);
                            extInfo.setGroupOwnJid(uiSession.ownId);
                            groupHeadUpdateList.add(extInfo);
                        }
                    }
                }
                // The avatar task runs only when at least one group is queued. Its results come
                // back through onFinishListener.
                if (groupHeadUpdateList.size() > 0) {
                    final CreateSquareAvatarTask createSquareAvatarTask = new CreateSquareAvatarTask(ShareMessageActivity.this, 1, groupHeadUpdateList, onFinishListener);
                    createSquareAvatarTask.executeMultipleGroupsAsync();
                }
            } else {
                UiUtilities.setVisibilitySafe(oldChatList, View.GONE);
                showEmptyView();
            }
        }

        @Override
        public void onLoaderReset(Loader<List<UiSession>> loader) {

        }
    }

    private static class ShareMessageLoader extends AsyncTaskLoader<List<UiSession>> {

        /**
         * Triggers a reload when content under MoMessStick.CONTENT_URI changes. It is registered
         * in onStartLoading and removed in onStopLoading.
         */
        private Loader<List<UiSession>>.ForceLoadContentObserver observer;
        private Context context;
        /** the account id every saved group and member carries (JoinInImGroupTask, SyncMessageProcessor) */
        private long accountId = 1L;

        public ShareMessageLoader(Context context) {
            super(context);
            this.context = context;
            observer = new ForceLoadContentObserver();
        }

        @Override
        protected void onStartLoading() {
            getContext().getContentResolver().registerContentObserver(MoMessStick.CONTENT_URI,
                    true, observer);
            // Loads again on every start instead of delivering an earlier result.
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            getContext().getContentResolver().unregisterContentObserver(observer);
        }

        @Override
        public List<UiSession> loadInBackground() {
            // Any exception leaves this list empty or partly filled. An empty list makes the
            // callback show the empty page.
            List<UiSession> result = new ArrayList<UiSession>();
            try {
                List<ChatConversationExt> conversations = PMConversationManagerExt.getInstance()
                        .getAllForwardConversation(context, accountId, true);
                List<UiSession> sessions = new ArrayList<UiSession>();
                for (ChatConversationExt chatSession : conversations) {
                    UiSession session = new UiSession();
                    ChatConversation conversation = chatSession.getConversation();
                    session.name = conversation.getmNickname();
                    session.headUrl = conversation.getmUserHeadImg();
                    session.timestamp = conversation.getmLastMsgTime();
                    session.jid = conversation.getmUsername();
                    session.umId = chatSession.getUsername();
                    session.msgType = 2;

                    session.headResId = R.drawable.ic_contact_head_default;
                    String msgLifeStr = chatSession.getIsLimittime();
                    String chatSessionType = conversation.getmConversationType();
                    session.chatType = chatSessionType;
                    session.groupType = msgLifeStr;
                    // 群组所有者的jid
                    session.ownId = conversation.getOwnId();
                    // Only "room" sessions get a groupStatus check. A room whose groupType is "5"
                    // is shown with chatType "secret". Other session types keep groupStatus false,
                    // so a tap never warns about them.
                    if ("room".equals(chatSessionType)) {
                        if ("5".equals(session.groupType)) {
                            session.chatType = "secret";
                        }
                        session.groupStatus = isGroupNotExit(session.jid);
                    }
                    session.backgroundResId = context.getResources().getColor(
                            android.R.color.white);

                    sessions.add(session);
                }
                result.addAll(sessions);

                // 对消息时间进行排序
                Collections.sort(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Returns true when the current user is not a member (as the group sync stored it), or when
         * a local group record (made when the group was created or joined here) is not live.
         */
        private boolean isGroupNotExit(String jid) {
            String member = JidManipulator.Factory.create().getUsername(jid);// 群jid中的用户名
            String loginname = PMDataManager.getInstance().getUsername();// 本人账号

            boolean isExit = PMGroupManager.getInstance().isExistMember(member, loginname);

            // No local group record counts as normal, so membership alone decides. For example, a
            // member whose record has logical status "0" still yields true.
            ImGroup imGroup = ImGroup.queryGroupInfo(context, accountId, jid);
            boolean isNormal = true;
            if (imGroup != null) {
                isNormal = "1".equals(imGroup.getLogicalStatus());
            }
            return !isExit || !isNormal;
        }
    }
}
