/*
 * Chat screen for a public account. When the view is created, it looks up the account by the
 * username part of mUserName, shows its nickname as a shortened title, and parses the account's
 * menu JSON into a PublicMenuView placed in the bottom bar. That menu calls back into this
 * fragment. Sent messages go out with type code 8 and then show a command tip. onResume closes the
 * activity if the account has been disabled, and history loading is turned off.
 */
package com.garnonia.mo.client.module.mochat.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.module.mochat.bean.PublicButton;
import com.garnonia.mo.client.module.mochat.bean.PublicMenu;
import com.garnonia.mo.client.module.mochat.view.PublicCommandTipContainer;
import com.garnonia.mo.client.module.mochat.view.PublicMenuView;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.garnonia.mo.client.module.webview.utils.WebViewTools;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.module.chat.ChatUtil;
import com.pingan.paimkit.module.chat.bean.PublicAccountContact;
import com.pingan.paimkit.module.chat.manager.PMPublicAccountManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公众号聊天界面
 *
 */
public class PublicAccountChatFragment extends NewAbstractChatFragment implements
        PublicMenuView.MenuCallback {

    /**
     * Created in initViews. Shown after each sent message and hidden through
     * onHidePublicCommandTipView.
     */
    private PublicCommandTipContainer commandTipContainer;

    //钱包公众号前缀（特殊处理）
    public static final String WALLET_PUBLIC_ACCOUNT_PREFIX = "10290";

    /***
     * @param chatTarget：公众号的Jid
     * @param chatType:类型
     * @param msgID: 从搜索到二级搜索时，跳转到聊天详情，会携带消息的ID
     * @return
     */
    public static Fragment newInstance(String chatTarget, String chatType, long msgID) {
        // The argument keys must match the ones the base chat fragment reads. msgID is the message
        // to jump to when opened from search.
        Fragment fragment = new PublicAccountChatFragment();
        Bundle args = new Bundle();
        //Jid
        args.putString("extra_username", chatTarget);
        //类型
        args.putString("extra_type", chatType);
        //消息ID
        args.putLong("extra_searchchat_messageindex", msgID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs on the calling thread right after the base view is built. The menu setup it does
        // uses mChatBottomView.
        loadPublicAccount();//不做异步判断

        return view;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        commandTipContainer = new PublicCommandTipContainer(view);
    }

    /**
     * 加载公众号
     */
    private void loadPublicAccount() {

        // mUserName holds a jid, and only its username part is used as the lookup key.
        PublicAccountContact publicAccountContact = PMPublicAccountManager.getInstance().getPublicAccount(JidManipulator.Factory.create().getUsername(mUserName));
        if (null != publicAccountContact) {
            if (!TextUtil.isEmpty(publicAccountContact.getNickname())) {
                setTitle(publicAccountContact.getNickname());
            }
            // Skips both an empty menus value and the literal text "null".
            if (!TextUtils.isEmpty(publicAccountContact.getMenus()) && !"null".equals(publicAccountContact.getMenus())) {
                String menus = publicAccountContact.getMenus();
                try {
                    //解析json
                    JSONObject jsonObject = new JSONObject(menus);
                    // If "menu" is missing, optJSONObject returns null and the next call throws.
                    // The catch below swallows that, and the menu stays disabled because enabling
                    // happens later in the block.
                    jsonObject = jsonObject.optJSONObject("menu");
                    JSONArray jsonArray = jsonObject.optJSONArray("button");

                    PublicMenu publicMenu = new PublicMenu();
                    publicMenu.parser(jsonArray);

                    //公众号是否显示菜单
                    mChatBottomView.setPublicMenuEnabled(true);
                    dynamicMenu(publicMenu.getButton());

                } catch (Exception e) {
                    // A parse failure is only printed. The title set above remains, but no menu is
                    // shown.
                    e.printStackTrace();
                }


            }

        }

    }

    private void dynamicMenu(List<PublicButton> publicButtons) {

        // Clears the container first so repeated calls do not stack menu views.
        ViewGroup menuContainer = mChatBottomView.getAddPublicMenuContainer();
        menuContainer.removeAllViews();//清除之前信息
        PublicMenuView view = new PublicMenuView(mContext, publicButtons);
        view.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Menu taps come back to onSendMessage and moveToWebView on this fragment.
        view.setMenuCallback(this);
        menuContainer.addView(view);
    }

    @Override
    public void onSendMessage(String source) {
        // Delegates to the base send with message type code 8.
        onSendMessage(source, 8);

        //发送消息后展示命令提示
        commandTipContainer.showCommandTipView();
    }

    @Override
    public void moveToWebView(String url, String title) {
        //是否使用新的WebView  true：使用新的，false:不使用新的
        if (WebViewTools.isNewWebView) {
            // Only runs when the new web view flag is on. Otherwise a menu link does nothing.
            String newUrl = ChatUtil.addSomethingToUrl(url, null);
            WebViewActivity.actionStart(mContext, newUrl, title, true, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //当进入聊天界面后却公众号被禁用,直接关闭页面
        PublicAccountContact publicAccountContact = PMPublicAccountManager.getInstance().getPublicAccount(JidManipulator.Factory.create().getUsername(mUserName));
        // An enable value of 0 means the account is disabled, so the screen closes. A missing
        // account leaves the screen open. The cast requires mContext to be an Activity.
        if (publicAccountContact != null && publicAccountContact.getEnable() == 0) {
            ((Activity) mContext).finish();
        }
    }

    /**
     * 公众号适配显示title
     *
     * @param title
     */
    private void setTitle(String title) {
        //帐号过长，需要适配，最大显示7个字
        if (title.length() > 7) {
            // For example, a 10-character name "ABCDEFGHIJ" becomes "ABCDEFG...". Names of 7
            // characters or fewer are passed to the callback as they are.
            title = title.substring(0, 7) + "...";
        }
        // The title must be non-null. The caller only passes a nickname that is not empty.
        callback.onLoadGroupName(title);
    }

    @Override
    protected void onHidePublicCommandTipView() {
        // Hides the command tip when the base fragment asks for it.
        commandTipContainer.hide();
    }

    @Override
    protected boolean isInflateHistoryView() {
        //公众号需要关闭loadmore
        return false;
    }
}
