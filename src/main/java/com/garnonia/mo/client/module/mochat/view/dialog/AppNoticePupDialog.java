/*
 * Full-screen popup menu with a translucent backdrop. An adapter-backed list marks the option at
 * selectId; below it sits a cancel button, and a title shows when one is given. Results go through
 * AppNoticePupEvent.itemOnClick. A list tap passes its position and item text and leaves the popup
 * open. Cancel passes FLAG_CANCEL and a tap above the panel passes FLAG_WINDOW; both then dismiss
 * the popup.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.adapter.AppNoticeMenuAdapter;

/**
 * App notice menu POP
 *
 */
@Instrumented
public class AppNoticePupDialog extends PopupWindow implements android.view.View.OnClickListener,
        AdapterView.OnItemClickListener {

    private String[] data;
    private AppNoticePupEvent mEvent;
    private TextView tvMenu;
    private int mCurrentSelectMenuId;
    /**
     * Both flags sit at the top of the int range, above any list position, so callers can tell
     * them apart from a chosen index.
     */
    public static final int FLAG_CANCEL = Integer.MAX_VALUE - 1;
    public static final int FLAG_WINDOW = Integer.MAX_VALUE;

    /**
     * w is a list position, FLAG_CANCEL or FLAG_WINDOW. data is the item text for list taps and ""
     * otherwise.
     */
    public interface AppNoticePupEvent {
        void itemOnClick(AppNoticePupDialog pupDialog, View view, int w, String data);
    }

    public interface PupEvent {
        void itemOnClick(PupDialog pupDialog, View view, int w);
    }

    public AppNoticePupDialog(Context context, String[] datas, AppNoticePupEvent event, String title, int selectId) {
        super(context);
        mEvent = event;
        this.data = datas;
        this.mCurrentSelectMenuId = selectId;
        init(datas, context, title);
    }

    @SuppressLint("ResourceAsColor")
    private void init(String[] data, Context context, String title) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater nothing is built and no content view is set.
        if (inflater != null) {
            final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.app_notice_layout, null);
            ListView listView = (ListView) layout.findViewById(R.id.lv_app_notice_menu);
            listView.setOnItemClickListener(this);
            final LinearLayout popLayout = (LinearLayout) layout.findViewById(R.id.pop_layout);
            AppNoticeMenuAdapter adapter = new AppNoticeMenuAdapter(context);
            listView.setAdapter(adapter);
            adapter.setSelect(mCurrentSelectMenuId);
            adapter.setData(data);
            LinearLayout cancel = (LinearLayout) layout.findViewById(R.id.pop_layout_cancel);
            // The cancel button is tagged with data.length, one past the last position. With three
            // options its tag is 3, and onClick uses that to recognise cancel.
            cancel.addView(createCancelButton(context, popLayout, context.getString(R.string.cancel), data.length));
            // The title text and its divider line are shown only for a non-empty title.
            if (!TextUtils.isEmpty(title)) {
                TextView tv = (TextView) layout.findViewById(R.id.pop_message);
                tv.setText(title);
                UiUtilities.setVisibilitySafe(tv, View.VISIBLE);
                UiUtilities.setVisibilitySafe(layout.findViewById(R.id.pop_message_line), View.VISIBLE);
            }
            this.setContentView(layout);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A focusable, match-parent popup receives all touches and key events, so the backdrop
            // handler below sees taps outside the panel.
            this.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0x55000000);
            this.setBackgroundDrawable(dw);
            this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // Every touch is consumed. Only an ACTION_UP whose y lies above the panel's top
            // reports FLAG_WINDOW and dismisses; releases inside or below the panel do nothing
            // here.
            layout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, final MotionEvent event) {
                    int cc = popLayout.findViewById(R.id.pop_layout).getTop();
                    int a = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (a < cc) {
                            // The backdrop is swapped to a darker colour just before the callback
                            // and dismiss.
                            ColorDrawable dw = new ColorDrawable(0xB0000000);
                            AppNoticePupDialog.this.setBackgroundDrawable(dw);
                            mEvent.itemOnClick(AppNoticePupDialog.this, null, FLAG_WINDOW, "");
                            dismiss();
                        }
                    }

                    return true;
                }
            });
        }
    }

    /**
     * Builds one option row tagged with its position. The row matching mCurrentSelectMenuId gets
     * the check icon and the highlight colour. The last row built here is stored in tvMenu.
     */
    private View createView(Context context, ViewGroup parent, final String data, final int position,
                            int selectColor, String selectOption) {
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.pup_app_notice_menu, parent, false);
        tvMenu = (TextView) v.findViewById(R.id.tv_notice_menu);
        ImageView ivSelect = (ImageView) v.findViewById(R.id.iv_app_notice_select);
        int bg = R.drawable.btn_style_alert_dialog_middel;
        v.setBackgroundResource(bg);
        tvMenu.setText(data);
        if (position == mCurrentSelectMenuId) {
            UiUtilities.setVisibilitySafe(ivSelect, View.VISIBLE);
            tvMenu.setTextColor(context.getResources().getColor(R.color.color_015FFF));
        } else {
            UiUtilities.setVisibilitySafe(ivSelect, View.GONE);
            tvMenu.setTextColor(context.getResources().getColor(R.color.color_333333));
        }
        v.setOnClickListener(this);
        v.setTag(position);
        return v;
    }

    private Button createCancelButton(Context context, ViewGroup parent, String data, int position) {
        Button v = (Button) LayoutInflater.from(context).inflate(R.layout.pup_cancel_button, parent, false);
        v.setText(data);
        v.setTextColor(context.getResources().getColor(R.color.color_333333));
        v.setBackgroundResource(R.drawable.btn_app_notice_dialog_cancel);
        v.setTag(position);
        v.setOnClickListener(this);
        return v;
    }

    /**
     * A tag equal to data.length is the cancel button, which reports FLAG_CANCEL and dismisses.
     * Any other tag is passed on as a position with empty data, and the popup stays open.
     */
    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, AppNoticePupDialog.class);
        int tag = (Integer) v.getTag();
        if (tag == data.length) {
            mEvent.itemOnClick(this, v, FLAG_CANCEL, "");
            dismiss();
        } else {
            mEvent.itemOnClick(this, v, tag, "");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CrashTrail.getInstance().onItemClickEnter(view, position, AppNoticePupDialog.class);
        // The reported text comes from the adapter at the tapped position. The popup is not
        // dismissed here; that is left to the callback.
        String item = (String) parent.getAdapter().getItem(position);
        mEvent.itemOnClick(this, view, position, item);

    }

    /**
     * Returns the text view from the most recent createView call, or null if none was built.
     */
    public TextView getTvMenu() {
        return tvMenu;
    }
}
