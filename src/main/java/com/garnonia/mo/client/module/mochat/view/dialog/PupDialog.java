/*
 * Shows a full-screen popup menu: a dimmed backdrop holding a vertical list of label buttons, an
 * optional message above them and a separate cancel button. The labels come either from
 * XmlParser.getPupWindow for a menu key, split on "/", or from an array the caller supplies. Each
 * button carries its position as a tag, and onClick passes that position to the PupEvent listener;
 * the cancel button's position equals the label count. Releasing a touch above the list dismisses
 * the popup, while item clicks leave dismissal to the listener.
 */
package com.garnonia.mo.client.module.mochat.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.main.utils.XmlParser;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;

@Instrumented
public class PupDialog extends PopupWindow implements View.OnClickListener {
    /** 公众帐号 */
    public static final String ID_PUBLIC_SHARE = "2";

    /** 清空聊天内容 */
    public static final String ID_CLEAR_CHAT_CONTONT = "4";

    /** 设置聊天背景 */
    public static final String ID_SET_BG = "5";

    /** 照片 */
    public static final String ID_PHOTO = "6";

    /** 拍摄 */
    public static final String ID_PHOTOGRAPH = "7";

    /** 性别 */
    public static final String ID_SEX = "8";

    /** 二维码 保存到手机相册 */
    public static final String ID_SAVE_BARCODE = "9";

    /** 黑名单 */
    public static final String ID_BLACK_LIST = "13";

    /**
     * The ID_ strings are menu keys: the id constructor looks up its labels with
     * XmlParser.getPupWindow and keeps the key so getId can return it.
     */
    public static final String ID_FRIENDS = "12";

    public static final String ID_SHOW_PHONE = "15";

    public static final String ID_LINK_SHARE = "18";

    /** 选择好友界面 手机号搜索 */
    public static final String ID_SHOW_PHONE_CONTACT_SELET = "19";

    /** 标题栏 匹配手机联系人 */
    public static final String ID_MATCH_PHONE = "21";

    /** 清除位置信息 */
    public static final String ID_NEARBY = "22";

    /** 清除 */
    public static final String ID_CLEAN_ALL = "23";

    /** 反馈 */
    public static final String ID_ASK_REPORT = "24";

    /** 保存图片到相册 */
    public static final String ID_GIF_SAVE = "25";

    /**
     * Receives every button click, the cancel button included, together with this popup and the
     * tapped view.
     */
    private PupEvent mEvent;
    /**
     * Menu key from the id constructor; the label-array constructor never sets it, so getId
     * returns null for popups built that way.
     */
    private String popupWindowid;

    public PupDialog(Context context, String id, PupEvent event) {
        this(context, id, event, null);
    }

    public PupDialog(Context context, String id, PupEvent event, String text) {
        super(context);

        mEvent = event;
        popupWindowid = id;
        String data = XmlParser.getPupWindow(context, id);
        // If CommonUtils.StringIsNull reports the looked-up data as absent, init is skipped and
        // the popup gets no content view and no size settings.
        if (!CommonUtils.StringIsNull(data)) {
            // For example, data "A/B" gives label A at position 0, label B at position 1 and
            // cancel at position 2.
            init(data.split("/"), context, event, text);
        }
    }

    public PupDialog(Context context, String[] lable, PupEvent event, String text) {
        super(context);
        mEvent = event;
        init(lable, context, event, text);
    }

    @SuppressLint("ResourceAsColor")
    private void init(String[] lable, Context context, final PupEvent event, String text) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout popview = (LinearLayout) inflater.inflate(R.layout.pup_window_layout, null);
        final LinearLayout lin = (LinearLayout) popview.findViewById(R.id.pop_layout);

        int len = lable.length;
        for (int i = 0; i < len; i++) {
            // Each label's index doubles as its click position. A 2-pixel divider in the
            // cut_off_rule color goes between neighbouring buttons but not after the last one, so
            // n labels give n-1 dividers.
            lin.addView(createBotton(context, lin, lable[i], i, lable.length, text));
            if (i != lable.length - 1) {
                View line = new View(context);
                LinearLayout.LayoutParams lineparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
                line.setLayoutParams(lineparams);
                line.setBackgroundResource(R.color.cut_off_rule);
                lin.addView(line);
            }
        }

        LinearLayout one = (LinearLayout) popview.findViewById(R.id.pop_layout_cancel);
        // Cancel sits in its own container and is tagged with the label count, one past the last
        // item. With 3 labels the listener sees 0, 1 and 2 for the items and 3 for cancel.
        one.addView(createCancelBotton(context, lin, context.getString(R.string.cancel), lable.length));
        // The message row and its separator appear only for non-empty text; createBotton also uses
        // text to restyle the first button.
        if (!TextUtils.isEmpty(text)) {
            TextView textView = (TextView) popview.findViewById(R.id.pop_message);
            textView.setText(text);
            UiUtilities.setVisibilitySafe(textView, View.VISIBLE);
            UiUtilities.setVisibilitySafe(popview.findViewById(R.id.pop_message_line), View.VISIBLE);
        }

        setContentView(popview);
        // The popup covers the whole screen, so taps beside the menu land on popview and are
        // handled by the touch listener below.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);

        // Alpha 0x55 is 85 of 255, roughly a third, over black for the dimmed backdrop.
        ColorDrawable dw = new ColorDrawable(0x55000000);
        setBackgroundDrawable(dw);
        // 保证键盘始终在对话框下面
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event1) {
                // lin is itself pop_layout, and findViewById also matches the view it is called
                // on, so this reads the list's own top edge.
                int height = lin.findViewById(R.id.pop_layout).getTop();
                int y = (int) event1.getY();
                if (event1.getAction() == MotionEvent.ACTION_UP) {
                    // Only a release above that edge closes the popup. Before dismissing, the
                    // background is swapped to the darker 0xb0000000 (alpha 176 of 255).
                    if (y < height) {
                        ColorDrawable dw = new ColorDrawable(0xb0000000);
                        PupDialog.this.setBackgroundDrawable(dw);
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches popview, including those below
                // the edge, so none of them fall through to what lies behind.
                return true;
            }
        });
    }

    /**
     * Picks the button's rounded background from its position and the label count tyep, then sets
     * the text, the position tag and the shared click handler.
     */
    private Button createBotton(Context context, ViewGroup parent, String lab, int position, int tyep, String text) {
        Button button = (Button) LayoutInflater.from(context).inflate(R.layout.pup_menu_button, parent, false);
        // First of several labels: it gets the top style, or the middle style when a message sits
        // above it.
        if (tyep != 1 && position == 0) {
            if (TextUtil.isEmpty(text)) {
                button.setBackgroundResource(R.drawable.btn_style_alert_dialog_top);
            } else {
                button.setBackgroundResource(R.drawable.btn_style_alert_dialog_middel);
            }
        } else if (position == 0 || position == tyep - 1) {
            if (tyep != 1 && position == tyep - 1) {
                button.setBackgroundResource(R.drawable.btn_style_alert_dialog_down);
            } else {
                button.setBackgroundResource(R.drawable.btn_style_alert_dialog_cancel);
            }
        } else {
            // Used for every position strictly between the first and the last.
            button.setBackgroundResource(R.drawable.btn_style_alert_dialog_middel);
        }
        button.setText(lab);
        button.setTag(position);
        button.setTextColor(context.getResources().getColor(R.color.color_0076FF));
        button.setOnClickListener(this);

        return button;
    }

    private Button createCancelBotton(Context context, ViewGroup parent, String lab, int position) {
        Button button = (Button) LayoutInflater.from(context).inflate(R.layout.pup_cancel_button, parent, false);
        button.setText(lab);
        button.setTag(position);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View v) {
        // Records the click with CrashTrail before dispatching it.
        CrashTrail.getInstance().onClickEventEnter(v, PupDialog.class);
        // Every button built here is tagged with an int position, so the unboxing cast holds for
        // all of them.
        int id = (Integer) v.getTag();
        mEvent.itemOnClick(this, v, id);
    }

    public String getId() {
        return popupWindowid;
    }

    /**
     * Position constants for the individual menus. Values repeat across groups, with many equal to
     * 0, so a position only has meaning together with the menu that was shown, such as the key
     * from getId.
     */
    public interface PupEvent {
        public int SHARE_FRIEND_CIRCLE = 0;

        /** 清空聊天内容 */
        public int CLEAR_CHAT = 0;

        /** 照片 */
        public int PHOTO_CAPTURE = 0;
        public int PHOTO_GALLERY = 1;

        /** 拍摄 */
        public int PHOTOGRAPH_REC = 0;
        public int PHOTOGRAPH_GALLERY = 1;

        /** 性别 */
        public int SEX_MAN = 0;
        public int SEX_WOMAN = 1;
        public int SEX_NA = 2;
        // 设置聊天背景
        public int SET_BG_CHOOSE =0;
        public int SET_BG_CAPTURE =1;
        public int SET_BG_CHOOSE_GALLERY =2;

        /** 二维码 保存到手机相册 */
        public int SAVE_BARCODE_TO_GALLERY = 0;

        public int FRIENDS_SEND_VCARD = 0;
        public int FRIENDS_REMARK_NAME = 1;
        public int FRIENDS_ADD_BLACK_LIST = 2;
        public int FRIENDS_DELETE_FRIEND = 3;

        /** 好友圈 */
        public int CONTENT_COPY = 0;
        public int DELETE_REPLY = 0;

        public int SHOW_PHONE_DIAL = 0;

        public int MATCH_PHONE_TEL = 0;
        public int MATCH_PHONE_CREATE = 1;
        public int MATCH_PHONE_COPY = 2;

        /** 链接 */
        public int LINK_SHARE_FRIENDCIRCLE = 1;
        public int LINK_CONTENT_COPY = 0;
        public int LINK_BROWSER_OPEN = 2;

        /** 黑名单 */
        public int BLACK_LIST_SEND_VCARD = 0;
        public int BLACK_LIST_REMARK_NAME = 1;
        public int BLACK_LIST_REMOVE_BLACK_LIST = 2;
        public int BLACK_LIST_DELETE_FRIEND = 3;

        /** 清除位置信息 */
        public int NEARBY_CLEAN = 0;
        public int NEARBY_CANCEL = 1;

        /** 清除 */
        public int CLEAN_ALL = 0;
        public int CLEAN_CONTENT = 1;
        /** 反馈 */
        public int ASK_REPORT = 0;

        /** 保存图片到相册 */
        public int GIF_SAVE = 0;

        /**
         * Called for each click with the popup, the button and its position; the popup stays open
         * unless the implementation dismisses it.
         */
        public void itemOnClick(PupDialog popwindow, View v, int postion);
    }

}
