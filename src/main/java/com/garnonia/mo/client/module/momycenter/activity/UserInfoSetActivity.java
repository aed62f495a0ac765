/*
 * Shows the signed-in user's profile (avatar, nickname, phone, sex, birthday, employee number,
 * company) and lets the user edit it. The profile comes from the intent, then the cached copy in
 * PMDataManager; if neither exists, a PMUserSetManager fetch runs, and its callback posts
 * INIT_USER_INFO so that handleMessage re-runs initData. initData then asks UserInfoPresenter for
 * the full profile, and setData overwrites the views with it. Edits start from onClick, come back
 * through onActivityResult keyed by request code, and photo uploads report back as handler
 * messages. The shared state is mUserInfo, userWholeInfo, mDealDialog, mBackIntent and the
 * "userInfo" preferences file, whose keys end with the user's phone number.
 */
package com.garnonia.mo.client.module.momycenter.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.enterprise.listener.UserInfoResponseListener;
import com.garnonia.mo.client.module.enterprise.listener.UserInfolistener;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.mo.client.module.mochat.util.FileUiUtil;
import com.garnonia.mo.client.module.mochat.util.PictureUtil;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mochat.view.dialog.PupDialog;
import com.garnonia.mo.client.module.mochat.view.photocut.PhotoManageActivity;
import com.garnonia.mo.client.module.mologin.accountlogin.LoginActivity;
import com.garnonia.mo.client.module.mologin.bean.UserInfoBean;
import com.garnonia.mo.client.module.mologin.presenter.UserInfoPresenter;
import com.garnonia.mo.client.module.momycenter.fragment.MineFragment;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.RoundImageView;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.userset.bean.InfoUpdateResultBean;
import com.pingan.paimkit.module.userset.listener.PMGetUserInfoListener;
import com.pingan.paimkit.module.userset.listener.SetHeadPhotoListener;
import com.pingan.paimkit.module.userset.manager.PMUserSetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 我的-个人信息Activity
 * 
 */
@Instrumented
public class UserInfoSetActivity extends BackActivity implements View.OnClickListener, PMGetUserInfoListener {

	private RoundImageView mUserHeadView;// 用户头像的控件
	private TextView mUserNameView;// 用户昵称的控件
	private TextView mMoblePhone;
	private TextView mUserSexView;// 用户性别的控件
	private TextView mUserBirthdayView;// 用户生日的控件
	private TextView mUserCompanyView;// 用户公司信息
	private TextView mEmployNoTextView;// 保存员工号信息
	private RelativeLayout userHeadLayout;// 用户头像的布局
	private RelativeLayout userNickNameLayout;// 用户昵称的布局
	private RelativeLayout userSexLayout;// 用户性别的布局
	private RelativeLayout mUserBirthdayLayout;// 用户生日的布局
	private RelativeLayout userCustomIdLayout;// 用户customId的布局
	private RelativeLayout userCompanyLayout; // 用户企业信息联系人的布局
	/**
	 * Same file name as the "userInfo" literal passed to every SharedPreferencesUtil call in this
	 * class.
	 */
	public static final String USER_INFO_SP_NAME = "userInfo";
	/**
	 * Holds at most one popup at a time, because showPup dismisses the previous one before
	 * replacing this reference.
	 */
	public PupDialog menuWindow = null;
	private TimePickerView pvTime;
	/**
	 * Birthday text read from preferences in initData; when nothing is stored it holds the
	 * not_set_yet string.
	 */
	private String userBirth;
	private View root;
	/**
	 * Stays null until the presenter fetch in initData succeeds; go2enterpriseActivity checks it
	 * before use.
	 */
	private UserInfoBean userWholeInfo;
	/**
	 * May be replaced after creation by the getUserInfo callback and by doOnclickUpdateSex, so
	 * later reads can see a different object.
	 */
	private FriendsContact mUserInfo;

	/**
	 * 跳转到个人信息界面
	 *
	 * @param context
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, UserInfoSetActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Shared by getUserInfo and doUploddPhoto; each call replaces the reference, so only the most
	 * recent dialog can be dismissed through it.
	 */
	private Dialog mDealDialog;
	private static final int REQUEST_PHOTO_PERMISSION = 1;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; each
	 * must differ from the others.
	 */
	public static final int RESULT_UPDATE_NICKNAME = 401; // 返回修改的昵称界面
	public static final int RESULT_SELECT_PHOTOGRAPH = 402; // 拍照的界面
	public static final int RESULT_SELECT_PHOTOALBUM = 403; // 从相册选择界面
	public static final int SELECT_PHOTO_RESULT = 404; // 调用裁剪返回的结果
	public static final int RESULT_CODE_UPDATE_AREA = 2; // 修改地区
	public static final int REQUEST_CODE_CHOSE_SEX = 410; // 修改性别

	public static final String INTENT_KEY_UPDAEINFO = "updateinfo";
	private static final String TAG = UserInfoSetActivity.class.getSimpleName();

	private static final int INIT_USER_INFO = 0;// 个人信息请求
	private static final int UPDATE_PHOTO_SUCCESS = 405;// 上传个人头像的成功
	private static final int UPDATE_PHOTO_ERROR = 406;// 上传个人头像的失败
 	/**
 	 * 0X198 is 408 in decimal, which keeps it apart from the 401–410 request codes above.
 	 */
 	private static final int RESULT_UPDATE_MOBILEPHONE = 0X198; // 修改手机号
	public static final String USER_SEX = "userSex";
	public static final String USER_BIRTHDAY = "userBirthday";
	/**
	 * Created lazily; collects boolean flags under "sex", NIC_KNAME and "userphoto" that record
	 * which profile fields changed.
	 */
	private Intent mBackIntent;
	public static final String NIC_KNAME = "nickname";
	private static final String USER_NAME = "userName";

	private static final int INIT_USER_INFO_SUCCESS = 0; // 初始化用户信息成功
	private static final int INIT_USER_INFO_ERROR = 0; // 初始化用户信息失败

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Tracing calls wrap the whole of onCreate, so any new setup belongs between the start and
		// end calls.
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_user_information);
		// initView must run before initData, because initData writes into the widgets found here.
		initView();
		Intent intent = getIntent();
		// The "userinfo" extra must be a FriendsContact; when it is absent, the value is null and
		// initData falls back to the cached or fetched profile.
		mUserInfo = (FriendsContact) intent.getSerializableExtra("userinfo");
		initData();
		initListener();
		ActivityInfo.endTraceActivity(getClass().getName());
	}


	/**
	 * 初始化组件
	 */
	private void initView() {
		setTitle(getResources().getString(R.string.user_info));
		// Title size is set in dip, so it scales with density and ignores the user's font scale.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f);

		root = findViewById(R.id.center_root_container);
		// 初始化头像的布局和控件
		mUserHeadView = (RoundImageView) findViewById(R.id.info_user_head);
		// Draws the avatar as a circle.
		mUserHeadView.setType(RoundImageView.TYPE_CIRCLE);
		// 初始化昵称的控件
		mUserNameView = (TextView) findViewById(R.id.info_nick_name);
		// 初始化手机号
		mMoblePhone = (TextView) findViewById(R.id.info_user_moblephone);
		// 初始化性别的控件
		mUserSexView = (TextView) findViewById(R.id.info_user_sex);
		// 初始化生日的控件
		mUserBirthdayView = (TextView) findViewById(R.id.info_user_birthday);
		// 初始化企业信息控件
		mUserCompanyView = (TextView) findViewById(R.id.info_user_company);
		mEmployNoTextView = (TextView) findViewById(R.id.info_user_code);
		// 初始化各个布局的控件
		userHeadLayout = (RelativeLayout) findViewById(R.id.info_head);

		userNickNameLayout = (RelativeLayout) findViewById(R.id.info_nick_name_layput);

		userSexLayout = (RelativeLayout) findViewById(R.id.info_user_sex_layout);

		mUserBirthdayLayout = (RelativeLayout) findViewById(R.id.info_user_birthday_layout);

		// This is the phone row, even though the field is named userCustomIdLayout.
		userCustomIdLayout = (RelativeLayout) findViewById(R.id.info_user_moblephone_layout);

		userCompanyLayout = (RelativeLayout) findViewById(R.id.info_user_company_layout);
	}

	/**
	 * 初始化界面的监听器
	 */
	private void initListener() {
		mUserHeadView.setOnClickListener(this);
		userHeadLayout.setOnClickListener(this);
		userNickNameLayout.setOnClickListener(this);
		userSexLayout.setOnClickListener(this);
		mUserBirthdayLayout.setOnClickListener(this);
		userCustomIdLayout.setOnClickListener(this);
		userCustomIdLayout.setOnClickListener(this);
		userCompanyLayout.setOnClickListener(this);
	}
	/**
	 * Fills the views in two passes: first from mUserInfo and the local preferences, then from the
	 * server through the presenter callback, which calls setData on success.
	 */
	private void initData() {
		// A profile passed in the intent is used as is.
		if (mUserInfo != null) {

		}else{

			FriendsContact friendsContact = PMDataManager.getInstance().getUserInformation();
			if(friendsContact != null){
				mUserInfo = friendsContact;
			}else{
				// With no profile anywhere, it fetches one and returns; the fetch callback ends up
				// calling initData again, and by then mUserInfo is set.
				getUserInfo();
				return;
			}
		}
		String albumUrl = mUserInfo.getImagePath();
		initUserHeadImage(albumUrl);// 加载头像
		mUserNameView.setText(mUserInfo.getNickname());
		showSexView(mUserInfo.getSex());
		// The key is "userBirthday" plus the phone number, e.g. phone "123" gives
		// "userBirthday123", the same key setBirth writes.
		userBirth = (String) SharedPreferencesUtil.getValue(this, "userInfo", "userBirthday" + mUserInfo.getMobilePhone(),
				getResources().getString(R.string.not_set_yet));
		mUserBirthdayView.setText(userBirth);
		setMobilePhone(mUserInfo.getMobilePhone());
		// An empty employee number shows "-".
		mEmployNoTextView.setText(TextUtil.isEmpty(mUserInfo.getEmploymentNo()) ? "-" : mUserInfo.getEmploymentNo());
		// This dialog can't be cancelled, and the callback dismisses it on success and on failure
		// alike.
		final Dialog userloadingDialog = DialogFactory.getLoadingDialog(this,
				getResources().getString(R.string.get_user_info));
		userloadingDialog.setCancelable(false);

		DialogFactory.showDialog(userloadingDialog);
		// Fetches the profile for the username held by IMClientConfig, not by mUserInfo.
		UserInfoPresenter.getInstance().getUserInfo(IMClientConfig.getInstance().getUsername(),
				new UserInfoResponseListener() {

					@Override
					public void onGetUserInfoFinish(boolean success, UserInfoBean userWholeInfo, int errorCode) {
						DialogFactory.dismissLoadingDialog(userloadingDialog);
						if (success) {
							setData(userWholeInfo);
						} else {
							errorMessageShow(errorCode);
						}
					}

				});
	}

	/**
	 * Builds and shows a new picker on each birthday click.
	 */
	private void initPickView() {
		// 控制时间范围
		Calendar dateStartTime = Calendar.getInstance();
		Calendar dateEndTime = Calendar.getInstance();
		// Sets dateStartTime to today's year, month and day, then passes it as the end of the
		// range with no start, so the picker can't go past today.
		dateStartTime.set(dateEndTime.get(Calendar.YEAR), dateEndTime.get(Calendar.MONTH),
				dateEndTime.get(Calendar.DATE));
		pvTime = new TimePickerBuilder(UserInfoSetActivity.this, new OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				// getTime turns the chosen date into "yyyyMMdd", e.g. 5 March 1990 becomes
				// "19900305", before it is sent.
				setBirth(getTime(date));
			}
		}).setSubmitColor(Color.parseColor("#333333")).setCancelColor(Color.parseColor("#ffffff")).setRangDate(null, dateStartTime).build();
		pvTime.show();
	}

	/**
	 * 显示用户头像
	 *
	 * @param urlPath
	 *            用户头像的网络路径
	 */
	private void initUserHeadImage(final String urlPath) {
		// The default contact drawable is shown while the URL loads or when it gives no image.
		PAImage.getInstance().loadImageUrl(urlPath, mUserHeadView, R.drawable.ic_contact_head_default);
	}

	/**
	 * Overwrites the values initData showed with the server profile and keeps that profile for
	 * go2enterpriseActivity.
	 */
	private void setData(UserInfoBean userWholeInfo) {
		this.userWholeInfo = userWholeInfo;
		// Company names longer than 15 characters are cut by show15Latter.
		mUserCompanyView.setText(show15Latter(userWholeInfo.companyName));
		showSexView(userWholeInfo.sex);
		setMobilePhone(userWholeInfo.mobilePhone);

		mUserNameView.setText(userWholeInfo.name);
		initUserHeadImage(userWholeInfo.albumUrl);
		setMobilePhone(userWholeInfo.mobilePhone);

		// An empty or null birthday shows a fixed placeholder string instead.
		if (TextUtils.isEmpty(userWholeInfo.birthday)) {
			mUserBirthdayView.setText("\u672a\u8bbe\u7f6e");
		} else {
			mUserBirthdayView.setText(userWholeInfo.birthday);
		}

		mEmployNoTextView.setText(TextUtil.isEmpty(userWholeInfo.employmentNo) ? "-" : userWholeInfo.employmentNo);

		// Caches the server's sex value under "userSex" plus the phone number.
		SharedPreferencesUtil.setValue(this, "userInfo", "userSex" + userWholeInfo.mobilePhone, userWholeInfo.sex);
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// Kept in mDealDialog so that the INIT_USER_INFO branch of handleMessage can dismiss it.
		mDealDialog = DialogFactory.getLoadingDialog(this, getResources().getString(R.string.load_user_info));
		mDealDialog.setCancelable(false);
		mDealDialog.show();
		// 获取个人信息
		PMUserSetManager.getInstanct().getUserInformation(this);
	}

	/**
	 * 设置用户头像
	 *
	 * @param path
	 *            用户的头像路径
	 */
	private void initUserHeadPhoto(final String path) {
		 // Sends the path to the presenter; on success it reloads the avatar, saves the path under
		 // "user_info_head" and sets MineFragment.UPDATE_STATE, and on failure it clears that
		 // flag.
		 UserInfoPresenter.getInstance().setHeadImage(path, new UserInfolistener() {
		 @Override
		 public void onSetUserInfoFinish(boolean success, int errorCode) {
		 if(success){
		 PAImage.getInstance().loadImageUrl(path, mUserHeadView, R.drawable.ic_contact_head_default);
		 Toast.makeText(UserInfoSetActivity.this,getResources().getString(R.string.set_head_view_success),
		 Toast.LENGTH_SHORT).show();
		 SharedPreferencesUtil.setValue(UserInfoSetActivity.this, "userInfo",
		 "user_info_head", path);
		 MineFragment.UPDATE_STATE=true;
		 }else{
		 errorMessageShow(errorCode);
		 MineFragment.UPDATE_STATE=false;
		 }
		 }
		 });
	}

	/**
	 * 设置用户的性别
	 */
	private void showSexView(String sex) {
		// "2" shows male, "1" female and "0" blank; any other value, null included, leaves the
		// current text unchanged.
		if ("2".equals(sex)) {
			mUserSexView.setText(getResources().getString(R.string.male));
			// 男
		} else if ("1".equals(sex)) {
			mUserSexView.setText(getResources().getString(R.string.female));
			// 女
		} else if ("0".equals(sex)) {
			mUserSexView.setText("");
		}

	}

	@Override
	public void onClick(View v) {
		// Every click first checks the cached profile; if it is missing, a fetch starts and the
		// click is dropped.
		CrashTrail.getInstance().onClickEventEnter(v, this);
		FriendsContact contact = PMDataManager.getInstance().getUserInformation();
		if(contact == null){
			getUserInfo();
			return;
		}
		switch (v.getId()) {
		case R.id.info_head: // 修改头像和 照片
			doUpdateHeadPortrait();
			break;
		case R.id.info_user_head: // 用户的自定义头像
			doUpdateHeadPortrait();
			break;
		case R.id.info_nick_name_layput: // 昵称
			// The new nickname returns under RESULT_UPDATE_NICKNAME and is sent by setNameRequest.
			UpdateUserNicknameActivity.actionStart(this, UserInfoSetActivity.RESULT_UPDATE_NICKNAME, mUserInfo.getNickname());
			break;
		case R.id.info_user_sex_layout: // 性别
			if(mUserInfo!=null){
				// Passes the phone number, which is the suffix of the preference keys.
				SetSexActivity.start(this,mUserInfo.getMobilePhone());
			}else{
				Toast.makeText(this, getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.info_user_birthday_layout:// 生日
			initPickView();
			break;
		case R.id.info_user_company_layout:// 员工信息
			go2enterpriseActivity();
			break;
		}
	}

	private void setHead(final String path) {
	}

	/**
	 * 企业信息
	 */
	private void go2enterpriseActivity() {
		// userWholeInfo is set only after the server fetch succeeds, so a click before then shows
		// user_info_is_null.
		if (userWholeInfo != null) {
			EnterpriseInfoActivity.action(this, userWholeInfo.companyName,mUserInfo.getNickname());
		} else {
			Toast.makeText(this, getResources().getString(R.string.user_info_is_null), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the sex code to the server, then updates the view and the "userSex" plus phone
	 * preference, but only for "1" or "2".
	 */
	private void setSex(final String sex) {
		final Dialog sexLoadingDialog = DialogFactory.getLoadingDialog(this,
				getResources().getString(R.string.is_setting_sex));
		sexLoadingDialog.setCancelable(false);
		DialogFactory.showDialog(sexLoadingDialog);
		UserInfoPresenter.getInstance().setSex(sex, new UserInfolistener() {

			@Override
			public void onSetUserInfoFinish(boolean success, int errorCode) {
				DialogFactory.dismissLoadingDialog(sexLoadingDialog);
				if (success) {
					if ("1".equals(sex)) {
						mUserSexView.setText(getResources().getString(R.string.female));
						SharedPreferencesUtil.setValue(UserInfoSetActivity.this, "userInfo",
								"userSex" + mUserInfo.getMobilePhone(), sex);
					} else if ("2".equals(sex)) {
						mUserSexView.setText(getResources().getString(R.string.male));
						SharedPreferencesUtil.setValue(UserInfoSetActivity.this, "userInfo",
								"userSex" + mUserInfo.getMobilePhone(), sex);
					} else {
						// Any other code, such as "0", shows have_no_sex even though the server
						// call succeeded, and nothing is stored.
						Toast.makeText(UserInfoSetActivity.this, getResources().getString(R.string.have_no_sex),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// A failure shows two toasts: the errorMessageShow mapping and set_sex_failed.
					errorMessageShow(errorCode);
					Toast.makeText(UserInfoSetActivity.this, getResources().getString(R.string.set_sex_failed),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 个人设置生日
	 *
	 * @param time
	 */
	private void setBirth(final String time) {
		final Dialog birthdayLoadingDialog = DialogFactory.getLoadingDialog(this,
				getResources().getString(R.string.set_birthday));
		birthdayLoadingDialog.setCancelable(false);
		DialogFactory.showDialog(birthdayLoadingDialog);
		UserInfoPresenter.getInstance().setBirthday(time, new UserInfolistener() {

			@Override
			public void onSetUserInfoFinish(boolean success, int errorCode) {
				DialogFactory.dismissLoadingDialog(birthdayLoadingDialog);
				if (success) {
					// Turns "yyyyMMdd" into "yyyy-MM-dd", e.g. "19900305" becomes "1990-03-05"; it
					// needs at least 8 characters, which getTime gives for four-digit years.
					String str = time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8);
					mUserBirthdayView.setText(str);
					// Saved under the key initData reads, so the new birthday shows on the next
					// visit.
					SharedPreferencesUtil.setValue(UserInfoSetActivity.this, "userInfo",
							"userBirthday" + mUserInfo.getMobilePhone(), str);
				} else {
					errorMessageShow(errorCode);
				}
			}
		});
	}

	/**
	 * 设置用户姓名
	 *
	 * @param name
	 *            用户需要设置的昵称
	 */
	private void setNameRequest(final String name) {
		final Dialog nameLoadingDialog = DialogFactory.getLoadingDialog(this,
				getResources().getString(R.string.set_name));
		nameLoadingDialog.setCancelable(false);
		DialogFactory.showDialog(nameLoadingDialog);
		// On success the name is also pushed to PMUserSetManager.updateNickName, which keeps the
		// messaging profile in step with the server.
		UserInfoPresenter.getInstance().setName(name, new UserInfolistener() {

			@Override
			public void onSetUserInfoFinish(boolean success, int errorCode) {
				DialogFactory.dismissLoadingDialog(nameLoadingDialog);
				if (success) {
					mUserNameView.setText(name);
					SharedPreferencesUtil.setValue(UserInfoSetActivity.this, "userInfo",
							"userName" + mUserInfo.getMobilePhone(), name);
					 //同步更新昵称
					 PMUserSetManager.getInstanct().updateNickName(name);
					// Set to true on success and false on failure.
					MineFragment.UPDATE_STATE = true;
				} else {
					errorMessageShow(errorCode);
					MineFragment.UPDATE_STATE = false;
				}

			}
		});

	}

	
    private String getTime(Date date) {
        // The pattern always yields 8 digits for four-digit years, which the substring calls in
        // setBirth depend on.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        return dateFormat.format(date);
    }
    
	/**
	 * 修改头像的弹出框
	 * @param type
	 * @param pupEvent
	 */
	public void showPup(String type,PupDialog.PupEvent pupEvent) {
		// Dismisses any open popup first, so only one is ever on screen; the new one is anchored
		// at the bottom centre of root.
		dismissPup();
		menuWindow =new PupDialog(this,type, pupEvent);
		menuWindow.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void dismissPup() {
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
		}
	}
	
	/**
	 * 修改头像
	 * 1：拍照 2.相册选择
	 * 最后设置头像
	 */
	private void doUpdateHeadPortrait(){
		// Popup position 0 opens the camera and 1 opens the gallery; any other position does
		// nothing.
		showPup("6",new PupDialog.PupEvent(){
			@Override
			public void itemOnClick(PupDialog dialog, View v, int position) {
				switch (position) {
				case 0://拍照
					// From API 21 the camera opens directly; below that, the code first opens and
					// releases the camera to test access.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						startPhotoCapture();
					} else {
						try {
							Camera.open().release();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(UserInfoSetActivity.this, getResources().getString(R.string.you_have_not_open_photograph_permission_yet), Toast.LENGTH_SHORT).show();
							// Leaves the switch without starting the capture, but the dialog is
							// still dismissed below.
							break;
						}
						startPhotoCapture();
					}
					break;
				case 1://相册选择
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, RESULT_SELECT_PHOTOALBUM);
					break;
				default:
					break;
				}
				// Runs for every choice, including a failed camera check.
				dialog.dismiss();
			}
			
		});
}
	/**
	 * The photo is always written to the same captureTemp.png in the cache directory, so each
	 * capture replaces the last one; doFinishSelectPhotograph reads that path.
	 */
	public void startPhotoCapture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File dirs = new File(FileUiUtil.RESOURCE_USER_IMAGE_CACHE_PATH);
		if (!dirs.exists()) {
			// The directory must exist before the camera app writes the output file into it.
			dirs.mkdirs();
		}
		String path = FileUiUtil.RESOURCE_USER_IMAGE_CACHE_PATH + File.separator + "captureTemp.png";
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		// 1：竖屏
		intent.putExtra("android.intent.extra.screenOrientation", 1);
		// The result comes back as RESULT_SELECT_PHOTOGRAPH and is handled by
		// doFinishSelectPhotograph.
		startActivityForResult(intent, RESULT_SELECT_PHOTOGRAPH);
	}
	
	
	/**
	 * 修改性别
	 * 1:女 2：男 0：保密
	 * 最后决定
	 */
	private void doOnclickUpdateSex(){
		showPup("8",new PupDialog.PupEvent(){
			@Override
			public void itemOnClick(PupDialog paramDialog, View paramView, int paramInt) {
				// Starts from the current value, so a position outside 0–2 leaves sex unchanged
				// and no update is sent.
				String sex = mUserInfo.getSex();
				switch (paramInt) {
				case 0://男
					sex = "2";
					break;
				case 1://女
					sex = "1";
					break;
				case 2://保密
		            sex = "0";
					break;
				default:
					break;
				}
				// Only a changed value is sent; afterwards the profile is read again from
				// PMDataManager and the view is refreshed from it.
				if(!sex.equals(mUserInfo.getSex())){
					PMUserSetManager.getInstanct().updateSex(sex);
					mUserInfo = PMDataManager.getInstance().getUserInformation();
					if (mBackIntent == null) {
						mBackIntent = new Intent();
					}
					mBackIntent.putExtra("sex", true);

					showSexView(mUserInfo.getSex());
				}
				paramDialog.dismiss();
			}
		});
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled pick, is ignored for every request
		// code.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case RESULT_UPDATE_MOBILEPHONE:
				// Reads the new phone number from the cached profile instead of from the returned
				// intent.
				setMobilePhone(PMDataManager.getInstance().getUserInformation().getMobilePhone());
				break;
			case RESULT_CODE_UPDATE_AREA: {
				String address = data.getStringExtra(INTENT_KEY_UPDAEINFO);
				if (mUserInfo != null) {
					mUserInfo.setRegion(address);
				}
			}
			break;
			// 昵称
			case RESULT_UPDATE_NICKNAME: { 
				// The editor returns the new name in the "name" extra; the server update happens
				// in setNameRequest.
				String nickname = data.getStringExtra("name");
				setNameRequest(nickname);
				if (mBackIntent == null) {
					mBackIntent = new Intent();
				}
				mBackIntent.putExtra(NIC_KNAME, true);
				break;
			}
			case RESULT_SELECT_PHOTOGRAPH:// 从照相的方法中选择
				doFinishSelectPhotograph();
				break;
			case RESULT_SELECT_PHOTOALBUM: { // 从相册中选择
				if (data != null) {
					// Gallery picks go to a 1:1 crop before they are uploaded.
					showSelect(data);
					// The crop result comes back to this activity as SELECT_PHOTO_RESULT, the cropped
					// file's path under PhotoManageActivity.PATH.
					PictureUtil.startPhotoZoomClipLimit(data.getData(), mHandler, this, SELECT_PHOTO_RESULT, 1, 1, false);
				}
			}
			break;
			case SELECT_PHOTO_RESULT:
			{// 裁剪的返回
				// The cropped file path arrives under PhotoManageActivity.PATH and goes straight
				// to upload.
				String filePath = data.getStringExtra(PhotoManageActivity.PATH);
				doUploddPhoto(filePath);
			}
			break;
			case REQUEST_CODE_CHOSE_SEX: {
				// A missing intent shows unknown_error and skips the update.
				if (null == data) {
					Toast.makeText(UserInfoSetActivity.this, getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
					return;
				}
				
				String sex = data.getStringExtra("sex");
				
				setSex(sex);
				break;
			}
		}
	}

	private void showSelect(Intent data) {
		// Cuts the first five characters off the URI path before passing it to setHead.
		Uri selectimage = data.getData();
		String img_path = selectimage.getPath();
		// img_path 为文件路径，例如：
		// /storage/emulated/0/image/0.9488757153839404.jpg
		img_path = img_path.substring(5, img_path.length()); // substring是为了将
		// img_path 转换为真正的路径
		setHead(img_path);
	}

	/**
	 * 上传图片
	 *
	 * @param path
	 */
	private void doUploddPhoto(String path) {
		// The loading dialog shows before the path check, so an empty path gets a dialog that is
		// dismissed at once and no upload.
		mDealDialog = DialogFactory.getLoadingDialog(this, getResources().getString(R.string.is_uploading_photo));
		mDealDialog.setCancelable(false);
		mDealDialog.show();
		if (TextUtils.isEmpty(path)) {
			DialogFactory.dismissLoadingDialog(mDealDialog);
		} else {
			PMUserSetManager.getInstanct().updateUserPhoto(path, new SetHeadPhotoListener() {
				@Override
				public void OnUpdatePhotoFinish(InfoUpdateResultBean result) {
					PALog.v(TAG, getResources().getString(R.string.refresh_head_view_sussess) + result);
					if (result != null) {
						// A result code of 200 counts as success and posts UPDATE_PHOTO_SUCCESS;
						// any other code posts UPDATE_PHOTO_ERROR, and a null result posts no
						// message.
						if (result.getmResultCode() == 200) {
							mHandler.sendEmptyMessage(UPDATE_PHOTO_SUCCESS);
						} else {// 上传头像失败
							mHandler.sendEmptyMessage(UPDATE_PHOTO_ERROR);
						}
					}

					}
			});
		}
	}

	/**
	 * 用户摄像所拍的照片
	 */
	private void doFinishSelectPhotograph() {
		// Reads back the fixed file that startPhotoCapture told the camera to write.
		String img_path = FileUiUtil.RESOURCE_USER_IMAGE_CACHE_PATH + File.separator + "captureTemp.png";
		File fileUri = new File(img_path);
		FileInputStream ins;
		try {
			// Opening the stream only tests that the file exists and can be read; a missing file
			// ends the method here.
			ins = new FileInputStream(fileUri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		try {
			ins.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Camera photos go to the same 1:1 crop as gallery picks, with the last flag set to true
		// instead of false.
		if (null != ins && fileUri.isFile()) {
			PictureUtil.startPhotoZoomClipLimit(Uri.fromFile(fileUri), mHandler, this, SELECT_PHOTO_RESULT, 1, 1, true);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case INIT_USER_INFO:// 个人信息的更新
		{
			if (mDealDialog != null) {
				mDealDialog.dismiss();
			}
			InfoUpdateResultBean result = (InfoUpdateResultBean) msg.obj;
			if (result != null) {
				// On 200, initData runs again and finds the mUserInfo that the callback stored
				// before posting; otherwise the server's message is shown.
				if (result.getmResultCode() == 200) {
					initData();
				} else {

					Toast.makeText(this, result.getMassage(), Toast.LENGTH_LONG).show();
				}
			}
		}
			break;

		case UPDATE_PHOTO_SUCCESS:// 上传头像成功
			// Takes the avatar path from the cached profile after upload and sets it through the
			// presenter, then marks "userphoto" in mBackIntent.
			initUserHeadPhoto(PMDataManager.getInstance().getUserInformation().getImagePath());
			DialogFactory.dismissLoadingDialog(mDealDialog);
			if (mBackIntent == null) {//记录登录用户的状态发生改变：用户头像已经更改
				mBackIntent = new Intent();
			}
			mBackIntent.putExtra("userphoto", true);
			break;

		case UPDATE_PHOTO_ERROR:// 上传头像失败
		{
			DialogFactory.dismissLoadingDialog(mDealDialog);
			// The failure message depends on connectivity: upload_head_view_failed when online,
			// network_is_disconnect when offline.
			if(CommonUtils.isNetworkAvailable(getApplicationContext())){
				Toast.makeText(this, getResources().getString(R.string.upload_head_view_failed), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, getResources().getString(R.string.network_is_disconnect), Toast.LENGTH_SHORT).show();
			}
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void getUserInfo(InfoUpdateResultBean result, FriendsContact friendsContact) {
		Message response = new Message();
		response.what = INIT_USER_INFO;
		response.obj = result;
		mUserInfo = friendsContact;
		mHandler.sendMessage(response);
	}

	// 错误提示信息显示
	private void errorMessageShow(int errorCode) {
		// Maps server error codes to toast messages; code 1111 is split by network state, 605 and
		// 689 open the register dialog, and unknown codes show unknown_error.
		switch (errorCode) {
			case 1111:
				if (CommNetworkUtil.isNetworkAvailable(this)) {
					Toast.makeText(UserInfoSetActivity.this, getResources().getString(R.string.login_error_server_data),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(UserInfoSetActivity.this, getResources().getString(R.string.network_error_notice),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 601:
				Toast.makeText(UserInfoSetActivity.this, getResources().getString(R.string.operate_failed), Toast.LENGTH_SHORT)
						.show();
				break;
			case 608:
				Toast.makeText(UserInfoSetActivity.this, getResources().getString(R.string.phone_num_error_or_area_num_not_fit),
						Toast.LENGTH_SHORT).show();
				break;
			case 617:
				Toast.makeText(UserInfoSetActivity.this, getResources().getString(R.string.psw_error), Toast.LENGTH_SHORT).show();
				break;
			case 622:
				Toast.makeText(UserInfoSetActivity.this, getResources().getString(R.string.otp_error_please_input_correct_otp),
						Toast.LENGTH_SHORT).show();
				break;
			case 623:
				Toast.makeText(UserInfoSetActivity.this, getResources().getString(R.string.otp_already_invalid_please_recapture),
						Toast.LENGTH_SHORT).show();
				break;
			case 605:
				LoginActivity.showRegisterAlertDialog(this);
				break;
			case 689:
				LoginActivity.showRegisterAlertDialog(this);
				break;
			default:
				Toast.makeText(UserInfoSetActivity.this, getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
				break;
		}
	}

	/**
	 * Null gives "", and anything longer than 15 characters keeps its first 15 plus one trailing
	 * character, e.g. a 20-character name shows as 16 characters; exactly 15 stays as is.
	 */
	private String show15Latter(String arg) {
		String ret = "";
		if (arg != null) {
			if (arg.length() > 15) {
				ret = arg.substring(0, 15) + "\u2026";
			} else {
				ret = arg;
			}
		}
		return ret;
	}

	/**
	 * formatNumber(String, String) needs API 21, which the annotation declares; from API 21 the
	 * number is formatted for region CN, below it with the one-argument form.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setMobilePhone(String mMobilePhone) {
		// A null or empty number shows "-".
		if (!TextUtils.isEmpty(mMobilePhone)) {
			String mobileFormat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
					? android.telephony.PhoneNumberUtils.formatNumber(mMobilePhone, "CN")
					: android.telephony.PhoneNumberUtils.formatNumber(mMobilePhone);
			mMoblePhone.setText(mobileFormat);
		} else {
			mMoblePhone.setText("-");
		}
	}
}
