/*
 * Shows a photo in a ClipImageLayout, lets the user cut it to a fixed frame and returns the cut
 * file's path as the activity result. actionStart passes the source path and frame size. initData
 * reads them, sizes the frame after the first layout and loads the image, rotated when its EXIF
 * degree is not 0. Confirming clips on the main thread; DealClipTask then saves and compresses in
 * the background and finishes with RESULT_OK and the PATH extra. mPath is static so the static
 * getBitmapString can choose the output format.
 */
package com.garnonia.mo.client.module.mochat.view.photocut;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.ComScreenInfoUtils;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.module.mochat.util.FileUiUtil;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.pingan.core.im.http.util.BitmapUtils;
import com.pingan.core.im.http.util.FileUtil;
import com.pingan.core.im.utils.ThreadPools;

import java.io.File;

/**
 * 拍照后的裁剪Activity
 *
 */
@Instrumented
public class PhotoManageActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = PhotoManageActivity.class.getSimpleName();

    public static final String PATH = "path";
    public static final String EXTRA_WIDTH = "extra_width";
    public static final String EXTRA_HEIGHT = "extra_height";

    /**
     * Written by initData; getBitmapString reads it later to choose between JPEG and PNG.
     */
    public  static  String mPath;
    private ClipImageLayout mClipImageLayout;

    /**
     * Frame size in px taken from the intent; both default to the screen width, which gives a
     * square frame when the extras are absent.
     */
    private int mExtraWidth;
    private int mExtraHeight;
    private DealClipTask mDealClipTask;
    private Dialog dealDialog;
    /**
     * Holds the rotated bitmap from initData so onDestroy can recycle it; it stays null for
     * unrotated images.
     */
    private Bitmap bitmap;

    public static void actionStart(Context context, String path, int width, int height){
        Intent intent = new Intent(context, PhotoManageActivity.class);
        intent.putExtra(PATH, path);
        intent.putExtra(EXTRA_WIDTH, width);
        intent.putExtra(EXTRA_HEIGHT, height);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_manage);
        // initView must run first, because initData attaches its layout listener to the
        // mClipImageLayout that initView finds.
        initView();
        initData();
        ActivityInfo.endTraceActivity(getClass().getName());

    }

    @SuppressWarnings("deprecation")
    private void initData()
    {
        Intent intent = getIntent();
        mPath = intent.getStringExtra(PATH);
        mExtraWidth = intent.getIntExtra(EXTRA_WIDTH,
                ComScreenInfoUtils.getScreenWidth(this));
        mExtraHeight = intent.getIntExtra(EXTRA_HEIGHT,
                ComScreenInfoUtils.getScreenWidth(this));

        // The layout has no size until measured, so the margins are set on the first global
        // layout. The listener removes itself so a later relayout does not recompute them. Width
        // and height are stored before setExtraWidth and setExtraHeight, which subtract the frame
        // size from them.
        mClipImageLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {

                    @Override
                    public void onGlobalLayout()
                    {
                        mClipImageLayout.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);

                        int imageWidth = mClipImageLayout.getWidth();
                        int imageHeight = mClipImageLayout.getHeight();
                        mClipImageLayout.setImageWidth(imageWidth);
                        mClipImageLayout.setImageHeight(imageHeight);
                        mClipImageLayout.setExtraWidth(mExtraWidth);
                        mClipImageLayout.setExtraHeight(mExtraHeight);
                    }
            });


        // With no path, the activity falls back to captureTemp.png in the image cache folder, the
        // same file DealClipTask writes its compressed output to.
        if (TextUtils.isEmpty(mPath)) { //加判空处理
            mPath = FileUiUtil.RESOURCE_USER_IMAGE_CACHE_PATH + File.separator + "captureTemp.png";
        }
            int angle = BitmapUtils.readPictureDegree(mPath);
            // Unrotated images are loaded by path through the layout. Rotated ones are decoded at
            // screen size, turned upright and handed over as a bitmap, which is kept in the field
            // for onDestroy.
            if(angle == 0){
                mClipImageLayout.setZoomImageView(mPath);
            }else {
                bitmap = getSmallBitmap(mPath,ComScreenInfoUtils.getScreenWidth(this),
                        ComScreenInfoUtils.getScreenHeight(this));
                bitmap =  BitmapUtils.rotaingImageView(angle,bitmap);
                mClipImageLayout.setZoomImageView(bitmap);
            }
    }


    public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactoryInstrumentation.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactoryInstrumentation.decodeFile(filePath, options);
    }


    private void initView()
    {
        mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        findViewById(R.id.btn_sure_cut).setOnClickListener(this);
        findViewById(R.id.btn_cancel_cut).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, this);

        switch (v.getId()) {
            case R.id.btn_cancel_cut:
                finish();
                break;
            case R.id.btn_sure_cut:
                // A task still running from an earlier tap is cancelled, so only the latest clip
                // delivers a result.
                if (mDealClipTask != null) {
                    mDealClipTask.cancel(true);
                    mDealClipTask = null;
                }
                // clip() runs on the main thread before the dialog appears; only saving and
                // compressing move to the task.
                Bitmap bitmap = mClipImageLayout.clip();
                dealDialog = DialogFactory.getLoadingDialog(this, getString(R.string.photo_cutting));
                dealDialog.show();
                mDealClipTask = new DealClipTask(bitmap);
                mDealClipTask.executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR);
                break;
            default:
                break;
        }
    }

    private class DealClipTask extends AsyncTask<Void, Void, String> {

        private Bitmap mBitmap;
        public DealClipTask(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The clip is first saved as its own file. thirdCompress then writes its JPEG output
            // to captureTemp.png, or returns that saved file when it is already small or the write
            // fails.
            String fileName = getBitmapString(mBitmap);
            File compress = ClipImageTool.thirdCompress(new File(fileName), FileUiUtil.RESOURCE_USER_IMAGE_CACHE_PATH + File.separator + "captureTemp.png");
            return compress.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(String fileName) {
            // Runs on the main thread: closes the dialog and returns the path under the same PATH
            // key used for input.
            DialogFactory.dismissLoadingDialog(dealDialog);

            //这里是处理结果，在主线程中执行，可以看情况进行处理
            Intent intent = new Intent();
            intent.putExtra(PATH, fileName);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    private static String getBitmapString(Bitmap bitmap) {
        String extensionName = FileUiUtil.getExtensionName(mPath);
        Bitmap.CompressFormat compressFormat;
        // Only a jpg extension, in any case, keeps JPEG; every other extension, jpeg included, is
        // saved as PNG with a png extension.
        if ("jpg".equalsIgnoreCase(extensionName)) {
            compressFormat = Bitmap.CompressFormat.JPEG;
        } else {
            compressFormat = Bitmap.CompressFormat.PNG;
            extensionName = "png";
        }
        return FileUtil.saveBitmap(FileUiUtil.RESOURCE_USER_IMAGE_CACHE_PATH, bitmap, compressFormat, extensionName);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the rotated bitmap from initData; nothing is done when the image was loaded by
        // path.
        if(!(bitmap == null)) {
            if(!bitmap.isRecycled()){
                bitmap.recycle();
            }
        }
    }
}
