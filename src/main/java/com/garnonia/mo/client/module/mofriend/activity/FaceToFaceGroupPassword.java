/*
 * Activity for joining a face-to-face group by typing a numeric code on an in-screen keypad. Each
 * digit goes through setCode; once passwordText.isMax() is true the keypad locks, a location fix
 * is requested, and the fix plus the code become a join request. That request is then sent as a
 * create call, whose member list fills the member grid and reveals the join button. The join call,
 * the group-detail lookup and the opening of ChatActivity follow in that order. HTTP and location
 * callbacks post codes that handleMessage turns into UI changes, and error codes reset the screen
 * to code entry.
 */
package com.garnonia.mo.client.module.mofriend.activity;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommScreenUtil;
import com.garnonia.lib.commutils.CommToastUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MainApplication;
import com.garnonia.mo.client.base.ProcessorListener;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.commons.https.imhttp.base.MyHttpSimpleListener;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.bean.GroupDetailedResult;
import com.garnonia.mo.client.module.mochat.bean.ImGroup;
import com.garnonia.mo.client.module.mochat.httpmanger.GroupSettingHttpManager;
import com.garnonia.mo.client.module.mofriend.adapter.GroupInfoAdapter;
import com.garnonia.mo.client.module.mofriend.adapter.KeyboardGridAdapter;
import com.garnonia.mo.client.module.mofriend.bean.ResultCodeBean;
import com.garnonia.mo.client.module.mofriend.bean.info.FaceToFaceCreateGroupNumberInfo;
import com.garnonia.mo.client.module.mofriend.bean.request.DelFaceToFaceGroupRequestBean;
import com.garnonia.mo.client.module.mofriend.bean.request.FaceToFaceCreateGroupRequestBean;
import com.garnonia.mo.client.module.mofriend.bean.request.JoinFaceToFaceGroupRequestBean;
import com.garnonia.mo.client.module.mofriend.bean.result.FaceToFaceCreateGroupResultBean;
import com.garnonia.mo.client.module.mofriend.bean.result.JoinFaceToFaceGroupResultBean;
import com.garnonia.mo.client.module.mofriend.httpmanger.FaceToFaceHttpManager;
import com.garnonia.mo.client.module.mofriend.util.GroupUtil;
import com.garnonia.mo.client.module.mofriend.util.LocationGetUtil;
import com.garnonia.mo.client.module.mofriend.view.PasswordTextView;
import com.pingan.mo.volley.volley.base.HttpError;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class FaceToFaceGroupPassword extends BackActivity implements ProcessorListener{
	
	/**
	 * Keycode of the empty keypad cell; setCode ignores it, so it only pads the grid.
	 */
	public static final int KEYCODE_BLANK = -10;
	
	private PasswordTextView passwordText;
	private GridView keyboard_grid;
	/**
	 * Keypad codes in grid order: 1 to 9, then blank, 0 and delete, twelve cells in all.
	 */
	private ArrayList<Integer> allKey = new ArrayList<Integer>();
	private TextView error_text;
	private GridView all_member_grid;
	/**
	 * Members shown in the member grid; after each create response its last entry is a placeholder
	 * with an empty user name, replaced on the next response.
	 */
	private List<FaceToFaceCreateGroupNumberInfo> result = new ArrayList<FaceToFaceCreateGroupNumberInfo>();
	/**
	 * Lets only the first location fix after a full code build a request; sendToServer sets it and
	 * getGroup(double, double) clears it, so later fixes are ignored.
	 */
	private boolean needLocation = true;
	/**
	 * Message codes dispatched by handleMessage.
	 */
	private final static int NO_LOCATION = 1;
	private final static int IS_MAX = 2;
	private final static int CREAT_GROUP = 3;
	private final static int NO_NETWORK = 4;
	private final static int GET_GROUP_DETAIL = 5;
	/**
	 * False from the moment the code is full until setErrorText resets the screen, so taps are
	 * ignored while requests run.
	 */
	private boolean keyboard_Enabled = true;
	private LinearLayout top_layout;
	private TextView hint;
	private LinearLayout all_member;
	private Button join_group_container;
	protected String chatType;
	private GroupInfoAdapter groupInfoAdapter;
	/**
	 * Set in onCreate and onResume, cleared in onStop and onDestroy; onProcessorListener refreshes
	 * members only while it is true.
	 */
	private boolean isShow = false;
	private CommonProgressDialog mPd;
	/**
	 * Latest create response; over() uses its temp group id to leave that group when the screen
	 * closes.
	 */
	private FaceToFaceCreateGroupResultBean.FaceToFaceCreateGroupResultBeanFirst.FaceToFaceCreateGroupResultBeanSecond faceToFaceCreateGroupResultBeanSecond;
	/**
	 * Built once per full code in getGroup(double, double) and then reused by getGroup() and the
	 * join button; handleMessage writes the latest update time and temp group id into it.
	 */
	private JoinFaceToFaceGroupRequestBean joinFaceToFaceGroupRequestBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_to_face_group_password);
		// initView must run first because the later steps use the views it looks up; getLocation
		// only registers the listener, and the fix is started later by sendToServer.
		initView();
		initPasswordText();
		initKeyboard();
		getLocation();
		initMemberGrid();
		isShow = true;
        setProcessorListener();
		ActivityInfo.endTraceActivity(getClass().getName());
	}

	private void initView() {
		setTitle(R.string.face_to_face_passwoard_title);
		setCloseBackVisibility(View.VISIBLE);
		setLeftVisibility(View.GONE);
		setYellowLineVisibility(View.GONE);
		// "limit" selects the secret chat type and group type "5" in getType and getGrouptype.
		chatType = getIntent().getStringExtra("chatType");
		passwordText = (PasswordTextView) findViewById(R.id.passwordText);
		keyboard_grid = (GridView) findViewById(R.id.keyboard_grid);
		error_text = (TextView) findViewById(R.id.error_text);
		hint = (TextView) findViewById(R.id.hint);
		all_member = (LinearLayout) findViewById(R.id.all_member);
		all_member_grid = (GridView) findViewById(R.id.all_member_grid);
		join_group_container = (Button) findViewById(R.id.join_group_container);
		top_layout = (LinearLayout) findViewById(R.id.top_layout);
		join_group_container.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, FaceToFaceGroupPassword.class);
				MoTCAgent.onEvent(FaceToFaceGroupPassword.this, getString(R.string.face_to_face), getString(R.string.face_to_face_join));
				showLoadDialog(2);
				// The join button only becomes visible after a create response, and getGroup()
				// sends that request only when this bean is non-null, so the bean is already set
				// here.
				FaceToFaceHttpManager.getInstance().joinFace2FaceGroup(FaceToFaceGroupPassword.this, joinFaceToFaceGroupRequestBean, new MyHttpSimpleListener<JoinFaceToFaceGroupResultBean>() {
					
					@Override
					public void onHttpFinish(JoinFaceToFaceGroupResultBean t) {
						JoinFaceToFaceGroupResultBean.JoinFaceToFaceGroupResultBeanInfo value = t.getValue();
					      ArrayMap<String, Object> tyMap = MoTCAgent.getTyMap();
				            if (tyMap != null && value != null) {
				                tyMap.put("groupid", value.getGroupID());
				                MoTCAgent.onEvent(FaceToFaceGroupPassword.this, getString(R.string.face_to_face), getString(R.string.face_to_face_join),tyMap);
				            }
						// Result goes to handleMessage as GET_GROUP_DETAIL, which fetches group
						// details before opening the chat.
						mHandler.obtainMessage(GET_GROUP_DETAIL,t).sendToTarget();
						
					}
					
					@Override
					public void onError(HttpError err, String msg) {
					    MoTCAgent.onEvent(FaceToFaceGroupPassword.this, getString(R.string.face_to_face), getString(R.string.face_to_face_filed));
					    
					    MoTCAgent.onEvent(FaceToFaceGroupPassword.this, getString(R.string.address_search_face_to_face), getString(R.string.face_to_face_filed));
						// Only the room-full code shows the member-limit message; every other
						// failure is reported as a network error.
						if(err.getCode() == HttpError.CodeType.ROOM_IS_MAX.getType()){
							mHandler.obtainMessage(IS_MAX).sendToTarget();
						}else{
							mHandler.obtainMessage(NO_NETWORK).sendToTarget();
						}
						
					}
				});
			}
		});
		mPd = new CommonProgressDialog(this);
        
	}
	
	private String getType() {
		// For example, chatType "limit" gives "secret"; null or any other value gives "room".
		return "limit".equals(chatType) ? "secret" : "room";
	}

	private void initPasswordText() {
		passwordText.setBetween(CommScreenUtil.dp2px(22));
	}

	private void initKeyboard() {
		initAllKey();
		final KeyboardGridAdapter keyboardGridAdapter = new KeyboardGridAdapter(this, allKey);
		keyboard_grid.setAdapter(keyboardGridAdapter);
		keyboard_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CrashTrail.getInstance().onItemClickEnter(view, position, FaceToFaceGroupPassword.class);
				if(keyboard_Enabled){
					// The adapter holds allKey, so the item is the keycode of the tapped cell.
					int code = (Integer) keyboardGridAdapter.getItem(position);
					setCode(code);
					MoTCAgent.onEvent(FaceToFaceGroupPassword.this, getString(R.string.face_to_face), getString(R.string.face_to_face_in_password));
					
				}
			}
			
		});
	}

	private void initAllKey() {
		for (int i = 1; i < 10; i++) {
			allKey.add(i);
		}
		allKey.add(KEYCODE_BLANK);
		allKey.add(0);
		allKey.add(Keyboard.KEYCODE_DELETE);
	}

	private void setCode(int code) {
		// Delete drops the last character and does nothing on an empty code; a digit is appended
		// and then sendToServer checks whether the code is complete.
		if (code == Keyboard.KEYCODE_DELETE) {
			if (!TextUtils.isEmpty(passwordText.getText())) {
				passwordText.setText(passwordText.getText().subSequence(0, passwordText.getText().length() - 1));
			}
		} else {
			if (code != KEYCODE_BLANK) {
				passwordText.append(String.valueOf(code));
				sendToServer();
			}
		}
	}

	private void sendToServer() {
		// Nothing happens until the code is full; then the keypad locks and needLocation is
		// re-armed before the fix starts.
		if (passwordText.isMax()) {
			needLocation = true;
			keyboard_Enabled = false;
			// The fix is delivered to the listener registered in getLocation.
			LocationGetUtil.getInstance(FaceToFaceGroupPassword.this).start();
			showLoadDialog(1);
		}
	}

	private void getLocation() {
		// Registered once in onCreate; finish stops updates and passes the coordinates to
		// getGroup(double, double).
		LocationGetUtil.getInstance(FaceToFaceGroupPassword.this).setLocationListener(new LocationGetUtil.LocationListener() {

			@Override
			public void finish(double latitude, double longitude, int AccuracyStatus) {
				LocationGetUtil.getInstance(FaceToFaceGroupPassword.this).stop();
				getGroup(latitude, longitude);

			}

			@Override
			public void error(int code) {
				// A failed fix resets the screen through setErrorText with the location message.
				mHandler.obtainMessage(NO_LOCATION).sendToTarget();
			}
		});

	}

	@Override
	protected void onResume() {
		ActivityInfo.resumeActivity(getClass().getName(), getClass().getName());
		super.onResume();
		isShow = true;
		ActivityInfo.endResumeTrace(getClass().getName());
	}

	@Override
	protected void onStop() {
		ActivityInfo.stopActivity();
		super.onStop();
		isShow = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location and drops the listener so no callback reaches this destroyed activity,
		// unregisters from the application, and leaves any temp group.
		LocationGetUtil.getInstance(FaceToFaceGroupPassword.this).stop();
		LocationGetUtil.getInstance(FaceToFaceGroupPassword.this).setLocationListener(null);
		releaseProcessorListener();
		over();
		isShow = false;
	}

	@Override
	public void onClickLeft(View v) {
		MoTCAgent.onEvent(FaceToFaceGroupPassword.this, getString(R.string.face_to_face), getString(R.string.action_back));
		super.onClickLeft(v);
	}
	
	private void setErrorText(Error type) {
		// Clears the code, unlocks the keypad, empties the member list, returns to the input views
		// and hides the progress dialog; NO_NETWORK has no message, so its error text is empty.
		error_text.setText(type.getMessage(this)); 
		passwordText.setText("");
		keyboard_Enabled = true;
		result.clear();
		hasGroup(false);
		dismissLoadDialog();
	}
	
	private String getGrouptype(){
		// Group type sent to the server: "5" for "limit", otherwise "0", including a null
		// chatType.
		return "limit".equals(chatType) ? "5" : "0";
	}

	private void getGroup(double latitude, double longitude) {
		if(needLocation){
			needLocation = false;
			joinFaceToFaceGroupRequestBean = new JoinFaceToFaceGroupRequestBean();
			joinFaceToFaceGroupRequestBean.setLatitude(String.valueOf(latitude));
			joinFaceToFaceGroupRequestBean.setLongitude(String.valueOf(longitude));
			// Entry number is the full code typed on the keypad.
			joinFaceToFaceGroupRequestBean.setEntryNum(passwordText.getText().toString());
			joinFaceToFaceGroupRequestBean.setGrouptype(getGrouptype());
			getGroup();
		}
	}
	
	/**
	 * Sends the stored join data as a create request. On the first call the update time is
	 * whatever the fresh bean holds; later calls carry the maxUpdatetime saved from the previous
	 * response. onProcessorListener also calls this to refresh the member list.
	 */
	public void getGroup(){
		// Null until a full code and a location fix have produced a request, so early calls do
		// nothing.
		if(joinFaceToFaceGroupRequestBean != null){
			MoTCAgent.onEvent(FaceToFaceGroupPassword.this, getString(R.string.face_to_face), getString(R.string.face_to_face_in_password));
			FaceToFaceCreateGroupRequestBean faceToFaceCreateGroupRequestBean = new FaceToFaceCreateGroupRequestBean();
			faceToFaceCreateGroupRequestBean.setLatitude(joinFaceToFaceGroupRequestBean.getLatitude());
			faceToFaceCreateGroupRequestBean.setLongitude(joinFaceToFaceGroupRequestBean.getLongitude());
			faceToFaceCreateGroupRequestBean.setEntryNum(joinFaceToFaceGroupRequestBean.getEntryNum());
			faceToFaceCreateGroupRequestBean.setUpdatetime(joinFaceToFaceGroupRequestBean.getUpdatetime());
			faceToFaceCreateGroupRequestBean.setGrouptype(joinFaceToFaceGroupRequestBean.getGrouptype());
			FaceToFaceHttpManager.getInstance().createFaceToFaceGroup(FaceToFaceGroupPassword.this, faceToFaceCreateGroupRequestBean, new MyHttpSimpleListener<FaceToFaceCreateGroupResultBean>() {

				@Override
				public void onHttpFinish(FaceToFaceCreateGroupResultBean t) {
					mHandler.obtainMessage(CREAT_GROUP,t).sendToTarget();
				}
				
				@Override
				public void onError(HttpError err, String msg) {
					mHandler.obtainMessage(NO_NETWORK).sendToTarget();
				}
			});
		}
	}

	private void hasGroup(boolean has) {
		// Animates only on the first transition, while the join button is still GONE, so refreshes
		// only update the list. false restores the input views at once without animation.
		if (has) {
			if(join_group_container.getVisibility() == View.GONE){
				// Slides the top layout up by the hint height plus 40dp; e.g. a 60px hint where
				// 40dp converts to 120px moves it -180px over 500ms.
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -hint.getHeight() - CommScreenUtil.dp2px(40));
				animation.setDuration(500);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// The input views are hidden and the member panel shown only after the
						// slide ends.
						UiUtilities.setVisibilitySafe(hint, View.GONE);
						UiUtilities.setVisibilitySafe(error_text, View.GONE);
						UiUtilities.setVisibilitySafe(keyboard_grid, View.GONE);
						UiUtilities.setVisibilitySafe(all_member, View.VISIBLE);
					}
				});
				top_layout.startAnimation(animation);
				// The join button appears right away and slides in from the bottom while the top
				// layout moves.
				UiUtilities.setVisibilitySafe(join_group_container, View.VISIBLE);
		        join_group_container.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
			}
		} else {
			UiUtilities.setVisibilitySafe(hint, View.VISIBLE);
			UiUtilities.setVisibilitySafe(error_text, View.VISIBLE);
			UiUtilities.setVisibilitySafe(keyboard_grid, View.VISIBLE);
			UiUtilities.setVisibilitySafe(all_member, View.GONE);
			UiUtilities.setVisibilitySafe(join_group_container, View.GONE);
		}
	}

	private void initMemberGrid() {
		groupInfoAdapter = new GroupInfoAdapter(this, result);
		all_member_grid.setAdapter(groupInfoAdapter);

	}

	private void updataGroupMember() {
		// Hides the dialog and shows the member panel before the adapter gets the merged list.
		dismissLoadDialog();
		hasGroup(true);
		groupInfoAdapter.setDate(result);
	}

	@Override
	public void onClickClose(View v) {
		super.onClickClose(v);
		MoTCAgent.onEvent(FaceToFaceGroupPassword.this, getString(R.string.face_to_face), getString(R.string.face_to_face_back));
		// Leaves the temp group before finishing; onDestroy also calls over().
		over();
		finish();
	}

	private void over() {
		// Only sent once a create response has set a temp group id; success and failure are both
		// ignored.
		if(faceToFaceCreateGroupResultBeanSecond != null){
			DelFaceToFaceGroupRequestBean delFaceToFaceGroupRequestBean = new DelFaceToFaceGroupRequestBean();
			delFaceToFaceGroupRequestBean.setTempGroupId(faceToFaceCreateGroupResultBeanSecond.getTempGroupId());
			FaceToFaceHttpManager.getInstance().delFace2FaceGroupMember(FaceToFaceGroupPassword.this, delFaceToFaceGroupRequestBean, new MyHttpSimpleListener<ResultCodeBean>() {
				
				@Override
				public void onHttpFinish(ResultCodeBean r) {
				}
				
				@Override
				public void onError(HttpError err, String msg) {
				}
			});
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case NO_LOCATION:
			setErrorText(Error.NO_LOCATION);
			break;
		case IS_MAX:
			setErrorText(Error.IS_MAX);
			break;
		case CREAT_GROUP:
			// Example merge: result [A, B, placeholder] and response [B, C] become [A, B], then
			// [A, B, C], then [A, B, C, placeholder].
			if (msg.obj != null && msg.obj instanceof FaceToFaceCreateGroupResultBean) {
				faceToFaceCreateGroupResultBeanSecond = ((FaceToFaceCreateGroupResultBean) msg.obj).getValue().getValue();
				if(faceToFaceCreateGroupResultBeanSecond != null){
					if (result.size() > 0) {
						result.remove(result.size() - 1);
					}
					removeDuplicate(faceToFaceCreateGroupResultBeanSecond.getMembers());
					FaceToFaceCreateGroupNumberInfo info = new FaceToFaceCreateGroupNumberInfo();
					info.setUserName("");
					result.add(info);
					// Saves the server's update time and temp group id in the join request so the
					// next refresh and the join call send them.
					joinFaceToFaceGroupRequestBean.setUpdatetime(faceToFaceCreateGroupResultBeanSecond.getMaxUpdatetime());
					joinFaceToFaceGroupRequestBean.setTempGroupId(faceToFaceCreateGroupResultBeanSecond.getTempGroupId());
				}
				
				// Runs even when the response carried no group data, so the member panel is still
				// shown.
				updataGroupMember();
			}
			break;
		case NO_NETWORK:
			setErrorText(Error.NO_NETWORK);
			// Resets the screen and also shows a timeout toast.
			CommToastUtil.show(this, getResources().getString(R.string.dialog_timeout_tips));
			break;
		case GET_GROUP_DETAIL:
			if (msg.obj != null && msg.obj instanceof JoinFaceToFaceGroupResultBean) {
				JoinFaceToFaceGroupResultBean.JoinFaceToFaceGroupResultBeanInfo value = ((JoinFaceToFaceGroupResultBean)msg.obj).getValue();
				if(value != null){
					// Needs both the group id and the entry number from the join response; a
					// response without a value is treated as a network error.
					getGroupDetailed(value.getGroupID(),value.getEntryNum());
				} else {
					mHandler.obtainMessage(NO_NETWORK).sendToTarget();
				}
				
				}
			break;
		default:
			break;
		}
	}
	
	private void showLoadDialog(int type) {
        // Any visible dialog is dismissed before it is shown again; types 1 and 2 both set the
        // same joining message.
        if (mPd.isShowing()) {
            mPd.dismiss();
        }
        switch (type) {
            case 1:
                mPd.setMessage(R.string.group_detail_joining);
                break;
            case 2:
                mPd.setMessage(R.string.group_detail_joining);
                break;
        }
        mPd.show();
    }

	private void dismissLoadDialog() {
        if (mPd != null && mPd.isShowing()) {
            mPd.dismiss();
        }
    }
	
	
	private enum Error {

		/**
		 * A message id of -1 means there is no text; getMessage returns "" for it.
		 */
		NO_LOCATION(1, R.string.label_location_request_fail_remind), IS_MAX(2, R.string.group_member_limit),NO_NETWORK(3,-1);
		private int type;
		private int message;
		private Error(int type, int message) {
			this.type = type;
			this.message = message;
		}

		public int getType() {
			return type;
		}

		public String getMessage(Context con) {
			return  message != -1 ? con.getString(message) : "";
		}
	}

    @Override
    public void onProcessorListener(String action) {
        // Action names match case-insensitively; a refresh is sent only while the screen is
        // visible and the code is full.
        if (isShow && "UPDATE_FACE2FACE_TEMP_GROUP".equalsIgnoreCase(action)) {
        	if(passwordText.isMax()){
        		getGroup();
        	}
                
        }
    }
    
  	private void getGroupDetailed(final String jid, final String num) {
  		
  		String failMsg = null;
  		// If the group is not found locally, a hint with the entry number is passed to GroupUtil
  		// as its failure message; otherwise it gets null.
  		ImGroup group = ImGroup.queryGroupSimpleInfo(this, 1L, jid);
  		if(group == null){
  			failMsg=getString(R.string.face_to_face_owner_hint, num);
  		}
  		GroupUtil groupUtil = new GroupUtil();
  		groupUtil.getGroupDetailed(this, jid, chatType, failMsg,num, 
  				new GroupUtil.GetGroupDetailedCallBack() {
  			@Override
  			public void finish() {
  				// On success the chat opens; on error the screen resets through NO_NETWORK.
  				getGroupDetailedFinish(jid,num);
  			}
  			
  			@Override
  			public void error() {
  				mHandler.obtainMessage(NO_NETWORK).sendToTarget();
  			}
  		});
  	}
  	
  	private void getGroupDetailedFinish(String jid, String num) {
  		MoTCAgent.onEvent(FaceToFaceGroupPassword.this, getString(R.string.face_to_face), getString(R.string.face_to_face_ok));
  		
  		MoTCAgent.onEvent(FaceToFaceGroupPassword.this, getString(R.string.address_search_face_to_face), getString(R.string.face_to_face_ok));
  		
  		// The chat id is only used for the event map; an empty id skips that event, but the chat
  		// still opens.
  		String chatId = getGroupChatId(jid);
  		if(!TextUtil.isEmpty(chatId)){
  		    ArrayMap<String, Object> tyMap = MoTCAgent.getTyMap();
  	        if (tyMap != null) {
  	            tyMap.put("groupid", chatId);
  	            MoTCAgent.onEvent(FaceToFaceGroupPassword.this, getString(R.string.address_search_face_to_face), 
  	            getString(R.string.face_to_face_ok),tyMap);
  	        }
  		}
  		
  		dismissLoadDialog();
  		// Opens the chat with the group jid, the type from getType and the entry number, then
  		// closes this screen.
  		ChatActivity.actionStart(this, jid, getType(), getString(R.string.chat_title_group),"","", num);
  		finish();
  	 }
  	
  	private String getGroupChatId(String jid) {
  	    GroupSettingHttpManager httpManger = new GroupSettingHttpManager();
        GroupDetailedResult groupDetailed = httpManger.getGroupDetailed(jid);
        
        // Returns "" when there are no details or no group info.
        if (groupDetailed != null) {
            ImGroup group = groupDetailed.getValue().getGroupInfo();
            if (group != null) {
                return group.getGroupChatId();
            }
        }
        return "";
  	}
  	
  	private void removeDuplicate(List<FaceToFaceCreateGroupNumberInfo> newResult) {
  		// Appends each incoming member that result does not already contain, comparing by equals,
  		// so repeated refreshes do not duplicate members.
  		for(FaceToFaceCreateGroupNumberInfo info : newResult){
  			if(!result.contains(info)){
  				result.add(info);
  			}
  		}
  	}


    /**
     * Registers this activity with the application so onProcessorListener receives actions;
     * releaseProcessorListener clears it in onDestroy.
     */
    private void setProcessorListener() {
        ((MainApplication) getApplication()).setProcessorListener(this);
    }
    private void releaseProcessorListener() {
        ((MainApplication) getApplication()).setProcessorListener(null);
    }
    
	
}
