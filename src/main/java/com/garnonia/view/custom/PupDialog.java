/*
 * A bottom popup menu that shows a column of buttons, an optional message above them and a cancel
 * button, all over a dimmed mask window. A caller builds it, calls one of the setPup overloads to
 * fill in buttons and the message, and then shows it. By default the labels come from the
 * pupwindow_contents array as slash-separated entries indexed by an ID_ constant, and the messages
 * come from the pupwindow_messages array at the same index. Showing it adds the mask window first,
 * and dismiss removes it. Any button click dismisses the popup and then reports the clicked
 * button's position to the PupEvent.
 */
package com.garnonia.view.custom;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.view.R;

@Instrumented
public class PupDialog extends PopupWindow implements View.OnClickListener {
    /**
     * Each ID_ value is an index into both pupwindow_contents and pupwindow_messages, so both
     * arrays need an entry at that index.
     */
    public static final int ID_CALL = 0;
    public static final int ID_PICK_PHOTO = 1;
    public static final int ID_CLEAR_IM_RECORD = 2;
    public static final int ID_DELETE_FRIEND = 3;
    public static final int ID_QUIT_GROUP = 4;
    public static final int ID_CONTACT_MORE1 = 5;
    public static final int ID_CONTACT_MORE2 = 6;
    public static final int ID_VOICE_HELPER = 7;
    public static final int ID_BUSINESS_CARD = 8;
    public static final int ID_VOTE = 9;
    public static final int ID_VOTE_RESULT = 10;
    public static final int ID_LOTTER_DETAIL = 11;
    public static final int ID_LOTTER_DRAFT = 12;
    public static final int ID_LOTTER_FINISH = 13;
    public static final int ID_CLOSE_NOTIFY = 14;
    public static final int ID_MAIL_NOTIFY = 15;
    public static final int ID_MAIL_zipPic = 16;
    public static final int ID_CONTACT_MORE3 = 17;
    public static final int ID_CONTACT_CHAT = 18;
    public static final int ID_CHAT_MESSAGE_DELETE = 19;
    public static final int ID_CHAT_MESSAGES_FORWARD = 20;
    public static final int ID_MAIL_FORWARD = 21;
    public static final int ID_MAIL_FORWARD_GROUP = 22;
    public static final int ID_MAIL_FORWARD_SINGLE = 23;
    public static final int ID_MSG_RECALL = 24;
    public static final int ID_MAP_FORWARD = 25;

    /**
     * These constants are button positions as passed to onEventItemClick. They are grouped per
     * dialog id, which is why the same value appears many times.
     */
    public interface PupEvent {
        int SEND_MSG = 0;
        int SEND_CALL = 1;
        int PICK_PHOTO_CAMARE = 0;
        int PICK_PHOTO_GALLERY = 1;
        int CLEAR_IM_RECORD = 0;
        int DELETE_FRIEND = 0;
        int QUIT_GROUP = 0;
        int CONTACT_MORE1_ADD = 0;
        int CONTACT_MORE1_ADD2PHONE = 1;
        int CONTACT_MORE2_DELETE = 0;
        int CONTACT_MORE2_ADD2PHONE = 1;
        int ADD_CONTACT_TO_PHONE = 0;
        int VOTE_DELETE = 0;
        int VOTE_RESILT_EMAIL = 0;
        int PICK_EDIT_LOTTER = 0;
        int PICK_CANCSEL_LOTTER = 1;
        int PICK_EDIT_LOTTER_FINISHED = 0;
        int PICK_SAVE_DRAFT_LOTTER = 0;
        int PICK_NOT_DRAFT_LOTTER = 1;
        int PICK_CANCEL_DRAFT_LOTTER = 2;
        int NOTIFY_CLOSE_BUTTON_ALERT = 0;
        int NOTIFY_CLOSE_CANCEL = 1;
        int CALL_NET = 0;
        int CALL_PHONE = 1;
        int CALL_SEND_MSG = 2;
        int CALL_COPY_NUM = 3;
        int MOMAIL_FORWARD_ITEM = 0;
        int MOMAIL_NO_FORWARD_ITEM = 1;
        int CARD_SEND = 1;
        int CARD_EDIT = 0;
        int MOMAIL_PHOTO = 0;
        int MOMAIL_CAMERA = 1;
        int MOMAIL_FILE = 2;
        int MOMAIL_PIC_SMALL = 0;
        int MOMAIL_PIC_MID = 1;
        int MOMAIL_PIC_LARGE = 2;
        int BIRTHDAY_CELEBRATE_SWITCH = 0;
        int CONTACT_CHAT_NORMAL = 0;
        int CONTACT_CHAT_PRIVATE = 1;
        /** 删除消息 */
        int ID_CHAT_MESSAGE_DELETE_CONFIRM = 0;
        int ID_CHAT_MEASSAGE_FORWARD_CONBINE = 0;
        int ID_MAIL_MEASSAGE_FORWARD_OTHERS = 1;
        int ID_MAIL_MEASSAGE_FORWARD_GROUP_MEMBER = 0;
        int ID_MAIL_MEASSAGE_FORWARD_SINGLE = 0;
        int ID_MAIL_MEASSAGE_FORWARD_SINGLE_OTHERS = 1;
        /** 百度地图 - 0，高德地图 - 1 */
        int ID_MAP_FORWARD_BAIDU = 0;
        int ID_MAP_FORWARD_GAODE = 1;
        int ID_MSG_RECALL_OK = 0;
        int ID_MSG_RECALL_CANCEL = 1;
        /**
         * The position is the clicked view's tag: the button's index in the label list, or the
         * number of labels for the cancel button.
         */
        void onEventItemClick(PupDialog dialog, View parent, int position);
    }

    protected Context context;
    private View contentView;

    private String[] contents;
    private String[] messages;
    private PupEvent pupEvent;
    private int pupid; /* 显示的类型 */
    private View maskView;
    private WindowManager wm;

    /**
     * This holds a color resource id, not a color value; 0 keeps the button layout's own color.
     */
    private int textColor;

    public PupDialog(Context context) {
        super();
        this.context = context;
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        contents = context.getResources().getStringArray(R.array.pupwindow_contents);
        messages = context.getResources().getStringArray(R.array.pupwindow_messages);

        setContentView(View.inflate(context, R.layout.cpopupwindow_layout, null));

        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // A touch outside the popup reaches the interceptor as ACTION_OUTSIDE and goes through
        // dismiss, which also takes down the mask.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(this.context.getResources().getDrawable(android.R.color.transparent));
        setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        setAnimationStyle(com.garnonia.view.R.style.AnimBottom);
        contentView = getContentView();
        // ADJUST_RESIZE makes the popup resize when the soft keyboard appears.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The mask uses the parent's window token and is added before the popup, so the popup,
        // added after it, sits above it.
        IBinder windowToken = parent.getWindowToken();
        addMaskView(windowToken);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor, int xoffs, int yoffs) {
        IBinder windowToken = anchor.getWindowToken();
        addMaskView(windowToken);
        super.showAsDropDown(anchor, xoffs, yoffs);
    }

    @Override
    public void dismiss() {
        // The mask goes first; removeMaskView checks for null, so calling dismiss again does not
        // fail.
        removeMaskView();
        super.dismiss();
    }

    private void addMaskView(IBinder windowToken) {
        // A full-screen translucent panel window; the panel type must be tied to an existing
        // window's token, which is why the token is passed in.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.FILL_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.token = windowToken;
        params.windowAnimations = android.R.style.Animation_Toast;
        maskView = new View(context);
        maskView.setBackgroundColor(0x5F000000); // mask color.
        maskView.setFitsSystemWindows(false);
        // The Back key handled here removes the mask and consumes the key.
        maskView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    removeMaskView();
                    return true;
                }
                return false;
            }
        });
        wm.addView(maskView, params);
    }

    private void removeMaskView() {
        if (maskView != null) {
            // removeViewImmediate detaches the mask at once, and clearing the field makes later
            // calls do nothing.
            wm.removeViewImmediate(maskView);
            maskView = null;
        }
    }

    public void setPup(int id, PupEvent event) {
        setPup(id, event, (String) null);
    }

    /**
     * The color applies only to buttons created after it is set, and only when the id is greater
     * than 0.
     */
    public void setPup(int id, PupEvent event, int color) {
        textColor = color;
        setPup(id, event, (String) null);
    }

    public void setPup(int id, PupEvent event, String message) {
        setPup(id, event, null, message);
    }

    public void setPup(int id, PupEvent event, String[] cont, String message) {
        pupEvent = event;
        pupid = id;
        // With no labels given, the entry at id is split on "/"; e.g. an entry "A/B/C" yields
        // three buttons tagged 0, 1 and 2.
        cont = (cont != null) ? cont : contents[id].split("/");
        // A null or empty message falls back to the message at id, and if that is empty too, no
        // message is shown.
        message = TextUtils.isEmpty(message) ? messages[id] : message;
        init(context, event, cont, message);
    }

    /**
     * This overload keeps the previous pupid and uses the message as given, with no fallback to
     * the resource arrays.
     */
    public void setPup(PupEvent event, String cont, String message) {
        pupEvent = event;
        String[] sArray = cont.split("/");
        init(context, event, sArray, message);
    }

    private void init(Context context, PupEvent event, String[] content, String message) {
        boolean showMsg = !TextUtils.isEmpty(message);
        ViewGroup popView = (ViewGroup) getContentView();
        LinearLayout mainLayout = (LinearLayout) popView.findViewById(R.id.pop_layout);
        for (int i = 0; i < content.length; i++) {
            View mButton = createBotton(context, mainLayout, content[i], i);
            // The first button gets the top-item background only when there is no message above
            // it. The last item's background then overrides it, so a single button with no message
            // ends up with the last-item background.
            if (i == 0 && !showMsg) {
                mButton.setBackgroundResource(R.drawable.pup_menu_item_first_bg);
            }
            if (i == content.length - 1) {
                mButton.setBackgroundResource(R.drawable.pup_menu_item_last_bg);
            }
            mainLayout.addView(mButton);
        }
        View cancelButton = popView.findViewById(R.id.pup_cancel_button);
        // The cancel button's tag is the number of labels, so the callback can tell it apart; e.g.
        // three labels give tags 0 to 2 and cancel gets 3.
        cancelButton.setTag(content.length);
        cancelButton.setOnClickListener(this);
        // The message view is made visible only when there is a message, and otherwise keeps the
        // layout's own visibility.
        if (showMsg) {
            TextView mtxt = (TextView) popView.findViewById(R.id.pop_message);
            mtxt.setText(message);
            UiUtilities.setVisibilitySafe(mtxt, View.VISIBLE);
        }
    }

    public Button createBotton(Context context, ViewGroup viewGroup, String text, int tag) {
        // The button is inflated unattached, and init adds it to the layout after picking its
        // background.
        Button mButton = (Button) LayoutInflater.from(context).inflate(R.layout.pup_menu_button, viewGroup, false);
        mButton.setText(text);
        mButton.setTag(tag);
        if (textColor > 0) {
            mButton.setTextColor(context.getResources().getColor(textColor));
        }
        mButton.setOnClickListener(this);
        return mButton;
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, PupDialog.class);
        // Each tag is an Integer set by createBotton or init. The popup and mask are dismissed
        // before the callback runs, so the callback can open another dialog.
        int id = (Integer) v.getTag();
        dismiss();
        pupEvent.onEventItemClick(this, v, id);
    }
}
