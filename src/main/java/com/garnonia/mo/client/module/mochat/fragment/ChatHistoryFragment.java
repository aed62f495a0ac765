/*
 * Shows a read-only chat history for one contact, group or public account, fetched page by page
 * through ChatHistoryPresenter. onCreate builds the presenter from a JID made of mUserName and the
 * user type mapped from mChatType, and registers mCallback. The callback appends results to
 * mMessageList and posts what-codes to mHandler. handleMessage then pushes a copy into the
 * adapter, scrolls, flags the session for reload or swaps in an updated message. Older pages load
 * through loadMessages and onPrevious only while enableFresh is true, and initViews clears it when
 * the current user has left the group.
 */
package com.garnonia.mo.client.module.mochat.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnonia.lib.commutils.CommToastUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.presenter.ChatHistoryPresenter;
import com.garnonia.mo.client.module.mochat.util.Tools;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.ChatMessageList;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;

import java.util.ArrayList;
import java.util.List;

public class ChatHistoryFragment extends NewAbstractChatFragment {

	/**
	 * Accumulates every page the presenter returns; handleMessage copies it into a new ArrayList
	 * before handing it to the adapter.
	 */
	protected ChatMessageList mMessageList = new ChatMessageList();
	
	private ChatHistoryPresenter mPresenter;
	/**
	 * Gates onPrevious; initViews sets it false when the user is no longer a member, so no further
	 * pages are requested.
	 */
	private boolean enableFresh = true;

	/**
	 * Distinct what-codes that mCallback posts and handleMessage dispatches on.
	 */
	private static final int HANDLE_MESSAGE_LOAD_FINISHED_SUCCESS = 89;
	private static final int HANDLE_MESSAGE_UPDATE_MSG = 92;
	private static final int HANDLE_MESSAGE_LOAD_FINISHED_FAIL = 94;
	private LinearLayout blankResultLayout;//空白界面
	private TextView blankText;//空白界面的文字提示

	private final String TAG = ChatHistoryFragment.class.getSimpleName();
	
	/**
	 * onSuccess mutates mMessageList directly, but all adapter and view work is deferred to
	 * handleMessage via mHandler; when mHandler is null nothing is posted.
	 */
	private ChatHistoryPresenter.GetMessageCallback mCallback = new ChatHistoryPresenter.GetMessageCallback() {

		@Override
		public void onSuccess(List<BaseChatMessage> messageList) {
			boolean isT = mMessageList.addAllWithCount(messageList);
			if(mHandler != null){
				mHandler.sendEmptyMessage(HANDLE_MESSAGE_LOAD_FINISHED_SUCCESS);
			}
			PALog.i(TAG, "onSuccess:"+messageList.size()+" isT:"+isT);
		}

		@Override
		public void onError(int errorCode, String errorMsg) {
			PALog.i(TAG, "onError"+errorCode+" errorMsg:"+errorMsg);
			if(mHandler != null){
				mHandler.sendEmptyMessage(HANDLE_MESSAGE_LOAD_FINISHED_FAIL);
			}
		}

		@Override
		public void onUpdate(BaseChatMessage baseChatMessage) {
			if(mHandler != null){
				// The updated message travels in obj so handleMessage can match it by packet id.
				Message message = mHandler.obtainMessage();
				message.obj = baseChatMessage;
				message.what = HANDLE_MESSAGE_UPDATE_MSG;
				message.sendToTarget();
				PALog.i(TAG, "onUpdate"+baseChatMessage);
			}
		}
	};

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case HANDLE_MESSAGE_LOAD_FINISHED_SUCCESS:
				ArrayList list = new ArrayList<>();
				list.addAll(mMessageList);
				mChatMsgAdapter.setData(list);
				materialRefreshLayout.finishRefresh();
				scollList();
				// Ensures a session exists, creating one from mUserName and mChatType if needed,
				// so the reload flag is always set after a successful load.
				if(mBaseChatSession != null){
					mBaseChatSession.setNeedReload(true);
				}else{
					mBaseChatSession = PMChatBaseManager.getInstace().createChatSession(mUserName,mChatType);
					mBaseChatSession.setNeedReload(true);
				}
				showEmptyTips();
				break;
			case HANDLE_MESSAGE_LOAD_FINISHED_FAIL:
				if (getActivity() != null) {
					CommToastUtil.show(getActivity(), getActivity().getResources().getString(R.string.data_load_fail), 0);
				}
				// Runs on failure too, so an empty list still shows the blank layout after a
				// failed load.
				showEmptyTips();
				break;
			case HANDLE_MESSAGE_UPDATE_MSG:
				BaseChatMessage baseChatMessage = (BaseChatMessage)msg.obj;
				if(baseChatMessage != null){
					// Linear scan by packet id: only the first match is replaced, and an update
					// with no match is ignored.
					for(int i=0; i<mMessageList.size(); i++){
						if(baseChatMessage.getMsgPacketId() == mMessageList.get(i).getMsgPacketId()){
							mMessageList.set(i, baseChatMessage);
							mChatMsgAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
				break;
		}
	}

	/**
	 * 显示/隐藏空白显示
     */
	private void showEmptyTips(){
		if(mMessageList==null || mMessageList.size()==0){
			blankResultLayout.setVisibility(View.VISIBLE);
		}else{
			blankResultLayout.setVisibility(View.GONE);
		}
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mPresenter is created here, so loadHistoryMessages and onPrevious must not run before
		// onCreate.
		mPresenter = new ChatHistoryPresenter(JidManipulator.Factory
				.create().splitJointJid(mUserName, getUserTypeFromChatType(mChatType)));
		mPresenter.setCallback(mCallback);
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);

		// History is read-only, so the input bar is hidden; onResume hides it again if it
		// reappears.
		mChatBottomView.setVisibility(View.GONE);

		//初始化空白页相关参数
		blankResultLayout = (LinearLayout) view.findViewById(R.id.blank_result_tips);
		blankText = (TextView) view.findViewById(R.id.blank_result_text);

        //判断是否仍是群成员（不是则只提示，不再加载历史消息）
		if(getExistMember()){
			enableFresh = true;
		}else{
			showQuitGroupTips();
			enableFresh = false;
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		// Detaching the session listener keeps live incoming messages out of this list; content
		// arrives only through the presenter.
		if (mBaseChatSession != null && myChatSessionListener!= null) {
			mBaseChatSession.removeListener(myChatSessionListener);//移除会话获取消息的监听事件
		}
	}

    @Override
    public void onDestroy() {
        mBaseChatSession = null;
        super.onDestroy();
    }

    /**
     * 如果该用户已退出聊天群，则显示非群用户的提示
     */
    private void showQuitGroupTips(){
		blankText.setText(getActivity().getResources().getString(R.string.quit_group_warning));
		blankResultLayout.setVisibility(View.VISIBLE);
    }

	/**
	 * Resets scrollType to 6 before the server fetch, so the scroll done on success in
	 * handleMessage uses that value.
	 */
	public synchronized void loadHistoryMessages() {
		scrollType = 6;
		mPresenter.getMessageFromServer();
	}
	
	@Override
	public void onPrevious() {
		if (enableFresh) {
			mPresenter.getNextPageMessage();
		}
	}


	private void scollList() {
		PALog.i("scollList", "scrollType:"+scrollType+"  oldCount:"+oldCount);
		// Delegates to the base scrollToPosition with the current scrollType and oldCount.
		scrollToPosition(scrollType, oldCount);
	}

	@Override
	protected void initViewsData() {
		super.initViewsData();
		mChatMsgAdapter.setModeCode(1);
	}

	@Override
	protected void releaseSource() {
		mCallback = null;
		super.releaseSource();
	}

	@Override
	public void onResume() {
		super.onResume();
		mChatMsgAdapter.setShowGroupMemberNickName(true);
		if(mChatBottomView.getVisibility() == View.VISIBLE){
			mChatBottomView.setVisibility(View.GONE);
		}
	}

	private int scrollType = 6; // ListView滚动的位置
	private int oldCount = 0; // 原count

	@Override
	public void loadMessages(int type, boolean flush, Runnable otherProcessor) {
		// Example: type 0 gives scrollType 6, any other type such as 1 gives 8; flush and
		// otherProcessor are ignored, and loading goes through onPrevious so the membership gate
		// applies.
		scrollType = type == 0 ? 6 : 8;
		onPrevious();
	}
	
	protected boolean getExistMember(){
		// Checks the group named by the bare username part of mUserName against the logged-in
		// user's username.
		return  PMGroupManager.getInstance().isExistMember(JidManipulator.Factory
				.create().getUsername(mUserName), PMDataManager.getInstance().getUsername());
	}


	@Override
	protected boolean isInflateHistoryView() {
		return false;
	}

	@Override
	protected void showUnreadMsgLocateTips(int unreadCount) {
		//不显示未读消息定位，所以此方法设置成空
	}

	/**
	 * Example: "room" or "secret" map to Group, "public" to PublicAccount; any unlisted string
	 * keeps the Friend default. A null type throws NullPointerException in the string switch.
	 */
	public JidManipulator.UserType getUserTypeFromChatType(String type){
		JidManipulator.UserType userType=JidManipulator.UserType.Friend;
		switch (type){
			case "room":
			case "secret":
				userType=JidManipulator.UserType.Group;
				break;
			case "public":
				userType=JidManipulator.UserType.PublicAccount;
				break;
			case "private":
			case "friends":
				userType=JidManipulator.UserType.Friend;
				break;
		}
		return userType;
	}
	
	/**
	 * Stores contact, chat type and title under the extra_username, extra_type and extra_title
	 * keys.
	 */
	public static Fragment newInstance(String contactName, String chatType, String title){
		Fragment fragment = new ChatHistoryFragment();
		Bundle bundle = new Bundle();
		bundle.putString("extra_username", contactName);
		bundle.putString("extra_type", chatType);
		bundle.putString("extra_title", title);
		fragment.setArguments(bundle);
		return fragment;
	}


	@Override
	public void showBottomTools(boolean show) {
		super.showBottomTools(show);
		//显示出来的高度
		RelativeLayout.LayoutParams baseLayout = (RelativeLayout.LayoutParams)
				materialRefreshLayout.getLayoutParams();
		// The 50dp margin is applied whatever the value of show, keeping the refresh layout above
		// the bottom tools.
		baseLayout.bottomMargin = Tools.dip2px(getActivity(),50);
		PALog.i("9990","frameLayout.bottomMargin"+baseLayout.bottomMargin);
		materialRefreshLayout.setLayoutParams(baseLayout);
	}

	@Override
	public void hideBottomTools() {
		super.hideBottomTools();
		//隐藏的高度
		RelativeLayout.LayoutParams baseLayout = (RelativeLayout.LayoutParams) materialRefreshLayout.getLayoutParams();
		baseLayout.bottomMargin = 0;
		materialRefreshLayout.setLayoutParams(baseLayout);
	}
}
