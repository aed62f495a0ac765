/*
 * Shows a QR code for a friend, public account or group, with its avatar and name, and lets the
 * user save the code image. Callers launch it through either actionStart overload, which put the
 * values into Intent extras. onCreate builds the views, then initData reads those extras, picks
 * the title, hint and avatar loading by the code-type prefix, and renders the QR bitmap into
 * barCode. For groups, an avatar task reports a URL through onFinishListener, which posts a
 * message that handleMessage applies to the head image. The right button opens a popup whose first
 * item writes barCode to storage and asks the media scanner to index it.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.QrUtils;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.ImBaseActivity;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.mo.client.module.mochat.util.FileUiUtil;
import com.garnonia.mo.client.module.mochat.util.PictureUtil;
import com.garnonia.mo.client.module.mochat.view.dialog.PupDialog;
import com.garnonia.mo.client.module.mochatsession.bean.ConversationExtInfo;
import com.garnonia.mo.client.module.mochatsession.httpmanger.CreateSquareAvatarTask;
import com.garnonia.mo.client.module.mofriend.view.HeadRoundAngleImageView;
import com.garnonia.module.paimageload.ImageConfig;
import com.pingan.core.im.utils.Base64;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class DimensionalCodeActivity extends ImBaseActivity {

    /**
     * The prefixes serve twice: initData compares the code type against them with equals to choose
     * the title, hint and avatar source, and the same string becomes the start of the QR payload.
     * Any value other than the friend or public prefix takes the group path.
     */
    public static final String FRIEND_CODE_START = "person.im.example@";
    public static final String PUBLIC_CODE_START = "txt.public.pingan@";
    public static final String GROUP_CODE_START = "conference.im.example@";
    public static final int HANDLE_ON_GROUP_ICON_REFRESH = 1100;
    /**
     * Extra keys written by actionStart and read back in initData; a key must match on both sides
     * or the value arrives as null.
     */
    private static String GROUP_ICON = "group_icon";
    private static String GROUP_NAME = "group_name";
    private static String GROUP_ID = "group_id";
    private static String CODE_FROM = "code_from";
    private static String GROUP_JID = "group_jid";
    private static String GROUP_OWNER_ID = "group_owner_id";
    private HeadRoundAngleImageView head_img;
    private TextView group_name;
    private TextView scan_tv;
    private ImageView group_code;
    /**
     * Kept after initData so the save popup writes out exactly the bitmap shown on screen.
     */
    private Bitmap barCode;
    private String groupIcon;
    private String groupName;
    private String groupId;
    private String codeFrom;
    private String ownerId;//群主ID
    /**
     * Receives the generated group avatar URL and only posts it to mHandler as a
     * HANDLE_ON_GROUP_ICON_REFRESH message; handleMessage then updates the image view.
     */
    private CreateSquareAvatarTask.OnFinishListener onFinishListener = new CreateSquareAvatarTask.OnFinishListener() {

        @Override
        public void onFinished(String jid, String url, View convertView) {

            mHandler.obtainMessage(HANDLE_ON_GROUP_ICON_REFRESH, url).sendToTarget();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        // initView must run first, because initData writes into scan_tv, head_img, group_name and
        // group_code, which are only assigned there.
        initView();
        initData();
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    private void initView() {
        setContentView(R.layout.dimensional_code_activity);
        head_img = (HeadRoundAngleImageView) findViewById(R.id.head_img);
        group_name = (TextView) findViewById(R.id.group_name);
        group_code = (ImageView) findViewById(R.id.group_code);
        scan_tv = (TextView) findViewById(R.id.tv_scan_add_text);
        // Bolds the name through the paint's fake-bold flag rather than a bold typeface.
        group_name.getPaint().setFakeBoldText(true);
        setRightBtnBackground(R.drawable.public_account_more);
        setRightBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, DimensionalCodeActivity.class);
                // Item clicks in this popup go to SaveBarCodePupEvent, which acts on index 0 only.
                showPup("9", new SaveBarCodePupEvent());
            }
        });
    }

    private void initData() {

        groupIcon = getIntent().getStringExtra(GROUP_ICON);
        groupName = getIntent().getStringExtra(GROUP_NAME);
        groupId = getIntent().getStringExtra(GROUP_ID);
        codeFrom = getIntent().getStringExtra(CODE_FROM);
        // ownerId is only present when launched through the six-argument actionStart; the other
        // overload leaves it null, since getStringExtra returns null for a missing key.
        ownerId = getIntent().getStringExtra(GROUP_OWNER_ID);
        if (codeFrom.equals(FRIEND_CODE_START)) {
            setTitle(getResources().getString(R.string.qr_code_my_title));
            scan_tv.setText(getString(R.string.dimensional_code_add_friend_hint));
        } else if (codeFrom.equals(PUBLIC_CODE_START)) {
            setTitle(getResources().getString(R.string.qr_code_title));
            scan_tv.setText(getString(R.string.dimensional_code_publicaccount));
        } else {
            setTitle(getResources().getString(R.string.group_code));
            scan_tv.setText(getString(R.string.dimensional_code_hint));
        }
        // The same URL fills url and downloadUrl; this ImageData object is passed to a loader only
        // on the friend path.
        ImageData groupImageData = new ImageData();
        groupImageData.url = groupIcon;
        groupImageData.downloadUrl = groupIcon;
        // For the user's own code the default avatar follows the stored sex: null user info leaves
        // sex empty, so anything but the exact woman string falls back to the male drawable.
        if (codeFrom.equals(FRIEND_CODE_START)) {
            FriendsContact userInformation = PMDataManager.getInstance().getUserInformation();
            String sex = "";
            if (userInformation != null)
                sex = userInformation.getSex();
            int defaultLogoId = R.drawable.photo_default_sex_male;
            if (getString(R.string.mo_sex_woman).equals(sex)) {
                defaultLogoId = R.drawable.photo_default_sex_female;
            }

            groupImageData.resId = defaultLogoId;
            groupImageData.needCookie = true;
            groupImageData.isGetBitmapDrawable = true;// 头像需要抽取
            groupImageData.isCacheImageShowed = true;// 头像需要缓存
            head_img.loadImage(groupImageData);
        } else if (codeFrom.equals(PUBLIC_CODE_START)) {
            groupImageData.resId = R.drawable.public_defualt_icon;
            // Public accounts load by URL with a fixed square size from PictureUtil and their own
            // default drawable.
            ImageConfig config = new ImageConfig();
            config.mWidht = PictureUtil.DISPAY_HEAD_IMAGE_SIZE;
            config.mHeight = PictureUtil.DISPAY_HEAD_IMAGE_SIZE;
            config.mDefaultResId = R.drawable.public_account_default_icon;
            head_img.loadImageViewUrl(groupIcon, config);
        } else {
            // Group path: shows the given icon at once, then asks CreateSquareAvatarTask for an
            // avatar built from one conversation entry holding the owner and group ids; its result
            // comes back through onFinishListener.
            head_img.setImageBitmap(groupIcon, R.drawable.ic_group_head_default);

            List<ConversationExtInfo> conversationInfos = new ArrayList<ConversationExtInfo>();
            ConversationExtInfo conversationExtInfo = new ConversationExtInfo();
            conversationExtInfo.setGroupOwnJid(ownerId);
            conversationExtInfo.setJid(groupId);
            conversationInfos.add(conversationExtInfo);
            CreateSquareAvatarTask createImageTask = new CreateSquareAvatarTask(this, 1L, conversationInfos,
                    onFinishListener);
            createImageTask.executeMultipleGroupsAsync();
        }
        group_name.setText(groupName);
        // QR content: code prefix followed by the Base64 of the upper-cased id
        String groupId64 = Base64.encodeBytes(groupId.toUpperCase().getBytes());
        // Width and height come from the same dimension, so the bitmap is square, and the int cast
        // truncates the float pixel size. Example: prefix person.im.example@ and id abc give a
        // payload of person.im.example@ followed by the encoding of the bytes of ABC.
        barCode = QrUtils.createQrCode(DimensionalCodeActivity.this, codeFrom + groupId64,
                (int) getResources().getDimension(R.dimen.dimensional_code_width),
                (int) getResources().getDimension(R.dimen.dimensional_code_width));
        group_code.setImageBitmap(barCode);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only the avatar refresh message is handled. A null or empty URL keeps whatever head_img
        // already shows; otherwise the new URL replaces groupIcon and is loaded with the group
        // placeholder.
        switch (msg.what) {
            case HANDLE_ON_GROUP_ICON_REFRESH:
                String avatarUrl = (String) msg.obj;
                if (!TextUtils.isEmpty(avatarUrl)) {
                    groupIcon = avatarUrl;
                    head_img.setImageBitmap(groupIcon, R.drawable.photo_default_group);
                }
                break;
            default:
                break;
        }
    }

    private class SaveBarCodePupEvent implements PupDialog.PupEvent {
        @Override
        public void itemOnClick(PupDialog wdg, View v, int index) {
            switch (index) {
                case 0:
                    // saveBarCode returns either a file path or one of the FileUiUtil status
                    // strings, so the checks below sort the result. Null, empty or system error
                    // count as failure, SD card and memory errors get their own toast, and
                    // anything else is taken as the saved path.
                    String path = FileUiUtil.saveBarCode(barCode, groupId, FileUiUtil.COPY_FILE_PATH, true);
                    if (path != null && !"".equals(path) && !FileUiUtil.SAVE_FILE_STATUS_SYSTEM_ERROR.equals(path)) {
                        if (FileUiUtil.SAVE_FILE_STATUS_SDCARD_ERROR.equals(path)) {
                            CommonUtils.ShowToastMsg(DimensionalCodeActivity.this, getString(R.string.show_larger_img_save_sdcard_isnull),
                                    Toast.LENGTH_LONG);
                            // break leaves the switch, so the dialog is still dismissed below.
                            break;
                        } else if (FileUiUtil.SAVE_FILE_STATUS_MEMORY_ERROR.equals(path)) {
                            CommonUtils.ShowToastMsg(DimensionalCodeActivity.this,
                                    getString(R.string.show_larger_img_save_memorry_error), Toast.LENGTH_LONG);
                            break;
                        }
                        // Asks the media scanner to index the new file so it shows up in the
                        // gallery.
                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        try {
                            intent.setData(Uri.parse("file://" + path));
                            sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Placed in finally so the finished toast appears even when building
                            // the URI or broadcasting throws.
                            CommonUtils.ShowToastMsg(DimensionalCodeActivity.this, getString(R.string.show_larger_img_save_finish),
                                    Toast.LENGTH_LONG);
                        }
                    } else {
                        CommonUtils.ShowToastMsg(DimensionalCodeActivity.this, getString(R.string.show_larger_img_save_fail),
                                Toast.LENGTH_LONG);
                    }
                    break;
            }
            // Runs for every index, including those with no case and the early breaks.
            wdg.dismiss();
        }
    }

    /**
     * Action start.
     *
     * @param context  the context
     * @param groupIcon the group icon
     * @param groupName the group name
     * @param groupId   the group id
     * @param codeFrom  the code from
     */
    public static void actionStart(Context context, String groupIcon, String groupName, String groupId, String codeFrom) {
        // Five-argument launch that omits the owner id, so a group code started this way sends a
        // null owner in its avatar request.
        Intent intent = new Intent(context, DimensionalCodeActivity.class);
        intent.putExtra(GROUP_ICON, groupIcon);
        intent.putExtra(GROUP_NAME, groupName);
        intent.putExtra(GROUP_ID, groupId);
        intent.putExtra(CODE_FROM, codeFrom);
        context.startActivity(intent);
    }

    /**
     * Action start.
     *
     * @param context  the context
     * @param groupIcon the group icon
     * @param groupName the group name
     * @param groupId   the group id
     * @param codeFrom  the code from
     * @param ownerId   the owner id
     */
    public static void actionStart(Context context, String groupIcon, String groupName, String groupId, String codeFrom,
                                   String ownerId) {
        // Same as the other overload plus the group owner id, which initData passes to the avatar
        // task.
        Intent intent = new Intent(context, DimensionalCodeActivity.class);
        intent.putExtra(GROUP_ICON, groupIcon);
        intent.putExtra(GROUP_NAME, groupName);
        intent.putExtra(GROUP_ID, groupId);
        intent.putExtra(CODE_FROM, codeFrom);
        intent.putExtra(GROUP_OWNER_ID, ownerId);
        context.startActivity(intent);
    }
}
