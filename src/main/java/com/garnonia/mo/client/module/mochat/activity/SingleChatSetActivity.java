/*
 * Shows and edits the settings for a one-to-one chat keyed by the userName extra: pinning,
 * do-not-disturb, chat background, message search, history, clearing messages, and starting a
 * group that includes this contact. onCreate reads the extras, looks up the stored contact to
 * refresh the avatar URL, builds the views, and then loads the pinned state in LoadSettingTask,
 * while initNotDisturb loads the do-not-disturb state. Pin and do-not-disturb changes go to a chat
 * manager with a listener. Its callbacks are posted through mHandler, and an updateViewAfter
 * method then closes the dialog and moves the switch only on success. Background choices come back
 * through onActivityResult, and photos are compressed in setBackground before being saved.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.google.gson.Gson;
import com.garnonia.lib.androidtools.util.CameraUtils;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.androidtools.util.Utils;
import com.garnonia.lib.commutils.CommToastUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.ImBaseActivity;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.fragment.GeneralDefaultBgSettingActivity;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.mo.client.module.mochat.util.FileUiUtil;
import com.garnonia.mo.client.module.mochat.util.ModuleChatUtils;
import com.garnonia.mo.client.module.mochat.util.VideoUtil;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mochat.view.dialog.PupDialog;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivity;
import com.garnonia.mo.client.module.mofriend.activity.SecretContactActivity;
import com.garnonia.mo.client.module.mofriend.activity.SelectContactActivity;
import com.garnonia.mo.client.module.mofriend.contact.SelectContactCreateChatNewActivity;
import com.garnonia.mo.client.module.mofriend.contact.utils.SelectContactUtils;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.RoundImageView;
import com.pingan.core.im.http.util.BitmapUtils;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.ChatProcessResult;
import com.pingan.paimkit.module.chat.bean.ChatSetting;
import com.pingan.paimkit.module.chat.listener.GroupListener;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.chat.manager.PMChatManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;
import com.pingan.paimkit.module.contact.manager.PMContactManager;
import com.pingan.paimkit.module.conversation.manager.PMConversationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 单人聊天设置
 */
@Instrumented
public class SingleChatSetActivity extends ImBaseActivity implements View.OnClickListener {

    /**
     * Display name of the peer from the title extra. It is shown in the header and used as the
     * display name when the peer is preselected for a new group.
     */
    private String title = "";
    public static final int FORRESULT_CODE = 201;
    /**
     * Created lazily by showProgressDialog and reused for every do-not-disturb change. onDestroy
     * dismisses it if it exists.
     */
    private CommonProgressDialog mProgressDialog;
    /**
     * Chat username from the intent. For names starting with "private", getUserName and the
     * add-contact handler drop the first eight characters.
     */
    private String userName;
    /**
     * Chat type extra. The code compares it with "private" and "friends" to choose picker limits,
     * analytics events and whether the history row is visible.
     */
    private String mChatType;
    private RelativeLayout moveToTopLayout;
    private RelativeLayout setBackgroundLayout;
    private RelativeLayout searchChatContentLayout;
    private RelativeLayout chatHistoryLayout;
    private Switch topChatToggleButton;
    private Switch mDoNotDisturbSwitchBtn;
    private static final String INTENT_KEY_TITLE = "intent_key_title";
    private static final String INTENT_KEY_USERNAME = "intent_key_username";
    private static final String INTENT_KEY_TYPE = "intent_key_type";
    private static final String INTENT_KEY_ICONURL = "intent_key_iconurl";
    private static final String INTENT_KEY_UMID = "intent_key_umid";
    private static final int SINGLETYPE = 6;
    private TextView clearRecordLayout;
    private TextView nickName;
    /**
     * Preset background id returned by GeneralDefaultBgSettingActivity, saved without any prefix.
     */
    private String backgroundId;
    private RoundImageView userHeadIcon;
    /**
     * Avatar URL. It starts from the intent extra and is replaced by the stored contact's image
     * path when the contact is found in the local database.
     */
    private String iconUlr;
    private String umId;
    private boolean isFriend;
    /**
     * File the camera app is told to write to. The CHOOSE_PHOTOTAKEN result reads the path from
     * this field, not from the returned intent.
     */
    private String capturePath;
    /**
     * Loading dialog shown during image compression. It is dismissed by the compression callback
     * or by onDestroy.
     */
    private Dialog commonImageDialog;
    /**
     * Loading dialog shown while a pin request is pending. It is closed in updateViewAfterSetStick
     * or in onDestroy.
     */
    private Dialog mSetTopDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The trace start and end calls bracket all of onCreate, so new setup belongs between
    	// them.
    	ActivityInfo.startTraceActivity(this.getClass().getName());
        super.onCreate(savedInstanceState);
        userName = getIntent().getStringExtra(INTENT_KEY_USERNAME);
        if(TextUtils.isEmpty(userName)){
            finish();
        }
        
        mChatType = getIntent().getStringExtra(INTENT_KEY_TYPE);
        iconUlr = getIntent().getStringExtra(INTENT_KEY_ICONURL);
        umId = getIntent().getStringExtra(INTENT_KEY_UMID);
        title = getIntent().getStringExtra(INTENT_KEY_TITLE);
        // The contact lookup uses the name returned by getRealFriendsUsername and runs before
        // initView. This order matters because initView loads the avatar from iconUlr, and the
        // add-contact handler later passes mContact to the new picker.
        mContact = PMContactManager.getInstance().getUserInfoFromDB(ModuleChatUtils.getRealFriendsUsername(userName));
        if (mContact != null){
            iconUlr = mContact.getImagePath();
        }

        // initView must run before setListener, which attaches listeners to the views initView
        // finds. The settings task starts last, so its onPostExecute finds topChatToggleButton
        // already assigned.
        initView();
        setListener();
        new LoadSettingTask().executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR);

      	ActivityInfo.endTraceActivity(this.getClass().getName());
    }

    /**
     * Inflates the layout, caches the rows and switches, shows the peer name and avatar, wires the
     * add-contact and avatar handlers, and starts the do-not-disturb load.
     */
    private void initView() {
        setContentView(R.layout.single_chatset_content);
        setTitle(R.string.singlechatset);

        LinearLayout addContactLayout = (LinearLayout) findViewById(R.id.chat_set_add_contact);
        addContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	CrashTrail.getInstance().onClickEventEnter(v, SingleChatSetActivity.class);
                String userJid =userName;
                // Drops the first eight characters of a name starting with "private". For example,
                // "private_bob" becomes "bob".
                if (userName.startsWith("private")){
                    userJid =userJid.substring(8);
                }
                String selectData = "";
                // The peer is preselected only when it is not the logged-in user. Otherwise
                // selectData stays an empty string and the picker opens with nothing chosen.
                if (!PMDataManager.getInstance().getUsername().equals(userJid)) {
                    // The preselection is a one-entry list for the peer, turned into JSON with
                    // Gson so it can travel as the picker's string argument.
                    List<UiSelectContactData> selectContactList = new ArrayList<UiSelectContactData>();
                    UiSelectContactData data = new UiSelectContactData();
                    data.headImageUrl = iconUlr;
                    data.display = title;
                    data.headImageResId = R.drawable.ic_contact_head_default;
                    data.jid = userJid;
                    FriendsContact fc = new FriendsContact();
                    fc.setId(1);
                    fc.setNickname(title);
                    fc.setUsername(userJid);
                    data.fc= fc;
                    selectContactList.add(data);
                    Gson gson = new Gson();
                    selectData = gson.toJson(selectContactList);
                }
                	
                // The picker type is kept in a local, so the mChatType field keeps its value for
                // later checks for "private" in this activity.
                if (SelectContactUtils.isNewSelectContact){
                	/*新版选择联系人创建群的流程*/
                    String selectType;
                    // A "private" chat opens the picker with type "limit"; every other type gets
                    // "no_limit".
                    if ("private".equals(mChatType)){
                        selectType = "limit";
                    } else {
                        selectType = "no_limit";
                    }
                    SelectContactCreateChatNewActivity.actionStart(SingleChatSetActivity.this, selectType, selectData,mContact);
                } else{
                    // The older pickers split by chat type: "private" opens SecretContactActivity
                    // and the rest open SelectContactActivity. Both get the same selectData and
                    // SINGLETYPE.
                    if ("private".equals(mChatType)){
                        SecretContactActivity.actionStart(SingleChatSetActivity.this, "limit", selectData, 1, SINGLETYPE);
                        MoTCAgent.onEvent(SingleChatSetActivity.this,getString(R.string.eventid_singleprivate_setting),getString(R.string.labelid_singlechat_setting_upgroup));
    
                    }else{
                        SelectContactActivity.actionStart(SingleChatSetActivity.this, "no_limit", selectData, 1, SINGLETYPE);
                        MoTCAgent.onEvent(SingleChatSetActivity.this,getString(R.string.eventid_singlechat_setting),getString(R.string.labelid_singleprivate_upgroup));
    
                    }
                }
                
            }
        });
        moveToTopLayout = (RelativeLayout) findViewById(R.id.move_to_top);
        setBackgroundLayout = (RelativeLayout) findViewById(R.id.set_background);
        searchChatContentLayout = (RelativeLayout) findViewById(R.id.search_chat_content);
        chatHistoryLayout = (RelativeLayout) findViewById(R.id.chat_history_rl);
        clearRecordLayout = (TextView) findViewById(R.id.clear_record);
        topChatToggleButton = (Switch) findViewById(R.id.cs_updatatoggle);
        mDoNotDisturbSwitchBtn = (Switch) findViewById(R.id.cs_do_not_disturb_switch);
        nickName = (TextView) findViewById(R.id.user_name);
        nickName.setText(title);
        userHeadIcon = (RoundImageView) findViewById(R.id.user_head_image);
        userHeadIcon.setType(0);
        RoundImageView iv_add_contact = (RoundImageView) findViewById(R.id.iv_add_contact);
        iv_add_contact.setType(0);
        userHeadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	CrashTrail.getInstance().onClickEventEnter(v, SingleChatSetActivity.class);
                // Opens the profile for the name returned by getRealFriendsUsername, the same name
                // used for the contact lookup in onCreate.
                String ak = ModuleChatUtils.getRealFriendsUsername(userName);
                PersonInfoActivity.actionStart(SingleChatSetActivity.this, ak, true);
                if ("friends".equals(mChatType)){
                    MoTCAgent.onEvent(SingleChatSetActivity.this,getString(R.string.eventid_singlechat_setting),getString(R.string.labeild_singlechat_setting_head));
                } else if ("private".equals(mChatType)){
                    MoTCAgent.onEvent(SingleChatSetActivity.this,getString(R.string.eventid_privatesinglechat_setting),getString(R.string.labeild_privatesinglechat_setting_head));
                }
            }
        });
        PAImage.getInstance(this).loadImageUrl(iconUlr,userHeadIcon, R.drawable.ic_contact_head_default);
        // For "private" chats the history row is GONE, so the listener set on it in setListener
        // never fires there.
        if ("private".equals(mChatType)){
            chatHistoryLayout.setVisibility(View.GONE);
        }
        // Starts the do-not-disturb load here, separately from the pin load started at the end of
        // onCreate.
        initNotDisturb();
    }

    /**
     * Routes the rows to this activity's onClick. The add-contact row and the avatar already have
     * their own listeners from initView.
     */
    private void setListener() {
        moveToTopLayout.setOnClickListener(this);
        setBackgroundLayout.setOnClickListener(this);
        searchChatContentLayout.setOnClickListener(this);
        chatHistoryLayout.setOnClickListener(this);
        clearRecordLayout.setOnClickListener(this);
        findViewById(R.id.single_chat_msg_switch_rl).setOnClickListener(this);
    }

    /**
     * Starts the screen without icon, umId or title extras, so title is null and the header name
     * is empty. The avatar then depends on the contact being found in the database.
     */
    public static void actionChatset(Activity context, String userName,String moChatType) {
        Intent intent = new Intent(context, SingleChatSetActivity.class);
        intent.putExtra(INTENT_KEY_USERNAME, userName);
        intent.putExtra(INTENT_KEY_TYPE, moChatType);
        context.startActivity(intent);
    }
    
    /**
     * Starts the screen for a result under the caller's code. The caller gets RESULT_OK only after
     * the messages are cleared in the clear-record confirm handler.
     */
    public static void actionChatsetForResult(Activity context, String userName,String moChatType,String iconUrl,String umId,String title,int code) {
        Intent intent = new Intent(context, SingleChatSetActivity.class);
        intent.putExtra(INTENT_KEY_USERNAME, userName);
        intent.putExtra(INTENT_KEY_TYPE, moChatType);
        intent.putExtra(INTENT_KEY_ICONURL, iconUrl);
        intent.putExtra(INTENT_KEY_UMID, umId);
        intent.putExtra(INTENT_KEY_TITLE, title);
        context.startActivityForResult(intent, code);
    }
    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, this);
        // Handles the rows wired in setListener; any other id falls through without action.
        switch (v.getId()) {
            case R.id.move_to_top:
            	// The dialog is shown before the request and closed in updateViewAfterSetStick.
            	// The switch is not toggled here, only after success, so a failed request leaves
            	// it unchanged.
            	mSetTopDialog = DialogFactory.getLoadingDialog(this, "正在设置");
            	DialogFactory.showDialog(mSetTopDialog);
                // Requests the opposite of the current state. For example, a checked switch asks
                // to unpin (false).
                setStick(!topChatToggleButton.isChecked());
                break;
            case R.id.single_chat_msg_switch_rl:
                // The switch shows the inverse of the stored disturb flag (see initNotDisturb).
                // This passes the switch's new state, and setMsgDisturbSwitch inverts it again for
                // the manager.
                setMsgDisturbSwitch(!mDoNotDisturbSwitchBtn.isChecked());
                break;
            case R.id.chat_history_rl:
                // History always opens with the "friends" type, whatever mChatType is.
                ChatHistoryActivity.actionStart(this, userName, "friends", title);
                if ("friends".equals(mChatType)){
                    MoTCAgent.onEvent(this,getString(R.string.eventid_singlechat_setting),getString(R.string.labelid_singlechat_setting_history));
                }
                break;
            case R.id.set_background:
                // Popup positions map to 0 for a preset background, 1 for the camera and 2 for the
                // album. Each result comes back to onActivityResult under its own request code.
                showPup("5", new PupDialog.PupEvent() {
                    @Override
                    public void itemOnClick(PupDialog pupDialog, View view, int position) {
                        pupDialog.dismiss();
                        switch (position) {
                            case 0:
                                Intent intent = new Intent(SingleChatSetActivity.this, GeneralDefaultBgSettingActivity.class);
                                intent.putExtra("extra_username", userName);
                                startActivityForResult(intent, CHOOSE_DEFAULT);
                                break;
                            case 1:
                                // Without a usable camera, a toast is shown and the break exits
                                // before any intent or capturePath is set.
                                if (!CameraUtils.isCameraCanUse()) {
                                    CommToastUtil.show(SingleChatSetActivity.this, getString(R.string.permission_check_camera));
                                    break;
                                }
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // A timestamped name under the user's capture cache gives each
                                // shot a new file.
                                capturePath = FileUiUtil.getUserCaptureCacheFilePath(userName, String.valueOf(System.currentTimeMillis()));
                                File imgFile = new File(capturePath);
                                // Creates the parent folder so the camera app can write the file.
                                // A failure here is only printed, and the capture still starts.
                                try {
                                    FileUiUtil.checkDirectory(imgFile.getParentFile());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Uri photoUri = Uri.fromFile(imgFile);
                                // EXTRA_OUTPUT tells the camera app to write the full image to
                                // photoUri instead of returning it in the result intent.
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                takePictureIntent.putExtra("android.intent.extra.screenOrientation", 1);
                                startActivityForResult(takePictureIntent, CHOOSE_PHOTOTAKEN);
                                break;
                            case 2:
                                Intent albumIntent = new Intent(Intent.ACTION_PICK);
                                // Picks from the external image collection with any image MIME
                                // type. The returned Uri is turned into a file path in
                                // onActivityResult.
                                albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(albumIntent, CHOOSE_TAKE_PICTURE);
                                break;
                        }
                    }
                });
                if ("private".equals(mChatType)){
                    MoTCAgent.onEvent(SingleChatSetActivity.this,getString(R.string.eventid_singleprivate_setting),getString(R.string.labelid_singlechat_setting_setbg));
                }else{
                    MoTCAgent.onEvent(SingleChatSetActivity.this,getString(R.string.eventid_singlechat_setting),getString(R.string.labelid_singleprivate_setbg));
                }

                break;
            case R.id.search_chat_content:
                serchChatContent();
                if ("private".equals(mChatType)){
                    MoTCAgent.onEvent(SingleChatSetActivity.this,getString(R.string.eventid_singleprivate_setting),getString(R.string.labelid_singlechat_setting_serchmsg));
                }else{
                    MoTCAgent.onEvent(SingleChatSetActivity.this,getString(R.string.eventid_singlechat_setting),getString(R.string.labelid_singleprivate_serchmsg));
                }
                break;
            case R.id.clear_record:
                DialogFactory.showConfirmDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, SingleChatSetActivity.class);
                        // The clear time is stored before the messages are deleted, whether or not
                        // the delete then succeeds.
                        PMConversationManager.getInstance().setClearTime(userName, System.currentTimeMillis());
                        //清空聊天记录
                        if (PMChatBaseManager.getInstace().deleteAllChatMessage(userName, "friends")) {
                            //更新聊天列表
                            setResult(Activity.RESULT_OK);
                            // Only a successful delete reaches here, so RESULT_OK and the reload
                            // flag on the chat session for userName and mChatType are set
                            // together.
                            PMChatBaseManager.getInstace().createChatSession(userName, mChatType).setNeedReload(true);
                        }
                    }
                }, null, getResources().getString(R.string.dialog_clear_msg_chat), getResources().getString(R.string.sure), getResources().getString(R.string.cancel));
                if ("private".equals(mChatType)){
                    MoTCAgent.onEvent(SingleChatSetActivity.this,getString(R.string.eventid_singleprivate_setting),getString(R.string.labelid_singlechat_setting_cleanmsg));
                }else{
                    MoTCAgent.onEvent(SingleChatSetActivity.this,getString(R.string.eventid_singlechat_setting),getString(R.string.labelid_singleprivate_cleanmsg));
                }
                break;
        }
    }
    
    private void setStick(final boolean isStick) {
    	
    	// isStick is final so the posted runnables can read it. Both outcomes are posted through
    	// mHandler so the view work runs on that handler's thread, not the listener's.
    	PMChatBaseManager.getInstace().setStick(userName, isStick, new GroupListener() {
			
			@Override
			public void onExecuteSuccess(int code) {
				if( mHandler != null ){
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							updateViewAfterSetStick(isStick, true);
						}
					});
				}
			}
			
			@Override
			public void onExecuteError(int code, ChatProcessResult result) {
				if( mHandler != null ){
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							updateViewAfterSetStick(isStick , false);
						}
					});
				}
			}
		});
    }
    
    /**
     * Always closes the pin dialog first. On success it moves the switch to the requested state
     * and logs the event; on failure it only shows a retry toast, leaving the switch as it was.
     */
    private void updateViewAfterSetStick(boolean isStick , boolean success){
    	DialogFactory.dismissLoadingDialog(mSetTopDialog);
    	if(success){
    		topChatToggleButton.setChecked(isStick);
    		if ("private".equals(mChatType)){
                MoTCAgent.onEvent(this,getString(R.string.eventid_singleprivate_setting),getString(R.string.labelid_singlechat_setting_chattop));
            }else{
                MoTCAgent.onEvent(this,getString(R.string.eventid_singlechat_setting),getString(R.string.labelid_singleprivate_chattop));
            }
    	}else{
    		Toast.makeText(this, getString(R.string.setting_switch_fail_retry), Toast.LENGTH_SHORT).show();
    	}
    }

    private void updataTog(Switch switchButton, Boolean mess_flag) {
        // Sets topChatToggleButton from the loaded flag; the switchButton argument is not read.
        topChatToggleButton.setChecked(mess_flag);
    }

    /**
     * Loads the disturb flag for the prefix-stripped name and shows its inverse. A stored true
     * leaves the switch unchecked, and a stored false checks it.
     */
    private void initNotDisturb(){
        new AsyncTask<Void, Void, Boolean>(){

            @Override
            protected Boolean doInBackground(Void... params) {
                return PMChatManager.getInstance().getMsgDisturbSwitch(getUserName());
            }

            @Override
            protected void onPostExecute(Boolean result) {
                mDoNotDisturbSwitchBtn.setChecked(!result);
            }
        }.executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR);

    }
    /**
     * 搜索聊天内容
     */
    private void serchChatContent() {
        // Passes the full userName, keeping any "private" prefix, along with the chat type and
        // title.
        ChatSearchContentActivity.actionStart(this, userName, mChatType, title, false);
    }

    /**
     * Reads the stored chat setting for the full userName and, when one exists, shows its pinned
     * flag. A null setting leaves the switch as it was.
     */
    class LoadSettingTask extends AsyncTask<Void, Void, ChatSetting> {
        @Override
        protected ChatSetting doInBackground(Void... voids) {
            return PMChatManager.getInstance().getChatSetting(userName);
        }

        @Override
        protected void onPostExecute(ChatSetting chatSetting) {
            super.onPostExecute(chatSetting);
            if (chatSetting != null) {
                updataTog(topChatToggleButton, chatSetting.isStick());
            }
        }
    }

    @Override
    protected void onStop() {
    	ActivityInfo.stopActivity();
        super.onStop();
    }

    /**
     * Request codes for the three background sources; onActivityResult routes on them.
     */
    private static final int CHOOSE_DEFAULT = 1;
    private static final int CHOOSE_PHOTOTAKEN = 2;
    private static final int CHOOSE_TAKE_PICTURE = 3;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so the background stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_DEFAULT:
                    // Preset choices save the returned id as is, while photo choices are saved in
                    // setBackground as "file:" plus a path. This keeps the two kinds apart in the
                    // stored value.
                    backgroundId = data.getStringExtra("extra_background_id");
                    PMChatManager.getInstance().setChatBackground(userName,backgroundId);
                    break;
                case CHOOSE_PHOTOTAKEN:
                    // Camera results use the path saved in capturePath before the camera started,
                    // not the returned intent.
                    setBackground(capturePath);
                    break;
                case CHOOSE_TAKE_PICTURE:
                    // Album results need the picked Uri. VideoUtil.getPath turns it into a file
                    // path for compression.
                    if (data != null) {
                        String path = VideoUtil.getPath(SingleChatSetActivity.this, data.getData());
                        setBackground(path);
                    }
                    break;
            }
        }
    }
    private void setBackground(String sourceImagePath){
        // The compression dialog is shown before the work starts and closed in the callback.
        commonImageDialog = DialogFactory.getLoadingDialog(this,R.string.common_image_compress_doing);
        commonImageDialog.show();
        // Compresses the source image against the screen width and height into the user image
        // cache. The callback receives the path of the result.
        BitmapUtils.compressBitmap(FileUiUtil.RESOURCE_USER_IMAGE_CACHE_PATH,
                sourceImagePath,
                Utils.getScreenWidth(this),
                Utils.getScreenHeight(this),
                new BitmapUtils.CompressBitmapCallback() {
                    @Override
                    public void compress(final String path) {
                        // The result is posted through mHandler, and the destroyed check stops it
                        // after onDestroy, where the dialog has already been dismissed.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (destroyed)return;
                                if (commonImageDialog != null && commonImageDialog.isShowing()) {
                                    commonImageDialog.dismiss();
                                }
                                // An empty result path is treated as failure, so an error dialog
                                // is shown and nothing is saved.
                                if (TextUtils.isEmpty(path)) {
                                    DialogFactory.warningDialog(SingleChatSetActivity.this,R.string.clip_error);
                                } else {
                                    // A compressed file at /a/b.jpg, for example, is stored as
                                    // "file:/a/b.jpg".
                                    PMChatManager.getInstance().setChatBackground(userName,"file:" + path);
                                    CommonUtils.ShowToastMsg(getApplicationContext(), getString(R.string.setting_set_background_success), Toast.LENGTH_SHORT);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Contact loaded from the local database in onCreate. It is null when not found and is passed
     * to the new-style picker.
     */
    private FriendsContact mContact;
    
    /**
     * Set in onDestroy and checked by the compression callback, so a late result does not touch
     * the closed screen.
     */
    private boolean destroyed =false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here covers requests still pending, including the progress dialog that
        // updateViewAfterSetMsgSwitch skips once the activity is finishing.
        destroyed = true;
        DialogFactory.dismissLoadingDialog(mSetTopDialog);
        DialogFactory.dismissLoadingDialog(commonImageDialog);
        if (mProgressDialog != null) {
            UiUtilities.dismissDialog(mProgressDialog);
        }
    }

    /** 去掉私聊前缀后的用户名 */
    private String getUserName() {
        // Drops the first eight characters when the name starts with "private", so "private_bob"
        // gives "bob". Null, empty and other names come back unchanged.
        return (!TextUtils.isEmpty(userName) && userName.startsWith("private")) ? userName.substring(8) : userName;
    }

    private void setMsgDisturbSwitch(final boolean msgSwitch) {
        // The local shadows the field, so the request below uses the stripped name.
        final String userName = getUserName();
        showProgressDialog(getString(R.string.group_chat_setting));
        MoTCAgent.onEvent(this,getString(R.string.eventid_singlechat_setting),getString(R.string.labelid_singlechat_setting_disturb));
        // The manager gets the inverse of msgSwitch to match the inverted display in
        // initNotDisturb. For example, tapping an unchecked switch gives msgSwitch true and sends
        // false. msgSwitch itself goes to the view update.
        PMChatManager.getInstance().setMsgDisturbSwitch(userName, !msgSwitch, new PMChatManager.SingleChatListener() {
            @Override
            public void onExecuteSuccess(int code) {
                SingleChatSetActivity.this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateViewAfterSetMsgSwitch(true,msgSwitch);
                    }
                });
            }

            @Override
            public void onExecuteError(int code, ChatProcessResult result) {
                SingleChatSetActivity.this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateViewAfterSetMsgSwitch(false,msgSwitch);
                    }
                });
            }
        });
        
    }


    /**
     * Reuses one dialog for the activity's lifetime and shows it only when it is not already
     * showing, so repeated requests update the message instead of stacking dialogs.
     */
    private void showProgressDialog(String message) {

        if (mProgressDialog == null) {
            mProgressDialog = new CommonProgressDialog(this);
        }
        mProgressDialog.setMessage(message);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }
    /**更新界面上的消息免打扰开关*/
    private void updateViewAfterSetMsgSwitch(boolean success,boolean isOn){
        // A finishing activity skips the dialog and toast; onDestroy still dismisses the progress
        // dialog.
        if (isFinishing()){
            return;
        }
        UiUtilities.dismissDialog(mProgressDialog);
        if (success){
            Toast.makeText(this,R.string.modify_success, Toast.LENGTH_SHORT).show();
            // The switch moves only on success; on failure it keeps its earlier state.
            mDoNotDisturbSwitchBtn.setChecked(isOn);
        } else {
            Toast.makeText(this, R.string.modify_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
