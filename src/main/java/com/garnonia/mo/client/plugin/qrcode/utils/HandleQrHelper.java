/*
 * Turns a scanned code string into navigation: a person code opens that person's profile, a group
 * code starts a group lookup, and a public-account code opens the account's detail page. The group
 * lookup's result picks one of three outcomes: open the chat, open the join page, or show an error
 * toast. Every error goes through showError, which posts to the caller's Handler, so the toast is
 * shown on that handler's thread whichever thread the lookup calls back on. Input that is not
 * recognised, or that fails to decode, is dropped without any message.
 */
package com.garnonia.mo.client.plugin.qrcode.utils;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.activity.PublicAccountDetailActivity;
import com.garnonia.mo.client.module.mochat.activity.ScanAddGroupResultActivity;
import com.garnonia.mo.client.module.mochat.bean.GroupInfoBean;
import com.garnonia.mo.client.module.mochat.httpmanger.ScanAddGroupMemberTask;
import com.garnonia.mo.client.module.mochat.presenter.GroupChatPresenter;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivity;
import com.pingan.core.im.parser.JidManipulator;

/**
 * 业务二维码处理（网页、图片浏览中识别出的码）：个人码打开个人资料，群码查询后进入群聊或加群页，
 * 公众号码打开公众号详情。The text after the first '@' is the payload; group and public-account
 * payloads are Base64. Errors are toasted through the caller's handler (main thread).
 */
public class HandleQrHelper {
    /**
     * Used to start pages, to read error strings and as the toast context.
     */
    private final Activity mActivity;
    private final Handler mHandler;

    public HandleQrHelper(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    public void addContactOrGroup(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Takes everything after the first '@', so "xyz@QUJD" gives "QUJD"; with no '@' at all,
        // indexOf is -1 and the whole string is kept, but then no marker below can match, because
        // each marker ends in '@'.
        String qrCode = result.substring(result.indexOf('@') + 1);
        // The markers are tested in this order and only the first that matches is used; a marker
        // may appear anywhere in the string, not just at its start.
        if (result.contains("person.pingan.com@")) {
            PersonInfoActivity.actionStart(mActivity, qrCode, true);
        } else if (result.contains("conference.pingan.com@")) {
            String groupId;
            try {
                // Malformed Base64 makes decode throw IllegalArgumentException, and the code is
                // then ignored. The bytes are turned into text with the platform's default
                // charset.
                groupId = new String(Base64.decode(qrCode, Base64.DEFAULT));
            } catch (IllegalArgumentException e) {
                return;
            }
            handleGroupQRCode(groupId);
        } else if (result.contains("txt.public.pingan@")) {
            String account;
            try {
                account = new String(Base64.decode(qrCode, Base64.DEFAULT));
            } catch (IllegalArgumentException e) {
                return;
            }
            // An account that holds '@' is read as a JID and reduced to its username part; any
            // other account is passed on as it is.
            PublicAccountDetailActivity.actionStart(mActivity, account.contains("@")
                    ? JidManipulator.Factory.create().getUsername(account) : account);
        }
    }

    private void handleGroupQRCode(final String groupId) {
        // The same id is given to the lookup task and, on the join path, to
        // ScanAddGroupResultActivity.
        final long myScanId = 1;
        new ScanAddGroupMemberTask(mActivity, myScanId, groupId, new GroupChatPresenter.GroupChatInfoListener() {

            @Override
            public void queryGroupInfoSuccess(GroupInfoBean groupInfoBean) {
                // A missing body or an empty member-icon list is reported as a dissolved group.
                // This is checked before the result code, so it wins even when the code is 200.
                if (groupInfoBean == null || groupInfoBean.value == null || groupInfoBean.value.memberIcon == null
                        || groupInfoBean.value.memberIcon.size() == 0) {
                    showError(mActivity.getString(R.string.qrcode_scan_group_dissolve_result));
                } else if (groupInfoBean.getResultCode() == 200) {
                    if (groupInfoBean.value.isGroupMember) {
                        // Time-limited groups open the chat as type "secret" and all others as
                        // "room".
                        String type = groupInfoBean.value.isLimitTime ? "secret" : "room";
                        ChatActivity.actionStart(mActivity, groupId, type, groupInfoBean.value.groupName, "", "");
                    } else {
                        ScanAddGroupResultActivity.actionStart(mActivity, myScanId, groupId, groupInfoBean);
                    }
                } else if (groupInfoBean.getResultCode() == 500) {
                    showError(mActivity.getString(R.string.query_group_detail_list_error));
                } else {
                    showError(mActivity.getString(R.string.login_error_server_data));
                }
            }

            @Override
            public void queryGroupInfoError() {
                showError(mActivity.getString(R.string.login_error_server_data));
            }
        }).executeParallel();
    }

    /**
     * Posting through mHandler lets the lookup callbacks call this from any thread.
     */
    private void showError(final String error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, error, Toast.LENGTH_LONG).show();
            }
        });
    }
}
