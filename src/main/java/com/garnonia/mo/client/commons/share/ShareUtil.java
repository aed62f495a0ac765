/*
 * Builds share item lists and opens SharePopWindow for two cases. The recommend-friend case always
 * offers forward, the two WeixinShare targets, browser and copy link for a fixed invite URL. It
 * logs one analytics event per tap through the data change listener. The activity case filters the
 * same five items by the ShareBean's platform text, then runs a lone item directly or shows the
 * popup for two or more. WEB and PERSON_CARD are the source codes SharePopWindow branches on.
 */
package com.garnonia.mo.client.commons.share;

import android.app.Activity;
import android.view.Gravity;

import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.commons.share.CommonShareAdapter.MoreIcon;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.momycenter.activity.InviteActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareUtil {

    public static final int WEB =0;
    public static final int PERSON_CARD = 1;
    private static final String URL="/happy/mo.html";
    /**
     * Overwritten by the environment check before each use in showRecommendFriendShareWindow.
     */
    private static  String HOST="https://stg.share.example";

    /**
     * 推荐朋友点击分享弹出的popWindow
     * @param activity
     */
    public static void showRecommendFriendShareWindow(final InviteActivity activity){
        List<MoreIcon> data = new ArrayList<MoreIcon>();
        data.add(MoreIcon.Factory.createShareForward(activity));
        data.add(MoreIcon.Factory.createShare2WeixinFriendIcon(activity,true));
        data.add(MoreIcon.Factory.createShare2WeixinFriendCircle(activity,true));
        data.add(MoreIcon.Factory.createOpenBrowserIcon(activity));
        data.add(MoreIcon.Factory.createCopyLinkIcon(activity));
        //设置popwindow
        final SharePopWindow sharePopupWin = new SharePopWindow(activity,ShareUtil.WEB);
        // The popup is shown before its menu and bean are set; the grid gets its items when
        // setShareMenu attaches the adapter below.
        sharePopupWin.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        //设置分享内容
        ShareBean share = new ShareBean();
        String title = activity.getResources().getString(R.string.share_title);
        String desc = activity.getResources().getString(R.string.share_desc);
        //判断链接
        if (MoEnvironment.getInstance().isStg()){
            HOST="https://stg.share.example";
        }else {
            HOST="http://prd.share.example:8080";
        }
        String shareUrl = HOST+URL;
        share.setDescription(desc);
        share.setTitle(title);
        // No image is shared. Forwarding passes this empty string as the link message's album.
        share.setImageUrl("");
        share.setUrl(shareUrl);
        sharePopupWin.setmShareBean(share);
        sharePopupWin.setShareMenu(data);
        // The listener only logs events, and SharePopWindow calls it before running the action.
        // Types without a case here log nothing.
        sharePopupWin
                .setmDataChangeListener(new OnDataChangeListener() {

                    @Override
                    public void onMenuClick(MoreIcon data) {
                        switch (data.type) {
                            case MoreIcon.TYPE_SHARE_FORWARD: //分享到朋友
                                MoTCAgent
                                        .onEvent(
                                                activity,
                                                activity.getString(R.string.event_user_center_detail),
                                                activity.getString(R.string.label_share_pingan_to_friend));
                                break;
                            case MoreIcon.TYPE_SHARE_TO_WEIXIN_FRIEND:
                                MoTCAgent
                                        .onEvent(
                                                activity,
                                                activity.getString(R.string.event_user_center_detail),
                                                activity.getString(R.string.label_share_pingan_to_weichat));
                                break;
                            case MoreIcon.TYPE_SHARE_TO_WEIXIN_FRIEND_CIRCLE:
                                MoTCAgent
                                        .onEvent(
                                                activity,
                                                activity.getString(R.string.event_user_center_detail),
                                                activity.getString(R.string.label_share_pingan_to_cycle));
                                break;
                            case MoreIcon.TYPE_COPY_LINK:
                                MoTCAgent
                                        .onEvent(
                                                activity,
                                                activity.getString(R.string.event_user_center_detail),
                                                activity.getString(R.string.label_share_pingan_copylink));
                                break;
                            case MoreIcon.TYPE_OPEN_BROWSER:
                                MoTCAgent
                                        .onEvent(
                                                activity,
                                                activity.getString(R.string.event_user_center_detail),
                                                activity.getString(R.string.label_share_pingan_to_browser) );
                                break;
                        }
                    }
                });
    }

    /**
     * 活动 分享
     * @param activity
     */
    public static void huodongShareWindow(Activity activity, ShareBean share) {
        List<MoreIcon> data = new ArrayList<MoreIcon>();
        // An empty platform offers every item. Otherwise an item is added when its type's digits
        // appear anywhere in the platform text. For example, "2,3" yields the two WeixinShare
        // items and "9" yields only the browser item.
        if(TextUtil.isEmpty(share.getPlatform()) ||(null !=share .getPlatform() && share.getPlatform().contains(String.valueOf(MoreIcon.TYPE_SHARE_FORWARD)))){
            data.add(MoreIcon.Factory.createShareForward(activity));
        }

        if(TextUtil.isEmpty(share.getPlatform()) ||(null !=share .getPlatform() && share.getPlatform().contains(String.valueOf(MoreIcon.TYPE_SHARE_TO_WEIXIN_FRIEND)))) {
            data.add(MoreIcon.Factory.createShare2WeixinFriendIcon(activity, true));
        }
        if(TextUtil.isEmpty(share.getPlatform()) ||(null !=share .getPlatform() && share.getPlatform().contains(String.valueOf(MoreIcon.TYPE_SHARE_TO_WEIXIN_FRIEND_CIRCLE)))) {
            data.add(MoreIcon.Factory.createShare2WeixinFriendCircle(activity, true));
        }
        if(TextUtil.isEmpty(share.getPlatform()) ||(null !=share .getPlatform() && share.getPlatform().contains(String.valueOf(MoreIcon.TYPE_OPEN_BROWSER)))) {
            data.add(MoreIcon.Factory.createOpenBrowserIcon(activity));
        }
        if(TextUtil.isEmpty(share.getPlatform()) ||(null !=share .getPlatform() && share.getPlatform().contains(String.valueOf(MoreIcon.TYPE_COPY_LINK)))) {
            data.add(MoreIcon.Factory.createCopyLinkIcon(activity));
        }
        //设置popwindow
        final SharePopWindow sharePopupWin = new SharePopWindow(activity,ShareUtil.WEB);
        sharePopupWin.setShareMenu(data);

        sharePopupWin.setmShareBean(share);
        // With one item the popup is never shown and onMenuClick runs the action at once; its
        // dismiss check then skips because nothing is showing. With zero items neither branch runs
        // and nothing happens.
        if (1 == data.size()) {// 只有一项时直接执行，不弹出
            sharePopupWin.onMenuClick(data.get(0));
        } else if (data.size() > 1){
            sharePopupWin.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }


    }
}
