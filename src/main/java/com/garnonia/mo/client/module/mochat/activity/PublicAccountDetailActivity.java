/*
 * Shows one public account's profile and lets the user follow or unfollow it, open its chat or
 * history page, forward it as a card, or clear its messages. The id and name arrive in intent
 * extras. initData and onResume replace them with any stored PublicAccountDao row, and every
 * onStart queries the server, with performRefresh saving the result back to the database. Follow
 * and query results come through listener callbacks that update mIsAttention and mPublicAccount
 * and post a code to mHandler, whose handleMessage redraws the views. getIntentData runs before
 * the layout is set, and initView must run before initData.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommToastUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.bean.PublicAccountDetailBean;
import com.garnonia.mo.client.module.mochat.bean.SearchPublicAccountBean;
import com.garnonia.mo.client.module.mochat.listener.PublicAccountAttentionListener;
import com.garnonia.mo.client.module.mochat.listener.QueryPublicAccountDetailsListener;
import com.garnonia.mo.client.module.mochat.presenter.PublicAccountPresenter;
import com.garnonia.mo.client.module.mochat.util.PublicAccountBeanSwitchUtil;
import com.garnonia.mo.client.module.mofriend.activity.HeadIconLookActivity;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.garnonia.mo.client.module.webview.utils.WebViewTools;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.RoundImageView;
import com.pingan.core.im.PAConfig;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.PublicAccountUrlAdapter;
import com.pingan.paimkit.module.chat.bean.PublicAccountContact;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageVcard;
import com.pingan.paimkit.module.chat.dao.chatdao.PublicAccountDao;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 公众号详情页面
 */
@Instrumented
public class PublicAccountDetailActivity extends BackActivity implements View.OnClickListener, PublicAccountAttentionListener,
        QueryPublicAccountDetailsListener {


    /**
     * Intent extra keys shared by the actionStart overloads and getIntentData; the search key
     * carries a Serializable result bean, and the others carry strings or an int.
     */
    private static final String EXTRA_SEARCH_MESSAGE = "extra_search_message";
    private static final String PUBLIC_ACCOUNT_ATTENTION_STATUS = "public_account_attention_status";
    private static final String PUBLIC_ACCOUNT_NAME = "public_account_name";
    private static final String PUBLIC_ACCOUNT_ID = "public_account_id";

    private TextView mTvPublicAccountName;
    private TextView mTvPublicAccountFunction;
    private RoundImageView mIvIcon;
    private Button mBtnStatus;
    private PopupWindow mPopupWindow;
    private View root;


    private String mAlbumUrl;
    /**
     * Every check compares with 1 or 0, so showAttentionBtnVisibility treats any other value as
     * not followed, while onClick treats anything but 0 as followed.
     */
    private int mIsAttention;                  //公众号是否已经关注
    private PublicAccountDao mPublicAccountDao;
    /**
     * Null until a database row is found, a search extra is converted, or a detail response
     * arrives; readers guard against null except showDefaultAttentionBtnVisibility, whose three
     * callers only reach it once this is set.
     */
    private PublicAccountContact mPublicAccount;
    private View mHistoryMessageContainer;
    private View mQrCodeContainer;
    private View mCurrentMessageContainer;
    /**
     * Overlay shown while the popup is open; every dismissal path in this class hides it again.
     */
    private View mPupView;
    private String mPublicAccountId;
    private String mPublicAccountName;
    private CommonProgressDialog commonProgressDialog;
    /**
     * Read by showPupWindow to decide whether the unfollow entry appears; refreshed through
     * showDefaultAttentionBtnVisibility in initData, performRefresh and onResume.
     */
    private boolean isDefaultAttention;//是否为默认关注
    /**
     * Popup buttons, looked up once when the popup is first inflated and rebound on every
     * showPupWindow call.
     */
    private Button btnTitle;
    private Button btnShare;
    private Button btnCancelOrClear;
    private Button btnShit;

    //公众号id
    public static void actionStart(Context context, String publicAccountId) {
        // With only an id, the name stays null until a database row or the detail response
        // supplies one, and attention defaults to 0 in getIntentData.
        Intent intent = new Intent(context, PublicAccountDetailActivity.class);
        intent.putExtra(PUBLIC_ACCOUNT_ID, publicAccountId);
        context.startActivity(intent);
    }

    //公众名称，公众号id
    public static void actionStart(Context context, String publicAccountId, String publicAccountName) {
        Intent intent = new Intent(context, PublicAccountDetailActivity.class);
        intent.putExtra(PUBLIC_ACCOUNT_ID, publicAccountId);
        intent.putExtra(PUBLIC_ACCOUNT_NAME, publicAccountName);
        context.startActivity(intent);
    }

    //公众名称，公众号id，关注状态
    public static void actionStart(Context context, String publicAccountId, String publicAccountName, int isAttention) {
        Intent intent = new Intent(context, PublicAccountDetailActivity.class);
        intent.putExtra(PUBLIC_ACCOUNT_ID, publicAccountId);
        intent.putExtra(PUBLIC_ACCOUNT_NAME, publicAccountName);
        intent.putExtra(PUBLIC_ACCOUNT_ATTENTION_STATUS, isAttention);
        context.startActivity(intent);
    }

    //搜索结果
    public static void actionStart(Context context, SearchPublicAccountBean.ResultMessage bean) {
        // getIntentData converts this bean to a contact and takes both id and name from it,
        // overriding any other extras.
        Intent intent = new Intent(context, PublicAccountDetailActivity.class);
        intent.putExtra(EXTRA_SEARCH_MESSAGE, bean);
        context.startActivity(intent);
    }

    /**
     * Codes posted by the listener callbacks and dispatched in handleMessage; aboutAttentionError
     * posts MSG_CANCEL_ATTENTION_ACCOUNT_ERROR for both follow and unfollow failures.
     */
    private static final int MSG_QUERY_DETAIL_SUCCESS = 10000;
    private static final int MSG_ATTENTION_ACCOUNT_SUCCESS = 10001;
    private static final int MSG_CANCEL_ATTENTION_ACCOUNT_SUCCESS = 10002;
    private static final int MSG_CANCEL_ATTENTION_ACCOUNT_ERROR = 10003;
    private static final int MSG_QUERY_DETAIL_ERROR = 10004;

    @Override
    public void handleMessage(Message msg) {
        // Every message, success or error, first closes the popup and the progress dialog opened
        // before the request.
        dismissPopupWindow();
        dismissDialog();

        switch (msg.what) {
            case MSG_QUERY_DETAIL_SUCCESS:
                PublicAccountDetailBean.DetailResultMessageBean bean = (PublicAccountDetailBean.DetailResultMessageBean) msg.obj;
                if (bean != null) {
                    performRefresh(bean);
                }

                break;
            //关注
            case MSG_ATTENTION_ACCOUNT_SUCCESS:
                // aboutAttentionSuccess already set mIsAttention to 1, so the button takes its
                // followed look and the entries and right-hand title image appear.
                showAttentionBtnVisibility();
                isStatusForShow(View.VISIBLE);
                setRightImageVisibility(View.VISIBLE);
                break;
            case MSG_CANCEL_ATTENTION_ACCOUNT_SUCCESS:
                // mIsAttention was already set to 0, so the button returns to its follow look and
                // the entries and right-hand image are hidden.
                showAttentionBtnVisibility();
                isStatusForShow(View.GONE);
                setRightImageVisibility(View.GONE);

                break;

            case MSG_QUERY_DETAIL_ERROR:
                // A failed query closes the page only when no contact came from the database or
                // the extras; with a known contact the page keeps showing it.
                if (mPublicAccount == null) {
                    Toast.makeText(
                            MoEnvironment.getInstance().getContext(),
                            getString(R.string.qr_scan_error),
                            Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        // Extras are read before setContentView; getIntentData also installs the right-hand image.
        getIntentData();
        setContentView(R.layout.activity_for_public_account_detail);
        // Must precede initData, which writes text, images and visibility into the views found
        // here.
        initView();
        initData();
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    private void initData() {

        // A stored row replaces whatever getIntentData built, including a contact converted from a
        // search result; with no row, that search contact, if any, is kept.
        mPublicAccountDao = new PublicAccountDao(PMDataManager.defaultDbHelper(), this, mHandler);
        //1.如打开详情之前有关注过公众号
        PublicAccountContact publicAccount = mPublicAccountDao.getPublicAccount(mPublicAccountId);
        if (publicAccount != null) {
            mPublicAccount = publicAccount;
        }

        if (mPublicAccount != null) {
            // Id and name are taken from the contact, so later requests and the chat entry use its
            // username rather than the extra.
            mPublicAccountId = mPublicAccount.getUsername();
            mPublicAccountName = mPublicAccount.getNickname();
            mTvPublicAccountName.setText(mPublicAccountName);
            String function = mPublicAccount.getCompendium();
            if (TextUtil.isEmpty(function)) {
                UiUtilities.setVisibilitySafe(mTvPublicAccountFunction, View.GONE);
            } else {
                UiUtilities.setVisibilitySafe(mTvPublicAccountFunction, View.VISIBLE);
                mTvPublicAccountFunction.setText(function);
            }

            // The converted URL is kept in mAlbumUrl and reused by the icon viewer, the QR entry
            // and the forwarded card.
            mAlbumUrl = switchIconUrl(mPublicAccount.getImagePath());
            PAImage.getInstance().loadImageUrl(mAlbumUrl,mIvIcon, R.drawable.public_account_default_icon);

            // enable is the stored followed flag: 1 shows the entries and right-hand image, and
            // any other value hides them.
            mIsAttention = mPublicAccount.getEnable();
            showAttentionBtnVisibility();
            setRightImageVisibility(mIsAttention == 1 ? View.VISIBLE : View.GONE);
            isStatusForShow(mIsAttention == 1 ? View.VISIBLE : View.GONE);
            //若为默认公众号则关注且将其修改为关注状态
            isDefaultAttention = mPublicAccount.isDefaultAttention();
            showDefaultAttentionBtnVisibility(isDefaultAttention);

        } else {
            // No contact at all, so the name comes from the extra and may be null, attention comes
            // from the extra (default 0), and the entries keep their layout visibility because
            // isStatusForShow is not called here.
            PALog.i("publicAccount", "居然没有从数据库中查到这个公众号");
            showAttentionBtnVisibility();
            mTvPublicAccountName.setText(mPublicAccountName);
            setRightImageVisibility(mIsAttention == 1 ? View.VISIBLE : View.GONE);
        }
        setTitle("");
    }

    /**
     * Applies a server detail response: fills the views, rebuilds mPublicAccount from the response
     * while keeping the locally stored follow flag, and saves it for later opens and onResume.
     */
    private void performRefresh(PublicAccountDetailBean.DetailResultMessageBean bean) {


        //不可见则不做处理
        if (1 != bean.getHideable()) {

            String name = bean.getName();
            // A defaultLink of "1", in any case, sets the flag here; it is replaced below by the
            // converted contact's own flag.
            if ("1".equalsIgnoreCase(bean.getDefaultLink())) {
                isDefaultAttention = true;
            } else {
                isDefaultAttention = false;
            }


            String function = bean.getDesc();
            if (TextUtil.isEmpty(function)) {
                UiUtilities.setVisibilitySafe(mTvPublicAccountFunction, View.GONE);
            } else {
                UiUtilities.setVisibilitySafe(mTvPublicAccountFunction, View.VISIBLE);
                mTvPublicAccountFunction.setText(function);
            }


            mTvPublicAccountName.setText(name);
            mAlbumUrl = switchIconUrl(bean.getAlbumUrl());
            mPublicAccountName = name;
            PAImage.getInstance().loadImageUrl(mAlbumUrl,mIvIcon, R.drawable.public_account_default_icon);

            // The response carries a full jid; only its username part keys the database lookup and
            // the session update.
            final String account = JidManipulator.Factory.create().getUsername(bean.getJid());

            //查询本地是否有关注记录
            PublicAccountContact publicAccountFromCache = mPublicAccountDao.getPublicAccount(account);
            // These 0 defaults apply when there is no local row, so a never-seen account is saved
            // as unfollowed with type 0.
            int enAble = 0;
            int publicAccountType = 0;
            if (publicAccountFromCache != null) {
                enAble = publicAccountFromCache.getEnable();
                publicAccountType = publicAccountFromCache.getPublicAccountType();
            }
            //得到转换后的数据
            mPublicAccount = PublicAccountBeanSwitchUtil.searchBean2PublicAccountContact(bean);
            mPublicAccount.setEnable(enAble); //仍然保持关注与否未改变的状态


            // Only a followed account has a session whose type may need switching; for example,
            // stored type 1 and response type 0 send the account through the third argument of
            // processPublicAccountUiSession.
            if (1 == enAble) {
                //若包含则修改类型
                processPublicAccountSession(account, publicAccountType, bean.getType());
            }
            // Saved in every non-hidden case, whether or not the account is followed.
            mPublicAccountDao.updatePublicAccount(mPublicAccount);


            showAttentionBtnVisibility();
            // These read mIsAttention, which this method leaves unchanged until the
            // default-attention check below, so they reflect initData, onResume or the last follow
            // callback.
            setRightImageVisibility(mIsAttention == 1 ? View.VISIBLE : View.GONE);
            isStatusForShow(mIsAttention == 1 ? View.VISIBLE : View.GONE);
            //若为默认公众号则关注且将其修改为关注状态
            isDefaultAttention = mPublicAccount.isDefaultAttention();
            showDefaultAttentionBtnVisibility(isDefaultAttention);
        }
    }


    //已关注公众号的类型变化时，更新其会话
    private void processPublicAccountSession(String account, int publicAccountType, int newPublicAccountType) {
        //获取查询后的公众号类型与本地对比，如果不相等则需要修改类型
        if (publicAccountType != newPublicAccountType) {
            // A single-element list: new type 0 goes in the third argument and any other type in
            // the second, with null in the unused slot; matching types skip the call.
            List<String> list = new ArrayList<>();
            list.add(account);
            if (newPublicAccountType == 0) {
                PublicAccountPresenter.getInstance().processPublicAccountUiSession(PMDataManager.defaultDbHelper(), null, list);
            } else {
                PublicAccountPresenter.getInstance().processPublicAccountUiSession(PMDataManager.defaultDbHelper(), list, null);
            }
        }
    }


    private void initView() {
        // Anchor view for showing the popup at the bottom of the screen.
        root = findViewById(R.id.rl_public_account_detail_container);
        mHistoryMessageContainer = findViewById(R.id.rl_public_account_history_message);
        mCurrentMessageContainer = findViewById(R.id.rl_public_account_message);
        mQrCodeContainer = findViewById(R.id.rl_public_account_qr_code);
        mHistoryMessageContainer.setOnClickListener(this);
        mCurrentMessageContainer.setOnClickListener(this);
        mQrCodeContainer.setOnClickListener(this);
        mBtnStatus = (Button) findViewById(R.id.btn_public_account_attention_status);
        mBtnStatus.setOnClickListener(this);

        mIvIcon = (RoundImageView) findViewById(R.id.iv_public_account_icon);
        mIvIcon.setType(0);
        mIvIcon.setOnClickListener(this);

        mTvPublicAccountName = (TextView) findViewById(R.id.tv_public_account_classname);
        mTvPublicAccountFunction = (TextView) findViewById(R.id.tv_public_account_function_introduce);

        mPupView = findViewById(R.id.view_pup_show);
        // Tapping the overlay hides only the overlay; the popup closes through its own buttons or
        // an outside touch.
        mPupView.setOnClickListener(this);
    }

    private void getIntentData() {
        // Installs the icon that onClickRightImage opens the popup from; its visibility is set
        // later from mIsAttention.
        setRightImage(R.drawable.public_account_more);
        mPublicAccountName = getIntent().getStringExtra(PUBLIC_ACCOUNT_NAME);
        mPublicAccountId = getIntent().getStringExtra(PUBLIC_ACCOUNT_ID);
        // Defaults to 0 without the extra and holds until a database row or callback replaces it.
        mIsAttention = getIntent().getIntExtra(PUBLIC_ACCOUNT_ATTENTION_STATUS, 0);

        SearchPublicAccountBean.ResultMessage bean = (SearchPublicAccountBean.ResultMessage) getIntent()
                .getSerializableExtra(EXTRA_SEARCH_MESSAGE);
        // A search bean overrides the name and id read from the other extras.
        if (bean != null) {
            mPublicAccount = PublicAccountBeanSwitchUtil.searchBean2PublicAccountContact(bean);
            mPublicAccountName = mPublicAccount.getNickname();
            mPublicAccountId = mPublicAccount.getUsername();
        }
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_public_account_icon:
                ImageData imageData = new ImageData();
                imageData.resId = R.drawable.public_account_default_icon;
                imageData.downloadUrl = mAlbumUrl;
                HeadIconLookActivity.actionStart(this, imageData);
                break;
            case R.id.btn_public_account_attention_status:
                // Exactly 0 sends a follow request (action 1) with this activity as listener; any
                // other value opens the public chat, so the same button serves as the chat entry
                // once followed.
                if (mIsAttention == 0) {
                    //关注
                    PALog.d("publicAccount", "当前公众号未关注");
                    showProgress(getString(R.string.public_account_subscribing));
                    PublicAccountPresenter.getInstance().aboutAttentionPublicAccount(this, 1, mPublicAccountId, this);
                    MoTCAgent.onEventWithParam(this, getString(R.string.event_public_account_detail),
                            getString(R.string.label_public_account_attention));

                } else {

                    PALog.d("publicAccount", "当前公众号已关注");
                    ChatActivity.actionStart(this,
                            mPublicAccountId,
                            "public", mPublicAccountName, false);
                }
                break;
            case R.id.rl_public_account_history_message:
                //公众号历史消息
                String path=PAConfig.getConfig("PublicHistoryMsg");
                if(WebViewTools.isNewWebView) {
                    WebViewActivity.actionStart(this, new StringBuffer(path).append(mPublicAccountId).toString(), getString(R.string.public_account_history_message), true, false);
                }

                MoTCAgent.onEventWithParam(this, getString(R.string.event_public_account_detail),
                        getString(R.string.label_public_account_history_message));

                break;
            case R.id.rl_public_account_message:
                //进入与公众号相关的聊天界面
                ChatActivity.actionStart(this,
                        mPublicAccountId,
                        "public", mPublicAccountName, false);


                MoTCAgent.onEventWithParam(this, getString(R.string.event_public_account_detail),
                        getString(R.string.label_public_account_message));

                break;
            case R.id.rl_public_account_qr_code:
                //二维码
                DimensionalCodeActivity.actionStart(this, mAlbumUrl, mPublicAccountName, mPublicAccountId, "txt.public.pingan@");
                MoTCAgent.onEventWithParam(this, getString(R.string.event_public_account_detail),
                        getString(R.string.label_public_account_qr));

                break;
            case R.id.view_pup_show:
                UiUtilities.setVisibilitySafe(mPupView, View.GONE);
                break;
            default:
                break;
        }
    }


    /**
     * Inflates the popup on first use and reuses it; texts, colors and listeners are reassigned on
     * every call, and the unfollow entry's visibility is recomputed from the current
     * isDefaultAttention.
     */
    private void showPupWindow() {

        if (mPopupWindow == null) {
            View view = LayoutInflater.from(PublicAccountDetailActivity.this).inflate(R.layout.pup_public_account_attention_status,
                    null);
            mPopupWindow = new PopupWindow(view);
            btnTitle = (Button) view.findViewById(R.id.btn_public_account_detail_pup_title);
            btnShare = (Button) view.findViewById(R.id.btn_public_account_detail_pup_share);
            btnCancelOrClear = (Button) view.findViewById(R.id.btn_public_account_detail_pup_cancel_status);
            btnShit = (Button) view.findViewById(R.id.btn_public_account_shit);

        }

        UiUtilities.setVisibilitySafe(btnTitle, View.VISIBLE);
        btnTitle.setText(R.string.public_account_share_to_friend);
        btnTitle.setTextColor(Color.parseColor("#FF0076FF"));
        btnTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, PublicAccountDetailActivity.class);
                dismissPopupWindow();
                Intent intent = new Intent(PublicAccountDetailActivity.this, ForwardMessageActivity.class);
                List<ChatMessageVcard> messages = new ArrayList<>();
                // The card's jid is the id joined by "@" with the public space name; request code
                // 6 is matched in onActivityResult to confirm the forward.
                messages.add(new ChatMessageVcard(mPublicAccountId + "@" + PMDataManager
                        .getInstance().getPublicSpaceName(), "", mPublicAccountName, mAlbumUrl));
                intent.putExtra("forwardmessage", (Serializable) messages);
                intent.putExtra("extra_type_key", 7);
                startActivityForResult(intent, 6);
            }
        });

        UiUtilities.setVisibilitySafe(btnShare, View.VISIBLE);
        btnShare.setText(R.string.public_account_empty_message);
        btnShare.setTextColor(Color.parseColor("#FF0076FF"));
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, PublicAccountDetailActivity.class);
                // Deletes the stored chat for this account; only when that returns true is the
                // session flagged for reload.
                boolean b = PMChatBaseManager.getInstace().deleteAllChatMessage(mPublicAccountId, "public");
                if (b) {
                    PMChatBaseManager.getInstace().createChatSession(mPublicAccountId, "public").setNeedReload(true);
                }
                dismissPopupWindow();
            }
        });

        UiUtilities.setVisibilitySafe(btnCancelOrClear, View.VISIBLE);
        btnCancelOrClear.setText(R.string.public_account_for_none_attention);
        btnCancelOrClear.setTextColor(Color.parseColor("#FFFE3824"));
        btnCancelOrClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, PublicAccountDetailActivity.class);
                // cancelAttentionPublicAccount repeats the default-attention check, so a default
                // account that cannot be unfollowed gets only a toast even if this entry is shown.
                cancelAttentionPublicAccount();
                dismissPopupWindow();
            }
        });
        // This overrides the VISIBLE set above. It reads mPublicAccount only when one is set.
        UiUtilities.setVisibilitySafe(btnCancelOrClear, (isDefaultAttention && mPublicAccount != null && !mPublicAccount.isCanCancelAttention()) ? View.GONE : View.VISIBLE);


        btnShit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, PublicAccountDetailActivity.class);
                dismissPopupWindow();
            }
        });


        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches reach the interceptor below, which closes the window, consumes the event
        // and hides the overlay; all other touches return false and reach the buttons.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handle = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    // Skips dismissing while the activity is finishing or when the window is
                    // already closed.
                    if (!isFinishing() && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    handle = true;
                    UiUtilities.setVisibilitySafe(mPupView, View.GONE);
                }
                return handle;
            }
        });


        UiUtilities.setVisibilitySafe(mPupView, View.VISIBLE);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Unfollow uses the same presenter call as follow with action 0; aboutAttentionSuccess treats
     * any value other than 1 as an unfollow.
     */
    private void cancelAttentionPublicAccount() {
        //默认关注且不可取消关注的公众号只提示
       if (mPublicAccount != null && mPublicAccount.isDefaultAttention() && !mPublicAccount.isCanCancelAttention()) {
            Toast.makeText(this, getString(R.string.public_account_default_attention), Toast.LENGTH_SHORT).show();
        } else {
            showProgress(getString(R.string.public_account_cancel_subscribing));
            PublicAccountPresenter.getInstance().aboutAttentionPublicAccount(PublicAccountDetailActivity.this, 0, mPublicAccountId, this);
            MoTCAgent.onEventWithParam(PublicAccountDetailActivity.this, getString(R.string.event_public_account_detail),
                    getString(R.string.label_public_account_cancel_attention));
        }
    }

    /**
     * One dialog is reused for follow and unfollow, with its message replaced each time.
     */
    private void showProgress(String msg) {
        if (commonProgressDialog == null) {
            commonProgressDialog = new CommonProgressDialog(this);
        }
        commonProgressDialog.setMessage(msg);
        commonProgressDialog.show();
    }

    public void dismissDialog() {
        if (commonProgressDialog != null && commonProgressDialog.isShowing()) {
            commonProgressDialog.dismiss();
        }
    }

    /**
     * Tolerates a popup that was never created or is already closed, because handleMessage and
     * onDestroy call it unconditionally.
     */
    private void dismissPopupWindow() {
        UiUtilities.setVisibilitySafe(mPupView, View.GONE);
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }


    /**
     * Forces the followed state for a default account that cannot be unfollowed and is already
     * enabled; otherwise it only copies the flag. It does not redraw the button text, and it needs
     * a non-null mPublicAccount.
     */
    private void showDefaultAttentionBtnVisibility(boolean isDefaultAttention) {

        if (isDefaultAttention && !mPublicAccount.isCanCancelAttention() && 1 == mPublicAccount.getEnable()) {
            mIsAttention = 1;
            this.isDefaultAttention = true;
            setRightImageVisibility(View.VISIBLE);
            isStatusForShow(View.VISIBLE);
        } else {
            this.isDefaultAttention = isDefaultAttention;
        }
    }

    /**
     * 根据关注还是没有关注设置相关按钮
     */
    private void showAttentionBtnVisibility() {
        // Any value other than 1 gets the follow style.
        if (1 == mIsAttention) {
            mBtnStatus.setText(R.string.public_account_for_detail);
            mBtnStatus.setTextColor(getResources().getColor(R.color.color_FFFFFF));
            mBtnStatus.setBackgroundResource(R.drawable.public_account_detail_attention_bg);
        } else {
            mBtnStatus.setText(R.string.public_account_attention);
            mBtnStatus.setTextColor(getResources().getColor(R.color.color_015FFF));
            mBtnStatus.setBackgroundResource(R.drawable.public_account_detail_un_attention_bg);
        }
    }

    /**
     * The parameter is a visibility constant for the history and message entries despite its name;
     * for example, View.VISIBLE shows both.
     */
    private void isStatusForShow(int gone) {
        UiUtilities.setVisibilitySafe(mHistoryMessageContainer, gone);
        UiUtilities.setVisibilitySafe(mCurrentMessageContainer, gone);
        //二维码入口始终隐藏
        UiUtilities.setVisibilitySafe(mQrCodeContainer, View.GONE);
    }

    @Override
    public void onClickRightImage(View view) {
        showPupWindow();
        MoTCAgent.onEventWithParam(this, getString(R.string.event_public_account),
                getString(R.string.label_public_account_get_detail));

    }



    @Override
    protected void onStart() {
        ActivityInfo.onStartTrace(getClass().getName());
        super.onStart();
        // The detail is queried on every start, so returning to the page refreshes it; without an
        // id the page finishes, since every action needs it.
        if (mPublicAccountId != null) {
            new MoAsyncTask<String, Void, Void>(new MoAsyncTask.Tracker()) {
                @Override
                protected Void doInBackground(String... params) {
                    // Called inside doInBackground, so the callbacks below post to mHandler
                    // instead of touching views.
                    PublicAccountPresenter.getInstance().queryPublicAccountDetails(params[0], PublicAccountDetailActivity.this);
                    return null;

                }
            }.executeParallel(mPublicAccountId);
        } else {
            finish();
        }
        ActivityInfo.endStartTrace(getClass().getName());
    }


    @Override
    protected void onResume() {
        ActivityInfo.resumeActivity(getClass().getName(),getClass().getName());
        super.onResume();
        // Normally created in initData; recreated here if missing so the lookup below has a DAO.
        if (mPublicAccountDao == null) {
            mPublicAccountDao = new PublicAccountDao(PMDataManager.defaultDbHelper(), this, mHandler);
        }

        // Re-read on every resume so a follow state stored while the page was covered is shown on
        // return.
        PublicAccountContact publicAccount = mPublicAccountDao.getPublicAccount(mPublicAccountId);
        if (publicAccount != null) {
            mPublicAccount = publicAccount;
        }

        if (mPublicAccount != null) {
            mIsAttention = mPublicAccount.getEnable();
            showAttentionBtnVisibility();
            isStatusForShow(mIsAttention == 1 ? View.VISIBLE : View.GONE);
            //若为默认公众号则关注且将其修改为关注状态
            isDefaultAttention = mPublicAccount.isDefaultAttention();
            showDefaultAttentionBtnVisibility(isDefaultAttention);

        }
        ActivityInfo.endResumeTrace(getClass().getName());
    }


    @Override
    public void onQueryPublicAccountDetailSuccess(PublicAccountDetailBean.DetailResultMessageBean bean) {
        // The bean travels as msg.obj and is cast back in handleMessage.
        Message message = Message.obtain(mHandler, MSG_QUERY_DETAIL_SUCCESS, bean);
        message.sendToTarget();

    }

    @Override
    public void onQueryPublicAccountDetailError() {
        mHandler.sendEmptyMessage(MSG_QUERY_DETAIL_ERROR);
    }

    @Override
    public void aboutAttentionSuccess(final int whichAboutAttention) {
        // 1 means a follow completed, anything else an unfollow; the flag is stored on the contact
        // and persisted before the UI message is posted, and nothing happens while
        // mPublicAccountDao is null.
        if (whichAboutAttention == 1) {
            if (mPublicAccountDao != null) {
                mIsAttention = 1;
                if (mPublicAccount != null) {
                    mPublicAccount.setEnable(1);
                    mPublicAccountDao.updatePublicAccount(mPublicAccount);
                }
                Message.obtain(mHandler, MSG_ATTENTION_ACCOUNT_SUCCESS).sendToTarget();
            }

        } else {
            if (mPublicAccountDao != null) {
                mIsAttention = 0;
                if (mPublicAccount != null) {
                    mPublicAccount.setEnable(0);
                    mPublicAccountDao.updatePublicAccount(mPublicAccount);
                }
                Message.obtain(mHandler, MSG_CANCEL_ATTENTION_ACCOUNT_SUCCESS).sendToTarget();
            }

        }
    }

    @Override
    public void aboutAttentionError() {
        // One code covers both follow and unfollow failures.
        mHandler.sendEmptyMessage(MSG_CANCEL_ATTENTION_ACCOUNT_ERROR);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        dismissPopupWindow();
        // Closes the dialog and popup, then asks the presenter to drop the detail listener handed
        // over in onStart.
        PublicAccountPresenter.getInstance().removeDetailListener();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 6, the forward started from the popup, shows a toast;
        // other results are ignored.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 6:
                    CommToastUtil.show(PublicAccountDetailActivity.this, getString(R.string.forward_hadsend));
                    break;
            }

        }
    }

    /**
     * 获取headIcon地址
     */
    private String switchIconUrl(String formateUrl) {
        // Used for both the stored image path and the response album URL, so both go through the
        // same conversion.
        return PublicAccountUrlAdapter.switchFileUrl(formateUrl);
    }

}
