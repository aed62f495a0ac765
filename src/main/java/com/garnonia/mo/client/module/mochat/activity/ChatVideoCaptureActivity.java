/*
 * Hands video capture to whichever camera app handles ACTION_VIDEO_CAPTURE and turns its reply
 * into this activity's result. The result is the recorded file's path, or a cancellation when no
 * app exists, the user backs out or no path resolves.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.garnonia.mo.client.module.mochat.util.PictureUtil;

/**
 * 拍摄小视频: records a video with the device's camera and returns its file path as
 * "captureVideoDir" (RESULT_OK), or RESULT_CANCELED.
 */
public class ChatVideoCaptureActivity extends Activity {

    public static final String EXTRA_CAPTURE_VIDEO_DIR = "captureVideoDir";
    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the capture only on first creation; after a recreation the capture is already
        // running and its reply still arrives in onActivityResult.
        if (savedInstanceState == null) {
            Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            capture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            try {
                startActivityForResult(capture, REQUEST_CAPTURE);
            } catch (ActivityNotFoundException e) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A path is resolved only for a successful reply that carries data; the request code is
        // not checked because this activity makes no other request.
        String path = resultCode == RESULT_OK && data != null ? PictureUtil.getImageAbsolutePath(this, data.getData()) : null;
        if (TextUtils.isEmpty(path)) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_CAPTURE_VIDEO_DIR, path));
        }
        finish();
    }
}
