/*
 * Previews one recent photo, whose file path arrives as the intent extra path, and lets the user
 * either go back or send it. Sending finishes with RESULT_OK and the path wrapped in a one-element
 * string array under photo_list. Going back finishes without setting a result, so the caller sees
 * the default RESULT_CANCELED.
 */
package com.garnonia.mo.client.plugin.picture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.module.paimageload.ImageConfig;
import com.garnonia.module.paimageload.PAImage;

/**
 * the activity to preview the recent photo
 * when send it.
 *
 */
@Instrumented
public class RecentPhotoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView displayRecentPhoto;
    private String path;
    private TextView backTv;
    private TextView sendTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The trace calls bracket the whole of onCreate, including layout inflation and the start
        // of the image load.
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_photo);
        setView();
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    private void setView() {
        backTv = (TextView) findViewById(R.id.tv_back);
        sendTv = (TextView) findViewById(R.id.tv_send);
        backTv.setOnClickListener(this);
        sendTv.setOnClickListener(this);
        displayRecentPhoto = (ImageView) findViewById(R.id.recent_image);
        path = getIntent().getStringExtra("path");
        // The photo is requested within 960 by 960 bounds, is not cut, and is kept out of the
        // memory cache.
        ImageConfig config = new ImageConfig();
        config.isCut = false;
        config.mWidht = 960;
        config.mHeight=960;
        config.isCacheMemory = false;
        PAImage.getInstance().loadImageFile(path, config, displayRecentPhoto);
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_send:
                Intent intent = new Intent();
                // Even a single photo is returned as a String array.
                intent.putExtra("photo_list", new String[]{path});
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

}
