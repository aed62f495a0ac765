/*
 * Shows the decoded content of a scanned QR code as either plain text or a tappable link, chosen
 * by a type extra, and offers a right-hand title action that copies the content to the clipboard.
 * Callers start it through one of the two actionStart methods, which put the content and optional
 * type into the Intent that onCreate reads back. Tapping the link row or its text passes the
 * stored content to openURL. openURL lower-cases an all-capitals scheme, builds a browsable VIEW
 * intent and hands it through launchIntent to rawLaunchIntent. If no activity can handle the
 * intent, a dialog reports the failure instead.
 */
package com.garnonia.mo.client.module.mochatsession.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.commons.modialog.CommonDialog;

import java.util.HashSet;

@Instrumented
public class ScanResultQrCodeActivity extends BackActivity {

    /**
     * Intent extra keys shared by actionStart and onCreate; onCreate compares the TYPE value
     * against the strings "text" and "url".
     */
    public static final String CONTENT = "CONTENT";

    public static final String TYPE = "type";

    private LinearLayout scan_result_url_container;

    private LinearLayout scan_result_text_container;

    private TextView scan_text_content;

    private TextView scan_url_content;

    private HashSet<String> safetyUris = new HashSet();


    /**
     * Read from the Intent in onCreate and reused by the copy action and both click listeners, so
     * it must be set before any of them run.
     */
    private String content;


    /**
     * Starts the screen without a type, so onCreate matches neither branch and both containers
     * keep the visibility given in the layout.
     */
    public static void actionStart(Context context, String content) {
        Intent intent = new Intent(context,
                ScanResultQrCodeActivity.class);
        intent.putExtra(CONTENT, content);
        context.startActivity(intent);
    }

    public static void actionStart(Context context, String content, String type) {
        Intent intent = new Intent(context,
                ScanResultQrCodeActivity.class);
        intent.putExtra(CONTENT, content);
        intent.putExtra(TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The trace calls bracket the whole of onCreate, so endTraceActivity has to stay the last
        // statement.
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        scan_result_url_container = (LinearLayout) findViewById(R.id.scan_result_url_container);
        scan_result_text_container = (LinearLayout) findViewById(R.id.scan_result_text_container);

        scan_text_content = (TextView) findViewById(R.id.scan_text_content);
        scan_url_content = (TextView) findViewById(R.id.scan_url_content);

        setTitle(R.string.qr_result);
        setRightTextVisibility(View.VISIBLE);
        setRightText(R.string.copy);

        String type = getIntent().getStringExtra(TYPE);
        content = getIntent().getStringExtra(CONTENT);
        // Only the exact lower-case strings "text" and "url" select a container; calling equals on
        // the literal keeps a missing type, which is null, from throwing.
        if ("text".equals(type)) {
            scan_result_text_container.setVisibility(View.VISIBLE);
            scan_result_url_container.setVisibility(View.GONE);
            scan_text_content.setText(content);
        } else if ("url".equals(type)) {
            scan_result_text_container.setVisibility(View.GONE);
            scan_result_url_container.setVisibility(View.VISIBLE);
            scan_url_content.setText(content);
        }

        // Both the container and the text view inside it open the link, so a tap anywhere on the
        // row works; each listener reads the content field at click time.
        scan_result_url_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检测Bonree.
                CrashTrail.getInstance().onClickEventEnter(v, ScanResultQrCodeActivity.class);
                openURL(content);
            }
        });
        scan_url_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检测Bonree.
                CrashTrail.getInstance().onClickEventEnter(v, ScanResultQrCodeActivity.class);
                openURL(content);
            }
        });
        ActivityInfo.endTraceActivity(getClass().getName());
    }


    @Override
    public void onClickRight(View v){
        // Copies the trimmed content under an empty label, then checks hasPrimaryClip to decide
        // whether the success or the failure toast is shown.
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("", content.trim()));
        if (cmb.hasPrimaryClip()) {
            Toast.makeText(this, R.string.copy_successful, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.copy_fail, Toast.LENGTH_SHORT).show();
        }
    }

    final void openURL(String resultString) {
        if (resultString.startsWith("HTTP://")) {
            resultString = "http" + resultString.substring(4);
        }else if(resultString.startsWith("HTTPS://")){
            resultString = "https" + resultString.substring(5);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(resultString));
        // The browsable category limits resolution to activities that accept links from a browser,
        // and clearing the component and selector leaves resolution to the action, category and
        // data alone.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        launchIntent(intent);
    }

    final void launchIntent(Intent intent) {
        // ActivityNotFoundException is thrown when nothing resolves the intent; it is caught and
        // turned into a dialog titled with the app name instead of propagating.
        try {
            rawLaunchIntent(intent);
        } catch (ActivityNotFoundException ignored) {
            CommonDialog dialog = new CommonDialog(this);
            dialog.setTitle(R.string.app_name);
            dialog.setMessage(getString(R.string.msg_intent_failed));
            dialog.setOnClickListener((DialogInterface.OnClickListener) this);
            dialog.setOnCancelListener((DialogInterface.OnCancelListener) this);
            dialog.show();
        }
    }

    final void rawLaunchIntent(Intent intent) {
        if (intent != null) {
            // This flag marks the launched activity to be cleared from this task when the task is
            // reset, so returning to the app from the launcher does not reopen the viewer.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            startActivity(intent);
        }
    }
}
