/*
 * Screen that exists only to have the app enabled as a device administrator. On each resume it
 * checks whether AdminReceiver is active, opens the system activation prompt if it is not, and
 * then finishes itself either way. Each lifecycle override wraps its super call in ActivityInfo
 * trace calls.
 */
package com.lansalix.pingan.mdm;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;

@Instrumented
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());

		super.onCreate(savedInstanceState);

		ActivityInfo.endTraceActivity(getClass().getName());

	}

	/**
	 * finish() is called straight after startActivity, so the activation prompt shows without this
	 * screen remaining behind it. If admin is already active, the screen simply closes.
	 */
	private void activeMDM() {

		DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
		ComponentName componentName = new ComponentName(this,
				AdminReceiver.class);

		if (!policyManager.isAdminActive(componentName)) {
			Intent intent = new Intent(
					DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
					componentName);
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "终端管理");
			startActivity(intent);
		}
		MainActivity.this.finish();
	}

	// 此方法仅用于MDM设备管理器的激活
	@Override
	protected void onResume() {
		// activeMDM finishes the activity from inside onResume, so this screen is never left
		// showing.
		ActivityInfo.resumeActivity(getClass().getName(), getClass().getName());

		super.onResume();
		activeMDM();

		ActivityInfo.endResumeTrace(getClass().getName());
	}

	@Override
	public void finish() {
		// Reports to ActivityInfo after super.finish(), so the finish that activeMDM triggers is
		// traced too.
		super.finish();
		ActivityInfo.finishActivity(getClass().getName());

	}

	@Override
	public void onPause() {
		ActivityInfo.pauseActivity(getClass().getName());

		super.onPause();
	}

	@Override
	public void onStart() {

		ActivityInfo.onStartTrace(getClass().getSimpleName());

		super.onStart();

		ActivityInfo.endStartTrace(getClass().getSimpleName());

	}

	@Override
	public void onStop() {

		super.onStop();

		ActivityInfo.stopActivity();

	}
}
