/*
 * Searches chat messages by keyword through PMGroupManager and shows the matches in the shared
 * chat adapter, beneath a search bar overlaid on the list. The search view reports state changes
 * and submitted keywords back through SearchStateCallback. A non-empty keyword starts
 * SearchMessageTask, which queries in doInBackground and fills the adapter or a blank page in
 * onPostExecute. An empty keyword, or state 0, restores the unfiltered list with loadMessages(0).
 * A recall listener registered in onCreate and removed in onDestroy reruns the current search, or
 * reloads, whenever a message is recalled.
 */
package com.garnonia.mo.client.module.mochat.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommDensityUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.ExceptionTipUtils;
import com.garnonia.mo.client.module.mochat.presenter.MessagePreProcessor;
import com.garnonia.mo.client.module.mochat.view.PAGraySearchView;
import com.garnonia.mo.client.module.mochat.view.PAWhiteSearchView;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;

import java.util.List;

/**
 * 查询聊天消息内容
 */
public class ChatSearchContentFragment extends NewAbstractChatFragment implements PAWhiteSearchView.SearchStateCallback {
	/**
	 * Argument key whose boolean, read in initViewsData, turns group member nicknames on in the
	 * adapter.
	 */
	public final static String ARG_SHOW_NAME = "arg_show_name";
	private PAGraySearchView csv;
    private Button mCancelBtn;
	private SearchMessageTask mSearchTask;
	private LinearLayout blankResultLayout;//空白界面
	protected List<BaseChatMessage> uiMessageList;
	boolean isNeedShowNickName = false;
	
	public static Fragment newInstance(String contactName, String chatType, String title, boolean isNeedShowNickName){
		Fragment fragment = new ChatSearchContentFragment();
		Bundle bundle = new Bundle();
		bundle.putString("extra_username", contactName);
		bundle.putString("extra_type", chatType);
		bundle.putString("extra_title", title);
		bundle.putBoolean(ARG_SHOW_NAME, isNeedShowNickName);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The recall listener is registered once per fragment here and removed in onDestroy.
		addListener();
	}
	
	@Override
	protected void initViews(View view) {
		super.initViews(view);
		csv = (PAGraySearchView) view.findViewById(R.id.chatSearchView);
		// The search view reports back to this fragment and is raised above the list so it
		// overlays it.
		csv.setSearchStateCallback(this);
        csv.setVisibility(View.VISIBLE);
        csv.onCreateView(getActivity());
        csv.bringToFront();
        mCancelBtn = (Button) csv.findViewById(R.id.cancel_btn);
        // Cancel closes the host activity; the null check covers a fragment that is already
        // detached.
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, ChatSearchContentFragment.class);
                if(getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        //需要重新设置控件的距离上边的距离
		RelativeLayout.LayoutParams baseLayout = (RelativeLayout.LayoutParams) materialRefreshLayout.getLayoutParams();
		// A 50dp top margin moves the list below the overlaid search bar.
		baseLayout.topMargin = CommDensityUtil.dip2px(getActivity(),50);
		materialRefreshLayout.setLayoutParams(baseLayout);

		blankResultLayout = (LinearLayout) view.findViewById(R.id.blank_result_tips);
		mChatBottomView.setVisibility(View.GONE);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				// Pull-to-refresh only calls finishRefresh() on the layout and starts no load.
				materialRefreshLayout.finishRefresh();
			}
		});

	}

	//撤回消息的监听
	private void addListener() {

		PMChatBaseManager.getInstace().setRecallMsgNotificationListener(new PMChatBaseManager.RecallMsgNotificationListener() {
            @Override
            public void notification(String chatId, BaseChatMessage msg) {
                // Reacts only to a ChatMessageNotice whose command is "RECALL_MSG". With search
                // text present the search reruns so the recalled message's current state is shown;
                // with empty text the full list reloads.
                if(msg instanceof ChatMessageNotice 
                		&& ((ChatMessageNotice)msg).getmCommand().equals("RECALL_MSG")){
                   if(!TextUtil.isEmpty(csv.getSearchEditText().getText().toString())) { 
                	   onSearch(csv.getSearchEditText().getText().toString());
                   }else {
                	   loadMessages(0,false,null);
                   }
                }
            }
        });
	}
	
	@Override
	protected void initViewsData() {
		super.initViewsData();
		// getArguments() must be non-null, which newInstance ensures.
		isNeedShowNickName = getArguments().getBoolean(ARG_SHOW_NAME,false);
		if(isNeedShowNickName){
			mChatMsgAdapter.setShowGroupMemberNickName(true);
		}
		// Uses mode code 2, while the history fragment uses 1.
		mChatMsgAdapter.setModeCode(2);

	}

	@Override
	protected void setDraftText(String chatType) {
	}


	@Override
	public void onDestroy() {
		// Releases the recall listener and the session listener, and flags the session to reload
		// before dropping the reference.
		PMChatBaseManager.getInstace().removeRecallMsgNotificationListener();
		mBaseChatSession.removeListener(myChatSessionListener);
		mBaseChatSession.setNeedReload(true);
		mBaseChatSession = null;
		super.onDestroy();
	}
	
	@Override
	public void onChange(int state) {
		// Only state 0 is handled: the blank page is hidden and either cached uiMessageList is
		// shown or the first page is loaded.
		if(state == 0) {
			UiUtilities.setVisibilitySafe(blankResultLayout, View.GONE);
			if(uiMessageList == null) {
				loadMessages(0);
			}else {
				mChatMsgAdapter.setData(uiMessageList);
			}
		}
	}
	
	@Override
	public void onSearch(String keyword) {
        PALog.i("ChatSearchContentFragment","onSearch");
		// An empty or null keyword restores the full list instead of searching.
		if(TextUtils.isEmpty(keyword)) {
			setAll();
		}else {
			mSearchTask = new SearchMessageTask(keyword);
			// A new task is created per search, since an AsyncTask can run only once.
			mSearchTask.executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR);
		}
	}

	private void setAll() {
		UiUtilities.setVisibilitySafe(blankResultLayout, View.GONE);
		loadMessages(0);
	}

	private class SearchMessageTask extends AsyncTask<Void, Void, List<BaseChatMessage>> {
		private String keyword;

		public SearchMessageTask(String str) {
			this.keyword = str;
		}

		@Override
		protected List<BaseChatMessage> doInBackground(Void... params) {
			// An empty keyword, a null result and an empty list all return null, so onPostExecute
			// needs a single no-results check.
			if (!TextUtils.isEmpty(keyword)) {
				List<BaseChatMessage> messageList = PMGroupManager.getInstance()
						.searchChatMsg(JidManipulator.Factory.create().getUsername(mUserName), keyword);
				if (messageList == null || messageList.size() == 0) {
					return null;
				} else {
					return messageList;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<BaseChatMessage> result) {
			// The adapter gets the result before the empty check, so a null result is passed to
			// setData as well.
			mChatMsgAdapter.setData(result);
			if (result == null || result.size() == 0) {
                UiUtilities.setVisibilitySafe(blankResultLayout, View.VISIBLE);
				ExceptionTipUtils.setBlankpageParam(blankResultLayout, getString(R.string.chat_message_empty), R.drawable.nochat_message);
			} else {
				for(BaseChatMessage msg : result) {
					// Each match goes through MessagePreProcessor before the blank page is hidden.
					MessagePreProcessor.getInstance().processMessage(msg);
				}
				UiUtilities.setVisibilitySafe(blankResultLayout, View.GONE);
			}
		}
	}
		
	@Override
	public void showBottomTools(boolean show) {
		super.showBottomTools(show);
		//显示出来的高度
		RelativeLayout.LayoutParams baseLayout = (RelativeLayout.LayoutParams) materialRefreshLayout.getLayoutParams();
		baseLayout.bottomMargin = CommDensityUtil.dip2px(getActivity(),50);
		materialRefreshLayout.setLayoutParams(baseLayout);
	}
		
	@Override
	public void hideBottomTools() {
		super.hideBottomTools();
		//隐藏的高度
		RelativeLayout.LayoutParams baseLayout = (RelativeLayout.LayoutParams) materialRefreshLayout.getLayoutParams();
		// Converting 0dp yields 0, which clears the margin set in showBottomTools.
		baseLayout.bottomMargin = CommDensityUtil.dip2px(getActivity(),0);
		materialRefreshLayout.setLayoutParams(baseLayout);
	}

	@Override
	protected boolean isInflateHistoryView() {
		return false;
	}


}
