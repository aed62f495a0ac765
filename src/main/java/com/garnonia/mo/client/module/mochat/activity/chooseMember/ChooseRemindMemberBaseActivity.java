/*
 * Picker for choosing whom to mention in a chat. initData loads members on an AsyncTask through
 * the loadData hook, stores them in uiContactList and calls onLoadDataFinish. Choosing the "all
 * members" entry goes through handleMessage to a confirm dialog that returns only the name.
 * Choosing anyone else logs analytics chosen by chatType and returns the nickname and jid. Both
 * paths finish with RESULT_OK.
 */
package com.garnonia.mo.client.module.mochat.activity.chooseMember;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.activity.chooseMember.info.MemberInfo;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.pingan.core.im.utils.ThreadPools;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：选人界面基类
 */

public class ChooseRemindMemberBaseActivity extends ChooseMemberOneBaseActivity {
    /**
     * 标识：提醒全部成员的消息
     */
    private static final int REMIDE_ALL_MEMBER = 0x66;


    @Override
    protected void initView() {
        super.initView();
        // Sets the title after the base class has built its views.
        setTitle(getResources().getString(R.string.chat_choose_reminder));
    }

    /**
     * Does not call super; loading happens in LoadContactsDataTask on
     * ThreadPools.UI_THREAD_EXECUTOR.
     */
    @Override
    protected void initData() {
        //加载联系人
        new LoadContactsDataTask().executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR);
    }

    /**
     * 处理选中的用户
     */
    @Override
    protected void setSelect(MemberInfo mInfo) {
        // The "all" entry is recognised by nickname equal to the chat_choose_all_reminder text,
        // the same test the base class uses for the avatar.
        super.setSelect(mInfo);
        // 选中的是否是@全部人   选中@全部人,则走全部@人
        if (mInfo.getNickame().equals(getResources().getString(R.string.chat_choose_all_reminder))) {
            // Handled at once by calling handleMessage directly, not by sending the message to a
            // handler.
            Message message = Message.obtain();
            message.what = REMIDE_ALL_MEMBER;
            handleMessage(message);
        } else {
            /** 点击数据埋点 */
            String eventId = "";
            // "room" and "secret" each log an event under their own id; any other chat type logs
            // nothing and leaves eventId empty.
            if (chatType.equals("room")) {
                MoTCAgent.onEvent(this, getString(R.string.eventid_groupchat),
                        getString(R.string.eventid_groupchat_aite_singlemember));
                eventId = getString(R.string.eventid_groupchat);
            } else if (chatType.equals("secret")) {
                MoTCAgent.onEvent(this, getString(R.string.eventid_privategroupchat),
                        getString(R.string.eventid_groupchat_aite_singlemember));
                eventId = getString(R.string.eventid_privategroupchat);
            }
            // The extra event with the map from getTyMap is sent only when a chat type matched and
            // the map is non-null.
            if (!TextUtil.isEmpty(eventId)) {
                ArrayMap<String, Object> values = MoTCAgent.getTyMap();
                if (values != null) {
                    MoTCAgent.onEvent(this, eventId, getString(R.string.eventid_groupchat_aite_singlemember), values);
                }
            }
            //返回到群聊界面
            returnToPer(mInfo.getNickame(), mInfo.getJid());
        }
    }

    /**
     * Used for the "all" choice, which has no jid, so no id extra is added.
     */
    private void returnToPer(String name) {
        Intent data = new Intent();
        data.putExtra(RETURN_REMEMBER_NAME, name);
        setResult(RESULT_OK, data);
        finish();
    }

    private void returnToPer(String name, String umid) {
        Intent data = new Intent();
        data.putExtra(RETURN_REMEMBER_NAME, name);
        // The id extra is left out when the jid is empty, so the caller gets only the name.
        if (!TextUtils.isEmpty(umid)) {
            data.putExtra(RETURN_REMEMBER_UMID, umid);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 消息回调
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            /************************************提醒全部成员的消息通知*************************************/
            case REMIDE_ALL_MEMBER:
                // The dialog text comes from getHint, and only the confirm button returns a
                // result; otherwise the picker stays open.
                DialogFactory.chooseDialog(this, getHint(), R.string.sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, ChooseRemindMemberBaseActivity.class);
                        returnToPer(getResources().getString(R.string.chat_choose_all_reminder));
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 创建全部人对象
     */
    protected MemberInfo createAllContact() {
        // Has only a nickname and no catalog header; its icon is filled in later by showData or by
        // the avatar refresh.
        MemberInfo remideAllContact = new MemberInfo();
        remideAllContact.setNickName(getResources().getString(R.string.chat_choose_all_reminder));
        remideAllContact.setShowCatalog(false);
        return remideAllContact;
    }

    /**
     * 加载联系人
     */
    protected void loadData(List<MemberInfo> list) {

    }

    /**
     * Text for the confirm dialog; subclasses may override it.
     */
    protected int getHint() {
        return R.string.labeild_groupchat_aite_allmember_notify_all;
    }

    /**
     * 加载联系人
     */
    private class LoadContactsDataTask extends AsyncTask<Void, Void, List<MemberInfo>> {

        @Override
        protected List<MemberInfo> doInBackground(Void... voids) {
            // loadData is called from doInBackground with an empty list to fill, on whatever
            // thread the executor provides.
            List<MemberInfo> list = new ArrayList<>();
            loadData(list);
            return list;
        }

        @Override
        protected void onPostExecute(List<MemberInfo> result) {
            super.onPostExecute(result);
            // A null result leaves the list empty and skips onLoadDataFinish.
            if (result == null) {
                return;
            }
            uiContactList = result;
            //加载完后的界面布局
            onLoadDataFinish();
        }
    }
}
