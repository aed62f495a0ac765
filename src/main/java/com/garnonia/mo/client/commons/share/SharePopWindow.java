/*
 * Full-screen popup that shows a grid of share items and carries out the chosen one. Callers
 * supply the content to share (a ShareBean, raw image bytes or a vcard message) and the item list
 * through setShareMenu. A grid tap comes back through onMenuClick. It first notifies the data
 * change listener, then either lets the outside menu listener claim the tap or switches on the
 * item type: forward in chat, hand off to the WeixinShare helper, send SMS, open a browser, copy
 * the link, edit the card or refresh. source, fixed at construction, decides which content each
 * action reads.
 */
package com.garnonia.mo.client.commons.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.commons.share.CommonShareAdapter.MoreIcon;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.activity.ForwardMessageActivity;
import com.garnonia.mo.client.module.mochat.util.FileUiUtil;
import com.garnonia.mo.client.module.momycenter.activity.BusinessCardEditActivity;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageForwardSlink;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageImage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageVcard;
import com.pingan.paimkit.module.contact.bean.FriendsContact;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Instrumented
public class SharePopWindow extends PopupWindow implements View.OnClickListener ,OnMenuListener{

    private GridView mMenuGridView;
    private CommonShareAdapter mMenuAdapter;
    private List<MoreIcon> mMenuArray;
    private OnMenuListener mMenuListener;
    private OnDataChangeListener mDataChangeListener;
    private Activity backActivity;
    private ShareBean mShareBean;
    /**
     * 0 (ShareUtil.WEB) and 1 (ShareUtil.PERSON_CARD) choose the content. Forwarding uses the
     * ShareBean link for 0, chatMessageVcard for 1 and the datas image for any other value. The
     * two WeixinShare actions send datas only for 1 and the ShareBean otherwise.
     */
    private int source;
    /**
     * Image bytes. They go to the WeixinShare helper unchanged when source is 1, and are decoded
     * and saved as a JPEG file for forwarding when source is neither 0 nor 1.
     */
    private byte[] datas;
    private Bitmap bitmap;
    public WindowManager wm;
    /**
     * Used only to start the image forward; without it that path starts nothing.
     */
    private Fragment fragment;
    private static final int REQUEST_CODE_EDIT = 100;
    /**
     * The signed-in user's profile, read once in init; both the SMS body and the card editor use
     * it.
     */
    private FriendsContact friendsContact;
    private ChatMessageVcard chatMessageVcard;
    /**
     * Tracker handed to every refresh task.
     */
    private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
    private ProgressDialog dialog;

    /**
     * Fills the whole window and keeps the activity for contexts and intents. It runs init right
     * away, so the grid exists before setShareMenu is called.
     */
    public SharePopWindow(Activity ba,int source) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.backActivity = ba;
        this.source = source;
        wm = (WindowManager) backActivity.getSystemService(Context.WINDOW_SERVICE);
        init();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.mMenuListener = menuListener;
    }


 
    public void setmDataChangeListener(OnDataChangeListener mDataChangeListener) {
        this.mDataChangeListener = mDataChangeListener;
    }

    public void setmShareBean(ShareBean mShareBean) {
        this.mShareBean = mShareBean;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setData(byte[] data) {
        this.datas = data;
    }

    /**
     * Builds a new adapter on each call and registers this popup as its listener, so grid taps
     * arrive in onMenuClick.
     */
    public void setShareMenu(List<MoreIcon> menuArray) {
        this.mMenuArray = menuArray;
        mMenuAdapter = new CommonShareAdapter(backActivity, this.mMenuArray);
        mMenuAdapter.setOnMenuListener(this);
        mMenuGridView.setAdapter(mMenuAdapter);

    }


    /**
     * A horizontal layout puts every item in one row, and reads mMenuArray.size(), so setShareMenu
     * must have run first. Otherwise the grid goes back to the four columns init also sets.
     */
    public void setHorizontalView(boolean isHorizontal) {
        if(mMenuAdapter != null) {

        }
        if(isHorizontal) {
            mMenuGridView.setNumColumns(mMenuArray.size());
        }else {
            mMenuGridView.setNumColumns(4);
        }
    }

    /**
     * Both the cancel button and the fl_empty area route to onClick, which dismisses the popup.
     */
    private void init() {
        View view = LayoutInflater.from(backActivity).inflate(R.layout.share_pup_window, null);
        setContentView(view);
        mMenuGridView = (GridView) view.findViewById(R.id.share_grid_view);
        mMenuGridView.setNumColumns(4);
        view.findViewById(R.id.share_cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.fl_empty).setOnClickListener(this);
        friendsContact = PMDataManager.getInstance().getUserInformation();
        dialog = new ProgressDialog(backActivity);
    }
    
    @Override
    public boolean onMenuClick(CommonShareAdapter.MoreIcon data) {
        if(mDataChangeListener != null){
            mDataChangeListener.onMenuClick(data);
        }
        // With no ShareBean, the action goes ahead only when both datas and chatMessageVcard are
        // set. For example, a null bean with bytes set and a null vcard shows the failure toast
        // and leaves the popup open.
        if(mShareBean == null && (datas  == null || chatMessageVcard == null)){
            Toast.makeText(backActivity,R.string.label_share_fail,Toast.LENGTH_SHORT).show();
        }else if(mMenuListener == null || !mMenuListener.onMenuClick(data)) {
            switch (data.type) {
                case MoreIcon.TYPE_SHARE_FORWARD: // 转发
                    clickMenuShareFriend();
                    break;

                case MoreIcon.TYPE_SHARE_TO_WEIXIN_FRIEND: // 朋友们
                    clickMenuShareWeiChat();
                    break;

                case MoreIcon.TYPE_SHARE_TO_WEIXIN_FRIEND_CIRCLE: // 朋友圈
                    clickMenuShareWeiChatFriendCircle();
                    break;

                case MoreIcon.TYPE_OPEN_BROWSER:
                    clickMenuOpenBrowser();
                    break;

                case MoreIcon.TYPE_COPY_LINK:
                    clickMenuCopyLink();
                    break;

                case MoreIcon.TYPE_SHARE_TO_SMS:
                    clickMenuShareSMS();
                    break;
                case MoreIcon.TYPE_EDIT_CARD:
                    clickEditCard();
                    break;
                case MoreIcon.TYPE_REFRESH_PAGE:
                    // Refresh dismisses before starting its task and returns early, so the shared
                    // dismiss below is not reached.
                    if(!backActivity.isFinishing() && isShowing())
                        dismiss();
                    clickRefreshPage();
                    return true;
                default:
                    break;
            }
            // Guarded so dismiss is skipped when the activity is finishing or the popup is not
            // showing. That happens when ShareUtil runs a single item without ever showing the
            // popup.
            if(!backActivity.isFinishing() && isShowing())
                dismiss();
        }
        return true;

    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v,
                SharePopWindow.class);
        switch (v.getId()) {
            case R.id.fl_empty:
                if(!backActivity.isFinishing() && isShowing())
                    dismiss();
                break;
            case R.id.share_cancel_btn:
                if(!backActivity.isFinishing() && isShowing())
                    dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * 刷新页面
     */
    private void clickRefreshPage() {
        // Runs on the shared tracker; the task shows a non-cancelable progress dialog until its
        // onSuccess.
        new LoadPersonDetailTask(tracker).executeParallel();

    }

    public ChatMessageVcard getChatMessageVcard() {
        return chatMessageVcard;
    }

    public void setChatMessageVcard(ChatMessageVcard chatMessageVcard) {
        this.chatMessageVcard = chatMessageVcard;
    }

    /**
     * 编辑名片
     */
    private void clickEditCard() {
        BusinessCardEditActivity.actionForResult(backActivity, REQUEST_CODE_EDIT, friendsContact);
    }



    /**
     * 分享到微信朋友们
     */
    private void clickMenuShareWeiChat() {
        WeixinShare share = new WeixinShare(backActivity);
        if(source== 1){
            share.share2WX(datas,false);
        }else{
            // Requires backActivity to be a BaseActivity, because its handler is passed along. The
            // false flag here and true in the next method are the only difference between the two
            // targets.
            share.share(mShareBean, false,((BaseActivity)backActivity).getmHandler());
        }

    }

    /**
     * 分享朋友圈
     */
    private void clickMenuShareWeiChatFriendCircle() {
        WeixinShare share = new WeixinShare(backActivity);
        if(source== 1){
            share.share2WX(datas,true);
        }else{
            share.share(mShareBean, true,((BaseActivity)backActivity).getmHandler());
        }
    }

    /**
     * 短信
     */
    private void clickMenuShareSMS() {
        ArrayMap<String,Object  > params = new ArrayMap<>();
        // Logs the SMS event, with the value from MoTCAgent.getUmValue, before the message is
        // composed.
        params.put(backActivity.getString(R.string.label_user_personal_card_sms) ,  MoTCAgent.getUmValue());
        MoTCAgent
                .onEvent(
                        backActivity,
                        backActivity.getString(R.string.event_user_center_detail),
                        backActivity.getString(R.string.label_user_personal_card_sms) ,
                        params);
        // An smsto: URI with no number leaves the recipient for the user to choose; the sms_body
        // extra prefills the text.
        Uri smsToUri = Uri.parse("smsto:");
        Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        StringBuilder mRecheckBody = new StringBuilder();
        // The body lines are nickname, mobile phone, an empty company line, email and then the
        // from-card string, each ending in a newline except the last.
        mRecheckBody.append(friendsContact.getNickname())
                .append("\n")
                .append(friendsContact.getMobilePhone())
                .append("\n")
        .append("")//公司
                .append("\n")
                .append(friendsContact.getEmail())
                .append("\n")
                        .append(backActivity.getString(R.string.business_card_message_from));
        mIntent.putExtra("sms_body", mRecheckBody.toString());
        backActivity.startActivity(mIntent);
    }


    /**
     * Writes bmp as a JPEG at quality 100 to filename. A null argument returns without writing.
     * I/O errors are printed and not rethrown, so the caller cannot tell whether the file was
     * written.
     */
    public void saveBitmapTofile(Bitmap bmp, String filename) {
        if(bmp == null || filename == null){
            return;
        }
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 100;
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(filename);
            bmp.compress(format, quality, stream);

            stream.flush();
            stream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 分享到朋友
     */
    private void clickMenuShareFriend() {
        Intent intent=new Intent(backActivity,ForwardMessageActivity.class);
        if(source== ShareUtil.WEB) {
            // The forward screen receives a one-element list holding a link message built from the
            // bean's title, description, URL and image URL, with extra_type_key 3.
            List array = new ArrayList();
            ChatMessageForwardSlink linkMessage = new ChatMessageForwardSlink();
            array.add(linkMessage);
            linkMessage.setTitle(mShareBean.getTitle());
            linkMessage.setDesc(mShareBean.getDescription());
            linkMessage.setUrl(mShareBean.getUrl());
            linkMessage.setAlbum(mShareBean.getImageUrl());
            intent.putExtra("forwardmessage", (Serializable) array);
            intent.putExtra("extra_type_key", 3);
            backActivity.startActivity(intent);
        }else if(source == ShareUtil.PERSON_CARD){
            // Nothing starts when no vcard has been set.
            if(chatMessageVcard != null){
                //当前用户的名片
                ForwardMessageActivity.actionStart(backActivity,chatMessageVcard , 4);
            }

        }else {
            // Decodes datas and saves it to a per-user cache file named from the current time in
            // milliseconds. The image message then carries that file path, with extra_type_key 1.
            bitmap = BitmapFactoryInstrumentation.decodeByteArray(datas, 0, datas.length);
            String cacheFile = FileUiUtil.getUserCaptureCacheFilePath(PMDataManager.getInstance().getNickname(),String.valueOf(""+System.currentTimeMillis()));
            saveBitmapTofile(bitmap, cacheFile);
            ChatMessageImage image = new ChatMessageImage(cacheFile);
            if(image != null && fragment != null) {
                intent = new Intent(backActivity, ForwardMessageActivity.class);
                intent.putExtra("forwardmessage", image);
                intent.putExtra("extra_type_key", 1);
                image.setFromDevice("moandroid");
                fragment.startActivity(intent);
            }
        }
    }

    /**
     * 打开浏览器
     */
    private void clickMenuOpenBrowser() {
        String url = mShareBean.getUrl();
        // Skips an empty URL and the literal text "null".
        if (!TextUtils.isEmpty(url) && !"null".equals(url)) {

            Uri uriUrl = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
            // The browser application-id extra names this app's package as the sender of the link.
            intent.putExtra("com.android.browser.application_id", backActivity.getPackageName());
            //用action去启动一个界面，然后后续的事让android系统去处理吧
            if (intent.resolveActivity(backActivity.getPackageManager()) == null) {
               Toast.makeText(backActivity,R.string.share_address_remind,Toast.LENGTH_SHORT).show();
            }else{
                backActivity.startActivity(intent);
            }
        }
    }

    /**
     * 复制链接
     */
    private void clickMenuCopyLink() {
        ClipboardManager clip = (ClipboardManager) backActivity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Uses the older text clipboard API, which stores plain text; the success toast follows
        // without any check.
        clip.setText(mShareBean.getUrl());
        Toast.makeText(backActivity, R.string.copy_successful,
                Toast.LENGTH_LONG).show();
    }
    /**
     * Shows the dialog created in init as a non-cancelable loading indicator in onPreExecute. The
     * background step returns the error field, and onSuccess dismisses the dialog.
     */
    class LoadPersonDetailTask extends MoAsyncTask<String, Void, String> {

        String error = null;
        public LoadPersonDetailTask(MoAsyncTask.Tracker tracker) {
            super(tracker);
        }
        @Override
        protected void onPreExecute() {
            //start a indicator
            dialog.setMessage(backActivity.getResources().getString(
                    R.string.friend_hint_loading));
            dialog.setCancelable(false);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
             return error;
        }

        @Override
        protected void onSuccess(String result) {
            dialog.dismiss();
        }
    }
}
