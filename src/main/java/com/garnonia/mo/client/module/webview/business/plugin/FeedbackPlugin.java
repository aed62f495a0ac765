/*
 * Serves the feedback page's script bridge: it reports device details to a JavaScript callback,
 * lets the page take or pick a photo, and steers the back key through the page history.
 * uploadPhoto stores the callback in PluginTools, and takeupPhoto shows a popup whose items
 * pupEvent turns into a camera or gallery launch. onActivityResult then resolves the returned
 * image to a file path for uploadImage. isPressTakePhoto links the photo flow to onBackPressed,
 * which closes the activity sooner once that flow has started. Work triggered from script is
 * posted to mHandler before it touches views.
 */
package com.garnonia.mo.client.module.webview.business.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.garnonia.lib.androidtools.util.CameraUtils;
import com.garnonia.lib.androidtools.util.CommonUtilities;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.lib.commutils.CommToastUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.Debug;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.util.FileUiUtil;
import com.garnonia.mo.client.module.mochat.util.VideoUtil;
import com.garnonia.mo.client.module.webview.business.webinterface.FeedBackInterface;
import com.garnonia.mo.client.module.webview.listener.PluginCommonListener;
import com.garnonia.mo.client.module.webview.plugin.BasePlugin;
import com.garnonia.mo.client.module.webview.utils.PluginTools;
import com.garnonia.mo.client.plugin.upgrade.utils.UpgradeAppUtil;
import com.garnonia.mo.client.widgets.views.MoMailPupDialog;
import com.garnonia.mo.client.widgets.views.PupDialog;
import com.pingan.core.im.log.PALog;
import com.tencent.smtt.sdk.WebBackForwardList;

import java.io.File;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackPlugin extends BasePlugin implements FeedBackInterface, PluginCommonListener {

    String TAG = getClass().getSimpleName();

    // 判断android拍照方式
    private boolean isPressTakePhoto = false;

    /**
     * Handles the popup built in takeupPhoto: position 0 takes a photo, position 1 picks from the
     * gallery, and any other position does nothing. Results come back through onActivityResult,
     * keyed by the request codes used here.
     */
    protected PupDialog.PupEvent pupEvent = new PupDialog.PupEvent() {
        @Override
        public void onEventItemClick(PupDialog pup, View container, int position) {
            switch (position) {
                case 0:// 拍照
                    // Without a usable camera, only a toast is shown and no activity starts.
                    if (!CameraUtils.isCameraCanUse()) {// 无相机权限
                        CommToastUtil.show(getActivity(), getActivity().getString(R.string.permission_check_camera));
                    } else {
                        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File dir = new File(FileUiUtil.RESOURCE_USER_IMAGE_CACHE_PATH);
                        // Creates the cache folder first so the camera app has somewhere to write
                        // the output file.
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        // 指定调用相机拍照后照片的储存路径
                        String imgPaicacheTemp = FileUiUtil.RESOURCE_USER_IMAGE_CACHE_PATH + File.separator + "captureTemp.png";
                        // The camera writes the full image to this fixed captureTemp.png path.
                        // onActivityResult falls back to the same path when the result carries no
                        // Uri, so the two paths must stay in step.
                        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgPaicacheTemp)));
                        mIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        getActivity().startActivityForResult(mIntent, PluginTools.RequestActivityCode.REQUEST_PHOTO_CAPTURE);
                    }
                    break;
                case 1:// 从相册选取
                    // Records an analytics event before opening the picker.
                    MoTCAgent.onEventWithParam(getActivity(), getActivity().getString(R.string.event_mail_box), getActivity()
                            .getString(R.string.label_attachment_addpicture));
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    getActivity().startActivityForResult(intent, PluginTools.RequestActivityCode.REQUEST_PHOTO_PICK);
                    break;
            }
        }
    };

    @JavascriptInterface
    @Override
    public void getDeviceInfo(final String javascriptCallback) {

        if (Debug.isDebugWebview()) {
            PALog.d(TAG, "webview/getDeviceInfo:be called. callback:" + javascriptCallback);
        }

        // The bridge call returns at once; the JSON is built and sent back from mHandler's thread.
        mHandler.post(new Runnable() {
            public void run() {
                JSONObject jsonObject = new JSONObject();

                try {
                    String appVersion = UpgradeAppUtil.getAppVersionName();
                    jsonObject.put("brand", android.os.Build.BRAND);
                    // No separator is added, so a model of Pixel 5 gives deviceType androidPixel
                    // 5, and a release of 10 gives systemVersion android10.
                    jsonObject.put("deviceType", "android" + android.os.Build.MODEL);
                    jsonObject.put("clientVersion", appVersion);
                    jsonObject.put("systemVersion", "android" + android.os.Build.VERSION.RELEASE);

                } catch (Exception e) {
                    // If a put fails, the keys added so far are still sent, because the callback
                    // runs after the catch.
                    e.printStackTrace();
                }

                final String js = CommonUtilities.getFormatJsciptQ(javascriptCallback, false, jsonObject.toString());
                mWebView.loadUrl(js);
            }
        });
    }

    @JavascriptInterface
    @Override
    public void uploadPhoto(final String postUrl, final String javascriptCallback) {

        if (Debug.isDebugWebview()) {
            PALog.d(TAG, TAG, "webview/uploadPhoto:be called. callback:" + javascriptCallback);
        }

        mHandler.post(new Runnable() {
            public void run() {
                if (getActivity() != null) {
                    // Kept in PluginTools so the callback is still available after this call
                    // returns, when the chosen image is handled later.
                    PluginTools.javascriptCallback = javascriptCallback;
                    takeupPhoto();
                }
            }
        });
    }

    /**
     * 调用手机相册或相机上传图片
     */
    private void takeupPhoto() {
        // Set before the network check, so even an offline attempt marks the photo flow as
        // started. Nothing in this class clears it, so onBackPressed takes its early-exit branch
        // from then on.
        isPressTakePhoto = true;
        if (!CommNetworkUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.net_type_null, Toast.LENGTH_LONG).show();
        } else {
            MoMailPupDialog pup = new MoMailPupDialog(getActivity());
            // setPup is given type 1 and pupEvent, whose positions 0 and 1 are handled above.
            pup.setPup(1, pupEvent);
            pup.showAtLocation(mWebView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onPluginDestory() {

    }

    @Override
    public boolean onBackPressed() {

        // Offline, the back key closes the activity without walking the history.
        if (!CommNetworkUtil.isNetworkAvailable(getActivity())) {
            getActivity().finish();
        } else {
            WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
            if (webBackForwardList.getSize() > 0) {
                // The activity closes instead of stepping back when the photo flow has been used
                // and the page is either at history index 1 or the question index ending in #.
                // Otherwise it goes back if it can, and finishes when it cannot.
                if ((webBackForwardList.getCurrentIndex() == 1 || webBackForwardList.getCurrentItem().getOriginalUrl()
                        .endsWith("/question/index.html#"))
                        && isPressTakePhoto) {
                    getActivity().finish();
                } else if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    getActivity().finish();
                }
            } else {
                getActivity().finish();
            }
        }
        return true;// return true 禁用webview回退事件
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and every path returns false.
        if (Activity.RESULT_OK == resultCode) {
            Uri uri;
            switch (requestCode) {
                case PluginTools.RequestActivityCode.REQUEST_PHOTO_PICK:// 相册
                    if (null != data) {
                        uri = data.getData();
                        // Turns the gallery Uri into a file path; an empty path shows an error
                        // toast and skips the upload.
                        String path = VideoUtil.getPath(getActivity(), uri);
                        if (TextUtils.isEmpty(path)) {
                            Toast.makeText(getActivity(), R.string.chat_fetch_image_error, Toast.LENGTH_LONG).show();
                            return false;
                        }
                        uploadImage(path);
                    }
                    break;
                case PluginTools.RequestActivityCode.REQUEST_PHOTO_CAPTURE:// 相机
                    final String imgPaicacheTemp;
                    // Uses the Uri path the camera returned when there is one, otherwise the
                    // captureTemp.png path requested in pupEvent. For example, a null data Intent
                    // still uploads the temp file.
                    if (null != data) {
                        if (null != data.getData()) {
                            imgPaicacheTemp = data.getData().getPath();
                        } else {
                            imgPaicacheTemp = FileUiUtil.RESOURCE_USER_IMAGE_CACHE_PATH + File.separator + "captureTemp.png";
                        }
                    } else {
                        imgPaicacheTemp = FileUiUtil.RESOURCE_USER_IMAGE_CACHE_PATH + File.separator + "captureTemp.png";
                    }
                    uploadImage(imgPaicacheTemp);
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Shows the fragment's loading view; picture_id receives the file path resolved in
     * onActivityResult.
     */
    public void uploadImage(String picture_id) {
        mWebviewFragment.showLoadingView();

    }
}
