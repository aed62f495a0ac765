/*
 * Adds a message-recall action to the chat long-press menu. On click, a first-time user sees an
 * explanatory dialog, and its positive button clears the stored first-use flag before moving on. A
 * bottom popup then asks for confirmation, and a local age check decides whether recallMsg sends
 * the request. recallMsg asks the chat manager to recall the message while a progress dialog
 * shows. On status 200 it builds a recall notice, writes it over the stored message and its reply
 * references, and passes both messages to the chat session; any other outcome shows a toast.
 */
package com.garnonia.mo.client.module.mochat.view.newclickmenus;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.modialog.CommonDialog;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.module.mochat.fragment.NewAbstractChatFragment;
import com.garnonia.mo.client.widgets.views.PupDialog;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.listener.MessageRecallListener;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;
import com.pingan.paimkit.module.conversation.bean.ChatConversation;
import com.pingan.paimkit.module.conversation.dao.ConversationDao;

public class LongClickMenuRecall extends LongClickMenu {

    @Override
    public String getMenuTitle() {
        // The method receives no fragment, so the title is resolved through the context held by
        // PMDataManager.
        return PMDataManager.getInstance().getContext().getString(R.string.msg_recall);
    }

    @Override
    public void click(final BaseChatMessage chatMessage, final NewAbstractChatFragment abstractChatFragment) {
        // The shared base behaviour runs before any dialog or preference read.
        super.click(chatMessage, abstractChatFragment);
        // The default is true, so a user with no stored value under the "user_info_" preferences
        // counts as first-time and sees the intro dialog.
        boolean isFirstUseRecall = ((Boolean) SharedPreferencesUtil.getValue(abstractChatFragment.getActivity(), "user_info_", SharedPreferencesUtil.getIsFirstUseRecallKey(), true));
        if (isFirstUseRecall){
            //展示弹框
            CommonDialog commonDialog = new CommonDialog(abstractChatFragment.getActivity());
            commonDialog.setTitle(abstractChatFragment.getString(R.string.msg_recall_first_alert_title));
            commonDialog.setMessage(abstractChatFragment.getString(R.string.msg_recall_first_alert_content));
            commonDialog.setPositiveText(R.string.msg_recall_first_alert_ok_button);
            commonDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Only the positive button continues; any other button or a dismissal leaves
                    // the flag true, so the intro dialog appears again on the next recall attempt.
                    if (which == DialogInterface.BUTTON_POSITIVE){
                        // The flag is cleared before showing the confirmation popup, so once
                        // accepted the intro is not shown again.
                        SharedPreferencesUtil.setValue(abstractChatFragment.getActivity(), "user_info_", SharedPreferencesUtil.getIsFirstUseRecallKey(), false);
                        showRecallAlert(chatMessage, abstractChatFragment);
                    }
                }
            });
            commonDialog.show();
        }else {
            showRecallAlert(chatMessage, abstractChatFragment);
        }
    }

    /**
     * 展示操作撤回弹框
     * @param chatMessage
     * @param abstractChatFragment
     */
    private void showRecallAlert(final BaseChatMessage chatMessage, final NewAbstractChatFragment abstractChatFragment) {
        // The popup is built on mContext, and the cast in showAtLocation below requires that
        // context to be an Activity.
        PupDialog mPupAttchment = new PupDialog(abstractChatFragment.mContext);
        mPupAttchment.setPup(24, new PupDialog.PupEvent() {
            @Override
            public void onEventItemClick(PupDialog dialog, View view, int pos) {
                // Only position 0 triggers the recall; any other position closes the choice
                // without action.
                if (pos == 0){
                    //未超时，显示系统撤回消息
                    if (enableRecall(chatMessage)){
                        recallMsg(chatMessage, abstractChatFragment);
                    }else {
                        //超时提示2分钟
                        Toast.makeText(abstractChatFragment.mContext,
                                abstractChatFragment.getString(R.string.msg_recall_disable_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, R.color.text_notification_pup_item);
        mPupAttchment.showAtLocation(((Activity) abstractChatFragment.mContext).getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.CENTER, 0, 0);
    }

    /**
     * 是否可以撤回消息
     * @param chatMessage
     * @return
     */
    private boolean enableRecall(BaseChatMessage chatMessage){
        // A null message is treated as too old, so the caller shows the timeout toast instead of
        // sending a request.
        if (chatMessage == null){
            return false;
        }
        // The effective now is the long stored under getSyncServerTKey, defaulting to 0, added to
        // the device clock. For example, with a stored 0 and a message created at T, a tap at
        // T+90000 gives 90000.
        long currentTime = ((Long) SharedPreferencesUtil.getValue(AppGlobal.getInstance().getApplicationContext(), "user_info_", SharedPreferencesUtil.getSyncServerTKey(), Long.valueOf(0L))).longValue() + System.currentTimeMillis();
        // The limit is 120 * 1000 = 120000 and inclusive. With the numbers above, 90000 passes,
        // exactly 120000 passes, and T+130000 fails.
        if (currentTime - chatMessage.getMsgCreateCST() <= 120 * 1000){
            return true;
        }
        return false;
    }

    @Override
    public int getLabelId() {
        return R.string.meeting_in_operation_long_click_withdraw;
    }

    @Override
    public int getDrawable() {
        return R.drawable.long_pressed_icon_recall;
    }

    /**
     * 撤回消息
     * @param chatMessage
     * @param abstractChatFragment
     */
    private void recallMsg(final BaseChatMessage chatMessage, final NewAbstractChatFragment abstractChatFragment) {
        // The progress dialog is shown before the request and dismissed first in the callback,
        // whatever the outcome.
        final CommonProgressDialog progressDialog = new CommonProgressDialog(
                abstractChatFragment.getActivity());
        progressDialog.setMessage(R.string.msg_recall_progressdialog_content);
        progressDialog.show();
        // The recall is addressed by the original sender's username and packet id.
        PMChatBaseManager.getInstace().messageRecall(chatMessage.getSendUsername(), chatMessage.getMsgPacketId(), new MessageRecallListener() {
            @Override
            public void onMessageRecallListener(boolean isSuccess, int statusCode) {
                UiUtilities.dismissDialog(progressDialog);
                if (isSuccess){
                    switch (statusCode){
                        case 200:
                            PALog.i("recall", " msg success");

                            BaseProcessing baseProcessing = new BaseProcessing();
                            // The notice keeps the original's from, to, packet id and creation
                            // time, so it can take the original's place in storage and in the
                            // session; 0 and "RECALL_MSG" are passed as given.
                            ChatMessageNotice recallNoitceMsg = baseProcessing.getRecallNoticeMsg(chatMessage.getMsgFrom(), chatMessage.getMsgTo(), abstractChatFragment.getString(R.string.msg_recall_success_content), chatMessage.getMsgPacketId(), chatMessage.getMsgCreateCST(), 0, "RECALL_MSG");
                            // For one-to-one chats the notice copies the original's chat message
                            // type; for group chats it keeps whatever getRecallNoticeMsg set.
                            if (!chatMessage.isGroupChat()){
                                recallNoitceMsg.setChatMsgType(chatMessage.getChatMsgType());
                            }
                            String username = recallNoitceMsg.getToUsername();
                            // In "private" chats the message table and conversation are keyed with
                            // a "private_" prefix, added only when missing: "alice" becomes
                            // "private_alice", while "private_alice" stays unchanged.
                            if (abstractChatFragment.getChatType().equals("private") && !username.contains("private_")){
                                username = "private_" + username;
                            }
                            ChatMessgeDao msgDBHelper = new ChatMessgeDao(PMDataManager.defaultDbHelper(), username);
                            BaseChatMessage baseChatMessage = msgDBHelper.getLatestMsg();
                            ConversationDao conversationDao = new ConversationDao(PMDataManager.defaultDbHelper());
                            ChatConversation conversation = conversationDao.getConversationByUsername(username);
                            // The conversation's private-letter entry is removed only if all of
                            // these hold: a latest message exists, the conversation exists, its
                            // last packet id equals the recalled id, and isAt(username) is true.
                            if (baseChatMessage != null && conversation != null && String.valueOf(conversation.getmLastPacketId()).equals(recallNoitceMsg.getMsgPacketId()) && conversation.isAt(username)){
                                conversationDao.deletePrivateLetterJidByUsername(username);
                            }
                            // The stored row with the recalled packet id is replaced by the
                            // notice, and then replies quoting that id are updated with 0.
                            msgDBHelper.updateNotifyMsgByMsgId(recallNoitceMsg);
                            msgDBHelper.updateReplySourceMsg(recallNoitceMsg.getMsgPacketId(), 0); //更新回复消息
                            // The session gets the original id, the original message and its
                            // notice, so it can swap them in the displayed list; 9, true and false
                            // are passed as given.
                            abstractChatFragment.getBaseChatSession().processingTheMessage(chatMessage.getMsgPacketId(), chatMessage, recallNoitceMsg, 9, true, false);
                            break;
                        case 996:
                            // Toasts are posted to the activity's main looper so they are shown on
                            // the UI thread.
                            new Handler(abstractChatFragment.getActivity().getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Status 996 reuses the same text as the local two-minute
                                    // check.
                                    Toast.makeText(abstractChatFragment.getActivity(), abstractChatFragment.getString(R.string.msg_recall_disable_error),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        // Any other status that still reports success shows the generic
                        // recall-failed message.
                        default:
                            new Handler(abstractChatFragment.getActivity().getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(abstractChatFragment.getActivity(), abstractChatFragment.getString(R.string.msg_recall_failed),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                    }
                }else {
                    // A false success flag shows the no-network message, whatever the status code.
                    new Handler(abstractChatFragment.getActivity().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(abstractChatFragment.getActivity(), abstractChatFragment.getString(R.string.msg_recall_no_network),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getSortId() {
        // Sort key 6 falls between LongClickReplay's 4 and LongClickMenuTodo's 10.
        return 6;
    }

}
