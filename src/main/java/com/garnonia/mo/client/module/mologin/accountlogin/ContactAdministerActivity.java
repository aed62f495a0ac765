/*
 * Shows a contact-the-administrator screen whose single button places a phone call to a fixed
 * number. Tapping the button first checks the CALL_PHONE runtime permission: if it is granted,
 * call() runs at once; if not, the permission is requested and onRequestPermissionsResult makes
 * the call or shows a denial toast. The request code passed when asking must match the case
 * handled in the result callback.
 */
package com.garnonia.mo.client.module.mologin.accountlogin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;

/**
 * 联系管理员页
 */
@Instrumented
public class ContactAdministerActivity extends BackActivity implements View.OnClickListener {

    /**
     * Has the same value as the request code used for the permission request, but the code below
     * uses the literal 1 instead of this constant.
     */
    public static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_admin);
        initView();
        initEvent();
        initData();
        ActivityInfo.endTraceActivity(this.getClass().getName());
    }

    /**
     * 绑定控件
     */
    private void initView() {
        setTitle("");
    }

    /**
     * 注册事件
     */
    private void initEvent(){
        findViewById(R.id.btn_dialog).setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
    }

    public static void start(Activity activity){
        Intent intent =new Intent(activity, ContactAdministerActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, this);
        switch (v.getId()){
            case R.id.btn_dialog:
                dialog();
                break;
            default:
                break;
        }
    }

    private void dialog(){
        // Starting a call with ACTION_CALL needs CALL_PHONE at runtime, so the call goes through
        // the permission request until the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // The request code 1 here must match the case 1 in onRequestPermissionsResult, or the
            // result is ignored.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
        } else {
            call();
        }
    }
    private void call() {
        try {
            // ACTION_CALL dials at once, without the confirmation step of ACTION_DIAL. Any failure
            // to start it is caught and only printed.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + "10086"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // grantResults is empty when the request is interrupted, so the length is checked
                // before the first element is read.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    call();
                } else {
                    Toast.makeText(this, "You denied the permission",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
