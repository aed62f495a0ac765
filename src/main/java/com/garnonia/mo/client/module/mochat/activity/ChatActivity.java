package com.garnonia.mo.client.module.mochat.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.ImBaseActivity;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochat.bean.ChatPara;
import com.garnonia.mo.client.module.mochat.bean.ImGroupMember;
import com.garnonia.mo.client.module.mochat.fragment.ChatFragment;
import com.garnonia.mo.client.module.mochat.fragment.GroupChatFragment;
import com.garnonia.mo.client.module.mochat.fragment.NewAbstractChatFragment;
import com.garnonia.mo.client.module.mochat.fragment.PublicAccountChatFragment;
import com.garnonia.mo.client.module.mochat.presenter.MessagePreProcessor;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.plugin.voice.TalkTouchListener;
import com.pingan.core.im.utils.DeviceUtil;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.dao.chatdao.GroupColumns;
import com.pingan.paimkit.module.chat.manager.PMChatManager;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;
import com.pingan.paimkit.module.contact.dao.FriendsColumns;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@Instrumented
public class ChatActivity extends ImBaseActivity implements com.garnonia.mo.client.module.mochat.listener.Callback {



    private Dialog mWarningDialog;

    //类型
    public String mType;
    //聊天群组或者个人名称
    public String mTitle;
    public String noNumberTitle;

    //ump唯一标识
    public String umId;

    //用户名
    public String mUserName;

    private long mSearchMsgCst =-1;
    private String entryNum;
    private String iconUrl = "";

    private Uri mUri;

    /**
     * 消息提醒开关，为 false 时标题显示免打扰图标
     */
    private boolean isDisturb;

    private Fragment fragment;
    private boolean isDismission = false;//是否在操作后跳转到已解散不存在页面

    private String unreadCountStr;

    private List<ImGroupMember> mGroupSetMembers;
    private int mMemberCount = 0;

    private ContentObserver sigleObserver1 , sigleObserver2;
    private LoadDisturbTask mloadDisturbTask;

    private ContentObserver observer = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            loadDisturbState();
        }
    };




    public static void actionStart(Context context, String username, String type, String title, String image, String ump) {
        actionStart(context, username, type, title, image,ump, true);
    }

    public static void actionStart(Context context, String username, String type, String title, String image, String ump, String entryNum) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("extra_username", username);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_title", title);
        intent.putExtra("icon_url", image);
        intent.putExtra("extra_umId", ump);
        intent.putExtra("isToMainFragment", true);
        intent.putExtra("entryNum",entryNum);
        context.startActivity(intent);
    }

    public static void actionStart(Context context, String username, String type, String title, String image, String ump, boolean isToMainFragment) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("extra_username", username);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_title", title);
        intent.putExtra("icon_url", image);
        intent.putExtra("extra_umId", ump);
        intent.putExtra("isToMainFragment", isToMainFragment);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void actionStart(Context context, ChatPara para) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("extra_username", para.getJid());
        intent.putExtra("extra_type", para.getType());
        intent.putExtra("extra_title", para.getTitle());
        intent.putExtra("icon_url", para.getIconUlr());
        intent.putExtra("extra_umId", para.getUmId());
        intent.putExtra("extra_isdisturb", para.getIsDisturb());
        context.startActivity(intent);
    }

    public static Intent getNotificationExtras(Context context, String username, String type, String title) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("extra_username", username);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_title", title);
        intent.putExtra("isToMainFragment", true);
        return intent;
    }

    public static void actionStart(Context context, String username, String type, String title, boolean isToMainFragment) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("extra_username", username);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_title", title);
        intent.putExtra("isToMainFragment", isToMainFragment);
        context.startActivity(intent);
    }

    /**
     * 查询聊天记录中，点击进入当时记录所在群组/单人的位置
     */
    public static void actionStart(Context context, String username, String type, String title, String image, String ump, long messageIndex) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("extra_username", username);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_umId", ump);
        intent.putExtra("icon_url", image);

        intent.putExtra("isToMainFragment", false);
        intent.putExtra("extra_searchchat_messageindex", messageIndex);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(this.getClass().getName());
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mTitle = getIntent().getStringExtra("extra_title");
            noNumberTitle = mTitle;
            umId = getIntent().getStringExtra("extra_umId");
            mType = getIntent().getStringExtra("extra_type");
            mSearchMsgCst = getIntent().getLongExtra("extra_searchchat_messageindex",-1);
            mUserName = getIntent().getStringExtra("extra_username");
            iconUrl = getIntent().getStringExtra("icon_url");
            isDisturb = getIntent().getBooleanExtra("extra_isdisturb",true);
            entryNum = getIntent().getStringExtra("entryNum");
        } else {
            restoreInstanceState(savedInstanceState);
        }
        //初始化fragment
        initFragment();

        loadDisturbState();
        imFriendChangeListener();
        ActivityInfo.endTraceActivity(this.getClass().getName());
    }

    private void loadDisturbState() {
        mloadDisturbTask = new LoadDisturbTask(this, mType, mUserName, umId);
        mloadDisturbTask.executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("extra_title", mTitle);
        outState.putString("extra_umId", umId);
        outState.putString("extra_type", mType);
        outState.putString("extra_username", mUserName);
        outState.putString("icon_url", iconUrl);
        outState.putBoolean("extra_isdisturb", isDisturb);
        outState.putLong("extra_searchchat_messageindex", mSearchMsgCst);
        outState.putString("entryNum",entryNum);
    }

    protected void restoreInstanceState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            mTitle = savedInstanceState.getString("extra_title");
            noNumberTitle = mTitle;
            umId = savedInstanceState.getString("extra_umId");
            mType = savedInstanceState.getString("extra_type");
            mUserName = savedInstanceState.getString("extra_username");
            iconUrl = savedInstanceState.getString("icon_url");
            isDisturb = savedInstanceState.getBoolean("extra_isdisturb");
            mSearchMsgCst = savedInstanceState.getLong("extra_searchchat_messageindex");
            entryNum = savedInstanceState.getString("entryNum");
        }
    }

    @Override
    protected void onResume() {
        ActivityInfo.resumeActivity(this.getClass().getName(),this.getClass().getName());
        super.onResume();

        Fragment fragment = getSupportFragmentManager().findFragmentById(getContendId());
        if (fragment instanceof NewAbstractChatFragment) {
            TalkTouchListener touchListener = (TalkTouchListener) ((NewAbstractChatFragment) fragment).getTalkTouchListener();
            touchListener.setIsNoPermission(false);
        }
        ActivityInfo.endResumeTrace(this.getClass().getName());
    }

    //------------右边显示布局---------------------

    @Override
    protected void onRightButtonClick() {
        if ("public".equals(mType)) {
            PublicAccountDetailActivity.actionStart(this, mUserName, mTitle);
        } else if ("room".equals(mType) || "secret".equals(mType)) {
            GroupChatSetActivity.actionChatsetForResult(this, mType, mUserName, 10, mGroupSetMembers);
        } else {
            if (isDismission) {
                DialogFactory.warningDialog(this, R.string.dismission_chat_forbidden, R.string.chat_list_know, null);
            } else
                SingleChatSetActivity.actionChatsetForResult(this, mUserName, mType, iconUrl,umId, mTitle, 201);
        }

        if ("friends".equals(mType)) {
            MoTCAgent.onEvent(this, getString(R.string.eventid_singlechat), getString(R.string.eventid_singlechat_setting));
        }else if("room".equals(mType)){
            MoTCAgent.onEvent(this, getString(R.string.eventid_groupchat), getString(R.string.labelid_groupchat_setting));
        }else if("private".equals(mType)){

            MoTCAgent.onEvent(this, getString(R.string.eventid_privatesingle), getString(R.string.labelid_privatesingle_setting));
        }else if("secret".equals(mType)){
            MoTCAgent.onEvent(this, getString(R.string.eventid_privategroup), getString(R.string.labelid_privategroup_setting));
        }
    }

    @Override
    protected void onLeftButtonClick() {
        if (DeviceUtil.getModel().contains("ONE E")) {//ONE E 机型返回时手动隐藏软键盘
            CommonUtils.hideSoftKeyboard(this);
        }
        boolean isToMain = getIntent().getBooleanExtra("isToMainFragment", true);
        if (fragment instanceof NewAbstractChatFragment && ((NewAbstractChatFragment) fragment).mChatBottomMoreToolsView.getVisibility() == View.VISIBLE) {
            ((NewAbstractChatFragment) fragment).hideBottomTools();
            ((NewAbstractChatFragment) fragment).mChatMsgAdapter.hideRaidoButton();
        } else if (isToMain) {
            MainActivity.actionStart(this, 0);
            MainActivity.mRecoveryLeap = 1;
        } else {
            super.onLeftButtonClick();
        }
    }

    @Override
    public void onBackPressed() {
        onLeftButtonClick();
    }

    public void changeLeftBtn(boolean isShow) {
        if (isShow) {
            setLeftBtnText(getString(R.string.cancel), true);
            setRightBtnVisibility(View.GONE);
        } else {
            setLeftBtnText("", false);

            if (!TextUtil.isEmpty(unreadCountStr))
                setLeftCountView(unreadCountStr);
            setRightBtnVisibility(View.VISIBLE);
        }
    }

    /* —————————— 用来向界面添加聊天的Fragment —————————— */

    private void initFragment() {
        setTitle(getCurrentTitle(mType));
        setTitleIcon((isDisturb ? -1 : R.drawable.ic_no_notice));

        setRightBtnBackground();
        fragment = getSupportFragmentManager().findFragmentById(getContendId());
        MoTCAgent.onEvent(this, getString(R.string.eventid_core_page_visit), getString(R.string.labeild_chat));
        if (fragment == null) {
            if ("public".equals(mType)) {
                fragment = PublicAccountChatFragment.newInstance(mUserName, mType, mSearchMsgCst);
            } else if ("room".equals(mType)||"secret".equals(mType)) {
                if("room".equals(mType)) {
                    MoTCAgent.onEvent(this, getString(R.string.eventid_core_page_visit), getString(R.string.labeild_chat_group));
                }else {
                    MoTCAgent.onEvent(this, getString(R.string.eventid_core_page_visit), getString(R.string.labeild_chat_limit_group));
                }
                fragment = GroupChatFragment.newInstance(mUserName, mType, mTitle, mSearchMsgCst, entryNum);
            } else {
                if("private".equals(mType)){
                    MoTCAgent.onEvent(this, getString(R.string.eventid_core_page_visit), getString(R.string.labeild_chat_limit_single));
                }else if("friends".equals(mType)) {
                    MoTCAgent.onEvent(this, getString(R.string.eventid_core_page_visit), getString(R.string.labeild_chat_single));
                }
                fragment = ChatFragment.newInstance(mUserName, mType, mTitle,mSearchMsgCst);
            }
            showFragment(getContendId(), fragment);
        }
        if(fragment instanceof NewAbstractChatFragment){
            ((NewAbstractChatFragment)fragment).setCallback(this);
        }
    }

    @Override
    public void onLoadGroupStatus(boolean isDissmission) {
        if (isDissmission) {
            setRightBtnVisibility(View.GONE);
            setRightBtnBackground(-1);
            getHeadView().getBtnRight().setClickable(false);
        } else {
            setRightBtnVisibility(View.VISIBLE);
            getHeadView().getBtnRight().setClickable(true);
            setRightBtnBackground(R.drawable.group_member_selector);
        }
        if (fragment != null && fragment instanceof GroupChatFragment) {
            ((GroupChatFragment) fragment).refreshKickState(isDissmission);
        }
    }

    @Override
    public void onLoadGroupName(String groupName) {
        if (!TextUtils.isEmpty(groupName)) {
            setTitle(groupName);
            mTitle = groupName;
        }
    }

    @Override
    public void onCheckMessageState(boolean isEmpty) {
    }

    @Override
    public void onNewMsgNotifyStatus(boolean disturb) {
    }

    /**
     * 群组成员
     *
     * @param mGroupMembers
     * @param selfMember
     */
    @Override
    public void onGroupMemebers(List<ImGroupMember> mGroupMembers, String selfMember) {
        if (mGroupMembers != null && !TextUtils.isEmpty(selfMember)) {
            mGroupSetMembers = new ArrayList<ImGroupMember>();

            mMemberCount = mGroupMembers.size();

            int count;
            if (mMemberCount >= 15) {
                count = 15;
            } else {
                count = mMemberCount;
            }
            for (ImGroupMember member : mGroupMembers) {
                if (mGroupSetMembers.size() >= count) {
                    break;
                }
                mGroupSetMembers.add(member);
            }
            for (ImGroupMember member : mGroupSetMembers) {
                if (selfMember.equals(member.getUmId()) || selfMember.equals(member.getJid())) {//自己的用户名
                    mGroupSetMembers.remove(member);//排序
                    mGroupSetMembers.add(0, member);
                    break;
                }
            }

            if (mMemberCount > 0) {
                if (mWarningDialog != null && mWarningDialog.isShowing()) {
                    mWarningDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onUnreadMessageCount(int count) {

        String countStr = null;
        if (count <= 0) {
            countStr = null;
        } else if (count > 99) {
            countStr = "99+";
        } else {
            countStr = String.valueOf(count);
        }
        this.unreadCountStr = countStr;

        if (fragment != null && fragment instanceof NewAbstractChatFragment && ((NewAbstractChatFragment) fragment).isMoreMode) {
            changeLeftBtn(true);
        } else {
            setLeftCountView(countStr);
        }
    }

    @Override
    public void onChatHistory() {
        ChatHistoryActivity.actionStart(this, mUserName, mType, noNumberTitle);
    }

    /**
     * 设置右边按钮样式
     */
    public void setRightBtnBackground() {
        if ("public".equals(mType)) {
            setRightBtnVisibility(View.VISIBLE);
            setRightBtnBackground(R.drawable.chat_member_selector);
            if (mUserName != null && mUserName.startsWith("10290")) {

                setRightBtnVisibility(View.GONE);
                setRightBtnBackground(-1);
            }
        } else if ("room".equals(mType)||"secret".equals(mType)) {
            setRightBtnVisibility(View.VISIBLE);
            setRightBtnBackground(R.drawable.group_member_selector);
        } else {
            setRightBtnVisibility(View.VISIBLE);
            setRightBtnBackground(R.drawable.chat_member_selector);
        }
    }

    @Override
    public void setRightBtnBackground(int resId) {
        setRightBtnResource(resId);
    }

    private String getCurrentTitle(String mType) {
        if("private".equals(mType)){
            return mTitle;
        }else if("secret".equals(mType)){
            return mTitle;
        } else {
            return mTitle;
        }
    }

    @Override
    protected void onStop() {
        ActivityInfo.stopActivity();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sigleObserver1 != null) {
            getContentResolver().unregisterContentObserver(sigleObserver1);
        }
        if (sigleObserver2 != null) {
            getContentResolver().unregisterContentObserver(sigleObserver2);
        }
        if (mloadDisturbTask != null) {
            mloadDisturbTask.cancel(true);
        }
        if (mUri != null && observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
        MessagePreProcessor.getInstance().clearCache();
    }

    private static class LoadDisturbTask extends AsyncTask<Void, Void, Boolean> {
        WeakReference<ChatActivity> weakReferenceActivity;
        String mUserName, mType, umId;
        GroupContact mGroupContact;

        public LoadDisturbTask(ChatActivity activity, String mType, String mUserName, String umId) {
            weakReferenceActivity = new WeakReference<>(activity);
            this.mUserName = mUserName;
            this.mType = mType;
            this.umId = umId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (weakReferenceActivity.get() == null
                    ) {
                return false;
            } else if ("room".equals(mType)||"secret".equals(mType)) {
                GroupContact contact = PMGroupManager.getInstance().getGroupInfo(mUserName);
                if (contact != null) {
                    mGroupContact = contact;
                    return contact.getMsgswitch();
                }

            } else {
                if (mUserName.contains("private_")) {
                    mUserName = mUserName.replace("private_", "");
                }
                return PMChatManager.getInstance().getMsgDisturbSwitch(mUserName);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (weakReferenceActivity == null || weakReferenceActivity.get() == null
                    ) {
                return;
            }
            weakReferenceActivity.get().setTitleIcon(result ? -1 : R.drawable.no_notice);
            if(mGroupContact != null){
                //更新群聊信息
                weakReferenceActivity.get().updateAfterGroupChanged(mGroupContact);
            }
        }
    }

    public void setIsDismission(boolean isDismission) {
        this.isDismission = isDismission;
    }

    public boolean isDismission() {
        return isDismission;
    }

    private void imFriendChangeListener(){
        if("room".equals(mType) || "secret".equals(mType)){// 群聊 多人私聊监听群聊变化
            mUri = GroupColumns.CONTENT_URI;
        }else{
            mUri = FriendsColumns.CONTENT_URI;
        }
        getContentResolver().registerContentObserver(mUri, true, observer);
    }

    private void updateAfterGroupChanged(GroupContact mContact) {
        setTitleTwo(mContact.getNickname(), "(" + mContact.getCurrentNumber() + ")");

        onLoadGroupStatus(!mContact.getLocal());
    }

    /**
     * 当前聊天的参数
     * @return
     */
    public ChatPara getChatParam(){
        ChatPara chatPara = new ChatPara();
        chatPara.setJid(mUserName);
        chatPara.setTitle(mTitle);
        chatPara.setIconUlr(iconUrl);
        chatPara.setUmId(umId);
        chatPara.setType(mType);
        return chatPara;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        ret = updateVoice(keyCode, event);
        if (!ret) {
            if (fragment instanceof NewAbstractChatFragment && ((NewAbstractChatFragment) fragment).mChatBottomMoreToolsView.getVisibility() == View.VISIBLE) {
                ((NewAbstractChatFragment) fragment).hideBottomTools();
                ((NewAbstractChatFragment) fragment).mChatMsgAdapter.hideRaidoButton();
            } else {
                ret = super.onKeyDown(keyCode, event);
            }
        }
        return ret;
    }

    /**
     * 标记会话是否需要重新加载
     */
    public void isNeedReload(boolean isNeedReload) {
        if (fragment != null && fragment instanceof NewAbstractChatFragment) {
            ((NewAbstractChatFragment) fragment).getBaseChatSession().setNeedReload(isNeedReload);
        }
    }

    /* 音量按钮控制音量的大小 */
    private boolean updateVoice(int keyCode, KeyEvent event) {

        boolean isChanged = false;
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                isChanged = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                isChanged = true;
                break;
        }

        return isChanged;
    }

}
