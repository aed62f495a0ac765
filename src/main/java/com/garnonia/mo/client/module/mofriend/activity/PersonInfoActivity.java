/*
 * Shows a person's profile card, starting from a cached FriendsContact and/or a user-info id or
 * username passed in the Intent. When the update flag is set, onCreate asks the enterprise
 * presenter (for an id) or the user-info presenter (for a username) for fresh data. Each
 * successful callback builds a new contact, stores it through PMContactManager and posts
 * MSG_REFRESH_PERSON_INFO, and handleMessage then re-runs setData. setData uses the senior-manager
 * flags of the viewer and of the viewed person to decide which chat entries, save and send-card
 * actions and contact fields are shown or masked. It also rebuilds the vcard that the send-card
 * action forwards.
 */
package com.garnonia.mo.client.module.mofriend.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.BitmapUtils;
import com.garnonia.lib.androidtools.util.ComUIUtiles;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.module.enterprise.bean.EnterpriseInfo;
import com.garnonia.mo.client.module.enterprise.bean.EnterprisePersonInfoBean;
import com.garnonia.mo.client.module.enterprise.listener.QueryPersonInfoFromEnterpriseListener;
import com.garnonia.mo.client.module.enterprise.listener.UserInfoResponseListener;
import com.garnonia.mo.client.module.enterprise.presenter.EnterprisePresenter;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.activity.ForwardMessageActivity;
import com.garnonia.mo.client.module.mologin.bean.UserInfoBean;
import com.garnonia.mo.client.module.mologin.presenter.UserInfoPresenter;
import com.garnonia.mo.client.module.moworkmain.util.MoUtilites;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.RoundImageView;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageVcard;
import com.pingan.paimkit.module.contact.bean.ContactProcessResult;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.listener.FriendProcessListener;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import java.util.List;

@Instrumented
public class PersonInfoActivity extends BaseActivity implements
		View.OnClickListener, QueryPersonInfoFromEnterpriseListener,
		UserInfoResponseListener, FriendProcessListener {
	private static final String TAG = PersonInfoActivity.class.getSimpleName();

	/**
	 * Extra keys read by getIntentData. Neither actionStart puts INTENT_KEY_CONTACT, so a caller
	 * that wants a contact shown immediately must add a Serializable FriendsContact under that key
	 * itself.
	 */
	public static final String INTENT_KEY_USER_INFO_ID = "intent_key_user_info_id";

	public static final String INTENT_KEY_USERNAME = "intent_key_username";

	public static final String INTENT_KEY_IS_NEED_UPDATE = "intent_key_is_need_update";

	public static final String INTENT_KEY_CONTACT = "intent_key_contact";

	/**
	 * Handler codes handled in handleMessage. 200 redraws the whole profile through setData, and
	 * 201 shows only the name and avatar and hides the detail rows.
	 */
	private static final int MSG_REFRESH_PERSON_INFO = 200;

	private static final int MSG_REFRESH_PERSON_INFO_FOR_KICK = 201;

	/**
	 * Looks the person up by username, and the caller decides whether the server is queried.
	 */
	public static void actionStart(Context context, String username, boolean isNeedUpdate) {
		Intent intent = new Intent(context, PersonInfoActivity.class);
		intent.putExtra(INTENT_KEY_USERNAME, username);
		intent.putExtra(INTENT_KEY_IS_NEED_UPDATE, isNeedUpdate);
		context.startActivity(intent);
	}

	/**
	 * Always forces a refresh. Because userInfoId is non-empty, onCreate takes the enterprise
	 * query path, and the answer comes back in onQueryPersonInfoFinish.
	 */
	public static void actionStart(Context context, String userInfoId) {
		Intent intent = new Intent(context, PersonInfoActivity.class);
		intent.putExtra(INTENT_KEY_USER_INFO_ID, userInfoId);
		intent.putExtra(INTENT_KEY_IS_NEED_UPDATE, true);
		context.startActivity(intent);
	}

	private LinearLayout departmentGroupContainer;
	private ProgressDialog loadingDialog;

	private TextView mTvNickName;

	private TextView mTvCompanyName;// 公司名称

	private TextView mTvPersonJob;
	private TextView mTvEmail;
	private TextView mTvPhone;
	private TextView mTvCode;
	private View mSavePhone;
	/**
	 * Stays null until setAddContainerVisible inflates the ViewStub, and that null check keeps
	 * inflation to one time.
	 */
	private View mOtherPersonAddContainer;

	private View mCodeDividerView;
	/**
	 * The person currently displayed. Each successful query callback replaces it before posting a
	 * refresh, and handleMessage, onClick, createChat and addPersonInfo2Phone read it.
	 */
	private FriendsContact contact;
	/**
	 * Built at the end of setData, so it stays null until a contact has been displayed.
	 */
	private ChatMessageVcard chatMessageVcard;
	// 是否需要重新查询用户资料
	// true 需要
	// false 不需要
	private boolean isQueryDataFromServer;
	private String username;
	private String userInfoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		PALog.i("updateUserInformation","PersonInfoActivity onCreate:" + PMDataManager.getInstance().getUserInformation().getNickname());
		// FLAG_SECURE stops screenshots and screen recording of this window, because it holds
		// contact details.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_person_info_layout);
		setMainStatusBar();
		// setStatusBarColor exists only from API 21, which is why the call is guarded.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.parseColor("#000000"));
		}
		// initView must run before setListener and setData, because both of them use the views it
		// looks up.
		getIntentData();
		initView();
		setListener();
		showDialog();
		// A cached contact is drawn at once, and its username replaces the extra so that a later
		// server lookup by username uses the contact's name.
		if (contact != null) {
			setData(contact);
			username = contact.getUserName();
		}
		if (isQueryDataFromServer) {
			// A user-info id takes precedence over a username. For example, actionStart(ctx,
			// "123") queries the enterprise service, while actionStart(ctx, "alice", true) calls
			// getUserInfo("alice").
			if (!TextUtils.isEmpty(userInfoId)) {
				EnterprisePresenter.getInstance().queryEnterprisePersonInfo(userInfoId, this);
			} else {
				UserInfoPresenter.getInstance().getUserInfo(username, this);
			}
		}
		ActivityInfo.endTraceActivity(getClass().getName());

	}

	private void getIntentData() {
		contact = (FriendsContact) getIntent().getSerializableExtra(INTENT_KEY_CONTACT);
		// The flag defaults to true, so a launch that carries only a contact still fetches fresh
		// data.
		isQueryDataFromServer = getIntent().getBooleanExtra(INTENT_KEY_IS_NEED_UPDATE, true);
		username = getIntent().getStringExtra(INTENT_KEY_USERNAME);
		userInfoId = getIntent().getStringExtra(INTENT_KEY_USER_INFO_ID);
	}

	private void setListener() {
		mIvHeadIcon.setOnClickListener(this);
		findViewById(R.id.iv_person_back).setOnClickListener(this);
		findViewById(R.id.btn_normal_chat).setOnClickListener(this);
		findViewById(R.id.btn_limit_chat).setOnClickListener(this);
		findViewById(R.id.rl_phone_container).setOnClickListener(this);
	}

	private TextView mTvLimitTip;
	private RoundImageView mIvHeadIcon;
	private View mEmailDividerView;
	private View mDividerView;
	private View mPhoneDividerView;
	private View mChatEnterContainer;
	private View mEmailContainer;
	private View mPhoneContainer;
	private View mCodeContainer;

	private void initView() {
		View rootView = findViewById(R.id.rl_person_info_root);
		// Renders the logged-in user's nickname into a bitmap that becomes the root view's
		// background.
		Bitmap roundBitmap = BitmapUtils.drawTextToBitmap(this, PMDataManager
				.getInstance().getNickname(), 16, "#0c000000", false);
		rootView.setBackgroundDrawable(new BitmapDrawable(getResources(),
				roundBitmap));
		mIvHeadIcon = (RoundImageView) findViewById(R.id.iv_info_photo);
		mIvHeadIcon.setType(0);
		mTvNickName = (TextView) findViewById(R.id.tv_person_name);
		mTvCompanyName = (TextView) findViewById(R.id.tv_company);
		mTvPersonJob = (TextView) findViewById(R.id.tv_person_job);
		departmentGroupContainer = (LinearLayout) findViewById(R.id.ll_person_department_container);
		mTvEmail = (TextView) findViewById(R.id.tv_person_email);
		mTvPhone = (TextView) findViewById(R.id.tv_person_phone);
		mTvCode = (TextView) findViewById(R.id.tv_person_code);
		mChatEnterContainer = findViewById(R.id.rl_chat_enter_container);
		mDividerView = findViewById(R.id.view_divider);
		mEmailDividerView = findViewById(R.id.view_email_divider);
		mPhoneDividerView = findViewById(R.id.view_phone_divider);
		mCodeDividerView = findViewById(R.id.view_code_divider);
		mEmailContainer = findViewById(R.id.rl_email_container);
		mPhoneContainer = findViewById(R.id.rl_phone_container);
		mCodeContainer = findViewById(R.id.rl_code_container);
		mTvLimitTip = (TextView) findViewById(R.id.tv_limit_tip);
	}

	private void setData(FriendsContact contact) {
		setHeadInfo(contact);
		String curname = PMDataManager.getInstance().getUsername();
		// Compares the logged-in username with the contact's username to detect the viewer's own
		// profile.
		boolean isMyself = curname.equals(contact.getUserName());
		// 判断自己和对方是否是高管：对方是高管而自己不是时，隐藏对方的联系信息
		boolean selfManager = false;
		// The viewer's own senior-manager flag comes from the local contact store. If there is no
		// row, the viewer is treated as not a manager.
		FriendsContact userInfoFromDB = PMContactManager.getInstance()
				.getUserInfoFromDB(curname);
		if (userInfoFromDB != null) {
			selfManager = userInfoFromDB.getSeniorManager();
		}
		boolean manager = contact.getSeniorManager();
		// For another person, both the add/send-card container and the chat entry are set up, with
		// the target's manager flag as the first argument and the viewer's flag as the second. On
		// the viewer's own profile the chat entry is hidden and the add container is never
		// inflated.
		if (!isMyself) {
			if (manager) {
				setAddContainerVisible(true, selfManager);
				showChatEnter(true, selfManager);
			} else {
				setAddContainerVisible(false, selfManager);
				showChatEnter(false, selfManager);
			}
		} else {
			ComUIUtiles.setVisibilitySafe(mChatEnterContainer, View.GONE);
		}
		getWindow()
				.getDecorView()
				.findViewById(android.R.id.content)
				.setBackgroundResource(R.drawable.bg_status_bar_me);
		mTvCompanyName.setText(contact.getCompanyName());
		mTvPersonJob.setText(contact.getJob());

		createDepartmentView(contact);
		String mobilePhone = contact.getMobilePhone();
		// For example, when a non-manager views a manager, the phone, email and code fields all
		// read "******". In every other case, the setters below show the real value, or "-" when
		// it is empty.
		if (!isMyself && manager) {// 对方是高管
			if (selfManager) {// 自己是高管,真实数据
				setMobilePhone(mobilePhone);
				setEmail(contact);
				setEmployNo(contact);
			} else {// 自己不是高管
				mTvPhone.setText("******");
				mTvEmail.setText("******");
				mTvCode.setText("******");
			}
		} else {// 本人或对方不是高管
			setMobilePhone(mobilePhone);
			setEmail(contact);
			setEmployNo(contact);
		}

		// The vcard is rebuilt on every redraw, so send-card always forwards the contact that is
		// currently shown.
		getChatMessageCard(contact);
	}

	private void createDepartmentView(FriendsContact contact) {
		// Clearing first stops a refresh from appending a second set of department rows.
		departmentGroupContainer.removeAllViews();
		List<String> orgNameList = contact.getOrgNameList();
		if (orgNameList == null || orgNameList.size() == 0) {
			return;
		}
		int itemCount = orgNameList.size();
		for (int index = 0; index < itemCount; index++) {
			String orgName = orgNameList.get(index);
			// The loop stops at the first empty name, so ["Sales", "", "East"] shows only "Sales".
			if (TextUtils.isEmpty(orgName)) {
				break;
			}
			LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.person_department_item,
							departmentGroupContainer, false);
			TextView textView = (TextView) linearLayout
					.findViewById(R.id.tv_person_department);
			textView.setText(orgName);
			departmentGroupContainer.addView(linearLayout);
		}
	}

	/**
	 * An empty or null email shows "-", as the employee number does in setEmployNo.
	 */
	private void setEmail(FriendsContact contact) {
		if (TextUtils.isEmpty(contact.getEmail())) {
			mTvEmail.setText("-");
		} else {
			mTvEmail.setText(contact.getEmail());
		}
	}

	private void setEmployNo(FriendsContact contact) {
		String employmentNo = contact.getEmploymentNo();
		mTvCode.setText(TextUtils.isEmpty(employmentNo) ? "-" : employmentNo);
	}

	@TargetApi(21)
	private void setMobilePhone(String mobilePhone) {
		if (!TextUtils.isEmpty(mobilePhone)) {
			// From API 21 the region-aware formatNumber(number, "CN") is used, and older devices
			// use the single-argument form. @TargetApi lets the newer call pass lint.
			String formatNumber = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
					? PhoneNumberUtils.formatNumber(mobilePhone, "CN")
					: PhoneNumberUtils.formatNumber(mobilePhone);
			mTvPhone.setText(formatNumber);
		} else {
			mTvPhone.setText("-");
		}
	}

	private void setHeadInfo(FriendsContact contact) {
		mTvNickName.setText(contact.getNickname());
		// The default contact drawable is passed along with the image URL for the head icon.
		PAImage.getInstance().loadImageUrl(contact.getImagePath(), mIvHeadIcon,
				R.drawable.ic_contact_head_default);
	}

	private String show3Latter(String name) {
		if (!TextUtils.isEmpty(name)) {
			if (name.length() > 3) {
				name = name.substring(0, 3) + "\u2026";
			}
		} else {
			name = "";
		}
		return name;
	}

	/**
	 * button is the target's manager flag and manager is the viewer's flag. For a manager target,
	 * chat is offered only if the viewer is a manager or has the white-list flag, and otherwise
	 * the limit tip shows instead. For a non-manager target, chat always shows.
	 */
	private void showChatEnter(boolean button, boolean manager) {
		if (button) {
			boolean whiteListFlag = PMDataManager.getInstance().getUserInformation().isWhiteListFlag();
			if (manager || whiteListFlag) {
				ComUIUtiles.setVisibilitySafe(mChatEnterContainer, View.VISIBLE);
				ComUIUtiles.setVisibilitySafe(mTvLimitTip, View.GONE);
			} else {
				ComUIUtiles.setVisibilitySafe(mChatEnterContainer, View.GONE);
				ComUIUtiles.setVisibilitySafe(mTvLimitTip, View.VISIBLE);
			}
		} else {
			ComUIUtiles.setVisibilitySafe(mChatEnterContainer, View.VISIBLE);
			ComUIUtiles.setVisibilitySafe(mTvLimitTip, View.GONE);
		}
	}

	private void setAddContainerVisible(boolean button, boolean manager) {
		if (mOtherPersonAddContainer == null) {
			// After inflate the stub is replaced in the hierarchy, so findViewById returns null
			// for it on later calls. The inflated views are looked up just after inflation and
			// cached in fields.
			ViewStub viewStub = (ViewStub) findViewById(R.id.vs_person_add);
			if (viewStub != null) {
				viewStub.inflate();
				mOtherPersonAddContainer = findViewById(R.id.ll_other_person_add_container);
				mSavePhone = findViewById(R.id.rl_add_contact_container);
				mSavePhone.setOnClickListener(this);
				findViewById(R.id.rl_send_card_container).setOnClickListener(this);
			}
		}
		ComUIUtiles.setVisibilitySafe(mOtherPersonAddContainer, View.VISIBLE);
		// Save-to-phone shows whenever the viewer is a manager. Otherwise it is hidden only for a
		// manager target, so a non-manager viewing a manager cannot save the number.
		if (manager) {
			ComUIUtiles.setVisibilitySafe(mSavePhone, View.VISIBLE);
		} else {
			ComUIUtiles.setVisibilitySafe(mSavePhone, button ? View.GONE : View.VISIBLE);

		}
	}

	@Override
	public void onFinishFriend(int actionMode, ContactProcessResult result) {

	}

	@Override
	public void onQueryFinish(FriendsContact mContact) {
		if (mContact != null) {
			dismissDialog();
			contact = mContact;
			mHandler.sendEmptyMessage(MSG_REFRESH_PERSON_INFO);
		}
	}

	private void showDialog() {
		// Skips showing while the activity is finishing, and does not stack a second dialog over
		// one that is already visible.
		if (!isFinishing() && (loadingDialog == null || !loadingDialog.isShowing())) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setCancelable(false);
			loadingDialog.setMessage(getString(R.string.loading));
			loadingDialog.show();
		}
	}

	private void dismissDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onQueryByMixFinish(List<FriendsContact> mContacts) {
		// Of several matches, only the first is displayed.
		dismissDialog();
		if (mContacts != null && mContacts.size() > 0) {
			FriendsContact mContact = mContacts.get(0);
			contact = mContact;
			mHandler.sendEmptyMessage(MSG_REFRESH_PERSON_INFO);
		}

	}

	@Override
	public void onClick(View v) {
	    CrashTrail.getInstance().onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.iv_person_back:
			finish();
			break;
		case R.id.rl_add_contact_container:
			addPersonInfo2Phone();
			break;
		case R.id.rl_send_card_container:
			sendCard();
			break;
		case R.id.btn_normal_chat:
			createChat("friends");
			break;
		case R.id.btn_limit_chat:
			createChat("private");
			break;
		case R.id.rl_phone_container:
			// Dials only when the shown person is not a senior manager, whoever the viewer is, and
			// only if a number exists.
			if (!contact.getSeniorManager()) {
				String mobilePhone = contact.getMobilePhone();
				if (!TextUtils.isEmpty(mobilePhone)) {
					MoUtilites.onViewCallPhone(this,mobilePhone);
				}
			}
			break;
		}
	}

	/**
	 * 将联系人添加到手机通讯录
	 */
	private void addPersonInfo2Phone() {
		if (contact != null) {
			// Builds an insert intent for the system contacts app. The extra keys match the
			// platform's insert-contact extras, and each field is added only if it is non-empty.
			Uri personUri = Uri.withAppendedPath(
					Uri.parse("content://com.android.contacts"), "contacts");
			Intent intent = new Intent(Intent.ACTION_INSERT);
			intent.setType("vnd.android.cursor.dir/person");
			intent.setData(personUri);
			// 联系人的电话号码
			String[] phone = { "phone", "secondary_phone" };
			String[] phoneType = { "phone_type", "secondary_phone_type" };
			String mobilePhone = contact.getMobilePhone();
			if (!TextUtils.isEmpty(mobilePhone)) {
				intent.putExtra(phone[0], mobilePhone);
				intent.putExtra(phoneType[0], 2);
				intent.putExtra("phone_isprimary", true);
			}

			String deptName = contact.getDeptName();
			if (!TextUtils.isEmpty(deptName)) {
				// The department name is stored as the contact's company.
				intent.putExtra("company", deptName);
			}
			String email = contact.getEmail();
			if (!TextUtils.isEmpty(email)) {
				intent.putExtra("email", email);
				intent.putExtra("email_type", 2);
			}
			String remarkName = contact.getRemarkName();
			if (!TextUtils.isEmpty(remarkName)) {
				intent.putExtra("name", remarkName);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.contact_add_phone_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void sendCard() {
		ForwardMessageActivity.actionStart(this, chatMessageVcard, 4);
	}

	private void createChat(String userType) {
		// The contact is stored locally before the chat screen opens. The userType comes from the
		// button that was pressed: "friends" or "private".
		PMContactManager.getInstance().insertOrUpdateFriendContact(contact);
		// The chat title is the nickname, or the remark name when the nickname is empty.
		if (!TextUtils.isEmpty(contact.getNickname())) {
			ChatActivity.actionStart(this, contact.getUserName(), userType,
					contact.getNickname(), contact.getImagePath(), "");
		} else {

			ChatActivity.actionStart(this, contact.getUserName(), userType,
					contact.getRemarkName(), contact.getImagePath(), "");
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_REFRESH_PERSON_INFO:
			setData(contact);
			break;
		case MSG_REFRESH_PERSON_INFO_FOR_KICK:
			// Reduced view: only the name and avatar are drawn, every detail row and divider is
			// hidden, and a toast explains why.
			setHeadInfo(contact);
			UiUtilities.setVisibilitySafe(mDividerView, View.GONE);
			UiUtilities.setVisibilitySafe(mEmailDividerView, View.GONE);
			UiUtilities.setVisibilitySafe(mPhoneDividerView, View.GONE);
			UiUtilities.setVisibilitySafe(mCodeDividerView, View.GONE);
			UiUtilities.setVisibilitySafe(mEmailContainer, View.GONE);
			UiUtilities.setVisibilitySafe(mPhoneContainer, View.GONE);
			UiUtilities.setVisibilitySafe(mCodeContainer, View.GONE);
			Toast.makeText(this, R.string.user_had_exist_company,
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/** 获取消息名片卡片 */
	private void getChatMessageCard(FriendsContact contact) {
		if (null != contact) {
			chatMessageVcard = new ChatMessageVcard();
			// 属性设置
			chatMessageVcard.setmAlbum(contact.getImagePath());
			String deptName = "";
			// When deptName is null, the text "null" or empty, and an org list exists, the org
			// names are joined with single spaces. For example, ["HQ", "IT", "Ops"] becomes "HQ IT
			// Ops", and an empty list gives "". Otherwise deptName is used as it is.
			if ((contact.getDeptName() == null
					|| contact.getDeptName().equals("null") || contact
					.getDeptName().equals(""))
					&& contact.getOrgNameList() != null) {
				boolean firstItem = true;
				for (int i = 0; i < contact.getOrgNameList().size(); i++) {
					if (firstItem) {
						deptName += contact.getOrgNameList().get(i);
						firstItem = false;
						continue;
					}
					deptName += " " + contact.getOrgNameList().get(i);
				}
				chatMessageVcard.setmDeptname(deptName);
			} else {
				chatMessageVcard.setmDeptname(contact.getDeptName());
			}
			chatMessageVcard.setmJid(contact.getUserName());
			chatMessageVcard.setmNickName(contact.getNickname());
			chatMessageVcard.setmJob(contact.getJob());
		}
	}

	@Override
	public void onQueryPersonInfoFinish(boolean success, int code, EnterprisePersonInfoBean personInfoBean) {
		dismissDialog();
		// Maps the enterprise body onto a fresh FriendsContact and caches it, so a later visit can
		// draw it from the store.
		if (success && personInfoBean != null && personInfoBean.body != null) {
			contact = new FriendsContact();
			EnterpriseInfo body = personInfoBean.body;
			contact.setNickname(body.nickname);
			contact.setImagePath(body.imgUrl);
			contact.setUsername(body.username);
			contact.setEmail(body.email);
			contact.setMobilePhone(body.mobilephone);
			contact.setDeptName(body.orgName);
			contact.setOrgNameList(body.orgNameList);
			contact.setJob(body.job);
			contact.setCompanyName(body.companyName);
			// A seniorManager value of 1 maps to true, and any other integer maps to false.
			contact.setSeniorManager(1 == body.seniorManager ? true : false);
			contact.setEmploymentNo(body.employmentNo);
			PMContactManager.getInstance().insertOrUpdateFriendContact(contact);
			mHandler.sendEmptyMessage(MSG_REFRESH_PERSON_INFO);
		} else {
			// A failed or empty answer leaves nothing to show, so the screen closes after the
			// toast.
			Toast.makeText(this, getString(R.string.fail_to_query_person_info),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onGetUserInfoFinish(boolean isSuccess, UserInfoBean userInfo,
			int errorCode) {
		dismissDialog();
		// A success with a null userInfo only dismisses the dialog and leaves the current contact
		// on screen.
		if (isSuccess) {
			if (userInfo != null) {
				contact = new FriendsContact();
				contact.setNickname(userInfo.name);
				contact.setImagePath(userInfo.albumUrl);
				contact.setUsername(userInfo.username);
				contact.setEmail(userInfo.email);
				contact.setMobilePhone(userInfo.mobilePhone);
				contact.setDeptName(userInfo.orgName);
				contact.setOrgNameList(userInfo.orgNameList);
				contact.setCompanyName(userInfo.companyName);
				contact.setJob(userInfo.job);
				contact.setSeniorManager(1==userInfo.seniorManager?true:false);
				contact.setEmploymentNo(userInfo.employmentNo);
				PMContactManager.getInstance().insertOrUpdateFriendContact(contact);
				mHandler.sendEmptyMessage(MSG_REFRESH_PERSON_INFO);
			}
		} else {
			// Error code 651 takes the reduced path: a contact holding only the name and avatar,
			// drawn through MSG_REFRESH_PERSON_INFO_FOR_KICK. Any other error closes the screen.
			if(651 == errorCode){
				contact = new FriendsContact();
				contact.setNickname(userInfo.name);
				contact.setImagePath(userInfo.albumUrl);
				mHandler.sendEmptyMessage(MSG_REFRESH_PERSON_INFO_FOR_KICK);
			}else{
				Toast.makeText(this, getString(R.string.fail_to_query_person_info), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// While the dialog is showing, back dismisses it and also closes the activity. Otherwise
		// the default back handling applies.
		if(loadingDialog!=null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
			finish();
		}else{
			super.onBackPressed();
		}
	}
}
