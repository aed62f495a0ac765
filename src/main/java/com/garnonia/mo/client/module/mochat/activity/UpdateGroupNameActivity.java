/*
 * Lets the user edit a group's name and either hands the new name back to the caller or saves it
 * on the server through the group manager. The launchers put an account id, group jid and current
 * name into the intent. onCreate reads them, wires the edit field and its clear button, and
 * prefills the field. The right-hand action and the keyboard Done key both go to setResult. There
 * an empty name shows an error and an unchanged name just finishes. With no jid the name is
 * returned as RESULT_OK with no network call; otherwise a blocking progress dialog stays up until
 * setGroupNickName reports back through mHandler.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.pingan.paimkit.module.chat.bean.ChatProcessResult;
import com.pingan.paimkit.module.chat.listener.GroupListener;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;

@Instrumented
public class UpdateGroupNameActivity extends BackActivity {

	/**
	 * Request code used by actionForResultStart; callers compare it in onActivityResult to pick up
	 * the UPDATE_GROUP_NAME extra.
	 */
	public static final int REQUEST_UPDATE_GROUPNAME = 18;
	/**
	 * Extra key for the new, trimmed name in the result intent, set only on the RESULT_OK paths of
	 * setResult.
	 */
	public static final String UPDATE_GROUP_NAME = "update_group_name";
	private EditText editView;
	private View deleteView;
	private long accountId;
	/**
	 * Stays null when started through actionForResultStart, which makes setResult return the name
	 * locally instead of calling setGroupNickName.
	 */
	private String groupJid;
	private String groupName;
	/**
	 * Created on the first showDialog and reused for later saves.
	 */
	private ProgressDialog pd;

	/**
	 * Fragment variant, so the result is delivered to the fragment's onActivityResult with the
	 * caller's request code.
	 */
	public static void actionStart(Fragment fragment, int requestCode,
			long accountId, String groupJid, String groupName) {
		Intent intent = new Intent(fragment.getActivity(),
				UpdateGroupNameActivity.class);
		intent.putExtra("arg_account_id", accountId);
		intent.putExtra("arg_user_jid", groupJid);
		intent.putExtra("arg_group_name", groupName);
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * Started without a result, so no name is returned to this caller after a save.
	 */
	public static void actionStart(Activity fragment, long accountId,
			String groupJid, String groupName) {
		Intent intent = new Intent(fragment, UpdateGroupNameActivity.class);
		intent.putExtra("arg_account_id", accountId);
		intent.putExtra("arg_user_jid", groupJid);
		intent.putExtra("arg_group_name", groupName);
		fragment.startActivity(intent);
	}

	public static void actionStartForResult(Activity fragment, int requestCode,
			long accountId, String groupJid, String groupName) {
		Intent intent = new Intent(fragment, UpdateGroupNameActivity.class);
		intent.putExtra("arg_account_id", accountId);
		intent.putExtra("arg_user_jid", groupJid);
		intent.putExtra("arg_group_name", groupName);
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * Passes neither account id nor jid, so accountId reads as 0, groupJid stays null and the
	 * edited name only comes back in the result.
	 */
	public static void actionForResultStart(Activity activity, String groupName) {
		Intent i = new Intent(activity, UpdateGroupNameActivity.class);
		i.putExtra("arg_group_name", groupName);
		activity.startActivityForResult(i, REQUEST_UPDATE_GROUPNAME);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);

		setRightText(R.string.action_complete);
		setRightTextVisibility(View.VISIBLE);
		accountId = getIntent().getLongExtra(
				"arg_account_id", 0l);
		groupJid = getIntent().getStringExtra(
				"arg_user_jid");
		groupName = getIntent().getStringExtra(
				"arg_group_name");

		setContentView(R.layout.activity_update_group_name);

		editView = (EditText) findViewById(R.id.edit);
		// This watcher also fires for the setText at the end of onCreate, so the clear button's
		// first visibility matches the prefilled name.
		editView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && s.length() > 0) {
					UiUtilities.setVisibilitySafe(deleteView, View.VISIBLE);
					// Clears the empty-name error from setResult as soon as the user types
					// something.
					editView.setError(null);
				} else {
					UiUtilities.setVisibilitySafe(deleteView, View.GONE);
				}
			}
		});
		editView.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action saves; returning false leaves the editor's default handling
				// for the action in place.
				switch(actionId){
				case EditorInfo.IME_ACTION_DONE:
					onClickRight(null);
				break;}
				return false;
			}
			
		});

		deleteView = findViewById(R.id.delete);
		deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, UpdateGroupNameActivity.class);
				// Emptying the field makes the watcher hide this button again.
				editView.setText(null);
			}
		});
		// Runs after deleteView is assigned, so the watcher triggered here has the button to show
		// or hide.
		editView.setText(groupName);
		editView.setSelection(editView.getText().length());
		ActivityInfo.endTraceActivity(getClass().getName());
	}

	@Override
	public void onClickRight(View view) {
		setResult();
	}

	public void setResult() {
		// Trimming makes a whitespace-only name count as empty, and " Team " against a current
		// "Team" counts as unchanged, so the activity finishes without setting a result.
		final String name = editView.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			editView.setError(getString(R.string.upgrade_to_group_error_empty));
		} else if (name.equals(groupName)) {
			finish();
		} else {
			if (groupJid == null) {
				Intent data = new Intent();
				data.putExtra(UPDATE_GROUP_NAME, name);
				setResult(Activity.RESULT_OK, data);
				finish();
				return;
			}
			// The dialog cannot be cancelled, so the user stays on this screen until one of the
			// callbacks dismisses it.
			showDialog(getString(R.string.upgrade_to_group_name));
			PMGroupManager.getInstance().setGroupNickName(groupJid, name,
					new GroupListener() {

						@Override
						public void onExecuteError(int reason, ChatProcessResult result) {
							// Both callbacks post to mHandler before touching the dialog, the
							// toast or the result.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// After a failure the activity stays open with the typed name,
									// so the user can retry.
									dismissDialog();
									Toast.makeText(UpdateGroupNameActivity.this,
											R.string.upgrade_to_group_name_fail,
											Toast.LENGTH_LONG).show();
								}
							});

						}

						@Override
						public void onExecuteSuccess(int reason) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									dismissDialog();
									Toast.makeText(
											UpdateGroupNameActivity.this,
											R.string.upgrade_to_group_name_success,
											Toast.LENGTH_LONG).show();
									// The name is captured as final before the request, so the
									// result carries the submitted text even if the field changed
									// meanwhile.
									Intent data = new Intent();
									data.putExtra(UPDATE_GROUP_NAME, name);
									setResult(Activity.RESULT_OK, data);
									finish();
								}
							});
						}
					});

		}
	}

	/**
	 * Resets message and cancelability on each call because the same dialog instance is reused.
	 */
	private void showDialog(String msg) {
		if (pd == null)
			pd = new ProgressDialog(this);
		pd.setMessage(msg);
		pd.setCancelable(false);
		pd.show();
	}

	private void dismissDialog() {
		// Dismisses only a dialog that exists and is showing, so it is harmless if showDialog
		// never ran.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}
}
