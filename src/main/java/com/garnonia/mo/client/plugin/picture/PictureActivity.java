/*
 * Shows a list of pictures from the launching intent full screen in a pager, and lets the user
 * save the current picture or read a QR code from it. Static launchers put the list, start index
 * and flags into the intent and set the static save switch. onCreate reads these, builds the pager
 * and registers a recall listener that closes the screen when the viewed message is recalled. A
 * long press decodes the image on a background executor, stores the text in qrResult and posts
 * MSG_ADD_QRCODE to the handler, and handleMessage then lets showDialog pick a menu. Saving
 * resolves a local file for the current picture, copies it through FileUiUtil and reports the
 * outcome in a toast.
 */
package com.garnonia.mo.client.plugin.picture;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.QrUtils;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UHandlerUtils;
import com.garnonia.lib.commutils.CommToastUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.main.BackgroundHandler;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.mo.client.module.mochat.util.FileUiUtil;
import com.garnonia.mo.client.module.mochat.view.PAHeadView;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mochat.view.dialog.PupDialog;
import com.garnonia.mo.client.plugin.picture.adapter.SamplePagerAdapter;
import com.garnonia.mo.client.plugin.picture.entity.PictureData;
import com.garnonia.mo.client.plugin.qrcode.decoding.DecodeUtils;
import com.garnonia.mo.client.plugin.qrcode.utils.HandleQrHelper;
import com.garnonia.module.paimageload.ImageConfig;
import com.garnonia.module.paimageload.PAImage;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.DeviceUtil;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 全屏查看图片
 */
@Instrumented
public class PictureActivity extends BaseActivity implements View.OnClickListener, UHandlerUtils.MessageListener,
        SamplePagerAdapter.OnImgClickListener {

    /**
     * Read from the intent in initData; the pager's current item is an index into this list, and
     * it stays null when the launching intent carried no pictures extra.
     */
    protected ArrayList<PictureData> mShowPictureList = null;
    protected ViewPager mViewPager;// 主view pager
    /**
     * Built in initView from mShowPictureList; it reports long presses back through
     * onImgLongClick.
     */
    protected SamplePagerAdapter mPictureAdapter = null;
    /**
     * Static, so it is shared by every instance; onCreate sets it from the intent and defaults it
     * to true when the extra is absent.
     */
    private static boolean isHeadViewShow;
    /**
     * Set from the raw "isSaveShow" extra, which defaults to true; of the launchers here, only
     * actionFromPhotoAlbum passes false.
     */
    private static boolean isSaveShow;
    protected PAHeadView mHeadView;
    /**
     * Start page taken from INTENT_KEY_INDEX, defaulting to 0 when the extra is missing.
     */
    protected int defaultShowIndex;

    /**
     * Static and written by every launcher just before startActivity, and by setIsSavePic, so the
     * most recent write applies to all open instances; it gates both save menus.
     */
    private static boolean isSavePicture;//是否大图阅读界面存储按钮按钮

    private ImageView mSaveBtn;
    /**
     * Messages sent here are delivered to this activity's handleMessage; the field is created when
     * the activity is constructed on the main thread, so the handler runs on the main looper even
     * when a background task sends to it.
     */
    public Handler handler = new UHandlerUtils.StaticHandler(this);
    /**
     * Loading dialog shown while a save runs; it is dismissed in onSuccess and again in onDestroy
     * in case the screen closes first.
     */
    Dialog saveDialog;
    /**
     * The item callbacks dismiss the menu through this field, so it always refers to the menu most
     * recently built by save2Local or showDialog.
     */
    private PupDialog menuWindow;
    /**
     * Intent extra keys shared by the launchers and onCreate; the "isSaveShow" and "isPorait" keys
     * are written as raw strings elsewhere in this class.
     */
    public static class Param {
        public static final String INTENT_KEY_PICTURES = "pictures";
        public static final String INTENT_KEY_SHOW_HEADVIEW = "isShowHeadView";
        public static final String INTENT_KEY_PACKETID = "packetid";
        public static final String INTENT_KEY_SOURCEMSG_PACKETID = "sourcemsg_packetid";
        public static final String INTENT_KEY_INDEX = "index";
    }

    /**
     * Message codes for handleMessage; code 1, which closes the screen, is used as a literal.
     */
    private final int MSG_ADD_QRCODE = 2;
    private final int MSG_SHOW_ERROR_TOAST = 3;

    /**
     * Code 1 finishes the screen unless it is already finishing. MSG_ADD_QRCODE opens the menu
     * with the QR option only when qrResult is non-empty. MSG_SHOW_ERROR_TOAST shows msg.obj, cast
     * to String, as a long toast.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case 1:
                if (!this.isFinishing()) {
                    this.finish();
                }
                break;
            case MSG_ADD_QRCODE:
                // qrResult is set before this message is sent, so the check sees the latest
                // decode; null and "" both count as no code.
                showDialog(!TextUtils.isEmpty(qrResult));
                break;
            case MSG_SHOW_ERROR_TOAST:
                Toast.makeText(PictureActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                break;
        }
    }


    /**
     * Compared with incoming recall notices; both ids stay null unless the six-argument
     * actionStart launched the screen.
     */
    private String currentMsgPacketId;
    private String currentImagePacketId;
    /**
     * Starts empty and is overwritten by each decode, possibly with null when neither decoder
     * finds a code.
     */
    private String qrResult = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Opens a trace span that endTraceActivity closes at the end of onCreate.
        ActivityInfo.startTraceActivity(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // 不为小米5的时候，设置全屏
        if(!DeviceUtil.getModel().contains("MI 5")){
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams winParams = getWindow().getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(winParams);
        }
        // The layout must contain every id that initView looks up.
        setContentView(getContentView());
        // Both flags are static, so this launch's values replace those of any other open instance.
        isHeadViewShow = this.getIntent().getBooleanExtra(Param.INTENT_KEY_SHOW_HEADVIEW, true);
        isSaveShow = getIntent().getBooleanExtra("isSaveShow",true);
        currentMsgPacketId = this.getIntent().getStringExtra(Param.INTENT_KEY_PACKETID);
        currentImagePacketId = this.getIntent().getStringExtra(Param.INTENT_KEY_SOURCEMSG_PACKETID);
        // initData must run before initView, because the adapter is built from mShowPictureList.
        initData();
        initView();
        createTime = System.currentTimeMillis();
        addListener();
        ActivityInfo.endTraceActivity(this.getClass().getName());
    }

    /**
     * Registers the recall callback with the chat manager; onDestroy removes it again.
     */
    private void addListener(){
        PMChatBaseManager.getInstace().setRecallMsgNotificationListener(new PMChatBaseManager.RecallMsgNotificationListener() {
            @Override
            public void notification(String from, final BaseChatMessage chatMessage) {
                if (chatMessage instanceof ChatMessageNotice){
                    // Reacts only to a notice whose command is "RECALL_MSG" and whose packet id
                    // equals either stored id; for example, a screen launched with packetid A and
                    // sourcemsg_packetid B closes on a recall of A or of B.
                    if (((ChatMessageNotice)chatMessage).getmCommand().equals("RECALL_MSG") && ((currentMsgPacketId != null && chatMessage.getMsgPacketId().equals(currentMsgPacketId)) || (currentImagePacketId != null && chatMessage.getMsgPacketId().equals(currentImagePacketId)))){
                        // The callback may arrive off the UI thread, so the dialog is built and
                        // shown through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(PictureActivity.this);
                                builder1.setMessage(getString(R.string.msg_recall_alert));
                                builder1.setPositiveButton(getString(R.string.action_ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                PictureActivity.this.finish();
                                            }
                                        });
                                // Not cancelable, so the only way out is the OK button, which also
                                // finishes the screen.
                                builder1.setCancelable(false);
                                AlertDialog alertDialog = builder1.create();
                                alertDialog.show();
                            }
                        });
                    }
                }
            }
        });
    }
    /**
     * Subclasses may return another layout, as long as it has the same view ids.
     */
    protected int getContentView() {
        return R.layout.layout_show_picture;
    }

    private void initData() {
        // Unchecked cast of the serialized extra; it yields null when the extra is absent.
        mShowPictureList = (ArrayList<PictureData>) getIntent()
                .getSerializableExtra(Param.INTENT_KEY_PICTURES);
    }

    private void initView() {
        defaultShowIndex = getIntent().getIntExtra(Param.INTENT_KEY_INDEX, 0);
        // Clicks on this view only show a fixed toast.
        findViewById(R.id.show_large_megre).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, PictureActivity.class);
                CommToastUtil.show(PictureActivity.this, "单击事件");
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.viewpager_picture);
        mHeadView = (PAHeadView) findViewById(R.id.headview);

        // The right header button opens the save menu through onClick, even though it and the save
        // view start hidden.
        mHeadView.setRightBtnBackground(R.drawable.show_larger_img_show_dailog);
        mSaveBtn = (ImageView) findViewById(R.id.btn_right_title);

        mHeadView.setRightBtnClickListener(this);

        mSaveBtn.setVisibility(View.GONE);

        mHeadView.setRightBtnVisibility(View.GONE);
        mHeadView.setLeftBtnClickListener(this);
        mPictureAdapter = new SamplePagerAdapter(this, mShowPictureList);
        // The adapter must be set before setCurrentItem, or the pager has no page to move to.
        mViewPager.setAdapter(mPictureAdapter);
        mViewPager.setCurrentItem(defaultShowIndex);
        // Long presses on a page go to onImgLongClick, which starts QR decoding.
        mPictureAdapter.setOnImgClickListener(this);

        // 头部是否显示
        changeOpertionDivVisible(isHeadViewShow);
        mHeadView.setVisibility(View.GONE);
    }

    /**
     * 显示或隐藏头部
     */
    public void changeOpertionDivVisible(boolean isShow) {

        // Shows the header when isShow is true, otherwise removes it from layout with GONE.
        if (isShow) {
            mHeadView.setVisibility(View.VISIBLE);
        } else {
            mHeadView.setVisibility(View.GONE);
        }
    }

    /**
     * Page numbers are 1-based: the second of five pictures reads "2 / 5".
     */
    public void changeTitle() {
        mHeadView.setTitle(mViewPager.getCurrentItem() + 1 + " / "
                + mShowPictureList.size());
    }

    /**
     * Leaves out the header extra, so onCreate defaults it to true, and turns saving on.
     * REORDER_TO_FRONT moves an existing instance in the task to the front; onCreate, which reads
     * the extras, does not run again for it.
     */
    public static void actionStart(Context context, ArrayList<PictureData> list,
                                   int index) {
        Intent intent = new Intent(context, PictureActivity.class);
        intent.putExtra(Param.INTENT_KEY_PICTURES, list);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(Param.INTENT_KEY_INDEX, index);
        isSavePicture = true;
        context.startActivity(intent);
    }

    /**
     * Same as the three-argument actionStart, but also puts an "isPorait" extra set to true.
     */
    public static void actionStartByPorait(Context context, ArrayList<PictureData> list,
                                   int index) {
        Intent intent = new Intent(context, PictureActivity.class);
        intent.putExtra(Param.INTENT_KEY_PICTURES, list);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(Param.INTENT_KEY_INDEX, index);
        intent.putExtra("isPorait", true);
        isSavePicture = true;
        context.startActivity(intent);
    }

    /**
     * Hides the header and lets the caller decide whether the save menu is offered.
     */
    public static void actionStart(Context context, ArrayList<PictureData> list,
                                   int index, boolean isSavePic) {
        Intent intent = new Intent(context, PictureActivity.class);
        intent.putExtra(Param.INTENT_KEY_PICTURES, list);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(Param.INTENT_KEY_INDEX, index);
        intent.putExtra(Param.INTENT_KEY_SHOW_HEADVIEW, false);
        isSavePicture = isSavePic;
        context.startActivity(intent);
    }

    /**
     * Like the four-argument form, but also passes the two packet ids that the recall listener
     * matches.
     */
    public static void actionStart(Context context, ArrayList<PictureData> list,
                                   int index, boolean isSavePic, String packetid, String sourcemsg_packetid) {
        Intent intent = new Intent(context, PictureActivity.class);
        intent.putExtra(Param.INTENT_KEY_PICTURES, list);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(Param.INTENT_KEY_INDEX, index);
        intent.putExtra(Param.INTENT_KEY_SHOW_HEADVIEW, false);
        intent.putExtra(Param.INTENT_KEY_PACKETID,packetid);
        intent.putExtra(Param.INTENT_KEY_SOURCEMSG_PACKETID,sourcemsg_packetid);
        isSavePicture = isSavePic;
        context.startActivity(intent);
    }
    /**
     * 相册本地图片预览启动Acitivity
     */
    public static void actionFromPhotoAlbum(Context context,
                                            ArrayList<PictureData> list) {
        Intent intent = new Intent(context, PictureActivity.class);
        intent.putExtra(Param.INTENT_KEY_PICTURES, list);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(Param.INTENT_KEY_INDEX, 0);
        intent.putExtra(Param.INTENT_KEY_SHOW_HEADVIEW, true);
        intent.putExtra("isSaveShow",false);
        isSavePicture = false;
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        CrashTrail.getInstance().onClickEventEnter(v, this);
        if (v.getId() == R.id.btn_left_title) {// 返回
            this.onBackPressed();
        } else if (v.getId() == R.id.btn_right_title) {
            handler.removeMessages(1);
            save2Local();
        }

    }

    private long createTime;
    /*
     * 弹出保存图片菜单
     */
    private void save2Local() {
        if (isSavePicture) {
        menuWindow = new PupDialog(this, "16",
                new PupDialog.PupEvent() {
                    @Override
                    public void itemOnClick(final PupDialog dialog, View v,
                                            int id) {
                        menuWindow.dismiss();
                        switch (id) {
                            case 0:
                                // Takes the picture on the page shown at the moment of the tap; a
                                // null entry skips the save without a dialog.
                                final PictureData data = mShowPictureList.get(mViewPager.getCurrentItem());
                                if (data != null) {
                                    // 保存图片
                                    saveDialog = com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory
                                            .getLoadingDialog(PictureActivity.this, R.string.saving);
                                    com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory
                                            .showDialog(saveDialog);

                                    new MoAsyncTask<Void, Void, String>(new MoAsyncTask.Tracker()) {

                                        @Override
                                        protected String doInBackground(Void... unused) {
                                            String filePath = null;
                                            String copyFilePath = null;
                                            // Type 2 paths are used as local files as they are.
                                            // Otherwise the image is loaded into a file through
                                            // PAImage: full URLs are loaded as plain images, and
                                            // other paths get the "#imsrc" suffix with the IM
                                            // source flags set.
                                            if(data.getImagePathType()==2){
                                                filePath = data.getImagePath();
                                            }else {
                                                if (data.isCompleteUrl()) {
                                                    ImageConfig config = new ImageConfig();
                                                    config.isCacheMemory = false;
                                                    config.isIMPic = false;
                                                    config.isCut = false;
                                                    config.mWidht = SamplePagerAdapter.MAX_WIDTH;
                                                    config.mHeight = SamplePagerAdapter.MAX_HEIGHT;
                                                    config.mDefaultResId = R.drawable.default_center;
                                                    File f = PAImage.getInstance()
                                                            .loadImageUrlToFile(data.getImagePath(), config);
                                                    if (f != null) {
                                                        filePath = f.getAbsolutePath();
                                                    }
                                                } else {
                                                    ImageConfig config = new ImageConfig();
                                                    config.isCacheMemory = false;
                                                    config.isIMPic = true;
                                                    config.isIMSrcPic = true;
                                                    config.isCut = false;
                                                    config.mWidht = SamplePagerAdapter.MAX_WIDTH;
                                                    config.mHeight = SamplePagerAdapter.MAX_HEIGHT;
                                                    config.mDefaultResId = R.drawable.default_center;
                                                    File f = PAImage.getInstance()
                                                            .loadImageUrlToFile(data.getImagePath() + "#imsrc", config);
                                                    if (f != null) {
                                                        filePath = f.getAbsolutePath();
                                                    }
                                                }
                                            }
                                            // With no file the user gets a toast and the task
                                            // returns null, which onSuccess reports as a failed
                                            // save.
                                            if (TextUtils.isEmpty(filePath)) {
                                                CommToastUtil.show(PictureActivity.this,
                                                        getString(R.string.fetch_source_bitmap_url_faied), 0);
                                            } else {
                                                PALog.w("picture", filePath);
                                                // Returns either the copied file's path or one of
                                                // FileUiUtil's status strings, which onSuccess tells
                                                // apart.
                                                copyFilePath = FileUiUtil.copyImageFile2SdCard(filePath, FileUiUtil.COPY_FILE_PATH);
                                            }

                                            return copyFilePath;
                                        }

                                        @Override
                                        protected void onSuccess(String filePath) {
                                            com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory
                                                    .dismissLoadingDialog(saveDialog);
                                            // The checks run in this order: empty or system error,
                                            // then missing SD card, then memory error, and
                                            // anything else is taken as the saved path.
                                            if (TextUtil.isEmpty(filePath)
                                                    || FileUiUtil.SAVE_FILE_STATUS_SYSTEM_ERROR
                                                    .equals(filePath)) {
                                                CommonUtils.ShowToastMsg(
                                                        PictureActivity.this,
                                                        getString(R.string.show_larger_img_save_fail),
                                                        Toast.LENGTH_LONG);
                                            } else if (FileUiUtil.SAVE_FILE_STATUS_SDCARD_ERROR
                                                    .equals(filePath)) {
                                                CommonUtils.ShowToastMsg(
                                                        PictureActivity.this,
                                                        getString(R.string.show_larger_img_save_sdcard_isnull),
                                                        Toast.LENGTH_LONG);
                                            } else if (FileUiUtil.SAVE_FILE_STATUS_MEMORY_ERROR
                                                    .equals(filePath)) {
                                                CommonUtils.ShowToastMsg(
                                                        PictureActivity.this,
                                                        getString(R.string.show_larger_img_save_memorry_error),
                                                        Toast.LENGTH_LONG);
                                            } else {
                                                // 通知媒体库更新文件夹
                                                Intent intent = new Intent(
                                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                try {
                                                    // The media scanner broadcast lets galleries pick up
                                                    // the new file; the success toast sits in finally,
                                                    // so it shows even if building or sending the
                                                    // broadcast throws.
                                                    intent.setData(Uri.parse("file://"
                                                            + filePath));
                                                    sendBroadcast(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    CommonUtils.ShowToastMsg(
                                                            PictureActivity.this,
                                                            getString(R.string.show_larger_img_save_finish),
                                                            Toast.LENGTH_LONG);
                                                }
                                            }
                                        }

                                    }.executeParallel();
                                }
                                break;
                            case 1:
                                break;
                        }
                    }
                });
            menuWindow.showAtLocation(mViewPager, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogFactory.dismissLoadingDialog(saveDialog);
        PMChatBaseManager.getInstace().removeRecallMsgNotificationListener();
    }

    @Override
    public void onImgLongClick(final Drawable drawable) {
        checkPicture(drawable);
    }

    private void checkPicture(final Drawable drawable) {
        // Decoding runs on BackgroundHandler's executor. The first decoder is tried, and the
        // second only when the first returns null. The bitmap is recycled after both, and the
        // result goes back to the UI thread through handleDecodeResult.
        MoAsyncTask<Void, Void, Void> task = new MoAsyncTask<Void, Void, Void>(new MoAsyncTask.Tracker()) {
            @Override
            protected Void doInBackground(Void... voids) {
                Bitmap bitmap = drawableToBitmap(drawable);

                DecodeUtils decodeUtil = new DecodeUtils(10004);
                String result = decodeUtil.decodeWithZbar(bitmap);

                // Zbar 识别失败时改用 Zxing
                if (result == null) {
                    decodeUtil = new DecodeUtils(10004);
                    result = decodeUtil.decodeWithZxing(bitmap);
                }

                // bitmap is null when the drawable was null, hence the null check before
                // recycling.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                handleDecodeResult(result);
                return null;
            }
        };
        task.execute(BackgroundHandler.getExecutor());
    }

    private void handleDecodeResult(String result) {
        // Written from the background thread before the message is sent; handleMessage and the
        // menus read this field rather than msg.obj.
        this.qrResult = result;
        Message msg = Message.obtain(handler, MSG_ADD_QRCODE, result);
        msg.sendToTarget();
    }

    /**
     * 将drawable--->bitmap
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        // Draws the drawable at its intrinsic size onto a new bitmap. Drawables that are not
        // opaque get ARGB_8888 (4 bytes per pixel) so transparency is kept, and opaque ones get
        // RGB_565 (2 bytes): an opaque 100x50 image takes 10000 bytes instead of 20000.
        Bitmap bitmap;
        if (drawable == null) {
            return null;
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable
                    .getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                    : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
                    .getIntrinsicHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }
    private void showDialog(final boolean isHasPic) {
        // The picture is captured when the menu is built, so a save later saves the page that was
        // current when the menu opened.
        final PictureData data = mShowPictureList.get(mViewPager.getCurrentItem());
        // Picks one of three menus: "30" with save and QR items when both apply, "16" with save
        // only, and "31" with QR only. When neither applies, no menu is shown.
        if (isHasPic && isSavePicture) {
        menuWindow = new PupDialog(this, "30",
                new PupDialog.PupEvent() {
                    @Override
                    public void itemOnClick(PupDialog dialog, View view, int id) {
                        menuWindow.dismiss();
                        switch (id) {
                            case 0:// 保存与二维码识别------二维码存在
                                // 保存图片
                                savePicture(data);
                                break;
                            case 1:
                                processQrCode(qrResult);
                                break;
                        }
                    }
                });
        } else if (isSavePicture) {
            // 只有保存按钮
            menuWindow = new PupDialog(this, "16",
                    new PupDialog.PupEvent() {
                        @Override
                        public void itemOnClick(PupDialog dialog, View view, int id) {
                            menuWindow.dismiss();
                            switch (id) {
                                case 0:// 保存
                                    // 保存图片
                                    savePicture(data);
                                    break;
                            }
                        }
                    });
        } else if (isHasPic) {
            // 只有二维码识别按钮
            menuWindow = new PupDialog(this, "31",
                    new PupDialog.PupEvent() {
                        @Override
                        public void itemOnClick(PupDialog dialog, View view, int id) {
                            menuWindow.dismiss();
                            switch (id) {
                                case 0:// 识别二维码
                                    processQrCode(qrResult);
                                    break;
                            }
                        }
                    });
        } else {
            return;
        }

        menuWindow.showAtLocation(mViewPager, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Resolves the same local file as the inline branch in save2Local. It returns null and shows a
     * toast when no file can be had, and it is called from a background task.
     */
    private String getCopyPath(PictureData data) {
        String copyFilePath = null;
        if(data.getImagePathType()==2){
            copyFilePath = data.getImagePath();
        }else {
            if (data.isCompleteUrl()) {
                ImageConfig config = new ImageConfig();
                config.isCacheMemory = false;
                config.isIMPic = false;
                config.isCut = false;
                config.mWidht = SamplePagerAdapter.MAX_WIDTH;
                config.mHeight = SamplePagerAdapter.MAX_HEIGHT;
                config.mDefaultResId = R.drawable.default_center;
                File f = PAImage.getInstance()
                        .loadImageUrlToFile(data.getImagePath(), config);
                if (f != null) {
                    copyFilePath = f.getAbsolutePath();
                }
            } else {
                ImageConfig config = new ImageConfig();
                config.isCacheMemory = false;
                config.isIMPic = true;
                config.isIMSrcPic = true;
                config.isCut = false;
                config.mWidht = SamplePagerAdapter.MAX_WIDTH;
                config.mHeight = SamplePagerAdapter.MAX_HEIGHT;
                config.mDefaultResId = R.drawable.default_center;
                File f = PAImage.getInstance()
                        .loadImageUrlToFile(data.getImagePath() + "#imsrc", config);
                if (f != null) {
                    copyFilePath = f.getAbsolutePath();
                }
            }
        }

        PALog.i("PictureActivity","copyFilePath:"+copyFilePath);
        String filePath = null;
        if (TextUtils.isEmpty(copyFilePath)) {
            CommToastUtil.show(PictureActivity.this,
                    getString(R.string.fetch_source_bitmap_url_faied), 1);
        } else {
            filePath = copyFilePath;
        }
        return filePath;
    }


    /**
     * Text containing one of three fixed markers is re-encoded with QrUtils.rencode and handed to
     * HandleQrHelper together with this handler; any other text, null included, goes to
     * showQrCodeDiaolog.
     */
    private void processQrCode(String result) {
        //业务二维码调用业务二维码sdk接口，其他暂不处理
        if (result != null && (result.contains("txt.public.pingan@") || result.contains("conference.pingan.com@") || result.contains("person.pingan.com@"))) {
            new HandleQrHelper(this, handler).addContactOrGroup(QrUtils.rencode(result));
        } else {
            showQrCodeDiaolog();
        }
    }

    private void savePicture(final PictureData data) {
        // A null picture is ignored before any dialog or task starts.
        if (data == null)
            return;
        saveDialog = com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory
                .getLoadingDialog(PictureActivity.this, R.string.saving);
        com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory
                .showDialog(saveDialog);

        new MoAsyncTask<Void, Void, String>(new MoAsyncTask.Tracker()) {

            @Override
            protected String doInBackground(Void... unused) {
                // The lookup may download the image, which is why it runs in doInBackground.
                String filePath = getCopyPath(data);

                if (TextUtils.isEmpty(filePath)) {
                    CommToastUtil.show(PictureActivity.this,
                            getString(R.string.fetch_source_bitmap_url_faied), 1);
                    filePath = null;
                } else {
                    // The copy result is either a path or a FileUiUtil status string that
                    // onSuccess maps to a toast.
                    filePath = FileUiUtil.copyImageFile2SdCard(filePath, FileUiUtil.COPY_FILE_PATH);
                }
                return filePath;
            }

            @Override
            protected void onSuccess(String filePath) {
                // onSuccess mirrors the save branch in save2Local: fail, missing SD card, memory
                // error, or success with a media scan.
                DialogFactory.dismissLoadingDialog(saveDialog);
                if (TextUtil.isEmpty(filePath)
                        || FileUiUtil.SAVE_FILE_STATUS_SYSTEM_ERROR
                        .equals(filePath)) {
                    CommonUtils.ShowToastMsg(
                            PictureActivity.this,
                            getString(R.string.show_larger_img_save_fail),
                            Toast.LENGTH_LONG);
                } else if (FileUiUtil.SAVE_FILE_STATUS_SDCARD_ERROR
                        .equals(filePath)) {
                    CommonUtils.ShowToastMsg(
                            PictureActivity.this,
                            getString(R.string.show_larger_img_save_sdcard_isnull),
                            Toast.LENGTH_LONG);
                } else if (FileUiUtil.SAVE_FILE_STATUS_MEMORY_ERROR
                        .equals(filePath)) {
                    CommonUtils.ShowToastMsg(
                            PictureActivity.this,
                            getString(R.string.show_larger_img_save_memorry_error),
                            Toast.LENGTH_LONG);
                } else {
                    // 通知媒体库更新文件夹
                    Intent intent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    try {
                        intent.setData(Uri.parse("file://"
                                + filePath));
                        sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        CommonUtils.ShowToastMsg(
                                PictureActivity.this,
                                getString(R.string.show_larger_img_save_finish),
                                Toast.LENGTH_LONG);
                    }
                }
            }
        }.executeParallel();
    }

    private void showQrCodeDiaolog() {
        // An empty or null result shows nothing.
        if (!TextUtils.isEmpty(qrResult)) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage(qrResult);

            builder1.setNegativeButton(R.string.qrcode_scan_close,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
            // Any text starting with "http", such as an https address, gets the open-link button,
            // and everything else gets copy-text; the click handler applies the same test.
            builder1.setPositiveButton(qrResult.startsWith("http") ? R.string.qrcode_scan_open_link : R.string.qrcode_scan_copy_text,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            DecodeUtils decodeUtils = new DecodeUtils(10003);
                            if (qrResult.startsWith("http")) {
                                decodeUtils.openURL(qrResult, PictureActivity.this);
                            } else {
                                decodeUtils.copyText(qrResult, PictureActivity.this);
                            }
                        }
                    });
            // Not cancelable, so the user must pick close or the action button.
            builder1.setCancelable(false);
            AlertDialog alertDialog = builder1.create();
            alertDialog.show();
        }
    }

    public static void setIsSavePic(boolean savePic){
        // Static, so this changes whether the save menus appear for every open instance as well as
        // for later launches.
        isSavePicture = savePic;
    }
}
