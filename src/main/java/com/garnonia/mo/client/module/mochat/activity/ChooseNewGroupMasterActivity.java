/*
 * Lets the user pick another member of a group and hand group ownership to them. onCreate builds
 * the views, then reads the group id from the intent and reduces it to its username part. It then
 * starts LoadContactsDataTask, which fetches the members, drops the current user, sorts them and
 * records in indexMaps the first list position of each catalog letter. onLoadDataFinish gives the
 * list to the adapter, and the side bar uses indexMaps to jump to a letter. Tapping a member, or a
 * result from the search screen, opens a confirmation dialog that calls setGroupOwner; on success
 * the activity returns RESULT_OK and finishes, and on error it shows a failure toast and stays
 * open.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommToastUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.adapter.GroupMemberListAdapter;
import com.garnonia.mo.client.module.mochat.bean.UiMemberContact;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;
import com.garnonia.mo.client.widgets.views.MySideBar;
import com.garnonia.mo.client.widgets.views.TitleController;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.ChatProcessResult;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.listener.GroupListener;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 真正实现的转让群主的功能具体activity
 */
@Instrumented
public class ChooseNewGroupMasterActivity extends BaseActivity implements View.OnClickListener, MySideBar.OnTouchingLetterChangedListener{

	/**
	 * 日志TAG
	 */
	private static String TAG = ChooseMemberActivity.class.getName();
	/**
	 * 传入的群标识的Intent key
	 */
	public static final String INTENT_KEY_USERNAME = "userName";
	/**
	 * 账户ID
	 */
	private long accountId;
	/**
	 * 头部root
	 */
	private View root;
	private View headTileContainer;
	private TextView tvBack;
	private MySideBar sideBar;
	private TitleController banner;
	private TextView sideBarText;
	private SideslipListView memberListView;
	private GroupMemberListAdapter adapter;
	/**
	 * Replaced as a whole by onPostExecute whenever a load returns a non-null list;
	 * onLoadDataFinish reads it.
	 */
	private List<UiMemberContact> uiContactList = new ArrayList<UiMemberContact>();
	/**
	 * Maps a catalog string to the position of its first member, counted without the search
	 * header; onTouchingLetterChanged adds the header count before scrolling.
	 */
	private ArrayMap<String, Integer> indexMaps = new ArrayMap<String, Integer>();
	/**
	 * Created in initView before the adapter, which receives it, and cleared and nulled in
	 * onDestroy.
	 */
	private ArrayMap<String, Integer> screens;
    /**加载dialog*/
    private  Dialog dialog;
    /**
     * 群ID
     */
    private String groupId;
    /**
     * Message codes that onLoadDataFinish sends to mHandler to report an empty or non-empty member
     * list.
     */
    private static final int NODATA = 1;
    private static final int HASDATA = 2;
	/**
	 * 包含sidebar的container
	 */
	private View sideBarView;
	/**
	 * 搜索栏view
	 */
	private View searchView;
	  private LinearLayout mLayoutSearchView;
	public static final String RETURN_REMEMBER_NAME="Return_remember";
	/**
	 * onActivityResult acts only on results carrying this request code and a non-null data intent.
	 */
	public static final int REQUEST_GROUP_MASTER=3;
	
	/**
	 * The id is passed under INTENT_KEY_USERNAME and may be a full address, because initData
	 * reduces it to its username part.
	 */
	public static void actionStart(Activity context, String userName) {
		Intent starter = new Intent(context, ChooseNewGroupMasterActivity.class);
		starter.putExtra(INTENT_KEY_USERNAME, userName);
		context.startActivity(starter);
	}

	/**
	 * The caller receives RESULT_OK only after a successful transfer; leaving any other way gives
	 * the platform default RESULT_CANCELED.
	 */
	public static void actionStartForResult(Activity context,String userName,int requestCode){
		Intent starter=new Intent(context, ChooseNewGroupMasterActivity.class);
		starter.putExtra(INTENT_KEY_USERNAME, userName);
		context.startActivityForResult(starter, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		ActivityInfo.startTraceActivity(getClass().getName());
		
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, which initView calls, because the platform rejects
		// window features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// setListeners needs memberListView, sideBar and searchView to exist, so initView must run
		// before it.
		initView();
		
		initData();
		
		setListeners();
		
		ActivityInfo.endTraceActivity(getClass().getName());
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		setContentView(R.layout.chat_choose_member);
		// The first child of the content frame is the root of the layout just set; TitleController
		// gets it together with the title container.
		root = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		headTileContainer = root.findViewById(R.id.add_contact_title_container);
		banner = new TitleController(ChooseNewGroupMasterActivity.this, root, headTileContainer);
		
		tvBack = (TextView) findViewById(R.id.back_left_container);
		tvBack.setOnClickListener(this);
		
		screens = new ArrayMap<String, Integer>();
		memberListView = (SideslipListView) findViewById(R.id.memberListView);
		// The search bar is inflated on its own and becomes list header 0, so every member row
		// sits one position lower in the list than in the adapter.
		searchView = getLayoutInflater().inflate(R.layout.search_layout, null, false);
		TextView tip = (TextView) searchView.findViewById(R.id.search_tip);
		mLayoutSearchView = (LinearLayout)searchView.findViewById(R.id.layout_search);
		mLayoutSearchView.setBackground(getResources().getDrawable(R.drawable.bg_chat_search_text));
		tip.setText(R.string.text_head_search_hint);
	    // The header is added before setAdapter, which older platform versions require.
	    memberListView.addHeaderView(searchView);
		adapter = new GroupMemberListAdapter(this, memberListView, screens);
		memberListView.setAdapter(adapter);
		sideBarView = findViewById(R.id.main_side_bar_container);
		sideBarText = (TextView) findViewById(R.id.main_side_bar_text);
		sideBar = (MySideBar) findViewById(R.id.main_contact_side_bar);
	}
	
	private void initData() {
		accountId = 1;
		groupId = getIntent().getStringExtra(INTENT_KEY_USERNAME);
		// 一些情况下传递过来的jid,需要对jid进行处理下
		JidManipulator manipulator = JidManipulator.Factory.create();
		groupId = manipulator.getUsername(groupId);
		// Loading runs in LoadContactsDataTask, and the list stays empty until its onPostExecute
		// calls onLoadDataFinish.
		new LoadContactsDataTask().executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR);
	}
	
	private void setListeners() {
		memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CrashTrail.getInstance().onItemClickEnter(view, position, ChooseNewGroupMasterActivity.class);
                // getItemAtPosition resolves through the header wrapper, so position is the list
                // position including the search header and still yields the right member.
                UiMemberContact memberContact  = (UiMemberContact) parent.getItemAtPosition(position);
                
                // The nickname appears only in the prompt; the username is the id passed to
                // setGroupOwner.
                showDialog(memberContact.getGroupMemberContact().getNickname(),memberContact.getGroupMemberContact().getUserName());
            }
        });
        sideBar.setOnTouchingLetterChangedListener(this);
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, ChooseNewGroupMasterActivity.class);
				searchContactOrGroup();
			}
		});
	}
    /**
     * The loading dialog is created once and reused on later transfers.
     */
    private void showLoadingDialog(){
        if (dialog == null) {
            dialog = DialogFactory.getLoadingDialog(this, getString(R.string.group_chat_setting));
        }
        dialog.show();
    }

    private void dismissDialog(){
        // Safe to call before any dialog exists or after it has closed; it then does nothing.
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
    }
    /**
     * 从新选择一个群主的dialog
     * @param name
     */
	private void showDialog(String name, final String userName) {
		// Only the confirm button has an action here; dismissing the prompt changes nothing.
		DialogFactory.chooseDialog(this, getString(R.string.chat_group_select_host_remind, name), getString(R.string.sure), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	CrashTrail.getInstance().onClickEventEnter(v, ChooseNewGroupMasterActivity.class);
            	MoTCAgent.onEvent(ChooseNewGroupMasterActivity.this,
            			getString(R.string.eventid_group_master_assign), 
            			getString(R.string.labelid_group_master_choose_new));
                showLoadingDialog();
                PMGroupManager.getInstance().setGroupOwner(groupId, userName, new GroupListener() {

                    @Override
                    public void onExecuteSuccess(int arg0) {
                        // UI work is posted to the main thread whatever thread the group callback
                        // arrives on.
                        runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                dismissDialog();
                                CommToastUtil.show(ChooseNewGroupMasterActivity.this, ChooseNewGroupMasterActivity.this.getString(R.string.modify_success));
                                // The result is set before finish so the caller of
                                // actionStartForResult sees RESULT_OK.
                                ChooseNewGroupMasterActivity.this.setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onExecuteError(int arg0, ChatProcessResult arg1) {
                        runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                // On failure the screen stays open so another member can be
                                // chosen.
                                dismissDialog();
                                CommToastUtil.show(ChooseNewGroupMasterActivity.this, ChooseNewGroupMasterActivity.this.getString(R.string.modify_fail));
                            }
                        });
                    }
                });
            }
        });
	}
	
	protected void searchContactOrGroup() {
		// The search screen opens only after the title has animated away; onResume and
		// onActivityResult call banner.show to bring it back.
		banner.dismiss(new TitleController.AnimationCallback() {
			@Override
			public void onAnimationEnd() {
				NewGroupMasterSearchActivity.actionStartForResult(ChooseNewGroupMasterActivity.this, groupId);
			}
		});
	}

	private class LoadContactsDataTask extends AsyncTask<Void, Void, List<UiMemberContact>> {

		
        @Override
        protected List<UiMemberContact> doInBackground(Void... voids) {
            // A null result makes the task return null, and onPostExecute then leaves the current
            // list untouched.
            List<GroupMemberContact> rawGroupMembers = PMGroupManager.getInstance().getAllMembersFilterLeave(groupId, false);
            List<UiMemberContact> uiGroupMembers = null;
            if(rawGroupMembers != null ) {
            	uiGroupMembers = new ArrayList<UiMemberContact>(rawGroupMembers.size());
            	for(GroupMemberContact member : rawGroupMembers) {
            	    //我自己不显示
            	    if (member.getUserName().equalsIgnoreCase(PMDataManager.getInstance().getUsername())) {
            	        continue;
            	    }
                    UiMemberContact m = new UiMemberContact(member);
                    // Sort key and catalog are set before the sort, which relies on
                    // UiMemberContact's own ordering.
                    processContact(m, m.getPinyin());
                    uiGroupMembers.add(m);
            	}
            	Collections.sort(uiGroupMembers);
            	// 根据排序结果，重新放入
                ArrayMap<String, UiMemberContact> map = new ArrayMap<String, UiMemberContact>();
                List<String> sortKeys = new ArrayList<String>();
                for (String sortKey:sortKeys) {
                    uiGroupMembers.add(map.get(sortKey));
                }
                // Cleared so letters from an earlier load cannot point at old positions.
                indexMaps.clear();
                int index = 0;
                // Only the first member of each catalog shows a heading. For sorted catalogs A, A,
                // B, # the map becomes {A:0, B:2, #:3}, and members 0, 2 and 3 show their catalog.
                for (UiMemberContact memberContact : uiGroupMembers) {
            	    	String catalog = memberContact.getCatalog();
                	memberContact.setShowCatalog(false);
				    if(!indexMaps.containsKey(catalog)){
                        indexMaps.put(catalog, index);
                        memberContact.setShowCatalog(true);
                    }
                    index++; 
				}
            }
            return uiGroupMembers;
        }

        @Override
        protected void onPostExecute(List<UiMemberContact> uiGroupMembers) {
            super.onPostExecute(uiGroupMembers);
            // A null result triggers no adapter update and no handler message.
            if(uiGroupMembers != null ) {
            	uiContactList = uiGroupMembers;
                onLoadDataFinish();
            }
        }
        /**
         * Catalog is the first pinyin character or '#'. For pinyin "zhang" the catalog is "z" and
         * the key "1zhang"; "Zhang" keeps its case as "Z". For "3abc" the catalog is "#" and the
         * key "1" + char 255 + "3abc". Null or blank pinyin gives "#" with the nickname after char
         * 255.
         */
        private void processContact(UiMemberContact m, String pinyin) {
            char group = '#';
            // Stays only when pinyin starts with a letter; both other branches overwrite it.
            m.setSortKey("1" + pinyin);
            if(pinyin != null && pinyin.trim().length() != 0){
                group = pinyin.charAt(0);
                if(!isLetter(group)){
                    group = '#';
                    // Char 255 is above every ASCII letter, so in a plain string comparison these
                    // keys sort after letter-initial keys sharing the "1" prefix.
                    m.setSortKey("1" + String.valueOf((char)255) + pinyin);
                }
            }else{
                m.setSortKey("1" + String.valueOf((char)255) + m.getNickName());
            }
    
            m.setCatalog(String.valueOf(group));
        }
    //判断是否A-Z大小写
    private boolean isLetter(char c) {
        // Only ASCII letters count; accented or full-width first characters fall into '#'.
        return (c >= 'A' && c <= 'Z') || (c >='a' && c <= 'z');
    }
        
    }
    
	protected void onLoadDataFinish() {
		adapter.setData(uiContactList);
		// Setting the adapter again makes the list refresh from the new data and redraw from the
		// top.
		memberListView.setAdapter(adapter);
		if (uiContactList.size() > 0) {
			mHandler.sendEmptyMessage(HASDATA);
		} else {
			mHandler.sendEmptyMessage(NODATA);
		}
	}

	@Override
	public void handleMessage(Message msg) {
	}
	
	@Override
	protected void onResume() {
		ActivityInfo.resumeActivity(getClass().getName(), getClass().getName());
		
		super.onResume();
		// Restores the title hidden by searchContactOrGroup when the user returns from search.
		banner.show();
		
		ActivityInfo.endResumeTrace(getClass().getName());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Shown for every result, since the title was dismissed before any activity was launched
		// from here.
		banner.show();
		if(requestCode == REQUEST_GROUP_MASTER && data!=null){
			// These keys match the MASTER_NAME and MASTER_ID values defined in
			// ChooseRemiderSearchActivity; the name feeds the prompt and the id goes to
			// setGroupOwner.
			String userName = data.getStringExtra("master_name");
			String userId=data.getStringExtra("master_id");
			showDialog(userName,userId);
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; the adapter holds the same map, so it is emptied there too.
        screens.clear();
        screens = null;
    }

	@Override
	public void onTouchingLetterChanged(String s) {
		// "?" scrolls to the top, search header included, and hides the letter overlay.
		if("?".equals(s)) {
			memberListView.setSelection(0);
			sideBarText.setText(null);
			UiUtilities.setVisibilitySafe(sideBarView, View.GONE);
        }else {
        	// A letter with no members leaves the list in place but still shows in the overlay.
        	// With indexMaps B:2 and one header, touching B selects position 3.
        	Integer integer = indexMaps.get(s);
            if(integer != null){
                memberListView.setSelection(integer + memberListView.getHeaderViewsCount());
            }
            sideBarText.setText(s);
            UiUtilities.setVisibilitySafe(sideBarView, View.VISIBLE);
        }
	}

    @Override
    public void onTouchingLetterEnd() {
        // The overlay stays visible only while a finger is on the side bar.
        UiUtilities.setVisibilitySafe(sideBarView, View.GONE);
    }

	@Override
	public void onClick(View view) {
		CrashTrail.getInstance().onClickEventEnter(view, ChooseNewGroupMasterActivity.this);
		switch(view.getId()) {
		case R.id.back_left_container:
			// Back leaves without setting a result, so the caller gets the default
			// RESULT_CANCELED.
			finish();
			break;
		default:
			
		}
	}
}
