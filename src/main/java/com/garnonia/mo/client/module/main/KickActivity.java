package com.garnonia.mo.client.module.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.commons.modialog.CommonDialog;
import com.garnonia.mo.client.commons.utils.AppBudgeNumberUtils;
import com.garnonia.mo.client.module.mologin.accountlogin.LoginActivity;
import com.pingan.paimkit.module.login.manager.PMLoginManager;

/**
 * Shown when the server ends the session with code 409 (the account signed in on another device).
 * The user confirms, is logged out and lands on the login screen.
 */
public class KickActivity extends BaseActivity {

    private CommonDialog dialog;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, KickActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pending kick is handled here, so BaseActivity.onResume does not open this again.
        MainActivity.isKick = false;
        dialog = new CommonDialog(this, true);
        dialog.setMessage(R.string.kick_tip);
        dialog.showNegativeButton(false);
        dialog.setPositiveText(R.string.sure);
        dialog.setCancelable(false);
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                logout();
            }
        });
        dialog.show();
    }

    private void logout() {
        AppBudgeNumberUtils.addNumShortCut(getApplicationContext(), MainActivity.class, 0);
        PMLoginManager.getInstance().loginOut();
        LoginActivity.actionLoginClean(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The kick can only be confirmed.
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
