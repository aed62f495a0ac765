/*
 * Shows a list of chat sessions (UiSession) in a sideslip list, where each row can be swiped to
 * reveal a pin button and a delete button. getView builds or reuses a row and fills it in one of
 * two layouts, chosen by msgType 1 or 2. Each row's swipe position is kept in the caller's screens
 * map, keyed by jid or systemName, so a recycled row opens on the screen the user left it on. Pin
 * and delete taps go through onClick. Pin results come back as handler messages that close the
 * loading dialog, reset the swipe position and post RefreshSessionListEvent, while deletes post
 * that event directly.
 */
package com.garnonia.mo.client.module.mochatsession.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.lib.androidtools.util.UHandlerUtils;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.util.TextSizeUtil;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mochatsession.event.RefreshSessionListEvent;
import com.garnonia.mo.client.module.mochatsession.util.SubscriptionUiSessionUtil;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;
import com.garnonia.mo.client.module.mofriend.view.SideslipView;
import com.garnonia.mo.client.module.momycenter.util.TodoListUiSessionUtil;
import com.garnonia.view.custom.RoundImageView;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.common.UiSession;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.ChatProcessResult;
import com.pingan.paimkit.module.chat.listener.GroupListener;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.conversation.bean.ChatConversation;
import com.pingan.paimkit.module.conversation.dao.SubscriptionDao;
import com.pingan.paimkit.module.conversation.manager.PMConversationManager;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance is the click listener, the handler message listener and the swipe callback for
 * every row it inflates, so each callback finds its session through the tag of the view it
 * receives.
 */
@Instrumented
public class SessionFragmentAdapter extends BaseAdapter implements View.OnClickListener, UHandlerUtils.MessageListener, SideslipView.Callback {

    /**
     * Used to inflate rows, read resources and colors, show toasts and log analytics events.
     */
    private Context context;
    /**
     * Each newly inflated row's SideslipView is registered with this list, and every bind passes
     * it again with the row position.
     */
    private SideslipListView listView;
    /**
     * Shared with the caller, so swipe positions outlive this adapter's row views. It maps a
     * session key to a screen index, is written by onScreenChange, reset to 0 after a pin or
     * delete, and read by getScreenIndex.
     */
    private Map<String, Integer> screens;
    /**
     * Null until setData is called, which getCount, getItem and getItemId allow for.
     */
    private List<UiSession> uiSessions;
    /**
     * Only one dialog is held, so a second pin request started before the first replies replaces
     * the reference that handleMessage will dismiss.
     */
    private Dialog mSetTopDialog;

    /**
     * Message codes sent to mHandler by setStick and setToDoSessionStick, with the session as
     * msg.obj.
     */
    private static final int NOTIFY_SESSION_STICKED_SUCCESS = 300;
    private static final int NOTIFY_SESSION_STICKED_FAILURE = 301;

    /**
     * Routes pin results to handleMessage, so the dialog, toast and list refresh happen there
     * rather than inside the pin listener.
     */
    private Handler mHandler = new UHandlerUtils.StaticHandler(this);

    /**
     * No data is set here, so the list shows zero rows until setData is called.
     */
    public SessionFragmentAdapter(Context context, SideslipListView listView, Map<String, Integer> screens) {
        this.context = context;
        this.listView = listView;
        this.screens = screens;
    }

    /**
     * Both outcomes dismiss the loading dialog. Success also resets that session's swipe screen to
     * 0 so the row closes, redraws the rows and asks the session list to reload.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SessionFragmentAdapter.NOTIFY_SESSION_STICKED_SUCCESS:
                DialogFactory.dismissLoadingDialog(mSetTopDialog);

                // 置顶成功后重置此对话的左滑状态
                if (msg.obj != null) {
                    UiSession sesion = (UiSession) msg.obj;
                    // Type 2 sessions are keyed by jid and all others by systemName, which matches
                    // the keys onScreenChange stores for rows that have only one of the two.
                    if (sesion.msgType == 2) {
                        screens.put(sesion.jid, 0);
                    } else {
                        screens.put(sesion.systemName, 0);
                    }
                }
                notifyDataSetChanged();
                // Other listeners reload the session list from this event, so the new pinned order
                // shows up after setData is called again.
                EventBus.getDefault().post(new RefreshSessionListEvent());
                break;

            case NOTIFY_SESSION_STICKED_FAILURE:
                DialogFactory.dismissLoadingDialog(mSetTopDialog);
                Toast.makeText(context, context.getString(R.string.setting_switch_fail_retry), Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }

    /**
     * The list is kept by reference, not copied, so later changes to it appear only after another
     * notifyDataSetChanged.
     */
    public void setData(List<UiSession> uiSessions) {
        this.uiSessions = uiSessions;
        notifyDataSetChanged();
    }

    public List<UiSession> getData() {
        return uiSessions;
    }

    @Override
    public int getCount() {
        return uiSessions != null ? uiSessions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // With no data this returns null. Otherwise position must be in range, because get is not
        // guarded.
        return (uiSessions != null && uiSessions.isEmpty() == false) ? uiSessions.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the session's own id, or 0 when there is no data. An empty list returns 0 without
        // indexing.
        return (uiSessions != null && uiSessions.isEmpty() == false) ? uiSessions.get(position).id : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_sessions_list_item, parent, false);
            holder = new Holder();
            holder.view = convertView;
            holder.sideslipView = (SideslipView) convertView.findViewById(R.id.sideslip);
            // Registration and setCallback run only when a row is created, so each SideslipView is
            // added to the list once and reports swipes to onScreenChange.
            listView.addSideslipView(holder.sideslipView);
            holder.sideslipView.setCallback(this);

            holder.iconView = (RoundImageView) convertView.findViewById(R.id.main_session_item_icon);
            holder.encryptIconView = (ImageView) convertView.findViewById(R.id.main_session_item_encrypt_icon);
            holder.sendFailView = (ImageView) convertView.findViewById(R.id.chat_send_msg_fail);
            holder.line1View = (TextView) convertView.findViewById(R.id.main_session_item_line1);
            holder.line2View = (TextView) convertView.findViewById(R.id.main_session_item_line2);
            holder.timeView = (TextView) convertView.findViewById(R.id.main_session_item_time);
            holder.unreadCountView = (TextView) convertView.findViewById(R.id.main_session_item_unread);
            holder.topView = convertView.findViewById(R.id.slides_item_settop);
            holder.topView.setOnClickListener(this);
            holder.topTextView = (TextView) convertView.findViewById(R.id.slides_item_top_tip);
            holder.deleteView = convertView.findViewById(R.id.slides_item_delete);
            holder.disturb = (ImageView) convertView.findViewById(R.id.main_msg_disturb);
            holder.notifyFlag = convertView.findViewById(R.id.ic_notify_flag_ball);
            holder.new_red_dot = (ImageView) convertView.findViewById(R.id.new_red_dot);
            // At the super text size the unread dot is moved to 82dp from the left and 8dp from
            // the top. At density 2.0 that is a margin of 164px and 16px.
            if (TextSizeUtil.isSuper(context)) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.notifyFlag.getLayoutParams();
                layoutParams.setMargins(DensityUtil.dip2px(context, 82.0f), DensityUtil.dip2px(context, 8.0f), 0, 0);
                holder.notifyFlag.setLayoutParams(layoutParams);
            }
            // The pin and delete buttons both use this adapter as their listener, and onClick
            // tells them apart by view id.
            holder.deleteView.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Tags are set on every bind, not only at inflation, because recycled rows must hand
        // onClick and onScreenChange the session shown now.
        UiSession uiSession = uiSessions.get(position);
        holder.deleteView.setTag(uiSession);
        holder.topView.setTag(uiSession);

        if (uiSession.topped) {
            holder.sideslipView.setBackgroundResource(R.drawable.session_top_item_selector);
        } else {
            holder.sideslipView.setBackgroundResource(R.drawable.session_normal_item_selector);
        }
        // Type 1 rows show a fixed resource icon, an optional custom text color, and a time only
        // when the timestamp is nonzero.
        if (1 == uiSession.msgType) {
            holder.topTextView.setText(uiSession.topTextResId);
            holder.sideslipView.setListView(listView, position);
            // Restores the swipe screen saved for this session, or 0 when none is stored.
            holder.sideslipView.switchToScreen(getScreenIndex(uiSession));
            holder.sideslipView.setTag(uiSession);
            holder.sideslipView.setSlide(true);
            holder.line1View.setText(uiSession.name);
            if (uiSession.content != null) {
                holder.line2View.setText(Html.fromHtml(uiSession.content.toString()));
            } else {
                holder.line2View.setText("");
            }
            // A color of 0 means no custom color, so the default thin text color is used instead.
            if (uiSession.color != 0) {
                holder.line2View.setTextColor(context.getResources().getColor(uiSession.color));
            } else {
                holder.line2View.setTextColor(context.getResources().getColor(R.color.text_thin4));
            }
            if (uiSession.timestamp == 0L) {
                UiUtilities.setVisibilitySafe(holder.timeView, View.GONE);
            } else {
                UiUtilities.setVisibilitySafe(holder.timeView, View.VISIBLE);
                holder.timeView.setText(uiSession.uiTime);
            }
            holder.unreadCountView.setText(uiSession.unreadCount);
            
            // Subscription sessions show the unread dot instead of the count. Other type 1
            // sessions show the count and hide the dot.
            if(uiSession.isSubscription()){
            	holder.unreadCountView.setVisibility(View.GONE); // 对于公众号，隐藏未读数
                holder.notifyFlag.setVisibility(uiSession.showUnread ? View.VISIBLE : View.GONE);
            }else{
            	holder.unreadCountView.setVisibility(uiSession.showUnread ? View.VISIBLE : View.GONE);
            	 holder.notifyFlag.setVisibility(View.GONE);
            }
           
            // Among type 1 sessions, only subscriptions can be deleted by swiping.
            holder.deleteView.setVisibility(uiSession.isSubscription() ? View.VISIBLE : View.GONE);
            ImageData imageDate = new ImageData();
            imageDate.resId = uiSession.headResId;
            holder.iconView.loadImage(imageDate);
            holder.line2View.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            UiUtilities.setVisibilitySafe(holder.encryptIconView, View.GONE);
            UiUtilities.setVisibilitySafe(holder.topView, View.VISIBLE);
            if (uiSession.isSubscription()) { // 公众号特殊处理
                // A sendState of -1 marks a failed send and shows the failure icon. Any other
                // value hides it.
                UiUtilities.setVisibilitySafe(holder.sendFailView, uiSession.sendState != -1 ? View.GONE : View.VISIBLE);
            } else {
                UiUtilities.setVisibilitySafe(holder.sendFailView, View.GONE);
            }

            UiUtilities.setVisibilitySafe(holder.disturb, View.GONE);
        } else if (2 == uiSession.msgType) {
        	String chatType = "";
        	
        	
            holder.topTextView.setText(uiSession.topTextResId);
            holder.sideslipView.setListView(listView, position);
            holder.sideslipView.switchToScreen(getScreenIndex(uiSession));
            holder.sideslipView.setTag(uiSession);
            holder.sideslipView.setSlide(true);
            holder.line1View.setText(uiSession.name);
            chatType = uiSession.chatType;
            if (uiSession.content != null) {
                holder.line2View.setText(Html.fromHtml(uiSession.content.toString()));
            } else {
                holder.line2View.setText("");
            }
            holder.line2View.setTextColor(context.getResources().getColor(R.color.text_thin4));
            UiUtilities.setVisibilitySafe(holder.timeView, View.VISIBLE);
            holder.timeView.setText(uiSession.uiTime);
            holder.unreadCountView.setText(uiSession.unreadCount);
            // 处理会话团队的左滑删除按钮显示与隐藏
            holder.deleteView.setVisibility(View.VISIBLE);
            
            // When do-not-disturb is on, the count is replaced by the unread dot and the muted
            // icon is shown.
            if(uiSession.isDisturb){  //消息免打扰
            	holder.unreadCountView.setVisibility(View.GONE); // 免打扰时隐藏未读数
            	holder.notifyFlag.setVisibility(uiSession.showUnread ? View.VISIBLE : View.GONE);
            }else{
            	holder.notifyFlag.setVisibility(View.GONE); 
            	holder.unreadCountView.setVisibility(uiSession.showUnread ? View.VISIBLE : View.GONE);
            }

            holder.disturb.setVisibility(uiSession.isDisturb ? View.VISIBLE : View.GONE);
            ImageData imageDate = new ImageData();
            imageDate.url = uiSession.headUrl;
            imageDate.downloadUrl = uiSession.headUrl;
            imageDate.isGetBitmapDrawable = true;
            imageDate.isCacheImageShowed = true;
            // The typeface and title color are reset on every bind, because a recycled row may
            // still be bold from a "public" session.
            holder.line1View.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            // The chat type picks the fallback icon and the title color. "public" also gets bold
            // text, and any unlisted type falls back to the contact head icon.
            if ("secret".equals(chatType)) {
                imageDate.resId = R.drawable.photo_default_group;
                holder.line1View.setTextColor(context.getResources().getColor(R.color.color_333333));
            } else if ("private".equals(chatType)) {
                imageDate.resId = R.drawable.ic_contact_head_default;
                holder.line1View.setTextColor(context.getResources().getColor(R.color.color_333333));
            } else if ("room".equals(chatType) || "secret".equals(chatType)) {
                imageDate.resId = R.drawable.photo_default_group;
                holder.line1View.setTextColor(context.getResources().getColor(R.color.color_333333));
            } else if ("public".equals(chatType)) {
                imageDate.resId = R.drawable.public_account_default_icon;
                imageDate.downloadUrl = uiSession.headUrl;
                holder.line1View.setTextColor(context.getResources().getColor(R.color.color_576b95));
                holder.line1View.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else if ("app_notice".equals(chatType)) {
                imageDate.resId = R.drawable.app_notice_icon;
                holder.line1View.setTextColor(context.getResources().getColor(R.color.color_333333));
            } else {
                imageDate.resId = R.drawable.ic_contact_head_default;
                holder.line1View.setTextColor(context.getResources().getColor(R.color.color_333333));
            }
            // "secret" and "private" chats get a lock icon before the message text. The bounds are
            // set to the drawable's minimum size, because setCompoundDrawables draws nothing
            // without bounds.
            if ("secret".equals(chatType) || "private".equals(chatType)) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.chat_secret_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.line2View.setCompoundDrawables(drawable, null, null, null);
                holder.line2View.setCompoundDrawablePadding(8);
            } else {
                holder.line2View.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            holder.iconView.loadImage(imageDate);
            holder.view.setBackgroundColor(uiSession.backgroundResId);
            UiUtilities.setVisibilitySafe(holder.encryptIconView, uiSession.encrypted ? View.VISIBLE : View.GONE);
            UiUtilities.setVisibilitySafe(holder.topView, View.VISIBLE);
            UiUtilities.setVisibilitySafe(holder.sendFailView, uiSession.sendState != -1 ? View.GONE : View.VISIBLE);
        }
        holder.sideslipView.scrollBack();
        // The pin button always gets a height of 76dp. Its width is 300px when it shows the
        // cancel-top label, 96dp at super text size, and 200px otherwise. At density 3.0, the
        // super case gives 288px by 228px.
        ViewGroup.LayoutParams layoutParams = holder.topView.getLayoutParams();
        if (context.getResources().getString(R.string.im_session_sides_item_top_cancel).equals(holder.topTextView.getText())) {
            layoutParams.width = 300;
            layoutParams.height = DensityUtil.dip2px(context, 76.0f);
        } else if (TextSizeUtil.isSuper(context)) {
            layoutParams.width = DensityUtil.dip2px(context, 96.0f);
            layoutParams.height = DensityUtil.dip2px(context, 76.0f);
        } else {
            layoutParams.width = 200;
            layoutParams.height = DensityUtil.dip2px(context, 76.0f);
        }
        holder.topView.setLayoutParams(layoutParams);
        return convertView;
    }

    /**
     * A non-null jid is always the key. systemName is used only when jid is null, and a missing
     * entry gives screen 0.
     */
    private int getScreenIndex(UiSession uiSession) {
        int screenIndex = 0;
        if (uiSession.jid != null) {
            if (screens.get(uiSession.jid) != null) {
                screenIndex = screens.get(uiSession.jid);
            }
        } else {
            if (screens.get(uiSession.systemName) != null) {
                screenIndex = screens.get(uiSession.systemName);
            }
        }
        return screenIndex;
    }

    /**
     * Called by a row's SideslipView with itself as the view, so the tag is the session bound
     * last. A session with neither a jid nor a systemName is not remembered.
     */
    @Override
    public void onScreenChange(View view, int screen) {
        UiSession uiSession = (UiSession) view.getTag();
        if (uiSession != null) {
            if (uiSession.jid != null) {
                screens.put(uiSession.jid, screen);
            } else if (uiSession.systemName != null) {
                screens.put(uiSession.systemName, screen);
            }
        }
    }

    /**
     * Taps on a view with no session tag are ignored. Every tagged tap logs the left-slip
     * analytics event before the button-specific one.
     */
    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, SessionFragmentAdapter.class);
        final UiSession uiSession = (UiSession) v.getTag();
        if (uiSession != null) {
            MoTCAgent.onEvent(context, context.getString(R.string.eventid_chat_msg), context.getString(R.string.labelid_chat_msg_left_slip));
            switch (v.getId()) {
                case R.id.slides_item_delete:
                    // Type 2 deletes run here directly: the swipe screen resets, then the
                    // conversation and all its messages are removed by jid and chat type before
                    // the list reload event is posted.
                    if (uiSession.msgType == 2) {
                        MoTCAgent.onEvent(context, context.getString(R.string.eventid_chat_msg_left_slip), context.getString(R.string.labelid_chat_msg_left_slip_del));
                        screens.put(uiSession.jid, 0);
                        PMConversationManager.getInstance().deleteConversation(uiSession.jid);
                        PMChatBaseManager.getInstace().deleteAllChatMessage(uiSession.jid, uiSession.chatType);
                        PALog.i("testNotifyChange", "sessionfragment delete conversation");
                        EventBus.getDefault().post(new RefreshSessionListEvent());
                        notifyDataSetChanged();
                    } else {
                        deleteSession(uiSession);
                    }
                    break;
                case R.id.slides_item_settop:
                    MoTCAgent.onEvent(context, context.getString(R.string.eventid_chat_msg_left_slip), context.getString(R.string.labelid_chat_msg_left_slip_top));
                    // Toggles the current pinned state, so one button both pins and unpins.
                    setStick(uiSession, !uiSession.topped);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A null systemName does nothing. Only "paspb" removes data, and any other systemName just
     * posts the reload event and redraws.
     */
    private void deleteSession(UiSession uiSession) {
        String systemName = uiSession.systemName;
        if (systemName != null) {
            if ("paspb".equals(systemName)) {
                PMConversationManager.getInstance().deleteConversation(uiSession.systemName);
                // 重置公众号会话的进入标记
                SharedPreferencesUtil.setValue(MoEnvironment.getInstance().getContext(), "name_public_account_session_enter",
                        PMDataManager.getInstance().getUsername() + "key_public_account_session_enter", false);
                // 删除订阅记录
                deleteSubscriptionFolder();
            }
            EventBus.getDefault().post(new RefreshSessionListEvent());
            notifyDataSetChanged();
        }
    }

    /**
     * Removes every stored subscription account along with its "public" chat messages. A null or
     * empty result returns without doing anything.
     */
    private void deleteSubscriptionFolder() {
        SubscriptionDao subDao = new SubscriptionDao(PMDataManager.defaultDbHelper());
        List<ChatConversation> subscriptionList = subDao.getAllSubscriptions(true, true);
        if (subscriptionList == null || subscriptionList.size() <= 0) {
            return;
        }
        for (ChatConversation subs : subscriptionList) {
            SubscriptionUiSessionUtil.getInstance().deletePublicAccount(subs.getmUsername());
            PMChatBaseManager.getInstace().deleteAllChatMessage(subs.getmUsername(), "public");
        }
    }

    /**
     * The to-do list session is pinned locally and synchronously. Every other session shows a
     * loading dialog and sends an asynchronous request whose listener forwards the result, with
     * the session, to mHandler.
     */
    private void setStick(final UiSession session, final boolean isStickWish) {
        if ("my_todo_list".equals(session.chatType)) {
            setToDoSessionStick(session, isStickWish);
        } else {
            mSetTopDialog = DialogFactory.getLoadingDialog(context, "正在设置");
            DialogFactory.showDialog(mSetTopDialog);

            // The request is keyed by jid, so the "paspb" session is given that value as its jid.
            // The session object is changed in place, so from then on getScreenIndex keys it by
            // jid.
            if ("paspb".equals(session.systemName)) {
                session.jid = "paspb";
            }
            PMChatBaseManager.getInstace().setStick(session.jid, isStickWish, new GroupListener() {
                @Override
                public void onExecuteError(int resultCode, ChatProcessResult result) {
                    if (mHandler != null) {
                        mHandler.obtainMessage(NOTIFY_SESSION_STICKED_FAILURE,session).sendToTarget();
                    }
                }

                @Override
                public void onExecuteSuccess(int resultCode) {
                    if (mHandler != null) {
                        mHandler.obtainMessage(NOTIFY_SESSION_STICKED_SUCCESS,session).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Updates the to-do entry at once and changes topped only when that succeeds. It still queues
     * a handler message, so both paths end in handleMessage with the same dialog and refresh
     * handling.
     */
    private void setToDoSessionStick(final UiSession session, boolean isStickWish) {
        boolean isStickSucceed = TodoListUiSessionUtil.updateTopped(context, isStickWish);
        if (mHandler != null) {
            if (isStickSucceed) {
                session.topped = isStickWish;
                mHandler.obtainMessage(NOTIFY_SESSION_STICKED_SUCCESS, session).sendToTarget();
            } else {
                mHandler.obtainMessage(NOTIFY_SESSION_STICKED_FAILURE, session).sendToTarget();
            }
        }

    }

    /**
     * Caches a row's child views. It is stored as the row's tag so recycled rows skip
     * findViewById.
     */
    private static class Holder {
        public View view;
        public SideslipView sideslipView;
        public RoundImageView iconView;
        public ImageView encryptIconView;
        public ImageView sendFailView;
        public TextView line1View;
        public TextView line2View;
        public TextView timeView;
        public TextView unreadCountView;
        public View topView;
        public TextView topTextView;
        public View deleteView;
        public ImageView disturb;
        public ImageView new_red_dot;
        public View notifyFlag;  // 未读提示点
    }
}
