/*
 * Abstract base for the app's activities. It brackets each lifecycle callback with ActivityInfo
 * tracing and creates a static handler that routes messages back to handleMessage. It registers an
 * upgrade listener with UpgradeAppManager in onCreate and removes it in onDestroy. Other lifecycle
 * steps block screenshots when they are disallowed, send the user to the kick screen on resume,
 * and sync the app badge on stop. checkUpgradeInfo either asks UpgradeService for fresh data or
 * hands cached data to the listener, which decides whether to open UpgradeActivity. The fragment
 * helpers all commit with state loss allowed.
 */
package com.garnonia.mo.client.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UHandlerUtils;
import com.garnonia.lib.commutils.CommStatusBarUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.business.preference.Preferences;
import com.garnonia.mo.client.commons.utils.AppBudgeNumberUtils;
import com.garnonia.mo.client.commons.utils.ScreenshotContentObserver;
import com.garnonia.mo.client.module.main.KickActivity;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.mo.client.module.mochat.util.TextSizeUtil;
import com.garnonia.mo.client.plugin.upgrade.UpgradeAppManager;
import com.garnonia.mo.client.plugin.upgrade.bean.UpgradeData;
import com.garnonia.mo.client.plugin.upgrade.listener.OnUpgradeListener;
import com.garnonia.mo.client.plugin.upgrade.service.UpgradeService;
import com.garnonia.mo.client.plugin.upgrade.utils.UpgradeAppUtil;
import com.garnonia.mo.client.plugin.upgrade.view.UpgradeActivity;
import com.garnonia.module.paimageload.PAImage;
import com.pingan.core.im.client.app.PAIMApi;
import com.pingan.core.im.http.util.Tools;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;

import java.util.List;

/**
 * 所有activity 的父类
 */
@Instrumented
public abstract class BaseActivity extends FragmentActivity implements UHandlerUtils.MessageListener {
	/**
	 * Created in onCreate, so it is null before that; pending work is removed in onDestroy.
	 */
	protected Handler mHandler = null;
	/**
	 * In seconds, 24 * 60 * 60 = 86400; it is compared with an elapsed time in milliseconds
	 * divided by 1000.
	 */
	private static final int DELAY_TIME = 24 * 60 * 60;//1天
	/**
	 * Subclasses can turn this off through setIfNeedShowFloatView.
	 */
	private boolean ifNeedShowFloatView = true;//是否需要显示浮层按钮




	protected void setIfNeedShowFloatView(boolean ifNeedShowFloatView) {
		this.ifNeedShowFloatView = ifNeedShowFloatView;
	}


	@Override
	protected void onCreate(Bundle arg0) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(arg0);
		// While the static flag is false, FLAG_SECURE stops the window content from appearing in
		// screenshots or on non-secure displays.
		if(!ScreenshotContentObserver.isCanScreenShot){
			getWindow()
					.addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		}
		// Runs inside super.onCreate of subclasses, so the text theme is applied before they
		// inflate their own layouts.
		TextSizeUtil.setTextTheme(this);

		initHandler();
		// Registered once per instance and removed again in onDestroy, so the manager does not
		// keep a destroyed activity alive.
		UpgradeAppManager.getInstance().addUpgradeListener(onUpgradeListener);
		if (isNeedRemoveWindowBackground()) {
			getWindow().setBackgroundDrawable(null);
		}
		ActivityInfo.endTraceActivity(getClass().getName());
	}



	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Every layout set through this overload then runs the status bar hook, which is empty by
		// default.
		setStatusBar();
	}

	/**
	 * 沉浸式状态栏
	 */
	public void setStatusBar(){
	}

	/**
	 * 首页沉浸栏
	 */
	public void setMainStatusBar(){
		// Sets the content view's background first, then switches the window to full screen and
		// pads the content view through CommStatusBarUtil.
		View mShimmerViewContainer = getWindow().getDecorView().findViewById(android.R.id.content);
		mShimmerViewContainer.setBackgroundResource(R.drawable.bg_status_bar);
		CommStatusBarUtil.setFullScreen(this);
		CommStatusBarUtil.setPaddingToStatusBar(this, mShimmerViewContainer);
	}


	public Handler getmHandler() {
		return mHandler;
	}

	private void initHandler() {
		// The handler calls back into this activity's handleMessage, which does nothing unless a
		// subclass overrides it.
		mHandler = new UHandlerUtils.StaticHandler(this);
	}

	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	protected void onStart() {
		ActivityInfo.onStartTrace(getClass().getName());
		super.onStart();
		// Cleared on each start and set again in onStop; isStoped exposes the current value.
		stoped = false;
		ActivityInfo.endStartTrace(getClass().getName());
	}

	@Override
	protected void onResume() {
		ActivityInfo.resumeActivity(getClass().getName(), getClass().getName());
		super.onResume();
		Tools.checkService(this);
		// While MainActivity.isKick is set, every activity that resumes starts KickActivity;
		// excluding KickActivity itself keeps it from relaunching on its own resume.
		if (MainActivity.isKick && !(this instanceof KickActivity)) {
			KickActivity.actionStart(this);
		}
		ActivityInfo.endResumeTrace(getClass().getName());
	}


	/**
	 * 检查是否需要升级
	 */
	protected void checkUpgradeInfo(){
		// Three cases apply: with no cached data, or a last check more than a day old, it sends a
		// new request; otherwise, state 1 goes straight to the listener; any other state does
		// nothing.
		UpgradeData upgradeData = UpgradeAppManager.getInstance().upgradeData;
		if(upgradeData == null){
			//不拼装,直接request
	        final Context appCtx = this.getApplicationContext();
	        // Uses the application context so the service request does not hold a reference to
	        // this activity.
	        UpgradeService.actionCheck(appCtx);
		}else if(UpgradeAppUtil.isBeyondOneDay(UpgradeAppManager.getInstance().mLastCheckTime, System.currentTimeMillis())){
			//超过一天
			PALog.i("UpgradeAppManager", "间隔1天,再次请求升级信息");
	         final Context appCtx = this.getApplicationContext();
	         UpgradeService.actionCheck(appCtx);
		}else if(1==upgradeData.upgradeState){
			//弹出升级弹窗
			if(onUpgradeListener != null){
				onUpgradeListener.onUpgradeNewVersion(upgradeData);
			}
		}

	}

	private boolean stoped;
	private OnUpgradeListener onUpgradeListener = new OnUpgradeListener() {
		public void onUpgradeNewVersion(UpgradeData upgradeData) {
			// Incomplete data and state 2 never open the upgrade screen.
			if (UpgradeAppUtil.isCompleteData(upgradeData)) {
				BaseActivity activity = BaseActivity.this;
				int upgradeState = upgradeData.upgradeState;
				if (2 != upgradeState) {
					if (UpgradeAppUtil.hasNewVersion()) {
						//有新版本更新, 开始check版本
						String version = upgradeData.version;
						// The last prompt time is stored under a key made of the version followed
						// by the current username.
						long currentTime = Preferences.Factory.getInstance(activity).getCurrentTime(version + PMDataManager.getInstance().getUsername());
						// More than a day since the stored time opens UpgradeActivity with false;
						// otherwise state 1 opens it with true.
						if (UpgradeAppUtil.isBeyondOneDay(currentTime, System.currentTimeMillis())) {
							//超过一天
							PALog.i("UpgradeAppManager", "间隔1天,弹出灰度升级弹窗~");
							UpgradeActivity.actionStart(activity, false, null);
						} else if (1 == upgradeState) {
							UpgradeActivity.actionStart(activity, true, null);
						} else if(0==upgradeState){
							//灰度升级, 计算距上次记录的时间差，超过一天再次显示弹窗
							String lastVersion = upgradeData.version;
							long lastTime = Preferences.Factory.getInstance(activity).getCurrentTime(lastVersion + PMDataManager.getInstance().getUsername());
							// Elapsed seconds since the stored time; for example, a time stored
							// two hours ago gives 7200, which is below 86400, so no screen opens.
							long upDateTimeInterval = (System.currentTimeMillis() - lastTime) / 1000;

							if(upDateTimeInterval>=DELAY_TIME){
								UpgradeActivity.actionStart(activity, true, null);
							}

						}
					}
				}
			}
		}
	};

	@Override
	protected void onStop() {
		ActivityInfo.stopActivity();
		super.onStop();
		
		// Set after super.onStop, so isStoped reports true only once the stop has finished.
		stoped = true;
		
		// The badge syncs only when the whole app has left the foreground and the IM login is
		// authenticated.
		if (!CommonUtils.isAppOnForeground(this) && PAIMApi.getInstance().isLoginAuthenticated()) {
			AppBudgeNumberUtils.syncAppBudge(getApplicationContext());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UpgradeAppManager.getInstance().removeUpgradeListener(onUpgradeListener);
		// Dropped after unregistering; checkUpgradeInfo checks for null before using it.
		onUpgradeListener=null;
		if (mHandler != null) {
			// A null token removes every pending message and posted runnable, so none reach the
			// activity after it is destroyed.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	protected void showFragment( int containerId ,Fragment fragment) {
		showFragment(containerId, fragment, false);
	}
	
	/**
	 * replace removes whatever fragments are already in the container. commitAllowingStateLoss
	 * lets the commit happen after onSaveInstanceState, at the cost of losing this change if the
	 * state is restored.
	 */
	protected void showFragment( int containerId ,Fragment fragment,boolean addToStack) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.replace(containerId, fragment);
		if (addToStack) {
			ft.addToBackStack(null);
		}
		ft.commitAllowingStateLoss();
	}

	/**
	 * A null fragment is ignored; the tag lets it be found later with findFragmentByTag.
	 */
	protected void addFragment(int containerId, Fragment fragment,String tag) {
		if (fragment != null) {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(containerId, fragment,tag);
			ft.commitAllowingStateLoss();
		}
	}
	
	protected void showFragment( Fragment fragment) {
		if (fragment != null) {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			ft.show(fragment);
			ft.commitAllowingStateLoss();
		}
	}

	protected void removeFragment( Fragment fragment) {
		if (fragment != null) {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			ft.remove(fragment);
			ft.commitAllowingStateLoss();
		}
	}

	
	public boolean onOptionsItemSelected(MenuItem item) {
		// The selected item is recorded for CrashTrail before it is handled.
		CrashTrail.getInstance().onOptionsItemSelectedEnter(item, BaseActivity.class);
		int id = item.getItemId();
		// The home or up item finishes the activity and consumes the event.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * For example, request code 0x00020003 reaches each fragment as 3.
	 */
	@SuppressWarnings("unused")
	private void handleResult( Fragment fragment,int requestCode,int resultCode, Intent data) {
		// keep only the low 16 bits of the request code before passing it on
		fragment.onActivityResult(requestCode & 0x0000ffff, resultCode, data);
		
		// Walks the child fragments depth first, so every nested fragment gets the same masked
		// code; null entries are skipped.
		List< Fragment> list = fragment.getChildFragmentManager().getFragments();
		if (list != null) {
			for( Fragment f : list) {
				if (f != null) {
					handleResult(f, requestCode, resultCode, data);
				}
			}
		}
	}
	
	/**
	 * 是否需要设置window的透明背景。默认需要<br>
	 * 如果是、就不需要，可以重写此方法。返回false
	 */
	protected boolean isNeedRemoveWindowBackground(){
		return true;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Lets the image loader release memory when the system runs low.
		PAImage.onLowMemory(this);
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// The trim level is passed on unchanged.
		PAImage.onTriMemory(this, level);
	}
	
	protected void onLoginStatusChange(int status){
		
	}
	/**
	 * 默认为true。不需要加监听的可以重写此方法，return false。
	 * @return
	 */
	protected boolean needAddObserver(){
		return true;
	}
	
	protected boolean isStoped() {
		return stoped;
	}
	/**
	 * judge the specific apk is in the top
	 * @return
	 */
	public boolean isAppOnForeground() {
		// Returns true only if a running process named after this package has foreground
		// importance; a null process list returns false.
		ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : appProcesses) {
			if (runningAppProcessInfo.processName.equals(packageName)&& runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	protected void hideSoftKeyBoard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null ){
			// Uses the decor view's window token, so the keyboard hides whichever view in the
			// window has focus; flag 0 adds no extra conditions.
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);//强制隐藏键盘
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Traced after super.finish so the trace records a finish that has already been requested.
		ActivityInfo.finishActivity(getClass().getName());
	}

	@Override
	public void onPause() {
		// Tracing starts before super.onPause, the reverse of finish.
		ActivityInfo.pauseActivity(getClass().getName());
		super.onPause();
	}
}
